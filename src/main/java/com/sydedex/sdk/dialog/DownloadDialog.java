/*
 * Bottom-anchored dialog that shows an ad app's name, icon, coin reward and network state, and
 * routes clicks to a DownloadListener as download, install or open. showAd fills the views from an
 * AdMetaInfo and picks the starting state: the install button, or a full progress bar labelled to
 * open when the APK is already in the external Download folder or SdkUtils.hasApplicationInfo is
 * true for the package. updateProgress posts percentages to a Handler that swaps the button for
 * the progress bar. The progress text and bar click handlers then choose the listener call from
 * the APK file, that package check and TaskInfoDao's unique-key record. adInfo must be set by
 * showAd before any click.
 */
package com.sydedex.sdk.dialog;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sydedex.sdk.R;
import com.sydedex.sdk.ad.Constant;
import com.sydedex.sdk.db.TaskInfoDao;
import com.sydedex.sdk.util.ConfigPreferences;
import com.sydedex.sdk.util.SdkUtils;
import com.tencent.ep.shanhuad.adpublic.models.AdMetaInfo;

import java.io.File;

public class DownloadDialog {

    private Activity activity;
    private Dialog dialog;
    private View view;
    private TextView appNameText;
    private TextView networkText;
    private TextView describeText;
    private TextView contentText;
    private ImageView logoView;
    private TextView progressText;
    private TextView signText;
    private Button installButton;
    private ProgressBar progressBar;
    private String appName;
    private String description;
    private Handler progressHandler;
    private Handler callbackHandler;
    private AdMetaInfo adInfo;
    private DownloadManager downloadManager;
    private DownloadListener listener;
    /**
     * Static, so it is shared by every DownloadDialog: a show within 800 ms of another instance's
     * show is also dropped.
     */
    private static long lastClickTime = 0L;

    public DownloadDialog(Activity activity, DownloadListener listener) {
        this.activity = activity;
        this.listener = listener;
        initView();
    }

    /**
     * Only accepted calls move lastClickTime, so a burst is rejected until 800 ms have passed
     * since the first accepted call. Example: accepted at 1000, rejected at 1500 and 1700 (gaps
     * 500 and 700), accepted at 1800 (gap 800 is not below 800).
     */
    public static synchronized boolean isRepeatClick() {
        boolean isConflict = false;
        long cur = System.currentTimeMillis();
        if (cur - lastClickTime < 800) {
            isConflict = true;
        } else {
            lastClickTime = cur;
        }
        return isConflict;
    }

    @SuppressLint("HandlerLeak") private void initView() {

        // A new Handler is created on every initView call, before the early return, so
        // progressHandler exists even when the dialog was already built. It handles messages on
        // the thread that called initView, which must be the UI thread because handleMessage
        // touches views.
        progressHandler = new Handler() {
            @Override public void handleMessage(Message msg) {
                switch (msg.what) {
                    case 0:
                        // msg.obj carries the boxed Integer set by updateProgress.
                        int msgProgress = (int) msg.obj;
                        progressBar.setVisibility(View.VISIBLE);
                        progressText.setVisibility(View.VISIBLE);
                        progressBar.setProgress(msgProgress);
                        progressText.setText("下载应用中，进度 " + msgProgress + " %");
                        // While downloading, the install button is hidden and the bar and text are
                        // disabled so their clicks do nothing. At 100 they are re-enabled and the
                        // text becomes the open label.
                        installButton.setEnabled(false);
                        installButton.setVisibility(View.GONE);
                        progressBar.setEnabled(false);
                        progressText.setEnabled(false);
                        if (msgProgress == 100) {
                            progressBar.setEnabled(true);
                            progressText.setEnabled(true);
                            progressText.setText("打开");
                        }
                        break;
                }
            }
        };

        // Once the dialog exists this returns here, so repeated initView calls from showAd only
        // replace the handler.
        if (activity == null || activity.isFinishing() || dialog != null) {
            return;
        }

        dialog = new Dialog(activity, R.style.HippoTaskDialog);
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
        }

        LayoutInflater inflater = activity.getLayoutInflater();
        view = inflater.inflate(R.layout.hippo_task_dialog, null);

