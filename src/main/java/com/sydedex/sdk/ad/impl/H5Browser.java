/*
 * Handles clicks on ads passed in through the ad library's browser listener. Depending on the ad's
 * fields, a click opens a link or web page, starts or downloads the advertised app, or runs a
 * reward-video flow. It can also download an APK with DownloadManager, poll its progress into a
 * dialog, install it and report each stage. The instance registers itself for app-wide activity
 * lifecycle callbacks so it can track the resumed activity, which the permission prompt and
 * download dialog use as their host. Download and install completion are caught by broadcast
 * receivers that unregister themselves once they see their own id or package. close() removes the
 * lifecycle registration and any receivers still registered.
 */
package com.sydedex.sdk.ad.impl;

import android.app.Activity;
import android.app.Application;
import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.google.gson.Gson;
import com.sydedex.sdk.model.AdInfo;
import com.sydedex.sdk.config.AdReportData;
import com.sydedex.sdk.callback.AdEventDispatcher;
import com.sydedex.sdk.callback.DataDispatcher;
import com.sydedex.sdk.callback.DownloadDispatcher;
import com.sydedex.sdk.callback.DownloadFlagDispatcher;
import com.sydedex.sdk.callback.ShowDispatcher;
import com.sydedex.sdk.callback.SplashDataDispatcher;
import com.sydedex.sdk.ad.Constant;
import com.sydedex.sdk.ad.HippoAdManager;
import com.sydedex.sdk.db.TaskInfoDao;
import com.sydedex.sdk.dialog.DownloadDialog;
import com.sydedex.sdk.monitor.MonitorService;
import com.sydedex.sdk.report.AdReporter;
import com.sydedex.sdk.util.ApkInstaller;
import com.sydedex.sdk.util.PermissionRequester;
import com.sydedex.sdk.util.SdkUtils;
import com.sydedex.sdk.view.WebViewActivity;
import com.sydedex.sdk.widget.HippoAdFactoryDialog;
import com.tencent.ep.shanhuad.adpublic.H5BrowserListener;
import com.tencent.ep.shanhuad.adpublic.models.AdMetaInfo;
import com.tencent.qqpim.discovery.AdDisplayModel;
import com.tmsdk.module.coin.TMSDKContext;

import java.io.Closeable;
import java.io.File;

public class H5Browser implements Application.ActivityLifecycleCallbacks, SplashDataDispatcher.SplashDataListener, H5BrowserListener, Closeable {
    /**
     * Set on resume and cleared on pause, so it is non-null only while some activity is in the
     * foreground.
     */
    private Activity currentActivity;
    /**
     * Always the library's application context, whatever context the constructor receives.
     */
    private Context             mContext;
    /**
     * Bound to the looper of the thread that builds this object; progress polling runs on it.
     */
    private Handler             taskHandler;
    /**
     * Assigned only when a real download is enqueued; showProgress and the completion receiver
     * read it.
     */
    private DownloadManager     downloadManager;
    private PermissionRequester permissionRequester;
    private BroadcastReceiver downloadBroadcastReceiver;
    private long              downloadID;
    /**
     * Last computed progress, 0 to 100; polling stops reposting once it reaches 100.
     */
    private int               percent;
    /**
     * Created in showTipsDialog; showProgress pushes each new percentage into it.
     */
    private DownloadDialog    taskDialog;
    /**
     * Time of the last accepted video-ad click, used for the 2000 ms click guard.
     */
    private long              mLastClickTime;
    private BroadcastReceiver installBroadcastReceiver;
    /**
     * Only read here; while true, a video-ad click shows a toast instead of starting the flow.
     */
    public  boolean           isDowning = false;
    /**
     * Latest display model, replaced both by openAppDetailPage and by the splash-data callback,
     * and passed to every download report.
     */
    private AdDisplayModel    displayModel;
    /**
     * This value and the next two are passed unchanged as extras to the reward dialog.
     */
    private int nShowCoins=20;
    private String nShowNames="元";
    private int times=30;
    /**
     * Stays null when the constructor gets a null context, in which case close skips
     * unregistering.
     */
    private Application       mApp;

