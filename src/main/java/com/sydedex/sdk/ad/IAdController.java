package com.sydedex.sdk.ad;

import android.app.Activity;

/**
 * 广告控制类。提供各类广告的加载函数
 */
public abstract class IAdController {
    /**
     * 开屏广告
     *
     * @param listener 开屏广告监听
     */
    public void loadSplashAd(Activity activity, HippoAdListener listener) {
    }

    /**
     * 退出广告
     *
     * @param listener 广告监听
     */
    public void loadAdvertisingAd(Activity activity, HippoAdListener listener) {
    }


    /**
     * 滚屏广告
     *
     * @param listener 回调
     */
    public void loadNativeAd(Activity activity, HippoAdListener listener) {
    }


    /**
     * 任务广告
     *
     * @param adcodeid 广告id
     * @param title    标题
     * @param coin     金币
     * @param listener 回调
     */
    public void loadBannerAd(Activity activity, String adcodeid, String title, int coin, HippoAdListener listener) {
    }

    /**
     * This overload takes no ad id, title or coin, and loads as the five-argument loadBannerAd.
     */
    public void loadBannerAd(Activity activity, HippoAdListener listener) {
        loadBannerAd(activity, null, null, 0, listener);
    }

    /**
     * 互动流敢广告
     *
     * @param listener 回调
     */
    public void loadFeedAd(Activity activity, HippoAdListener listener) {
    }

    /**
     * 锁屏
     *
     * @param listener 监听
     */
    public void loadScreenAd(Activity activity, HippoAdListener listener) {
    }

    /**
     * 卡片广告
     *
     * @param mListener 回调
     */
    public void loadCardDataAd(Activity activity, HippoAdListener mListener) {
    }


    /**
     * 视频广告
     *
     * @param listener 回调
     */
    public void loadVideoAd(Activity activity, HippoVideoListener listener) {
    }

    /**
     * 视频广告
     *
     * @param listener 回调
     */
    public void loadDrawVideoAd(Activity activity, HippoDrawVedioListener listener) {
    }

    /**
     * 下载应用广告
     *
     * @param mListener 回调
     */
    public void loadDownDataAd(Activity activity, HippoAdListener mListener) {
    }


    /**
     * Like every loader here, this is an empty default. A subclass that does not override it
     * ignores the call, and no listener callback follows. loadSplashAd is one that
     * HippoAdController leaves empty.
     */
    public void loadSingleDownAd(Activity activity, HippoAdListener mListener) {
    }

    public void loadFutuneBagAd(Activity activity, HippoAdListener mListener) {
    }

}
