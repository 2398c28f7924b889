// Stand-in for Tencent GDT's reward video (ad service, not rebuilt): loadAD plays a blank video at once
// and posts, on the main thread, loaded, shown, reward, complete and closed.
package com.qq.e.o.ads.v2.ads.video;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class RewardVideoAD {
    private final RewardVideoADListener listener;
    private boolean destroyed;

    public RewardVideoAD(Activity activity, RewardVideoADListener listener) {
        this.listener = listener;
    }

    public void loadAD() {
        Log.d("RewardVideoAD", "loadAD");
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (destroyed || listener == null) {
                    return;
                }
                listener.onADLoad();
                listener.onVideoCached();
                listener.onADShow();
                listener.onADExpose();
                listener.onReward();
                listener.onVideoComplete();
                listener.onADClosed();
            }
        });
    }

    public void destroy() {
        destroyed = true;
    }
}
