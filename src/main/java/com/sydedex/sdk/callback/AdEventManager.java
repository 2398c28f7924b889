package com.sydedex.sdk.callback;

import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * 试玩完成：在主线程通过 AdEventDispatcher 通知成功（可领取金币）
 */
public class AdEventManager {
    private static final AdEventManager instance = new AdEventManager();

    public static AdEventManager getInstance() {
        return instance;
    }

    public void onTrialComplete(final int seconds) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Log.d("AdEventManager", "trial complete " + seconds);
                AdEventDispatcher.getInstance().dispatchSuccess(true);
            }
        });
    }
}
