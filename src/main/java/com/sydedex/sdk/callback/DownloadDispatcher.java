/*
 * Lazily created singleton that forwards a download request, meaning the ad metadata and the ad
 * type, to one DownloadListener. Every call logs through SdkUtils.logError whether a listener was
 * present.
 */
package com.sydedex.sdk.callback;

import com.sydedex.sdk.util.SdkUtils;
import com.tencent.ep.shanhuad.adpublic.models.AdMetaInfo;

public class DownloadDispatcher {
    /**
     * Volatile, so the double-checked locking in getInstance does not hand out a partly built
     * instance.
     */
    private static volatile DownloadDispatcher instance;

    private DownloadDispatcher() {
    }

    public static DownloadDispatcher getInstance() {
        if (instance == null) {
            synchronized (DownloadDispatcher.class) {
                if (instance == null) {
                    instance = new DownloadDispatcher();
                }
            }
        }
        return instance;
    }

    private DownloadListener listener;

    public void setListener(DownloadListener listener) {
        this.listener = listener;
    }

    /**
     * The log line is written after the listener call, so it reports the state at the time of
     * dispatch.
     */
    public void dispatchDownload(AdMetaInfo adMetaInfo, String adType) {
        String message = "setDownLoad 的 listener没有注册";
        if (null != listener) {
            listener.onDownload(adMetaInfo, adType);
            message = "setDownLoad 的 listener注册";
        }
        SdkUtils.logError(message);
    }

    public interface DownloadListener {
        void onDownload(AdMetaInfo adMetaInfo, String adType);
    }

    /**
     * Clearing makes later dispatches log the not-registered message instead of forwarding.
     */
    public void clearListener() {
        if (listener != null) {
            listener = null;
        }
    }
}
