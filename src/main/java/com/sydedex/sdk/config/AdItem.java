package com.sydedex.sdk.config;

/**
 * 网页推送的下载广告
 */
public class AdItem {
    private String pkgName;
    private String advDesc;
    private String advIcon;
    private String advTitle;
    private String downloadLink;

    public String getPkgName() {
        return pkgName;
    }

    public void setPkgName(String pkgName) {
        this.pkgName = pkgName;
    }

    public void setAdvDesc(String advDesc) {
        this.advDesc = advDesc;
    }

    public void setAdvIcon(String advIcon) {
        this.advIcon = advIcon;
    }

    public String getAdvTitle() {
        return advTitle;
    }

    public void setAdvTitle(String advTitle) {
        this.advTitle = advTitle;
    }

    public String getDownloadLink() {
        return downloadLink;
    }

    public void setDownloadLink(String downloadLink) {
        this.downloadLink = downloadLink;
    }

    public String getImageUrl() {
        return advIcon;
    }

    public String getTitle() {
        return advTitle;
    }

    public String getDescription() {
        return advDesc;
    }
}
