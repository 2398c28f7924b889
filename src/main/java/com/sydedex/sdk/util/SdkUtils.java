/*
 * Collects device, package, network and screen facts from Android system services, turns values
 * into hex digests and formatted strings, offers logging and small view helpers, and sends signed
 * form posts. The three network methods build a parameter map from Constant fields and the device
 * getters here. Each sorts that map's entries by key, joins them as key=value& pairs and appends
 * the secret from Constant.appSecret. It then adds the md5Hex of that string under one more key
 * and posts through ThreadedHttpClient. In the shown flow initFromMetaData runs first: it copies
 * manifest meta-data into Constant before calling fetchTaskInfo and uploadSdkInfo, so both sign
 * with those values. fetchTaskInfo saves server fields into ConfigPreferences, and log/logError
 * output depends on the static debugEnabled flag.
 */
package com.sydedex.sdk.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Looper;
import android.provider.Settings;
import android.support.annotation.RequiresApi;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.sydedex.sdk.ad.Constant;
import com.sydedex.sdk.http.StringCallback;
import com.sydedex.sdk.http.ThreadedHttpClient;
import com.tencent.ep.shanhuad.adpublic.models.AdMetaInfo;
import com.tmsdk.module.coin.TMSDKContext;

import java.io.File;
import java.lang.reflect.Method;
import java.math.BigInteger;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * All members are static, and the only state is the two logging fields below.
 */
public class SdkUtils {


    /**
     * Only log and logError use this tag; other methods here pass the literal "SDKLOG" or "TAG"
     * straight to Log.
     */
    private static String logTag = "SDKLOG";

    //是否开启log标志
    private static boolean debugEnabled = true;

   /**
    * One of the three parts joined with "gdt" into the device field that every signed request
    * carries.
    */
   public static String getOsVersion(){
       String osVersion= Build.VERSION.RELEASE;
       return  osVersion;
   }

    /**
     * Build.MODEL and Build.BRAND are the first and last parts of that joined device field.
     */
    public static String getDeviceModel() {
        return Build.MODEL;
    }

    public static String getBrand() {
        return Build.BRAND;
    }

    /**
     * Chooses the source by API level: from 29 up it delegates to DeviceUtils.getDeviceId, from 26
     * to 28 it uses TelephonyManager.getImei, and below 26 getDeviceId. A missing service or any
     * exception, such as a SecurityException without phone-state permission, gives "". The result
     * is sent in every signed request.
     */
    @SuppressLint("MissingPermission")
    public static String getImei(Context context) {

        //android 10
        if (Build.VERSION.SDK_INT >= 29) {
          // On these levels the telephony path is skipped, so the value depends only on
          // DeviceUtils.
          return   DeviceUtils.getDeviceId(context);
        }
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            // getSystemService can return null, and returning "" here avoids calling into a null
            // manager.
            if (telephonyManager == null) {
                return "";
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                return telephonyManager.getImei();
            } else {
                return telephonyManager.getDeviceId();
            }
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Android 5.1及以上返回GUID，5.0优先返回IMEI，为空时返回GUID
     */
    public static String getDeviceGuid(Context context) {
        // Only API 21 reaches the telephony branch: levels 22 and up and levels below 21 both
        // return the GUID at once. On 21 an empty device ID falls back to the GUID. Any exception,
        // including one from a null service, yields "".
        try {
            if (Build.VERSION.SDK_INT >= 22) {
                return TMSDKContext.getGUID();
            }
            if (Build.VERSION.SDK_INT < 21) {
                return TMSDKContext.getGUID();
            }
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            return TextUtils.isEmpty(telephonyManager.getDeviceId()) ? TMSDKContext.getGUID() : telephonyManager.getDeviceId();
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    /**
     * From API 26 it calls getImei(int) by reflection with slot index 0; below 26 it uses
     * getDeviceId, which takes no slot. Any exception (missing method, missing permission, null
     * service) switches to DeviceUtils.getDeviceId, so the result is not always an IMEI. It can be
     * null if the invoked method returns null.
     */
    @SuppressLint("MissingPermission")
    public static String getImeiSlot1(Context context){

        String imei1=null;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                //通过反射读取卡槽1的IMEI，失败时回退到设备ID
                Method method = telephonyManager.getClass().getMethod("getImei", Integer.TYPE );
                // The slot index is zero-based: 0 here for the first slot, 1 in getImeiSlot2.
                imei1 = (String)method.invoke(telephonyManager, 0);
                // These Log.e calls ignore debugEnabled and always write under "SDKLOG".
                Log.e("SDKLOG", "imei1: "+imei1);
            } else {
                imei1=telephonyManager.getDeviceId();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("SDKLOG", "getImei1: "+e.getMessage());
            imei1=DeviceUtils.getDeviceId(context);
            Log.e("SDKLOG", "exception imei1: "+imei1);
        }
        return imei1;
    }

    /**
     * Mirrors getImeiSlot1 with slot index 1. Below API 26 there is no slot parameter, so both
     * methods return the same getDeviceId value there.
     */
    @SuppressLint("MissingPermission")
    public static String getImeiSlot2(Context context){
        String imei2=null;
        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                //通过反射读取卡槽2的IMEI，失败时回退到设备ID
                Method method = telephonyManager.getClass().getMethod("getImei", Integer.TYPE );
                imei2 = (String)method.invoke(telephonyManager, 1);
                Log.e("SDKLOG", "imei2: "+imei2);
            } else {
                imei2=telephonyManager.getDeviceId();
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.e("SDKLOG", "getImei2: "+e.getMessage());
            imei2=DeviceUtils.getDeviceId(context);
            Log.e("SDKLOG", "exception imei2: "+imei2);
        }
        return imei2;
    }

    public static String getPackageName(Context context) {

        // Reads packageName from the PackageInfo of the context's own package. On any failure it
        // prints the trace and returns null, and the upload methods then put that null into their
        // maps.
        try {
            String packageName = context.getPackageManager().getPackageInfo(context.getPackageName(), 0).packageName;
           return packageName;
        } catch (Exception e) {
            e.printStackTrace();
        }
       return null;
    }

    /**
     * 格式化时间
     * 将毫秒时间戳转换为yyyy-MM-dd HH:mm:ss格式
     */
    public static String formatTime(String time) {
         // Parses the string as a decimal count of epoch milliseconds and formats it in the
         // device's default time zone; "0" gives the epoch instant in that zone. A non-numeric
         // string throws NumberFormatException, which is not caught. A new SimpleDateFormat is
         // made on each call because the class is not thread-safe.
         SimpleDateFormat sdf= new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");//设置日期格式
        long millis = new Long(time).longValue();
        return sdf.format(new Date(millis));
    }

    /**
     * 获取内网ip地址 WIFI
     *
     */
    public static String getWifiIp(Context context) {
        String ipaddress = "";
        try {
            // getIpAddress returns the IPv4 address packed in an int. If anything throws, callers
            // get a Chinese error message with the exception text instead of an address, so the
            // result is not always dotted-quad.
            int ip = ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).getConnectionInfo().getIpAddress();
            ipaddress = intToIp(ip);


        } catch (Exception e) {
            ipaddress = " 获取IP出错鸟!!!!请保证是WIFI,或者请重新打开网络!\n" + e.getMessage();
        }
        return ipaddress;
    }

