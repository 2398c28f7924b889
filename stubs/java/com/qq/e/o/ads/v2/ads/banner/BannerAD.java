// Stand-in for Tencent GDT's banner ad (ad service, not rebuilt): loadAD puts a blank banner into the container.
package com.qq.e.o.ads.v2.ads.banner;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;

public class BannerAD {
    private final Activity activity;
    private final ViewGroup container;
    private boolean destroyed;

    public BannerAD(Activity activity, ViewGroup container, int a, BannerADListener listener) {
        this.activity = activity;
        this.container = container;
    }

    public void loadAD() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && container != null) {
                    container.removeAllViews();
                    container.addView(new View(activity));
                }
            }
        });
    }

    public void destroy() {
        destroyed = true;
    }
}
