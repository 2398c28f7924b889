// Stand-in for coral's ad data (ad service, not rebuilt): a blank ad, its texts empty.
package com.tencent.ep.shanhuad.adpublic.models;

public class AdMetaInfo {
    public String title = "";
    public String desc = "";
    public String icon = "";
    public String image = "";
    public String cta = "";
    public String uniqueKey;
    private String packageName;
    private String downLoadUrl;

    public AdMetaInfo(String uniqueKey, String packageName, String downLoadUrl) {
        this.uniqueKey = uniqueKey;
        this.packageName = packageName;
        this.downLoadUrl = downLoadUrl;
    }

    public String getPackageName() {
        return packageName;
    }

    public String getDownLoadUrl() {
        return downLoadUrl;
    }

    @Override
    public String toString() {
        return "AdMetaInfo{" + uniqueKey + ", " + packageName + "}";
    }
}
