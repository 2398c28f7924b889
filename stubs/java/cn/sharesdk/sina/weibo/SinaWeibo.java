// Stand-in for MobTech ShareSDK's Sina Weibo platform (share and sign-in service, not rebuilt): its name only.
package cn.sharesdk.sina.weibo;

public class SinaWeibo {
    public static final String NAME = "SinaWeibo";
}
