package com.telsalia.task.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.telsalia.task.R;
import com.telsalia.task.Session;
import com.telsalia.task.activity.bank.AssetsActivity;
import com.telsalia.task.activity.bank.BankTest;
import com.telsalia.task.activity.bank.CreditActivity;
import com.telsalia.task.activity.browse.BrowseListActivity;
import com.telsalia.task.activity.tasklist.TaskForumActivity;
import com.telsalia.task.activity.tasklist.TaskListActivity;
import com.telsalia.task.base.HTTP;
import com.telsalia.task.data.TaskRefreshData;
import com.telsalia.task.data.TaskRewardData;
import com.telsalia.task.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import okhttp3.FormBody;
import okhttp3.Request;

import static com.telsalia.task.activity.TaskJobsTest.centre;
import static com.telsalia.task.activity.TaskJobsTest.clickRow;
import static com.telsalia.task.activity.TaskJobsTest.manageList;
import static com.telsalia.task.activity.TaskJobsTest.next;
import static com.telsalia.task.activity.TaskJobsTest.postedTask;
import static com.telsalia.task.activity.TaskJobsTest.send;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Promoting one's task from the management centre, the auto-refresh list, and sharing a task. */
@RunWith(RobolectricTestRunner.class)
public class TaskPromoteTest {

    private BackendServer server;

    @Before
    public void setUp() throws Exception {
        server = new BackendServer();
        System.setProperty(HTTP.SERVER, server.url());
        Session.register("13800000001"); // the admin
        Session.register("13800000002"); // the poster
        Session.register("13800000003"); // the worker
    }

    @After
    public void tearDown() {
        System.clearProperty(HTTP.SERVER);
        server.stop();
    }

    private static List<TaskRewardData> hall() throws InterruptedException {
        return JSON.parseArray(send("yz_task:index&ac=list&page=1", null), TaskRewardData.class);
    }

    @Test
    public void thePosterPinsBuysExposureAndRefreshesForFree() throws Exception {
        String older = postedTask();
        postedTask();
        ManageViewActivity centre = centre(2);

        centre.findViewById(R.id.taskTop).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        Session.settle();
        assertEquals("置顶成功！", ShadowToast.getTextOfLatestToast());
        assertEquals(older, hall().get(0).getTid());

        centre.findViewById(R.id.taskOrder).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        Session.settle();
        next(centre, BrowseListActivity.class);
        assertEquals("500", manageList("ING").get(1).getBrowseCount());

        centre.findViewById(R.id.iconMenu).performClick();
        Dialog share = ShadowDialog.getLatestDialog();
        share.findViewById(R.id.weChatFriends).performClick();
        Session.settle();
        assertTrue(shared().contains("url=" + server.url() + "/plugin.php?id=yz_base:download&taskid=" + older));
        assertEquals("刷新成功，任务已排到前面！", ShadowToast.getTextOfLatestToast());
        assertEquals(older, manageList("ING").get(0).getTid());

        centre.findViewById(R.id.taskShare).performClick();
        Session.settle();
        assertEquals("刷新成功，任务已排到前面！", ShadowToast.getTextOfLatestToast());
        next(centre, TaskForumActivity.class);
        centre.findViewById(R.id.taskShare).performClick();
        Session.settle();
        assertEquals("每天限1次，明天再来！", ShadowToast.getTextOfLatestToast());
    }

    /** What the last share carried. */
    private static String shared() {
        List<ShadowLog.LogItem> shares = ShadowLog.getLogsForTag("ShareSDK");
        return shares.get(shares.size() - 1).msg;
    }

