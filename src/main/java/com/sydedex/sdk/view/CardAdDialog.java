/*
 * Shows a dialog fragment that fills itself with one card ad while fetching a coin task in
 * parallel. onCreate stores the hosting activity in the shared static context, sets up the
 * managers and dispatcher listener, then starts two background threads: one fills taskTypes
 * through the coin manager, the other loads the ad and adds its view to rootLayout on the UI
 * thread. Load results, shows, clicks, downloads and installs go to HippoAdManager. A click also
 * submits the cached tasks through AdReporter and, when a CardAdInfo was given, opens its jump URL
 * in HippoCardRollWeb.
 */
package com.sydedex.sdk.view;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.app.FragmentManager;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.sydedex.sdk.R;
import com.sydedex.sdk.callback.AdEventDispatcher;
import com.sydedex.sdk.callback.AdEventListener;
import com.sydedex.sdk.config.CardAdInfo;
import com.sydedex.sdk.ad.Constant;
import com.sydedex.sdk.ad.CoralUtil;
import com.sydedex.sdk.ad.HippoAdManager;
import com.sydedex.sdk.report.AdReporter;
import com.sydedex.sdk.util.BaseDialogFragment;
import com.sydedex.sdk.util.DialogHelper;
import com.sydedex.sdk.util.SkipCountDownTimer;
import com.sydedex.sdk.util.SdkUtils;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.tencent.ep.shanhuad.adpublic.ADError;
import com.tencent.ep.shanhuad.adpublic.adbuilder.ADCard;
import com.tencent.ep.shanhuad.adpublic.adbuilder.AdInfoListener;
import com.tencent.ep.shanhuad.adpublic.models.AdID;
import com.tencent.ep.shanhuad.adpublic.models.AdMetaInfo;
import com.tencent.qqpim.discovery.AdDisplayModel;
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

public class CardAdDialog extends BaseDialogFragment implements View.OnClickListener {

    /**
     * Created lazily on the main thread by showLoading and kept afterwards, so later calls reuse
     * the same dialog.
     */
    private Dialog loadingDialog = null;
    /**
     * Static, so every instance shares whatever context the latest newInstance or onCreate stored. The ad
     * callbacks cast it to Activity, so it must be one.
     */
    private static Context context;

    private RelativeLayout rootLayout;
    /**
     * Stays null until the task thread gets a zero result with at least one task; read later by
     * the ad click callback.
     */
    private ArrayList<CoinTaskType> taskTypes;
    private AdManagerImpl adManager;
    private CoinManager coinManager;
    /**
     * Used both as the single task ID requested from the coin manager and as the task passed to
     * AdConfig in loadCardAd.
     */
    private int taskId = 102;
    private AdMetaInfo adMetaInfo;
    /**
     * Set only by the CardAdInfo overload of newInstance; when non-null, an ad click opens its
     * jump URL.
     */
    private CardAdInfo cardAdInfo;

    /**
     * Writes the given context into the shared static field; onCreate later replaces it with the
     * hosting activity.
     */
    public static CardAdDialog newInstance(Context context1) {
        Bundle args = new Bundle();
        CardAdDialog fragment = new CardAdDialog();
        context = context1;
        return fragment;
    }

    /**
     * 网页推送的卡券：点击卡片打开它的页面（HippoCardRollWeb）
     */
    public static CardAdDialog newInstance(CardAdInfo cardAdInfo) {
        CardAdDialog fragment = new CardAdDialog();
        fragment.cardAdInfo = cardAdInfo;
        return fragment;
    }

    /**
     * Delegates to show2 from BaseDialogFragment.
     */
    public void show(FragmentManager manager) {
        show2(manager);
    }

    @Override
    protected int getLayoutId() {
        // This layout must contain R.id.root_view as a RelativeLayout, because
        // onContentViewCreated casts it and the loaded ad view is added there.
        return R.layout.hippo_single_app_layout;
    }

    @Override
    public void onContentViewCreated(View view) {
        rootLayout = (RelativeLayout) findView(R.id.root_view);
    }

    @Override
    public void onClick(View v) {

    }

    /**
     * Runs on a new thread and builds a request from the device IMEI and the app login key. Only a
     * zero return with a non-empty list replaces taskTypes; for example, ret 0 with an empty list,
     * or any non-zero ret, reports a load failure instead.
     */
    private void requestTasks() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    CoinRequestInfo coinRequestInfo = new CoinRequestInfo();
                    coinRequestInfo.accountId = SdkUtils.getImei(context);
                    coinRequestInfo.loginKey = Constant.appSecret;

