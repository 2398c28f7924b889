/*
 * Reads an ad business-type name from the launching Intent, logs it, and routes it through
 * dispatchAdType to one show method per type. It inflates the same layout as HippoGeneralAdView
 * and has the same toast and loading-dialog helpers, which post their work to the main thread.
 */
package com.sydedex.sdk.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.Toast;

import com.sydedex.sdk.R;
import com.sydedex.sdk.ad.HippoSplashListener;
import com.sydedex.sdk.util.DialogHelper;
import com.sydedex.sdk.util.SdkUtils;
import com.qq.e.ads.nativ.widget.NativeAdContainer;

public class HippoInmobAdView extends Activity {

	
    /**
     * Intent 中传入广告业务类型的键
     */
    public static final String AD_TYPE_EXTRA = "INTENT_AD_TYPE";
    private static final String PLATFORM_NAME = "InMobi";//平台名称

    /**
     * Holds this Activity as a Context for the toast and loading-dialog helpers.
     */
    private Context activity;

    private HippoSplashListener splashListener;
    private NativeAdContainer adContainer;


    private Dialog loadingDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hippo_general_ad_view);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams
                .SOFT_INPUT_ADJUST_RESIZE);
        // Set before dispatch so that helpers posted later can use it.
        activity = this;
        setupViews();
        adContainer = (NativeAdContainer) findViewById(R.id.native_ad_container);

        // 获取类型
        Intent intent = getIntent();
        if (intent != null) {
            // getStringExtra returns null when the extra is missing; dispatchAdType treats null
            // like an unknown name.
            final String adBusiness = intent.getStringExtra(AD_TYPE_EXTRA);
            //分发不同广告业务
            handleAdBusiness(adBusiness);
        }

    }

    /**
     * 初始化一些设置
     */
    private void setupViews() {

    }

    /**
     * 分发广告业务
     *
     * @param adBusiness 广告业务类型
     */

    private void handleAdBusiness(String adBusiness) {

        // Logs the raw value, so an absent extra appears as null.
        SdkUtils.logError("--- adBusiness  =" + adBusiness);

        dispatchAdType(adBusiness);
    }


    /**
     * Maps the name to a status code, then the code to a show method; a new type needs a case in
     * both switches.
     */
    private void dispatchAdType(String adBusiness) {
        int nStatus = 0;
        // A switch on a null String throws NullPointerException, so null is replaced first; the
        // replacement matches no label and falls to default, giving -1.
        switch (adBusiness == null ? "" : adBusiness) {

            case "COIN_FEED_EXIT":
                nStatus = 0;
                break;
            case "COIN_SCROLL_EXIT":
                nStatus = 1;
                break;
            case "COIN_BANNER_EXIT":
                nStatus = 2;
                break;
            case "COIN_TIPS_EXIT":
                nStatus = 3;
                break;
            case "COIN_SPLASH_EXIT":
                nStatus = 4;
                break;
            default:
                nStatus = -1;
                break;
        }
        switch (nStatus) {
            case 0:
                showFeedAd();
                break;
            case 1: // 信息流
                showScrollAd();
                break;
            case 2: // Banner
                showBannerAd();
                break;
            case 3: // 插屏

                showTipsAd();
                break;

            // Status 4 runs nothing, so splash names end here just as unknown names (-1) do in
            // default.
            case 4: // 闪屏
                break;
            default:
                break;
        }
    }

    private void showSplashAd(){
    }
    private void showFeedAd() {
    }
    private void showBannerAd(){

    }
    private void showScrollAd(){

    }

    private void showTipsAd(){
    }

    private void release(){

    }

    /**
     * 显示Toast
     *
     * @param msg 提示文字
     */
    private void showToast(final String msg) {
        // Posting to the main looper lets callers off the main thread show a toast.
        new Handler(getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }


    /**
     * 显示加载框
     */
    private synchronized void showLoading() {

        // loadingDialog is created, read and shown only inside the posted Runnable on the main
        // thread; synchronized covers just the posting.
        new Handler(getMainLooper()).post(new Runnable() {
            @Override
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
            public void run() {
                if (loadingDialog == null) {
                    loadingDialog = DialogHelper.createLoadingDialog(activity, "加载中...");
                }

                // isDestroyed needs API 17, as the TargetApi annotation marks, and stops show from
                // running on a destroyed Activity.
                if (loadingDialog != null && !loadingDialog.isShowing() && !isDestroyed()) {
                    loadingDialog.show();
                }
            }
        });
    }

    /**
     * 隐藏加载框
     */
    private synchronized void hideLoading() {

        // Dismisses only a dialog that exists and is showing, and keeps the instance for
        // showLoading to reuse.
        new Handler(getMainLooper()).post(new Runnable() {
            @Override
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
            public void run() {

                if (loadingDialog != null && loadingDialog.isShowing() && !isDestroyed()) {
                    loadingDialog.dismiss();
                }

            }
        });
    }

}
