package com.telsalia.task.activity.ad;

import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.sydedex.sdk.ad.Constant;
import com.sydedex.sdk.ad.HippoAdManager;
import com.sydedex.sdk.ad.HippoSdk;
import com.sydedex.sdk.server.AdServer;
import com.telsalia.task.R;
import com.telsalia.task.Session;
import com.telsalia.task.base.ApiUrls;
import com.telsalia.task.base.HTTP;
import com.telsalia.task.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;

import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

/** The 内容联盟 video feed (J1): the ad SDK's draw-video fragment, and the reward for the third video. */
@RunWith(RobolectricTestRunner.class)
public class ContentAllianceTest {

    private BackendServer server;
    private AdServer adServer;

    @Before
    public void setUp() throws Exception {
        server = new BackendServer();
        System.setProperty(HTTP.SERVER, server.url());
        adServer = new AdServer();
        Constant.serverOverride = adServer.url();
        Field init = HippoSdk.class.getDeclaredField("sInit");
        init.setAccessible(true);
        init.set(null, false);
        HippoAdManager.getInstance(RuntimeEnvironment.getApplication()).onLogout();
        HippoSdk.init(RuntimeEnvironment.getApplication(), true);
        Session.register("13800000001");
        Session.login("13800000001");
    }

    @After
    public void tearDown() {
        Constant.serverOverride = null;
        adServer.stop();
        server.stop();
        System.clearProperty(HTTP.SERVER);
    }

    @Test
    public void theThirdVideoOfTheFeedPaysItsReward() throws Exception {
        ContentAllianceActivity activity = Robolectric.setupActivity(ContentAllianceActivity.class);
        for (int i = 0; i < 300 && !"观看视频奖励0.05元".equals(ShadowToast.getTextOfLatestToast()); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertEquals("观看视频奖励0.05元", ShadowToast.getTextOfLatestToast());
        assertNotNull(activity.getSupportFragmentManager().findFragmentById(R.id.container));
        String vars = Session.send(new Request.Builder().url(ApiUrls.BANK_VARS).build());
        assertEquals("0.05", JSON.parseObject(vars).getJSONArray("coin").getJSONObject(1).getString("num"));
    }
}
