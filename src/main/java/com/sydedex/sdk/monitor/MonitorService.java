package com.sydedex.sdk.monitor;

import android.app.Notification;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;

import com.google.gson.Gson;
import com.sydedex.sdk.task.TaskMonitorTask;
import com.tencent.ep.shanhuad.adpublic.models.AdMetaInfo;

import java.util.Timer;

/**
 * Owns the single Timer that runs TaskMonitorTask every 3 seconds.
 */
public class MonitorService extends Service {

    private Timer timer;
    /**
     * The task of the ad last started. A start carrying another ad replaces it.
     */
    private static TaskMonitorTask monitorTask;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Notification notification = new Notification();

        // Below 18 this service goes foreground and starts no subService. From 18 to 25 both this
        // service and subService call startForeground with id 1001. From 26 on neither does, and
        // only subService is started.
        if (Build.VERSION.SDK_INT < 18) {
            startForeground(1001, notification);
            return;
        } else if (Build.VERSION.SDK_INT < 26) {
            startForeground(1001, notification);
        }

        Intent service = new Intent(this, subService.class);
        startService(service);
    }

    @Override
    public void onDestroy() {
        // Below API 26 the service starts itself again whenever it is destroyed.
        Intent intent = new Intent();
        intent.setClass(this, MonitorService.class);
        if (Build.VERSION.SDK_INT < 26) {
            startService(intent);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The ad metadata arrives as JSON under "styleAdEntity".
        String styleEntityStr = intent.getStringExtra("styleAdEntity");
        Gson gson = new Gson();
        AdMetaInfo styleAdEntity = gson.fromJson(styleEntityStr, AdMetaInfo.class);
        startMonitor(this, styleAdEntity);
        return START_STICKY_COMPATIBILITY;
    }

    public void startMonitor(Context context, AdMetaInfo metaInfo) {
        // The timer is created once. Repeated start commands for the same ad leave the running
        // schedule alone. The first run is immediate, then every 3000 ms.
        if (timer == null) {
            timer = new Timer();
        }
        if (monitorTask == null || !monitorTask.watches(metaInfo)) {
            if (monitorTask != null) {
                monitorTask.cancel();
            }
            monitorTask = new TaskMonitorTask(context, metaInfo);
            timer.schedule(monitorTask, 0, 3000);
        }
    }

    /**
     * 以前台方式启动后立即停止自身的辅助服务
     */
    public static class subService extends Service {
        @Override
        public void onCreate() {
            super.onCreate();
        }

        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            try {
                // Uses the same notification id 1001 as MonitorService, then stops itself at once.
                if (Build.VERSION.SDK_INT < 26) {
                    startForeground(1001, new Notification());
                }
                stopSelf();
            } catch (Exception e) {
            }
            return super.onStartCommand(intent, flags, startId);
        }

        @Override
        public IBinder onBind(Intent intent) {
            throw null;
        }

        @Override
        public void onDestroy() {
            super.onDestroy();
        }
    }
}
