package com.telsalia.task.entity;

/**
 * One private-message conversation row.
 */
public class MsgListEntity {

    private String touid;
    private String tousername;
    private String msgfromid;
    private String subject;
    private String message;
    private String vdateline;
    private String isnew;

    public void setTouid(String touid) {
        this.touid = touid;
    }

    public String getTouid() {
        return touid;
    }

    public void setTousername(String tousername) {
        this.tousername = tousername;
    }

    public String getTousername() {
        return tousername;
    }

    public void setMsgfromid(String msgfromid) {
        this.msgfromid = msgfromid;
    }

    public String getMsgfromid() {
        return msgfromid;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getSubject() {
        return subject;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }

    public void setVdateline(String vdateline) {
        this.vdateline = vdateline;
    }

    public String getVdateline() {
        return vdateline;
    }

    public void setIsnew(String isnew) {
        this.isnew = isnew;
    }

    public String getIsnew() {
        return isnew;
    }
}
