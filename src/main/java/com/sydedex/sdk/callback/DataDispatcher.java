/*
 * Lazily created singleton that passes ad metadata to one DataListener and writes a log line on
 * every dispatch. The log message says whether a listener was registered, and it goes through
 * SdkUtils.logError in both cases.
 */
package com.sydedex.sdk.callback;

import com.sydedex.sdk.util.SdkUtils;
import com.tencent.ep.shanhuad.adpublic.models.AdMetaInfo;

public class DataDispatcher {

    private DataListener listener;

    /**
     * Volatile, so the double-checked creation in getInstance publishes a fully built object to
     * other threads.
     */
    private static volatile DataDispatcher instance;

    public static DataDispatcher getInstance() {
        if (instance == null) {
            synchronized (DataDispatcher.class) {
                if (instance == null) {
                    instance = new DataDispatcher();
                }
            }
        }
        return instance;
    }

    public void setListener(DataListener listener) {
        this.listener = listener;
    }

    public void dispatchData(AdMetaInfo adMetaInfo) {
        String message = "onDatas 的 listener没有注册";
        // The message is switched only after onData returns, so if onData throws, nothing is
        // logged.
        if (null != listener) {
            listener.onData(adMetaInfo);
            message = "onDatas 的 listener注册";
        }
        SdkUtils.logError(message);
    }

    public interface DataListener {
        void onData(AdMetaInfo adMetaInfo);
    }

    /**
     * After this, dispatchData still runs and logs the not-registered message.
     */
    public void clearListener() {
        if (listener != null) {
            listener = null;
        }
    }
}
