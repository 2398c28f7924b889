package com.telsalia.task.data;

import java.util.List;

/**
 * Extra data of a task view: code, msg (a JSON list as text) and data, the task's comments.
 */
public class TaskExtendData {

    private String code;
    private String msg;
    private List<DataBean> data;

    public void setCode(String code) {
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }

    public String getMsg() {
        return msg;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    public List<DataBean> getData() {
        return data;
    }

    public static class DataBean {

        private String uid;
        private String dateline;
        private String commentContent;
        private String commentValue;

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getUid() {
            return uid;
        }

        public void setDateline(String dateline) {
            this.dateline = dateline;
        }

        public String getDateline() {
            return dateline;
        }

        public void setCommentContent(String commentContent) {
            this.commentContent = commentContent;
        }

        public String getCommentContent() {
            return commentContent;
        }

        public void setCommentValue(String commentValue) {
            this.commentValue = commentValue;
        }

        public String getCommentValue() {
            return commentValue;
        }
    }
}
