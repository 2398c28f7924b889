/*
 * Shows a page of downloadable-app ads and forwards their lifecycle events to HippoAdManager and
 * AdReporter. The first onCreateView inflates the layout and calls loadData, which runs once when
 * the view exists and the page is visible. It then starts two worker threads: one fetches coin
 * tasks into taskTypes, the other reads the ad-position config and passes its position id to
 * loadAds. loadAds asks the shared ADDownLoad for ads and, on the main thread, inflates, binds and
 * registers one ShowAdView per ad inside mRootLayout. The static instance and getDownloader give
 * other code access to the live fragment and its loader.
 */
package com.sydedex.sdk.view.fragment;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.sydedex.sdk.R;
import com.sydedex.sdk.ad.Constant;
import com.sydedex.sdk.ad.CoralUtil;
import com.sydedex.sdk.ad.HippoAdManager;
import com.sydedex.sdk.adapter.CoralAdListAdapter;
import com.sydedex.sdk.dialog.DownloadDialog;
import com.sydedex.sdk.report.AdReporter;
import com.sydedex.sdk.util.DialogHelper;
import com.sydedex.sdk.util.PermissionRequester;
import com.sydedex.sdk.util.SdkUtils;
import com.sydedex.sdk.view.ShowAdView;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.tencent.ep.shanhuad.adpublic.ADError;
import com.tencent.ep.shanhuad.adpublic.adbuilder.ADDownLoad;
import com.tencent.ep.shanhuad.adpublic.adbuilder.AdInfoListener;
import com.tencent.ep.shanhuad.adpublic.models.AdID;
import com.tencent.ep.shanhuad.adpublic.models.AdMetaInfo;
import com.tmsdk.module.coin.AdConfig;
import com.tmsdk.module.coin.AdConfigManager;
import com.tmsdk.module.coin.AdManagerImpl;
import com.tmsdk.module.coin.AdRequestData;
import com.tmsdk.module.coin.Coin;
import com.tmsdk.module.coin.CoinManager;
import com.tmsdk.module.coin.CoinRequestInfo;
import com.tmsdk.module.coin.CoinTaskType;
import com.tmsdk.module.coin.ManagerCreator;
import com.tmsdk.module.coin.TMSDKContext;

import java.util.ArrayList;
import java.util.List;

public class DownloadAdFragment extends BaseFragment {
    private static final String TAG = "DownloadAdFragment";
    /**
     * Set once rootView is built; it matters because the visibility hint can arrive before
     * onCreateView, and loadData must wait for both.
     */
    private boolean viewCreated;

    /**
     * Set as soon as loading starts, so later visibility changes never restart the fetches, even
     * after a failure.
     */
    private boolean dataLoaded;

    private AdManagerImpl adManager;
    private List<AdMetaInfo> adInfos;

    private CoralAdListAdapter mAdListAdapter;

    /**
     * Points at the fragment that most recently built its view; onDestroy clears it only while it
     * still points here.
     */
    public static DownloadAdFragment instance;
    private PermissionRequester mPermissionRequester;
    private RecyclerView mAdRecyclerView;
    private LinearLayout mRootLayout;
    private Context mContext;
    private ScrollView mAdScrollView;
    private CoinManager mCoinManager;
    private Dialog loadingDialog = null;
    private DownloadDialog downloadDialog;
    /**
     * Written from the fetchCoinTasks worker thread only when the task fetch succeeds; otherwise
     * it stays null.
     */
    private ArrayList<CoinTaskType> taskTypes;
    private int coinTaskId = 103;//广告位预留 任务ID
    /**
     * A single loader serves loading, view registration and getDownloader callers.
     */
    private final ADDownLoad downloader = new ADDownLoad();

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        if (rootView == null) {
            rootView = inflater.inflate(R.layout.fragment_down, container, false);
            mContext = getContext();
            // mContext and instance are set before initViews and loadData, which both rely on
            // them.
            instance = this;
            initViews();
            viewCreated = true;
            loadData();
        }

