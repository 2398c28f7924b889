/*
 * Bean for one credit log entry, set and read field by field with no logic. dateline is a long,
 * and every other field is a String that reads null until set, including credit and money, which
 * callers must parse for arithmetic.
 */
package com.telsalia.task.data;

public class CreditLogData {

    private String logid;
    private String uid;
    private String username;
    private String ctype;
    /**
     * Stored as text, so a sign or decimal in the value reaches the caller unparsed.
     */
    private String credit;
    private String title;
    private String context;
    private String other;
    /**
     * The only primitive field; an entry built without setDateline reports 0.
     */
    private long dateline;
    private String coinname;
    /**
     * status and text are free strings; nothing here restricts their values.
     */
    private String status;
    private String text;
    /**
     * Kept as a String, separate from credit, and returned exactly as set.
     */
    private String money;

    public void setLogid(String logid) {
        this.logid = logid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setCtype(String ctype) {
        this.ctype = ctype;
    }

    public void setCredit(String credit) {
        this.credit = credit;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setContext(String context) {
        this.context = context;
    }

    public void setOther(String other) {
        this.other = other;
    }

    public void setDateline(long dateline) {
        this.dateline = dateline;
    }

    public void setCoinname(String coinname) {
        this.coinname = coinname;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setText(String text) {
        this.text = text;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getLogid() {
        return logid;
    }

    public String getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }

    public String getCtype() {
        return ctype;
    }

    public String getCredit() {
        return credit;
    }

    public String getTitle() {
        return title;
    }

    public String getContext() {
        return context;
    }

    public String getOther() {
        return other;
    }

    public long getDateline() {
        return dateline;
    }

    public String getCoinname() {
        return coinname;
    }

    public String getStatus() {
        return status;
    }

    public String getText() {
        return text;
    }

    public String getMoney() {
        return money;
    }
}