                    ArrayList<CoinTaskType> tasks = new ArrayList<>();
                    ArrayList<Integer> taskIds = new ArrayList<>();
                    taskIds.add(taskId);

                    Coin coin = new Coin();
                    // GetTasks fills coin and tasks in place; only its return code and the task
                    // list are checked, and coin is not read afterwards.
                    int ret = coinManager.GetTasks(coinRequestInfo, taskIds, coin, tasks);
                    SdkUtils.logError("singl Card ret =" + ret);
                    if (ret == 0 && tasks.size() > 0) {//请求接口成功了，并且有数据返回

                        taskTypes = tasks;
                    } else {

                        HippoAdManager.getInstance(context).onLoadFail("Card GetTasks error");
                    }

                } catch (Exception e) {
                    // An exception here is printed and reported as a load failure, and
                    // taskTypes keeps its previous value.
                    e.printStackTrace();
                    HippoAdManager.getInstance(context).onLoadFail("Card GetTasks exception");


                }
            }
        }).start();
    }

    private void initManagers() {
        // requestTasks and the ad click handler both use coinManager, so this must run before
        // them, as onCreate does.
        coinManager = ManagerCreator.getManager(CoinManager.class);
        adManager = new AdManagerImpl();

        // Only onClose acts: it dismisses this dialog when its flag is true. Every other callback
        // is left empty.
        AdEventDispatcher.getInstance().setListener(new AdEventListener() {
            @Override
            public void onStartApp(AdMetaInfo adMetaInfo, String packageName, AdDisplayModel adDisplayModel) {

            }

            @Override
            public void onDownload(AdMetaInfo adMetaInfo, String packageName, AdDisplayModel adDisplayModel) {

            }

            @Override
            public void onClose(boolean isShowCoinGfit) {
                if (isShowCoinGfit) {
                    dismiss();

                }
            }

            @Override
            public void onSuccess(boolean hasCoin) {

            }

            @Override
            public void onAdClick(AdMetaInfo adMetaInfo, String packageName, AdDisplayModel adDisplayModel) {

            }

            @Override
            public void onObject(SkipCountDownTimer skipCountDownTimer) {

            }
        });
    }

    /**
     * Builds an AdConfig for taskId with an ad count of 5 and the app package name as channel. It
     * passes the config through CoralUtil.checkParam with 5000L and resolves a position ID from
     * it. It then asks ADCard for that single position, with 480 and 300 as the AdID's numeric
     * arguments. All of this runs on a new thread, while the listener switches to the UI thread
     * before touching views.
     */
    private void loadCardAd() {
        new Thread() {
            @Override
            public void run() {
                AdConfig.BUSINESS business = AdConfig.BUSINESS.COIN_CARD_GIVE;
                Bundle params = new Bundle();
                params.putInt(AdConfig.AD_KEY.AD_NUM.name(), 5);
                params.putString(AdConfig.AD_KEY.AD_CHANNEL_NO.name(), context.getApplicationInfo().packageName);
                AdConfig adConfig = new AdConfig(taskId, params);
                adConfig = CoralUtil.checkParam(adConfig, 5000L);
                AdRequestData data = AdConfigManager.getSimplePositionAdConfig(adConfig);


                List<AdID> positionIds = new ArrayList<>();
                positionIds.add(new AdID(data.positionId, null, 480, 300));


                // A one-element array lets the anonymous listener's callbacks share the first
                // loaded ad. onAdLoaded writes it, and onGDTEventStatusChanged reads its package
                // name.
                final AdMetaInfo[] adMetaInfoArr = new AdMetaInfo[1];
                ADCard card = new ADCard();
                card.load(context, new AdInfoListener() {
                    @Override
                    public void onAdLoaded(List<AdMetaInfo> list) {

                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Both the inflater and runOnUiThread come from casting the static
                                // context to Activity, so context must be an activity at this
                                // point.
                                LayoutInflater inflater = ((Activity) context).getLayoutInflater();
                                View view = inflater.inflate(R.layout.hippo_lucky_view, null);

                                // The cast holds only while the root element of hippo_lucky_view
                                // is a HippoLuckyView.
                                HippoLuckyView luckyView = (HippoLuckyView) view;

                                // Only the first entry is bound and registered; any further ads in
                                // the list are ignored.
                                if (list.size() > 0) {
                                    adMetaInfoArr[0] = list.get(0);
                                    SdkUtils.logError( "mADCard list.get(0).toString()  : " + list.get(0).toString());

                                    luckyView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                                    luckyView.bindAd((Activity) context, list.get(0), "COIN_CARD_GIVE");
                                    // Registers the ad with the card so that interaction on
                                    // luckyView and its content view is tracked by the card SDK.
                                    card.registerViewForInteraction(list.get(0), luckyView, luckyView.getmContentView());
                                    // The view is attached before HippoAdManager is told the ad
                                    // loaded, so the listener receives a view that is already in
                                    // the dialog.
                                    rootLayout.addView(luckyView);
                                    HippoAdManager.getInstance(context).onAdLoaded(luckyView);
                                }else {
                                    //无广告填入，请重试
                                    HippoAdManager.getInstance(context).onLoadFail("getCardAd is null");
                                }
                            }
                        });

                    }

                    @Override
                    public void onAdError(ADError adError) {
                        SdkUtils.logError( "CardAD onAdError: " + adError.msg + "  " + "errCode: " + adError.code);
                        // Only the error code is passed on as the failure reason; the message goes
                        // to the log alone.
                        HippoAdManager.getInstance(context).onLoadFail("CardAD onAdError: " + adError.code);

                    }

                    @Override
                    public void onAdShow(AdMetaInfo adMetaInfo) {
                        //广告展示
                        HippoAdManager.getInstance(context).onAdShowed("card");

                    }

                    @Override
                    public void onAdClick(NativeUnifiedADData adData, AdMetaInfo adMetaInfo) {
                        HippoAdManager.getInstance(context).onAdClick("card");
                        // Submits whatever requestTasks cached. If that thread has not finished,
                        // or has failed, taskTypes is still null here.
                        AdReporter.getInstance(context).submitCoinTasks(null, coinManager, taskTypes);
                        if (cardAdInfo != null) {
                            // Starts the activity from the stored context, which onCreate sets to
                            // the hosting activity. The page receives the URL under the "jumpUrl"
                            // extra.
                            context.startActivity(new Intent(context, HippoCardRollWeb.class).putExtra("jumpUrl", cardAdInfo.getJumpUrl()));
                        }
                    }

                    @Override
                    public void onGDTEventStatusChanged(int i) {
                        SdkUtils.logError( "onGDTEventStatusChanged: " + i);
                        // 8: download finished, 1: install finished
                        if (i == 8) {
                            // A null package name is replaced by an empty string before the event
                            // is reported; the install branch below does the same.
                            HippoAdManager.getInstance(context).onDownloadFinished(adMetaInfoArr[0].getPackageName() != null ? adMetaInfoArr[0].getPackageName() : "", "card");
                        } else if (i == 1) {
                            HippoAdManager.getInstance(context).onInstalled(adMetaInfoArr[0].getPackageName() != null ? adMetaInfoArr[0].getPackageName() : "", "card");
                        }
                    }
                }, positionIds);
            }
        }.start();
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The hosting activity replaces any context stored by newInstance, so the Activity casts
        // in the ad callbacks apply to it. Managers are set up before the two threads start
        // because both depend on coinManager.
        context = getActivity();
        initManagers();
        requestTasks();
        loadCardAd();
    }

    /**
     * Posts to the main looper so the dialog is created and shown on the UI thread. A repeated
     * call shows the existing dialog only when it is not already showing.
     */
    private synchronized void showLoading() {
        (new Handler(Looper.getMainLooper())).post(new Runnable() {
            @TargetApi(17)
            @Override
            public void run() {
                if (loadingDialog == null) {
                    loadingDialog = DialogHelper.createLoadingDialog(context, "加载中...");
                }
                if (loadingDialog != null && !loadingDialog.isShowing()) {
                    loadingDialog.show();
                }

            }
        });
    }

    /**
     * Posts to the main looper and dismisses only a showing dialog. The instance is kept, so a
     * later showLoading reuses it.
     */
    private synchronized void hideLoading() {
        (new Handler(Looper.getMainLooper())).post(new Runnable() {
            @TargetApi(17)
            @Override
            public void run() {
                if (loadingDialog != null && loadingDialog.isShowing()) {
                    loadingDialog.dismiss();
                }

            }
        });
    }

    private void handleAdInfo(final AdMetaInfo adInfo) {

    }
}
