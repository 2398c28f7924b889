/*
 * Shows one ad picked by a business-type name passed in the launching Intent. onCreate starts two
 * worker threads. One fetches the user's coin tasks into coinTaskTypes. The other builds an
 * AdConfig, resolves a position id, and lets dispatchAd route it to a card, interstitial, native,
 * reward-video or download loader. Each loader requests ads from the ad library and switches to
 * the UI thread to inflate a view, bind the first returned ad and attach it; events go to
 * HippoAdManager, and card and download events also go to AdReporter. submitTasks reads the list
 * loadTasks stored, so it submits nothing until that thread has stored a non-empty list.
 */
package com.sydedex.sdk.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.sydedex.sdk.R;
import com.sydedex.sdk.ad.Constant;
import com.sydedex.sdk.ad.CoralUtil;
import com.sydedex.sdk.ad.HippoAdManager;
import com.sydedex.sdk.ad.impl.AdGeneralView;
import com.sydedex.sdk.report.AdReporter;
import com.sydedex.sdk.util.DialogHelper;
import com.sydedex.sdk.util.ConfigPreferences;
import com.sydedex.sdk.util.SdkUtils;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.tencent.ep.shanhuad.adpublic.ADError;
import com.tencent.ep.shanhuad.adpublic.adbuilder.ADCard;
import com.tencent.ep.shanhuad.adpublic.adbuilder.ADDownLoad;
import com.tencent.ep.shanhuad.adpublic.adbuilder.ADNative;
import com.tencent.ep.shanhuad.adpublic.adbuilder.ADScreen;
import com.tencent.ep.shanhuad.adpublic.adbuilder.AdInfoListener;
import com.tencent.ep.shanhuad.adpublic.adbuilder.RewardVideo;
import com.tencent.ep.shanhuad.adpublic.models.AdID;
import com.tencent.ep.shanhuad.adpublic.models.AdMetaInfo;
import com.tmsdk.module.coin.AdConfig;
import com.tmsdk.module.coin.AdConfigManager;
import com.tmsdk.module.coin.AdManagerImpl;
import com.tmsdk.module.coin.AdRequestData;
import com.tmsdk.module.coin.Coin;
import com.tmsdk.module.coin.CoinManager;
import com.tmsdk.module.coin.CoinRequestInfo;
import com.tmsdk.module.coin.CoinTask;
import com.tmsdk.module.coin.CoinTaskType;
import com.tmsdk.module.coin.ManagerCreator;
import com.tmsdk.module.coin.SubmitResultItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The layout must contain content_view as a LinearLayout and native_ad_container as a
 * NativeAdContainer, because onCreate casts both lookups to those types.
 */
public class HippoGeneralAdView extends Activity {

    /**
     * The value must be the exact name of an AdConfig.BUSINESS constant, because requestAdConfig
     * passes it to valueOf, which throws IllegalArgumentException for any other name.
     */
    public static final String AD_TYPE_EXTRA = "INTENT_AD_TYPE";

    private LinearLayout contentLayout;
    /**
     * Assigned in initManagers before loadTasks starts; loadTasks and submitTasks both call it
     * from worker threads.
     */
    private CoinManager coinManager;
    private AdManagerImpl adManager;
    private NativeAdContainer adContainer;
    /**
     * Same object as this, kept as a field so the anonymous Runnables and listeners can reach the
     * Activity directly.
     */
    private Activity activity;
    /**
     * Written by the loadTasks thread only when GetTasks succeeds with at least one type, and read
     * by submitTasks on another thread; null until then.
     */
    private ArrayList<CoinTaskType> coinTaskTypes;

