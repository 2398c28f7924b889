package com.telsalia.task.data;

import java.util.List;

/**
 * The credit levels: the groups, their detail texts, the user's group and VIP flag.
 */
public class UserGroupData {

    private List<GroupEntity> group;
    private List<String> detail;
    private int myGroup;
    private int isVip;

    public void setGroup(List<GroupEntity> group) {
        this.group = group;
    }

    public List<GroupEntity> getGroup() {
        return group;
    }

    public void setDetail(List<String> detail) {
        this.detail = detail;
    }

    public List<String> getDetail() {
        return detail;
    }

    public void setMyGroup(int myGroup) {
        this.myGroup = myGroup;
    }

    public int getMyGroup() {
        return myGroup;
    }

    public void setIsVip(int isVip) {
        this.isVip = isVip;
    }

    public int getIsVip() {
        return isVip;
    }

    public static class GroupEntity {

        private int groupid;
        private String grouptitle;
        private String creditslower;
        private String creditshigher;

        public void setGroupid(int groupid) {
            this.groupid = groupid;
        }

        public int getGroupid() {
            return groupid;
        }

        public void setGrouptitle(String grouptitle) {
            this.grouptitle = grouptitle;
        }

        public String getGrouptitle() {
            return grouptitle;
        }

        public void setCreditslower(String creditslower) {
            this.creditslower = creditslower;
        }

        public String getCreditslower() {
            return creditslower;
        }

        public void setCreditshigher(String creditshigher) {
            this.creditshigher = creditshigher;
        }

        public String getCreditshigher() {
            return creditshigher;
        }
    }
}
