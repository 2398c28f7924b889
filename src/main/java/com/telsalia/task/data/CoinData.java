/*
 * Bean for a trading snapshot: a numeric uid, three int prices, coin counts and names as strings,
 * and three lists of LogsData entries named sale, buy and logs. The nested LogsData holds one
 * entry with its own strings, two int fields and a long dateline. Values are only stored and
 * returned; nothing is computed or validated.
 */
package com.telsalia.task.data;

import java.util.List;

public class CoinData {

    /**
     * An int here, while LogsData keeps its uid as a String, so comparing the two needs a
     * conversion.
     */
    private int uid;
    /**
     * The three prices are primitive ints and read 0 when unset, which cannot be told apart from a
     * real price of 0.
     */
    private int dayprice;
    private int highprice;
    private int lowprice;
    /**
     * The coin counts are strings, not numbers, so callers must parse them before doing
     * arithmetic.
     */
    private String ipoCoinNum;
    private String payCoinNum;
    private String ipoCoinName;
    private String payCoinName;
    /**
     * All three lists stay null until set and are stored by reference, so a caller must null-check
     * them before iterating.
     */
    private List<LogsData> sale;
    private List<LogsData> buy;
    private List<LogsData> logs;

    public void setUid(int uid) {
        this.uid = uid;
    }

    public void setDayprice(int dayprice) {
        this.dayprice = dayprice;
    }

    public void setHighprice(int highprice) {
        this.highprice = highprice;
    }

    public void setLowprice(int lowprice) {
        this.lowprice = lowprice;
    }

    public void setIpoCoinNum(String ipoCoinNum) {
        this.ipoCoinNum = ipoCoinNum;
    }

    public void setPayCoinNum(String payCoinNum) {
        this.payCoinNum = payCoinNum;
    }

    public void setIpoCoinName(String ipoCoinName) {
        this.ipoCoinName = ipoCoinName;
    }

    public void setPayCoinName(String payCoinName) {
        this.payCoinName = payCoinName;
    }

    public void setSale(List<LogsData> sale) {
        this.sale = sale;
    }

    public void setBuy(List<LogsData> buy) {
        this.buy = buy;
    }

    public void setLogs(List<LogsData> logs) {
        this.logs = logs;
    }

    public int getUid() {
        return uid;
    }

    public int getDayprice() {
        return dayprice;
    }

    public int getHighprice() {
        return highprice;
    }

    public int getLowprice() {
        return lowprice;
    }

    public String getIpoCoinNum() {
        return ipoCoinNum;
    }

    public String getPayCoinNum() {
        return payCoinNum;
    }

    public String getIpoCoinName() {
        return ipoCoinName;
    }

    public String getPayCoinName() {
        return payCoinName;
    }

    public List<LogsData> getSale() {
        return sale;
    }

    public List<LogsData> getBuy() {
        return buy;
    }

    public List<LogsData> getLogs() {
        return logs;
    }

    /**
     * Static, so LogsData entries can be created on their own without an enclosing CoinData
     * instance.
     */
    public static class LogsData {

        private String aid;
        private String uid;
        private String username;
        /**
         * num, innum and outnum are strings, while price and surplusNum below are ints; mixing
         * them in calculations needs parsing first.
         */
        private String num;
        private String innum;
        private String outnum;
        /**
         * A primitive int, defaulting to 0 when unset.
         */
        private int price;
        private int surplusNum;
        /**
         * endtime is a String, unlike dateline, which is a long that reads 0 if never set.
         */
        private String endtime;
        private long dateline;

        public void setAid(String aid) {
            this.aid = aid;
        }

        public void setUid(String uid) {
            this.uid = uid;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public void setNum(String num) {
            this.num = num;
        }

        public void setInnum(String innum) {
            this.innum = innum;
        }

        public void setOutnum(String outnum) {
            this.outnum = outnum;
        }

        public void setPrice(int price) {
            this.price = price;
        }

        public void setSurplusNum(int surplusNum) {
            this.surplusNum = surplusNum;
        }

        public void setEndtime(String endtime) {
            this.endtime = endtime;
        }

        public void setDateline(long dateline) {
            this.dateline = dateline;
        }

        public String getAid() {
            return aid;
        }

        public String getUid() {
            return uid;
        }

        public String getUsername() {
            return username;
        }

        public String getNum() {
            return num;
        }

        public String getInnum() {
            return innum;
        }

        public String getOutnum() {
            return outnum;
        }

        public int getPrice() {
            return price;
        }

        public int getSurplusNum() {
            return surplusNum;
        }

        public String getEndtime() {
            return endtime;
        }

        public long getDateline() {
            return dateline;
        }
    }
}
