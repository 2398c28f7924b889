package com.telsalia.task.activity.store;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.support.v7.widget.RecyclerView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telsalia.task.R;
import com.telsalia.task.Session;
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

import java.io.File;
import java.io.FileInputStream;
import java.util.zip.ZipInputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The app store (J54 list, J55 search, J56 download and install) against the backend stand-in. */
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
        recycle.measure(0, 0);
        recycle.layout(0, 0, 1000, 3000);
        TextView times = recycle.getChildAt(0).findViewById(R.id.times);
        assertEquals("5.0分    1次下载", times.getText().toString());
    }
}
