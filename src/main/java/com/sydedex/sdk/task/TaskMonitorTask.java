package com.sydedex.sdk.task;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.sydedex.sdk.ad.Constant;
import com.sydedex.sdk.data.TaskConfig;
import com.sydedex.sdk.util.ConfigPreferences;
import com.sydedex.sdk.util.HintToast;
import com.sydedex.sdk.util.SdkUtils;
import com.tencent.ep.shanhuad.adpublic.models.AdMetaInfo;

import java.util.TimerTask;

/**
 * Polls the foreground app on each timer tick and adds time spent in the task app's package to the
 * TaskConfig progress. Once progress reaches the configured duration, the static taskFinished flag
 * stops further checks until a task for another ad starts.
 */
public class TaskMonitorTask extends TimerTask {

    public boolean running = false;
    public boolean warned = false;

    /**
     * Static, so every instance shares it. A new task resets it and the progress. Once it is true,
     * run() does nothing.
     */
    public static boolean taskFinished = false;
    private static String currentActivity = "";
    private static String currentPackage = "";
    private String pendingPackage = "";

    private Context context;
    private AdMetaInfo metaInfo;

    public TaskMonitorTask(Context context, AdMetaInfo metaInfo) {
        this.context = context;
        this.metaInfo = metaInfo;
        taskFinished = false;
        TaskConfig.getInstance().setProgress(0);
    }

    public boolean watches(AdMetaInfo info) {
        return TextUtils.equals(metaInfo.getPackageName(), info.getPackageName());
    }

    /**
     * Reminds the user once on each early return to the host app, adds this tick's time while the
     * task app is in front, then sets the finished flag. The later checks read progress after it
     * has been updated.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void checkTask(String newPackage, String currentActivity, double duration) {
        try {
            String taskPackage = metaInfo.getPackageName();

            // A stored TaskDuration of 0, or none at all, falls back to Constant.taskDuration.
            int taskDuration;
            if (ConfigPreferences.getInt("TaskDuration", 0) == 0) {
                taskDuration = Constant.taskDuration;
            } else {
                taskDuration = ConfigPreferences.getInt("TaskDuration", 0);
            }

            // Toasts are posted to the main looper because this runs on the Timer thread.
            if (taskDuration >= TaskConfig.getInstance().getProgress()) {
                if (!warned && !TextUtils.isEmpty(taskPackage) && !taskPackage.equals(newPackage) &&
                        SdkUtils.getPackageName(context).equals(newPackage)) {
                    Handler mainHandler = new Handler(Looper.getMainLooper());
                    mainHandler.post(new UnfinishedTipTask(context, true));
                    SdkUtils.logError("任务条件未达到！");
                }
            }
            warned = SdkUtils.getPackageName(context).equals(newPackage);

            // Progress grows only while the task package is in the foreground, by the duration
            // passed in each tick.
            if (newPackage.equals(taskPackage)) {
                TaskConfig.getInstance().setProgress(TaskConfig.getInstance().getProgress() + duration);
            }

            // Not on the tick that reaches the duration: that one finishes below.
            if (newPackage.equals(taskPackage) && taskDuration > TaskConfig.getInstance().getProgress()) {
                Handler mainHandler = new Handler(Looper.getMainLooper());
                mainHandler.post(new RewardTipTask(context, true));
                SdkUtils.logError("任务提示！");
            }

            if (newPackage.equals(taskPackage) && taskDuration <= TaskConfig.getInstance().getProgress()) {
                taskFinished = true;
                SdkUtils.logError("任务时长达到！");
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void runCheck() {
        loadForegroundApp();
        // 3 matches the 3000 ms period in MonitorService, so progress counts seconds in the
        // foreground.
        checkTask(currentPackage, currentActivity, 3);
    }

    /**
     * On failure the previous static values are kept, and the next check uses them.
     */
    public void loadForegroundApp() {
        try {
            String[] cp = SdkUtils.getForegroundComponent(context);
            currentPackage = cp[0];
            currentActivity = cp[1];
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void run() {
        if (!taskFinished) {
            runCheck();
        }
    }

    public class UnfinishedTipTask implements Runnable {
        private Context context;
        private boolean show;

        UnfinishedTipTask(Context context, boolean show) {
            this.context = context;
            this.show = show;
        }

        @Override
        public void run() {
            if (show) {
                HintToast hintToast = new HintToast(context);
                hintToast.showTextWithColor(5000, "[ " + SdkUtils.getAppLabel(context, metaInfo.getPackageName()) + " ]" +
                        "任务未完成：务必达到任务完成条件，才能获取到积分奖励", "");
            }
        }
    }

    public class RewardTipTask implements Runnable {
        private Context context;
        private boolean show;

        RewardTipTask(Context context, boolean show) {
            this.context = context;
            this.show = show;
        }

        @Override
        public void run() {
            if (show) {
                // Uses the same fallback as checkTask. The integer division truncates, so 150
                // shows as 2 minutes.
                int taskDuration;
                if (ConfigPreferences.getInt("TaskDuration", 0) == 0) {
                    taskDuration = Constant.taskDuration;
                } else {
                    taskDuration = ConfigPreferences.getInt("TaskDuration", 0);
                }
                HintToast hintToast = new HintToast(context);
                hintToast.showText(5000, "当前体验的任务为: [ " + SdkUtils.getAppLabel(context, metaInfo.getPackageName()) + " ] " + "试玩 " +
                        taskDuration / 60 + " 分钟，才能获取到对应的积分奖励");
            }
        }
    }
}