        // On later calls the cached rootView is reused, so it is first detached from its old
        // parent, because a view can have only one parent.
        ViewGroup parent = (ViewGroup) rootView.getParent();
        if (parent != null) {
            parent.removeView(rootView);
        }
        return rootView;
    }

    /**
     * Requests ads for one position id; the AdID also carries the two size values shown.
     */
    private void loadAds(int pid, List<Integer> formatTypes){
        List<AdID> ids = new ArrayList<AdID>();
        ids.add(new AdID(pid, null, 1920, 1280));
        // A one-element array lets the anonymous callbacks share the ad most recently bound in the
        // loop below, or clicked, whose download and install the status events then report.
        final AdMetaInfo[] currentAdInfo = new AdMetaInfo[1];
        downloader.load(TMSDKContext.getApplicationContext(), new AdInfoListener() {
                    @Override
                    public void onAdLoaded(final List<AdMetaInfo> adList) {
                        SdkUtils.logError("ad list size: " + adList.size() );
                        if (adList.size() <= 0) {
                            // UI work is posted to the main looper because the listener may be
                            // called off the main thread.
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    Toast toast = Toast.makeText(mContext, "未拉取到任务，请稍后再试", Toast.LENGTH_SHORT);
                                    //将Toast居中
                                    LinearLayout toastView = (LinearLayout) toast.getView();
                                    // Reads the Toast's default view as a LinearLayout whose first
                                    // child is the TextView, so the text can be enlarged before
                                    // the toast is centred.
                                    TextView tv = (TextView) toastView.getChildAt(0);
                                    tv.setTextSize(16);//设置字体大小
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                    // An empty list counts as a load failure, and the host
                                    // activity is closed once the toast has been shown.
                                    HippoAdManager.getInstance(mContext).onLoadFail("getDownloadAd is null");
                                    if (getActivity() != null) {
                                        getActivity().finish();
                                    }
                                }
                            });
                        } else {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {

                                    // Each ad gets its own view, bound and registered with the
                                    // loader before it is appended; after the loop, currentAdInfo
                                    // holds the last ad.
                                    for (AdMetaInfo info : adList) {
                                        currentAdInfo[0] = info;

                                        // This cast requires mContext to be an Activity, as it is
                                        // when the fragment is attached to one.
                                        ShowAdView adView = (ShowAdView) ((Activity)mContext).getLayoutInflater().inflate(R.layout.app_list_item, null);

                                        adView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));

                                        adView.bindAd((Activity)mContext, info, "COIN_DOWNLOAD_APP_AD");

                                        //把广告视图交给SDK处理交互
                                        downloader.registerViewForInteraction(info, adView, adView.getmContentView());

                                        mRootLayout.addView(adView);
                                    }
                                    // Hands the whole filled layout to HippoAdManager once, after
                                    // every ad view has been added.
                                    HippoAdManager.getInstance(mContext).onAdLoaded(mRootLayout);
                                }
                            });
                        }
                    }

                    @Override
                    public void onAdClick(NativeUnifiedADData adData, AdMetaInfo info) {
                        // A click re-points the shared reference, so later download and install
                        // events name the clicked ad's package.
                        currentAdInfo[0] = info;
                    }

                    @Override
                    public void onAdShow(AdMetaInfo info) {
                        // Each show is reported twice: to the manager, and to AdReporter with the
                        // ad's info.
                        HippoAdManager.getInstance(mContext).onAdShowed("APP");
                        AdReporter.getInstance(mContext).reportAd(info,"show", "APP");
                    }

                    @Override
                    public void onAdError(ADError error) {
                        HippoAdManager.getInstance(mContext).onAdError(error.code, error.msg);

                    }

                    @Override
                    public void onGDTEventStatusChanged(int status) {
                        SdkUtils.logError("onGDTEventStatusChanged: " + status);
                        // Only statuses 1 and 8 are forwarded; any other status is just logged. A
                        // null package name is sent as an empty string.
                        if (status == 1) {//安装完毕
                            HippoAdManager.getInstance(mContext).onInstalled(currentAdInfo[0].getPackageName() == null ? "" : currentAdInfo[0].getPackageName(), "APP");
                        } else if (status == 8) {//下载完成
                            HippoAdManager.getInstance(mContext).onDownloadFinished(currentAdInfo[0].getPackageName() == null ? "" : currentAdInfo[0].getPackageName(), "APP");
                        }
                    }
                }, ids);
    }

    private void showToast(final String msg) {
        // Needs the fragment to be attached when called, since it uses getActivity to reach the
        // main looper.
        new Handler(getActivity().getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(mContext, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }

    /**
     * Loaded ads are added to mRootLayout; the RecyclerView's adapter holds adInfos, which starts
     * empty.
     */
    private void initViews() {
        mAdRecyclerView = rootView.findViewById(R.id.coral_ad_content);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        linearLayoutManager.setOrientation (LinearLayoutManager.VERTICAL);
        mAdRecyclerView.setLayoutManager(linearLayoutManager);
        adInfos = new ArrayList();
        mAdListAdapter = new CoralAdListAdapter(getActivity(),adInfos);
        mAdRecyclerView.setAdapter(mAdListAdapter);
        mAdScrollView = rootView.findViewById(R.id.ad_content);
        mRootLayout = rootView.findViewById(R.id.root_view);
        mPermissionRequester = new PermissionRequester(getActivity());
    }

    /**
     * Runs on a worker thread because the config call waits synchronously, for up to waitMills.
     * loadAds is then called from this same thread.
     */
    private void requestAdConfig(){
        new Thread() {
            @Override
            public void run() {
                try {
                    AdConfig.BUSINESS.valueOf("COIN_DOWNLOAD_APP_AD");//指定需要配置的广告业务
                    Bundle bundle = new Bundle();
                    bundle.putInt(AdConfig.AD_KEY.AD_NUM.name(), 10);  //指定需要拉取的广告数目
                    bundle.putString(AdConfig.AD_KEY.AD_CHANNEL_NO.name(),mContext.getApplicationInfo().packageName);  //广告渠道号上报，使用app包名
                    // The config is tied to coinTaskId, the same id that fetchCoinTasks requests.
                    AdConfig adConfig = new AdConfig(coinTaskId, bundle);
                    long waitMills = 5000L;  //绑定广告配置同步等待超时时间(毫秒)
                    AdRequestData adConfigResponse = AdConfigManager.getSimplePositionAdConfig(CoralUtil.checkParam(adConfig, waitMills));
                    // A null response ends loading here without any failure callback. Exceptions
                    // are printed and reported as a load failure.
                    if (adConfigResponse != null) {
                        int adId = adConfigResponse.positionId;//获取需要请求的广告位id
                        List<Integer> types = adConfigResponse.positionFormatTypes;
                        loadAds(adId, types);
                    }
                }catch(Exception e){
                    e.printStackTrace();
                    HippoAdManager.getInstance(mContext).onLoadFail("requestAdConfig error");
                }
            }
        }.start();
    }

    /**
     * synchronized covers only the posting. The check and the show run on the main thread, where
     * the dialog is created lazily once and reused, and is skipped while the activity is
     * finishing.
     */
    private synchronized void showLoading() {
        new Handler(getActivity().getMainLooper()).post(new Runnable() {
            @TargetApi(17)
            @Override
            public void run() {
                if (null == loadingDialog) {
                    loadingDialog = DialogHelper.createLoadingDialog(mContext, "加载中...");
                }
                if (null != loadingDialog && !loadingDialog.isShowing() && !((Activity) getContext()).isFinishing()) {
                    loadingDialog.show();
                }
            }
        });
    }
    /**
     * Dismisses only a dialog that is showing, and only while the host activity is not finishing.
     */
    private synchronized void hideLoading() {
        new Handler(getActivity().getMainLooper()).post(new Runnable() {
            @TargetApi(17)
            @Override
            public void run() {

                if (null != loadingDialog && loadingDialog.isShowing() && !((Activity) getContext()).isFinishing()) {
                    loadingDialog.dismiss();
                }
            }
        });
    }

    /**
     * The two fetches start on separate threads with no ordering between them; mCoinManager must
     * be set before fetchCoinTasks runs, as it is here.
     */
    @Override
    public void loadData() {
        if (viewCreated && userVisible && !dataLoaded) {
            mCoinManager = ManagerCreator.getManager(CoinManager.class);
            adManager = new AdManagerImpl();
            fetchCoinTasks();
            requestAdConfig();
            dataLoaded = true;
        }
    }

    public ADDownLoad getDownloader() {
        return downloader;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The identity check stops a newer fragment's registration from being cleared by an older
        // one's destroy.
        if (instance == this) {
            instance = null;
        }
    }

    /**
     * Runs on a worker thread. GetTasks fills the passed coin and task list, and a nonzero result
     * or an empty list is reported as a load failure. Exceptions are only printed.
     */
    public void fetchCoinTasks() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try{
                    CoinRequestInfo coinRequestInfo = new CoinRequestInfo();
                    coinRequestInfo.accountId = SdkUtils.getImei(mContext);
                    coinRequestInfo.loginKey = Constant.appSecret;
                    ArrayList<CoinTaskType> taskTypes = new ArrayList<>();
                    int taskId = coinTaskId;
                    ArrayList<Integer> taskIds = new ArrayList<>();
                    taskIds.add(taskId);
                    Coin coin = new Coin();
                    int result = mCoinManager.GetTasks(coinRequestInfo,taskIds,coin,taskTypes);
                    if(result != 0 || taskTypes.size() <= 0){
                        HippoAdManager.getInstance(mContext).onLoadFail("Card GetTasks error");
                    } else {
                        // Assigns the field, which the local list declared above shadows.
                        DownloadAdFragment.this.taskTypes = taskTypes;
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        }).start();
    }


}
