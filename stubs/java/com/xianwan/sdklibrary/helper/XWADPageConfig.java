// Stand-in for Xianwan's game-wall page settings (ad service, not rebuilt): the builder the app fills in.
package com.xianwan.sdklibrary.helper;

public class XWADPageConfig {
    private final String text;

    private XWADPageConfig(String text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return text;
    }

    public static class Builder {
        private final StringBuilder text = new StringBuilder();

        public Builder(String userId) {
            text.append("userId=").append(userId);
        }

        private Builder put(String key, Object value) {
            text.append(", ").append(key).append('=').append(value);
            return this;
        }

        public Builder pageType(int pageType) {
            return put("pageType", pageType);
        }

        public Builder actionBarBgColor(String color) {
            return put("actionBarBgColor", color);
        }

        public Builder actionBarBackImageRes(int res) {
            return put("actionBarBackImageRes", res);
        }

        public Builder actionBarTitle(String title) {
            return put("actionBarTitle", title);
        }

        public Builder actionBarTitleColor(String color) {
            return put("actionBarTitleColor", color);
        }

        public Builder msaOAID(String oaid) {
            return put("msaOAID", oaid);
        }

        public Builder advertID(String advertId) {
            return put("advertID", advertId);
        }

        public XWADPageConfig build() {
            return new XWADPageConfig(text.toString());
        }
    }
}