    public H5Browser(Context context){
        this.mContext = TMSDKContext.getApplicationContext();
        this.taskHandler = new myHandler();
        // With a null context nothing is registered, so currentActivity stays null for this
        // instance.
        if (context == null) {
            return;
        }
        Application app;
        // Either branch yields the Application, so the callbacks cover every activity of the
        // process.
        if (context instanceof Application) {
            app = (Application) context;
        } else {
            app = (Application) context.getApplicationContext();
        }
        app.registerActivityLifecycleCallbacks(this);
        this.mApp = app;
    }

    @Override
    public void openAppDetailPage(final AdMetaInfo model, AdDisplayModel mCoralRequestResult) {
        SdkUtils.log("openAppDetailPage");
        this.displayModel=mCoralRequestResult;
        Log.e("上报3"," --------"+displayModel.packageName);
        // The model goes to splash-data listeners before any routing decision.
        SplashDataDispatcher.getInstance().dispatchSplashData(displayModel);
        // Without a videoUrl: if jumpUrl is empty and a download URL exists, the app is started
        // when installed and otherwise reported and sent to download; if jumpUrl is set, it opens
        // with ACTION_VIEW; if both are missing, nothing happens.
        if (TextUtils.isEmpty(mCoralRequestResult.videoUrl)){
            String jumpUrl=mCoralRequestResult.jumpUrl;
            if(TextUtils.isEmpty(jumpUrl) && mCoralRequestResult.appDownloadUrl!=null){
                if (SdkUtils.isPackageInstalled(mContext, model.getPackageName())) {
                    AdEventDispatcher.getInstance().dispatchStartApp(model, model.getPackageName(), displayModel);
                } else {
                    AdReporter.getInstance(mContext).reportAd(model, "点击", "");
                    AdEventDispatcher.getInstance().dispatchDownload(model, model.getPackageName(), displayModel);
                }
            }else if(!TextUtils.isEmpty(jumpUrl)){
                Intent intent=new Intent(Intent.ACTION_VIEW);
                // NEW_TASK is required because the intent starts from an application context, not
                // an activity.
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                Uri uri=Uri.parse(mCoralRequestResult.jumpUrl);
                intent.setData(uri);
                TMSDKContext.getApplicationContext().startActivity(intent);
            }

        }else{
            // Example: a click 1500 ms after the last accepted one fails the check and only shows
            // a toast; mLastClickTime changes only on accepted clicks.
            if (System.currentTimeMillis() - mLastClickTime > 2000) {
                if(!isDowning){
                    toMyAdMetaInfo(model);
                    // Both listeners are set before dispatchShow(true) at the end of this branch.
                    // A successful show opens the reward dialog and raises the download flag, and
                    // that flag in turn dispatches the ad data and a "video" download.
                    ShowDispatcher.getInstance().setListener(new ShowDispatcher.ShowListener() {
                        @Override
                        public void listener(boolean isShowSucceed) {
                            if(isShowSucceed){
                                Intent intent=new Intent(mContext, HippoAdFactoryDialog.class);
                                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                // The display model goes in the Bundle as a Parcelable; the other
                                // values are plain intent extras.
                                Bundle bundle = new Bundle();
                                intent.putExtra("desc", model.desc);
                                intent.putExtra("nShowCoins",nShowCoins);
                                intent.putExtra("nShowNames",nShowNames);
                                intent.putExtra("times",times);
                                bundle.putParcelable("adDisplayModel", displayModel);
                                intent.putExtras(bundle);
                                mContext.startActivity(intent);
                                DownloadFlagDispatcher.getInstance().dispatchDownloadFlag(true);
                            }
                        }
                    });
                    DownloadFlagDispatcher.getInstance().setListener(new DownloadFlagDispatcher.DownloadFlagListener() {
                        @Override
                        public void listener(boolean isShowSucceed) {
                            if (isShowSucceed) {
                                SdkUtils.log("HippoCoralDialogIsDownloadListener  ");
                                DataDispatcher.getInstance().dispatchData(model);
                                DownloadDispatcher.getInstance().dispatchDownload(model, "video");
                            }
                        }
                    });
                    SdkUtils.log("激励视频  " + model);
                    // The click is reported, and its time is stored, before the reward chain is
                    // triggered.
                    AdReporter.getInstance(mContext).reportAd(model, "点击", "video");
                    mLastClickTime = System.currentTimeMillis();
                    HippoAdManager.getInstance(mContext).onVideoComplete();
                    ShowDispatcher.getInstance().dispatchShow(true);
                }else{
                    showToast("正在下载中...");
                }
            }else{
                showToast("正在下载中...");
            }

        }

    }

