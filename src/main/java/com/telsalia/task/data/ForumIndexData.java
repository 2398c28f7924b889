/*
 * Holds a decoded forum index response as a tree of mutable beans. The outer object carries a
 * version string, a charset string and one VariablesEntity. That entity in turn carries session
 * and member strings, a notice object, one GroupEntity of permission strings, and two lists of
 * category and forum entries. Every type here only stores and returns values, with no logic,
 * validation, parsing or copying, so a caller or a reflection-based mapper fills the tree through
 * setters and later reads it back through getters. All fields start as null, so readers must
 * expect null at every level: getVariables().getGroup() throws NullPointerException when Variables
 * was never set.
 */
package com.telsalia.task.data;

import com.telsalia.task.entity.NoticeEntity;

import java.util.List;

/**
 * Top-level container whose implicit no-argument constructor leaves all three fields null. Nothing
 * stops a caller from replacing any field later, so a reference obtained earlier from a getter may
 * no longer be the one held here.
 */
public class ForumIndexData {
    /**
     * The three fields start with an upper-case letter while their accessors use the usual
     * getX/setX form. A tool that binds by field name sees Version, Charset and Variables, whereas
     * one that binds through accessors sees version, charset and variables, so renaming either
     * side can change which input key fills the value.
     */
    private String Version;
    /**
     * Charset is kept as a plain string that nothing here checks or applies. Turning it into a
     * java.nio.charset.Charset, which throws on an unknown or malformed name, is left to the
     * caller.
     */
    private String Charset;
    /**
     * The only link from this object to the rest of the tree; when it is null, no member, group,
     * category or forum data is reachable.
     */
    private VariablesEntity Variables;

    /**
     * Stores the value exactly as given, null included, with no trimming or format check, so
     * getVersion returns the same string reference.
     */
    public void setVersion(String Version) {
        this.Version = Version;
    }

    public void setCharset(String Charset) {
        this.Charset = Charset;
    }

    /**
     * Keeps the caller's VariablesEntity by reference, not a copy, so changes later made through
     * that reference show up when this object is read.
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
     * Returns the held reference itself, so setting fields on the result changes this tree. It
     * stays null until setVariables has run with a non-null value.
     */
    public VariablesEntity getVariables() {
        return Variables;
    }

    /**
     * Flat set of per-request values plus three nested parts: group, catlist and forumlist. It is
     * static, so it can be built independently of any ForumIndexData and attached afterwards with
     * setVariables.
     */
    public static class VariablesEntity {
        /**
         * cookiepre, auth, saltkey and formhash are opaque strings that nothing in this class
         * reads, combines or checks. Any use of them belongs to callers, and they are carried
         * exactly as set.
         */
        private String cookiepre;
        private String auth;
        private String saltkey;
        /**
         * member_uid is a String, not a number, so comparing ids must use equals rather than ==.
         * Numeric use needs parsing, and Integer.parseInt throws NumberFormatException on null or
         * non-digit text. The underscore also carries into the accessor names, such as
         * getMember_uid.
         */
        private String member_uid;
        private String member_username;
        private String member_avatar;
        /**
         * This groupid and the one inside GroupEntity are separate fields that no code here keeps
         * equal. A caller that changes one must also change the other if both are read later.
         */
        private String groupid;
        private String formhash;
        /**
         * Declared as Object, so it holds whatever value is set, with no conversion. Readers must
         * test the runtime type, for example with instanceof, before casting, since a wrong cast
         * throws ClassCastException.
         */
        private Object ismoderator;
        private String readaccess;
        /**
         * The NoticeEntity is stored by reference; this class neither creates nor fills it.
         */
        private NoticeEntity notice;
        private String member_email;
        /**
         * member_credits is kept as text, so arithmetic on it needs parsing first. An empty or
         * null value makes Integer.parseInt throw NumberFormatException.
         */
        private String member_credits;
        /**
         * setting_bbclosed is a String, not a boolean, and this class fixes no expected values for
         * it. Note that Boolean.parseBoolean on it returns true only for a case-insensitive "true"
         * and false for any other text, including null.
         */
        private String setting_bbclosed;
        private GroupEntity group;
        /**
         * Both lists are held by reference and may be null, empty or contain duplicates. Nothing
         * here sorts them, removes duplicates or cross-checks catlist against forumlist.
         */
        private List<CatlistEntity> catlist;
        private List<ForumlistEntity> forumlist;

