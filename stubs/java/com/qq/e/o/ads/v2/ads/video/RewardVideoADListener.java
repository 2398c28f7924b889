// Stand-in for Tencent GDT's reward-video listener (ad service, not rebuilt): the callbacks the app overrides.
package com.qq.e.o.ads.v2.ads.video;

import com.qq.e.o.ads.v2.error.AdError;

public interface RewardVideoADListener {
    void onPreload();
    void onADLoad();
    void onVideoCached();
    void onADShow();
    void onADExpose();
    void onSuccess(int code);
    void onFailed(int code, AdError error);
    void onSkippedVideo();
    void onADClicked();
    void onReward();
    void onVideoComplete();
    void onADClosed();
}
