// Stand-in for MobTech ShareSDK's QQ Zone platform (share and sign-in service, not rebuilt): its name only.
package cn.sharesdk.tencent.qzone;

public class QZone {
    public static final String NAME = "QZone";
}
