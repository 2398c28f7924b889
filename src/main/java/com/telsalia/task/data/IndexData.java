/*
 * Holds one parsed index response: a formHash string and seven lists, of which slider, banner and
 * notice use the nested classes below and the rest use sibling data types. Every member is a plain
 * accessor with no logic, so the lists are kept by reference and every field stays null until its
 * setter runs. The nested BannerEntity adds one more level, with each banner owning its own
 * BannerNavEntity list.
 */
package com.telsalia.task.data;

import java.util.List;

public class IndexData {

    /**
     * Stored exactly as set; the class has no constructor, so a fresh instance returns null here.
     */
    private String formHash;

    private List<SliderEntity> slider;

    private List<BannerEntity> banner;

    private List<NoticeEntity> notice;

    private List<TaskRewardData> task;

    private List<BankOrderData> bank;

    private List<BrowseData> browse;

    private List<ShareTaskData> share;

    public String getFormHash() {
        return formHash;
    }

    public void setFormHash(String formHash) {
        this.formHash = formHash;
    }

    /**
     * Stores the caller's list itself, not a copy, so later changes to that list show through
     * getSlider; the other list setters behave the same way.
     */
    public void setSlider(List<SliderEntity> slider) {
        this.slider = slider;
    }

    public void setBanner(List<BannerEntity> banner) {
        this.banner = banner;
    }

    public void setNotice(List<NoticeEntity> notice) {
        this.notice = notice;
    }

    public void setTask(List<TaskRewardData> task) {
        this.task = task;
    }

    public void setBank(List<BankOrderData> bank) {
        this.bank = bank;
    }

    public void setBrowse(List<BrowseData> browse) {
        this.browse = browse;
    }

    public void setShare(List<ShareTaskData> share) {
        this.share = share;
    }

    /**
     * Returns null rather than an empty list if the setter was never called, so callers iterating
     * the result need a null check.
     */
    public List<SliderEntity> getSlider() {
        return slider;
    }

    public List<BannerEntity> getBanner() {
        return banner;
    }

    public List<NoticeEntity> getNotice() {
        return notice;
    }

    public List<TaskRewardData> getTask() {
        return task;
    }

    public List<BankOrderData> getBank() {
        return bank;
    }

    public List<BrowseData> getBrowse() {
        return browse;
    }

    public List<ShareTaskData> getShare() {
        return share;
    }

    /**
     * Each slide is three independent strings; none is parsed or validated, so pic and url are
     * whatever text was set.
     */
    public static class SliderEntity {
        private String title;
        private String pic;
        private String url;

        public void setTitle(String title) {
            this.title = title;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getTitle() {
            return title;
        }

        public String getPic() {
            return pic;
        }

        public String getUrl() {
            return url;
        }
    }

    /**
     * Three strings belong to the banner itself, and navList holds its entries, each a
     * BannerNavEntity with title, text, pic and url.
     */
    public static class BannerEntity {
        private String navTitle;
        private String navContent;
        private String navIcon;
        private List<BannerNavEntity> navList;

        public void setNavTitle(String navTitle) {
            this.navTitle = navTitle;
        }

        public void setNavContent(String navContent) {
            this.navContent = navContent;
        }

        public void setNavIcon(String navIcon) {
            this.navIcon = navIcon;
        }

        public void setNavList(List<BannerNavEntity> navList) {
            this.navList = navList;
        }

        public String getNavTitle() {
            return navTitle;
        }

        public String getNavContent() {
            return navContent;
        }

        public String getNavIcon() {
            return navIcon;
        }

        /**
         * Returns the stored list reference, so editing it changes this banner's entries in place.
         */
        public List<BannerNavEntity> getNavList() {
            return navList;
        }

        /**
         * Static nested class, so entries can be created without a BannerEntity instance and hold
         * no link back to their banner.
         */
        public static class BannerNavEntity {
            private String title;
            private String text;
            private String pic;
            private String url;

            public void setTitle(String title) {
                this.title = title;
            }

            public String getTitle() {
                return title;
            }

            public void setText(String text) {
                this.text = text;
            }

            public String getText() {
                return text;
            }

            public void setPic(String pic) {
                this.pic = pic;
            }

            public String getPic() {
                return pic;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            public String getUrl() {
                return url;
            }
        }
    }

    /**
     * All nine fields are strings, including id, starttime, endtime and displayorder, so sorting
     * or comparing them as text is lexicographic: "10" sorts before "9" unless the caller parses
     * them first.
     */
    public static class NoticeEntity {
        private String id;
        private String type;
        private String groups;
        private String starttime;
        private String endtime;
        private String subject;
        private String author;
        private String displayorder;
        private String message;

        public void setId(String id) {
            this.id = id;
        }

        public void setAuthor(String author) {
            this.author = author;
        }

        public void setSubject(String subject) {
            this.subject = subject;
        }

        public void setType(String type) {
            this.type = type;
        }

        public void setDisplayorder(String displayorder) {
            this.displayorder = displayorder;
        }

        public void setStarttime(String starttime) {
            this.starttime = starttime;
        }

        public void setEndtime(String endtime) {
            this.endtime = endtime;
        }

        public void setMessage(String message) {
            this.message = message;
        }

        public void setGroups(String groups) {
            this.groups = groups;
        }

        public String getId() {
            return id;
        }

        public String getAuthor() {
            return author;
        }

        public String getSubject() {
            return subject;
        }

        public String getType() {
            return type;
        }

        public String getDisplayorder() {
            return displayorder;
        }

        /**
         * Start and end times are stored as text and never compared here, so an empty or
         * unparsable value passes through unchanged.
         */
        public String getStarttime() {
            return starttime;
        }

        public String getEndtime() {
            return endtime;
        }

        public String getMessage() {
            return message;
        }

        /**
         * groups is one string, not a list; it holds no parsed structure, so splitting it into
         * separate groups is left to the reader.
         */
        public String getGroups() {
            return groups;
        }
    }
}