        public void setCookiepre(String cookiepre) {
            this.cookiepre = cookiepre;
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
         * Accepts any object, including null, with no type check. A wrong type is noticed only
         * when a reader casts the value returned by getIsmoderator.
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

        public void setMember_email(String member_email) {
            this.member_email = member_email;
        }

        public void setMember_credits(String member_credits) {
            this.member_credits = member_credits;
        }

        public void setSetting_bbclosed(String setting_bbclosed) {
            this.setting_bbclosed = setting_bbclosed;
        }

        public void setGroup(GroupEntity group) {
            this.group = group;
        }

        /**
         * Stores the list itself, not a copy, so adding to or removing from the caller's list
         * afterwards changes what getCatlist returns. setForumlist behaves the same way.
         */
        public void setCatlist(List<CatlistEntity> catlist) {
            this.catlist = catlist;
        }

        public void setForumlist(List<ForumlistEntity> forumlist) {
            this.forumlist = forumlist;
        }

        public String getCookiepre() {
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
         * Returns the stored Object unchanged. If a Boolean was set, a reader must cast to
         * Boolean, and casting it to String would throw ClassCastException.
         */
        public Object getIsmoderator() {
            return ismoderator;
        }

        public String getReadaccess() {
            return readaccess;
        }

        /**
         * Returns the same NoticeEntity object passed to setNotice, or null if none was set.
         */
        public NoticeEntity getNotice() {
            return notice;
        }

        public String getMember_email() {
            return member_email;
        }

        public String getMember_credits() {
            return member_credits;
        }

        public String getSetting_bbclosed() {
            return setting_bbclosed;
        }

        public GroupEntity getGroup() {
            return group;
        }

        /**
         * Returns null, not an empty list, when no list was set. A for-each loop over the result
         * therefore throws NullPointerException unless the caller checks first.
         */
        public List<CatlistEntity> getCatlist() {
            return catlist;
        }

        /**
         * Same null rule as getCatlist. The returned list is the stored one, so sorting it in
         * place reorders it for every later reader too.
         */
        public List<ForumlistEntity> getForumlist() {
            return forumlist;
        }

        /**
         * Holds one group record: an id, a title and a long run of allow-prefixed fields, each a
         * plain String with its own setter and getter. None of them is typed as boolean or number
         * and nothing checks their content, so interpreting a value is the reader's job. A field
         * never set reads as null, which a reader should not confuse with any set value.
         */
        public static class GroupEntity {
            /**
             * groupid and grouptitle are the only fields here without the allow prefix; the rest
             * share one pattern. Adding a field means adding a field, a setter and a getter
             * together, or a tool that binds through accessors will not see it.
             */
            private String groupid;
            private String grouptitle;
            private String allowvisit;
            private String allowsendpm;
            private String allowinvite;
            private String allowmailinvite;
            private String allowpost;
            private String allowreply;
            private String allowpostpoll;
            private String allowpostreward;
            private String allowposttrade;
            private String allowpostactivity;
            private String allowdirectpost;
            private String allowgetattach;
            private String allowgetimage;
            private String allowpostattach;
            private String allowpostimage;
            private String allowvote;
            private String allowsearch;
            private String allowcstatus;
            private String allowinvisible;
            private String allowtransfer;
            private String allowsetreadperm;
            private String allowsetattachperm;
            private String allowposttag;
            private String allowhidecode;
            private String allowhtml;
            private String allowanonymous;
            private String allowsigbbcode;
            private String allowsigimgcode;
            private String allowmagics;
            private String allowpostdebate;
            private String allowposturl;
            private String allowrecommend;
            private String allowpostrushreply;
            private String allowcomment;
            private String allowcommentarticle;
            private String allowblog;
            private String allowdoing;
            private String allowupload;
            private String allowshare;
            private String allowblogmod;
            private String allowdoingmod;
            private String allowuploadmod;
            private String allowsharemod;
            private String allowcss;
            private String allowpoke;
            private String allowfriend;
            private String allowclick;
            private String allowmagic;
            private String allowstat;
            private String allowstatdata;
            private String allowviewvideophoto;
            private String allowmyop;
            private String allowbuildgroup;
            private String allowgroupdirectpost;
            private String allowgroupposturl;
            private String allowpostarticle;
            private String allowdownlocalimg;
            private String allowdownremoteimg;
            private String allowpostarticlemod;
            private String allowspacediyhtml;
            private String allowspacediybbcode;
            private String allowspacediyimgcode;
            private String allowcommentpost;
            private String allowcommentitem;
            private String allowcommentreply;
            private String allowreplycredit;
            private String allowsendallpm;
            /**
             * allowsendpmmaxnum is typed as a String like its neighbours. A reader who needs it as
             * a number must parse it, and Integer.parseInt throws NumberFormatException on null or
             * non-digit text.
             */
            private String allowsendpmmaxnum;
            private String allowmediacode;
            private String allowbegincode;
            private String allowat;
            private String allowsetpublishdate;
            private String allowfollowcollection;
            private String allowcommentcollection;
            private String allowcreatecollection;
            private String allowimgcontent;
            /**
             * The fields continue the same pattern from here. Their order in the class has no
             * effect on behaviour, since each value is reached only through its own named
             * accessor.
             */
            private String alloweditpost;
            private String alloweditpoll;
            private String allowstickthread;
            private String allowmodpost;
            private String allowdelpost;
            private String allowmassprune;
            private String allowrefund;
            private String allowcensorword;
            private String allowviewip;
            private String allowbanip;
            private String allowedituser;
            private String allowmoduser;
            private String allowbanuser;
            private String allowbanvisituser;
            private String allowpostannounce;
            private String allowviewlog;
            private String allowbanpost;
            private String allowhighlightthread;
            private String allowlivethread;
            private String allowdigestthread;
            private String allowrecommendthread;
            private String allowbumpthread;
            private String allowclosethread;
            private String allowmovethread;
            private String allowedittypethread;
            private String allowstampthread;
            private String allowstamplist;
            private String allowcopythread;
            private String allowmergethread;
            private String allowsplitthread;
            private String allowrepairthread;
            private String allowwarnpost;
            private String allowviewreport;
            private String alloweditforum;
            private String allowremovereward;
            private String allowedittrade;
            private String alloweditactivity;
            private String allowstickreply;
            private String allowmanagearticle;
            private String allowaddtopic;
            private String allowmanagetopic;
            private String allowdiy;
            private String allowclearrecycle;
            private String allowmanagetag;
            private String alloweditusertag;
            private String allowmanagecollection;
            private String allowmakehtml;

            /**
             * Each setter in this class stores its argument unchanged, null included. Each returns
             * void, so calls cannot be chained and a sequence of sets has to repeat the receiver.
             */
            public void setGroupid(String groupid) {
                this.groupid = groupid;
            }

            public void setGrouptitle(String grouptitle) {
                this.grouptitle = grouptitle;
            }

            public void setAllowvisit(String allowvisit) {
                this.allowvisit = allowvisit;
            }

            public void setAllowsendpm(String allowsendpm) {
                this.allowsendpm = allowsendpm;
            }

            public void setAllowinvite(String allowinvite) {
                this.allowinvite = allowinvite;
            }

            public void setAllowmailinvite(String allowmailinvite) {
                this.allowmailinvite = allowmailinvite;
            }

            public void setAllowpost(String allowpost) {
                this.allowpost = allowpost;
            }

            public void setAllowreply(String allowreply) {
                this.allowreply = allowreply;
            }

            public void setAllowpostpoll(String allowpostpoll) {
                this.allowpostpoll = allowpostpoll;
            }

            public void setAllowpostreward(String allowpostreward) {
                this.allowpostreward = allowpostreward;
            }

            public void setAllowposttrade(String allowposttrade) {
                this.allowposttrade = allowposttrade;
            }

            public void setAllowpostactivity(String allowpostactivity) {
                this.allowpostactivity = allowpostactivity;
            }

            public void setAllowdirectpost(String allowdirectpost) {
                this.allowdirectpost = allowdirectpost;
            }

            public void setAllowgetattach(String allowgetattach) {
                this.allowgetattach = allowgetattach;
            }

            public void setAllowgetimage(String allowgetimage) {
                this.allowgetimage = allowgetimage;
            }

            public void setAllowpostattach(String allowpostattach) {
                this.allowpostattach = allowpostattach;
            }

            public void setAllowpostimage(String allowpostimage) {
                this.allowpostimage = allowpostimage;
            }

            public void setAllowvote(String allowvote) {
                this.allowvote = allowvote;
            }

            public void setAllowsearch(String allowsearch) {
                this.allowsearch = allowsearch;
            }

            public void setAllowcstatus(String allowcstatus) {
                this.allowcstatus = allowcstatus;
            }

            public void setAllowinvisible(String allowinvisible) {
                this.allowinvisible = allowinvisible;
            }

            public void setAllowtransfer(String allowtransfer) {
                this.allowtransfer = allowtransfer;
            }

            public void setAllowsetreadperm(String allowsetreadperm) {
                this.allowsetreadperm = allowsetreadperm;
            }

            public void setAllowsetattachperm(String allowsetattachperm) {
                this.allowsetattachperm = allowsetattachperm;
            }

            public void setAllowposttag(String allowposttag) {
                this.allowposttag = allowposttag;
            }

            public void setAllowhidecode(String allowhidecode) {
                this.allowhidecode = allowhidecode;
            }

            public void setAllowhtml(String allowhtml) {
                this.allowhtml = allowhtml;
            }

            public void setAllowanonymous(String allowanonymous) {
                this.allowanonymous = allowanonymous;
            }

            public void setAllowsigbbcode(String allowsigbbcode) {
                this.allowsigbbcode = allowsigbbcode;
            }

            public void setAllowsigimgcode(String allowsigimgcode) {
                this.allowsigimgcode = allowsigimgcode;
            }

            public void setAllowmagics(String allowmagics) {
                this.allowmagics = allowmagics;
            }

            public void setAllowpostdebate(String allowpostdebate) {
                this.allowpostdebate = allowpostdebate;
            }

            public void setAllowposturl(String allowposturl) {
                this.allowposturl = allowposturl;
            }

            public void setAllowrecommend(String allowrecommend) {
                this.allowrecommend = allowrecommend;
            }

            public void setAllowpostrushreply(String allowpostrushreply) {
                this.allowpostrushreply = allowpostrushreply;
            }

            public void setAllowcomment(String allowcomment) {
                this.allowcomment = allowcomment;
            }

            public void setAllowcommentarticle(String allowcommentarticle) {
                this.allowcommentarticle = allowcommentarticle;
            }

            public void setAllowblog(String allowblog) {
                this.allowblog = allowblog;
            }

            public void setAllowdoing(String allowdoing) {
                this.allowdoing = allowdoing;
            }

            public void setAllowupload(String allowupload) {
                this.allowupload = allowupload;
            }

            public void setAllowshare(String allowshare) {
                this.allowshare = allowshare;
            }

            public void setAllowblogmod(String allowblogmod) {
                this.allowblogmod = allowblogmod;
            }

            public void setAllowdoingmod(String allowdoingmod) {
                this.allowdoingmod = allowdoingmod;
            }

            public void setAllowuploadmod(String allowuploadmod) {
                this.allowuploadmod = allowuploadmod;
            }

            public void setAllowsharemod(String allowsharemod) {
                this.allowsharemod = allowsharemod;
            }

            public void setAllowcss(String allowcss) {
                this.allowcss = allowcss;
            }

            public void setAllowpoke(String allowpoke) {
                this.allowpoke = allowpoke;
            }

            public void setAllowfriend(String allowfriend) {
                this.allowfriend = allowfriend;
            }

            public void setAllowclick(String allowclick) {
                this.allowclick = allowclick;
            }

            public void setAllowmagic(String allowmagic) {
                this.allowmagic = allowmagic;
            }

            public void setAllowstat(String allowstat) {
                this.allowstat = allowstat;
            }

            public void setAllowstatdata(String allowstatdata) {
                this.allowstatdata = allowstatdata;
            }

            public void setAllowviewvideophoto(String allowviewvideophoto) {
                this.allowviewvideophoto = allowviewvideophoto;
            }

            public void setAllowmyop(String allowmyop) {
                this.allowmyop = allowmyop;
            }

            public void setAllowbuildgroup(String allowbuildgroup) {
                this.allowbuildgroup = allowbuildgroup;
            }

            public void setAllowgroupdirectpost(String allowgroupdirectpost) {
                this.allowgroupdirectpost = allowgroupdirectpost;
            }

            public void setAllowgroupposturl(String allowgroupposturl) {
                this.allowgroupposturl = allowgroupposturl;
            }

            public void setAllowpostarticle(String allowpostarticle) {
                this.allowpostarticle = allowpostarticle;
            }

            public void setAllowdownlocalimg(String allowdownlocalimg) {
                this.allowdownlocalimg = allowdownlocalimg;
            }

            public void setAllowdownremoteimg(String allowdownremoteimg) {
                this.allowdownremoteimg = allowdownremoteimg;
            }

            public void setAllowpostarticlemod(String allowpostarticlemod) {
                this.allowpostarticlemod = allowpostarticlemod;
            }

            public void setAllowspacediyhtml(String allowspacediyhtml) {
                this.allowspacediyhtml = allowspacediyhtml;
            }

            public void setAllowspacediybbcode(String allowspacediybbcode) {
                this.allowspacediybbcode = allowspacediybbcode;
            }

            public void setAllowspacediyimgcode(String allowspacediyimgcode) {
                this.allowspacediyimgcode = allowspacediyimgcode;
            }

            public void setAllowcommentpost(String allowcommentpost) {
                this.allowcommentpost = allowcommentpost;
            }

            public void setAllowcommentitem(String allowcommentitem) {
                this.allowcommentitem = allowcommentitem;
            }

            public void setAllowcommentreply(String allowcommentreply) {
                this.allowcommentreply = allowcommentreply;
            }

            public void setAllowreplycredit(String allowreplycredit) {
                this.allowreplycredit = allowreplycredit;
            }

            public void setAllowsendallpm(String allowsendallpm) {
                this.allowsendallpm = allowsendallpm;
            }

            public void setAllowsendpmmaxnum(String allowsendpmmaxnum) {
                this.allowsendpmmaxnum = allowsendpmmaxnum;
            }

            public void setAllowmediacode(String allowmediacode) {
                this.allowmediacode = allowmediacode;
            }

            public void setAllowbegincode(String allowbegincode) {
                this.allowbegincode = allowbegincode;
            }

            public void setAllowat(String allowat) {
                this.allowat = allowat;
            }

            public void setAllowsetpublishdate(String allowsetpublishdate) {
                this.allowsetpublishdate = allowsetpublishdate;
            }

            public void setAllowfollowcollection(String allowfollowcollection) {
                this.allowfollowcollection = allowfollowcollection;
            }

            public void setAllowcommentcollection(String allowcommentcollection) {
                this.allowcommentcollection = allowcommentcollection;
            }

            public void setAllowcreatecollection(String allowcreatecollection) {
                this.allowcreatecollection = allowcreatecollection;
            }

            public void setAllowimgcontent(String allowimgcontent) {
                this.allowimgcontent = allowimgcontent;
            }

            public void setAlloweditpost(String alloweditpost) {
                this.alloweditpost = alloweditpost;
            }

            public void setAlloweditpoll(String alloweditpoll) {
                this.alloweditpoll = alloweditpoll;
            }

            public void setAllowstickthread(String allowstickthread) {
                this.allowstickthread = allowstickthread;
            }

            public void setAllowmodpost(String allowmodpost) {
                this.allowmodpost = allowmodpost;
            }

            public void setAllowdelpost(String allowdelpost) {
                this.allowdelpost = allowdelpost;
            }

            public void setAllowmassprune(String allowmassprune) {
                this.allowmassprune = allowmassprune;
            }

            public void setAllowrefund(String allowrefund) {
                this.allowrefund = allowrefund;
            }

            public void setAllowcensorword(String allowcensorword) {
                this.allowcensorword = allowcensorword;
            }

            public void setAllowviewip(String allowviewip) {
                this.allowviewip = allowviewip;
            }

            public void setAllowbanip(String allowbanip) {
                this.allowbanip = allowbanip;
            }

            public void setAllowedituser(String allowedituser) {
                this.allowedituser = allowedituser;
            }

            public void setAllowmoduser(String allowmoduser) {
                this.allowmoduser = allowmoduser;
            }

            public void setAllowbanuser(String allowbanuser) {
                this.allowbanuser = allowbanuser;
            }

            public void setAllowbanvisituser(String allowbanvisituser) {
                this.allowbanvisituser = allowbanvisituser;
            }

            public void setAllowpostannounce(String allowpostannounce) {
                this.allowpostannounce = allowpostannounce;
            }

            public void setAllowviewlog(String allowviewlog) {
                this.allowviewlog = allowviewlog;
            }

            public void setAllowbanpost(String allowbanpost) {
                this.allowbanpost = allowbanpost;
            }

            public void setAllowhighlightthread(String allowhighlightthread) {
                this.allowhighlightthread = allowhighlightthread;
            }

            public void setAllowlivethread(String allowlivethread) {
                this.allowlivethread = allowlivethread;
            }

            public void setAllowdigestthread(String allowdigestthread) {
                this.allowdigestthread = allowdigestthread;
            }

            public void setAllowrecommendthread(String allowrecommendthread) {
                this.allowrecommendthread = allowrecommendthread;
            }

            public void setAllowbumpthread(String allowbumpthread) {
                this.allowbumpthread = allowbumpthread;
            }

            public void setAllowclosethread(String allowclosethread) {
                this.allowclosethread = allowclosethread;
            }

            public void setAllowmovethread(String allowmovethread) {
                this.allowmovethread = allowmovethread;
            }

            public void setAllowedittypethread(String allowedittypethread) {
                this.allowedittypethread = allowedittypethread;
            }

            public void setAllowstampthread(String allowstampthread) {
                this.allowstampthread = allowstampthread;
            }

            public void setAllowstamplist(String allowstamplist) {
                this.allowstamplist = allowstamplist;
            }

            public void setAllowcopythread(String allowcopythread) {
                this.allowcopythread = allowcopythread;
            }

            public void setAllowmergethread(String allowmergethread) {
                this.allowmergethread = allowmergethread;
            }

            public void setAllowsplitthread(String allowsplitthread) {
                this.allowsplitthread = allowsplitthread;
            }

            public void setAllowrepairthread(String allowrepairthread) {
                this.allowrepairthread = allowrepairthread;
            }

            public void setAllowwarnpost(String allowwarnpost) {
                this.allowwarnpost = allowwarnpost;
            }

            public void setAllowviewreport(String allowviewreport) {
                this.allowviewreport = allowviewreport;
            }

            public void setAlloweditforum(String alloweditforum) {
                this.alloweditforum = alloweditforum;
            }

            public void setAllowremovereward(String allowremovereward) {
                this.allowremovereward = allowremovereward;
            }

            public void setAllowedittrade(String allowedittrade) {
                this.allowedittrade = allowedittrade;
            }

            public void setAlloweditactivity(String alloweditactivity) {
                this.alloweditactivity = alloweditactivity;
            }

            public void setAllowstickreply(String allowstickreply) {
                this.allowstickreply = allowstickreply;
            }

            public void setAllowmanagearticle(String allowmanagearticle) {
                this.allowmanagearticle = allowmanagearticle;
            }

            public void setAllowaddtopic(String allowaddtopic) {
                this.allowaddtopic = allowaddtopic;
            }

            public void setAllowmanagetopic(String allowmanagetopic) {
                this.allowmanagetopic = allowmanagetopic;
            }

            public void setAllowdiy(String allowdiy) {
                this.allowdiy = allowdiy;
            }

            public void setAllowclearrecycle(String allowclearrecycle) {
                this.allowclearrecycle = allowclearrecycle;
            }

            public void setAllowmanagetag(String allowmanagetag) {
                this.allowmanagetag = allowmanagetag;
            }

            public void setAlloweditusertag(String alloweditusertag) {
                this.alloweditusertag = alloweditusertag;
            }

            public void setAllowmanagecollection(String allowmanagecollection) {
                this.allowmanagecollection = allowmanagecollection;
            }

            public void setAllowmakehtml(String allowmakehtml) {
                this.allowmakehtml = allowmakehtml;
            }

            /**
             * Each getter returns the field as stored, and a field that was never set comes back
             * as null. So getAllowpost().equals(x) throws NullPointerException, while
             * x.equals(getAllowpost()) with a non-null x simply returns false.
             */
            public String getGroupid() {
                return groupid;
            }

            public String getGrouptitle() {
                return grouptitle;
            }

            public String getAllowvisit() {
                return allowvisit;
            }

            public String getAllowsendpm() {
                return allowsendpm;
            }

            public String getAllowinvite() {
                return allowinvite;
            }

            public String getAllowmailinvite() {
                return allowmailinvite;
            }

            public String getAllowpost() {
                return allowpost;
            }

            public String getAllowreply() {
                return allowreply;
            }

            public String getAllowpostpoll() {
                return allowpostpoll;
            }

            public String getAllowpostreward() {
                return allowpostreward;
            }

            public String getAllowposttrade() {
                return allowposttrade;
            }

            public String getAllowpostactivity() {
                return allowpostactivity;
            }

            public String getAllowdirectpost() {
                return allowdirectpost;
            }

            public String getAllowgetattach() {
                return allowgetattach;
            }

            public String getAllowgetimage() {
                return allowgetimage;
            }

            public String getAllowpostattach() {
                return allowpostattach;
            }

            public String getAllowpostimage() {
                return allowpostimage;
            }

            public String getAllowvote() {
                return allowvote;
            }

            public String getAllowsearch() {
                return allowsearch;
            }

            public String getAllowcstatus() {
                return allowcstatus;
            }

            public String getAllowinvisible() {
                return allowinvisible;
            }

            public String getAllowtransfer() {
                return allowtransfer;
            }

            public String getAllowsetreadperm() {
                return allowsetreadperm;
            }

            public String getAllowsetattachperm() {
                return allowsetattachperm;
            }

            public String getAllowposttag() {
                return allowposttag;
            }

            public String getAllowhidecode() {
                return allowhidecode;
            }

            public String getAllowhtml() {
                return allowhtml;
            }

            public String getAllowanonymous() {
                return allowanonymous;
            }

            public String getAllowsigbbcode() {
                return allowsigbbcode;
            }

            public String getAllowsigimgcode() {
                return allowsigimgcode;
            }

            public String getAllowmagics() {
                return allowmagics;
            }

            public String getAllowpostdebate() {
                return allowpostdebate;
            }

            public String getAllowposturl() {
                return allowposturl;
            }

            public String getAllowrecommend() {
                return allowrecommend;
            }

            public String getAllowpostrushreply() {
                return allowpostrushreply;
            }

            public String getAllowcomment() {
                return allowcomment;
            }

            public String getAllowcommentarticle() {
                return allowcommentarticle;
            }

            public String getAllowblog() {
                return allowblog;
            }

            public String getAllowdoing() {
                return allowdoing;
            }

            public String getAllowupload() {
                return allowupload;
            }

            public String getAllowshare() {
                return allowshare;
            }

            public String getAllowblogmod() {
                return allowblogmod;
            }

            public String getAllowdoingmod() {
                return allowdoingmod;
            }

            public String getAllowuploadmod() {
                return allowuploadmod;
            }

            public String getAllowsharemod() {
                return allowsharemod;
            }

            public String getAllowcss() {
                return allowcss;
            }

            public String getAllowpoke() {
                return allowpoke;
            }

            public String getAllowfriend() {
                return allowfriend;
            }

            public String getAllowclick() {
                return allowclick;
            }

            public String getAllowmagic() {
                return allowmagic;
            }

            public String getAllowstat() {
                return allowstat;
            }

            public String getAllowstatdata() {
                return allowstatdata;
            }

            public String getAllowviewvideophoto() {
                return allowviewvideophoto;
            }

            public String getAllowmyop() {
                return allowmyop;
            }

            public String getAllowbuildgroup() {
                return allowbuildgroup;
            }

            public String getAllowgroupdirectpost() {
                return allowgroupdirectpost;
            }

            public String getAllowgroupposturl() {
                return allowgroupposturl;
            }

            public String getAllowpostarticle() {
                return allowpostarticle;
            }

            public String getAllowdownlocalimg() {
                return allowdownlocalimg;
            }

            public String getAllowdownremoteimg() {
                return allowdownremoteimg;
            }

            public String getAllowpostarticlemod() {
                return allowpostarticlemod;
            }

            public String getAllowspacediyhtml() {
                return allowspacediyhtml;
            }

            public String getAllowspacediybbcode() {
                return allowspacediybbcode;
            }

            public String getAllowspacediyimgcode() {
                return allowspacediyimgcode;
            }

            public String getAllowcommentpost() {
                return allowcommentpost;
            }

            public String getAllowcommentitem() {
                return allowcommentitem;
            }

            public String getAllowcommentreply() {
                return allowcommentreply;
            }

            public String getAllowreplycredit() {
                return allowreplycredit;
            }

            public String getAllowsendallpm() {
                return allowsendallpm;
            }

            public String getAllowsendpmmaxnum() {
                return allowsendpmmaxnum;
            }

            public String getAllowmediacode() {
                return allowmediacode;
            }

            public String getAllowbegincode() {
                return allowbegincode;
            }

            public String getAllowat() {
                return allowat;
            }

            public String getAllowsetpublishdate() {
                return allowsetpublishdate;
            }

            public String getAllowfollowcollection() {
                return allowfollowcollection;
            }

            public String getAllowcommentcollection() {
                return allowcommentcollection;
            }

            public String getAllowcreatecollection() {
                return allowcreatecollection;
            }

            public String getAllowimgcontent() {
                return allowimgcontent;
            }

            public String getAlloweditpost() {
                return alloweditpost;
            }

            public String getAlloweditpoll() {
                return alloweditpoll;
            }

            public String getAllowstickthread() {
                return allowstickthread;
            }

            public String getAllowmodpost() {
                return allowmodpost;
            }

            public String getAllowdelpost() {
                return allowdelpost;
            }

            public String getAllowmassprune() {
                return allowmassprune;
            }

            public String getAllowrefund() {
                return allowrefund;
            }

            public String getAllowcensorword() {
                return allowcensorword;
            }

            public String getAllowviewip() {
                return allowviewip;
            }

            public String getAllowbanip() {
                return allowbanip;
            }

            public String getAllowedituser() {
                return allowedituser;
            }

            public String getAllowmoduser() {
                return allowmoduser;
            }

            public String getAllowbanuser() {
                return allowbanuser;
            }

            public String getAllowbanvisituser() {
                return allowbanvisituser;
            }

            public String getAllowpostannounce() {
                return allowpostannounce;
            }

            public String getAllowviewlog() {
                return allowviewlog;
            }

            public String getAllowbanpost() {
                return allowbanpost;
            }

            public String getAllowhighlightthread() {
                return allowhighlightthread;
            }

            public String getAllowlivethread() {
                return allowlivethread;
            }

            public String getAllowdigestthread() {
                return allowdigestthread;
            }

            public String getAllowrecommendthread() {
                return allowrecommendthread;
            }

            public String getAllowbumpthread() {
                return allowbumpthread;
            }

            public String getAllowclosethread() {
                return allowclosethread;
            }

            public String getAllowmovethread() {
                return allowmovethread;
            }

            public String getAllowedittypethread() {
                return allowedittypethread;
            }

            public String getAllowstampthread() {
                return allowstampthread;
            }

            public String getAllowstamplist() {
                return allowstamplist;
            }

            public String getAllowcopythread() {
                return allowcopythread;
            }

            public String getAllowmergethread() {
                return allowmergethread;
            }

            public String getAllowsplitthread() {
                return allowsplitthread;
            }

            public String getAllowrepairthread() {
                return allowrepairthread;
            }

            public String getAllowwarnpost() {
                return allowwarnpost;
            }

            public String getAllowviewreport() {
                return allowviewreport;
            }

            public String getAlloweditforum() {
                return alloweditforum;
            }

            public String getAllowremovereward() {
                return allowremovereward;
            }

            public String getAllowedittrade() {
                return allowedittrade;
            }

            public String getAlloweditactivity() {
                return alloweditactivity;
            }

            public String getAllowstickreply() {
                return allowstickreply;
            }

            public String getAllowmanagearticle() {
                return allowmanagearticle;
            }

            public String getAllowaddtopic() {
                return allowaddtopic;
            }

            public String getAllowmanagetopic() {
                return allowmanagetopic;
            }

            public String getAllowdiy() {
                return allowdiy;
            }

            public String getAllowclearrecycle() {
                return allowclearrecycle;
            }

            public String getAllowmanagetag() {
                return allowmanagetag;
            }

            public String getAlloweditusertag() {
                return alloweditusertag;
            }

            public String getAllowmanagecollection() {
                return allowmanagecollection;
            }

            /**
             * Last accessor of the group. GroupEntity overrides no equals, hashCode or toString,
             * so two groups holding identical strings are still unequal under equals and print
             * only as class name and hash.
             */
            public String getAllowmakehtml() {
                return allowmakehtml;
            }
        }

        /**
         * One category entry: an id, a name and a list of plain strings. Any link between those
         * strings and ForumlistEntity objects is not made here, and nothing checks that each
         * string matches a forum in forumlist.
         */
        public static class CatlistEntity {
            /**
             * fid is a String in both CatlistEntity and ForumlistEntity, so matching ids across
             * them must use equals. Two ids that parse to the same number can still compare
             * unequal, for example "07" versus "7".
             */
            private String fid;
            private String name;
            private List<String> forums;

            public void setFid(String fid) {
                this.fid = fid;
            }

            public void setName(String name) {
                this.name = name;
            }

            /**
             * Keeps the given list by reference, so the caller's later edits are visible here.
             * null is accepted and is what getForums returns afterwards.
             */
            public void setForums(List<String> forums) {
                this.forums = forums;
            }

            public String getFid() {
                return fid;
            }

            public String getName() {
                return name;
            }

            /**
             * May return null, an empty list or a list with repeated strings; no order or
             * uniqueness is imposed.
             */
            public List<String> getForums() {
                return forums;
            }
        }

        /**
         * One forum entry with an id, display strings and three counters, all held as String. It
         * shares no code with CatlistEntity even though both declare fid and name.
         */
        public static class ForumlistEntity {
            private String fid;
            private String name;
            /**
             * threads, posts and todayposts are text, not numbers, so summing them needs parsing
             * first. Integer.parseInt("12") + Integer.parseInt("3") gives 15, whereas "12" + "3"
             * concatenates to "123". Null or non-digit text makes parseInt throw
             * NumberFormatException, and so does a value above 2147483647, which needs
             * Long.parseLong.
             */
            private String threads;
            private String posts;
            private String todayposts;
            /**
             * description and icon are kept unchanged, with no escaping, trimming or format check.
             * Any code that displays or loads them must do its own handling.
             */
            private String description;
            private String icon;

            public void setFid(String fid) {
                this.fid = fid;
            }

            public void setName(String name) {
                this.name = name;
            }

            public void setThreads(String threads) {
                this.threads = threads;
            }

            public void setPosts(String posts) {
                this.posts = posts;
            }

            public void setTodayposts(String todayposts) {
                this.todayposts = todayposts;
            }

            public void setDescription(String description) {
                this.description = description;
            }

            public void setIcon(String icon) {
                this.icon = icon;
            }

            public String getFid() {
                return fid;
            }

            public String getName() {
                return name;
            }

            /**
             * Returns the raw text, so callers comparing forums by thread count must parse first.
             * String order puts "100" before "99" because "100".compareTo("99") is negative.
             */
            public String getThreads() {
                return threads;
            }

            public String getPosts() {
                return posts;
            }

            /**
             * Returns null when never set. A caller that treats a missing count as zero must check
             * for null itself before parsing.
             */
            public String getTodayposts() {
                return todayposts;
            }

            public String getDescription() {
                return description;
            }

            /**
             * Last accessor. ForumlistEntity, like every class in this file, has no equals or
             * hashCode override, so List.contains or a HashSet treats two entries with identical
             * strings as different objects.
             */
            public String getIcon() {
                return icon;
            }
        }
    }
}
