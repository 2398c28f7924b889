package com.telsalia.task.data;

import java.util.List;

/** The site settings and the session's IM account (ac=common), kept in MyApplication. */
public class CommonData {

    private String uid;
    private String imToken;
    private String game;
    private String store;
    private String adMax;
    private String yzPic;
    private String yzUrl;
    private List<String> welcome;
    private List<SliderEntity> slider;
    private CommonUrlBean commonUrl;
    private TelsaliaBean telsalia;
    private List<ReasonBean> reason;
    private List<RuleBean> rule;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getImToken() {
        return imToken;
    }

    public void setImToken(String imToken) {
        this.imToken = imToken;
    }

    public String getGame() {
        return game;
    }

    public void setGame(String game) {
        this.game = game;
    }

    public String getStore() {
        return store;
    }

    public void setStore(String store) {
        this.store = store;
    }

    public String getAdMax() {
        return adMax;
    }

    public void setAdMax(String adMax) {
        this.adMax = adMax;
    }

    public String getYzPic() {
        return yzPic;
    }

    public void setYzPic(String yzPic) {
        this.yzPic = yzPic;
    }

    public String getYzUrl() {
        return yzUrl;
    }

    public void setYzUrl(String yzUrl) {
        this.yzUrl = yzUrl;
    }

    public List<String> getWelcome() {
        return welcome;
    }

    public void setWelcome(List<String> welcome) {
        this.welcome = welcome;
    }

    public List<SliderEntity> getSlider() {
        return slider;
    }

    public void setSlider(List<SliderEntity> slider) {
        this.slider = slider;
    }

    public CommonUrlBean getCommonUrl() {
        return commonUrl;
    }

    public void setCommonUrl(CommonUrlBean commonUrl) {
        this.commonUrl = commonUrl;
    }

    public TelsaliaBean getTelsalia() {
        return telsalia;
    }

    public void setTelsalia(TelsaliaBean telsalia) {
        this.telsalia = telsalia;
    }

    public List<ReasonBean> getReason() {
        return reason;
    }

    public void setReason(List<ReasonBean> reason) {
        this.reason = reason;
    }

    public List<RuleBean> getRule() {
        return rule;
    }

    public void setRule(List<RuleBean> rule) {
        this.rule = rule;
    }

    public static class SliderEntity {

        private String pic;

        public String getPic() {
            return pic;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }
    }

    public static class CommonUrlBean {

        private String adviseUrl;
        private String helpUrl;
        private String ruleCredit;
        private String ruleJoin;
        private String ruleOrder;
        private String rulePost;
        private String ruleReport;
        private String ruleXBao;

        public String getAdviseUrl() {
            return adviseUrl;
        }

        public void setAdviseUrl(String adviseUrl) {
            this.adviseUrl = adviseUrl;
        }

        public String getHelpUrl() {
            return helpUrl;
        }

        public void setHelpUrl(String helpUrl) {
            this.helpUrl = helpUrl;
        }

        public String getRuleCredit() {
            return ruleCredit;
        }

        public void setRuleCredit(String ruleCredit) {
            this.ruleCredit = ruleCredit;
        }

        public String getRuleJoin() {
            return ruleJoin;
        }

        public void setRuleJoin(String ruleJoin) {
            this.ruleJoin = ruleJoin;
        }

        public String getRuleOrder() {
            return ruleOrder;
        }

        public void setRuleOrder(String ruleOrder) {
            this.ruleOrder = ruleOrder;
        }

        public String getRulePost() {
            return rulePost;
        }

        public void setRulePost(String rulePost) {
            this.rulePost = rulePost;
        }

        public String getRuleReport() {
            return ruleReport;
        }

        public void setRuleReport(String ruleReport) {
            this.ruleReport = ruleReport;
        }

        public String getRuleXBao() {
            return ruleXBao;
        }

        public void setRuleXBao(String ruleXBao) {
            this.ruleXBao = ruleXBao;
        }
    }

    public static class TelsaliaBean {

        private String banner;
        private String pic;
        private String url;

        public String getBanner() {
            return banner;
        }

        public void setBanner(String banner) {
            this.banner = banner;
        }

        public String getPic() {
            return pic;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }
    }

    public static class ReasonBean {

        private String reason;

        public String getReason() {
            return reason;
        }

        public void setReason(String reason) {
            this.reason = reason;
        }
    }

    public static class RuleBean {

        private String reason;

        public String getReason() {
            return reason;
        }

        public void setReason(String reason) {
            this.reason = reason;
        }
    }
}
