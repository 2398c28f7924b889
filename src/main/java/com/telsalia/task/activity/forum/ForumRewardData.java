package com.telsalia.task.activity.forum;

import java.util.List;

/**
 * The rewards given under a thread, with the names of the coin and cash.
 */
public class ForumRewardData {

    private String coinName;
    private String cashName;
    private List<ListBean> list;

    public void setCoinName(String coinName) {
        this.coinName = coinName;
    }

    public String getCoinName() {
        return coinName;
    }

    public void setCashName(String cashName) {
        this.cashName = cashName;
    }

    public String getCashName() {
        return cashName;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    public List<ListBean> getList() {
        return list;
    }

    public static class ListBean {

        private String uid;
        private String reward;
        private String unionTaskId;
        private String unionTaskTitle;

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getUid() {
            return uid;
        }

        public void setReward(String reward) {
            this.reward = reward;
        }

        public String getReward() {
            return reward;
        }

        public void setUnionTaskId(String unionTaskId) {
            this.unionTaskId = unionTaskId;
        }

        public String getUnionTaskId() {
            return unionTaskId;
        }

        public void setUnionTaskTitle(String unionTaskTitle) {
            this.unionTaskTitle = unionTaskTitle;
        }

        public String getUnionTaskTitle() {
            return unionTaskTitle;
        }
    }
}
