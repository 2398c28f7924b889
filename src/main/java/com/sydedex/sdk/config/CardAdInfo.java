package com.sydedex.sdk.config;

/**
 * 网页推送的卡券广告
 */
public class CardAdInfo {
    private String img;
    private String appName;
    private String jumpUrl;
    private String title;
    private String appDownloadUrl;

    public void setImg(String img) {
        this.img = img;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public String getJumpUrl() {
        return jumpUrl;
    }

    public void setJumpUrl(String jumpUrl) {
        this.jumpUrl = jumpUrl;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAppDownloadUrl(String appDownloadUrl) {
        this.appDownloadUrl = appDownloadUrl;
    }
}
