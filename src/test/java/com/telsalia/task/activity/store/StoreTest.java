package com.telsalia.task.activity.store;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.telsalia.task.R;
import com.telsalia.task.Session;
import com.telsalia.task.base.ApiUrls;
import com.telsalia.task.base.CookieStore;
import com.telsalia.task.base.HTTP;
import com.telsalia.task.base.PictureUtil;
import com.telsalia.task.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileInputStream;
import java.util.zip.ZipInputStream;

import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app store (list, search, download, install and sign-in reward) against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class StoreTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = new BackendServer();
        System.setProperty(HTTP.SERVER, server.url());
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        shadowOf(app.getPackageManager()).setCanRequestPackageInstalls(true);
        // Robolectric keeps the public folders apart from the storage root; on a phone they are inside it.
        ShadowEnvironment.setExternalStorageDirectory(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES).getParentFile().toPath());
        Session.register("13800000001");
        Session.login("13800000001");
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(HTTP.SERVER);
    }

    @Test
    public void anAppOfTheStoreDownloadsIntoTheSavePathAndInstalls() throws Exception {
        StoreActivity store = Robolectric.setupActivity(StoreActivity.class);
        Session.settle();
        ListView list = store.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.appList);
        assertEquals(2, list.getCount()); // the header of hot apps and the one app of the 推荐 tab
        TextView name = list.getAdapter().getView(1, null, list).findViewById(R.id.name);
        assertEquals("天天阅读", name.getText().toString());
        list.performItemClick(null, 1, 1);
        Intent detail = shadowOf(store).getNextStartedActivity();

        AppActivity app = Robolectric.buildActivity(AppActivity.class, detail).setup().get();
        Session.settle();
        app.findViewById(R.id.btnDown).performClick();
        Session.settle();
        File apk = new File(PictureUtil.getSavePath(), "com.example.reader.1700000000.apk");
        assertTrue(apk.exists());
        try (ZipInputStream zip = new ZipInputStream(new FileInputStream(apk))) {
            assertEquals("AndroidManifest.xml", zip.getNextEntry().getName());
        }
        Intent install = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_INSTALL_PACKAGE, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());

        // The search finds the app by its name, now with one download.
        SearchAppActivity search = Robolectric.setupActivity(SearchAppActivity.class);
        ((EditText) search.findViewById(R.id.searchText)).setText("阅读");
        search.findViewById(R.id.searchBtn).performClick();
        Session.settle();
        list = search.findViewById(R.id.appList);
        assertEquals(2, list.getCount());
        list.performItemClick(null, 1, 1);
        app = Robolectric.buildActivity(AppActivity.class, shadowOf(search).getNextStartedActivity()).setup().get();
        Session.settle();
        RecyclerView recycle = app.findViewById(R.id.appRecycle);
        recycle.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        recycle.layout(0, 0, 1000, 20000);
        TextView times = recycle.getChildAt(0).findViewById(R.id.times);
        assertEquals("5.0分    1次下载", times.getText().toString());

        // Installed after the join, the app's day 1 pays its install reward into cash, once.
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.reader";
        installed.firstInstallTime = System.currentTimeMillis() + 1000;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
        recycle.getChildAt(2).findViewById(R.id.statusText).performClick();
        Session.settle();
        assertEquals("签到成功，奖励0.50元", ShadowToast.getTextOfLatestToast());
        String vars = Session.send(new Request.Builder().url(ApiUrls.BANK_VARS).build());
        assertEquals("0.50", JSON.parseObject(vars).getJSONArray("coin").getJSONObject(1).getString("num"));
        recycle.getChildAt(2).findViewById(R.id.statusText).performClick();
        Session.settle();
        assertEquals("请按顺序签到", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aJoinRefusedForALapsedSessionDownloadsNothing() throws Exception {
        StoreActivity store = Robolectric.setupActivity(StoreActivity.class);
        Session.settle();
        ListView list = store.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.appList);
        list.performItemClick(null, 1, 1);
        AppActivity app = Robolectric.buildActivity(AppActivity.class, shadowOf(store).getNextStartedActivity()).setup().get();
        Session.settle();
        CookieStore.getInstance(app).getCookieStore().removeAll(); // the site's session has lapsed
        app.findViewById(R.id.btnDown).performClick();
        Session.settle();
        assertFalse(new File(PictureUtil.getSavePath(), "com.example.reader.1700000000.apk").exists());
    }

    @Test
    public void aDownloadThatFirstAsksForStorageStillJoinsTheApp() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // the installer waits for leave to install unknown apps; the app is installed below
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).setCanRequestPackageInstalls(false);
        StoreActivity store = Robolectric.setupActivity(StoreActivity.class);
        Session.settle();
        ListView list = store.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.appList);
        list.performItemClick(null, 1, 1);
        Intent detail = shadowOf(store).getNextStartedActivity();

        AppActivity app = Robolectric.buildActivity(AppActivity.class, detail).setup().get();
        Session.settle();
        app.findViewById(R.id.btnDown).performClick();
        // the member allows storage
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        app.onRequestPermissionsResult(shadowOf(app).getLastRequestedPermission().requestCode,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_GRANTED});
        Session.settle();
        assertTrue(new File(PictureUtil.getSavePath(), "com.example.reader.1700000000.apk").exists());

        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.reader";
        installed.firstInstallTime = System.currentTimeMillis() + 1000;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
        app = Robolectric.buildActivity(AppActivity.class, detail).setup().get();
        Session.settle();
        RecyclerView recycle = app.findViewById(R.id.appRecycle);
        recycle.measure(View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(20000, View.MeasureSpec.EXACTLY));
        recycle.layout(0, 0, 1000, 20000);
        recycle.getChildAt(2).findViewById(R.id.statusText).performClick();
        Session.settle();
        assertEquals("签到成功，奖励0.50元", ShadowToast.getTextOfLatestToast());
    }
}
