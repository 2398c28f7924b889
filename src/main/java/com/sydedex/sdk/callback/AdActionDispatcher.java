/*
 * Eager singleton that forwards ad status, tracking, install and download events to a single
 * AdActionListener. Every dispatch method checks for a listener first, so events sent before one
 * is set, or after it is set to null, are dropped without any log. A new setListener call replaces
 * the previous listener.
 */
package com.sydedex.sdk.callback;

import com.tencent.ep.shanhuad.adpublic.models.AdMetaInfo;

public class AdActionDispatcher {

    /**
     * Created when the class loads, so getInstance never returns null and needs no locking.
     */
    private static AdActionDispatcher instance = new AdActionDispatcher();

    /**
     * Public, so code can assign the listener directly without going through setListener.
     */
    public AdActionListener listener;

    public static AdActionDispatcher getInstance() {
        return instance;
    }

    /**
     * Private, so the instance field is the only instance.
     */
    private AdActionDispatcher() {

    }

    public void setListener(AdActionListener listener) {
        this.listener = listener;
    }

    public AdActionListener getListener() {
        return listener;
    }

    // 状态事件
    public void dispatchAdStatus(AdMetaInfo adMetaInfo, int code) {
        // With no listener the status and code are discarded.
        if (null != listener) {
            listener.onAdStatus(adMetaInfo, code);
        }
    }

    public void dispatchTrackEvent(String eventId) {
        if (null != listener) {
            listener.onTrackEvent(eventId);
        }
    }

    // eventWithExtra 事件
    public void dispatchEventWithExtra(String eventId, String extra) {
        if (null != listener) {
            listener.onEventWithExtra(eventId, extra);
        }
    }

    // 安装事件
    public void dispatchInstallEvent(String adType, boolean success, String message, String showType) {
        if (null != listener) {
            listener.onInstallEvent(adType, success, message, showType);
        }
    }

    // 开始下载
    public void dispatchDownloadStart(String channelId, String packages) {
        if (null != listener) {
            listener.onDownloadStart(channelId, packages);
        }
    }

    // 安装完成
    public void dispatchInstallFinish(String channelId, String packages) {
        if (null != listener) {
            listener.onInstallFinish(channelId, packages);
        }
    }

    // 下载完成
    public void dispatchDownloadFinish(String channelId, String packages) {
        if (null != listener) {
            listener.onDownloadFinish(channelId, packages);
        }
    }

    // 开始安装
    public void dispatchInstallStart(String channelId, String packages) {
        if (null != listener) {
            listener.onInstallStart(channelId, packages);
        }
    }
}
