package com.telsalia.task.data;

import java.util.List;

/**
 * The invite page: link, texts, the reward rules and the user's invite totals.
 */
public class ShareData {

    private String uid;
    private String link;
    private String down;
    private String text;
    private String rewardTotal;
    private String userCount;
    private List<String> model;
    private List<MoneyBean> money;
    private List<MoneyBean> reward;

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    public void setLink(String link) {
        this.link = link;
    }

    public String getLink() {
        return link;
    }

    public void setDown(String down) {
        this.down = down;
    }

    public String getDown() {
        return down;
    }

    public void setText(String text) {
        this.text = text;
    }

    public String getText() {
        return text;
    }

    public void setRewardTotal(String rewardTotal) {
        this.rewardTotal = rewardTotal;
    }

    public String getRewardTotal() {
        return rewardTotal;
    }

    public void setUserCount(String userCount) {
        this.userCount = userCount;
    }

    public String getUserCount() {
        return userCount;
    }

    public void setModel(List<String> model) {
        this.model = model;
    }

    public List<String> getModel() {
        return model;
    }

    public void setMoney(List<MoneyBean> money) {
        this.money = money;
    }

    public List<MoneyBean> getMoney() {
        return money;
    }

    public void setReward(List<MoneyBean> reward) {
        this.reward = reward;
    }

    public List<MoneyBean> getReward() {
        return reward;
    }

    public static class MoneyBean {

        private String title;
        private String text;
        private String all;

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

        public void setAll(String all) {
            this.all = all;
        }

        public String getAll() {
            return all;
        }
    }
}
