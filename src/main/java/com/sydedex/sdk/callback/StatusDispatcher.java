/*
 * Eager singleton that forwards progress values and status codes to one StatusListener; status
 * dispatches write a Log.e line under the SDKLOG tag whether or not a listener is set, and
 * progress dispatches write none.
 */
package com.sydedex.sdk.callback;

import android.util.Log;

public class StatusDispatcher {
    private static StatusDispatcher instance = new StatusDispatcher();
    public StatusListener listener;

    public static StatusDispatcher getInstance() {
        return instance;
    }

    private StatusDispatcher() {

    }

    //设置监听
    public void setListener(StatusListener listener) {
        this.listener = listener;
    }

    //获取监听
    public StatusListener getListener() {
        return listener;
    }

    /**
     * No log on this path, so progress updates without a listener vanish silently.
     */
    public void dispatchProgress(float progress) {
        if (listener != null) {
            listener.onProgress(progress);
        }
    }

    public void dispatchStatus(int index) {
        if (listener != null) {
            listener.onStatus(index);
            Log.e("SDKLOG", "onStatus_Success");
        } else {
            Log.e("SDKLOG", "onStatus_Success   mListener ==null");
        }
    }
}
