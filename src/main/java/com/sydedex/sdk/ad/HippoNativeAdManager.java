/*
 * Singleton that inflates either a fullscreen splash layout or a banner layout into fields it
 * keeps. It then calls getNativeAdView with a slot index: 2 for splash, 1 for banner, 0 for feed.
 * The inflated views live in instance fields shared across calls, so each get...AdView call
 * replaces what the previous one stored. The handler drives the countdown view, which only the
 * splash layout provides.
 */
package com.sydedex.sdk.ad;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.sydedex.sdk.R;
import com.sydedex.sdk.view.CountDownView;

public class HippoNativeAdManager {
    protected Context mContext;
    private static volatile HippoNativeAdManager manager;
    private static final String TAG = "DKSDK";
    private RelativeLayout mSplashContainer;
    //此框架用于展示开屏广告
    private LinearLayout FrameLayoutView;
    private CountDownView count_down_view;
    private View view;

    /**
     * The no-argument Handler binds to the looper of the thread that builds this manager. That
     * thread must have a looper, such as the main thread, or construction throws.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);


            // Needs initSplash to have run. initBanner and initFeedList do not touch
            // count_down_view, so after them it is still the last splash layout's view, or null if
            // no splash layout was ever inflated.
            count_down_view.setCountDownTimerListener(new CountDownView.CountDownTimerListener() {
                public void onStartCount() {
                    Toast.makeText(mContext, "开始计时", Toast.LENGTH_SHORT).show();
                }
                public void onFinishCount() {
                    Toast.makeText(mContext, "计时结束", Toast.LENGTH_SHORT).show();
                }
            });
            count_down_view.startCountDown();
            // Raises the countdown above its siblings so the ad content laid out with it does not
            // cover it.
            count_down_view.bringToFront();
        }
    };

    public static HippoNativeAdManager getInstance(Context context) {
        if (manager == null) {
            synchronized (HippoNativeAdManager.class) {
                if (manager == null) {
                    manager = new HippoNativeAdManager(context);
                }
            }
        }
        return manager;
    }

    public HippoNativeAdManager(Context context) {
        this.mContext = context;
    }

    private void getNativeAdView(long millisInFuture, final HippoSplashListener listener, final int index) {
    }

    public void getSplashAdView(final long millisInFuture, final HippoSplashListener listener) {
        // Inflates with mContext, the context from the first getInstance call, not a
        // caller-supplied one.
        initSplash(mContext);
        getNativeAdView(millisInFuture,listener,2);
    }

    public void getBannerAdView(final long millisInFuture,final HippoSplashListener listener) {
        initBanner(mContext);
        getNativeAdView(millisInFuture,listener,1);
    }

    public void getFeedNativeAdView(final long millisInFuture, final HippoSplashListener listener) {
        initFeedList(mContext);
        getNativeAdView(millisInFuture,listener,0);
    }
    public void initSplash(Context context){
        // Inflated with a null root, so the root element's layout params are not applied and the
        // view is not attached to any parent.
        view =  LayoutInflater.from(context).inflate(R.layout.activity_splash_fullscreen, null);
        mSplashContainer = (RelativeLayout) view.findViewById(R.id.root_view);
        FrameLayoutView = (LinearLayout) view.findViewById(R.id.fullscreen_view);
        count_down_view=  (CountDownView)view.findViewById(R.id.countDownView);
    }
    // 自定义布局
    public void initFeedList(Context context){

        // Uses the same layout as initBanner; only the index passed to getNativeAdView tells feed
        // and banner apart.
        view =  LayoutInflater.from(context).inflate(R.layout.activity_banner, null);
        mSplashContainer = (RelativeLayout) view.findViewById(R.id.root_view);
        FrameLayoutView = (LinearLayout) view.findViewById(R.id.fullscreen_view);

    }
    public void initBanner(Context context) {

        view =  LayoutInflater.from(context).inflate(R.layout.activity_banner, null);
        mSplashContainer = (RelativeLayout) view.findViewById(R.id.root_view);
        FrameLayoutView = (LinearLayout) view.findViewById(R.id.fullscreen_view);

    }

}
