/*
 * Bound service that counts how many seconds the user keeps a given app in use and reports a
 * finished trial once a target is reached. onBind reads the target from the "activityTime" extra,
 * and the client then calls startTracking through LocalBinder. Below Android 10, a java.util.Timer
 * ticks each second after 5 s and counts only while AppUsageUtil sees the package in front. On
 * Android 10+, counting starts from onTrimMemory(TRIM_MEMORY_UI_HIDDEN) via notifyBackground and
 * pauses through notifyForeground when a host activity starts. At the target, both paths call
 * AdEventManager.onTrialComplete, stop the service and cancel the timer.
 */
package com.sydedex.sdk.util.serviceutil;

import android.app.Activity;
import android.app.Application;
import android.app.Service;
import android.app.usage.UsageStatsManager;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Binder;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.util.Log;
import android.view.View;

import com.sydedex.sdk.R;
import com.sydedex.sdk.callback.AdEventManager;
import com.sydedex.sdk.util.SdkUtils;

import java.util.Timer;
import java.util.TimerTask;

public class MyAppService extends Service {

    /**
     * Set in onBind and zeroed on completion or destroy; the Android 10+ loop and the lifecycle
     * callbacks read this field, while the older loop in startTracking compares against its own
     * targetTime parameter, which shadows it.
     */
    public int targetTime; //目标刷多少秒
    /**
     * Seconds counted so far; reset to 0 together with targetTime.
     */
    private int elapsedTime = 0;
    private int remainingTime;
    private boolean inBackground = true;
    /**
     * onTrimMemory sets it true and notifyForeground sets it false; Android 10+ ticks add a second
     * only while it is true.
     */
    private boolean counting = true ;
    private boolean finished = false;
    private boolean paused = false;
    private static final String logTag = "Hippo";
    private Timer timer;
    private Handler handler;
    private UsageStatsManager usageStatsManager;
    private View view;
    /**
     * Set in onCreate to this same instance via the binder; the completion tasks call stopSelf on
     * it.
     */
    private MyAppService service;
    /**
     * The startTracking argument, used only for the remaining-seconds text below Android 10.
     */
    private int requestedTime;

    private LocalBinder binder = new MyAppService.LocalBinder();

    public class LocalBinder extends Binder {
        public MyAppService getService() {
            return MyAppService.this;
        }
    }