    /**
     * Copies only title, description, image, package name and download URL into a new AdInfo.
     */
    public AdInfo toMyAdMetaInfo(AdMetaInfo model) {
        AdInfo adInfo=new AdInfo();
        String packageName=model.getPackageName();
        String appDownloadUrl=model.getDownLoadUrl();
        adInfo.title = model.title;
        adInfo.desc = model.desc;
        adInfo.image = model.image;
        adInfo.packageName =packageName;
        adInfo.appDownloadUrl=appDownloadUrl;
        return adInfo;
    }

    @Override
    public void openH5(String jumpUrl) {//广告跳转页面
        SdkUtils.log("openH5");
        // An empty or null URL opens nothing.
        if (!TextUtils.isEmpty(jumpUrl)) {
            Intent mIntent = new Intent(mContext, WebViewActivity.class);
            mIntent.putExtra("Url", jumpUrl);
            mIntent.putExtra("Title", "");
            mIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            mContext.startActivity(mIntent);
        }
    }

    /**
     * Splash-data callback; later download reports use whichever model arrived most recently.
     */
    @Override
    public void listener(AdDisplayModel mRequestResult) {
        this.displayModel=mRequestResult;
    }

    /**
     * Polls progress starting after 1 s and registers a completion receiver for this download id
     * alone.
     */
    private void listenerDownLoad(final long downloadId, final AdMetaInfo mStyleAdEntity, final String install_path, final String type) {
        try {
            IntentFilter filter = new IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
            // Reset so that 100 left over from an earlier download does not stop polling of this
            // one.
            percent = 0;
            progressRunnable progressRunnable = new progressRunnable(downloadId);
            taskHandler.postDelayed(progressRunnable, 1000);
            downloadBroadcastReceiver = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    long id = intent.getExtras().getLong(DownloadManager.EXTRA_DOWNLOAD_ID);
                    // Completion broadcasts for other ids are ignored, and the receiver stays
                    // registered for them.
                    if (id == downloadId) {
                        mContext.unregisterReceiver(this);
                        Uri uri = downloadManager.getUriForDownloadedFile(downloadId);
                        if (uri == null) { // the download failed: no success to report, no file to install
                            taskHandler.removeCallbacks(progressRunnable);
                            return;
                        }
                        // The install receiver is registered before the installer starts, so the
                        // package-added broadcast cannot arrive first.
                        listenerInstall(mStyleAdEntity, type);
                        DownloadReportProxy.reportDownloadFinish(mStyleAdEntity, install_path, displayModel);
                        AdReporter.getInstance(mContext).reportAd(mStyleAdEntity, "下载成功", "");
                        ApkInstaller.install(uri, context);
                    }
                }
            };
            mContext.registerReceiver(downloadBroadcastReceiver, filter);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Matches package-added and package-replaced broadcasts, whose data has the form
     * package:<name>.
     */
    private void listenerInstall(final AdMetaInfo mStyleAdEntity, final String type) {
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REPLACED);
        filter.addDataScheme("package");
        installBroadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                Uri data = intent.getData();
                // Example: data package:com.example.app gives com.example.app, which must equal
                // the ad's package; any other package leaves the receiver waiting.
                if (data == null || !TextUtils.equals(data.getSchemeSpecificPart(), mStyleAdEntity.getPackageName())) {
                    return;
                }
                // Unregistering first means a later replace broadcast for the same package is not
                // reported twice.
                mContext.unregisterReceiver(this);
                showToast("应用广告安装成功上报");
                DownloadReportProxy.reporttinstalled(mStyleAdEntity, displayModel);
                AdReporter.getInstance(mContext).reportAd(mStyleAdEntity, "安装", type);
                startAdApp(mStyleAdEntity, type);
                // A task record is saved only once per uniqueKey, so reinstalling the same ad
                // writes nothing new.
                if (!TaskInfoDao.getInstance(mContext).existsByUniqueKey(mStyleAdEntity.uniqueKey)) {
                    AdReportData mLuckyReportData = new AdReportData();
                    mLuckyReportData.setADname(mStyleAdEntity.title);
                    mLuckyReportData.setAdPackageName(mStyleAdEntity.getPackageName());
                    mLuckyReportData.setAppPackName(SdkUtils.getPackageName(mContext));
                    mLuckyReportData.setCoralChannelName(mContext.getApplicationInfo().packageName);
                    mLuckyReportData.setAdType("COIN_DOWNLOAD_APP_AD");
                    mLuckyReportData.setAdUniqueKey(mStyleAdEntity.uniqueKey);
                    mLuckyReportData.setChannelId(Constant.subChannel);
                    // The same MD5 of the download URL also names the APK file in downloadApk.
                    mLuckyReportData.setAdDownUrlMd5(SdkUtils.md5(mStyleAdEntity.getDownLoadUrl()));
                    TaskInfoDao.getInstance(mContext).saveOrUpdate(mLuckyReportData);
                }

            }
        };
        mContext.registerReceiver(installBroadcastReceiver, filter);
    }

    /**
     * Reposts itself every 800 ms while percent is below 100; the completion receiver removes it
     * when the download yields no file.
     */
    class progressRunnable implements Runnable {
        private long downloadId = 0;

        progressRunnable(long downloadId) {
            this.downloadId = downloadId;
        }

        public void run() {
            try {
                if (percent < 100) {
                    showProgress(downloadId);
                    taskHandler.postDelayed(this, 800);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void showProgress(long downloaded_id) {
        try {
            DownloadManager.Query query = new DownloadManager.Query();
            // An id of 0 is skipped and no query runs.
            if (downloaded_id != 0) {
                query.setFilterById(downloaded_id);
                Cursor cursor = downloadManager.query(query);
                try {
                    if (cursor != null && cursor.moveToFirst()) {
                        int columnIndexTotalSize = cursor
                                .getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES);
                        int columnIndexSoFar = cursor
                                .getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR);
                        long totalSize = cursor.getLong(columnIndexTotalSize);
                        long downloadedSoFar = cursor.getLong(columnIndexSoFar);
                        // Example: 3,000,000 of 12,000,000 bytes gives 25.0, so percent becomes
                        // 25; a non-positive total, as before the size is known, gives 0.
                        float num = totalSize > 0 ? ((float) downloadedSoFar / (float) totalSize) * 100 : 0;
                        percent = (int) num;
                        taskDialog.updateProgress(percent);
                    }
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Adds nothing to Handler; it serves only postDelayed and removeCallbacks.
     */
    class myHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
        }
    }

    public void downloadApk(final AdMetaInfo mStyleAdEntity, String pathName, String title, final String type) {
        try {
            String url = mStyleAdEntity.getDownLoadUrl();
            // The file name is the MD5 of the URL plus .apk, so the same URL always maps to the
            // same file.
            String uuid = SdkUtils.md5(url) + ".apk";
            String path = Environment.getExternalStorageDirectory() + "/Download/" + uuid;
            // If that file already exists, it is installed directly with only an install receiver,
            // and no download reports are sent.
            if(!TextUtils.isEmpty(mStyleAdEntity.getDownLoadUrl()) && new File(path).exists()){
                Uri mLuckyApkUri = Uri.parse(path);
                ApkInstaller.install(mLuckyApkUri, mContext);
                listenerInstall(mStyleAdEntity, type);
            }else{
                DownloadReportProxy.reportStartDownload(mStyleAdEntity, displayModel);
                AdReporter.getInstance(mContext).reportAd(mStyleAdEntity, "下载开始", "");
                DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
                request.setTitle(title);
                request.setDescription(pathName);
                request.allowScanningByMediaScanner();
                // The system notification stays visible after the download completes.
                request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED);
                request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, uuid);
                // Fetched here, so it is set before listenerDownLoad and the progress polling use
                // it.
                downloadManager = (DownloadManager) mContext.getSystemService(Context.DOWNLOAD_SERVICE); //下载管理服务
                downloadID = downloadManager.enqueue(request);
                listenerDownLoad(downloadID, mStyleAdEntity, path, type);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Uses getCurrentActivity, which is null when no activity is resumed.
     */
    private void showTipsDialog(final AdMetaInfo mStyleAdEntity, final String type) {
        permissionRequester = new PermissionRequester(getCurrentActivity());
        // If the device has a usage-access settings screen but the permission is not granted, only
        // the permission request happens and no dialog is built.
        if (SdkUtils.hasUsageAccessSettings(mContext) && !SdkUtils.hasUsageStatsPermission(mContext)) { //显示授权管理弹出框
            String appName = SdkUtils.getAppLabel(mContext, SdkUtils.getPackageName(mContext));
            permissionRequester.requestUsageAccess(appName, "123");
        } else {
            taskDialog = new DownloadDialog(getCurrentActivity(), new DownloadDialog.DownloadListener() {
                @Override
                public void downLoad(AdMetaInfo mAdMetaInfo) {
                    downloadApk(mAdMetaInfo, "下载应用", "广告应用", type);
                }

                @Override
                public void install(final AdMetaInfo mAdMetaInfo) {
                    String url = mAdMetaInfo.getDownLoadUrl();
                    String uuid = SdkUtils.md5(url) + ".apk";
                    String path = Environment.getExternalStorageDirectory() + "/Download/" + uuid;
                    Uri mLuckyApkUri = Uri.parse(path);
                    ApkInstaller.install(mLuckyApkUri, mContext);
                    listenerInstall(mAdMetaInfo, type);
                }

                @Override
                public void startApp(AdMetaInfo mAdMetaInfo) {
                    // Does nothing when the package is not installed.
                    if (SdkUtils.isPackageInstalled(mContext, mAdMetaInfo.getPackageName())) {
                        Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(mAdMetaInfo.getPackageName());//打开一个应用根据包名
                        mContext.startActivity(intent);
                    }
                }
            });
            if (!taskDialog.isShowing()) {
                taskDialog.showAd(mStyleAdEntity);
            }
        }
    }

    private void showToast(String text) {
        Toast.makeText(mContext, text, Toast.LENGTH_SHORT).show();
    }

    /**
     * Reports activation, starts MonitorService with the ad serialized to JSON under
     * "styleAdEntity", then launches the app; any exception, including one from a package with no
     * launch intent, is only printed.
     */
    private void startAdApp(AdMetaInfo mStyleAdEntity, String type) {
        try {
            showToast("应用广告打开成功上报");
            DownloadReportProxy.reportrtActive(mStyleAdEntity, displayModel);
            AdReporter.getInstance(mContext).reportAd(mStyleAdEntity, "active", "");
            Intent service = new Intent(mContext, MonitorService.class);
            Gson gson = new Gson();
            String json = gson.toJson(mStyleAdEntity);
            service.putExtra("styleAdEntity", json);
            mContext.startService(service);
            Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(mStyleAdEntity.getPackageName());//打开一个应用根据包名
            mContext.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
    }

    @Override
    public void onActivityStarted(Activity activity) {
    }

    @Override
    public void onActivityResumed(Activity activity) {
        // Keeps the resumed activity as host for dialogs and permission requests.
        this.currentActivity = activity;
    }

    @Override
    public void onActivityPaused(Activity activity) {
        // Cleared on any pause, so a later call gets null until the next resume.
        this.currentActivity = null;
    }

    @Override
    public void onActivityStopped(Activity activity) {
    }

    @Override
    public void onActivitySaveInstanceState(Activity activity, Bundle state) {
    }

    @Override
    public void onActivityDestroyed(Activity activity) {
    }

    /**
     * 获取当前activity
     */
    public Activity getCurrentActivity() {
        Log.i("ActivityLifecycle","getCurrentActivity");
        return this.currentActivity;
    }

    /**
     *  手动销毁
     */
    public void destroyed() {
        // Only drops the activity reference; lifecycle callbacks and receivers stay registered.
        if (currentActivity != null) {
            currentActivity = null;
        }
    }

    /**
     * 实现closeable接口用于资源关闭
     */
    @Override
    public void close() {
        if (currentActivity != null) {
            currentActivity = null;
        }
        if (mApp != null) {
            mApp.unregisterActivityLifecycleCallbacks(this);
        }
        // A receiver may already have unregistered itself after firing; unregisterReceiver then
        // throws IllegalArgumentException, which is caught here.
        if (downloadBroadcastReceiver != null) {
            try {
                mContext.unregisterReceiver(downloadBroadcastReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            downloadBroadcastReceiver = null;
        }
        if (installBroadcastReceiver != null) {
            try {
                mContext.unregisterReceiver(installBroadcastReceiver);
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
            }
            installBroadcastReceiver = null;
        }
    }
}
