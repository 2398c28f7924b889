// Stand-in for MobTech ShareSDK's WeChat friends platform (share and sign-in service, not rebuilt): its name only.
package cn.sharesdk.wechat.friends;

public class Wechat {
    public static final String NAME = "Wechat";
}
