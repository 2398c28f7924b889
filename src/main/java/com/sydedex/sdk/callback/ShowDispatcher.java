/*
 * Lazily created singleton that forwards a boolean show flag to one ShowListener and logs an error
 * line only when no listener is registered.
 */
package com.sydedex.sdk.callback;

import com.sydedex.sdk.util.SdkUtils;

public class ShowDispatcher {

    /**
     * Volatile, so double-checked locking in getInstance publishes the instance safely across
     * threads.
     */
    private static volatile ShowDispatcher instance;

    private ShowDispatcher() {
    }

    public static ShowDispatcher getInstance() {
        if (instance == null) {
            synchronized (ShowDispatcher.class) {
                if (instance == null) {
                    instance = new ShowDispatcher();
                }
            }
        }
        return instance;
    }

    private ShowListener listener;

    public void setListener(ShowListener listener) {
        this.listener = listener;
    }

    /**
     * A flag sent while no listener is set is not kept, so a listener added later does not receive
     * it.
     */
    public void dispatchShow(boolean flag) {
        if (null != listener) {
            listener.listener(flag);
        } else {
            SdkUtils.logError("onShow 的 listener 未注册");
        }
    }

    public interface ShowListener {
        void listener(boolean flag);
    }

    public void clearListener() {
        if (listener != null) {
            listener = null;
        }
    }
}
