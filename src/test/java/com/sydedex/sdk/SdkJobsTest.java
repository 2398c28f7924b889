package com.sydedex.sdk;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;

import com.sydedex.sdk.ad.Constant;
import com.sydedex.sdk.ad.HippoAdController;
import com.sydedex.sdk.ad.HippoAdListener;
import com.sydedex.sdk.ad.HippoAdManager;
import com.sydedex.sdk.ad.HippoDrawVedioListener;
import com.sydedex.sdk.ad.HippoSdk;
import com.sydedex.sdk.ad.HippoSplashListener;
import com.sydedex.sdk.ad.TxSplashAdManage;
import com.sydedex.sdk.ad.HippoVideoListener;
import com.sydedex.sdk.server.AdServer;
import com.sydedex.sdk.util.ConfigPreferences;
import com.tencent.ep.shanhuad.adpublic.ShanHuAD;
import com.tencent.ep.shanhuad.adpublic.models.AdMetaInfo;

import android.Manifest;
import android.app.Dialog;
import android.app.DownloadManager;
import android.content.Context;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ListView;

import com.sydedex.sdk.ad.impl.H5Browser;
import com.sydedex.sdk.dialog.RewardDialog;
import com.sydedex.sdk.util.PermissionRequester;
import com.sydedex.sdk.view.HippoGeneralAdView;
import com.sydedex.sdk.view.HippoTipActivity;
import com.sydedex.sdk.view.HippoadvertisingActivity;
import com.sydedex.sdk.view.WebViewActivity;
import com.sydedex.sdk.widget.HippoAdFactoryDialog;
import com.tencent.qqpim.discovery.AdDisplayModel;

import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import android.widget.TextView;
import android.widget.Toast;
import android.content.res.Resources;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;

