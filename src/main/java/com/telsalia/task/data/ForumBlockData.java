/*
 * Holds one structured payload as a tree of mutable beans: the outer object keeps Version, Charset
 * and a VariablesEntity, which keeps text fields, a notice object and a list of BlockEntity, each
 * of which may carry one FieldsEntity. Nothing here computes, validates or converts; each setter
 * stores the value passed in and each getter returns the stored value, so data enters through
 * setters and leaves through getters unchanged. Setters can run in any order, and any reference
 * field not yet set reads back as null. Objects and lists are shared, not copied, so a change made
 * through one getter result is seen by every holder of the same tree.
 */
package com.telsalia.task.data;

import com.telsalia.task.entity.NoticeEntity;

import java.util.List;

/**
 * Has no constructor of its own, so it is built empty through the implicit no-argument constructor
 * and then filled by setters; until then getVersion, getCharset and getVariables return null.
 */
public class ForumBlockData {

    /**
     * These three fields start with a capital letter, unlike every field in the nested classes;
     * the accessor names hide that, but anything that reads or writes fields by their declared
     * names sees Version, Charset and Variables exactly as spelled here, so renaming them changes
     * that mapping.
     */
    private String Version;
    private String Charset;
    private VariablesEntity Variables;



    /**
     * No null check or trimming happens here: passing null clears the value, and an empty string
     * is stored as is.
     */
    public void setVersion(String Version) {
        this.Version = Version;
    }

    public void setCharset(String Charset) {
        this.Charset = Charset;
    }

    /**
     * Stores the VariablesEntity reference itself, so later changes the caller makes to that
     * object show up through getVariables.
     */
    public void setVariables(VariablesEntity Variables) {
        this.Variables = Variables;
    }

    public String getVersion() {
        return Version;
    }

    public String getCharset() {
        return Charset;
    }

    /**
     * Returns null until setVariables is called, so a chain such as getVariables().getBlock()
     * throws NullPointerException on an unfilled object; check the result first.
     */
    public VariablesEntity getVariables() {
        return Variables;
    }

    /**
     * Static nested class, so it can be created and filled on its own without an enclosing
     * ForumBlockData and attached later with setVariables.
     */
    public static class VariablesEntity {

        private String cookiepre;

        /**
         * Like cookiepre, these are plain text stored exactly as set; no field in this class is
         * parsed, checked for format or tied to another.
         */
        private String auth;
        private String saltkey;
        private String member_uid;
        private String member_username;
        private String member_avatar;
        private String groupid;
        private String formhash;
        /**
         * Typed Object rather than String, so it accepts a value of any runtime type; code that
         * reads it must test the type with instanceof before casting, because a cast to the wrong
         * type throws ClassCastException.
         */
        private Object ismoderator;
        private String readaccess;
        /**
         * This is com.telsalia.task.entity.NoticeEntity from the import, not HomeData.NoticeEntity.
         * The two are separate classes and cannot be assigned to each other.
         */
        private NoticeEntity notice;
        /**
         * Null until setBlock is called; an empty list and a null list are different states, and a
         * for-each loop over getBlock() throws NullPointerException in the null case.
         */
        private List<BlockEntity> block;

        public void setCookiepre(String cookiepre){
            this.cookiepre=cookiepre;
        }

        public void setAuth(String auth) {
            this.auth = auth;
        }

        public void setSaltkey(String saltkey) {
            this.saltkey = saltkey;
        }

        public void setMember_uid(String member_uid) {
            this.member_uid = member_uid;
        }

        public void setMember_username(String member_username) {
            this.member_username = member_username;
        }

        public void setMember_avatar(String member_avatar) {
            this.member_avatar = member_avatar;
        }

        public void setGroupid(String groupid) {
            this.groupid = groupid;
        }

        public void setFormhash(String formhash) {
            this.formhash = formhash;
        }

        /**
         * Any object, including null, is accepted without conversion; the getter hands back the
         * same instance.
         */
        public void setIsmoderator(Object ismoderator) {
            this.ismoderator = ismoderator;
        }

        public void setReadaccess(String readaccess) {
            this.readaccess = readaccess;
        }

        public void setNotice(NoticeEntity notice) {
            this.notice = notice;
        }

        /**
         * Keeps the caller's list object rather than a copy, so items later added to or removed
         * from that list are seen through getBlock, and the reverse.
         */
        public void setBlock(List<BlockEntity> block) {
            this.block = block;
        }

        public String getCookiepre(){
            return cookiepre;
        }
        public String getAuth() {
            return auth;
        }

        public String getSaltkey() {
            return saltkey;
        }

        public String getMember_uid() {
            return member_uid;
        }

        public String getMember_username() {
            return member_username;
        }

        public String getMember_avatar() {
            return member_avatar;
        }

        public String getGroupid() {
            return groupid;
        }

