/*
 * Mirrors one nested profile answer: a top-level object with Version, Charset, a Message entity,
 * an error string and a VariablesEntity. The VariablesEntity carries the session values, member
 * fields, notice, space list, credits, and a count with its message list. All members are plain
 * accessors with no logic, so nothing ties the fields together or fills defaults, and every field
 * is null until its setter runs.
 */
package com.telsalia.task.data;

import com.telsalia.task.entity.ExtCreditsEntity;
import com.telsalia.task.entity.MessageEntity;
import com.telsalia.task.entity.MsgListEntity;
import com.telsalia.task.entity.NoticeEntity;
import com.telsalia.task.entity.SpaceEntity;

import java.util.List;

/**
 * The session's member (module=profile, also the login and private-message answers). Field names are capitalized while the accessors follow bean naming. Anything that reads fields
 * directly sees "Version", not "version".
 */
public class UserProfileData {

    /**
     * Setter parameters reuse these capitalized names, so each setter needs this. to reach the
     * field; without it the setter would assign the parameter to itself.
     */
    private String Version;
    private String Charset;
    private VariablesEntity Variables;
    private MessageEntity Message;
    /**
     * Lowercase, unlike its neighbors, and separate from Message, so an error and a Message entity
     * can both be set at once.
     */
    private String error;

    public String getError() {
        return error;
    }

    public void setError(String error) {
        this.error = error;
    }

    public void setVersion(String Version) {
        this.Version = Version;
    }

    public void setCharset(String Charset) {
        this.Charset = Charset;
    }

    public void setVariables(VariablesEntity Variables) {
        this.Variables = Variables;
    }

    public void setMessage(MessageEntity Message) {
        this.Message = Message;
    }

    public String getVersion() {
        return Version;
    }

    public String getCharset() {
        return Charset;
    }

    public VariablesEntity getVariables() {
        return Variables;
    }

    public MessageEntity getMessage() {
        return Message;
    }

    /**
     * Static nested class, so it can be built on its own. It keeps member_uid and groupid as text,
     * so comparing ids needs parsing first: "007" and "7" are unequal strings.
     */
    public static class VariablesEntity {

        private String cookiepre;
        private String auth;
        private String saltkey;
        private String member_uid;
        private String member_username;
        private String member_avatar;
        private String groupid;
        private String formhash;
        /**
         * Typed as Object, so it holds whatever the setter receives; a reader must check its
         * runtime type before casting.
         */
        private Object ismoderator;
        private String readaccess;
        /**
         * This is com.telsalia.task.entity.NoticeEntity, not the nested IndexData.NoticeEntity with
         * the same simple name.
         */
        private NoticeEntity notice;
        private List<SpaceEntity> space;
        private ExtCreditsEntity extcredits;
        /**
         * count is a string set apart from list, and nothing here keeps it equal to list.size().
         */
        private String count;
        private List<MsgListEntity> list;

        public String getCount() {
            return count;
        }

        public void setCount(String count) {
            this.count = count;
        }

        /**
         * Returns the stored list reference, not a copy, so callers editing it change this
         * entity's list.
         */
        public List<MsgListEntity> getList() {
            return list;
        }

        public void setList(List<MsgListEntity> list) {
            this.list = list;
        }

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
         * Accepts any object, including null, with no type check.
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

        public void setSpace(List<SpaceEntity> space) {
            this.space = space;
        }

        public void setExtcredits(ExtCreditsEntity extcredits) {
            this.extcredits = extcredits;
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
         * Callers get back the exact object that was set, so its type depends on whoever called
         * setIsmoderator.
         */
        public Object getIsmoderator() {
            return ismoderator;
        }

        public String getReadaccess() {
            return readaccess;
        }

        /**
         * Returns the entity-package NoticeEntity, so IndexData notices cannot be passed here
         * without converting.
         */
        public NoticeEntity getNotice() {
            return notice;
        }

        public List<SpaceEntity> getSpace() {
            return space;
        }

        public ExtCreditsEntity getExtcredits() {
            return extcredits;
        }
    }
}
