package com.telsalia.task.entity;

/**
 * A member's profile ("space"): group, credits, contact and account fields.
 */
public class SpaceEntity {

    private String username;
    private String groupid;
    private String credits;
    private String extcredits1;
    private String extcredits2;
    private String extcredits3;
    private String extcredits4;
    private String extcredits5;
    private String extcredits6;
    private String extcredits7;
    private String extcredits8;
    private String realname;
    private String idcard;
    private String mobile;
    private String qq;
    private String alipay;
    private String field2;
    private String follower;
    private String following;
    private String newfollower;
    private String status;
    private String avatarstatus;
    private GroupBean group;

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }

    public void setGroupid(String groupid) {
        this.groupid = groupid;
    }

    public String getGroupid() {
        return groupid;
    }

    public void setCredits(String credits) {
        this.credits = credits;
    }

    public String getCredits() {
        return credits;
    }

    public void setExtcredits1(String extcredits1) {
        this.extcredits1 = extcredits1;
    }

    public String getExtcredits1() {
        return extcredits1;
    }

    public void setExtcredits2(String extcredits2) {
        this.extcredits2 = extcredits2;
    }

    public String getExtcredits2() {
        return extcredits2;
    }

    public void setExtcredits3(String extcredits3) {
        this.extcredits3 = extcredits3;
    }

    public String getExtcredits3() {
        return extcredits3;
    }

    public void setExtcredits4(String extcredits4) {
        this.extcredits4 = extcredits4;
    }

    public String getExtcredits4() {
        return extcredits4;
    }

    public void setExtcredits5(String extcredits5) {
        this.extcredits5 = extcredits5;
    }

    public String getExtcredits5() {
        return extcredits5;
    }

    public void setExtcredits6(String extcredits6) {
        this.extcredits6 = extcredits6;
    }

    public String getExtcredits6() {
        return extcredits6;
    }

    public void setExtcredits7(String extcredits7) {
        this.extcredits7 = extcredits7;
    }

    public String getExtcredits7() {
        return extcredits7;
    }

    public void setExtcredits8(String extcredits8) {
        this.extcredits8 = extcredits8;
    }

    public String getExtcredits8() {
        return extcredits8;
    }

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getRealname() {
        return realname;
    }

    public void setIdcard(String idcard) {
        this.idcard = idcard;
    }

    public String getIdcard() {
        return idcard;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getMobile() {
        return mobile;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getQq() {
        return qq;
    }

    public void setAlipay(String alipay) {
        this.alipay = alipay;
    }

    public String getAlipay() {
        return alipay;
    }

    public void setField2(String field2) {
        this.field2 = field2;
    }

    public String getField2() {
        return field2;
    }

    public void setFollower(String follower) {
        this.follower = follower;
    }

    public String getFollower() {
        return follower;
    }

    public void setFollowing(String following) {
        this.following = following;
    }

    public String getFollowing() {
        return following;
    }

    public void setNewfollower(String newfollower) {
        this.newfollower = newfollower;
    }

    public String getNewfollower() {
        return newfollower;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    public void setAvatarstatus(String avatarstatus) {
        this.avatarstatus = avatarstatus;
    }

    public String getAvatarstatus() {
        return avatarstatus;
    }

    public void setGroup(GroupBean group) {
        this.group = group;
    }

    public GroupBean getGroup() {
        return group;
    }

    public static class GroupBean {

        private String grouptitle;
        private String creditslower;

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
    }
}