        public String getFormhash() {
            return formhash;
        }

        /**
         * Returns Object, so a caller that expects text must check with instanceof String before
         * casting.
         */
        public Object getIsmoderator() {
            return ismoderator;
        }

        public String getReadaccess() {
            return readaccess;
        }

        public NoticeEntity getNotice() {
            return notice;
        }

        /**
         * Hands out the stored list itself; a caller that sorts or edits the result changes what
         * every other reader of this object sees.
         */
        public List<BlockEntity> getBlock() {
            return block;
        }

        /**
         * One entry of the block list: text fields plus an optional FieldsEntity, created empty
         * and filled by setters in any order.
         */
        public static class BlockEntity {

            /**
             * itemid, bid and the fields after them are kept as text, so comparing two values
             * needs equals; == compares references and can be false for equal text.
             */
            private String itemid;
            private String bid;
            private String id;
            private String idtype;
            private String itemtype;
            private String title;
            /**
             * url, pic and thumbpath are stored as given, with no check that they are well formed
             * or non-empty.
             */
            private String url;
            private String pic;
            private String picflag;
            private String makethumb;
            private String thumbpath;
            private String summary;
            private String showstyle;
            private String related;
            /**
             * Null until setFields runs, so getFields().getFulltitle() throws NullPointerException
             * on a block whose fields were never set.
             */
            private FieldsEntity fields;
            /**
             * Text, not a number, so sorting blocks by it with String ordering puts "10" before
             * "9", since comparison goes character by character; parse it first, for example
             * Integer.parseInt("10") gives 10, and parseInt throws NumberFormatException for null
             * or non-digit text.
             */
            private String displayorder;
            /**
             * startdate and enddate are kept as text and never parsed or compared here, so nothing
             * ensures that one comes before the other.
             */
            private String startdate;
            private String enddate;

            public void setItemid(String itemid) {
                this.itemid = itemid;
            }

            public void setBid(String bid) {
                this.bid = bid;
            }

            public void setId(String id) {
                this.id = id;
            }

            public void setIdtype(String idtype) {
                this.idtype = idtype;
            }

            public void setItemtype(String itemtype) {
                this.itemtype = itemtype;
            }

            public void setTitle(String title) {
                this.title = title;
            }

            public void setUrl(String url) {
                this.url = url;
            }

            public void setPic(String pic) {
                this.pic = pic;
            }

            public void setPicflag(String picflag) {
                this.picflag = picflag;
            }

            public void setMakethumb(String makethumb) {
                this.makethumb = makethumb;
            }

            public void setThumbpath(String thumbpath) {
                this.thumbpath = thumbpath;
            }

            public void setSummary(String summary) {
                this.summary = summary;
            }

            public void setShowstyle(String showstyle) {
                this.showstyle = showstyle;
            }

            public void setRelated(String related) {
                this.related = related;
            }

            /**
             * Stores the FieldsEntity reference as given; passing null detaches any fields object
             * set before.
             */
            public void setFields(FieldsEntity fields) {
                this.fields = fields;
            }

            public void setDisplayorder(String displayorder) {
                this.displayorder = displayorder;
            }

            public void setStartdate(String startdate) {
                this.startdate = startdate;
            }

            public void setEnddate(String enddate) {
                this.enddate = enddate;
            }

            public String getItemid() {
                return itemid;
            }

            public String getBid() {
                return bid;
            }

            public String getId() {
                return id;
            }

            public String getIdtype() {
                return idtype;
            }

            public String getItemtype() {
                return itemtype;
            }

            public String getTitle() {
                return title;
            }

            public String getUrl() {
                return url;
            }

            public String getPic() {
                return pic;
            }

            public String getPicflag() {
                return picflag;
            }

            public String getMakethumb() {
                return makethumb;
            }

            public String getThumbpath() {
                return thumbpath;
            }

            public String getSummary() {
                return summary;
            }

            public String getShowstyle() {
                return showstyle;
            }

            public String getRelated() {
                return related;
            }

            public FieldsEntity getFields() {
                return fields;
            }

            public String getDisplayorder() {
                return displayorder;
            }

            public String getStartdate() {
                return startdate;
            }

            public String getEnddate() {
                return enddate;
            }

            /**
             * Mixes three kinds of type: String fields, Object fields that take any value, and one
             * primitive long; each getter returns exactly what was last set, or the default of
             * null or 0.
             */
            public static class FieldsEntity {

