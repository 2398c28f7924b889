package com.sydedex.sdk.config;

/**
 * 积分商城商品（getMallList 一项）
 */
public class GoodsItem {
    private String name;
    private int mid;
    private String icon;
    private int rule;
    private int value;
    private String shortDesc;
    private int pointCost;

    public void setName(String name) {
        this.name = name;
    }

    public void setMid(int mid) {
        this.mid = mid;
    }

    public void setIcon(String icon) {
        this.icon = icon;
    }

    public void setRule(int rule) {
        this.rule = rule;
    }

    public void setValue(int value) {
        this.value = value;
    }

    public void setShortDesc(String shortDesc) {
        this.shortDesc = shortDesc;
    }

    public void setPointCost(int pointCost) {
        this.pointCost = pointCost;
    }

    public String getTitle() {
        return name;
    }

    public int getPrice() {
        return value;
    }

    public String getIntegral() {
        return String.valueOf(pointCost);
    }

    public String getImageUrl() {
        return icon;
    }

    public int getSpikeFlag() {
        return rule;
    }
}
