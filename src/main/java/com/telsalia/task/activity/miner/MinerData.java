/*
 * Holds one response of MinerActivity's log request, which fastjson fills by matching JSON keys to
 * these properties. It carries the bonus totals, the claimable amount, the countdown, the rule
 * texts and one page of log entries. Every value except cycle and timer arrives as a string, so
 * MinerActivity compares outputNum and bonusSurplus as text and parses outputNum with
 * Float.valueOf. Keys missing from the JSON leave their fields null, or 0 for the two int fields.
 */
package com.telsalia.task.activity.miner;

import java.util.List;

public class MinerData {

    private String uid;
    /**
     * Shown as-is in the bonusMoney label.
     */
    private String bonusMoney;
    /**
     * Remaining bonus pool as text. A null value or "0" makes the getMoney click refuse the claim.
     */
    private String bonusSurplus;
    /**
     * Shown as-is in minerNum. minerName is shown in its own label after a fixed prefix.
     */
    private String minerCount;
    private String minerFormat;
    private String incomeNum;
    /**
     * Claimable amount as text. Exactly "0" shows the countdown; any other value is parsed as a
     * float and must be at least 0.01 to claim. It also appears in the claim and double-claim
     * texts. A value such as "0.00" is not equal to "0", so it goes through the parse and is
     * refused as under 0.01.
     */
    private String outputNum;
    private String outputCash;
    private String outputCoin;
    private String outputPlus;
    private String buyLeast;
    private String minerPrice;
    private String coinName;
    private String cashName;
    private String minerName;
    private String incomeName;
    private String online;
    private int cycle;
    /**
     * Countdown that MinerActivity reads as seconds: divided by 3600 for hours, and divided by 60
     * then taken modulo 60 for minutes.
     */
    private int timer;
    /**
     * HTML rule text for the "miner" dialog. addTips is shown for every other dialog type.
     */
    private String buyTips;
    private String addTips;
    private String help;
    /**
     * One page of log entries. MinerActivity replaces its list with it on page 1 and appends it on
     * later pages, where a null or empty list ends loading.
     */
    private List<LogBean> log;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getBonusMoney() {
        return bonusMoney;
    }

    public void setBonusMoney(String bonusMoney) {
        this.bonusMoney = bonusMoney;
    }

    public String getBonusSurplus() {
        return bonusSurplus;
    }

    public void setBonusSurplus(String bonusSurplus) {
        this.bonusSurplus = bonusSurplus;
    }

    public String getMinerCount() {
        return minerCount;
    }

    public void setMinerCount(String minerCount) {
        this.minerCount = minerCount;
    }

    public String getMinerFormat() {
        return minerFormat;
    }

    public void setMinerFormat(String minerFormat) {
        this.minerFormat = minerFormat;
    }

    public String getIncomeNum() {
        return incomeNum;
    }

    public void setIncomeNum(String incomeNum) {
        this.incomeNum = incomeNum;
    }

    public String getOutputNum() {
        return outputNum;
    }

    public void setOutputNum(String outputNum) {
        this.outputNum = outputNum;
    }

    public String getOutputCash() {
        return outputCash;
    }

    public void setOutputCash(String outputCash) {
        this.outputCash = outputCash;
    }

    public String getOutputCoin() {
        return outputCoin;
    }

    public void setOutputCoin(String outputCoin) {
        this.outputCoin = outputCoin;
    }

    public String getOutputPlus() {
        return outputPlus;
    }

    public void setOutputPlus(String outputPlus) {
        this.outputPlus = outputPlus;
    }

    public String getBuyLeast() {
        return buyLeast;
    }

    public void setBuyLeast(String buyLeast) {
        this.buyLeast = buyLeast;
    }

    public String getMinerPrice() {
        return minerPrice;
    }

    public void setMinerPrice(String minerPrice) {
        this.minerPrice = minerPrice;
    }

    public String getCoinName() {
        return coinName;
    }

    public void setCoinName(String coinName) {
        this.coinName = coinName;
    }

    public String getCashName() {
        return cashName;
    }

    public void setCashName(String cashName) {
        this.cashName = cashName;
    }

    public String getMinerName() {
        return minerName;
    }

    public void setMinerName(String minerName) {
        this.minerName = minerName;
    }

    public String getIncomeName() {
        return incomeName;
    }

    public void setIncomeName(String incomeName) {
        this.incomeName = incomeName;
    }

    public String getOnline() {
        return online;
    }

    public void setOnline(String online) {
        this.online = online;
    }

    public int getCycle() {
        return cycle;
    }

    public void setCycle(int cycle) {
        this.cycle = cycle;
    }

    public int getTimer() {
        return timer;
    }

    public void setTimer(int timer) {
        this.timer = timer;
    }

    public String getBuyTips() {
        return buyTips;
    }

    public void setBuyTips(String buyTips) {
        this.buyTips = buyTips;
    }

    public String getAddTips() {
        return addTips;
    }

    public void setAddTips(String addTips) {
        this.addTips = addTips;
    }

    public String getHelp() {
        return help;
    }

    public void setHelp(String help) {
        this.help = help;
    }

    public List<LogBean> getLog() {
        return log;
    }

    public void setLog(List<LogBean> log) {
        this.log = log;
    }

    /**
     * One log row. MinerAdapter shows only its title and dateline, both as plain text.
     */
    public static class LogBean {

        private String lid;
        private String uid;
        private String username;
        private String robber;
        private String type;
        private String num;
        private String dateline;
        private String title;

        public String getLid() {
            return lid;
        }

        public void setLid(String lid) {
            this.lid = lid;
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

        public String getRobber() {
            return robber;
        }

        public void setRobber(String robber) {
            this.robber = robber;
        }

        public String getType() {
            return type;
        }

        public void setType(String type) {
            this.type = type;
        }

        public String getNum() {
            return num;
        }

        public void setNum(String num) {
            this.num = num;
        }

        public String getDateline() {
            return dateline;
        }

        public void setDateline(String dateline) {
            this.dateline = dateline;
        }

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }
    }
}
