/*
 * Drives a splash ad that promotes an app download. The constructor wires listeners into several
 * dispatchers, loads a download-ad list, and on a background thread fetches a position config for
 * a second load through ADDownLoad. When the list arrives, its first entry after shuffling is
 * rendered in a ShowSplashAdView and handed to the HippoSplashListener stored by loadSplashAd.
 * Download clicks come back through AdEventDispatcher into clickDownBtn, which debounces, reuses
 * an earlier APK, checks permissions and starts DownLoadRunnable. That runnable enqueues the file
 * with the system DownloadManager, polls until it ends, then reports and installs it, sharing
 * isDowning and mApkFileName with the click path.
 */
package com.sydedex.sdk.ad;

import android.Manifest;
import android.annotation.TargetApi;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.Toast;

import com.sydedex.sdk.R;
import com.sydedex.sdk.callback.AppInstallManager;
import com.sydedex.sdk.callback.AdEventDispatcher;
import com.sydedex.sdk.callback.AdEventListener;
import com.sydedex.sdk.callback.SplashDataDispatcher;
import com.sydedex.sdk.callback.StatusDispatcher;
import com.sydedex.sdk.ad.impl.DownloadReportProxy;
import com.sydedex.sdk.util.BootReceiver;
import com.sydedex.sdk.util.DownloadUtils;
import com.sydedex.sdk.util.ApkInstaller;
import com.sydedex.sdk.util.SkipCountDownTimer;
import com.sydedex.sdk.util.SdkUtils;
import com.sydedex.sdk.view.ShowSplashAdView;
import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.tencent.ep.shanhuad.adpublic.ADError;
import com.tencent.ep.shanhuad.adpublic.adbuilder.ADDownLoad;
import com.tencent.ep.shanhuad.adpublic.adbuilder.AdInfoListener;
import com.tencent.ep.shanhuad.adpublic.models.AdID;
import com.tencent.ep.shanhuad.adpublic.models.AdMetaInfo;
import com.tencent.qqpim.discovery.AdDisplayModel;
import com.tmsdk.module.coin.AdConfig;
import com.tmsdk.module.coin.AdConfigManager;
import com.tmsdk.module.coin.AdRequestData;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 启动页管理类
 */
public class TxSplashAdManage {

    private static final String TAG = "TMSDK_SPLASH";
    /**
     * Shared by two steps: getSingleDownloadAd loads through it, and the list callback in init
     * registers the rendered view with it.
     */
    private final ADDownLoad mADDownLoad = new ADDownLoad();
    private Activity mContext;
    /**
     * Volatile because the download worker thread writes it and the click path reads it. It is
     * true from startDownload until polling sees success or failure, or hits an exception.
     */
    private volatile boolean isDowning = false;
    /**
     * Set in CreateRequest to the name of the last requested APK. clickDownBtn looks up this name
     * to install an already finished file instead of downloading again; it is null until the first
     * download.
     */
    private String mApkFileName = null;
    private ShowSplashAdView view;
    private HippoSplashListener splashListener;
    private BootReceiver bootReceiver = null;
    /**
     * Shuffled list from the download-ad load. Index 0 is the ad that is shown, downloaded and
     * reported on install.
     */
    private List<AdMetaInfo> adMetaInfoList;
    private String packageName;
    /**
     * Time of the last click that passed the 2000 ms debounce in clickDownBtn.
     */
    private long mLastClickTime;
    /**
     * Value given to showAd, set by loadSplashAd to renderingExpireTime plus 1000.
     */
    private int times;
    /**
     * Latest model pushed by SplashDataDispatcher, passed along to the install and activation
     * reports.
     */
    private AdDisplayModel adDisplayModel;

    public TxSplashAdManage(Activity context) {
        init(context);
    }

    /**
     * Builds each BigDecimal from the exact binary value of the double, adds them and converts
     * back. For whole-millisecond inputs such as 3000 and 1000, the result is 4000.0.
     */
    public static double add(double v1, double v2) {
        BigDecimal b1 = new BigDecimal(Double.valueOf(v1));
        BigDecimal b2 = new BigDecimal(Double.valueOf(v2));
        return b1.add(b2).doubleValue();
    }

