package com.telsalia.task.activity.forum;

/**
 * Attachments of a post; an attachment's flag marks a picture.
 */
public class ForumAttachData {

    public static class ListBean {

        private String aid;
        private String attachment;
        private String flag;

        public void setAid(String aid) {
            this.aid = aid;
        }

        public String getAid() {
            return aid;
        }

        public void setAttachment(String attachment) {
            this.attachment = attachment;
        }

        public String getAttachment() {
            return attachment;
        }

        public void setFlag(String flag) {
            this.flag = flag;
        }

        public String getFlag() {
            return flag;
        }
    }
}
