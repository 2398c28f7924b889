package com.telsalia.task.data;

/**
 * A user's withdrawal account: contact and payment fields, review status and reason, the
 * service fee and the admin (czuid) handling it.
 */
public class BankInfoData {

    private String uid;
    private String username;
    private String realname;
    private String alipay;
    private String qq;
    private String mobile;
    private String pic;
    private String status;
    private String reason;
    private String service;
    private String czuid;
    private int tempTime;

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

    public void setRealname(String realname) {
        this.realname = realname;
    }

    public String getRealname() {
        return realname;
    }

    public void setAlipay(String alipay) {
        this.alipay = alipay;
    }

    public String getAlipay() {
        return alipay;
    }

    public void setQq(String qq) {
        this.qq = qq;
    }

    public String getQq() {
        return qq;
    }

    public void setMobile(String mobile) {
        this.mobile = mobile;
    }

    public String getMobile() {
        return mobile;
    }

    public void setPic(String pic) {
        this.pic = pic;
    }

    public String getPic() {
        return pic;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getStatus() {
        return status;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getReason() {
        return reason;
    }

    public void setService(String service) {
        this.service = service;
    }

    public String getService() {
        return service;
    }

    public void setCzuid(String czuid) {
        this.czuid = czuid;
    }

    public String getCzuid() {
        return czuid;
    }

    public void setTempTime(int tempTime) {
        this.tempTime = tempTime;
    }

    public int getTempTime() {
        return tempTime;
    }
}
