/*
 * Eager singleton that forwards ad lifecycle events (the skip timer, close, success, click,
 * download start and app launch) to a single AdEventListener. Each dispatch method calls the
 * listener only when one is set; otherwise the event is lost without a log. The listener field is
 * public and replaced on every setListener call.
 */
package com.sydedex.sdk.callback;

import com.sydedex.sdk.util.SkipCountDownTimer;
import com.tencent.ep.shanhuad.adpublic.models.AdMetaInfo;
import com.tencent.qqpim.discovery.AdDisplayModel;

public class AdEventDispatcher {

    /**
     * Built at class load, so getInstance needs no null check.
     */
    private static AdEventDispatcher instance = new AdEventDispatcher();

    public AdEventListener listener;


    public static AdEventDispatcher getInstance() {
        return instance;
    }

    private AdEventDispatcher() {

    }

    public void setListener(AdEventListener listener) {
        this.listener = listener;
    }

    public AdEventListener getListener() {
        return listener;
    }

    /**
     * Hands the timer object itself to the listener, so the receiver works on the same timer the
     * sender holds.
     */
    public void dispatchObject(SkipCountDownTimer skipCountDownTimer) {
        if (null != listener) {
            listener.onObject(skipCountDownTimer);
        }
    }

    // 关闭广告
    public void dispatchClose(boolean isService) {
        // isService is passed through unchanged; this class does not read it.
        if (null != listener) {
            listener.onClose(isService);
        }
    }

    public void dispatchSuccess(boolean isService) {
        if (null != listener) {
            listener.onSuccess(isService);
        }
    }

    // 广告点击事件
    public void dispatchAdClick(AdMetaInfo adMetaInfo, String packageName, AdDisplayModel adDisplayModel) {
        // The three arguments go to the listener in the same order they arrive.
        if (null != listener) {
            listener.onAdClick(adMetaInfo, packageName, adDisplayModel);
        }
    }

    // 开始下载
    public void dispatchDownload(AdMetaInfo adMetaInfo, String packageName, AdDisplayModel adDisplayModel) {
        if (null != listener) {
            listener.onDownload(adMetaInfo, packageName, adDisplayModel);
        }
    }

    // 打开应用
    public void dispatchStartApp(AdMetaInfo adMetaInfo, String packageName, AdDisplayModel adDisplayModel) {
        if (null != listener) {
            listener.onStartApp(adMetaInfo, packageName, adDisplayModel);
        }
    }
}
