/*
 * Shows a reward dialog that asks the user to download and install an advertised app in exchange
 * for coins. onCreate reads the launch intent, registers listeners on several singleton
 * dispatchers, then builds the views. The claim button starts a DownloadTask on a new thread. The
 * task enqueues the APK with the system DownloadManager, polls its status, and posts progress
 * (what 102) and completion (what 103) messages to progressHandler on the main thread, which
 * rewrites the install button. The volatile downloading flag and apkFileName are shared between
 * that thread and the click handlers. When AppInstallManager reports a package, the button
 * switches to its finished state and installed and active events are reported.
 */
package com.sydedex.sdk.widget;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.DownloadManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.provider.Settings;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sydedex.sdk.R;
import com.sydedex.sdk.ad.HippoAdManager;
import com.sydedex.sdk.ad.impl.DownloadReportProxy;
import com.sydedex.sdk.callback.AdActionDispatcher;
import com.sydedex.sdk.callback.AppInstallManager;
import com.sydedex.sdk.callback.DataDispatcher;
import com.sydedex.sdk.callback.DialogActionDispatcher;
import com.sydedex.sdk.callback.DownloadDispatcher;
import com.sydedex.sdk.callback.DownloadFlagDispatcher;
import com.sydedex.sdk.callback.StatusDispatcher;
import com.sydedex.sdk.dialog.ModalDialog;
import com.sydedex.sdk.util.ApkInstaller;
import com.sydedex.sdk.util.BootReceiver;
import com.sydedex.sdk.util.PermissionRequester;
import com.sydedex.sdk.util.SdkUtils;
import com.sydedex.sdk.util.serviceutil.AppUsageUtil;
import com.sydedex.sdk.util.serviceutil.MyAppService;
import com.tencent.ep.shanhuad.adpublic.models.AdMetaInfo;
import com.tencent.qqpim.discovery.AdDisplayModel;

public class HippoAdFactoryDialog extends Activity {

