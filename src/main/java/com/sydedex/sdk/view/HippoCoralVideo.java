/*
 * Plays a reward-video ad with no layout of its own, and onCreate starts two independent
 * background threads. One asks CoinManager for business-type 104 coin tasks and keeps them in
 * taskTypes. When none arrive, it reports a failure to HippoAdManager and closes the activity. The
 * other fetches the video-exit ad position, loads a RewardVideo for it and relays the video's
 * events to HippoAdManager.
 */
package com.sydedex.sdk.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.sydedex.sdk.ad.Constant;
import com.sydedex.sdk.ad.CoralUtil;
import com.sydedex.sdk.ad.HippoAdManager;
import com.sydedex.sdk.util.DialogHelper;
import com.sydedex.sdk.util.SdkUtils;
import com.tencent.ep.shanhuad.adpublic.ADError;
import com.tencent.ep.shanhuad.adpublic.adbuilder.RewardVideo;
import com.tencent.ep.shanhuad.adpublic.models.AdID;
import com.tmsdk.module.coin.AdConfig;
import com.tmsdk.module.coin.AdConfigManager;
import com.tmsdk.module.coin.AdManagerImpl;
import com.tmsdk.module.coin.AdRequestData;
import com.tmsdk.module.coin.Coin;
import com.tmsdk.module.coin.CoinManager;
import com.tmsdk.module.coin.CoinRequestInfo;
import com.tmsdk.module.coin.CoinTaskType;
import com.tmsdk.module.coin.ManagerCreator;

import java.util.ArrayList;
import java.util.List;

public class HippoCoralVideo extends Activity {
    private AdManagerImpl adManager;
    private Context context;
    private CoinManager coinManager;
    private Dialog loadingDialog = null;
    private ArrayList<CoinTaskType> taskTypes;

    /**
     * Requests one reward video for positionId at 968 by 300. The listener shows it on this
     * activity as soon as it loads and forwards play, click, close and error events to
     * HippoAdManager.
     */
    private void loadRewardVideo(int positionId, List<Integer> positionFormatTypes) {
        RewardVideo rewardVideo = new RewardVideo();
        List<AdID> adIDs = new ArrayList<>();
        adIDs.add(new AdID(positionId, 968, 300));

        rewardVideo.load(new RewardVideo.RVListener() {
            @Override
            public void loaded() {
                rewardVideo.showAD(HippoCoralVideo.this);
                HippoAdManager.getInstance(HippoCoralVideo.this.context).onVideoLoaded("Video");
            }

            @Override
            public void onClose() {
                HippoAdManager.getInstance(HippoCoralVideo.this.context).onVideoClose();
            }

            @Override
            public void onClick() {
                HippoAdManager.getInstance(HippoCoralVideo.this.context).onVideoAdClick();
            }

            @Override
            public void onAdError(ADError error) {
                Log.e("gotRewardVedio", "gotRewardVedio_onAdError");
                // The SDK's error code and message are passed on unchanged.
                HippoAdManager.getInstance(HippoCoralVideo.this.context).onVideoAdError(error.code, error.msg);
            }

            @Override
            public void onVideoPlay() {
                Log.e("HippoCoralVideo", "loaded");
                HippoAdManager.getInstance(HippoCoralVideo.this.context).onVideoPlay();
            }

            @Override
            public void onVideoComplete() {
                // Completion is only logged, not reported to HippoAdManager.
                Log.e("onVideoComplete", "onVideoComplete_onAdError");
            }

        }, context, new AdID(positionId, null, 968, 300));
    }

    /**
     * Fetches the ad config on a new thread, asking for up to 10 ads under business 104 with the
     * app's package name as channel number. The load request is then made from that same thread.
     */
    private void requestExitVideo() {
        new Thread() {
            @Override
            public void run() {
                AdConfig.BUSINESS business = AdConfig.BUSINESS.COIN_VIDEO_EXIT;
                Bundle bundle = new Bundle();
                bundle.putInt(AdConfig.AD_KEY.AD_NUM.name(), 10);
                bundle.putString(AdConfig.AD_KEY.AD_CHANNEL_NO.name(), HippoCoralVideo.this.context.getApplicationInfo().packageName);
                AdConfig adConfig = new AdConfig(104, bundle);
                AdRequestData requestData = AdConfigManager.getSimplePositionAdConfig(CoralUtil.checkParam(adConfig, 5000));
                loadRewardVideo(requestData.positionId, requestData.positionFormatTypes);
                // finish() runs right after the load is requested, without waiting for loaded or
                // onClose.
                finish();
            }
        }.start();
    }

    /**
     * The lock covers only the posting. The dialog itself is touched only inside the Runnable on
     * the main looper, so calls from any thread take effect in order there.
     */
    private synchronized void showLoading() {
        new Handler(getMainLooper()).post (new Runnable() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
            @Override
            public void run() {
                if (loadingDialog == null) {
                    loadingDialog = DialogHelper.createLoadingDialog(context, "加载中...");
                }
                // isDestroyed needs API 17, as the annotation marks. It keeps a dialog from being
                // shown for an activity that is already destroyed.
                if (loadingDialog != null && !loadingDialog.isShowing() && !isDestroyed()) {
                    loadingDialog.show();
                }
            }
        });
    }

    private synchronized void dismissLoading() {
        new Handler(getMainLooper()).post (new Runnable() {
            @TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
            @Override
            public void run() {
                if (loadingDialog != null && loadingDialog.isShowing() && !isDestroyed()) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * Returns null rather than an empty list when no tasks are held, including before the
     * requestTasks thread has stored any.
     */
    public ArrayList<CoinTaskType> getTaskTypes() {
        if (this.taskTypes == null || this.taskTypes.size() <= 0) {
            return null;
        }
        return this.taskTypes;
    }

    public CoinManager getCoinManager() {
        if (this.coinManager != null) {
            return this.coinManager;
        }
        return null;
    }

    /**
     * On a worker thread, calls GetTasks with SdkUtils.getImei as account id and
     * Constant.appSecret as login key, and GetTasks fills coin and tasks. Exceptions are only
     * printed, so a thrown error neither reports a failure nor closes the activity.
     */
    public void requestTasks() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    CoinRequestInfo requestInfo = new CoinRequestInfo();
                    requestInfo.accountId = SdkUtils.getImei(context);
                    requestInfo.loginKey = Constant.appSecret;
                    ArrayList<CoinTaskType> tasks = new ArrayList<>();
                    ArrayList<Integer> businessTypes = new ArrayList<>();
                    businessTypes.add(104);
                    Coin coin = new Coin();
                    int errorcode = coinManager.GetTasks(requestInfo, businessTypes, coin, tasks);
                    // A zero error code still fails when the list is empty: errorcode 0 with 0
                    // tasks reports "Card GetTasks error" and finishes.
                    if (errorcode != 0 || tasks.size() <= 0) {
                        HippoAdManager.getInstance(context).onLoadFail("Card GetTasks error");
                        HippoCoralVideo.this.finish();
                        return;
                    }
                    taskTypes = tasks;
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = this;
        // context and coinManager must be set before requestTasks starts, because its thread reads
        // both.
        coinManager = ManagerCreator.getManager(CoinManager.class);
        adManager = new AdManagerImpl();
        requestTasks();
        requestExitVideo();
    }

}