        appNameText = (TextView) view.findViewById(R.id.hp_tv_app_name);
        describeText = (TextView) view.findViewById(R.id.hp_tv_describe);
        networkText = (TextView) view.findViewById(R.id.hp_tv_network);
        contentText = (TextView) view.findViewById(R.id.hp_tv_content);
        signText = (TextView) view.findViewById(R.id.hp_tv_sign);
        logoView = (ImageView) view.findViewById(R.id.hp_iv_app_logo);
        progressBar = (ProgressBar) view.findViewById(R.id.hp_progressbar);
        progressText = (TextView) view.findViewById(R.id.hp_tv_progress);
        installButton = (Button) view.findViewById(R.id.hp_btn_install);

        networkText.setText("安装一周不卸载，签到赚更多金币");

        if (appName != null) {
            appNameText.setText(appName);
        }
        if (description != null) {
            describeText.setText(description);
        }

        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);

        // The install button always calls downLoad, without the file and package checks that the
        // progress views apply.
        installButton.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                if (listener != null) {
                    listener.downLoad(adInfo);
                }
            }
        });
        setClickListeners();


    }

    /**
     * Callable from any thread: the value is posted to progressHandler and applied when that
     * handler's thread processes it.
     */
    public void updateProgress(int progress) {
        if (progressHandler != null) {
            Message msg = Message.obtain();
            msg.obj = progress;
            msg.what = 0;
            progressHandler.sendMessage(msg);
        }
    }

    public void setCallbackHandler(Handler handler) {
        callbackHandler = handler;
    }

    /**
     * adInfo is replaced before the finishing and repeat-click checks, so a rejected call still
     * changes which ad later clicks act on.
     */
    public void showAd(final AdMetaInfo adInfo) {
        initView();
        this.adInfo = adInfo;
        if (progressText != null) {
            progressText.setEnabled(true);
        }
        if (activity == null || activity.isFinishing() || isRepeatClick()) {
            return;
        }

        if (dialog == null) {
            initView();
        }

        // Mobile connected with Wi-Fi info present but disconnected gives the metered warning. Any
        // connected Wi-Fi gives the Wi-Fi label. Everything else, including mobile connected with
        // no Wi-Fi info, gives the error label. A null manager keeps the text set in initView.
        ConnectivityManager manager = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        if (manager != null) {
            NetworkInfo mobileInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
            NetworkInfo wifiInfo = manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            if (mobileInfo != null && mobileInfo.isConnected() && wifiInfo != null && !wifiInfo.isConnected()) {
                networkText.setText("(当前网络为非wifi环境，可能会消耗流量)");
                networkText.setTextColor(Color.parseColor("#eda6a6"));
            } else if (wifiInfo != null && wifiInfo.isConnected()) {
                networkText.setText("(当前网络为wifi环境，请放心使用)");
                networkText.setTextColor(Color.parseColor("#bfbfbf"));
            } else {
                networkText.setText("(当前网络异常)");
                networkText.setTextColor(Color.parseColor("#eda6a6"));
            }
        }
        appNameText.setText(adInfo.title);

        // A stored TaskCoinNum of 0, or no stored value, falls back to Constant.coinNumber.
        // Example: stored 50 shows +50, while stored 0 shows the constant.
        int coinNum = ConfigPreferences.getInt("TaskCoinNum", 0) == 0 ? Constant.coinNumber : ConfigPreferences.getInt("TaskCoinNum", 0);

        contentText.setText("安装+" + coinNum);
        describeText.setText(R.string.task_direction);
        // A null icon skips the load, so logoView keeps whatever image it already had.
        final String icon = adInfo.icon;
        if (adInfo.icon != null) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    Glide.with(activity).load(icon).into(logoView);
                }
            });
        }

        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
            // After showing, the window is widened to full width and its height wraps the content.
            WindowManager.LayoutParams layoutParams = dialog.getWindow().getAttributes();
            layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            dialog.onWindowAttributesChanged(layoutParams);
        }

        // The APK path is the md5 of the download URL plus ".apk" in the external Download folder.
        // The click handlers check the same path. An ad with neither shows the install button.
        installButton.setEnabled(true);
        // The default state is restored on every showAd, so a reused dialog does not carry the
        // previous ad's progress into the next ad.
        installButton.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
        progressText.setVisibility(View.GONE);
        String fileName = SdkUtils.md5(adInfo.getDownLoadUrl()) + ".apk";
        String destPath = Environment.getExternalStorageDirectory() + "/Download/" + fileName;
        if (!TextUtils.isEmpty(adInfo.getDownLoadUrl()) && (new File(destPath)).exists()) {
            installButton.setEnabled(false);
            installButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(100);
            progressText.setVisibility(View.VISIBLE);
            progressText.setText("打开");
        }

        // This runs after the file check, so a package reported by hasApplicationInfo shows the
        // open state even with no APK on disk.
        if (SdkUtils.hasApplicationInfo(activity,adInfo.getPackageName())) {
            installButton.setEnabled(false);
            installButton.setVisibility(View.GONE);
            progressBar.setVisibility(View.VISIBLE);
            progressBar.setProgress(100);
            progressText.setVisibility(View.VISIBLE);
            progressText.setText("打开");
        }
    }

    public void dismiss() {
        if (dialog != null) {
            dialog.cancel();
        }
    }

    /**
     * Both handlers read adInfo and query TaskInfoDao at click time, so they act on the ad from
     * the latest showAd and on the current task record.
     */
    public void setClickListeners() {
        progressText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // 根据本地APK、安装状态和任务记录决定下载、安装或启动
                    String fileName = SdkUtils.md5(adInfo.getDownLoadUrl()) + ".apk";
                    String destPath = Environment.getExternalStorageDirectory() + "/Download/" + fileName;
                    boolean exist = TaskInfoDao.getInstance(activity).existsByUniqueKey(adInfo.uniqueKey);
                    // With the APK on disk: package reported and no record gives downLoad, package
                    // not reported gives install, and package reported with a record gives
                    // startApp. Without the APK, only a reported package leads anywhere: no record
                    // gives downLoad, a record gives startApp, and otherwise the click does
                    // nothing.
                    if (!TextUtils.isEmpty(adInfo.getDownLoadUrl()) && (new File(destPath)).exists()) {
                        if (SdkUtils.hasApplicationInfo(activity,adInfo.getPackageName()) && !exist) {
                            listener.downLoad(adInfo);
                        } else if (!SdkUtils.hasApplicationInfo(activity,adInfo.getPackageName()) || !exist) {
                            listener.install(adInfo);
                        } else {
                            listener.startApp(adInfo);
                        }
                    } else {
                        if (SdkUtils.hasApplicationInfo(activity,adInfo.getPackageName()) && !exist) {
                            listener.downLoad(adInfo);
                        } else if (SdkUtils.hasApplicationInfo(activity,adInfo.getPackageName()) && exist) {
                            listener.startApp(adInfo);
                        }

                    }
                }
            }
        });

        // Same decision as the progress text handler; a change to one has to be copied to the
        // other.
        progressBar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {

                    String fileName = SdkUtils.md5(adInfo.getDownLoadUrl()) + ".apk";
                    String destPath = Environment.getExternalStorageDirectory() + "/Download/" + fileName;
                    boolean exist = TaskInfoDao.getInstance(activity).existsByUniqueKey(adInfo.uniqueKey);
                    if (!TextUtils.isEmpty(adInfo.getDownLoadUrl()) && (new File(destPath)).exists()) {
                        if (SdkUtils.hasApplicationInfo(activity,adInfo.getPackageName()) && !exist) {
                            listener.downLoad(adInfo);
                        } else if (!SdkUtils.hasApplicationInfo(activity,adInfo.getPackageName()) || !exist) {
                            listener.install(adInfo);
                        } else {
                            listener.startApp(adInfo);
                        }
                    } else {
                        if (SdkUtils.hasApplicationInfo(activity,adInfo.getPackageName()) && !exist) {
                            listener.downLoad(adInfo);
                        } else if (SdkUtils.hasApplicationInfo(activity,adInfo.getPackageName()) && exist) {
                            listener.startApp(adInfo);
                        }

                    }
                }
            }
        });

    }

    /**
     * Called from the click handlers, so on the UI thread.
     */
    public interface DownloadListener {
        void downLoad(AdMetaInfo adInfo);
        void install(AdMetaInfo adInfo);
        void startApp(AdMetaInfo adInfo);
    }

    /**
     * False before a dialog is built, for example when the activity was null or finishing at
     * construction.
     */
    public boolean isShowing() {
        if (dialog == null) {
            return false;
        }
        return dialog.isShowing();
    }

}
