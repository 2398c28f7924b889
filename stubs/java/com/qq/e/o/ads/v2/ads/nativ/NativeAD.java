// Stand-in for Tencent GDT's native ad (ad service, not rebuilt): loadAD puts a blank ad view, a
// banner's height (50dp), into the container on the main thread and tells the listener, if there is one.
package com.qq.e.o.ads.v2.ads.nativ;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

public class NativeAD {
    private final Activity activity;
    private final ViewGroup container;
    private final NativeADListener listener;
    private boolean destroyed;

    public NativeAD(Activity activity, ViewGroup container, int width, int a, int b, NativeADListener listener) {
        this.activity = activity;
        this.container = container;
        this.listener = listener;
    }

    public void loadAD() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (destroyed) {
                    return;
                }
                View ad = new View(activity);
                if (container != null) {
                    container.removeAllViews();
                    container.addView(ad, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                            (int) (50 * activity.getResources().getDisplayMetrics().density)));
                }
                if (listener != null) {
                    listener.onSuccess(0, ad);
                    listener.onADPresent();
                }
            }
        });
    }

    public void destroy() {
        destroyed = true;
    }
}
