package com.telsalia.task.activity.store;

import java.util.List;

/**
 * The app store: one app with the user's log of it, or the lists of apps (hots, list, logs).
 */
public class StoreData {

    private DataBean app;
    private LogBean log;
    private List<DataBean> hots;
    private List<DataBean> list;
    private List<DataBean> logs;

    public void setApp(DataBean app) {
        this.app = app;
    }

    public DataBean getApp() {
        return app;
    }

    public void setLog(LogBean log) {
        this.log = log;
    }

    public LogBean getLog() {
        return log;
    }

    public void setHots(List<DataBean> hots) {
        this.hots = hots;
    }

    public List<DataBean> getHots() {
        return hots;
    }

    public void setList(List<DataBean> list) {
        this.list = list;
    }

    public List<DataBean> getList() {
        return list;
    }

    public void setLogs(List<DataBean> logs) {
        this.logs = logs;
    }

    public List<DataBean> getLogs() {
        return logs;
    }

    public static class DataBean {

        private String aid;
        private String name;
        private String icon;
        private String classify;
        private String text;
        private String money;
        private String reward;
        private String num;
        private String action;
        private String packageName;
        private String downUrl;
        private String downTimes;
        private String signTimes;
        private String dateline;

        public void setAid(String aid) {
            this.aid = aid;
        }

        public String getAid() {
            return aid;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getIcon() {
            return icon;
        }

        public void setClassify(String classify) {
            this.classify = classify;
        }

        public String getClassify() {
            return classify;
        }

        public void setText(String text) {
            this.text = text;
        }

        public String getText() {
            return text;
        }

        public void setMoney(String money) {
            this.money = money;
        }

        public String getMoney() {
            return money;
        }

        public void setReward(String reward) {
            this.reward = reward;
        }

        public String getReward() {
            return reward;
        }

        public void setNum(String num) {
            this.num = num;
        }

        public String getNum() {
            return num;
        }

        public void setAction(String action) {
            this.action = action;
        }

        public String getAction() {
            return action;
        }

        public void setPackageName(String packageName) {
            this.packageName = packageName;
        }

        public String getPackageName() {
            return packageName;
        }

        public void setDownUrl(String downUrl) {
            this.downUrl = downUrl;
        }

        public String getDownUrl() {
            return downUrl;
        }

        public void setDownTimes(String downTimes) {
            this.downTimes = downTimes;
        }

        public String getDownTimes() {
            return downTimes;
        }

        public void setSignTimes(String signTimes) {
            this.signTimes = signTimes;
        }

        public String getSignTimes() {
            return signTimes;
        }

        public void setDateline(String dateline) {
            this.dateline = dateline;
        }

        public String getDateline() {
            return dateline;
        }
    }

    public static class LogBean {

        private String dateInstall;
        private String dateline;
        private String signTimes;

        public void setDateInstall(String dateInstall) {
            this.dateInstall = dateInstall;
        }

        public String getDateInstall() {
            return dateInstall;
        }

        public void setDateline(String dateline) {
            this.dateline = dateline;
        }

        public String getDateline() {
            return dateline;
        }

        public void setSignTimes(String signTimes) {
            this.signTimes = signTimes;
        }

        public String getSignTimes() {
            return signTimes;
        }
    }
}
