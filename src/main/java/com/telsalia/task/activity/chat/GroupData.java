package com.telsalia.task.activity.chat;

/**
 * One group of the group lists.
 */
public class GroupData {

    private String fid;
    private String uid;
    private String title;
    private String intro;
    private String member;

    public void setFid(String fid) {
        this.fid = fid;
    }

    public String getFid() {
        return fid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getTitle() {
        return title;
    }

    public void setIntro(String intro) {
        this.intro = intro;
    }

    public String getIntro() {
        return intro;
    }

    public void setMember(String member) {
        this.member = member;
    }

    public String getMember() {
        return member;
    }
}