    public  static String intToIp(int i) {
        return (i & 0xFF ) + "." +
                ((i >> 8 ) & 0xFF) + "." +
                ((i >> 16 ) & 0xFF) + "." +
                ( i >> 24 & 0xFF) ;
    }

    /**
     * 判断网络是否连接
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // getActiveNetworkInfo returns null when no network is active, which becomes false.
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        if (networkInfo != null) {
            return networkInfo.isAvailable();
        }
        return false;
    }

    /**
     * 比较时间大小
     */
    public static boolean isDateNotAfter(String time1,String time2){

         // Both strings must use the minute-precision "yyyy-MM-dd HH:mm" pattern, and the result
         // is true when time1 is at or before time2. time1 one minute earlier gives true, equal
         // gives true, one minute later gives false. DateFormat.parse(String) ignores text after
         // the pattern, so a trailing ":ss" is dropped. A parse failure on either string returns
         // false.
         SimpleDateFormat sdf=new SimpleDateFormat("yyyy-MM-dd HH:mm");
        Date date1= null;
        try {
            date1 = sdf.parse(time1);
            Date date2=sdf.parse(time2);

            if (date1.before(date2)){
                return true;
            }else if (date1.after(date2)){

                return false;

            }else if(date1.equals(date2)){

                return true;

            }
        } catch (ParseException e) {
            e.printStackTrace();
        }
        return false;


    }

