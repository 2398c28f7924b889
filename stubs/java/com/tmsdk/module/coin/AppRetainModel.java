// Stand-in for Tencent TMSDK's retained app (ad/coin service, not rebuilt).
package com.tmsdk.module.coin;

public class AppRetainModel {
    public int status;
    public String apkInstallPath;
    public String appName;
    public String mSubTitle;
    public String mIconUrl;
}
