/*
 * Holds one payload as a mutable bean: three int fields, many text fields and a list of ListBean.
 * Values go in through setters and come out of getters unchanged, in any order, with no validation
 * or conversion between the numeric and text fields. The list is stored and returned by reference,
 * and each ListBean is a separate bean with its own text and long fields.
 */
package com.telsalia.task.data;

import java.util.List;

public class PackageData
{

    private String uid;
    /**
     * extract, packageMoney and packageNum are primitive int, so they read 0 until set, while the
     * money and count fields below are text that read null; mixing the two needs Integer.parseInt,
     * which throws NumberFormatException for null or non-digit text.
     */
    private int extract;
    private int packageMoney;
    private int packageNum;
    /**
     * No relation between allMoney, bonusMoney, bonusNum and surplusNum is kept here; each setter
     * changes one field only, so they can disagree if set separately.
     */
    private String allMoney;
    private String bonusMoney;
    private String bonusNum;
    private String surplusNum;
    private String chainMode;
    /**
     * androidDownUrl and iosDownUrl are stored as given, with no format check.
     */
    private String androidDownUrl;
    private String iosDownUrl;
    private String alreadyJoin;
    /**
     * alreadyJoin and isOpen are text, not boolean; a yes-or-no test must compare with equals
     * against a chosen string and handle null.
     */
    private String isOpen;
    private String payCoin;
    private String payCash;
    private String payCoinName;
    private String payCashName;
    private String payCoinNum;
    private String payCashNum;
    /**
     * Null until setList runs; setList keeps the caller's list, and getList returns that same
     * list, so edits through either are shared.
     */
    private List<ListBean> list;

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

    public void setAndroidDownUrl(String androidDownUrl) {
        this.androidDownUrl = androidDownUrl;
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

    public List<ListBean> getList() {
        return list;
    }

    public void setList(List<ListBean> list) {
        this.list = list;
    }

    /**
     * One entry of the list, built empty and filled by setters; being static, it shares no state
     * with the enclosing PackageData and has a uid field of its own, separate from the outer uid.
     */
    public static class ListBean
    {

        private String pid;
        private String uid;
        private String username;
        private String mode;
        private String taskId;
        private String taskTitle;
        /**
         * Text, so sorting by these puts "10" before "9", and joining with + gives "123" from "12"
         * and "3"; parse before ordering or adding.
         */
        private String money;
        private String num;
        /**
         * bonus and bonustime are primitive long, reading 0 until set; 0 therefore does not show
         * whether a value arrived, and a null Long passed to their setters throws
         * NullPointerException on unboxing.
         */
        private long bonus;
        private long bonustime;
        /**
         * dateline is text while bonustime is a long, so comparing them needs a conversion of one
         * side.
         */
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
}
