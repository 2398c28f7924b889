package com.telsalia.task.entity;

/**
 * One dark-room (ban) record.
 */
public class CrimeEntity {

    private String cid;
    private String uid;
    private String operatorid;
    private String action;
    private String reason;
    private String dateline;
    private String groupexpiry;

    public void setCid(String cid) {
        this.cid = cid;
    }

    public String getCid() {
        return cid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    public void setOperatorid(String operatorid) {
        this.operatorid = operatorid;
    }

    public String getOperatorid() {
        return operatorid;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getAction() {
        return action;
    }

    public void setReason(String reason) {
        this.reason = reason;
    }

    public String getReason() {
        return reason;
    }

    public void setDateline(String dateline) {
        this.dateline = dateline;
    }

    public String getDateline() {
        return dateline;
    }

    public void setGroupexpiry(String groupexpiry) {
        this.groupexpiry = groupexpiry;
    }

    public String getGroupexpiry() {
        return groupexpiry;
    }
}