    /**
     * On a new thread, asks for a position config with 3 ads and the host package name as channel,
     * then loads that position. Exceptions are printed and swallowed, and a null config is only
     * logged, so in either case nothing further is loaded.
     */
    private void getAds(final int taskType) {
        new Thread() {
            @Override
            public void run() {
                try {
                    Bundle bundle = new Bundle();
                    bundle.putInt(AdConfig.AD_KEY.AD_NUM.name(), 3);
                    bundle.putString(AdConfig.AD_KEY.AD_CHANNEL_NO.name(), mContext.getApplicationInfo().packageName);
                    Log.e(TAG, "AdConfig " + taskType);
                    // The config passes through CoralUtil.checkParam together with 5000L before
                    // the lookup. Only positionId is read from the result.
                    AdRequestData data = AdConfigManager.getSimplePositionAdConfig(CoralUtil.checkParam(new AdConfig(taskType, bundle), 5 * 1000L));

                    if (data != null) {
                        getSingleDownloadAd(data.positionId);
                    } else {
                        Log.e(TAG, "getSingleDownloadAd " + data);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();

    }

    /**
     * Loads a single 1920x1280 slot. The one-element array lets the anonymous listener keep the
     * first loaded ad for later status callbacks.
     */
    private void getSingleDownloadAd(int posid) {
        List<AdID> adIds = new ArrayList<>();
        adIds.add(new AdID(posid, 1920, 1280));
        final AdMetaInfo[] appInfo = new AdMetaInfo[1];
        mADDownLoad.load(mContext, new AdInfoListener() {

            @Override
            public void onAdLoaded(List<AdMetaInfo> m) {
                if (m != null && !m.isEmpty()) {
                    // A null or empty list leaves appInfo[0] null.
                    appInfo[0] = m.get(0);
                }
            }

            @Override
            public void onGDTEventStatusChanged(int status) {
                // Status 8 forwards the ad's package to onDownloadFinished and status 1 forwards
                // it to onInstalled; any other value is only logged. If no ad was loaded, reading
                // appInfo[0] throws, and the catch reports onAdError with code 0.
                SdkUtils.logError("onGDTEventStatusChanged: " + status);
                String packName = "";
                try {
                    if (status == 8) {
                        if (appInfo[0].getPackageName() != null && !appInfo[0].getPackageName().isEmpty()) {
                            Log.e(TAG, "【 开屏GDT 】= onDownloadFinished");
                            HippoAdManager.getInstance(mContext).onDownloadFinished(appInfo[0].getPackageName() != null ? appInfo[0].getPackageName() : packName, "app");
                        }
                    } else if (status == 1) {
                        if (appInfo[0].getPackageName() != null && !appInfo[0].getPackageName().isEmpty()) {
                            Log.e(TAG, "【 开屏GDT 】= onInstalled");
                            HippoAdManager.getInstance(mContext).onInstalled(appInfo[0].getPackageName() != null ? appInfo[0].getPackageName() : packName, "app");
                        }
                    }
                } catch (Exception e) {
                    HippoAdManager.getInstance(mContext).onAdError(0,e.getMessage());
                }
            }

            @Override
            public void onAdError(ADError error) {
                // Each ad event is reported to HippoAdManager first and then forwarded to
                // splashListener.
                HippoAdManager.getInstance(mContext).onAdError(error.code,error.msg);
                Log.e(TAG, "【 开屏GDT 】= onAdError 错误" + error.msg);
                splashListener.onAdError(error.code, error.msg);
            }

            @Override
            public void onAdShow(AdMetaInfo info) {
                HippoAdManager.getInstance(mContext).onAdShowed("APP");
                Log.e(TAG, "【 开屏GDT 】= onAdShow 展示");
                splashListener.onAdShowed();
            }

            @Override
            public void onAdClick(NativeUnifiedADData data, AdMetaInfo info) {
                HippoAdManager.getInstance(mContext).onAdClick("APP");
                Log.e(TAG, "【 开屏GDT 】= onAdClicks");
                splashListener.onAdClick("开屏");


            }
        }, adIds);
    }

    /**
     * Order matters here. The dispatcher listeners are registered before any load starts, so
     * callbacks from the download-ad list and from getAds find them in place.
     */
    private void init(Activity context) {
        mContext = context;

        // Only the latest model is kept. It is later passed to beginDown's reports and to the
        // install reports.
        SplashDataDispatcher.getInstance().setListener(new SplashDataDispatcher.SplashDataListener() {
            @Override
            public void listener(AdDisplayModel data) {
                adDisplayModel = data;
                SdkUtils.logError("开屏AdDisplayModel  = " + adDisplayModel.packageName);
            }
        });
        AdEventDispatcher.getInstance().setListener(new AdEventListener() {

            @Override
            public void onDownload(AdMetaInfo data, String s, AdDisplayModel model) {
                // Download and start-app events both go through the same debounce, reinstall and
                // permission path.
                clickDownBtn(data, s, model);
            }

            @Override
            public void onSuccess(boolean isClosed) {
                if (isClosed) {
                    // Only a true flag reaches the listener, always with code 0.
                    splashListener.onSplshClosed(0);
                }
            }

            @Override
            public void onClose(boolean isClose) {
                if (isClose) {
                    splashListener.onClose(isClose);
                }
            }

            @Override
            public void onStartApp(AdMetaInfo d, String s, AdDisplayModel model) {
                clickDownBtn(d, s, model);
            }

            @Override
            public void onAdClick(AdMetaInfo d, String s, AdDisplayModel model) {

            }

            @Override
            public void onObject(SkipCountDownTimer skip) {
                // Cancels any countdown timer handed over; a null timer is ignored.
                if (skip != null)
                    skip.cancel();
            }

        });

        AppInstallManager.getInstance().setListener(new AppInstallManager.AppInstallListener() {

            @Override
            public void listener(String path) {
                if (!TextUtils.isEmpty(path)) {
                    // Uses index 0 because that is the ad that was downloaded, and reports an
                    // empty package if the list never loaded. The install and activation reports
                    // are sent only when the list exists. The listener then unregisters itself, so
                    // later install events are not handled here.
                    HippoAdManager.getInstance(mContext).onInstalled(adMetaInfoList == null ? "" : adMetaInfoList.get(0).getPackageName(), "app");
                    if (adMetaInfoList != null) {
                        Log.e("上报", "安装成功" + adMetaInfoList.get(0).getPackageName());
                        DownloadReportProxy.reporttinstalled(adMetaInfoList.get(0), adDisplayModel);
                        Log.e("上报", "激活成功" + adMetaInfoList.get(0).title);
                        DownloadReportProxy.reportrtActive(adMetaInfoList.get(0), adDisplayModel);
                    }
                    AppInstallManager.getInstance().unregister();
                }
            }
        });

        HippoAdController.get().loadDownDataAd(context, new HippoAdListener() {

            @Override
            public void onAdLoadDataed(List<AdMetaInfo> list) {
                SdkUtils.logError("list.toString():345566 " + list);
                if (list != null && list.size() > 0) {
                    // Posted to the main looper because this step inflates and configures views.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {

                        @Override
                        public void run() {
                            // The shuffle is in place, so the shown ad is a random one of those
                            // loaded. The same list becomes adMetaInfoList, so later downloads and
                            // reports follow this first entry.
                            Collections.shuffle(list);
                            adMetaInfoList = list;
                            if (list.get(0).getPackageName() != null && !list.get(0).getPackageName().isEmpty()) {
                                // Overwritten only by a non-empty package, so an earlier value
                                // survives. beginDown uses it only in its log line.
                                packageName = list.get(0).getPackageName();
                            }
                            // Inflated with a null parent, so the layout params are set explicitly
                            // before the view is handed to splashListener.
                            view = (ShowSplashAdView) mContext.getLayoutInflater().inflate(R.layout.hippo_splash_layout, null);
                            ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                            view.setLayoutParams(lp);
                            view.showAd(mContext, list.get(0), "COIN_DOWNLOAD_APP_AD", times);
                            splashListener.onSplshView(view);


                            // Registered on the view's content view after it has been given to the
                            // listener.
                            mADDownLoad.registerViewForInteraction(list.get(0), view, view.getmContentView());

                        }
                    });
                } else {
                    // A null or empty list is reported as error 400 and a toast, also on the main
                    // thread.
                    new Handler(Looper.getMainLooper()).post(new Runnable() {

                        @Override
                        public void run() {
                            Toast.makeText(mContext, "未拉取到任务，请稍后再试", Toast.LENGTH_SHORT).show();
                            splashListener.onAdError(400, "获取广告为空");
                        }
                    });

                }
            }

            // Load errors and failures are only logged; the splash listener is not told.
            @Override
            public void onAdError(int i, String s) {
                SdkUtils.logError("errcode: " + i + "  --errinfo=" + s);
            }

            @Override
            public void onLoadFail(String s) {
                SdkUtils.logError("  --errMsg=" + s);
            }


        });

        // The second, position-based load runs in parallel with the list load above.
        getAds(Constant.mBackstage_mTaskType);

    }


    /**
     * Reads adMetaInfoList.get(0), so the list must already be loaded. The download and its
     * polling then run on a fresh thread, away from the caller.
     */
    public void beginDown(final AdDisplayModel mAdDisplayModel) {
        Log.e(TAG, "开始下载" + adMetaInfoList.get(0).title + " 包名:" + packageName);
        Toast.makeText(mContext, "开始下载" + adMetaInfoList.get(0).title + "...", Toast.LENGTH_SHORT).show();
        Thread mThread = new Thread(new DownLoadRunnable(mContext, adMetaInfoList.get(0), mAdDisplayModel));
        mThread.start();
    }


    /**
     * Checks external-storage write and phone-state permissions. Only when both are granted does
     * the download start here. Otherwise the missing ones are requested with code 1024 and nothing
     * is downloaded in this call; for example, if only READ_PHONE_STATE is missing, the array
     * holds that one entry.
     */
    @TargetApi(23)
    protected void checkAndRequestPermission(AdDisplayModel model) {
        List<String> lackedPermission = new ArrayList<>();
        if (!(mContext.checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }

        if (!(mContext.checkSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED)) {
            lackedPermission.add(Manifest.permission.READ_PHONE_STATE);
        }

        Log.d(TAG, "  checkSelfPermission lackedPermission.size() =" + lackedPermission.size());

        // All permissions granted: start the download right away
        if (lackedPermission.size() == 0) {

            beginDown(model);
        } else {
            // Request all permissions if the permission is absent
            String[] permissions = new String[lackedPermission.size()];
            lackedPermission.toArray(permissions);
            mContext.requestPermissions(permissions, 1024);
        }
    }


    /**
     * Reports the click, then applies three gates in turn: the 2000 ms debounce and the
     * running-download check, reuse of an earlier APK, and a non-empty URL. Only then does it
     * start the permission or download path.
     */
    public void clickDownBtn(AdMetaInfo d, String s, AdDisplayModel model) {
        if (d == null)
            return;
        HippoAdManager.getInstance(mContext).onAdClick("APP");

        long now = System.currentTimeMillis();
        // Example: a click 1500 ms after an accepted one, or any click while a download runs,
        // shows the toast and returns. A click at 2500 ms with no download running goes on.
        if (now - mLastClickTime > 2000 && !isDowning) {
            final String path = DownloadUtils.getDownloadPath(mApkFileName);
            // If the previously named APK is still on disk, it is installed again instead of being
            // downloaded.
            if (!isDowning && SdkUtils.fileExists(path)) {
                DownloadUtils.installApkByUri(Uri.parse(path), mContext);
                return;
            }
        } else {
            Toast.makeText(mContext, "正在下载中...", Toast.LENGTH_SHORT).show();
            return;
        }

        // An empty URL returns before mLastClickTime is updated, so the next click is not
        // debounced.
        if (TextUtils.isEmpty(d.getDownLoadUrl()))
            return;
        mLastClickTime = now;

        // From API 23, permissions are checked at runtime. Below that, the download starts only if
        // the model carries a non-empty packageName.
        if (Build.VERSION.SDK_INT >= 23) {
            checkAndRequestPermission(model);
        } else {
            if (model.packageName != null && !model.packageName.isEmpty()) {
                beginDown(model);
            }
        }

    }


    /**
     * Must run for splashListener to be set, since every callback in init and getSingleDownloadAd
     * calls it.
     */
    public void loadSplashAd(final Activity act, HippoSplashListener listener, int renderingExpireTime) {
        // Example: a renderingExpireTime of 5000 gives times of 6000.
        times = (int) add(renderingExpireTime, 1000);
        SdkUtils.logError("loadSplashAd =2  == times" + times);
        splashListener = listener;
        HippoAdManager.getInstance(act).setSplashListener(splashListener);

        // Unregistered only when a receiver has been set.
        if (bootReceiver != null) {
            mContext.unregisterReceiver(bootReceiver);
        }

        HippoAdManager.getInstance(mContext).onAdShowed("APP");
    }


    /**
     * An inner, non-static class, so it writes the outer isDowning and mApkFileName, which the
     * click path reads.
     */
    public class DownLoadRunnable implements Runnable {
        private Context mContext;
        private AdMetaInfo mAdEntity;
        private AdDisplayModel displayModel;


        public DownLoadRunnable(Context mContext, AdMetaInfo mAdEntity, AdDisplayModel displayModel) {
            this.mContext = mContext;
            this.mAdEntity = mAdEntity;
            this.displayModel = displayModel;

        }

        /**
         * Roaming is disallowed. The file goes to the public Downloads directory, named as the MD5
         * of the first ad's URL, an underscore, the current millisecond time and ".apk". Because
         * the time is part of the name, each request gets a new file name.
         */
        private DownloadManager.Request CreateRequest(String downurl) {
            Uri url = Uri.parse(downurl);
            DownloadManager.Request request = new DownloadManager.Request(url);
            request.setAllowedOverRoaming(false);
            final String md5 = SdkUtils.md5(adMetaInfoList.get(0).getDownLoadUrl());
            final long current = System.currentTimeMillis();
            mApkFileName = md5 + '_' + current + ".apk";
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, mApkFileName);
            return request;
        }

        /**
         * Queries the download by id in a loop, opening a new cursor on each pass and closing it.
         * Paused, pending and running states keep the loop going; only success, failure or an
         * exception ends it.
         */
        private void queryDownloadProgress(long downId, DownloadManager downloadManager) {
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downId);
            boolean isDownloading = true;
            while (isDownloading) {
                try {
                    Cursor cursor = downloadManager.query(query);

                    if (cursor != null && cursor.moveToFirst()) {
                        //下载暂停
                        //下载延迟
                        //正在下载
                        //下载完成
                        //下载失败
                        switch (cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS))) {
                            case DownloadManager.STATUS_PAUSED:
                                break;
                            case DownloadManager.STATUS_PENDING:
                                break;
                            case DownloadManager.STATUS_RUNNING:
                                int total = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                                int done = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));

                                break;
                            // On success, clears both flags, reports the finished file, installs
                            // it from its path, notifies HippoAdManager, unregisters any boot
                            // receiver and dispatches status 103.
                            case DownloadManager.STATUS_SUCCESSFUL:
                                isDownloading = false;
                                isDowning = false;
                                String path = ApkInstaller.getApkPath(mApkFileName);


                                DownloadReportProxy.reportDownloadFinish(mAdEntity, mApkFileName, displayModel);
                                ApkInstaller.installApkByUri(Uri.parse(path), mContext);

                                HippoAdManager.getInstance(mContext).onDownloadFinished(mAdEntity == null ? "" : mAdEntity.getPackageName(), "app");
                                if (bootReceiver != null) {
                                    mContext.unregisterReceiver(bootReceiver);
                                }
                                StatusDispatcher.getInstance().dispatchStatus(103);
                                break;
                            // On failure, clears both flags and reports error -8000.
                            case DownloadManager.STATUS_FAILED:
                                isDownloading = false;
                                isDowning = false;
                                HippoAdManager.getInstance(mContext).onAdError(-8000, "网络连接失败");
                                break;
                        }
                    }
                    if (cursor != null) {
                        cursor.close();
                    }
                } catch (Exception e) {
                    // An exception ends polling and clears isDowning without sending an error
                    // report.
                    SdkUtils.logError(" e.getMessage()  =" + e.getMessage());
                    isDowning = false;
                    e.printStackTrace();
                    return;
                }
            }
        }


        /**
         * Sets isDowning before enqueueing so new clicks are rejected. It reports the start, then
         * blocks in queryDownloadProgress, so the id is returned only after the download ends.
         */
        private long startDownload() {
            DownloadManager downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE);
            isDowning = true;


            DownloadReportProxy.reportStartDownload(mAdEntity, displayModel);
            long downloadID = downloadManager.enqueue(CreateRequest(adMetaInfoList.get(0).getDownLoadUrl()));

            queryDownloadProgress(downloadID, downloadManager);

            return downloadID;
        }

        @Override
        public void run() {
            startDownload();
        }
    }


}
