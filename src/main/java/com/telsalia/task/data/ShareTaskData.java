package com.telsalia.task.data;

/**
 * A shareable task (a row of the home's share list); its detail is read as ListBean.
 */
public class ShareTaskData {

    public static class ListBean {

        private String aid;
        private String title;
        private String text;
        private String pic;
        private String url;

        public void setAid(String aid) {
            this.aid = aid;
        }

        public String getAid() {
            return aid;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public String getPic() {
            return pic;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }
}