import com.google.gson.Gson;
import com.sydedex.sdk.monitor.MonitorService;
import com.sydedex.sdk.task.TaskMonitorTask;
import com.sydedex.sdk.util.SdkUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SdkJobsTest {
    private AdServer server;
    private Application app;
    final List<String> events = new ArrayList<String>();

    @Before
    public void setUp() throws Exception {
        server = new AdServer();
        Constant.serverOverride = server.url();
        app = RuntimeEnvironment.getApplication();
        Field f = HippoSdk.class.getDeclaredField("sInit");
        f.setAccessible(true);
        f.set(null, false);
        HippoAdManager.getInstance(app).onLogout();
        assertTrue(HippoSdk.init(app, true));
    }

    @After
    public void tearDown() {
        Constant.serverOverride = null;
        server.stop();
    }

    static void waitFor(Callable<Boolean> done) throws Exception {
        for (int i = 0; i < 300; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (done.call()) {
                return;
            }
            Thread.sleep(20);
        }
        throw new AssertionError("timed out");
    }

    Callable<Boolean> has(final String event) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return events.contains(event);
            }
        };
    }

    HippoAdListener recorder() {
        return new HippoAdListener() {
            @Override
            public void onAdLoaded(View view) {
                events.add("loaded");
            }

            @Override
            public void onAdLoadDataed(List<AdMetaInfo> list) {
                events.add("data " + list.size());
            }

            @Override
            public void onAdShowed(String name) {
                events.add("showed " + name);
            }

            @Override
            public void onAdClick(String name) {
                events.add("click " + name);
            }

            @Override
            public void onInstalled(String pkg, String type) {
                events.add("installed " + pkg);
            }

            @Override
            public void onDownloadFinished(String pkg, String type) {
                events.add("downloaded " + pkg);
            }

            @Override
            public void onLoadFail(String info) {
                events.add("fail " + info);
            }
        };
    }

    @Test
    public void initKeepsSettingsAndActsOnce() {
        assertFalse(HippoSdk.init(app, true));
        HippoSdk.setTitleBarColor("#123456");
        assertEquals("#123456", ConfigPreferences.getString("TitleBarColor", ""));
    }

    @Test
    public void drawVideoFeedHandsAFragmentThatPlaysAds() throws Exception {
        final FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        HippoAdController.get().loadDrawVideoAd(activity, new HippoDrawVedioListener() {
            @Override
            public void onLoaded(Fragment fragment) {
                events.add("fragment");
                activity.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commitAllowingStateLoss();
            }

            @Override
            public void onAdDarwVedioError(int code, String msg) {
                events.add("error " + msg);
            }

            @Override
            public void onVideoPlayStart(String content, int position, int videoType) {
                events.add("start " + videoType);
            }

            @Override
            public void onVideoPlayPaused() {
            }

            @Override
            public void onVideoPlayResume() {
            }

            @Override
            public void onVideoPlayCompleted(String content, int position, int videoType) {
                events.add("completed");
            }
        });
        waitFor(has("completed"));
        assertEquals("[fragment, start 2, completed]", events.toString());
    }

    @Test
    public void rewardVideoCallsBackInOrder() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HippoAdController.get().loadVideoAd(activity, new HippoVideoListener() {
            @Override
            public void onVideoLoaded(String id) {
                events.add("loaded");
            }

            @Override
            public void onVideoPlay() {
                events.add("play");
            }

            @Override
            public void onVideoComplete() {
                events.add("complete");
            }

            @Override
            public void onVideoClose() {
                events.add("close");
            }
        });
        waitFor(has("close"));
        assertEquals("[loaded, play, complete, close]", events.toString());
    }

    @Test
    public void downloadAdsArriveAsData() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HippoAdController.get().loadDownDataAd(activity, recorder());
        waitFor(has("data 1"));
    }

    @Test
    public void cardAdClickIsReportedToTheAdServer() throws Exception {
        ShanHuAD.serve("com.example.game", server.url() + "/game.apk");
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // the task banner is such a card, also when loaded with no ad id, title or coin
        HippoAdController.get().loadBannerAd(activity, recorder());
        waitFor(has("loaded"));
        final View[] card = new View[1];
        HippoAdController.get().loadCardDataAd(activity, new HippoAdListener() {
            @Override
            public void onAdLoaded(View view) {
                card[0] = view;
            }
        });
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return card[0] != null;
            }
        });
        activity.setContentView(card[0]);
        ((com.sydedex.sdk.view.HippoLuckyView) card[0]).getmContentView().performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return !server.reports.isEmpty();
            }
        });
        assertEquals("点击", server.reports.get(0).get("type"));
        assertEquals("com.example.game", server.reports.get(0).get("pack_name"));
        assertTrue(server.reports.get(0).get("imei").length() > 0);

        // the points mall page: the point the reported event earned, and the ads the ad API has
        server.ads.put(new org.json.JSONObject().put("title", "Game"));
        Robolectric.buildActivity(HippoadvertisingActivity.class).setup();
        waitFor(logged("\"point\":1"));
        waitFor(logged("\"ads\":[{\"title\":\"Game\"}]"));
    }

    @Test
    public void pointsMallShowsEachGoodWithItsPriceAndPoints() throws Exception {
        for (int mid = 7; mid < 13; mid++) { // three rows of goods on a 320x470 dp screen
            server.goods.put(new org.json.JSONObject().put("mid", mid).put("name", "Cup").put("icon", "").put("rule", 0)
                    .put("value", 12).put("short_desc", "a cup").put("point_cost", 300));
        }
        HippoadvertisingActivity page = Robolectric.buildActivity(HippoadvertisingActivity.class).setup().get();
        final ViewGroup grid = (ViewGroup) page.findViewById(R.id.rl);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
                return grid.getChildCount() > 0;
            }
        });
        TextView points = (TextView) grid.getChildAt(0).findViewById(R.id.hippo_grid_integral);
        assertEquals("300", points.getText().toString());
        // a long press on a good is consumed: no click follows on release
        View cell = grid.getChildAt(0);
        cell.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        cell.dispatchTouchEvent(MotionEvent.obtain(0, 1000, MotionEvent.ACTION_UP, 1, 1, 0));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("long click0", ShadowToast.getTextOfLatestToast());
        android.graphics.Rect shown = new android.graphics.Rect();
        assertTrue(points.getGlobalVisibleRect(shown));
        assertEquals(points.getHeight(), shown.height());
        // the page scrolls to the last good and to the download list the web page's script fills
        page.new JsBridge(page).hello("{\"pkgName\":\"com.example.game\",\"advDesc\":\"d\",\"advIcon\":\"\",\"advTitle\":\"Game\",\"downloadLink\":\"\"}");
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
        ListView downloads = (ListView) page.findViewById(R.id.listview);
        for (View end : new View[] {((RecyclerView) grid).getLayoutManager().findViewByPosition(5), downloads.getChildAt(0)}) {
            assertNotNull(end);
            end.requestRectangleOnScreen(new android.graphics.Rect(0, 0, end.getWidth(), end.getHeight()), true);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(100));
            assertTrue(end.getGlobalVisibleRect(shown));
            assertEquals(end.getHeight(), shown.height());
        }
    }

    @Test
    public void cardAdWithNoLinkTakesTheClick() throws Exception {
        ShanHuAD.serve("com.example.game", null);
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            final View[] card = new View[1];
            HippoAdController.get().loadCardDataAd(activity, new HippoAdListener() {
                @Override
                public void onAdLoaded(View view) {
                    card[0] = view;
                }

                @Override
                public void onAdClick(String name) {
                    events.add("click " + name);
                }
            });
            waitFor(new Callable<Boolean>() {
                @Override
                public Boolean call() {
                    return card[0] != null;
                }
            });
            activity.setContentView(card[0]);
            ((com.sydedex.sdk.view.HippoLuckyView) card[0]).getmContentView().performClick();
            waitFor(has("click com.example.game"));
        } finally {
            ShanHuAD.serve("", "");
        }
    }

    static Callable<Boolean> logged(final String text) {
        return new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return count(text) > 0;
            }
        };
    }

    @Test
    public void nativeAdViewShowsAnAd() throws Exception {
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        HippoAdController.get().loadNativeAd(caller, recorder());
        Intent started = shadowOf(caller).getNextStartedActivity();
        final Activity view = Robolectric.buildActivity(HippoGeneralAdView.class, started).setup().get();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ((ViewGroup) view.findViewById(R.id.content_view)).getChildCount() > 0;
            }
        });
    }

    @Test
    public void fortuneBagAndSingleDownloadDialogsShowTheirAds() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        HippoAdController.get().loadFutuneBagAd(activity, recorder());
        waitFor(has("showed card"));
        events.clear();
        HippoAdController.get().loadSingleDownAd(activity, recorder());
        waitFor(has("showed APP"));
        assertEquals("loaded", events.get(0));
        Dialog single = ShadowDialog.getLatestDialog();
        single.findViewById(R.id.btn_close).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(single.isShowing());
    }

    @Test
    public void downloadDialogShownAgainForAnotherAdOffersItsInstall() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        AdMetaInfo downloaded = new AdMetaInfo("k1", "com.example.one", server.url() + "/one.apk");
        java.io.File apk = new java.io.File(android.os.Environment.getExternalStorageDirectory(), "Download/" + SdkUtils.md5(downloaded.getDownLoadUrl()) + ".apk");
        apk.getParentFile().mkdirs();
        apk.createNewFile();
        com.sydedex.sdk.dialog.DownloadDialog dialog = new com.sydedex.sdk.dialog.DownloadDialog(activity, null);
        dialog.showAd(downloaded);
        Dialog shown = ShadowDialog.getLatestDialog();
        assertEquals(View.GONE, shown.findViewById(R.id.hp_btn_install).getVisibility());
        assertEquals(View.VISIBLE, shown.findViewById(R.id.hp_tv_progress).getVisibility()); // 打开
        dialog.dismiss();
        Thread.sleep(800); // past the dialog's repeat-click guard
        dialog.showAd(new AdMetaInfo("k2", "com.example.two", server.url() + "/two.apk"));
        assertEquals(View.VISIBLE, shown.findViewById(R.id.hp_btn_install).getVisibility());
        assertEquals(View.GONE, shown.findViewById(R.id.hp_progressbar).getVisibility());
    }

    @Test
    public void downloadDialogAskedForByAClosingPageShowsNothing() {
        Activity closing = Robolectric.buildActivity(Activity.class).setup().get();
        closing.finish();
        new com.sydedex.sdk.dialog.DownloadDialog(closing, null).showAd(new AdMetaInfo("k1", "com.example.one", server.url() + "/one.apk"));
        assertEquals(null, ShadowDialog.getLatestDialog());
    }

    /** The ad web page, its bridge handed one game to list. */
    private HippoadvertisingActivity webPageWithAGame() throws Exception {
        HippoadvertisingActivity activity = Robolectric.buildActivity(HippoadvertisingActivity.class).setup().get();
        activity.new JsBridge(activity).hello("{\"pkgName\":\"com.example.game\",\"advDesc\":\"d\",\"advIcon\":\"\","
                + "\"advTitle\":\"Game\",\"downloadLink\":\"" + server.url() + "/game.apk\"}");
        return activity;
    }

    /** Waits for the one download the page asks for, then ends it with status. */
    private void endTheDownload(int status) throws Exception {
        final DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(dm).getRequestCount() == 1;
            }
        });
        long id = shadowOf(dm).getRequest(0) != null ? 0 : 1;
        shadowOf(shadowOf(dm).getRequest(id)).setStatus(status);
    }

    @Test
    public void webPageAdsListAndDownloadThroughTheBridge() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        HippoAdManager.getInstance(app).setAdListener(recorder());
        HippoadvertisingActivity activity = webPageWithAGame();
        assertTrue(shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl().startsWith("https://"));
        waitFor(has("showed APP"));
        final ListView list = (ListView) activity.findViewById(R.id.listview);
        assertEquals(1, list.getAdapter().getCount());
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        endTheDownload(DownloadManager.STATUS_SUCCESSFUL);
        waitFor(has("downloaded com.example.game"));
        assertTrue(events.contains("click APP"));
    }

    @Test
    public void webPageDownloadStartsOnceThePermissionsAreGiven() throws Exception {
        HippoadvertisingActivity activity = webPageWithAGame();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) activity.findViewById(R.id.listview);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        // the user allows what the page asks for
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(activity).getLastRequestedPermission();
        shadowOf(app).grantPermissions(asked.requestedPermissions);
        activity.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, new int[asked.requestedPermissions.length]);
        endTheDownload(DownloadManager.STATUS_FAILED);
    }

    @Test
    public void webPageDownloadCancelledFromItsNotificationCanStartAgain() throws Exception {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        HippoadvertisingActivity activity = webPageWithAGame();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) activity.findViewById(R.id.listview);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        final DownloadManager dm = (DownloadManager) app.getSystemService(Context.DOWNLOAD_SERVICE);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(dm).getRequestCount() == 1;
            }
        });
        dm.remove(shadowOf(dm).getRequest(0) != null ? 0 : 1);
        Thread.sleep(2100); // past the page's repeat-click guard
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(dm).getRequestCount() == 1;
            }
        });
    }

    @Test
    public void installOfTheAdvertisedAppIsReported() throws Exception {
        HippoAdManager.getInstance(app).setAdListener(recorder());
        AdDisplayModel model = new AdDisplayModel();
        model.packageName = "com.example.game";
        Intent intent = new Intent(app, HippoAdFactoryDialog.class).putExtra("desc", "试玩").putExtra("adDisplayModel", model);
        final Activity dialog = Robolectric.buildActivity(HippoAdFactoryDialog.class, intent).setup().get();
        app.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game")));
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "安装完成".contentEquals(((Button) dialog.findViewById(R.id.install_btn)).getText());
            }
        });
        assertTrue(events.get(0).startsWith("installed"));
    }

    @Test
    public void coralH5LinkOpensTheBrowserPage() {
        new H5Browser(app).openH5("http://example.com/page");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), started.getComponent().getClassName());
        Activity page = Robolectric.buildActivity(WebViewActivity.class, started).setup().get();
        assertEquals("http://example.com/page", shadowOf((WebView) page.findViewById(R.id.hp_discover_wv)).getLastLoadedUrl());
    }

    /** The host's toasts as Android draws them: a text toast has its view only for an app targeting SDK 29 or less. */
    @Implements(Toast.class)
    public static class PlatformToast extends ShadowToast {
        @Implementation
        protected static Toast makeText(Context context, CharSequence text, int duration) {
            Toast toast = ShadowToast.makeText(context, text, duration);
            if (context.getApplicationInfo().targetSdkVersion < Build.VERSION_CODES.R) {
                View view = LayoutInflater.from(context).inflate(Resources.getSystem().getIdentifier("transient_notification", "layout", "android"), null);
                ((TextView) view.findViewById(android.R.id.message)).setText(text);
                toast.setView(view);
            }
            return toast;
        }
    }

    @Test
    @Config(shadows = PlatformToast.class)
    public void usageAccessDialogLeadsToSettingsAndTip() {
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS), new ResolveInfo());
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // the callers pass an icon: the app's own shows
        new PermissionRequester(activity).requestUsageAccess("任务", "123");
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.hp_tv_download).performClick();
        Intent tip = shadowOf(app).getNextStartedActivity();
        assertEquals(HippoTipActivity.class.getName(), tip.getComponent().getClassName());
        Activity shown = Robolectric.buildActivity(HippoTipActivity.class, tip).setup().get();
        assertEquals("请找到 [任务] 应用，并开启权限", ((TextView) shown.findViewById(R.id.hippo_tv_app_name)).getText().toString());
        // back from the settings with no access given
        dialog.findViewById(R.id.hp_tv_download).performClick();
        assertEquals("还没有设置好哦~", ShadowToast.getTextOfLatestToast());
        assertFalse(dialog.isShowing());

        // the reward dialog of the same look: each button tells its own callback, once
        RewardDialog reward = new RewardDialog(activity, "任务", "试玩", new RewardDialog.Listener() {
            @Override
            public void onDownload() {
                events.add("download");
            }

            @Override
            public void onCancel2() {
                events.add("cancel");
            }
        });
        reward.showReward(50);
        ShadowDialog.getLatestDialog().findViewById(R.id.hp_tv_download).performClick();
        reward.showReward(50);
        ShadowDialog.getLatestDialog().findViewById(R.id.hp_tv_cancel).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[download, cancel]", events.toString());
    }

    @Test
    public void trialPlayOfTheAdvertisedAppFinishesTheTask() throws Exception {
        UsageStatsManager usm = (UsageStatsManager) app.getSystemService(Context.USAGE_STATS_SERVICE);
        // ticks of a 6 s trial: the unfinished tip once on each early return to this app, and no
        // "keep trying" tip on the tick that finishes
        ConfigPreferences.putInt("TaskDuration", 6);
        TaskMonitorTask task = new TaskMonitorTask(app, new AdMetaInfo("k0", "com.example.game", ""));
        long time = System.currentTimeMillis() - 30000;
        String[] fronts = {app.getPackageName(), app.getPackageName(), "com.example.game", app.getPackageName(), "com.example.game"};
        for (String front : fronts) {
            shadowOf(usm).addEvent(front, time += 1000, UsageEvents.Event.MOVE_TO_FOREGROUND);
            task.run();
        }
        assertEquals(2, count("任务条件未达到！"));
        assertEquals(1, count("任务提示！"));
        assertTrue(TaskMonitorTask.taskFinished);

        // trials started from ads: a second one in the same run counts for its own app
        ConfigPreferences.putInt("TaskDuration", 3);
        final int[] finished = {2};
        Callable<Boolean> counted = new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return count("任务时长达到！") == finished[0];
            }
        };
        Intent intent = new Intent(app, MonitorService.class)
                .putExtra("styleAdEntity", new Gson().toJson(new AdMetaInfo("k1", "com.example.game", "")));
        ServiceController<MonitorService> service = Robolectric.buildService(MonitorService.class, intent).create().startCommand(0, 1);
        waitFor(counted);
        shadowOf(usm).addEvent("com.example.other", time += 1000, UsageEvents.Event.MOVE_TO_FOREGROUND);
        service.withIntent(new Intent(intent).putExtra("styleAdEntity", new Gson().toJson(new AdMetaInfo("k2", "com.example.other", ""))))
                .startCommand(0, 2);
        finished[0] = 3;
        waitFor(counted);
    }

    static int count(String text) {
        int n = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogs()) if (item.msg.contains(text)) n++;
        return n;
    }

    @Test
    public void md5KeepsLeadingZeros() {
        // the sign of each report and the name of each downloaded APK rest on it
        assertEquals("0004fd0b28c7f89696772994033ff146", SdkUtils.md5("ad3891"));
    }

    @Test
    public void splashShowsADownloadAd() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new TxSplashAdManage(activity).loadSplashAd(activity, new HippoSplashListener() {
            @Override
            public void onSplshView(View view) {
                events.add("view");
            }

            @Override
            public void onAdShowed() {
                events.add("showed");
            }
        }, 3000);
        waitFor(has("showed"));
        assertEquals("view", events.get(0));
    }
}
