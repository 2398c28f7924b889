package com.telsalia.task.entity;

import java.util.List;

/**
 * One thread of a forum's thread list; reply holds the newest replies.
 */
public class ThreadListEntity {

    private String tid;
    private String subject;
    private String author;
    private String authorid;
    private String views;
    private String replies;
    private String lastpost;
    private String recommend;
    private float price;
    private List<ReplyBean> reply;

    public void setTid(String tid) {
        this.tid = tid;
    }

    public String getTid() {
        return tid;
    }

    public void setSubject(String subject) {
        this.subject = subject;
    }

    public String getSubject() {
        return subject;
    }

    public void setAuthor(String author) {
        this.author = author;
    }

    public String getAuthor() {
        return author;
    }

    public void setAuthorid(String authorid) {
        this.authorid = authorid;
    }

    public String getAuthorid() {
        return authorid;
    }

    public void setViews(String views) {
        this.views = views;
    }

    public String getViews() {
        return views;
    }

    public void setReplies(String replies) {
        this.replies = replies;
    }

    public String getReplies() {
        return replies;
    }

    public void setLastpost(String lastpost) {
        this.lastpost = lastpost;
    }

    public String getLastpost() {
        return lastpost;
    }

    public void setRecommend(String recommend) {
        this.recommend = recommend;
    }

    public String getRecommend() {
        return recommend;
    }

    public void setPrice(float price) {
        this.price = price;
    }

    public float getPrice() {
        return price;
    }

    public void setReply(List<ReplyBean> reply) {
        this.reply = reply;
    }

    public List<ReplyBean> getReply() {
        return reply;
    }

    public static class ReplyBean {

        private String message;

        public void setMessage(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }
    }
}
