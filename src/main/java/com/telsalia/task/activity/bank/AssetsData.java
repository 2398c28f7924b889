/*
 * Holds the bank settings that AssetsActivity parses from the settings response with fastjson,
 * which maps each property through these getters and setters. AssetsActivity reads the coin list,
 * rechargeLeast, coinRate, aliPayType and weChatRecharge, and it compares the flag fields against
 * the text "1". Fields it does not read still reach the withdrawal screen inside the raw JSON
 * text.
 */
package com.telsalia.task.activity.bank;

import java.util.List;

public class AssetsData {

    private String weChatRecharge;
    private String weChatExtract;
    /**
     * Kept as an int, unlike the other numeric settings. If the value is missing it stays 0, which
     * makes the web recharge amount 0.
     */
    private int coinRate;
    private String coinTax;
    private String cashTax;
    private String extPassword;
    private String extractLeast;
    private String extractTax;
    private String extractTips;
    /**
     * Must be integer text, because it is parsed with Integer.valueOf for the minimum check and
     * also shown unchanged in the hint and error.
     */
    private String rechargeLeast;
    /**
     * "1" selects the in-app SDK payment, and any other value selects the web recharge page.
     */
    private String aliPayType;
    /**
     * Order matters: the first entry's title heads the screen, and with two or more entries the
     * first two nums are summed.
     */
    private List<CoinBean> coin;

    public String getWeChatRecharge() {
        return weChatRecharge;
    }

    public void setWeChatRecharge(String weChatRecharge) {
        this.weChatRecharge = weChatRecharge;
    }

    public String getWeChatExtract() {
        return weChatExtract;
    }

    public void setWeChatExtract(String weChatExtract) {
        this.weChatExtract = weChatExtract;
    }

    public int getCoinRate() {
        return coinRate;
    }

    public void setCoinRate(int coinRate) {
        this.coinRate = coinRate;
    }

    public String getCoinTax() {
        return coinTax;
    }

    public void setCoinTax(String coinTax) {
        this.coinTax = coinTax;
    }

    public String getCashTax() {
        return cashTax;
    }

    public void setCashTax(String cashTax) {
        this.cashTax = cashTax;
    }

    public String getExtPassword() {
        return extPassword;
    }

    public void setExtPassword(String extPassword) {
        this.extPassword = extPassword;
    }

    public String getExtractLeast() {
        return extractLeast;
    }

    public void setExtractLeast(String extractLeast) {
        this.extractLeast = extractLeast;
    }

    public String getExtractTax() {
        return extractTax;
    }

    public void setExtractTax(String extractTax) {
        this.extractTax = extractTax;
    }

    public String getExtractTips() {
        return extractTips;
    }

    public void setExtractTips(String extractTips) {
        this.extractTips = extractTips;
    }

    public String getRechargeLeast() {
        return rechargeLeast;
    }

    public void setRechargeLeast(String rechargeLeast) {
        this.rechargeLeast = rechargeLeast;
    }

    public String getAliPayType() {
        return aliPayType;
    }

    public void setAliPayType(String aliPayType) {
        this.aliPayType = aliPayType;
    }

    public List<CoinBean> getCoin() {
        return coin;
    }

    public void setCoin(List<CoinBean> coin) {
        this.coin = coin;
    }

    /**
     * One asset row. num is text that must parse as a float when it is among the first two of
     * several entries, and unit is appended directly after it.
     */
    public static class CoinBean {

        private String title;
        private String num;
        private String desc;
        private String unit;

        public String getTitle() {
            return title;
        }

        public void setTitle(String title) {
            this.title = title;
        }

        public String getNum() {
            return num;
        }

        public void setNum(String num) {
            this.num = num;
        }

        public String getUnit() {
            return unit;
        }

        public void setUnit(String unit) {
            this.unit = unit;
        }

        public String getDesc() {
            return desc;
        }

        public void setDesc(String desc) {
            this.desc = desc;
        }
    }
}