                private String fulltitle;
                /**
                 * threads, posts and todayposts, like typename, typeicon and sortname below, are
                 * typed Object, so one instance may hold a String and another an Integer or any
                 * other type; readers must check the type before use.
                 */
                private Object threads;
                private String author;
                private String authorid;
                private String avatar;
                private String avatar_middle;
                private String avatar_big;
                private Object posts;
                private Object todayposts;
                /**
                 * The only primitive field in this class: it starts at 0 rather than null, so
                 * getLastpost returns 0 both when 0 was set and when nothing was set.
                 */
                private long lastpost;
                /**
                 * dateline is text while lastpost is a long, so the two cannot be compared without
                 * converting one to the other's type.
                 */
                private String dateline;
                private String replies;
                private String forumurl;
                private String forumname;
                private Object typename;
                private Object typeicon;
                private String typeurl;
                private Object sortname;
                private String sorturl;
                /**
                 * These are text, so joining two with + gives text: "12" + "3" is "123", not 15;
                 * parse each with Integer.parseInt or Long.parseLong before any arithmetic.
                 */
                private String views;
                private String heats;
                private String recommends;
                private String hourviews;
                private String todayviews;
                private String weekviews;
                private String monthviews;

                public void setFulltitle(String fulltitle) {
                    this.fulltitle = fulltitle;
                }

                public void setThreads(Object threads) {
                    this.threads = threads;
                }

                public void setAuthor(String author) {
                    this.author = author;
                }

                public void setAuthorid(String authorid) {
                    this.authorid = authorid;
                }

                public void setAvatar(String avatar) {
                    this.avatar = avatar;
                }

                public void setAvatar_middle(String avatar_middle) {
                    this.avatar_middle = avatar_middle;
                }

                public void setAvatar_big(String avatar_big) {
                    this.avatar_big = avatar_big;
                }

                public void setPosts(Object posts) {
                    this.posts = posts;
                }

                public void setTodayposts(Object todayposts) {
                    this.todayposts = todayposts;
                }

                /**
                 * Takes a primitive long, so passing a Long that is null throws
                 * NullPointerException when it is unboxed, before this body runs.
                 */
                public void setLastpost(long lastpost) {
                    this.lastpost = lastpost;
                }

                public void setDateline(String dateline) {
                    this.dateline = dateline;
                }

                public void setReplies(String replies) {
                    this.replies = replies;
                }

                public void setForumurl(String forumurl) {
                    this.forumurl = forumurl;
                }

                public void setForumname(String forumname) {
                    this.forumname = forumname;
                }

                public void setTypename(Object typename) {
                    this.typename = typename;
                }

                public void setTypeicon(Object typeicon) {
                    this.typeicon = typeicon;
                }

                public void setTypeurl(String typeurl) {
                    this.typeurl = typeurl;
                }

                public void setSortname(Object sortname) {
                    this.sortname = sortname;
                }

                public void setSorturl(String sorturl) {
                    this.sorturl = sorturl;
                }

                public void setViews(String views) {
                    this.views = views;
                }

                public void setHeats(String heats) {
                    this.heats = heats;
                }

                public void setRecommends(String recommends) {
                    this.recommends = recommends;
                }

                public void setHourviews(String hourviews) {
                    this.hourviews = hourviews;
                }

                public void setTodayviews(String todayviews) {
                    this.todayviews = todayviews;
                }

                public void setWeekviews(String weekviews) {
                    this.weekviews = weekviews;
                }

                public void setMonthviews(String monthviews) {
                    this.monthviews = monthviews;
                }

                public String getFulltitle() {
                    return fulltitle;
                }

                public Object getThreads() {
                    return threads;
                }

                public String getAuthor() {
                    return author;
                }

                public String getAuthorid() {
                    return authorid;
                }

                public String getAvatar() {
                    return avatar;
                }

                public String getAvatar_middle() {
                    return avatar_middle;
                }

                public String getAvatar_big() {
                    return avatar_big;
                }

                public Object getPosts() {
                    return posts;
                }

                public Object getTodayposts() {
                    return todayposts;
                }

                /**
                 * Returns the primitive, so callers never see null here; see the field for what 0
                 * means.
                 */
                public long getLastpost() {
                    return lastpost;
                }

                public String getDateline() {
                    return dateline;
                }

                public String getReplies() {
                    return replies;
                }

                public String getForumurl() {
                    return forumurl;
                }

                public String getForumname() {
                    return forumname;
                }

                /**
                 * Returns Object like getThreads; do not assume a String without checking.
                 */
                public Object getTypename() {
                    return typename;
                }

                public Object getTypeicon() {
                    return typeicon;
                }

                public String getTypeurl() {
                    return typeurl;
                }

                public Object getSortname() {
                    return sortname;
                }

                public String getSorturl() {
                    return sorturl;
                }

                public String getViews() {
                    return views;
                }

                public String getHeats() {
                    return heats;
                }

                public String getRecommends() {
                    return recommends;
                }

                public String getHourviews() {
                    return hourviews;
                }

                public String getTodayviews() {
                    return todayviews;
                }

                public String getWeekviews() {
                    return weekviews;
                }

                public String getMonthviews() {
                    return monthviews;
                }
            }
        }
    }


}
