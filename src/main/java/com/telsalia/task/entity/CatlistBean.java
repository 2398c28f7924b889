package com.telsalia.task.entity;

import java.util.List;

/**
 * A forum category with its forums.
 */
public class CatlistBean {

    private String name;
    private List<ForumlistBean> forumlist;

    public void setName(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public void setForumlist(List<ForumlistBean> forumlist) {
        this.forumlist = forumlist;
    }

    public List<ForumlistBean> getForumlist() {
        return forumlist;
    }

    public static class ForumlistBean {

        private String fid;
        private String name;
        private String icon;
        private String description;

        public void setFid(String fid) {
            this.fid = fid;
        }

        public String getFid() {
            return fid;
        }

        public void setName(String name) {
            this.name = name;
        }

        public String getName() {
            return name;
        }

        public void setIcon(String icon) {
            this.icon = icon;
        }

        public String getIcon() {
            return icon;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public String getDescription() {
            return description;
        }
    }
}
