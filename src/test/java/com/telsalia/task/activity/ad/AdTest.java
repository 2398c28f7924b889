package com.telsalia.task.activity.ad;

import android.content.Intent;
import android.os.Looper;

import com.alibaba.fastjson.JSON;
import com.sydedex.sdk.ad.Constant;
import com.sydedex.sdk.ad.HippoAdManager;
import com.sydedex.sdk.ad.HippoSdk;
import com.sydedex.sdk.server.AdServer;
import com.telsalia.task.R;
import com.telsalia.task.Session;
import com.telsalia.task.activity.WeChatActivity;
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

/** The ad screens: the 内容联盟 video feed with its reward for each video, and the reward video. */
@RunWith(RobolectricTestRunner.class)
public class AdTest {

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
    public void eachVideoOfTheFeedPaysItsReward() throws Exception {
        // one video a visit
        for (int visit = 0; visit < 2; visit++) {
            ShadowToast.reset();
            ContentAllianceActivity activity = Robolectric.setupActivity(ContentAllianceActivity.class);
            for (int i = 0; i < 300 && !"观看视频奖励0.05元".equals(ShadowToast.getTextOfLatestToast()); i++) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(20);
            }
            assertEquals("观看视频奖励0.05元", ShadowToast.getTextOfLatestToast());
            assertNotNull(activity.getSupportFragmentManager().findFragmentById(R.id.container));
        }
        String vars = Session.send(new Request.Builder().url(ApiUrls.BANK_VARS).build());
        assertEquals("0.10", JSON.parseObject(vars).getJSONArray("coin").getJSONObject(1).getString("num"));
    }

    @Test
    public void theRewardVideoOfAPacketAsksASignedOutMemberToSignIn() throws Exception {
        Session.logout();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RewardVideoActivity.class)
                .putExtra("mode", "packet").putExtra("pid", "3");
        RewardVideoActivity activity = Robolectric.buildActivity(RewardVideoActivity.class, intent).setup().get();
        Session.settle();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WeChatActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("verify", next.getStringExtra("ac"));
    }
}