    /**
     * Supplied later through the DataDispatcher listener, not the intent, so it stays null until
     * that callback fires; the claim button does nothing while it is null.
     */
    private AdMetaInfo adMetaInfo;
    /**
     * Read from the "adDisplayModel" parcelable extra in readIntent and passed along with
     * adMetaInfo on every DownloadReportProxy report.
     */
    private AdDisplayModel displayModel;
    private BootReceiver bootReceiver;
    private RelativeLayout rootLayout;
    private ImageView closeButton;
    private Button installButton;
    private Handler progressHandler;
    /**
     * Volatile because it is written by the download thread and read by click handlers on the main
     * thread; it blocks a second download and the install click while a transfer runs.
     */
    private volatile boolean downloading = false;
    /**
     * Set by buildRequest on the download thread and read later to locate the finished APK for
     * installation.
     */
    private String apkFileName = null;
    /**
     * Seeded with 1000 in onCreate, so the first install click passes the 1500 ms gap check
     * because the current time is far larger.
     */
    private long lastClickTime;
    private double coinCount;
    private String coinUnit;
    /**
     * Seconds-like count from the "times" extra, defaulting to 30, passed to MyAppService both as
     * an intent extra and to startTracking.
     */
    private int activityTime;
    private String desc;
    private String showType;
    private static final int REQUEST_OVERLAY = 1234;
    private boolean serviceBound = false;
    private MyAppService appService;
    /**
     * Once bound, starts tracking the advertised package for activityTime; if the service drops,
     * it stops the service and clears the reference.
     */
    private ServiceConnection serviceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            appService = ((MyAppService.LocalBinder) service).getService();
            // 开始追踪应用
            appService.startTracking(activityTime, adMetaInfo.getPackageName(), serviceConnection);
        }

        @Override
        public void onServiceDisconnected(ComponentName name) {
            if (appService != null) {
                appService.stopSelf();
            }
            appService = null;

        }
    };

    /**
     * Replaces whatever listener AppInstallManager held before, so only the most recently created
     * dialog receives install notifications.
     */
    private void listenForInstall() {
        AppInstallManager.getInstance().setListener(new AppInstallManager.AppInstallListener() {
            @Override
            public void listener(String pkg) {
                if (!TextUtils.isEmpty(pkg)) {
                    // Strips everything up to the first colon, e.g. "package:com.x" logs "com.x";
                    // with no colon indexOf returns -1, so the whole string is kept.
                    SdkUtils.logError("单个试玩 包名 =" + pkg.substring(pkg.indexOf(":") + 1));

                    // Posted to the button so the UI change and reports run on the main thread,
                    // since this code does not fix which thread the callback arrives on.
                    installButton.post(new Runnable() {
                        @Override
                        public void run() {
                            installButton.setTextSize(15f);
                            installButton.setText("安装完成");
                            installButton.setBackgroundResource(R.drawable.sdk_btn_download);
                            if (!TextUtils.isEmpty(pkg)) {
                                //上报安装完成
                                DownloadReportProxy.reporttinstalled(adMetaInfo, displayModel);
                                Log.e("激励", "安装成功");
                                DownloadReportProxy.reportrtActive(adMetaInfo, displayModel);
                                // Falls back to an empty package name when adMetaInfo has not
                                // arrived yet.
                                HippoAdManager.getInstance(HippoAdFactoryDialog.this).onInstalled(adMetaInfo == null ? "" : adMetaInfo.getPackageName(), "app");
                                Log.e("激励", "激活成功");
                            }
                        }
                    });
                }
            }
        });
    }

    /**
     * Opens the package from adMetaInfo, not the pkg argument, after binding the tracking service;
     * if usage access is missing, it only requests it and returns.
     */
    private void launchApp(String pkg) {

        // 权限请求
        PermissionRequester requester = new PermissionRequester(this);

        // 检查是否有使用情况访问权限，若没有则跳转到设置界面
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && !AppUsageUtil.hasRecentUsage(this) && AppUsageUtil.canOpenUsageSettings(this)) {
            // Returning here means neither the tracking service nor the target app starts until
            // launchApp is called again.
            requester.requestUsageAccess(SdkUtils.getAppLabel(this, SdkUtils.getPackageName(this)), "123");

            return;
        }
        // 绑定追踪服务
        Intent intent = new Intent(this, MyAppService.class);
        intent.putExtra("activityTime", activityTime);

        // serviceBound is set as soon as bindService is requested, whether or not the connection
        // later succeeds.
        if (serviceConnection != null) {
            bindService(intent, serviceConnection, Context.BIND_AUTO_CREATE);
            serviceBound = true;
        }
        // 启动其他 APP 主 Activity

        startActivity(getPackageManager().getLaunchIntentForPackage(adMetaInfo.getPackageName()));

    }

    @SuppressLint("HandlerLeak")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hippo_coarlvideo_dialog);
        // Must run before initViews, which builds its texts from desc, coinCount and coinUnit.
        readIntent();
        showType = "show";
        lastClickTime = 1000;
        SdkUtils.logError("进入 HippoAdFactoryDialog  ");
        // adMetaInfo is filled only through this callback, so the download and claim paths depend
        // on it having fired.
        DataDispatcher.getInstance().setListener(new DataDispatcher.DataListener() {
            @Override
            public void onData(AdMetaInfo metaInfo) {
                SdkUtils.logError("AdMetaInfo  " + metaInfo);
                adMetaInfo = metaInfo;

            }
        });
        // Downloads started here run the same DownloadTask as the claim button, and DownloadTask
        // itself sets downloading.
        DownloadDispatcher.getInstance().setListener(new DownloadDispatcher.DownloadListener() {
            @Override
            public void onDownload(AdMetaInfo adInfo, String adType) {
                new Thread(new DownloadTask(HippoAdFactoryDialog.this, adInfo)).start();
            }
        });
        // Bound to the main looper so the download thread can update the button: 102 shows arg1 as
        // a percentage, and 103 switches to the "安装应用" install state that onInstallClick checks
        // for.
        progressHandler = new Handler(getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 102) {
                    SdkUtils.logError("接收" + msg.arg1);
                    installButton.setText(msg.arg1 + "%");
                } else if (msg.what == 103) {
                    installButton.setTextSize(15f);
                    installButton.setText("安装应用");
                    installButton.setBackgroundResource(R.drawable.sdk_btn_anzhuanglq);
                }
            }
        };

        initViews();
        listenForInstall();
    }


    /**
     * 初始化视图
     */
    private void initViews() {
        // The reward text and the install button state set up here are what the click handlers
        // later compare against.
        TextView textViewThree = findViewById(R.id.three_tip_tv);
        TextView oneText = findViewById(R.id.one_tx);
        TextView textViewTwo = findViewById(R.id.two_tx);
        oneText.setText("安装" + desc);
        rootLayout = findViewById(R.id.hippo_adfactory_dialog_relat);
        // The root layout is disabled, so touches on it do not trigger any click behavior of its
        // own.
        rootLayout.setEnabled(false);
        closeButton = findViewById(R.id.dialog_close);
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        installButton = findViewById(R.id.install_btn);
        installButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onInstallClick();
            }
        });
        Button mLingquBtn = findViewById(R.id.lingqu_btn);
        mLingquBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adMetaInfo != null) {
                    // An app that is already installed just closes the dialog. Otherwise,
                    // downloading is set before the thread starts so that a quick second tap shows
                    // the toast instead of starting a second download.
                    if (SdkUtils.isPackageInstalled(HippoAdFactoryDialog.this, adMetaInfo.getPackageName())) {
                        finish();
                    } else if (!downloading) {
                        downloading = true;
                        new Thread(new DownloadTask(HippoAdFactoryDialog.this, adMetaInfo)).start();
                    } else {
                        Toast.makeText(HippoAdFactoryDialog.this, "请您先下载安装应用", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });

        textViewThree.setText("下载app才能获取奖励");

        // coinCount is a double, so 5 coins gives "领取5.0" plus the unit; the range 2 to length+2,
        // here 2..5, covers "5.0" right after the two-character prefix for the orange style.
        String reward = "领取" + coinCount + coinUnit;
        SdkUtils.setStyledText(this, textViewTwo, reward, 2, ("" + coinCount).length() + 2, 0xFFFF8033, 1.0f);
    }

    /**
     * Inner class, so it writes the outer downloading and apkFileName fields and posts to
     * progressHandler; a new instance is used for each download.
     */
    public class DownloadTask implements Runnable {
        private long downloadId;
        private AdMetaInfo adInfo;
        private Context context;
        public DownloadTask(Context context, AdMetaInfo adInfo) {
            this.context = context;
            this.adInfo = adInfo;
        }

        @Override
        public void run() {
            download();
        }

        /**
         * Runs synchronously on the calling thread and returns only after polling ends; the result
         * is 0 when adInfo is null and nothing is enqueued.
         */
        private long download() {
            DownloadManager downloadManager = (DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE);
            downloading = true;
            if (adInfo != null) {
                DownloadReportProxy.reportStartDownload(adInfo, displayModel);

                downloadId = downloadManager.enqueue(buildRequest(adInfo.getDownLoadUrl()));

                // 轮询下载进度
                pollProgress(downloadId, downloadManager);
            }
            return downloadId;
        }

        /**
         * 构建下载任务
         *
         * @param url 下载 URL
         * @return DownloadManager.Request
         */
        private DownloadManager.Request buildRequest(String url) {
            DownloadManager.Request request = new DownloadManager.Request(Uri.parse(url));
            request.setAllowedOverRoaming(false);
            String md5 = SdkUtils.md5(adInfo.getDownLoadUrl());
            long currentTimeMillis = System.currentTimeMillis();
            // The name is the MD5 of the URL plus the current millis, e.g. "<md5>_<millis>.apk",
            // so repeated downloads of one URL do not overwrite each other.
            apkFileName = md5 + "_" + currentTimeMillis + ".apk";
            // 保存到公共下载目录
            request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, apkFileName);
            return request;
        }

        /**
         * 轮询更新进度
         *
         * @param downloadId      下载 ID
         * @param downloadManager DownloadManager
         */
        private void pollProgress(final long downloadId, final DownloadManager downloadManager) {
            // Loops until the status is SUCCESSFUL or FAILED, or a query throws. PENDING and
            // PAUSED only repeat the query.
            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(downloadId);
            boolean flag = true;
            while (flag) {
                try {
                    Cursor cursor = downloadManager.query(query);
                    if (cursor != null && cursor.moveToFirst()) {
                        int status = cursor.getInt(cursor.getColumnIndex(DownloadManager.COLUMN_STATUS));

                        switch (status) {
                            case DownloadManager.STATUS_PENDING:
                                // 等待下载
                                break;
                            case DownloadManager.STATUS_PAUSED:
                                // 下载暂停
                                break;
                            case DownloadManager.STATUS_RUNNING:
                                // 正在下载
                                long totalBytes = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));
                                long downloadBytes = cursor.getLong(cursor.getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));

                                // Multiplies before dividing so integer division keeps precision,
                                // e.g. 3,000,000 of 12,000,000 bytes gives 300,000,000 /
                                // 12,000,000 = 25. An unknown total (0 or -1) reports 0.
                                int progress = totalBytes > 0 ? (int) (downloadBytes * 100 / totalBytes) : 0;
                                StatusDispatcher.getInstance().dispatchProgress(progress);

                                if (adInfo != null) {
                                    // arg1 carries the percent, and the handler reads only arg1
                                    // and what.
                                    Message message = progressHandler.obtainMessage(102, progress, 0, adInfo);
                                    message.what = 102;
                                    progressHandler.sendMessage(message);
                                }

                                break;
                            case DownloadManager.STATUS_SUCCESSFUL:
                                // 下载完成
                                flag = false;
                                downloading = false;
                                // Resolves the same apkFileName that buildRequest chose, so the
                                // install targets the file just downloaded.
                                String uriStr = ApkInstaller.getApkPath(apkFileName);
                                if (adInfo != null) {
                                    DownloadReportProxy.reportDownloadFinish(adInfo, apkFileName, displayModel);
                                    ApkInstaller.install(Uri.parse(uriStr), context);
                                    // Message 103 puts the button into the "安装应用" state, so a
                                    // later click can reinstall from the local file.
                                    Message message = progressHandler.obtainMessage(103, 0, 0, adInfo);
                                    message.what = 103;
                                    progressHandler.sendMessage(message);
                                }
                                break;
                            case DownloadManager.STATUS_FAILED:
                                // 下载失败
                                flag = false;
                                downloading = false;
                                break;
                        }
                    }
                    // The cursor is closed on every pass so repeated queries in the loop do not
                    // leak cursors.
                    if (cursor != null) {
                        cursor.close();
                    }
                } catch (Exception e) {
                    // Any exception, including a missing column, ends polling and clears
                    // downloading so a new download can be started.
                    SdkUtils.logError(" e.getMessage()  =" + e.getMessage());
                    downloading = false;
                    e.printStackTrace();
                    flag = false;
                }
            }
        }
    }
    /**
     * 安装点击
     */
    private void onInstallClick() {
        //  点击频率检测
        if (System.currentTimeMillis() - lastClickTime > 1500 && !downloading) {
            // Clicks within 1500 ms of the last accepted one, or during a download, fall through
            // to the "downloading" toast instead.
            lastClickTime = System.currentTimeMillis();
            // The action depends on the label: after message 103 it installs the saved APK if the
            // file exists, after an install it closes, and otherwise it signals
            // DownloadFlagDispatcher.
            if (installButton.getText().equals("安装应用")) {
                String localUrl = ApkInstaller.getApkPath(apkFileName);
                if (!downloading && SdkUtils.fileExists(localUrl)) {
                    Uri uri = Uri.parse(localUrl);
                    ApkInstaller.install(uri, this);
                }
            } else {
                if (installButton.getText().equals("安装完成")) {
                    finish();
                } else {
                    DownloadFlagDispatcher.getInstance().dispatchDownloadFlag(true);
                }


            }
        } else {
            Toast.makeText(this, "正在下载中...", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 读取 intent 内容
     */
    private void readIntent() {
        // getExtras is read directly, so the launching intent must carry the "adDisplayModel"
        // parcelable.
        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        desc = intent.getStringExtra("desc");
        // Read as an int with default 0 and then widened into the double field.
        coinCount = intent.getIntExtra("nShowCoins", 0);
        coinUnit = intent.getStringExtra("nShowNames");
        activityTime = intent.getIntExtra("times", 30);
        displayModel = bundle.getParcelable("adDisplayModel");
        SdkUtils.logError("-------------onDestroy" + displayModel.toString());

    }

    /**
     * Shows a confirmation before leaving. Confirming dismisses it, sends completion code 1 and a
     * "video" install event carrying showType, then finishes this Activity; cancelling only
     * dismisses it.
     */
    public void showExitDialog(Context context) {
        final ModalDialog dialog = new ModalDialog(context, true);
        dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        View exitView = View.inflate(context, R.layout.jl_dialog_tip_layout, null);
        ((TextView) exitView.findViewById(R.id.dialog_title)).setText("退出界面将无法获取奖励哦，是否退出");
        TextView coinText = exitView.findViewById(R.id.dialog_coin);
        coinText.setText("+" + coinCount + coinUnit);
        coinText.setVisibility(coinCount > 0 ? View.VISIBLE : View.GONE);
        // This second check decides the final visibility: the coin text shows for any nonzero
        // amount and hides for 0.
        if (coinCount != 0.0f) {
            coinText.setVisibility(View.VISIBLE);
        } else {
            coinText.setVisibility(View.GONE);
        }
        Button backBtn = exitView.findViewById(R.id.dialog_b_space);
        backBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // 给完成码
                DialogActionDispatcher.getInstance().dispatchCode(1);

                AdActionDispatcher.getInstance().dispatchInstallEvent("video", true, "广告播放完毕", showType);
                finish();
            }
        });
        Button cancelBtn = exitView.findViewById(R.id.dialog_b_cancel);
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setCustomView(exitView);
        dialog.show();

    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 处理悬浮窗权限请求结果
        if (requestCode == REQUEST_OVERLAY && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // On API 23 and later, launching the target app is gated on the overlay permission
            // being granted; a denial only shows a toast.
            if (!Settings.canDrawOverlays(this)) {
                Toast.makeText(this, "未获取到悬浮窗权限", Toast.LENGTH_SHORT).show();
            } else {
                launchApp(adMetaInfo.getPackageName());
            }
        }
    }


    @Override
    public void onStart() {
        super.onStart();
        // The null check keeps repeated onStart calls from registering a second receiver for the
        // same lifetime.
        if (bootReceiver == null) {
            bootReceiver = new BootReceiver();
            IntentFilter intentFilter = new IntentFilter();
            // 添加监听的 Action
            intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
            intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
            // 添加数据监听
            intentFilter.addDataScheme("package");
            registerReceiver(bootReceiver, intentFilter);
        }
    }

    @Override
    public void onDestroy() {
        // Unregisters only a receiver that onStart actually registered.
        if (bootReceiver != null) {
            //在Activity结束时移除监听器
            unregisterReceiver(bootReceiver);
        }
        SdkUtils.logError("-------------onDestroy");

        super.onDestroy();

    }

}
