package com.sydedex.sdk.config;

/**
 * 已下载广告应用的记录（TaskInfo 表一行）
 */
public class AdReportData {
    private String ADname;
    private String adPackageName;
    private String appPackName;
    private String coralChannelName;
    private String adType;
    private String adUniqueKey;
    private String channelId;
    private String adDownUrlMd5;

    public String getADname() {
        return ADname;
    }

    public void setADname(String ADname) {
        this.ADname = ADname;
    }

    public String getAdPackageName() {
        return adPackageName;
    }

    public void setAdPackageName(String adPackageName) {
        this.adPackageName = adPackageName;
    }

    public String getAppPackName() {
        return appPackName;
    }

    public void setAppPackName(String appPackName) {
        this.appPackName = appPackName;
    }

    public String getCoralChannel() {
        return coralChannelName;
    }

    public void setCoralChannelName(String coralChannelName) {
        this.coralChannelName = coralChannelName;
    }

    public String getAdType() {
        return adType;
    }

    public void setAdType(String adType) {
        this.adType = adType;
    }

    public String getAdUniqueKey() {
        return adUniqueKey;
    }

    public void setAdUniqueKey(String adUniqueKey) {
        this.adUniqueKey = adUniqueKey;
    }

    public String getChannelId() {
        return channelId;
    }

    public void setChannelId(String channelId) {
        this.channelId = channelId;
    }

    public String getAdDownUrlMd5() {
        return adDownUrlMd5;
    }

    public void setAdDownUrlMd5(String adDownUrlMd5) {
        this.adDownUrlMd5 = adDownUrlMd5;
    }
}