    @Test
    public void aWorkerSharesATaskWithTheSitesLinkToIt() throws Exception {
        String tid = postedTask();
        Session.login("13800000003");
        Robolectric.setupActivity(MainActivity.class); // which loads the common data the task's menu needs
        Session.settle();
        TaskViewActivity view = Robolectric.buildActivity(TaskViewActivity.class, new Intent().putExtra("tid", tid)).setup().get();
        Session.settle();
        view.findViewById(R.id.iconMenu).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.itemBox2).performClick(); // 转朋友圈
        ShadowDialog.getLatestDialog().findViewById(R.id.weChatFriends).performClick();
        Session.settle();
        assertTrue(shared(), shared().contains("url=" + server.url() + "/plugin.php?id=yz_base:download&taskid=" + tid));
    }

    @Test
    public void thePosterSendsARedPacketAndTheHallMarksTheTask() throws Exception {
        postedTask();
        server.set("packet", "chainMode", "1");
        send("yz_clock:package&ac=init", null); // the chain game's round is packet 1
        server.set("packet", "chainMode", "0");
        ManageViewActivity centre = centre(1);
        centre.findViewById(R.id.taskPackage).performClick();
        Dialog packet = ShadowDialog.getLatestDialog();
        assertEquals("红包金额的10%，最低1元", ((TextView) packet.findViewById(R.id.packageTax)).getText().toString());
        ((EditText) packet.findViewById(R.id.packageMoney)).setText("20");
        ((EditText) packet.findViewById(R.id.packageNum)).setText("5");
        packet.findViewById(R.id.positiveButton).performClick();
        Session.settle();
        AssetsActivity assets = Robolectric.setupActivity(AssetsActivity.class);
        Session.settle();
        assertEquals("72.50", ((TextView) assets.findViewById(R.id.allMoney)).getText().toString()); // 100.00 less the task's 5.50, the packet's 20 and its 2.00 fee
        assets.findViewById(R.id.textMenu).performClick();
        View statements = next(assets, CreditActivity.class).findViewById(R.id.creditList);
        Session.settle();
        assertTrue(BankTest.texts(statements), BankTest.texts(statements).contains("发红包\n- 22.00 金币\n关注送好礼"));

        Session.login("13800000003");
        TaskListActivity hall = Robolectric.setupActivity(TaskListActivity.class);
        Session.settle();
        ListView tasks = hall.findViewById(R.id.taskList);
        tasks.getAdapter().getView(0, null, tasks).findViewById(R.id.taskPacket).performClick();
        assertEquals("2", shadowOf(hall).getNextStartedActivity().getStringExtra("pid"));
        MainActivity main = Robolectric.setupActivity(MainActivity.class); // and so does the home page's
        Session.settle();
        View home = main.findViewById(R.id.mainRecycle);
        home.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        home.layout(0, 0, 1080, 8000);
        GridView grid = home.findViewById(R.id.taskGrid);
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.taskPacket).performClick();
        assertEquals("2", shadowOf(main).getNextStartedActivity().getStringExtra("pid"));
    }

    @Test
    public void thePosterPicksATaskForAutoRefreshAndEditsIt() throws Exception {
        String tid = postedTask();
        send("yz_coin:index&ac=ipo", new FormBody.Builder().add("num", "20")
                .add("formhash", Session.login("13800000002").getVariables().getFormhash()).add("subIpo", "true").build());
        ManageRefreshActivity list = Robolectric.setupActivity(ManageRefreshActivity.class);
        Session.settle();
        list.findViewById(R.id.textMenu).performClick();
        Intent open = shadowOf(list).peekNextStartedActivity();
        PostTaskRefreshActivity add = next(list, PostTaskRefreshActivity.class);
        assertEquals("剩余刷新次数：20", ((TextView) add.findViewById(R.id.refreshAccount)).getText().toString());

        add.findViewById(R.id.refreshTask).performClick();
        Intent pick = shadowOf(add).peekNextStartedActivity();
        ManageTaskActivity select = next(add, ManageTaskActivity.class);
        Session.settle();
        clickRow((ListView) select.findViewById(R.id.manageList), 1);
        shadowOf(add).receiveResult(pick, Activity.RESULT_OK, shadowOf(select).getResultIntent());
        ((EditText) add.findViewById(R.id.refreshInterval)).setText("30");
        ((EditText) add.findViewById(R.id.refreshTimes)).setText("5");
        add.findViewById(R.id.btnSubmit).performClick();
        Session.settle();
        assertEquals("已添加到自动刷新！", ShadowToast.getTextOfLatestToast());
        shadowOf(list).receiveResult(open, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        Session.settle();
        ListView rows = list.findViewById(R.id.refreshList);
        assertEquals("每30分钟刷新，剩余5次", ((TextView) rows.getAdapter().getView(0, null, rows).findViewById(R.id.refreshInfo)).getText().toString());

        clickRow(rows, 0);
        PostTaskRefreshActivity edit = next(list, PostTaskRefreshActivity.class);
        ((EditText) edit.findViewById(R.id.refreshTimes)).setText("8");
        edit.findViewById(R.id.btnSubmit).performClick();
        Session.settle();
        assertEquals("已修改！", ShadowToast.getTextOfLatestToast());
        TaskRefreshData data = JSON.parseObject(send("yz_task:manage&ac=refresh", new FormBody.Builder().add("m", "get").add("page", "1").build()), TaskRefreshData.class);
        assertEquals("12", data.getAccount());
        assertEquals(tid, data.getRefresh().get(0).getString("tid"));

        // a task already refreshing can't be picked again
        Intent again = new Intent(list, ManageTaskActivity.class).putExtra("mode", "selectTask").putExtra("from", "refresh");
        ManageTaskActivity second = Robolectric.buildActivity(ManageTaskActivity.class, again).setup().get();
        Session.settle();
        clickRow((ListView) second.findViewById(R.id.manageList), 1);
        assertEquals("该任务已经处于自动刷新列表！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void thePosterExportsTheSubmissionsThroughTheCopiedLink() throws Exception {
        String tid = postedTask();
        TaskJobsTest.submitted(tid);
        ManageViewActivity centre = centre(1);
        centre.findViewById(R.id.taskOutput).performClick();
        assertEquals("数据链接已复制到粘贴板！", ShadowToast.getTextOfLatestToast());
        String link = shadowOf(centre).getNextStartedActivity().getData().toString();
        Session.logout(); // the browser holds no session
        JSONArray rows = JSON.parseArray(Session.send(new Request.Builder().url(link).build()));
        assertEquals("3", rows.getJSONObject(0).getString("uid"));
        assertEquals("小明", rows.getJSONObject(0).getJSONArray("step").getJSONObject(1).getString("collectInfo"));
        assertEquals("链接无效", JSON.parseObject(Session.send(new Request.Builder().url(link.replace("&token=", "&token=0")).build())).getString("messagestr"));
    }
}
