/*
 * Bean for one order record, written and read field by field through setters and getters with no
 * checks. Most values, including money and tax, are strings that callers must parse themselves.
 * txtime and czoktime are long and read 0 until set, while cztime is a String and reads null until
 * set.
 */
package com.telsalia.task.data;

public class BankOrderData {

    private String oid;
    private String uid;
    private String username;
    private String money;
    private String tax;
    /**
     * A primitive long, so an order whose time was never set reports 0 rather than null.
     */
    private long txtime;
    private String status;
    private String czuid;
    private String czuser;
    /**
     * Kept as a String, unlike the two long time fields, so any numeric use of it needs parsing
     * and a null check.
     */
    private String cztime;
    /**
     * Also a primitive long, defaulting to 0 when unset.
     */
    private long czoktime;
    private String ulock;
    /**
     * platform, orderPer and limitDay are plain strings that stay null until their setters,
     * further down, are called.
     */
    private String platform;
    private String orderPer;
    private String limitDay;

    public void setOid(String oid) {
        this.oid = oid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public void setTax(String tax) {
        this.tax = tax;
    }

    public void setTxtime(long txtime) {
        this.txtime = txtime;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public void setCzuid(String czuid) {
        this.czuid = czuid;
    }

    public void setCzuser(String czuser) {
        this.czuser = czuser;
    }

    public void setCztime(String cztime) {
        this.cztime = cztime;
    }

    public void setCzoktime(long czoktime) {
        this.czoktime = czoktime;
    }

    public void setUlock(String ulock) {
        this.ulock = ulock;
    }

    public String getOid() {
        return oid;
    }

    public String getUid() {
        return uid;
    }

    public String getUsername() {
        return username;
    }

    public String getMoney() {
        return money;
    }

    public String getTax() {
        return tax;
    }

    public long getTxtime() {
        return txtime;
    }

    public String getStatus() {
        return status;
    }

    public String getCzuid() {
        return czuid;
    }

    public String getCzuser() {
        return czuser;
    }

    public String getCztime() {
        return cztime;
    }

    public long getCzoktime() {
        return czoktime;
    }

    public String getUlock() {
        return ulock;
    }

    public String getPlatform() {
        return platform;
    }

    /**
     * Assigns the value as given, without validation, like every setter here.
     */
    public void setPlatform(String platform) {
        this.platform = platform;
    }

    public void setOrderPer(String orderPer) {
        this.orderPer = orderPer;
    }

    public String getOrderPer() {
        return orderPer;
    }

    /**
     * Stored unparsed; callers reading getLimitDay get null if it was never set.
     */
    public void setLimitDay(String limitDay) {
        this.limitDay = limitDay;
    }

    public String getLimitDay() {
        return limitDay;
    }
}
