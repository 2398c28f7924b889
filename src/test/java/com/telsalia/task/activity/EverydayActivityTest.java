package com.telsalia.task.activity;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;

import com.telsalia.task.R;
import com.telsalia.task.Session;
import com.telsalia.task.StartApp;
import com.telsalia.task.activity.tasklist.TaskListFragment;
import com.telsalia.task.adapter.AddFragmentAdapter;
import com.telsalia.task.base.HTTP;
import com.telsalia.task.data.UserProfileData;
import com.telsalia.task.fragment.TaskEverydayFragment;
import com.telsalia.task.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class EverydayActivityTest {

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

    private static View row(LinearLayout list, String name) {
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView taskName = list.getChildAt(i).findViewById(R.id.taskName);
            if (taskName != null && taskName.getText().toString().equals(name)) return list.getChildAt(i);
        }
        throw new AssertionError(name);
    }

    private static void click(LinearLayout list, String name) throws InterruptedException {
        row(list, name).findViewById(R.id.taskButton).performClick();
        Session.settle();
        Session.settle();
    }

    @Test
    public void aDailyTaskIsAppliedForDoneAndItsRewardDrawn() throws Exception {
        Session.register("13800000001");
        UserProfileData me = Session.login("13800000001");
        StartApp.openFromLauncher(null); // the site's common data, as the home screen has it
        EverydayActivity everyday = Robolectric.setupActivity(EverydayActivity.class);
        Session.settle();
        ViewPager pages = everyday.findViewById(R.id.everydayPager);
        assertEquals(2, pages.getAdapter().getCount());
        assertTrue(((AddFragmentAdapter) pages.getAdapter()).getItem(0) instanceof TaskListFragment); // 每日重复
        View page = null;
        for (Fragment fragment : everyday.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof TaskEverydayFragment) page = fragment.getView();
        }
        LinearLayout list = page.findViewById(R.id.taskListBox);

        click(list, "回复三条线报");
        assertEquals("完成前面的任务，才能继续申请！", ShadowToast.getTextOfLatestToast());
        click(list, "发布一条线报");
        assertTrue(((RadioButton) page.findViewById(R.id.taskDoing)).isChecked());
        assertEquals("0 %", ((TextView) row(list, "发布一条线报").findViewById(R.id.progressTips)).getText().toString());
        click(list, "发布一条线报");
        assertEquals("您还没有完成该任务", ShadowToast.getTextOfLatestToast());

        Session.send(new Request.Builder().url("http://api.example/api/mobile/index.php?version=4&module=newthread&mobile=2&topicsubmit=yes&fid=46")
                .post(new FormBody.Builder().add("formhash", me.getVariables().getFormhash()).add("fid", "46")
                        .add("subject", "线报").add("message", "内容").build()).build());
        click(list, "发布一条线报");
        assertEquals("恭喜您，任务完成，奖励0.10元已发放", ShadowToast.getTextOfLatestToast());
        assertTrue(((RadioButton) page.findViewById(R.id.taskDone)).isChecked());
        assertEquals("已经领取", ((TextView) row(list, "发布一条线报").findViewById(R.id.taskButton)).getText().toString());
    }
}
