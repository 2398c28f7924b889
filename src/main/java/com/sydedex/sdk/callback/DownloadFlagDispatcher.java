/*
 * Lazily created singleton that forwards a boolean download flag to one DownloadFlagListener.
 * Unlike DataDispatcher, it logs only when no listener is registered.
 */
package com.sydedex.sdk.callback;

import com.sydedex.sdk.util.SdkUtils;

public class DownloadFlagDispatcher {
    /**
     * Volatile, so the lazy double-checked creation is seen complete by other threads.
     */
    private static volatile DownloadFlagDispatcher instance;

    private DownloadFlagDispatcher() {
    }

    public static DownloadFlagDispatcher getInstance() {
        if (instance == null) {
            synchronized (DownloadFlagDispatcher.class) {
                if (instance == null) {
                    instance = new DownloadFlagDispatcher();
                }
            }
        }
        return instance;
    }

    private DownloadFlagListener listener;

    public void setListener(DownloadFlagListener listener) {
        this.listener = listener;
    }

    // 是否下载
    public void dispatchDownloadFlag(boolean flag) {
        // The flag is passed through unchanged; the dispatcher does not store it.
        if (null != listener) {
            listener.listener(flag);
        } else {
            SdkUtils.logError("setIsDownLoad 的 listener没有注册");
        }
    }

    public interface DownloadFlagListener {
        void listener(boolean flag);
    }

    /**
     * Setting null makes the next dispatchDownloadFlag log the not-registered message.
     */
    public void clearListener() {
        if (listener != null) {
            listener = null;
        }
    }
}