    /**
     * Returns null on NameNotFoundException after printing the trace, and the helpers below test
     * for that null.
     */
    public static final PackageInfo getPackageInfo2(Context context, String pack,
                                                    int flags) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(pack, flags);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return packageInfo;
    }

    /**
     * Flags 0, so signatures and other optional fields are not filled in.
     */
    public static final PackageInfo getOwnPackageInfo(Context context) {
        return getPackageInfo2(context, context.getPackageName(), 0);
    }

    public static final PackageInfo getInstalledPackageInfo(Context context, String pack) {
        return getPackageInfo2(context, pack, 0);
    }

    /**
     * Catching Throwable means any failure at all counts as "not installed".
     */
    public static boolean isPackageInstalled(Context context, String pack) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(pack, 0);
        } catch (Throwable e) {
        }
        return packageInfo != null;
    }

    /**
     * Reads the own-package PackageInfo fetched by getPackageInfo2 with flags 0.
     */
    public static final int getVersionCode(Context context) {
        PackageInfo packageInfo = getOwnPackageInfo(context);
        return packageInfo.versionCode;
    }

    /**
     * -1 marks an unknown package. Otherwise it is the byte size of the file at sourceDir, the
     * base APK, so split APKs are not counted.
     */
    public static final long getApkSize(Context context, String packageName) {
        ApplicationInfo appInfo = getAppInfo(context, packageName);
        if (appInfo == null)
            return -1L;
        File apkFile = new File(appInfo.sourceDir);
        return apkFile.length();
    }

    /**
     * null when the package is not found, otherwise firstInstallTime in epoch milliseconds as a
     * Date.
     */
    public static final Date getFirstInstallDate(Context context, String pack) {
        PackageInfo packageInfo = getInstalledPackageInfo(context, pack);
        if (packageInfo == null)
            return null;
        long millis = packageInfo.firstInstallTime;
        return new Date(millis);
    }

    public static final Date getLastUpdateDate(Context context, String pack) {
        PackageInfo packageInfo = getInstalledPackageInfo(context, pack);
        if (packageInfo == null)
            return null;
        long millis = packageInfo.lastUpdateTime;
        return new Date(millis);
    }

    /**
     * Shared by getApkSize; null when the package lookup failed.
     */
    public static ApplicationInfo getAppInfo(Context context, String pack) {
        PackageInfo packageInfo = getInstalledPackageInfo(context, pack);
        if (packageInfo != null)
            return packageInfo.applicationInfo;
        return null;
    }

    public static final String getVersionName(Context context) {
        PackageInfo packageInfo = getOwnPackageInfo(context);
        return packageInfo.versionName;
    }

    /**
     * An empty or null name is false without a lookup. GET_UNINSTALLED_PACKAGES also matches
     * packages uninstalled with their data kept, so this can be true where isPackageInstalled is
     * false.
     */
    public static boolean hasApplicationInfo(Context context, String pack) {
        if (TextUtils.isEmpty(pack))
            return false;

        boolean bool;
        try {
            PackageManager mPackageManager = context.getPackageManager();
            ApplicationInfo appInfo = mPackageManager
                    .getApplicationInfo(pack,
                            PackageManager.GET_UNINSTALLED_PACKAGES);
            if (appInfo != null) {
                bool = true;
                return bool;
            } else {
                bool = false;
            }

            return bool;
        } catch (PackageManager.NameNotFoundException e) {
            bool = false;
        }
        return bool;
    }

    /**
     * Stays "" when the package is not found. loadLabel falls back to the package name when the
     * app has no label.
     */
    public static String getAppLabel(Context context, String pack) {
        String label = "";
        PackageManager mPackageManager = context.getPackageManager();
        try {
            ApplicationInfo appInfo = mPackageManager
                    .getApplicationInfo(pack, 0);
            if (appInfo != null) {
               label = appInfo.loadLabel(mPackageManager)
                        .toString();

            }
        } catch (PackageManager.NameNotFoundException e) {
           e.printStackTrace();
        }

        return label;
    }



    public static boolean installApk(Context context, String fileAbsPath) {
        boolean result = true;
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri = Build.VERSION.SDK_INT >= 24 ? FileProvider.getUriForFile(context, getPackageName(context) + ".HippoFileProvider", new File(fileAbsPath))
                    : Uri.fromFile(new File(fileAbsPath));
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            // NEW_TASK is needed because the context may not be an Activity; the read grant lets
            // the installer open the content Uri.
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);
        } catch (Throwable e) {
            result = false;
        }
        return result;
    }

    public static boolean fileExists(String path) {
        try {
            // An exception, such as a null path, gives false instead of propagating.
            return new File(path).exists();
        } catch (Exception e) {
            return false;
        }
    }

    public static boolean isMainThread() {
        // Threads that never prepared a Looper have a null myLooper, so they report false.
        return Looper.getMainLooper() == Looper.myLooper();
    }

    /**
     * 去除重复的广告信息，保留原有顺序
     */
    public static List<AdMetaInfo> removeDuplicates(List<AdMetaInfo> list) {
        // Relies on AdMetaInfo's equals and hashCode and keeps the first of each group, so [A, B,
        // A, C] becomes [A, B, C]. The input list is not changed.
        Set<AdMetaInfo> seen = new HashSet<>();
        List<AdMetaInfo> result = new ArrayList<>();
        for (AdMetaInfo info : list) {
            if (seen.add(info)) {
                result.add(info);
            }
        }
        return result;
    }

    /**
     * 获取当前应用的进程名
     */
    public static String getProcessName(Context context) {
        // Matches this process's pid against the running processes and returns null when no entry
        // matches.
        int pid = android.os.Process.myPid();
        ActivityManager mActivityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        for (ActivityManager.RunningAppProcessInfo appProcess : mActivityManager.getRunningAppProcesses()) {
            if (appProcess.pid == pid) {
                return appProcess.processName;
            }
        }
        return null;
    }

    /*
     * 获取签名信息 md5值
     *
     * @param context 上下文参数
     *
     * @return 签名信息md5值
     */
    public static String getSignatureMd5(Context context) {
        // Only the first signer certificate is hashed, and the result is 32 lowercase hex
        // characters from md5Hex.
        try {
            PackageInfo packageInfo = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), PackageManager.GET_SIGNATURES);

            byte[] byteArray = packageInfo.signatures[0].toByteArray();
            return md5Hex(byteArray);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();

            return "";
        }
    }

    /**
     * get md5 hex
     */
    public static String md5Hex(byte[] pData) {
        // Each digest byte is masked to 0..255 and written as two hex digits, so 0x0A becomes "0a"
        // and the result is always 32 characters. If MD5 is unavailable the method returns an
        // empty string.
        final StringBuffer sb = new StringBuffer();
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            md.reset();
            md.update(pData);
            byte[] bytes = md.digest();
            for (int i = 0; i < bytes.length; i++) {
                if (Integer.toHexString(0xFF & bytes[i]).length() == 1) {
                    sb.append("0").append(Integer.toHexString(0xFF & bytes[i]));
                } else {
                    sb.append(Integer.toHexString(0xFF & bytes[i]));
                }
            }
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }

        return sb.toString();
    }

    /**
     * Hashes the string's bytes in the platform default charset, unlike toMd5Utf8. BigInteger(1,
     * data) treats the digest as positive, and toString(16) drops leading zeros. The loop puts
     * them back: a digest starting with byte 0x0a prints 31 digits, and one "0" is inserted.
     */
    public static String md5(String cipherText) {
        byte[] data = null;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(cipherText.getBytes());
            data = digest.digest();
        } catch (NoSuchAlgorithmException e) {
        }
        StringBuilder sbd = new StringBuilder(new BigInteger(1, data)
                .toString(16));
        while (sbd.length() < 32) {
            sbd.insert(0, "0");
        }
        return sbd.toString();
    }

    /**
     * 获得0-10000随机数
     */
    public static int randomInt() {
        // Math.random() is in [0, 1), so the result runs from 0 to 9999 and 10000 is never
        // returned.
        return (int) (Math.random() * 10000);

    }


    /**
     * 此方法描述的是：获取前台应用数据
     *
     */
    @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
    public static String getForegroundPackage(Context mContext) {
        String resultPkgName = "";
        /*获取系统版本号*/
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            // Below API 21 the package comes from the top activity of the single most recent task.
            List<ActivityManager.RunningTaskInfo> runningTaskInfo = ((ActivityManager) mContext
                    .getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1);
            if (runningTaskInfo != null && !runningTaskInfo.isEmpty()) {
                return runningTaskInfo.get(0).topActivity.getPackageName();
            }
            return resultPkgName;
        }
        /*android5.0及以上通过UsageStatsManager获取最近一分钟内切到前台的应用包名*/
        long ts = System.currentTimeMillis();
        // Queries usage events from the last 60,000 ms. Events arrive in time order and each
        // MOVE_TO_FOREGROUND overwrites the result, so the last one in the window wins. If no app
        // came to the front in that minute, the result is "".
        UsageStatsManager usageStatsManager = (UsageStatsManager) mContext
                .getSystemService(Context.USAGE_STATS_SERVICE);
        // One Event object is reused, and getNextEvent fills it in each pass.
        UsageEvents.Event event = new UsageEvents.Event();
        UsageEvents usageEvents = usageStatsManager.queryEvents(ts - 1000 * 60, ts);
        while (usageEvents.hasNextEvent()) {
            usageEvents.getNextEvent(event);
            if(event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND){
                resultPkgName = event.getPackageName();
            }
        }
    return resultPkgName;
    }


    /**
     * Every path returns a two-element array of package and class name, with "" entries when
     * nothing is found.
     */
    public static String[] getForegroundComponent(Context mContext) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            List<ActivityManager.RunningTaskInfo> runningTaskInfo = ((ActivityManager) mContext
                    .getSystemService(Context.ACTIVITY_SERVICE)).getRunningTasks(1);
            if (runningTaskInfo != null && !runningTaskInfo.isEmpty()) {
                return new String[]{
                        runningTaskInfo.get(0).topActivity.getPackageName(),
                        runningTaskInfo.get(0).topActivity.getClassName()};
            }
        } else {
            long ts = System.currentTimeMillis();
            UsageStatsManager usageStatsManager = (UsageStatsManager) mContext
                    .getSystemService(Context.USAGE_STATS_SERVICE);
            UsageEvents usageEvents = null;
            String pkgName = "";
            String activityName = "";

            UsageEvents.Event event = new UsageEvents.Event();
            // Uses the same one-minute window and last-event-wins rule as getForegroundPackage,
            // keeping the class name too.
            usageEvents = usageStatsManager.queryEvents(ts - 1000 * 60, ts);
            while (usageEvents.hasNextEvent()) {
                usageEvents.getNextEvent(event);
                if (event.getEventType() == UsageEvents.Event.MOVE_TO_FOREGROUND) {
                    pkgName = event.getPackageName();
                    activityName = event.getClassName();
                }
            }

            // Event names can be null, and TextUtils.isEmpty treats null as empty, so both slots
            // become "" instead of null.
            if (TextUtils.isEmpty(pkgName)) {
                pkgName = "";
            }
            if (TextUtils.isEmpty(activityName)) {
                activityName = "";
            }

            return new String[]{pkgName, activityName};
        }
        return new String[]{"", ""};
    }

    /**
     * Treats a non-empty list of stats from epoch 0 to now as proof of usage access. Below API 21
     * the manager stays null, giving false. A grant with no recorded usage would also read as
     * false.
     */
    public static boolean hasUsageStatsPermission(Context context) {
        long ts = System.currentTimeMillis();
        UsageStatsManager mUsageStatsManager = null;

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            mUsageStatsManager = (UsageStatsManager) context.getApplicationContext().getSystemService(Context.USAGE_STATS_SERVICE);
        }

        if (mUsageStatsManager == null)
            return false;

        List<UsageStats> appList = null;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            appList = mUsageStatsManager.queryUsageStats(
                    UsageStatsManager.INTERVAL_BEST, 0, ts);
        }

        return appList != null && appList.size() > 0;
    }

    /**
     * 判断是否存在android.settings.USAGE_ACCESS_SETTINGS activity
     *
     * @param context 上下文参数
     * @return 结果
     */
    public static boolean hasUsageAccessSettings(Context context) {
        PackageManager packageManager = context.getApplicationContext().getPackageManager();
        Intent intent = new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS);
        // MATCH_DEFAULT_ONLY keeps only activities in CATEGORY_DEFAULT, which are the ones an
        // implicit startActivity can reach.
        List<ResolveInfo> list = packageManager.queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY);

        return list.size() > 0;
    }


    /**
     * Alias for logError, so even plain messages are logged at error level.
     */
    public static void log(String p) {
        logError(p);
    }

    public static void logError(String p) {
        // Only log and logError obey this flag; the direct Log calls elsewhere do not.
        if (debugEnabled) {
            Log.e(logTag, p);
        }
    }

    /**
     * Logs info in chunks of length characters at info level under "TAG". With length 4,
     * "abcdefghij" logs "abcd", then recurses on "efghij" to log "efgh" and finally "ij". length
     * must be at least 1, because with 0 the remainder never shrinks.
     */
    public static void logLongInfo(String info, int length) {
        if (info.length() > length) {
            // 超过指定长度时分段打印
            Log.i("TAG", info.substring(0, length) + "");
            if ((info.length() - length) > length) {// 剩余字符串仍然超过指定长度
                String contxt = info.substring(length, info.length());
                logLongInfo(contxt, length); // 递归执行,将剩余字符串循环截取打印日志
            } else {
                Log.i("TAG", info.substring(length, info.length()) + "");
            }
        } else {
            Log.i("TAG", info + "");
        }
    }


    public static void logLongWithTag(String tag, String str) {
        // Chunk size is 2001 minus the tag length: tag "SDKLOG" gives 1995, so 4000 characters log
        // as 1995, 1995 and 10. The tag must be shorter than 2001 characters for the loop to make
        // progress.
        int maxLogSize = 2001 - tag.length();
        while (str.length() > maxLogSize) {
            Log.e(tag, str.substring(0, maxLogSize));
            str = str.substring(maxLogSize);
        }
        Log.e(tag, str);
    }

    public static void setDebugEnabled(boolean enabled) {
        // Affects only log and logError output.
        debugEnabled = enabled;
    }

    /**
     * Encodes as UTF-8 so the digest does not depend on the default charset, and pads each byte to
     * two hex digits. Any exception returns what was built so far, usually "".
     */
    public static String toMd5Utf8(String password) {
        StringBuilder sbd = new StringBuilder();
        try {
            MessageDigest md5 = MessageDigest.getInstance("MD5");
            byte[] bytes = md5.digest(password.getBytes("utf-8"));
            for (byte b : bytes) {
                String tmp = (Integer.toHexString(b & 0XFF));
                if (tmp.length() == 1) {
                    sbd.append("0");
                }
                sbd.append(tmp);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return sbd.toString();
    }

    /**
     * 显示带图标的居中长Toast
     */
    public static void  showImageToast(Context mContext, int resId,String text){
        // The cast assumes the default toast view is a LinearLayout. When getView returns null,
        // the icon step is skipped and only the text toast shows. Inserting at index 0 puts the
        // icon before the text.
        Toast toast = Toast.makeText(mContext, text, Toast.LENGTH_LONG);
        toast.setGravity(Gravity.CENTER, 0, 0);
        LinearLayout toastView = (LinearLayout) toast.getView();
        if (toastView != null) {
            ImageView imageView = new ImageView(mContext);
            imageView.setImageResource(resId);
            toastView.addView(imageView, 0);
        }
        toast.show();
    }

    /**
     * 复合字体样式
     *
     * @param textView          展示的信息
     * @param begin             需要限制字体起始位置
     * @param end               需要现在字体结束为止
     * @param foregroundColor   字体颜色
     * @param sizeProportion    字体大小  1.0f = 默认大小
     */
    public static void setStyledText(Context mContext, TextView textView, String text, int begin, int end,
                                     int foregroundColor, float sizeProportion) {

        // begin is inclusive and end exclusive, with 0 <= begin <= end <= text.length() required,
        // or setSpan throws. EXCLUSIVE_EXCLUSIVE means text later inserted at either edge is not
        // styled. sizeProportion 0.5f shows the range at half size.
        SpannableString mSpannableString = new SpannableString(text);
        //添加颜色
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(foregroundColor);
        //设置要限制的字符串起始位置
        mSpannableString.setSpan(colorSpan, begin, end, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        //缩小字体
        RelativeSizeSpan sizeSpan = new RelativeSizeSpan(sizeProportion);
        mSpannableString.setSpan(sizeSpan, begin, end, SpannableString.SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(mSpannableString);
    }

    /**
     * 获取屏幕宽度
     */
    public static int getScreenWidth(Context mContext) {
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        // getMetrics reports the area available to the app, which can be smaller than the physical
        // screen. Width and height swap with orientation.
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    /**
     * 获取屏幕高度
     */
    public static int getScreenHeight(Context mContext) {
        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.heightPixels;
    }

    /**
     * 隐藏导航栏
     */
    public static void hideSystemUi(Activity mContext) {

        // Does nothing below API 16. From 21 it lays content out under the bars and hides
        // navigation and status bars with sticky immersive mode, so a swipe shows them only
        // briefly. From 16 to 20 only the status bar is hidden.
        if (Build.VERSION.SDK_INT >= 16) {
            View decorView =null;
            int uiOptions =0;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) { //lollipop 5.0
                 decorView = mContext.getWindow().getDecorView();
                 uiOptions = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
            }else {
                decorView = mContext.getWindow().getDecorView();
               uiOptions = View.SYSTEM_UI_FLAG_FULLSCREEN;
            }
            decorView.setSystemUiVisibility(uiOptions);

        }
    }

    /**获取app内自定义信息上报接口*/
    public static void uploadSdkInfo(Context mContext,String TaskId ,String TaskName ,String EventName){
        // Keys are fixed literal strings. The method builds the common device fields plus the task
        // fields, signs them, posts to Constant.UploadUrl and only logs the outcome. A null value,
        // such as a failed getPackageName, is written as "null" into the signing string.
        Map<String, String> requestData = new HashMap<>();
        requestData.put("e0f1d0ccf0e679d38c23985b37fb8738", TaskId);
        requestData.put("6ec0305b771a1415e0d2bc2452a86ba8", TaskName);
        requestData.put("ed68ad213d88b71ccff6fa8b1fadeea5", EventName);
        requestData.put("4d8c48441b20c91553af4d2da9ee60bf", Constant.sdkVersion);
        requestData.put("591c64af04126b5d3822dfab80e95b65", Constant.appKey);
        requestData.put("71c3e67cbd2e5152023047a9ac5a72d6", Constant.channel);
        requestData.put("e73ee67228be2d0fac075a35f08fd6a5", getImei(mContext));
        requestData.put("e993fcfa0e425de7255f538a322701e3", getPackageName(mContext));
        requestData.put("632b0e14a5a6c00397bde487eb7e461c", String.valueOf(System.currentTimeMillis()));
        requestData.put("a3459112993e318cbe0c8682ddfde7e0", getDeviceModel()+"gdt"+getOsVersion()+"gdt"+getBrand());
        requestData.put("a30fea1ac8fcd77c5f2502a19d39160d", getScreenHeight(mContext)+"X"+getScreenWidth(mContext));

        // HashMap iteration order is unspecified, so the entries are sorted by String.compareTo
        // (UTF-16 code units). The signature depends on this order, and the receiver must rebuild
        // the string the same way.
        List<HashMap.Entry<String, String>> infoIds = new ArrayList<HashMap.Entry<String, String>>(requestData.entrySet());
        //对HashMap中的key升序排列
        Collections.sort(infoIds, new Comparator<Map.Entry<String, String>>() {
            //升序排序
            public int compare(Map.Entry<String, String> o1, Map.Entry<String, String> o2) {
                return o1.getKey().compareTo(o2.getKey());
            }

        });
        //构造签名键值对的格式
        StringBuilder sbd = new StringBuilder();
        // Every pair ends with "&", so the secret follows at once. For a map {b=2, a=1} and secret
        // S the hashed text is "a=1&b=2&secret={S}".
        for (Map.Entry<String, String> item : infoIds) {
            sbd.append(item.getKey());
            sbd.append("=");
            sbd.append(item.getValue());
            sbd.append("&");
        }
        String SignatureStr = sbd.toString();
        //进行MD5加密
        String Signature = md5Hex((SignatureStr+ "secret={" + Constant.appSecret + "}").getBytes());
        // The signature is added after hashing, so it is not part of its own input.
        requestData.put("6c1e802b6ea7aa7cbfe1d623c978cd38", Signature);


        new ThreadedHttpClient(Constant.UploadUrl).post(requestData, new StringCallback() {
            @Override
            public void onFailure(String error) {
                logError("uploadAPI onFailure: "+ error);
            }

            @Override
            public void onResponse(String response) {
                logError("uploadAPI onSuccess: " + response);
            }
        });
    }

    /**
     * Same signing and posting as uploadSdkInfo, with ReportType under one extra key that is
     * sorted and signed with the rest. Results are logged with a different prefix.
     */
    public static void uploadFortuneBagInfo (Context mContext,String TaskId,String TaskName,String ReportType,String EventName){
        Map<String, String> requestData = new HashMap<>();
        requestData.put("e0f1d0ccf0e679d38c23985b37fb8738", TaskId);
        requestData.put("6ec0305b771a1415e0d2bc2452a86ba8", TaskName);
        requestData.put("ed68ad213d88b71ccff6fa8b1fadeea5", EventName);
        requestData.put("3384a33160fb20a6442ea82a1caff0f1", ReportType);
        requestData.put("4d8c48441b20c91553af4d2da9ee60bf", Constant.sdkVersion);
        requestData.put("591c64af04126b5d3822dfab80e95b65", Constant.appKey);
        requestData.put("71c3e67cbd2e5152023047a9ac5a72d6", Constant.channel);
        requestData.put("e73ee67228be2d0fac075a35f08fd6a5", getImei(mContext));
        requestData.put("e993fcfa0e425de7255f538a322701e3", getPackageName(mContext));
        requestData.put("632b0e14a5a6c00397bde487eb7e461c", String.valueOf(System.currentTimeMillis()));
        requestData.put("a3459112993e318cbe0c8682ddfde7e0", getDeviceModel()+"gdt"+getOsVersion()+"gdt"+getBrand());
        requestData.put("a30fea1ac8fcd77c5f2502a19d39160d", getScreenHeight(mContext)+"X"+getScreenWidth(mContext));

        List<HashMap.Entry<String, String>> infoIds = new ArrayList<HashMap.Entry<String, String>>(requestData.entrySet());
        //对HashMap中的key升序排列
        Collections.sort(infoIds, new Comparator<Map.Entry<String, String>>() {
            //升序排序
            public int compare(Map.Entry<String, String> o1, Map.Entry<String, String> o2) {
                return o1.getKey().compareTo(o2.getKey());
            }

        });
        //构造签名键值对的格式
        StringBuilder sbd = new StringBuilder();
        for (Map.Entry<String, String> item : infoIds) {
            sbd.append(item.getKey());
            sbd.append("=");
            sbd.append(item.getValue());
            sbd.append("&");
        }
        String SignatureStr = sbd.toString();
        //进行MD5加密
        String Signature = md5Hex((SignatureStr+ "secret={" + Constant.appSecret + "}").getBytes());
        requestData.put("6c1e802b6ea7aa7cbfe1d623c978cd38", Signature);


        new ThreadedHttpClient(Constant.UploadUrl).post(requestData, new StringCallback() {
            @Override
            public void onFailure(String error) {
                logError("upload_FortuneBag onFailure: "+ error);
            }

            @Override
            public void onResponse(String response) {
                logError("upload_FortuneBag onSuccess: " + response);
            }
        });
    }

    /**
     * 从清单meta-data中读取appKey等配置，拉取配置并上报
     */
    public static boolean initFromMetaData(Context context,String action){

        try {
            // GET_META_DATA is needed, or metaData is not filled in. A missing bundle reports
            // "ConfigInitError" and returns false.
            ApplicationInfo applicationInfo = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            if (applicationInfo.metaData == null) {
                // This report is signed with whatever Constant.appKey and appSecret held before
                // the call, since the meta-data was not read.
                uploadSdkInfo(context,"ConfigInitError","","");
                return false;
            }
            // Bundle.getString gives null for a missing key, and that null is stored into Constant
            // as is.
            String appKey=applicationInfo.metaData.getString("HIPPO_APPKEY");
            String appSecret=applicationInfo.metaData.getString("HIPPO_SECRET");
            String subChannel=applicationInfo.metaData.getString("HIPPO_CHANNEL");
            Constant.appKey= appKey;
            Constant.appSecret=appSecret;
            Constant.subChannel=subChannel;
            Constant.adSource="sh";

            // The Constant fields are set first so that this fetch and the upload below sign with
            // the new key and secret.
            fetchTaskInfo(context);

            // action becomes the TaskId field of the report.
            uploadSdkInfo(context,action,"","");
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            // Reached when the own package cannot be resolved; it sends the same error report as a
            // missing bundle.
            uploadSdkInfo(context,"ConfigInitError","","");

            e.printStackTrace();
            return false;
        }

    }

    /**
     * Builds a JSON string with the package name, signature MD5 and APK size under three literal
     * keys. apkSize is -1 when the lookup fails. JSONObject.put with a null value removes the key,
     * so a null package name leaves that field out. "" is returned only on JSONException.
     */
    public static String buildDeviceJson(Context context) {
        String packageName = SdkUtils.getPackageName(context);
        String signatureMd5 = SdkUtils.getSignatureMd5(context);
        long apkSize = SdkUtils.getApkSize(context, packageName);
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("e1cf77eca667e598e11b54bfcb73ae87", packageName);
            jsonObject.put("6d13912d597f60a576e7e8b694eab8ac", signatureMd5);
            jsonObject.put("97f7772bac75b142622f1acce231f7fb", apkSize);

            return jsonObject.toString();

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return "";
    }

    public static Bitmap getAppIcon(Context context) {
        //获得ApplicationInfo
        ApplicationInfo applicationInfo = null;
        PackageManager packageManager = null;
        try {
            //包管理器
            packageManager = context.getApplicationContext().getPackageManager();
            //获得ApplicationInfo
            applicationInfo = packageManager.getApplicationInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
        }
        //获得应用图标
        Drawable drawable = applicationInfo.loadIcon(packageManager);
        // A BitmapDrawable already holds a bitmap, which is returned directly.
        if (drawable instanceof BitmapDrawable) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        // Other drawables, such as adaptive or vector icons, are drawn onto a new ARGB_8888 bitmap
        // at their intrinsic size. Drawables without a size report -1, and createBitmap rejects
        // sizes below 1, hence Math.max(1, ...).
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, drawable.getIntrinsicWidth()),
                Math.max(1, drawable.getIntrinsicHeight()), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }


    /**
     * 拉取配置
     */
    public static boolean fetchTaskInfo(Context mContext) {
        // A one-element array lets the anonymous callback write the flag, since captured locals
        // must be effectively final.
        final boolean[] isSuccess = {false};
        Map<String, String> requestData = new HashMap<>();
        //publicParam
        requestData.put("4d8c48441b20c91553af4d2da9ee60bf", Constant.sdkVersion);
        requestData.put("591c64af04126b5d3822dfab80e95b65", Constant.appKey);
        requestData.put("71c3e67cbd2e5152023047a9ac5a72d6", Constant.channel);
        requestData.put("e73ee67228be2d0fac075a35f08fd6a5", getImei(mContext));
        requestData.put("e993fcfa0e425de7255f538a322701e3", getPackageName(mContext));
        requestData.put("632b0e14a5a6c00397bde487eb7e461c", String.valueOf(System.currentTimeMillis()));
        requestData.put("a3459112993e318cbe0c8682ddfde7e0", getDeviceModel()+"gdt"+getOsVersion()+"gdt"+getBrand());
        requestData.put("a30fea1ac8fcd77c5f2502a19d39160d", getScreenHeight(mContext)+"X"+getScreenWidth(mContext));

        //按KEY进行升序排列
        List<HashMap.Entry<String, String>> infoIds = new ArrayList<HashMap.Entry<String, String>>(requestData.entrySet());
        //对HashMap中的key升序排列
        Collections.sort(infoIds, new Comparator<Map.Entry<String, String>>() {
            //升序排序
            public int compare(Map.Entry<String, String> o1, Map.Entry<String, String> o2) {
                return o1.getKey().compareTo(o2.getKey());
            }

        });
        //构造签名键值对的格式
        StringBuilder sbd = new StringBuilder();
        for (Map.Entry<String, String> item : infoIds) {
            sbd.append(item.getKey());
            sbd.append("=");
            sbd.append(item.getValue());
            sbd.append("&");
        }
        String SignatureStr = sbd.toString();
        //进行MD5加密
        String Signature = md5Hex((SignatureStr+ "secret={" + Constant.appSecret + "}").getBytes());
        requestData.put("6c1e802b6ea7aa7cbfe1d623c978cd38", Signature);


        // Posts to Constant.FetchUrl; the callback handles the reply.
        new ThreadedHttpClient(Constant.FetchUrl).post(requestData, new StringCallback() {
            @Override
            public void onFailure(String error) {
                isSuccess[0]=false;
            }

            @Override
            public void onResponse(String response) {
                try {
                    // Expects
                    // {"code":200,"data":{"TaskDesc":...,"award_gold":{"TaskRewardNumber":int,"CoralAdNumber":int}}}.
                    // getJSONObject, getString and getInt throw when a field is missing, and all
                    // three values are read before any put. So a missing field stores nothing, and
                    // the JSONException is caught below.
                    JSONObject jsonObject = new JSONObject(response);
                    int i = jsonObject.getInt("code");
                    if (i == 200) {//成功
                        JSONObject data = jsonObject.getJSONObject("data");
                        if (data != null) {
                            String taskDesc = data.getString("TaskDesc");
                            JSONObject award_gold = data.getJSONObject("award_gold");
                            int taskRewardNumber = award_gold.getInt("TaskRewardNumber");
                            int coralAdNumber = award_gold.getInt("CoralAdNumber");

                            //任务金币数
                            ConfigPreferences.putInt("TaskCoinNum",taskRewardNumber);
                            //珊瑚头领广告页面显示金币数
                            ConfigPreferences.putInt("CoralAdNum",coralAdNumber);
                            //任务描述
                            ConfigPreferences.putString("TaskDesc",taskDesc);

                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                // Sits outside the try, so any response sets the flag: non-200 codes and malformed
                // JSON included.
                isSuccess[0] =true;
            }
        });

        // Returns the flag as it stands when post returns. Whether the callback has run by then
        // depends on ThreadedHttpClient.
        return isSuccess[0];

    }


}
