/*
 * Runs a splash-style ad screen. showAd hides the system UI, finds the views, starts a
 * SkipCountDownTimer on the skip text and an endless pulse on the download button, then calls
 * bindAdInfo to fill the text and icon and wire events. Tapping skip hands the timer to
 * AdEventDispatcher, then dispatches close and success. Status events from StatusDispatcher go to
 * a Handler that registers a BootReceiver for package added and removed broadcasts, swapping in a
 * fresh receiver on later events; onDetachedFromWindow unregisters it.
 */
package com.sydedex.sdk.view;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydedex.sdk.R;
import com.sydedex.sdk.callback.AdEventDispatcher;
import com.sydedex.sdk.callback.StatusDispatcher;
import com.sydedex.sdk.callback.StatusListener;
import com.sydedex.sdk.util.BootReceiver;
import com.sydedex.sdk.util.ImageLoader;
import com.sydedex.sdk.util.SkipCountDownTimer;
import com.sydedex.sdk.util.SdkUtils;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.tencent.ep.shanhuad.adpublic.models.AdMetaInfo;

public class ShowSplashAdView extends NativeAdContainer {

    private ViewGroup contentView;

    private TextView titleView;//广告信息的标题
    private TextView descView; //广告描述内容
    private TextView skipView;
    private ImageView iconView; //广告图标
    private Button downloadButton;
    private ObjectAnimator scaleXAnimator;
    private ObjectAnimator scaleYAnimator;
    /**
     * Started in showAd and handed to AdEventDispatcher when skip is tapped.
     */
    private SkipCountDownTimer countDownTimer;
    public Handler handler;

    private BootReceiver bootReceiver;


    public ShowSplashAdView(Context context) {
        super(context);
    }

    public ShowSplashAdView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ShowSplashAdView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Set in showAd and used for image loading and for registering and unregistering the receiver.
     */
    private Context context;

    /**
     * Requires showAd to have assigned the views and context, which is why showAd calls it last.
     */
    private void bindAdInfo(final AdMetaInfo adInfo) {

        String adDesc = adInfo.desc;
        descView.setText(adDesc);
        if (!TextUtils.isEmpty(adInfo.icon))
            ImageLoader.getInstance().loadContextImage(context, adInfo.icon, iconView);
        String adTitle = adInfo.title;
        titleView.setText(adTitle);
        skipView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The timer object is dispatched first, and only then the close and success
                // signals, both with true.
                AdEventDispatcher.getInstance().dispatchObject(countDownTimer);
                AdEventDispatcher.getInstance().dispatchClose(true);
                AdEventDispatcher.getInstance().dispatchSuccess(true);

            }
        });
        // Progress becomes message 102 with the float boxed in obj; every status value becomes
        // message 103. The handler field is read only when an event arrives.
        StatusDispatcher.getInstance().setListener(new StatusListener() {
            @Override
            public void onProgress(float progress) {
                SdkUtils.logError(" msg.arg1  =" + progress);
                Message message = handler.obtainMessage();
                message.obj = progress;
                message.what = 102;
                handler.sendMessage(message);
            }

            @Override
            public void onStatus(int status) {
                SdkUtils.logError("showSplashAdView  msg.what  =" + status);
                handler.sendEmptyMessage(103);
            }
        });

        // The no-argument Handler uses the current thread's Looper, so showAd must run on a Looper
        // thread. Only message 103 is acted on.
        this.handler = new Handler() {
            public void handleMessage(Message msg) {


                if (msg.what == 103) {

                    // The first status event registers a receiver on the activity context.
                    if (bootReceiver == null) {

                        bootReceiver = new BootReceiver();
                        IntentFilter intentFilter = new IntentFilter();
                        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
                        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
                        intentFilter.addDataScheme("package");
                        context.registerReceiver(bootReceiver,
                                intentFilter);
                        SdkUtils.logError(" handleMessage  = bootReceiver" + bootReceiver.toString());
                    } else {
                        // Each later status event unregisters the current receiver and registers a
                        // new one. If unregisterReceiver throws, the exception is swallowed, the
                        // null assignment is skipped, and the old receiver stays in the field.
                        try {
                            context.unregisterReceiver(bootReceiver);
                            bootReceiver = null;
                            if (bootReceiver == null) {
                                bootReceiver = new BootReceiver();
                                IntentFilter intentFilter = new IntentFilter();
                                intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
                                intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
                                intentFilter.addDataScheme("package");
                                context.registerReceiver(bootReceiver,
                                        intentFilter);
                                SdkUtils.logError(" bootReceiver == null   ");
                            }
                        } catch (Exception e) {

                        }

                    }
                }
            }

        };
    }

    /**
     * countDown is the timer's first argument with a 1000 interval; the timer also writes to
     * skipView.
     */
    public void showAd(Activity activity, AdMetaInfo adInfo, String appId, int countDown) {
        this.context = activity;
        // System UI is hidden before the views are looked up and the timer starts.
        SdkUtils.hideSystemUi(activity);
        contentView = (ViewGroup) findViewById(R.id.jl_red_main);
        skipView = (TextView) findViewById(R.id.hippo_splash_dis);
        iconView = (ImageView) findViewById(R.id.iv_red_item_icon);//ImageView
        titleView = (TextView) findViewById(R.id.tv_red_item_title);
        descView = (TextView) findViewById(R.id.tv_red_item_sub_desc);
        downloadButton = (Button) findViewById(R.id.btn_red_download);
        SdkUtils.logError("timerCount  --> times =" + countDown);
        countDownTimer = new SkipCountDownTimer(countDown, 1000, skipView);
        countDownTimer.start();
        // Each axis scales 1.0 to 1.2 and back, so the button pulses uniformly.
        scaleXAnimator = ObjectAnimator.ofFloat(downloadButton, "scaleX", 1.0f, 1.2f, 1.0f);
        scaleYAnimator = ObjectAnimator.ofFloat(downloadButton, "scaleY", 1.0f, 1.2f, 1.0f);
        AnimatorSet animatorSet = new AnimatorSet();
        animatorSet.play(scaleXAnimator).with(scaleYAnimator);
        // The set's duration applies to both children, so one pulse takes 2000 ms.
        animatorSet.setDuration(2000);
        // Repeat counts are set on the child animators, because AnimatorSet has no repeat of its
        // own; the pulse loops without end.
        scaleXAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        scaleYAnimator.setRepeatCount(ObjectAnimator.INFINITE);
        animatorSet.start();

        bindAdInfo(adInfo);
    }


    public ViewGroup getmContentView() {
        return contentView;
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // A failure to unregister is ignored, and the field is cleared in every case, so detaching
        // twice does nothing the second time.
        if (bootReceiver != null) {
            try {
                context.unregisterReceiver(bootReceiver);
            } catch (Exception e) {

            }
            bootReceiver = null;
        }
    }

}
