package com.sydedex.sdk.ad;

/**
 * 视频广告监听
 */
public class HippoVideoListener {

    public void onVideoLoaded(String videoId) {
    }

    public void onVideoPlay() {
    }

    public void onVideoComplete() {
    }

    public void onVideoClose() {
    }

    public void onVideoAdClick() {
    }

    public void onVideoAdError(int errorCode, String errorMsg) {
    }
}
