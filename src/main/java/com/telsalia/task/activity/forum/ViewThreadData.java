package com.telsalia.task.activity.forum;

import com.telsalia.task.entity.MessageEntity;
import java.util.List;

/**
 * A thread with its posts.
 */
public class ViewThreadData {

    private MessageEntity Message;
    private VariablesBean Variables;

    public void setMessage(MessageEntity Message) {
        this.Message = Message;
    }

    public MessageEntity getMessage() {
        return Message;
    }

    public void setVariables(VariablesBean Variables) {
        this.Variables = Variables;
    }

    public VariablesBean getVariables() {
        return Variables;
    }

    public static class VariablesBean {

        private String fid;
        private ThreadBean thread;
        private List<PostlistBean> postlist;

        public void setFid(String fid) {
            this.fid = fid;
        }

        public String getFid() {
            return fid;
        }

        public void setThread(ThreadBean thread) {
            this.thread = thread;
        }

        public ThreadBean getThread() {
            return thread;
        }

        public void setPostlist(List<PostlistBean> postlist) {
            this.postlist = postlist;
        }

        public List<PostlistBean> getPostlist() {
            return postlist;
        }

        public static class ThreadBean {

            private String tid;
            private String subject;
            private String authorid;
            private String views;
            private String replies;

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
        }

        public static class PostlistBean {

            private String pid;
            private String tid;
            private String first;
            private String author;
            private String authorid;
            private String dateline;
            private String message;

            public void setPid(String pid) {
                this.pid = pid;
            }

            public String getPid() {
                return pid;
            }

            public void setTid(String tid) {
                this.tid = tid;
            }

            public String getTid() {
                return tid;
            }

            public void setFirst(String first) {
                this.first = first;
            }

            public String getFirst() {
                return first;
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

            public void setDateline(String dateline) {
                this.dateline = dateline;
            }

            public String getDateline() {
                return dateline;
            }

            public void setMessage(String message) {
                this.message = message;
            }

            public String getMessage() {
                return message;
            }
        }
    }
}
