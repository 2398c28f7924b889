package com.telsalia.task.data;

import java.util.List;

/**
 * Follow lists: the followed tasks and the followed users (or fans).
 */
public class FollowData {

    private VariablesBean Variables;

    public void setVariables(VariablesBean Variables) {
        this.Variables = Variables;
    }

    public VariablesBean getVariables() {
        return Variables;
    }

    public static class VariablesBean {

        private List<TaskRewardData> followTask;
        private List<FollowBean> followUser;

        public void setFollowTask(List<TaskRewardData> followTask) {
            this.followTask = followTask;
        }

        public List<TaskRewardData> getFollowTask() {
            return followTask;
        }

        public void setFollowUser(List<FollowBean> followUser) {
            this.followUser = followUser;
        }

        public List<FollowBean> getFollowUser() {
            return followUser;
        }

        public static class FollowBean {

            private String uid;
            private String followuid;
            private String feedid;
            private String tid;
            private String title;
            private String type;
            private String className;
            private String reward;
            private String viper;
            private String mutual;
            private String status;
            private String dateline;

            public void setUid(String uid) {
                this.uid = uid;
            }

            public String getUid() {
                return uid;
            }

            public void setFollowuid(String followuid) {
                this.followuid = followuid;
            }

            public String getFollowuid() {
                return followuid;
            }

            public void setFeedid(String feedid) {
                this.feedid = feedid;
            }

            public String getFeedid() {
                return feedid;
            }

            public void setTid(String tid) {
                this.tid = tid;
            }

            public String getTid() {
                return tid;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public String getTitle() {
                return title;
            }

            public void setType(String type) {
                this.type = type;
            }

            public String getType() {
                return type;
            }

            public void setClassName(String className) {
                this.className = className;
            }

            public String getClassName() {
                return className;
            }

            public void setReward(String reward) {
                this.reward = reward;
            }

            public String getReward() {
                return reward;
            }

            public void setViper(String viper) {
                this.viper = viper;
            }

            public String getViper() {
                return viper;
            }

            public void setMutual(String mutual) {
                this.mutual = mutual;
            }

            public String getMutual() {
                return mutual;
            }

            public void setStatus(String status) {
                this.status = status;
            }

            public String getStatus() {
                return status;
            }

            public void setDateline(String dateline) {
                this.dateline = dateline;
            }

            public String getDateline() {
                return dateline;
            }
        }
    }
}