    /**
     * Created lazily on the main thread by showLoading and reused afterwards; hideLoading
     * dismisses it but keeps the instance.
     */
    private Dialog loadingDialog = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before the findViewById calls below, which would otherwise return null.
        setContentView(R.layout.hippo_general_ad_view);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN | WindowManager.LayoutParams
                .SOFT_INPUT_ADJUST_RESIZE);
        // Set before loadTasks and requestAdConfig start, because both threads read this field.
        activity=this;
        // initManagers must come before loadTasks, whose thread calls coinManager straight away.
        initManagers();
        contentLayout = (LinearLayout) findViewById(R.id.content_view);
        adContainer = (NativeAdContainer) findViewById(R.id.native_ad_container);

        // Task loading and ad loading run on separate threads with no ordering between them; if
        // GetTasks fails, loadTasks finishes the Activity even when an ad is already showing.
        loadTasks();
        // 获取类型
        Intent intent = getIntent();
        if (intent != null && intent.getStringExtra(AD_TYPE_EXTRA) != null) {
            // A missing extra loads nothing, and the screen stays empty.
            requestAdConfig(intent.getStringExtra(AD_TYPE_EXTRA));
        }

    }

    private void initManagers() {
        coinManager = ManagerCreator.getManager(CoinManager.class);
        adManager=new AdManagerImpl();
    }

    /**
     * 请求广告位配置并按业务类型加载广告
     * @param adBusiness 广告业务类型
     */
    private void requestAdConfig(String adBusiness) {
        // The config lookup and dispatch run on a new thread; every loader that touches views goes
        // back to the UI thread with runOnUiThread before doing so.
        new Thread(){
            @Override
            public void run() {
                // 1、拿到adTye
                AdConfig.BUSINESS business=AdConfig.BUSINESS.valueOf(adBusiness);
                // 2、拿到bundle
                Bundle bundle=new Bundle();
                // A stored CoralAdNum of 0, which is also the default when nothing is stored,
                // falls back to Constant.adNumber; e.g. a stored 3 gives 3, and a missing value
                // gives Constant.adNumber.
                int ad_num=ConfigPreferences.getInt("CoralAdNum",0)==0?Constant.adNumber:ConfigPreferences.getInt("CoralAdNum",0);
                bundle.putInt(AdConfig.AD_KEY.AD_NUM.name(),ad_num);
                // The application's package name is sent as the channel number.
                String ad_channel_no = activity.getApplicationInfo().packageName;
                bundle.putString(AdConfig.AD_KEY.AD_CHANNEL_NO.name(),ad_channel_no);
                // 3、拿到 AdConfig
                String ad_position_id="0001";
                // The position id string is the fixed "0001" for every business type.
                AdConfig adConfig=new AdConfig(business,ad_position_id,bundle);
                // checkParam returns an AdConfig, and that result replaces the local, so the
                // returned config is the one passed on.
                adConfig=CoralUtil.checkParam(adConfig,5000L);
                // 4、拿到 AdRequestData
                AdRequestData requestInfo= AdConfigManager.getSimplePositionAdConfig(adConfig);
                // dispatchAd runs on this worker thread; the loaders only start requests here and
                // defer view work to the UI thread.
                dispatchAd(adBusiness,requestInfo);
            }
        }.start();

    }

    /**
     * Compares the business name with literal strings. The FEED, BANNER and SPLASH names and any
     * unlisted value start no load, so only the task thread can close the Activity in those cases.
     */
    private void dispatchAd(String adBusiness,AdRequestData requestInfo){
        switch (adBusiness){
            case "COIN_CARD_GIVE":  //卡片任务
                loadCardAd(requestInfo.positionId,requestInfo.positionFormatTypes);
                break;
            case "COIN_TIPS_EXIT":  // 插屏
                loadScreenAd(requestInfo.positionId,requestInfo.positionFormatTypes);
                break;
            case "COIN_SCROLL_EXIT":  // 信息流
                loadNativeAd(requestInfo.positionId,requestInfo.positionFormatTypes);
                break;
            case "COIN_VIDEO_EXIT":  // 激励视频
                loadRewardVideo(requestInfo.positionId,requestInfo.positionFormatTypes);
                break;
            case "COIN_DOWNLOAD_APP_AD":  // 下载安装
                loadDownloadAd(requestInfo.positionId,requestInfo.positionFormatTypes);
                break;
            case "COIN_FEED_EXIT":
                break;
            case "COIN_BANNER_EXIT":
                break;
            case "COIN_SPLASH_EXIT":
                break;
            default:
                break;
        }

    }
    /**
     * 加载插屏广告
     */
    private void loadScreenAd(final int ad_position_id,List<Integer> formatTypes){

        // Declared final so the UI-thread callback can register the inflated view with the same
        // ADScreen that loaded the ad.
        final ADScreen adScreen = new ADScreen();

        List<AdID> adIds = new ArrayList<>();
        // Only one AdID is requested, and only infos.get(0) is used below; 600/2 evaluates to 300.
        AdID adID = new AdID(ad_position_id,null,968,600/2);
        adIds.add(adID);

        adScreen.load(new AdInfoListener() {
            @Override
            public void onAdLoaded(final List<AdMetaInfo> infos) {

                // Android requires view changes on the UI thread, so inflation and addView are
                // posted there whichever thread delivers onAdLoaded.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // Inflated with a null parent, so the XML root's layout params are not
                        // applied; addView then gives it default LinearLayout params.
                        AdGeneralView adView = (AdGeneralView) getLayoutInflater().inflate(R
                                .layout.view_small_layout, null);
                        // A null or empty list shows a toast and leaves the Activity open with
                        // nothing added.
                        if (infos != null && infos.size() > 0) {
                            adView.setModel(HippoGeneralAdView.this,infos.get(0));
                            // setModel binds the data first; then the view is registered for
                            // interaction and added to contentLayout.
                            adScreen.registerViewForInteraction(adView);
                            contentLayout.addView(adView);
                        } else {
                            showToast("拉取为空");
                        }
                    }
                });

            }

            // Errors, clicks, shows and status changes are ignored here, so HippoAdManager gets no
            // callbacks for this format.
            @Override
            public void onAdError(ADError error) {

            }

            @Override
            public void onAdClick(NativeUnifiedADData data, AdMetaInfo info) {

            }

            @Override
            public void onAdShow(AdMetaInfo info) {

            }

            @Override
            public void onGDTEventStatusChanged(int i) {

            }
        }, adIds);
    }
    /**
     * 加载 信息流
     * @param ad_position_id 当前广告位id
     */
    private void  loadNativeAd(final int ad_position_id,List<Integer> formatTypes){
        // Same flow as loadScreenAd but through ADNative; every listener method except onAdLoaded
        // is likewise empty.
        final ADNative adNative = new ADNative();

        List<AdID> adIds = new ArrayList<>();
        AdID adID = new AdID(ad_position_id,null,968,600/2);
        adIds.add(adID);

        adNative.load(new AdInfoListener() {
            @Override
            public void onAdLoaded(final List<AdMetaInfo> infos) {

                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AdGeneralView adView = (AdGeneralView) getLayoutInflater().inflate(R
                                .layout.view_small_layout, null);
                        if (infos != null && infos.size() > 0) {
                            adView.setModel(HippoGeneralAdView.this,infos.get(0));
                            adNative.registerViewForInteraction(adView);
                            contentLayout.addView(adView);
                        } else {
                            showToast("拉取为空");
                        }
                    }
                });

            }

            @Override
            public void onAdError(ADError error) {

            }

            @Override
            public void onAdClick(NativeUnifiedADData data,AdMetaInfo info) {

            }

            @Override
            public void onAdShow(AdMetaInfo info) {

            }

            @Override
            public void onGDTEventStatusChanged(int i) {

            }
        },adIds);

    }

    /**
     * 显示 Toast
     * @param msg 提示文字
     */
    private void showToast(final String msg) {
        // Posting to a Handler on the main looper lets worker threads show a toast; a call from
        // the main thread runs after the current message.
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

        // synchronized only covers posting the Runnable; loadingDialog is created, checked and
        // shown inside it on the main thread.
        new Handler(getMainLooper()).post(new Runnable() {
            @Override
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
            public void run() {
                // Created once and reused by later calls.
                if (loadingDialog == null) {
                    loadingDialog = DialogHelper.createLoadingDialog(activity, "加载中...");
                }

                // isDestroyed stops show from running on a destroyed Activity, whose window
                // Android would reject; isDestroyed needs API 17, hence the TargetApi annotation.
                if (loadingDialog != null && !loadingDialog.isShowing() && !isDestroyed()) {
                    loadingDialog.show();
                }
            }
        });
    }
    /**
     * Unlike the other loaders, the library shows the video itself instead of adding a view to
     * contentLayout, and the Activity finishes when the video closes.
     */
    private void  loadRewardVideo(final int ad_position_id,List<Integer> formatTypes) {
        final RewardVideo rewardVideo = new RewardVideo();
        List<AdID> adIds = new ArrayList<>();
        AdID adID = new AdID(ad_position_id,null,968,600/2);
        adIds.add(adID);
        rewardVideo.load(new RewardVideo.RVListener() {
            @Override
            public void loaded() {
                // The video is shown as soon as it loads, before HippoAdManager is told about the
                // load.
                rewardVideo.showAD(activity);
                HippoAdManager.getInstance(HippoGeneralAdView.this.activity).onVideoLoaded("Video");

            }

            @Override
            public void onClick() {
                HippoAdManager.getInstance(HippoGeneralAdView.this.activity).onVideoAdClick();
            }

            @Override
            public void onVideoComplete() {
                Log.e("onVideoComplete", "onVideoComplete_onAdError");
                HippoAdManager.getInstance(HippoGeneralAdView.this.activity).onVideoComplete();
            }

            @Override
            public void onClose() {
                HippoAdManager.getInstance(HippoGeneralAdView.this.activity).onVideoClose();
                // Closing the video ends this Activity and returns to the caller.
                finish();
            }

            @Override
            public void onVideoPlay() {
                HippoAdManager.getInstance(HippoGeneralAdView.this.activity).onVideoPlay();
            }

            @Override
            public void onAdError(ADError error) {

                Log.e("gotRewardVedio", "gotRewardVedio_" + "onAdError");
                // Error code and message are forwarded; the Activity stays open after an error.
                HippoAdManager.getInstance(HippoGeneralAdView.this.activity).onVideoAdError(error.code,error.msg);
            }
        },getApplicationContext(),adID);
    }
    /**
     * 隐藏加载框
     */
    private synchronized void hideLoading() {

        // Dismisses only a dialog that exists and is showing, and keeps the instance so
        // showLoading can reuse it.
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
    /**
     * 加载下载类广告
     */
    private void  loadDownloadAd(final int ad_position_id,List<Integer> formatTypes){

        // This loader and loadCardAd pass a different size pair from the screen and native
        // loaders: 960*2 is 1920 and 640*2 is 1280.
        List<AdID> adIds = new ArrayList<>();
        AdID adID = new AdID(ad_position_id,null,960*2,640*2);
        adIds.add(adID);

        final ADDownLoad downloader = new ADDownLoad();
        // A one-element array lets the anonymous Runnable store the first ad, since captured
        // locals must be effectively final and cannot be reassigned.
        final AdMetaInfo [] holder = new AdMetaInfo[1];
        downloader.load(getApplicationContext(), new AdInfoListener() {


            @Override
            public void onAdClick(NativeUnifiedADData data,AdMetaInfo info) {
                // Clicks and shows go to HippoAdManager with the "APP" label and to AdReporter
                // together with the AdMetaInfo.
                HippoAdManager.getInstance(HippoGeneralAdView.this.activity).onAdClick("APP");
                AdReporter.getInstance(HippoGeneralAdView.this.activity).reportAd(info,"点击","APP");

            }

            @Override
            public void onAdShow(AdMetaInfo info) {
                HippoAdManager.getInstance(HippoGeneralAdView.this.activity).onAdShowed("APP");
                AdReporter.getInstance(HippoGeneralAdView.this.activity).reportAd(info,"展示","APP");

            }

            @Override
            public void onGDTEventStatusChanged(int i) {

            }
            @Override
            public void onAdError(ADError error) {
                // Load errors go only to HippoAdManager; unlike an empty result, no toast is
                // shown.
                HippoAdManager.getInstance(HippoGeneralAdView.this.activity).onAdError(error.code,error.msg);


            }

            @Override
            public void onAdLoaded(final List<AdMetaInfo> infos) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (infos.size() > 0) {
                            holder[0] = infos.get(0);
                            SdkUtils.logError("down ad url: " + infos.get(0).getDownLoadUrl());
                            SdkUtils.logError("down ad pkgname: " + infos.get(0).getPackageName());
                        }
                        // The lucky view is inflated even for an empty result, but it is bound and
                        // handed on only when an ad exists.
                        HippoLuckyView hippoLuckyView = (HippoLuckyView) getLayoutInflater().inflate(R
                                .layout.hippo_lucky_view, null);
                        if (infos.size() > 0) {
                            // MATCH_PARENT params are set explicitly because the view was inflated
                            // without a parent.
                            hippoLuckyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                            hippoLuckyView.bindAd(HippoGeneralAdView.this, infos.get(0), "COIN_DOWNLOAD_APP_AD");
                            // The ad library receives the ad, the container found in onCreate and
                            // the bound view; the view is then given to HippoAdManager.onAdLoaded
                            // rather than added to contentLayout here.
                            downloader.registerViewForInteraction(infos.get(0), adContainer, hippoLuckyView);
                            HippoAdManager.getInstance(HippoGeneralAdView.this.activity).onAdLoaded(hippoLuckyView);

                        } else {
                            showToast("拉取为空");
                            // An empty result is both toasted and reported to HippoAdManager as a
                            // load failure.
                            HippoAdManager.getInstance(activity).onLoadFail("getDownloadAd is null");

                        }
                    }
                });
            }


        }, adIds);
    }

    /**
     * 加载卡片类广告
     */
    private void loadCardAd(final int ad_position_id,List<Integer> formatTypes){

        // Mirrors loadDownloadAd, but uses ADCard, the "Card" label, English event names for
        // AdReporter, and COIN_CARD_GIVE so bindAd picks the card headline.
        List<AdID> adIds = new ArrayList<>();
        AdID adID = new AdID(ad_position_id,null,960*2,640*2);
        adIds.add(adID);

        final ADCard adCard = new ADCard();
        final AdMetaInfo [] holder = new AdMetaInfo[1];
        adCard.load(getApplicationContext(), new AdInfoListener() {


            @Override
            public void onAdClick(NativeUnifiedADData data,AdMetaInfo info) {
                HippoAdManager.getInstance(HippoGeneralAdView.this.activity).onAdClick("Card");
                AdReporter.getInstance(HippoGeneralAdView.this.activity).reportAd(info,"click","Card");

            }

            @Override
            public void onAdShow(AdMetaInfo info) {
                HippoAdManager.getInstance(HippoGeneralAdView.this.activity).onAdShowed("Card");
                AdReporter.getInstance(HippoGeneralAdView.this.activity).reportAd(info,"show","Card");


            }

            @Override
            public void onGDTEventStatusChanged(int i) {

            }

            @Override
            public void onAdError(ADError error) {
                HippoAdManager.getInstance(HippoGeneralAdView.this.activity).onAdError(error.code,error.msg);
            }

            @Override
            public void onAdLoaded(final List<AdMetaInfo> infos) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (infos.size() > 0) {
                            holder[0] = infos.get(0);
                            SdkUtils.logError("card ad url: " + infos.get(0).getDownLoadUrl());
                            SdkUtils.logError("card ad pkgname: " + infos.get(0).getPackageName());
                        }
                        HippoLuckyView hippoLuckyView = (HippoLuckyView) getLayoutInflater().inflate(R
                                .layout.hippo_lucky_view, null);
                        if (infos.size() > 0) {
                            hippoLuckyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
                            hippoLuckyView.bindAd(HippoGeneralAdView.this, infos.get(0), "COIN_CARD_GIVE");
                            adCard.registerViewForInteraction(infos.get(0), adContainer, hippoLuckyView);
                            HippoAdManager.getInstance(HippoGeneralAdView.this.activity).onAdLoaded(hippoLuckyView);

                        } else {
                            showToast("拉取为空");
                            HippoAdManager.getInstance(HippoGeneralAdView.this.activity).onLoadFail("getCardAd is null");
                        }
                    }
                });
            }


        }, adIds);
    }

    /**
     * Fetches the task lists for task types 102, 103 and 104 on a worker thread and stores them
     * for submitTasks.
     */
    public void loadTasks() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                CoinRequestInfo requestInfo = new CoinRequestInfo();
                // The account id comes from SdkUtils.getImei and the login key is
                // Constant.appSecret; submitTasks builds the same request.
                requestInfo.accountId = SdkUtils.getImei(activity);
                requestInfo.loginKey = Constant.appSecret;
                // A local list is filled by GetTasks and copied into the field only after a
                // successful call.
                ArrayList<CoinTaskType> coinTaskTypes = new ArrayList<>();

                ArrayList<Integer> taskTypes = new ArrayList<>();
                taskTypes.add(102);
                taskTypes.add(103);
                taskTypes.add(104);
                Coin coin = new Coin();
                // GetTasks fills coin and coinTaskTypes as out-parameters; the code treats a
                // return of 0 with a non-empty list as success.
                int errorCode = coinManager.GetTasks(requestInfo, taskTypes, coin, coinTaskTypes);
                if (errorCode == 0 && coinTaskTypes.size() > 0) {
                    HippoGeneralAdView.this.coinTaskTypes = coinTaskTypes;

                } else {
                    HippoAdManager.getInstance(activity).onLoadFail("Card GetTasks error");
                    // Any other result, including success with an empty list, reports a load
                    // failure and closes the Activity.
                    finish();
                }
            }
        }).start();
    }

    /**
     * Submits the selected tasks in one batch on a worker thread; it does nothing if loadTasks has
     * not stored a list yet.
     */
    public void submitTasks(final AdMetaInfo info) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                CoinRequestInfo requestInfo = new CoinRequestInfo();
                requestInfo.accountId = SdkUtils.getImei(activity);
                requestInfo.loginKey = Constant.appSecret;
                ArrayList<CoinTask> coinTasks = new ArrayList<>();

                if (coinTaskTypes != null && coinTaskTypes.size() > 0) {
                    // 每种任务类型只取第一个状态为 1 的任务
                    for (CoinTaskType taskType : coinTaskTypes) {
                        for (CoinTask task : taskType.coinTasks) {
                            if (task.task_status == 1) {
                                coinTasks.add(task);
                                break;
                            }
                        }
                    }
                    // Nothing is submitted when no type has a status-1 task; e.g. three types with
                    // statuses [0,2], [1,1] and [0] yield one task, the first of the second type.
                    if (coinTasks.size() == 0)
                        return;
                    ArrayList<SubmitResultItem> resultItems = new ArrayList<>();

                    Coin coin = new Coin();
                    // SubmitBatchTask fills coin and resultItems; only a return of 0 is logged,
                    // and other codes get no handling.
                    int errorCode = coinManager.SubmitBatchTask(requestInfo, coinTasks, coin, resultItems);
                    if (errorCode == 0) {
                        SdkUtils.logError("submit task success");

                    }
                }
            }
        }).start();
    }
}
