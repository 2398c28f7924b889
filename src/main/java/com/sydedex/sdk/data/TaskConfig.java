package com.sydedex.sdk.data;

/**
 * 试玩进度（秒），由监控定时任务累加
 */
public class TaskConfig {
    private static final TaskConfig instance = new TaskConfig();
    private volatile double progress;

    public static TaskConfig getInstance() {
        return instance;
    }

    public double getProgress() {
        return progress;
    }

    public void setProgress(double progress) {
        this.progress = progress;
    }
}
