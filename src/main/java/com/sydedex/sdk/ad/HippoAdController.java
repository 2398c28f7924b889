/*
 * Lazily created singleton that serves each ad request in one of three ways after storing the
 * caller's listener in the shared HippoAdManager. It either starts an Activity whose intent
 * carries an INTENT_AD_TYPE string, calls AdController.requestCoinAd with a type string and
 * numeric code, or shows a dialog fragment. HippoAdManager keeps one listener per kind and
 * forwards events to it. A later load therefore replaces the listener of an earlier one that may
 * still be running. loadSplashAd is not overridden, so it stays the base class's empty method.
 */
package com.sydedex.sdk.ad;

import android.app.Activity;
import android.content.Intent;

import com.sydedex.sdk.view.AdController;
import com.sydedex.sdk.view.CardAdDialog;
import com.sydedex.sdk.view.HippoGeneralAdView;
import com.sydedex.sdk.view.HippoadvertisingActivity;
import com.sydedex.sdk.view.AppAdDialogFragment;

/**
 * 广告控制类。提供各类广告的加载函数
 */
public class HippoAdController extends IAdController {

    /**
     * volatile is needed for the double-checked locking in get(): without it another thread could
     * see a non-null reference to a partly constructed controller.
     */
    private static volatile HippoAdController controller = null;

    /**
     * The first null check avoids taking the lock on every call. The second, inside the lock,
     * stops two threads that both passed the first check from each creating an instance.
     */
    public static HippoAdController get() {
        if (controller == null) {//判断当前对象实例是否已经存在，如果不存在才进入下面的同步块
            synchronized (HippoAdController.class) {//同步块，保证多线程的时候也只有一个实例
                if (controller == null) {//再次判断实例是否存在,如果不存在才真正的创建实例
                    controller = new HippoAdController();
                }
            }
        }
        return controller;
    }

    /**
     * 退出弹窗广告
     *
     * @param mListener 广告监听
     */
    @Override
    public void loadAdvertisingAd(Activity activity, HippoAdListener mListener) {
        // The listener is stored before the activity starts, so events raised while it opens
        // already reach this caller.
        HippoAdManager.getInstance(activity).setAdListener(mListener);
        Intent intent = new Intent(activity,
                HippoadvertisingActivity.class);
        intent.putExtra("INTENT_AD_TYPE", "COIN_BANNER_EXIT");
        activity.startActivity(intent);
    }

    /**
     * 互动流敢广告
     *
     * @param mListener 回调
     */
    @Override
    public void loadFeedAd(Activity activity, HippoAdListener mListener) {
        HippoAdManager.getInstance(activity).setAdListener(mListener);
        AdController adController = AdController.getInstance(activity);
        // Each ad kind sends its own type string and code pair to requestCoinAd.
        adController.requestCoinAd("COIN_FEED_EXIT", 128);

    }

    /**
     * 锁屏
     *
     * @param mListener 回调
     */
    @Override
    public void loadScreenAd(Activity activity, HippoAdListener mListener) {
        HippoAdManager.getInstance(activity).setAdListener(mListener);
        Intent intent = new Intent(activity,
                HippoGeneralAdView.class);
        // Screen and scroll ads open the same HippoGeneralAdView activity. The INTENT_AD_TYPE
        // extra is the only difference between them.
        intent.putExtra("INTENT_AD_TYPE", "COIN_TIPS_EXIT");
        activity.startActivity(intent);

    }

    /**
     * 滚屏广告
     *
     * @param mListener 回调
     */
    @Override
    public void loadNativeAd(Activity activity, HippoAdListener mListener) {
        HippoAdManager.getInstance(activity).setAdListener(mListener);
        Intent intent = new Intent(activity,
                HippoGeneralAdView.class);
        intent.putExtra("INTENT_AD_TYPE", "COIN_SCROLL_EXIT");
        activity.startActivity(intent);
    }

    /**
     * 卡片广告
     *
     * @param mListener 回调
     */
    @Override
    public void loadCardDataAd(Activity activity, HippoAdListener mListener) {
        HippoAdManager.getInstance(activity).setAdListener(mListener);
        AdController adController = AdController.getInstance(activity);
        adController.requestCoinAd("COIN_CARD_GIVE", 102);
    }

    /**
     * 下载应用广告
     *
     * @param mListener 回调
     */
    @Override
    public void loadDownDataAd(Activity activity, HippoAdListener mListener) {
        HippoAdManager.getInstance(activity).setAdListener(mListener);

        AdController adController = AdController.getInstance(activity);
        adController.requestCoinAd("COIN_DOWNLOAD_APP_AD", 103);
    }

    /**
     * 视频广告
     *
     * @param mListener 回调
     */
    @Override
    public void loadVideoAd(Activity activity, HippoVideoListener mListener) {
        // Fills the video-listener slot rather than mListener, so a general listener set by
        // another load call stays in place.
        HippoAdManager.getInstance(activity).setVideoAdListener(mListener);

        AdController adController = AdController.getInstance(activity);
        adController.requestCoinAd("COIN_VIDEO_EXIT", 104);

    }

    /**
     * 视频广告
     *
     * @param mListener 监听回调
     */
    @Override
    public void loadDrawVideoAd(Activity activity, HippoDrawVedioListener mListener) {
        // Uses the draw-video slot, whose events come through HippoAdManager's onLoaded,
        // onVideoPlay*, and onAdDarwVedioError.
        HippoAdManager.getInstance(activity).setDrawVedioListener(mListener);
        AdController adController = AdController.getInstance(activity);
        adController.requestCoinAd("COIN_VIDEO_FEEDS", 138);
    }

    /**
     * 任务广告
     *
     * @param mListener 监听回调
     */
    @Override
    public void loadBannerAd(Activity activity, String adcodeid, String title, int coin, HippoAdListener mListener) {
        HippoAdManager.getInstance(activity).setAdListener(mListener);
        AdController adController = AdController.getInstance(activity);
        adController.requestCoinAd("COIN_BANNER_EXIT", 130);
    }


    @Override
    public void loadSingleDownAd(Activity activity, HippoAdListener mListener) {
        HippoAdManager.getInstance(activity).setAdListener(mListener);
        // Uses a dialog on the activity's framework FragmentManager instead of an Activity or
        // requestCoinAd.
        AppAdDialogFragment appAdView = AppAdDialogFragment.newInstance(activity);
        appAdView.show2(activity.getFragmentManager());
    }

    @Override
    public void loadFutuneBagAd(Activity activity, HippoAdListener mListener) {
        HippoAdManager.getInstance(activity).setAdListener(mListener);
        CardAdDialog appAdView = CardAdDialog.newInstance(activity);
        appAdView.show2(activity.getFragmentManager());
    }


}
