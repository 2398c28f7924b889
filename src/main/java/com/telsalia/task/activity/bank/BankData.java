/*
 * Holds one deposit record or the deposit-rate summary, as parsed by fastjson from the server's
 * JSON. Every value is kept as a string, and the other classes convert the numeric ones where they
 * need numbers.
 */
package com.telsalia.task.activity.bank;

public class BankData {

    private String uid;
    private String id;
    /**
     * BankFragment parses this as an int to set the minimum deposit amount.
     */
    private String putLeast;
    private String depositRate;
    private String lastIncome;
    private String allIncome;
    private String allMoney;
    private String money;
    /**
     * BankAdapter multiplies this by 86400 and adds it to puttime to get the maturity time.
     */
    private String lockdays;
    private String puttime;
    /**
     * BankAdapter shows the value "0" as "just now" rather than as a formatted time.
     */
    private String outtime;
    /**
     * "1" marks a record as withdrawn. BankLogActivity sets it after a successful withdrawal so
     * the row redraws in the withdrawn style.
     */
    private String ulock;

    public String getPutLeast() {
        return putLeast;
    }

    public void setPutLeast(String putLeast) {
        this.putLeast = putLeast;
    }

    public String getDepositRate() {
        return depositRate;
    }

    public void setDepositRate(String depositRate) {
        this.depositRate = depositRate;
    }

    public String getLastIncome() {
        return lastIncome;
    }

    public void setLastIncome(String lastIncome) {
        this.lastIncome = lastIncome;
    }

    public String getAllIncome() {
        return allIncome;
    }

    public void setAllIncome(String allIncome) {
        this.allIncome = allIncome;
    }

    public String getAllMoney() {
        return allMoney;
    }

    public void setAllMoney(String allMoney) {
        this.allMoney = allMoney;
    }

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getLockdays() {
        return lockdays;
    }

    public void setLockdays(String lockdays) {
        this.lockdays = lockdays;
    }

    public String getPuttime() {
        return puttime;
    }

    public void setPuttime(String puttime) {
        this.puttime = puttime;
    }

    public String getOuttime() {
        return outtime;
    }

    public void setOuttime(String outtime) {
        this.outtime = outtime;
    }

    public String getUlock() {
        return ulock;
    }

    public void setUlock(String ulock) {
        this.ulock = ulock;
    }
}
