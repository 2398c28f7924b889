package com.telsalia.task.activity.miner;

import android.view.View;
import android.widget.TextView;

import com.telsalia.task.R;
import com.telsalia.task.Session;
import com.telsalia.task.activity.bank.BankTest;
import com.telsalia.task.activity.bank.CreditActivity;
import com.telsalia.task.base.ApiUrls;
import com.telsalia.task.base.HTTP;
import com.telsalia.task.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MinerActivityTest {

    private BackendServer server;

    @Before
    public void setUp() throws IOException {
        server = new BackendServer();
        System.setProperty(HTTP.SERVER, server.url());
    }

    @After
    public void tearDown() {
        System.clearProperty(HTTP.SERVER);
        server.stop();
    }

    @Test
    public void passedWorkAndNewcomerRewardsGiveNiuMaoAndAWatchedVideoDoublesTheShare() throws Exception {
        Session.register("13800000001");
        Session.register("13800000002");
        Session.register("13800000003");
        Session.passedWork(1);
        for (String member : new String[]{"13800000001", "13800000002", "13800000003"}) { // each takes the share reward, 800 牛毛
            Session.login(member);
            Session.send(new Request.Builder().url(ApiUrls.USER_NEW_FLAG).post(new FormBody.Builder().add("m", "share").build()).build());
        }
        Session.login("13800000003");
        // the click sound the claim plays, as a device has it
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.telsalia.task/" + R.raw.voice_mining_click),
                new ShadowMediaPlayer.MediaInfo(100, 0));
        MinerActivity miner = Robolectric.setupActivity(MinerActivity.class);
        Session.settle();
        assertEquals("共拥有牛毛", ((TextView) miner.findViewById(R.id.minerName)).getText().toString());
        assertEquals("801", ((TextView) miner.findViewById(R.id.minerNum)).getText().toString());
        // 801 of the 2401 牛毛 in all: 33.36 of the 100.00 pool
        assertEquals("你有 33.36 元分红待领取", ((TextView) miner.findViewById(R.id.getMoney)).getText().toString());
        miner.findViewById(R.id.getMoney).performClick();
        assertEquals(View.VISIBLE, miner.findViewById(R.id.doubleBox).getVisibility());
        miner.findViewById(R.id.doubleAction).performClick(); // 看视频，分红翻倍
        Session.settle();
        assertEquals("领取成功，分红66.72元已发放", ShadowToast.getTextOfLatestToast());
        assertEquals("33.28", ((TextView) miner.findViewById(R.id.bonusSurplus)).getText().toString());
        assertTrue(((TextView) miner.findViewById(R.id.getMoney)).getText().toString().startsWith("距离分红时间："));

        miner.findViewById(R.id.ruleCredit).performClick(); // 分红明细: the statements' 全民分红 tab
        CreditActivity credit = Robolectric.buildActivity(CreditActivity.class, shadowOf(miner).getNextStartedActivity()).setup().get();
        Session.settle();
        View tab = BankTest.tab(credit, "bonus");
        assertTrue(BankTest.texts(tab), BankTest.texts(tab).contains("全民分红\n+ 66.72 现金余额\n牛毛 801"));
    }
}
