/*
 * Tells whether a given package is in the foreground, using UsageStatsManager on API 21+ and
 * ActivityManager on older releases. isAppForeground delegates to getForegroundPackage, which
 * sorts today's daily UsageStats newest-first and returns the first package whose non-public
 * mLastEvent field equals MOVE_TO_FOREGROUND. If that field is missing, it falls back to
 * getForegroundPackageFromEvents, which scans the last 10 seconds of UsageEvents. Lookups report
 * "not found" as an empty string, not null. The UsageStats queries depend on usage access being
 * granted, and canOpenUsageSettings reports whether the screen that grants it can be opened.
 */
package com.sydedex.sdk.util.serviceutil;

import android.app.ActivityManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Build;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.text.TextUtils;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;

public class AppUsageUtil {

    /**
     * 获取当天0点时间
     * 根据毫秒数
     */
    public static long getTodayStartMillis() {
        // Calendar.getInstance uses the default time zone, so this is local midnight; e.g.
        // 14:35:12.500 becomes 00:00:00.000 of the same day.
        Calendar todayStart = Calendar.getInstance();
        todayStart.set(Calendar.HOUR_OF_DAY, 0);
        todayStart.set(Calendar.SECOND, 0);
        todayStart.set(Calendar.MINUTE, 0);
        todayStart.set(Calendar.MILLISECOND, 0);
        return todayStart.getTimeInMillis();
    }

    /**
     * 是否存在最近使用应用
     *
     * @return true说明：是
     * false说明：否
     */
    public static boolean hasRecentUsage(Context context) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            UsageStatsManager usageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
            // Asks for every daily bucket from epoch 0 to now; an empty or null list counts as no
            // recent usage, which is also the result when usage access is not granted.
            List<UsageStats> queryUsageStats = usageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, 0, System.currentTimeMillis());
            if (queryUsageStats == null || queryUsageStats.size() <= 0) {
                return false;
            }
        } else {
            ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = manager.getRunningAppProcesses();
            // One running process or fewer counts as no recent usage.
            if (processes == null || processes.size() <= 1) {
                return false;
            }
        }
        return true;
    }

    /**
     * 判断某一应用是否正在运行
     *
     * @param context     上下文
     * @param packageName 应用的包名
     * @return true 表示正在运行，false 表示没有运行
     */
    public static boolean isAppForeground(Context context, String packageName) {
        if (TextUtils.isEmpty(packageName)) {
            return false;
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // On API 21+ only the single package from getForegroundPackage is compared; its
            // empty-string result never matches because packageName was checked non-empty above.
            if (packageName.equals(getForegroundPackage(context))) {
                return true;
            }
        } else {
            // Older releases accept a match against any process whose importance is
            // IMPORTANCE_FOREGROUND; an app's main process name defaults to its package name.
            List<String> result = getForegroundProcesses(context);
            if (result != null && result.size() > 0) {
                for (String appPackageName : result) {
                    if (packageName.equals(appPackageName)) {
                        return true;
                    }
                }
            }
        }
        return false;
    }


    //**是否开启使用情况Activity**//
    public static boolean canOpenUsageSettings(Context context) {
        Context appContext = context.getApplicationContext();
        PackageManager packageManager = appContext.getPackageManager();
        Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);
        // True when at least one activity resolves ACTION_USAGE_ACCESS_SETTINGS.
        return list.size() > 0;
    }


    // 通过UsageStats的mLastEvent字段获取前台应用包名
    public static String getForegroundPackage(Context context) {
        Field field = null;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            return "";
        }
        UsageStatsManager mUsageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        long ts = System.currentTimeMillis();
        long todayStart = getTodayStartMillis();//今天凌晨时间
        // Buckets from local midnight to now, so an app last used before midnight is not
        // considered.
        List<UsageStats> stats = mUsageStatsManager.queryUsageStats(UsageStatsManager.INTERVAL_DAILY, todayStart, ts);
        // UsageStatsComparator sorts by getLastTimeStamp descending, so the loop checks the most
        // recently used package first.
        Collections.sort(stats, new UsageStatsComparator());
        try {
            // mLastEvent is read by reflection; if the field does not exist the method returns the
            // event-scan result instead.
            field = UsageStats.class.getDeclaredField("mLastEvent");
            field.setAccessible(true);
        } catch (NoSuchFieldException e) {
            e.printStackTrace();
            return getForegroundPackageFromEvents(context);
        }
        for (UsageStats usedStats : stats) {
            long lastime = usedStats.getLastTimeStamp();//最近使用时间
            // Stays 0 if the reflective read fails; 0 never equals MOVE_TO_FOREGROUND (1), so that
            // entry is skipped.
            int lastEvent = 0;
            if (field != null) {
                try {
                    lastEvent = field.getInt(usedStats);
                } catch (IllegalAccessException e) {
                    e.printStackTrace();
                }
            }
            if (lastEvent == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                return usedStats.getPackageName();
            }
        }
        // No entry today has a foreground last event.
        return "";
    }


    // 通过最近10秒的UsageEvents获取前台应用包名
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static String getForegroundPackageFromEvents(Context context) {
        String foregroundPackage = "";
        UsageStatsManager mUsageStatsManager = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        // This branch reads the package of the top task's top activity via getRunningTasks(1).
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
            if (tasks == null || tasks.isEmpty()) {
                return "";
            }
            return tasks.get(0).topActivity.getPackageName();
        } else {
            long endTime = System.currentTimeMillis();
            // Window is the last 10 000 ms; an app that came to the front earlier, with no later
            // event, is not seen and "" is returned.
            long beginTime = endTime - 10000;
            String result = "";
            UsageEvents.Event event = new UsageEvents.Event();

            UsageEvents usageEvents = mUsageStatsManager != null ?
                    mUsageStatsManager.queryEvents(beginTime, endTime)
                    : ((UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE)).queryEvents(beginTime, endTime);
            // Events arrive in time order, so result ends as the package of the last
            // MOVE_TO_FOREGROUND; e.g. A, then B, then A gives A.
            while (usageEvents.hasNextEvent()) {
                usageEvents.getNextEvent(event);
                if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                    result = event.getPackageName();
                }
            }
            if (!TextUtils.isEmpty(result)) {
                foregroundPackage = result;
            }
        }
        return foregroundPackage;
    }


    // 获取正在运行的应用名成列表
    public static List<String> getForegroundProcesses(Context context) {
        if (context == null) {
            return null;
        }
        List<String> result = new ArrayList<>();
        ActivityManager activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> list = activityManager.getRunningAppProcesses();
        // Collects processName for each process with IMPORTANCE_FOREGROUND; more than one can
        // qualify.
        for (ActivityManager.RunningAppProcessInfo process : list) {
            if (process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                result.add(process.processName);
            }
        }
        return result;
    }

}
