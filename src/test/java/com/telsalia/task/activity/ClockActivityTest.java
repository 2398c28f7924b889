package com.telsalia.task.activity;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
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
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ClockActivityTest {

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

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    @Test
    public void joiningThenClockingInShowsInTheRecords() throws Exception {
        Session.register("13800000001");
        Session.login("13800000001");
        ClockActivity clock = Robolectric.setupActivity(ClockActivity.class);
        Session.settle();

        clock.findViewById(R.id.clockSign).performClick();
        Session.settle();
        assertEquals("您还没有参与今天的挑战", ShadowToast.getTextOfLatestToast());

        clock.findViewById(R.id.clockJoin).performClick();
        Session.settle();
        assertEquals("参与成功，支付1.00", ShadowToast.getTextOfLatestToast());
        assertEquals("1.00", text(clock.getWindow().getDecorView(), R.id.investCount));
        assertEquals("0.00", text(clock.getWindow().getDecorView(), R.id.incomeCount)); // shared out after the day

        clock.findViewById(R.id.clockSign).performClick();
        Session.settle();
        assertEquals("打卡成功", ShadowToast.getTextOfLatestToast());
        assertEquals("1", text(clock.getWindow().getDecorView(), R.id.clockCount));

        clock.findViewById(R.id.clockLogs).performClick();
        Intent next = shadowOf(clock).getNextStartedActivity();
        ClockLogsActivity logs = Robolectric.buildActivity(ClockLogsActivity.class, next).setup().get();
        Session.settle();
        ListView list = logs.findViewById(R.id.logList);
        assertEquals("1.00", text(list.getAdapter().getView(0, null, list), R.id.investCount));
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("打卡成功", text(row, R.id.clockStatus));
        assertEquals("正在瓜分奖金哦", text(row, R.id.clockMoney));
    }
}
