/*
 * Holds one packet-list response as a mutable bean: response-wide totals, payment settings and
 * flags, plus a list of ListBean rows. Each field has a plain getter and setter, with no
 * validation or conversion. String and object fields stay null and int/long fields stay 0 until
 * set. In the code shown, PackageAdapter reads chainMode, isOpen and list from this class, and
 * uid, username, mode, taskTitle, money and bonus from each row.
 */
package com.telsalia.task.activity.packet;

import java.util.List;

public class PackageData {
    /**
     * Most amount and count fields are kept as strings exactly as supplied. packageMoney,
     * packageNum and extract are ints instead, and default to 0.
     */
    private String allMoney;
    private String bonusMoney;
    private String bonusNum;
    private String surplusNum;
    private int packageMoney;
    private int packageNum;
    private int extract;
    private String alreadyJoin;
    /**
     * PackageAdapter compares this with "0" in chainMode "1" rows. Only "0", together with a row
     * bonus of 1, gives the claimable look.
     */
    private String isOpen;
    private String payCoin;
    private String payCash;
    private String payCoinName;
    private String payCashName;
    private String payCoinNum;
    private String payCashNum;
    /**
     * "1" selects PackageAdapter's compact row layout, and any other value selects the detailed
     * one.
     */
    private String chainMode;
    private String androidDownUrl;
    private String iosDownUrl;
    /**
     * Response-level uid, separate from the uid carried by each ListBean row.
     */
    private String uid;

    /**
     * Stays null until set. PackageAdapter keeps its previous or empty list when this is null.
     */
    private List<ListBean> list;

    /**
     * One packet entry in the list, rendered as a single PackageAdapter row.
     */
    public static class ListBean {
        private String pid;
        /**
         * Used by PackageAdapter both as the avatar request parameter and as the "touid" extra
         * passed to UserShopActivity.
         */
        private String uid;
        private String username;
        /**
         * "GM" and "share" each map to their own label in the detailed row. Any other value gets
         * the default label.
         */
        private String mode;
        private String taskId;
        /**
         * An empty title makes the detailed row show a default greeting instead.
         */
        private String taskTitle;
        /**
         * Kept as a string and shown without parsing, so it appears exactly as stored.
         */
        private String money;
        private String num;
        /**
         * Stored as a long. PackageAdapter treats only the value 1 as the unopened look, and every
         * other value, including the default 0, as opened.
         */
        private long bonus;
        private long bonustime;
        private String dateline;

        public String getPid() {
            return pid;
        }

        public void setPid(String pid) {
            this.pid = pid;
        }

        public String getUid() {
            return uid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public void setMode(String mode) {
            this.mode = mode;
        }

        public String getMode() {
            return mode;
        }

        public void setTaskId(String taskId) {
            this.taskId = taskId;
        }

        public String getTaskId() {
            return taskId;
        }

        public void setTaskTitle(String taskTitle) {
            this.taskTitle = taskTitle;
        }

        public String getTaskTitle() {
            return taskTitle;
        }

        public String getMoney() {
            return money;
        }

        public void setMoney(String money) {
            this.money = money;
        }

        public String getNum() {
            return num;
        }

        public void setNum(String num) {
            this.num = num;
        }

        public long getBonus() {
            return bonus;
        }

        public void setBonus(long bonus) {
            this.bonus = bonus;
        }

        public long getBonustime() {
            return bonustime;
        }

        public void setBonustime(long bonustime) {
            this.bonustime = bonustime;
        }

        public String getDateline() {
            return dateline;
        }

        public void setDateline(String dateline) {
            this.dateline = dateline;
        }
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getAllMoney() {
        return allMoney;
    }

    public void setAllMoney(String allMoney) {
        this.allMoney = allMoney;
    }

    public String getBonusMoney() {
        return bonusMoney;
    }

    public void setBonusMoney(String bonusMoney) {
        this.bonusMoney = bonusMoney;
    }

    public String getBonusNum() {
        return bonusNum;
    }

    public void setBonusNum(String bonusNum) {
        this.bonusNum = bonusNum;
    }

    public String getSurplusNum() {
        return surplusNum;
    }

    public void setSurplusNum(String surplusNum) {
        this.surplusNum = surplusNum;
    }

    public int getPackageMoney() {
        return packageMoney;
    }

    public void setPackageMoney(int packageMoney) {
        this.packageMoney = packageMoney;
    }

    public int getPackageNum() {
        return packageNum;
    }

    public void setPackageNum(int packageNum) {
        this.packageNum = packageNum;
    }

    public int getExtract() {
        return extract;
    }

    public void setExtract(int extract) {
        this.extract = extract;
    }

    public void setChainMode(String chainMode) {
        this.chainMode = chainMode;
    }

    public String getChainMode() {
        return chainMode;
    }

    public void setAndroidDownUrl(String downUrl) {
        this.androidDownUrl = downUrl;
    }

    public String getAndroidDownUrl() {
        return androidDownUrl;
    }

    public void setIosDownUrl(String iosDownUrl) {
        this.iosDownUrl = iosDownUrl;
    }

    public String getIosDownUrl() {
        return iosDownUrl;
    }

    public String getAlreadyJoin() {
        return alreadyJoin;
    }

    public void setAlreadyJoin(String alreadyJoin) {
        this.alreadyJoin = alreadyJoin;
    }

    public String getIsOpen() {
        return isOpen;
    }

    public void setIsOpen(String isOpen) {
        this.isOpen = isOpen;
    }

    public String getPayCoin() {
        return payCoin;
    }

    public void setPayCoin(String payCoin) {
        this.payCoin = payCoin;
    }

    public String getPayCash() {
        return payCash;
    }

    public void setPayCash(String payCash) {
        this.payCash = payCash;
    }

    public String getPayCoinName() {
        return payCoinName;
    }

    public void setPayCoinName(String payCoinName) {
        this.payCoinName = payCoinName;
    }

    public String getPayCashName() {
        return payCashName;
    }

    public void setPayCashName(String payCashName) {
        this.payCashName = payCashName;
    }

    public String getPayCoinNum() {
        return payCoinNum;
    }

    public void setPayCoinNum(String payCoinNum) {
        this.payCoinNum = payCoinNum;
    }

    public String getPayCashNum() {
        return payCashNum;
    }

    public void setPayCashNum(String payCashNum) {
        this.payCashNum = payCashNum;
    }

    /**
     * Returns the stored list itself, so changes a caller makes to it also change this object's
     * list.
     */
    public List<ListBean> getList() {
        return list;
    }

    /**
     * Keeps the given reference as is. A null here is handled by PackageAdapter, which then keeps
     * its current rows.
     */
    public void setList(List<ListBean> list) {
        this.list = list;
    }
}
