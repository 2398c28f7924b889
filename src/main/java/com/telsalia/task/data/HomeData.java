/*
 * Holds one payload as a mutable bean: a cash rate, two text fields, a VersionBean and six lists
 * whose element types are partly nested here and partly imported. Data enters only through setters
 * and leaves through getters unchanged, with no checks or conversion, and setters may be called in
 * any order. Lists and nested objects are stored and returned by reference, so edits through a
 * getter result change this object.
 */
package com.telsalia.task.data;

import com.telsalia.task.activity.browse.BrowseData;

import java.util.List;

public class HomeData
{

    /**
     * Primitive int, so it reads 0 until set and cannot be null; 0 from getCashRate does not show
     * whether a value was ever set.
     */
    private int cashRate;
    /**
     * formHash and shop are text stored as given, null until set.
     */
    private String formHash;
    private String shop;
    private VersionBean version;
    /**
     * Each list field is null until its setter runs; the setter keeps the caller's list rather
     * than copying it, and the getter hands back that same list.
     */
    private List<SliderEntity> slider;
    private List<BannerEntity> banner;
    /**
     * This is the nested HomeData.NoticeEntity declared below, not the
     * com.telsalia.task.entity.NoticeEntity used by ForumBlockData. This file does not import the
     * other one.
     */
    private List<NoticeEntity> notice;
    /**
     * task, browse and share hold types declared outside this file; this class only stores and
     * returns the lists and never looks inside them.
     */
    private List<TaskRewardData> task;
    private List<BrowseData> browse;
    private List<ShareTaskData> share;

    public int getCashRate() {
        return cashRate;
    }

    public void setCashRate(int cashRate) {
        this.cashRate = cashRate;
    }

    public String getFormHash() {
        return formHash;
    }

    public void setFormHash(String formHash) {
        this.formHash = formHash;
    }

    public String getShop() {
        return shop;
    }

    public void setShop(String shop) {
        this.shop = shop;
    }

    public VersionBean getVersion() {
        return version;
    }

    public void setVersion(VersionBean version) {
        this.version = version;
    }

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

    public void setBrowse(List<BrowseData> browse) {
        this.browse = browse;
    }

    public void setShare(List<ShareTaskData> share) {
        this.share = share;
    }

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

    public List<BrowseData> getBrowse() {
        return browse;
    }

    public List<ShareTaskData> getShare() {
        return share;
    }

    /**
     * Built empty and filled by setters; name, desc, url, openBrowser and must are text, while
     * code is the only numeric field.
     */
    public static class VersionBean {

        private String name;
        private String desc;
        /**
         * A float keeps about seven significant digits, so 2.10 and 2.1 are the same value here,
         * and two codes that differ only beyond that precision compare equal; it reads 0.0 until
         * set.
         */
        private float code;
        private String url;
        /**
         * openBrowser and must are text, not boolean, so any yes-or-no test on them needs equals
         * on a chosen string and must handle null first.
         */
        private String openBrowser;
        private String must;

        public void setCode(float code) {
            this.code = code;
        }

        public void setName(String name) {
            this.name = name;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }

        public float getCode() {
            return code;
        }

        public String getName() {
            return name;
        }

        public String getDesc() {
            return desc;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getUrl() {
            return url;
        }

        public void setOpenBrowser(String openBrowser) {
            this.openBrowser = openBrowser;
        }

        public String getOpenBrowser() {
            return openBrowser;
        }

        public void setMust(String must) {
            this.must = must;
        }

        public String getMust() {
            return must;
        }
    }

    /**
     * Three text fields with no checks; an instance with nothing set returns null from each
     * getter.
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
     * Same shape as SliderEntity but with different field names, so one cannot be passed where the
     * other is expected.
     */
    public static class BannerEntity
    {

        private String navTitle;
        private String navContent;
        private String navIcon;

        public void setNavTitle(String navTitle) {
            this.navTitle = navTitle;
        }

        public void setNavContent(String navContent) {
            this.navContent = navContent;
        }

        public void setNavIcon(String navIcon) {
            this.navIcon = navIcon;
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
    }

    /**
     * Separate from com.telsalia.task.entity.NoticeEntity, and values do not convert between the
     * two. Every field is text and null until set.
     */
    public static class NoticeEntity {

        private String id;
        private String author;
        private String subject;
        private String type;
        /**
         * Text, so sorting notices by it in String order puts "10" before "9"; parse it to a
         * number first.
         */
        private String displayorder;
        /**
         * starttime and endtime are never parsed or compared here, so nothing ensures the start is
         * before the end.
         */
        private String starttime;
        private String endtime;
        private String message;
        private String groups;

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

        public String getStarttime() {
            return starttime;
        }

        public String getEndtime() {
            return endtime;
        }

        public String getMessage() {
            return message;
        }

        public String getGroups() {
            return groups;
        }
    }

}
