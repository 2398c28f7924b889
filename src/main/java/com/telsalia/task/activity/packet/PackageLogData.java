package com.telsalia.task.activity.packet;

import java.util.List;

/**
 * A red packet with its steps and who opened it.
 */
public class PackageLogData {

    private String uid;
    private String username;
    private String money;
    private String mode;
    private String myIncome;
    private String coinCashName;
    private int robbedNum;
    private int surplusNum;
    private List<StepBean> step;
    private List<LogBean> log;

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getMoney() {
        return money;
    }

    public void setMode(String mode) {
        this.mode = mode;
    }

    public String getMode() {
        return mode;
    }

    public void setMyIncome(String myIncome) {
        this.myIncome = myIncome;
    }

    public String getMyIncome() {
        return myIncome;
    }

    public void setCoinCashName(String coinCashName) {
        this.coinCashName = coinCashName;
    }

    public String getCoinCashName() {
        return coinCashName;
    }

    public void setRobbedNum(int robbedNum) {
        this.robbedNum = robbedNum;
    }

    public int getRobbedNum() {
        return robbedNum;
    }

    public void setSurplusNum(int surplusNum) {
        this.surplusNum = surplusNum;
    }

    public int getSurplusNum() {
        return surplusNum;
    }

    public void setStep(List<StepBean> step) {
        this.step = step;
    }

    public List<StepBean> getStep() {
        return step;
    }

    public void setLog(List<LogBean> log) {
        this.log = log;
    }

    public List<LogBean> getLog() {
        return log;
    }

    public static class StepBean {

        private String title;
        private String image;
        private String url;

        public void setTitle(String title) {
            this.title = title;
        }

        public String getTitle() {
            return title;
        }

        public void setImage(String image) {
            this.image = image;
        }

        public String getImage() {
            return image;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }
    }

    public static class LogBean {

        private String uid;
        private String username;
        private String income;
        private String lucky;
        private String opentime;

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getUid() {
            return uid;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getUsername() {
            return username;
        }

        public void setIncome(String income) {
            this.income = income;
        }

        public String getIncome() {
            return income;
        }

        public void setLucky(String lucky) {
            this.lucky = lucky;
        }

        public String getLucky() {
            return lucky;
        }

        public void setOpentime(String opentime) {
            this.opentime = opentime;
        }

        public String getOpentime() {
            return opentime;
        }
    }
}
