package com.telsalia.task.activity.coin;

import java.util.List;

/**
 * The coin market: prices and the day's volume, the IPO on offer, the buy and sale orders and
 * the trade log; orders and log entries share LogsData. A log entry is an order: its price, the
 * number still open, its end time ("0" while open) and its dateline (below 0 for a buy order).
 */
public class CoinData {

    private String currentPrice;
    private String highPrice;
    private String lowPrice;
    private String dayVolume;
    private String ipoCoinName;
    private String ipoCoinNum;
    private String payCoinName;
    private String payCoinNum;
    private boolean ipo;
    private List<LogsData> buy;
    private List<LogsData> sale;
    private List<LogsData> logs;

    public void setCurrentPrice(String currentPrice) {
        this.currentPrice = currentPrice;
    }

    public String getCurrentPrice() {
        return currentPrice;
    }

    public void setHighPrice(String highPrice) {
        this.highPrice = highPrice;
    }

    public String getHighPrice() {
        return highPrice;
    }

    public void setLowPrice(String lowPrice) {
        this.lowPrice = lowPrice;
    }

    public String getLowPrice() {
        return lowPrice;
    }

    public void setDayVolume(String dayVolume) {
        this.dayVolume = dayVolume;
    }

    public String getDayVolume() {
        return dayVolume;
    }

    public void setIpoCoinName(String ipoCoinName) {
        this.ipoCoinName = ipoCoinName;
    }

    public String getIpoCoinName() {
        return ipoCoinName;
    }

    public void setIpoCoinNum(String ipoCoinNum) {
        this.ipoCoinNum = ipoCoinNum;
    }

    public String getIpoCoinNum() {
        return ipoCoinNum;
    }

    public void setPayCoinName(String payCoinName) {
        this.payCoinName = payCoinName;
    }

    public String getPayCoinName() {
        return payCoinName;
    }

    public void setPayCoinNum(String payCoinNum) {
        this.payCoinNum = payCoinNum;
    }

    public String getPayCoinNum() {
        return payCoinNum;
    }

    public void setIpo(boolean ipo) {
        this.ipo = ipo;
    }

    public boolean getIpo() {
        return ipo;
    }

    public void setBuy(List<LogsData> buy) {
        this.buy = buy;
    }

    public List<LogsData> getBuy() {
        return buy;
    }

    public void setSale(List<LogsData> sale) {
        this.sale = sale;
    }

    public List<LogsData> getSale() {
        return sale;
    }

    public void setLogs(List<LogsData> logs) {
        this.logs = logs;
    }

    public List<LogsData> getLogs() {
        return logs;
    }

    public static class LogsData {

        private String tid;
        private String price;
        private String neednum;
        private int surplusNum;
        private String endtime;
        private long dateline;

        public void setTid(String tid) {
            this.tid = tid;
        }

        public String getTid() {
            return tid;
        }

        public void setPrice(String price) {
            this.price = price;
        }

        public String getPrice() {
            return price;
        }

        public void setNeednum(String neednum) {
            this.neednum = neednum;
        }

        public String getNeednum() {
            return neednum;
        }

        public void setSurplusNum(int surplusNum) {
            this.surplusNum = surplusNum;
        }

        public int getSurplusNum() {
            return surplusNum;
        }

        public void setEndtime(String endtime) {
            this.endtime = endtime;
        }

        public String getEndtime() {
            return endtime;
        }

        public void setDateline(long dateline) {
            this.dateline = dateline;
        }

        public long getDateline() {
            return dateline;
        }
    }
}
