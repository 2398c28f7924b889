/*
 * Lazily created singleton that hands a splash-ad display model to one SplashDataListener. Each
 * call logs through SdkUtils.logError, with a message that differs by whether a listener was set.
 */
package com.sydedex.sdk.callback;

import com.sydedex.sdk.util.SdkUtils;
import com.tencent.qqpim.discovery.AdDisplayModel;

public class SplashDataDispatcher {
    private SplashDataListener listener;

    /**
     * Volatile, so the second null check inside the lock sees a fully built instance.
     */
    private static volatile SplashDataDispatcher instance;

    public static SplashDataDispatcher getInstance() {
        if (instance == null) {
            synchronized (SplashDataDispatcher.class) {
                if (instance == null) {
                    instance = new SplashDataDispatcher();
                }
            }
        }
        return instance;
    }

    public void setListener(SplashDataListener listener) {
        this.listener = listener;
    }

    /**
     * With no listener the model is discarded and only the log line remains.
     */
    public void dispatchSplashData(AdDisplayModel adDisplayModel) {
        String message = "onDatas 的 listener没有注册";
        if (null != listener) {
            listener.listener(adDisplayModel);
            message = "HippoSplashDialogDatas      onDatas 的 listener注册";
        }
        SdkUtils.logError(message);
    }

    public interface SplashDataListener {
        void listener(AdDisplayModel adDisplayModel);
    }
}
