package com.sydedex.sdk.model;

public class AdInfo {
    public String title;
    public String desc;
    public String image;
    public String packageName;
    public String appDownloadUrl;
}
