// Stand-in for MobTech ShareSDK's WeChat Moments platform (share and sign-in service, not rebuilt): its name only.
package cn.sharesdk.wechat.moments;

public class WechatMoments {
    public static final String NAME = "WechatMoments";
}
