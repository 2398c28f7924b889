package com.telsalia.task.data;

/**
 * The new-user welfare page: counters, the inviter (master) and which rewards are taken (flag).
 */
public class NewUserData {

    private boolean code;
    private String downUrl;
    private String extractCount;
    private String taskCount;
    private String taskID;
    private String weChat;
    private FlagBean flag;
    private MasterBean master;

    public void setCode(boolean code) {
        this.code = code;
    }

    public boolean getCode() {
        return code;
    }

    public void setDownUrl(String downUrl) {
        this.downUrl = downUrl;
    }

    public String getDownUrl() {
        return downUrl;
    }

    public void setExtractCount(String extractCount) {
        this.extractCount = extractCount;
    }

    public String getExtractCount() {
        return extractCount;
    }

    public void setTaskCount(String taskCount) {
        this.taskCount = taskCount;
    }

    public String getTaskCount() {
        return taskCount;
    }

    public void setTaskID(String taskID) {
        this.taskID = taskID;
    }

    public String getTaskID() {
        return taskID;
    }

    public void setWeChat(String weChat) {
        this.weChat = weChat;
    }

    public String getWeChat() {
        return weChat;
    }

    public void setFlag(FlagBean flag) {
        this.flag = flag;
    }

    public FlagBean getFlag() {
        return flag;
    }

    public void setMaster(MasterBean master) {
        this.master = master;
    }

    public MasterBean getMaster() {
        return master;
    }

    public static class FlagBean {

        private String newUserShare;
        private String newUserPackage;
        private String newUserExtract;
        private String newUserHigh;
        private String newUserHigher;

        public void setNewUserShare(String newUserShare) {
            this.newUserShare = newUserShare;
        }

        public String getNewUserShare() {
            return newUserShare;
        }

        public void setNewUserPackage(String newUserPackage) {
            this.newUserPackage = newUserPackage;
        }

        public String getNewUserPackage() {
            return newUserPackage;
        }

        public void setNewUserExtract(String newUserExtract) {
            this.newUserExtract = newUserExtract;
        }

        public String getNewUserExtract() {
            return newUserExtract;
        }

        public void setNewUserHigh(String newUserHigh) {
            this.newUserHigh = newUserHigh;
        }

        public String getNewUserHigh() {
            return newUserHigh;
        }

        public void setNewUserHigher(String newUserHigher) {
            this.newUserHigher = newUserHigher;
        }

        public String getNewUserHigher() {
            return newUserHigher;
        }
    }

    public static class MasterBean {

        private String uid;
        private String qq;

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getUid() {
            return uid;
        }

        public void setQq(String qq) {
            this.qq = qq;
        }

        public String getQq() {
            return qq;
        }
    }
}
