package com.telsalia.task.activity.miner;

import android.widget.TextView;

import com.telsalia.task.R;
import com.telsalia.task.Session;
import com.telsalia.task.base.HTTP;
import com.telsalia.task.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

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
    public void theDividendShowsThePoolAndTheTimeToTheNext() throws Exception {
        Session.register("13800000001");
        Session.login("13800000001");
        MinerActivity miner = Robolectric.setupActivity(MinerActivity.class);
        Session.settle();
        assertEquals("共拥有算力", ((TextView) miner.findViewById(R.id.minerName)).getText().toString());
        assertEquals("0", ((TextView) miner.findViewById(R.id.minerNum)).getText().toString());
        assertEquals("100.00", ((TextView) miner.findViewById(R.id.bonusMoney)).getText().toString());
        miner.findViewById(R.id.getMoney).performClick();
        assertTrue(((TextView) miner.findViewById(R.id.getMoney)).getText().toString().startsWith("距离分红时间："));
    }
}
