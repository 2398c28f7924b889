package com.telsalia.task.data;

/**
 * A user as listed by shops, contacts and rankings, with VIP, share and WeChat fields.
 */
public class UserInfoData {

    private String uid;
    private String username;
    private String isVip;
    private String vipLevel;
    private String price;
    private String shareCount;
    private String shareEarn;
    private String shareReward;
    private String isregister;
    private String unionid;
    private String weChatName;
    private String weChatAvatar;
    private String weChatSex;
    private String weChatUnionId;
    private int vipTime;
    private long dateline;

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    public void setUsername(String username) {
        this.username = username;
    }

    public String getUsername() {
        return username;
    }

    public void setIsVip(String isVip) {
        this.isVip = isVip;
    }

    public String getIsVip() {
        return isVip;
    }

    public void setVipLevel(String vipLevel) {
        this.vipLevel = vipLevel;
    }

    public String getVipLevel() {
        return vipLevel;
    }

    public void setPrice(String price) {
        this.price = price;
    }

    public String getPrice() {
        return price;
    }

    public void setShareCount(String shareCount) {
        this.shareCount = shareCount;
    }

    public String getShareCount() {
        return shareCount;
    }

    public void setShareEarn(String shareEarn) {
        this.shareEarn = shareEarn;
    }

    public String getShareEarn() {
        return shareEarn;
    }

    public void setShareReward(String shareReward) {
        this.shareReward = shareReward;
    }

    public String getShareReward() {
        return shareReward;
    }

    public void setIsregister(String isregister) {
        this.isregister = isregister;
    }

    public String getIsregister() {
        return isregister;
    }

    public void setUnionid(String unionid) {
        this.unionid = unionid;
    }

    public String getUnionid() {
        return unionid;
    }

    public void setWeChatName(String weChatName) {
        this.weChatName = weChatName;
    }

    public String getWeChatName() {
        return weChatName;
    }

    public void setWeChatAvatar(String weChatAvatar) {
        this.weChatAvatar = weChatAvatar;
    }

    public String getWeChatAvatar() {
        return weChatAvatar;
    }

    public void setWeChatSex(String weChatSex) {
        this.weChatSex = weChatSex;
    }

    public String getWeChatSex() {
        return weChatSex;
    }

    public void setWeChatUnionId(String weChatUnionId) {
        this.weChatUnionId = weChatUnionId;
    }

    public String getWeChatUnionId() {
        return weChatUnionId;
    }

    public void setVipTime(int vipTime) {
        this.vipTime = vipTime;
    }

    public int getVipTime() {
        return vipTime;
    }

    public void setDateline(long dateline) {
        this.dateline = dateline;
    }

    public long getDateline() {
        return dateline;
    }
}