    /**
     * Returns at once while a timer exists, so a second call cannot start a second loop; each call
     * that gets past this check registers another set of lifecycle callbacks.
     */
    public void startTracking(int targetTime, String pkgName, ServiceConnection conn) {
        if (!(timer == null)) {
            Log.e(logTag, "MyAppService----showMyInfo !timer = null");
            return;
        }

        requestedTime = targetTime;
        Log.e(logTag, "MyAppService----showMyInfo pkgName =  " + pkgName);
        Log.i(logTag, "MyAppService----showMyInfo targetTime =" + targetTime);

        registerLifecycleCallbacks();

        Log.e(logTag, "showMyInfo 版本" + Build.VERSION.SDK_INT);

        //**Android10以下旧逻辑**//
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q) {
            SdkUtils.showImageToast(getApplicationContext(), R.drawable.djspop_icon_gold, "注册试玩"+ targetTime +"秒才能获得奖励哦!");
            if (timer == null) {
                timer = new Timer();
            }
            // First tick after 5000 ms, then every 1000 ms on the Timer's thread; each tick is
            // posted to handler, so the checks run on the thread that created it in onCreate.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        public void run() {
                            // Once elapsedTime has passed the target, remaining ticks do nothing
                            // until the timer is cancelled.
                            if (elapsedTime > targetTime) {
                                return;
                            }
                            Log.i(logTag, "MyAppService----showMyInfo-----timer" + elapsedTime);
                            // Pushing elapsedTime past the target makes the guard above return on
                            // later ticks, so completion is scheduled once; e.g. target 30: at 30
                            // this sets 31 and schedules it.
                            if (elapsedTime >= targetTime) {
                                elapsedTime += 1;
                                // Runs 1 s later on the timer thread: reports completion, stops
                                // the service, then cancels the timer and clears the field so
                                // startTracking can run again.
                                timer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        if (targetTime > 0) {
                                            AdEventManager.getInstance().onTrialComplete(targetTime);
                                            if (service != null) {
                                                service.stopSelf(-1);
                                            }
                                            if (timer != null) {
                                                timer.cancel();
                                                timer = null;
                                            }
                                        }
                                    }
                                }, 1000L);
                                Log.e(logTag, "--------试玩成功，请返回APP领取奖励");
                                SdkUtils.showImageToast(getApplicationContext(), R.drawable.djspop_icon_gold, "试玩成功，请返回APP领取奖励");
                            } else {
                                boolean isRunForeground = AppUsageUtil.isAppForeground(MyAppService.this,pkgName);
                                Log.i(logTag, "MyAppService----showMyInfo-----isRunForeground" + isRunForeground);
                                if (isRunForeground) {
                                    // The first foreground tick after a background spell only
                                    // clears inBackground and, if time is already counted, shows a
                                    // resume toast; it adds no second.
                                    if (inBackground) {
                                        inBackground = false;
                                        if (elapsedTime > 0) {
                                            SdkUtils.showImageToast(getApplicationContext(), R.drawable.djspop_icon_gold, "暂停回来，还需再试玩" + (targetTime - elapsedTime) + "秒,才能获取奖励");
                                        }
                                    } else {
                                        // A reminder every 10 counted seconds; e.g. target 30
                                        // shows 20 remaining at 10 and 10 remaining at 20. Both
                                        // branches add one second.
                                        if ((targetTime - elapsedTime) > 0 && elapsedTime % 10 == 0 && elapsedTime != 0) {
                                            SdkUtils.showImageToast(getApplicationContext(), R.drawable.djspop_icon_gold, "还需再试玩" + (targetTime - elapsedTime) + "秒,才能获取奖励");
                                            Log.i(logTag, "已试玩" + (elapsedTime++) + "秒");
                                        } else {
                                            Log.i(logTag, "已试玩" + (elapsedTime++) + "秒");
                                        }
                                    }
                                } else {
                                    // The first background tick sets inBackground; later ones
                                    // return without counting.
                                    if (!inBackground) {
                                        inBackground = true;
                                        Log.i(logTag, "试玩暂停，试玩" + elapsedTime + "秒");
                                    } else {
                                        return;
                                    }
                                }
                            }
                        }
                    });
                }
            }, 5000, 1000);
        }
    }

    /**
     * Called from onActivityStarted when time remains; clearing counting stops the Android 10+
     * ticks from adding seconds until onTrimMemory sets it true again.
     */
    private void notifyForeground() {
        counting = false;
        //Android10跳过
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q || !(elapsedTime > targetTime)){
            if(counting){
                Log.e(logTag, "notifyForeground targetTime" + targetTime +"--time" + elapsedTime);
                remainingTime = targetTime - elapsedTime;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                SdkUtils.showImageToast(getApplicationContext(), R.drawable.djspop_icon_gold, "需再试玩" + remainingTime + "秒,才能获取奖励");
                }
            }
        }
    }


    /**
     * Android 10+ only: remainingTime equal to targetTime means nothing counted yet, so the intro
     * toast shows; a positive value shows what is left, e.g. target 30 with 12 counted shows 18;
     * zero or less returns without scheduling.
     */
    private void notifyBackground() {
        Log.e(logTag, "notifyBackground 版本" + Build.VERSION.SDK_INT);
        Log.e(logTag, "notifyBackground targetTime" + targetTime);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            remainingTime = targetTime - elapsedTime ;
            if(remainingTime == targetTime){
                SdkUtils.showImageToast(getApplicationContext(), R.drawable.djspop_icon_gold, "注册试玩"+ targetTime +"秒才能获得奖励哦!");
                Log.e(logTag, "targetTime" + targetTime);
            }else if(remainingTime > 0){
                Log.e(logTag, "fortime" + remainingTime +"--->>targetTime" + targetTime);
                SdkUtils.showImageToast(getApplicationContext(), R.drawable.djspop_icon_gold, "需再试玩" + remainingTime + "秒,才能获取奖励");
            }else{
                return;
            }

            // An existing timer is reused rather than replaced.
            if (timer == null) {
                timer = new Timer();
            }
            // First tick after 15000 ms, then one every 1000 ms, each posted to handler.
            timer.schedule(new TimerTask() {
                @Override
                public void run() {
                    handler.post(new Runnable() {
                        public void run() {
                            if (elapsedTime > targetTime) {
                                return;
                            }

                            if(targetTime - elapsedTime >0){
                                // A reminder every 20 counted seconds; e.g. target 60 shows 40
                                // remaining at 20 and 20 remaining at 40.
                                if((elapsedTime != 0) && (elapsedTime % 20 == 0)){
                                    SdkUtils.showImageToast(getApplicationContext(), R.drawable.djspop_icon_gold, "还需再试玩" + (targetTime - elapsedTime) + "秒,才能获取奖励");
                                }
                            }

                            Log.i(logTag, "MyAppService----showMyInfo-----(Android10)倒计时：" + elapsedTime);
                            // The timer check matters because the completion task sets timer to
                            // null; at the target, completion is scheduled 1 s out and the success
                            // toast shows.
                            if (timer != null && elapsedTime >= targetTime) {
                                //试玩成功上报
                                timer.schedule(new TimerTask() {
                                    @Override
                                    public void run() {
                                        if (targetTime > 0) {
                                            AdEventManager.getInstance().onTrialComplete(targetTime);
                                            if (service != null) {
                                                service.stopSelf(-1);
                                            }
                                            try{
                                                if (timer != null) {
                                                    timer.cancel();
                                                    timer = null;
                                                }
                                                // Zeroed counters make onActivityStarted find no
                                                // remaining time, so it shows no more progress
                                                // toasts.
                                                targetTime = 0;
                                                remainingTime = 0;
                                                elapsedTime = 0;
                                                Log.i(logTag, "MyAppService----time-----(Android10)清空：" + elapsedTime);
                                            }catch (Exception e){
                                                new IllegalAccessException(e.getMessage());
                                            }
                                        }
                                    }
                                }, 1000L);

                                SdkUtils.showImageToast(getApplicationContext(), R.drawable.djspop_icon_gold,"试玩成功，请返回APP领取奖励");

                            } else {
                                // Counts only between onTrimMemory and the next notifyForeground.
                                if(counting){
                                    elapsedTime += 1;
                                }
                            }
                        }
                    });
                }

            }, 15000, 1000);
        }
    }



    @Override
    public IBinder onBind(Intent intent) {
        // Defaults to 30 seconds when the extra is absent.
        this.targetTime = intent.getIntExtra("activityTime", 30); //目标刷多少秒
        Log.i(logTag, "MyAppService----onBind targetTime =" + targetTime);
        return binder;
    }

    public boolean isCounting() { //是否正在计时
        return this.counting; }


    /**
     * Registered on the Application, so these fire for every activity of the host app.
     */
    private void registerLifecycleCallbacks() {
        getApplication().registerActivityLifecycleCallbacks( new Application.ActivityLifecycleCallbacks(){
            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
                Log.d(logTag, "onActivityCreated() called with: activity = [" + activity + "], savedInstanceState = [" + bundle + "]");
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                Log.d(logTag, "onActivityDestroyed() called with: activity = [" + activity + "]");
                // Any activity being destroyed cancels timing and zeroes the counters, ending the
                // trial.
                if (timer != null) {
                    timer.cancel();
                    timer = null;
                }
                targetTime = 0;
                remainingTime = 0;
                elapsedTime = 0;
            }

            @Override
            public void onActivityPaused(Activity activity) {
                Log.d(logTag, "onActivityPaused() called with: activity = [" + activity + "]");
            }

            @Override
            public void onActivityResumed(Activity activity) {
                Log.d(logTag, "onActivityResumed() called with: activity = [" + activity + "]");
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
                Log.d(logTag, "onActivitySaveInstanceState() called with: activity = [" + activity + "], outState = [" + bundle + "]");
            }

            @Override
            public void onActivityStarted(Activity activity) {
                Log.d(logTag, "onActivityStarted() called with: activity = [" + activity + "]");
                // E.g. target 30 with 12 counted leaves 18; zero or less, as after completion or
                // reset, returns without a toast.
                remainingTime = targetTime - elapsedTime; //目标刷多少秒 - 计时
                if (!(remainingTime > 0)) {
                    return;
                }
                //**Android10以下旧逻辑**//
                if(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q){
                    if (paused) {
                        Log.i(logTag, "试玩暂停，请继续试玩此APP");
                    }else{
                        // Uses requestedTime because the older loop counts against the
                        // startTracking argument, not the field.
                        SdkUtils.showImageToast(getApplicationContext(), R.drawable.djspop_icon_gold, "试玩暂停，请继续试玩此APP  " + (requestedTime - elapsedTime) + "秒");
                    }
                }else{
                    if (paused) {
                        Log.i(logTag, "试玩暂停，请继续试玩此APP");
                    }else{
                        SdkUtils.showImageToast(getApplicationContext(), R.drawable.djspop_icon_gold, "试玩暂停，请继续试玩此APP   " + remainingTime + "秒");
                    }
                }

                // Pauses Android 10+ counting while the host app is visible again.
                notifyForeground();
            }

            @Override
            public void onActivityStopped(Activity activity) {
                Log.d(logTag, "onActivityStopped() called with: activity = [" + activity + "]");
            }
        } );
    }


    @Override
    public void onDestroy() {
        // Stops the timer and zeroes the counters before the platform tears the service down.
        try{
            if (timer != null) {
            timer.cancel();
                timer = null;
            }
            targetTime = 0;
            remainingTime = 0;
            elapsedTime = 0;
        }catch (Exception e){
            new IllegalAccessException(e.getMessage());
        }
        super.onDestroy();
    }

    @Override
    public void onCreate() {
        super.onCreate();
        this.handler = new Handler();
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP) {
            usageStatsManager = (UsageStatsManager) this.getSystemService(Context.USAGE_STATS_SERVICE);
        }
        // getService returns this, so service ends up as this instance.
        service = binder.getService();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId)
    {
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onTrimMemory(int i) {
        super.onTrimMemory(i);
        // TRIM_MEMORY_UI_HIDDEN arrives when all of this app's UI leaves view, e.g. on switching
        // to the trial app; it re-enables counting and, on Android 10+, starts the background
        // count.
        if(i == TRIM_MEMORY_UI_HIDDEN){
            counting = true;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                notifyBackground();
            }
        }
    }
}
