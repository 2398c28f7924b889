package com.telsalia.task.data;

import java.util.List;

/**
 * The VIP page: prices, the user's VIP time and level, and the levels' rates.
 */
public class UserVipData {

    private String isVip;
    private String vipTime;
    private String vipPrice;
    private String vipPrices;
    private String oldPrice;
    private FlagBean flag;
    private List<VipLevelBean> vipLevel;

    public void setIsVip(String isVip) {
        this.isVip = isVip;
    }

    public String getIsVip() {
        return isVip;
    }

    public void setVipTime(String vipTime) {
        this.vipTime = vipTime;
    }

    public String getVipTime() {
        return vipTime;
    }

    public void setVipPrice(String vipPrice) {
        this.vipPrice = vipPrice;
    }

    public String getVipPrice() {
        return vipPrice;
    }

    public void setVipPrices(String vipPrices) {
        this.vipPrices = vipPrices;
    }

    public String getVipPrices() {
        return vipPrices;
    }

    public void setOldPrice(String oldPrice) {
        this.oldPrice = oldPrice;
    }

    public String getOldPrice() {
        return oldPrice;
    }

    public void setFlag(FlagBean flag) {
        this.flag = flag;
    }

    public FlagBean getFlag() {
        return flag;
    }

    public void setVipLevel(List<VipLevelBean> vipLevel) {
        this.vipLevel = vipLevel;
    }

    public List<VipLevelBean> getVipLevel() {
        return vipLevel;
    }

    public static class FlagBean {

        private String vipLevel;

        public void setVipLevel(String vipLevel) {
            this.vipLevel = vipLevel;
        }

        public String getVipLevel() {
            return vipLevel;
        }
    }

    public static class VipLevelBean {

        private String day;
        private String taxPost;
        private String taxTop;
        private String taxRecharge;
        private String taxExtract;

        public void setDay(String day) {
            this.day = day;
        }

        public String getDay() {
            return day;
        }

        public void setTaxPost(String taxPost) {
            this.taxPost = taxPost;
        }

        public String getTaxPost() {
            return taxPost;
        }

        public void setTaxTop(String taxTop) {
            this.taxTop = taxTop;
        }

        public String getTaxTop() {
            return taxTop;
        }

        public void setTaxRecharge(String taxRecharge) {
            this.taxRecharge = taxRecharge;
        }

        public String getTaxRecharge() {
            return taxRecharge;
        }

        public void setTaxExtract(String taxExtract) {
            this.taxExtract = taxExtract;
        }

        public String getTaxExtract() {
            return taxExtract;
        }
    }
}
