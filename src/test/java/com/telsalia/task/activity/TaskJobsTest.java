package com.telsalia.task.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.RadioButton;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telsalia.task.R;
import com.telsalia.task.Session;
import com.telsalia.task.StartApp;
import com.telsalia.task.activity.bank.AssetsActivity;
import com.telsalia.task.activity.tasklist.TaskListActivity;
import com.telsalia.task.base.HTTP;
import com.telsalia.task.data.TaskRewardData;
import com.telsalia.task.data.UserProfileData;
import com.telsalia.task.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.List;

import okhttp3.FormBody;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Posting, reviewing, doing and auditing tasks against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class TaskJobsTest {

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

    static String send(String url, FormBody form) throws InterruptedException {
        return Session.task(url, form);
    }

    /** The activity that caller started last, built as the system would. */
    static <T extends Activity> T next(Activity caller, Class<T> type) {
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The poster publishes a follow task as PostTaskStepActivity sends it. */
    private static void postTask() throws Exception {
        postTask("简单关注", "6", "0");
    }

    private static void postTask(String type, String number, String endTime) throws Exception {
        UserProfileData poster = Session.login("13800000002");
        send("yz_task:index&ac=post", new FormBody.Builder().add("stepType0", "collectPic").add("stepName0", "收集截图")
                .add("title0", "关注后截图").add("pic0", "data/attachment/forum/demo.jpg").add("stepType1", "collectInfo")
                .add("stepName1", "收集信息").add("title1", "你的昵称").add("version", "3.0").add("stepCount", "2")
                .add("taskType", type).add("taskTypeNumber", number).add("className", "关注公众号").add("title", "关注送好礼")
                .add("isRepeat", "0").add("auditLimit", "3").add("submitLimit", "1").add("endTime", endTime).add("reward", "0.50")
                .add("num", "10").add("deposit", "").add("subpost", "true").add("formhash", poster.getVariables().getFormhash()).build());
    }

    /** The first screen's answers for a 关注公众号 task with reward and num, as PostTaskStepActivity gets them. */
    private static TaskRewardData followTask(String reward, String num) {
        TaskRewardData base = new TaskRewardData();
        base.setType("简单关注");
        base.setTaskTypeNumber("6");
        base.setClassName("关注公众号");
        base.setTitle("关注送好礼");
        base.setIsRepeat("0");
        base.setSubmitLimit("1");
        base.setAuditLimit("3");
        base.setEndTime("0");
        base.setReward(reward);
        base.setNum(num);
        base.setDeposit("");
        return base;
    }

    /** A task posted and let through by the admin; its tid. */
    public static String postedTask() throws Exception {
        return postedTask("简单关注", "6");
    }

    private static String postedTask(String type, String number) throws Exception {
        postTask(type, number, "0");
        Session.login("13800000001");
        String tid = JSON.parseArray(send("yz_task:index&ac=list&order=audit&page=1", null), TaskRewardData.class).get(0).getTid();
        send("yz_task:admin&ac=adminAudit&tid=" + tid, new FormBody.Builder().add("result", "pass").add("reason", "关注公众号").add("type", type).build());
        return tid;
    }

    /** The worker joins tid and sends a screenshot and a name, as TaskViewActivity does. */
    static void submitted(String tid) throws Exception {
        UserProfileData worker = Session.login("13800000003");
        send("yz_task:index&ac=join&tid=" + tid + "&pid=0", null);
        TaskRewardData task = JSON.parseArray(send("yz_task:index&ac=mines&page=1", new FormBody.Builder().add("mineType", "ING").build()),
                TaskRewardData.class).get(0); // the join just made, read without a view (a view counts as 浏览)
        send("yz_task:index&ac=collect&tid=" + tid, new FormBody.Builder().add("collectPic0", Session.upload(40, 30))
                .add("step0", "0").add("stepType0", "collectPic").add("title0", "关注后截图").add("collectInfo1", "小明")
                .add("step1", "1").add("stepType1", "collectInfo").add("title1", "你的昵称").add("stepCount", "2")
                .add("lid", task.getLid()).add("subcollect", "true").add("formhash", worker.getVariables().getFormhash()).build());
    }

    /** Adds the picture step 关注后截图, with a picked picture, on the step screen; returns its dialog, which the screen keeps for later steps. */
    private static Dialog addPictureStep(Activity step) throws Exception {
        step.findViewById(R.id.addStep).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.addCollectPic).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.setTitle)).setText("关注后截图");
        dialog.findViewById(R.id.selectImage).performClick();
        Session.pickPicture(step);
        dialog.findViewById(R.id.positiveButton).performClick();
        return dialog;
    }

    private static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    /** Row position of a list, its view and a click on it. */
    static void clickRow(ListView list, int position) {
        list.performItemClick(list.getAdapter().getView(position, null, list), position, 0);
    }

    /** The poster opens their management list and the centre of the task in row (after the list's header). */
    static ManageViewActivity centre(int row) throws InterruptedException {
        Session.login("13800000002");
        ManageTaskActivity manage = Robolectric.setupActivity(ManageTaskActivity.class);
        Session.settle();
        clickRow((ListView) manage.findViewById(R.id.manageList), row);
        ManageViewActivity centre = next(manage, ManageViewActivity.class);
        Session.settle();
        return centre;
    }

    static List<TaskRewardData> manageList(String mode) throws InterruptedException {
        return JSON.parseArray(send("yz_task:manage&ac=list&page=1", new FormBody.Builder().add("mode", mode).build()), TaskRewardData.class);
    }

    @Test
    public void postingATaskPaysForItAndLeavesItForReview() throws Exception {
        Session.login("13800000002");
        TaskTypeActivity type = Robolectric.setupActivity(TaskTypeActivity.class);
        ((CheckBox) type.findViewById(R.id.checkRule)).setChecked(true);
        type.findViewById(R.id.follow).performClick();
        PostTaskBaseActivity base = next(type, PostTaskBaseActivity.class);
        Session.settle();
        ((EditText) base.findViewById(R.id.taskClass)).setText("关注公众号");
        ((EditText) base.findViewById(R.id.taskTitle)).setText("关注送好礼");
        ((EditText) base.findViewById(R.id.taskReward)).setText("0.5");
        ((EditText) base.findViewById(R.id.taskNum)).setText("10");
        base.findViewById(R.id.nextStep).performClick();
        PostTaskStepActivity step = next(base, PostTaskStepActivity.class);

        Dialog dialog = addPictureStep(step);
        // the next picture step needs a picture of its own
        step.findViewById(R.id.addStep).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.addCollectPic).performClick();
        ((EditText) dialog.findViewById(R.id.setTitle)).setText("提交后截图");
        dialog.findViewById(R.id.positiveButton).performClick();
        assertEquals("图片不能为空", ShadowToast.getTextOfLatestToast());
        dialog.findViewById(R.id.negativeButton).performClick();
        step.findViewById(R.id.btnPost).performClick();
        Session.settle();
        assertEquals("发布成功，等待审核！", ShadowToast.getTextOfLatestToast());
        assertEquals(ManageTaskActivity.class.getName(), shadowOf(step).getNextStartedActivity().getComponent().getClassName());

        TaskRewardData task = manageList("AUDIT").get(0);
        assertEquals("关注送好礼", task.getTitle());
        assertEquals("2", task.getStatus());
        assertEquals(1, task.getStep().size());
        assertTrue(task.getStep().get(0).getPic().startsWith("data/attachment/forum/"));
        // 10 places at 0.50 and the 10% service fee come off the new member's 100.00: 86 at 1.00 don't fit
        String more = send("yz_task:index&ac=post", new FormBody.Builder().add("stepType0", "collectPic").add("title0", "截图")
                .add("pic0", task.getStep().get(0).getPic()).add("stepCount", "1").add("taskType", "简单关注").add("taskTypeNumber", "6")
                .add("className", "x").add("title", "y").add("reward", "1.00").add("num", "86").add("deposit", "")
                .add("formhash", Session.login("13800000002").getVariables().getFormhash()).build());
        assertEquals("money", JSON.parseObject(more).getString("messageval"));
    }

    @Test
    public void aTrafficTaskKeepsItsDayLongAuditLimitWhenThePickerIsCancelled() throws Exception {
        Session.login("13800000002");
        TaskTypeActivity type = Robolectric.setupActivity(TaskTypeActivity.class);
        ((CheckBox) type.findViewById(R.id.checkRule)).setChecked(true);
        type.findViewById(R.id.weChat).performClick();
        PostTaskBaseActivity base = next(type, PostTaskBaseActivity.class);
        Session.settle();
        base.findViewById(R.id.taskAuditLimit).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnCancel).performClick();
        ((EditText) base.findViewById(R.id.taskClass)).setText("加微信好友");
        ((EditText) base.findViewById(R.id.taskTitle)).setText("加好友送红包");
        ((EditText) base.findViewById(R.id.taskReward)).setText("0.5");
        ((EditText) base.findViewById(R.id.taskNum)).setText("10");
        base.findViewById(R.id.nextStep).performClick();
        String posted = shadowOf(base).getNextStartedActivity().getStringExtra("taskBaseJson");
        assertEquals("24", JSON.parseObject(posted, TaskRewardData.class).getAuditLimit());
    }

    @Test
    public void editingAPictureStepAfterACancelledPickKeepsItsPicture() throws Exception {
        Session.login("13800000002");
        TaskRewardData base = followTask("0.50", "10");
        PostTaskStepActivity step = Robolectric.buildActivity(PostTaskStepActivity.class,
                new Intent().putExtra("taskBaseJson", JSON.toJSONString(base))).setup().get();
        Dialog dialog = addPictureStep(step);
        // a picture picked for a second step, then that step given up
        step.findViewById(R.id.addStep).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.addCollectPic).performClick();
        dialog.findViewById(R.id.selectImage).performClick();
        Session.pickPicture(step);
        dialog.findViewById(R.id.negativeButton).performClick();
        // the first step's text changed, its picture left as it was
        clickRow((ListView) step.findViewById(R.id.stepList), 0);
        ((EditText) dialog.findViewById(R.id.setTitle)).setText("关注公众号后截图");
        dialog.findViewById(R.id.positiveButton).performClick();
        step.findViewById(R.id.btnPost).performClick();
        Session.settle();
        TaskRewardData task = manageList("AUDIT").get(0);
        assertEquals("关注公众号后截图", task.getStep().get(0).getTitle());
        assertTrue(task.getStep().get(0).getPic().startsWith("data/attachment/forum/"));
    }

    @Test
    public void publishingMoreThanThePosterHoldsIsRefused() throws Exception {
        Session.login("13800000002");
        TaskRewardData base = followTask("1.00", "100");
        // the steps of an earlier try, as the step screen keeps them
        RuntimeEnvironment.getApplication().getSharedPreferences("Task_Step_Prefs", Context.MODE_PRIVATE).edit()
                .putString("stepListJson", "[{\"stepType\":\"collectPic\",\"stepName\":\"收集截图\",\"title\":\"截图\",\"pic\":\"data/attachment/forum/a.jpg\"}]").commit();
        PostTaskStepActivity step = Robolectric.buildActivity(PostTaskStepActivity.class,
                new Intent().putExtra("taskBaseJson", JSON.toJSONString(base))).setup().get();
        step.findViewById(R.id.btnPost).performClick();
        Session.settle();
        assertEquals("余额不足，发布需要 110.00 元，请先充值！", ShadowToast.getTextOfLatestToast());
        assertEquals(AssetsActivity.class.getName(), shadowOf(step).getNextStartedActivity().getComponent().getClassName());
        assertTrue(manageList("AUDIT").isEmpty());
    }

    @Test
    public void theAdminLetsAPostedTaskIntoTheHall() throws Exception {
        postTask();
        Session.login("13800000001");
        AdminTaskActivity review = Robolectric.setupActivity(AdminTaskActivity.class);
        Session.settle();
        clickRow((ListView) review.findViewById(R.id.taskList), 1); // after the list's header
        AdminViewActivity view = next(review, AdminViewActivity.class);
        Session.settle();
        view.findViewById(R.id.auditYes).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        Session.settle();
        assertTrue(ShadowToast.showedToast("审核通过，任务已上架！"));

        Session.login("13800000003");
        TaskListActivity hall = Robolectric.setupActivity(TaskListActivity.class);
        Session.settle();
        ListView tasks = hall.findViewById(R.id.taskList);
        assertEquals(1, tasks.getAdapter().getCount());
        assertTrue(texts(tasks.getAdapter().getView(0, null, tasks)).contains("关注公众号"));
    }

    @Test
    public void theAdminsReviewTabsSplitTheQueue() throws Exception {
        postTask();
        postTask("简单投票", "8", "1767225600000"); // with an end time: urgent
        postTask();
        Session.login("13800000001");
        AdminTaskActivity review = Robolectric.setupActivity(AdminTaskActivity.class);
        Session.settle();
        ListView list = review.findViewById(R.id.taskList);
        assertEquals(4, list.getAdapter().getCount()); // the header and all three, oldest first
        int[][] tabs = {{R.id.tabEven, 2}, {R.id.tabOdd, 1, 3}, {R.id.tabFast, 2}};
        for (int[] tab : tabs) {
            ((RadioButton) review.findViewById(tab[0])).setChecked(true);
            Session.settle();
            assertEquals(tab.length, list.getAdapter().getCount());
            for (int i = 1; i < tab.length; i++) {
                clickRow(list, i);
                assertEquals(String.valueOf(tab[i]), shadowOf(review).getNextStartedActivity().getStringExtra("tid"));
            }
        }
    }

    @Test
    public void theHomeTabListsTheRunningTasks() throws Exception {
        postedTask();
        Session.login("13800000003");
        View home = StartApp.openFromLauncher(null).getWindow().getDecorView();
        for (int i = 0; i < 10 && !texts(home).contains("关注送好礼"); i++) { // until the home data is in
            Session.settle();
            home.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
            home.layout(0, 0, 480, 8000); // down to the task grid
        }
        assertTrue(texts(home), texts(home).contains("关注送好礼"));
    }

    @Test
    public void aWorkerJoinsDoesTheStepsAndSubmitsProof() throws Exception {
        postedTask();
        Session.login("13800000003");
        TaskListActivity hall = Robolectric.setupActivity(TaskListActivity.class);
        Session.settle();
        clickRow((ListView) hall.findViewById(R.id.taskList), 0);
        TaskViewActivity view = next(hall, TaskViewActivity.class);
        Session.settle();
        view.findViewById(R.id.btnJoin).performClick();
        Session.settle();
        assertTrue(ShadowToast.showedToast("报名成功！"));
        ListView places = Robolectric.setupActivity(TaskListActivity.class).findViewById(R.id.taskList);
        Session.settle();
        assertTrue(texts(places.getAdapter().getView(0, null, places)).contains("0人已赚，剩余9个"));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        View steps = view.findViewById(R.id.taskRecycle);
        steps.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        steps.layout(0, 0, 480, 8000); // every step on screen
        view.findViewById(R.id.btnCollect).performClick();
        Session.pickPicture(view);
        ((EditText) view.findViewById(R.id.collectInfo)).setText("小明");
        steps.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        steps.layout(0, 0, 480, 8000);
        view.findViewById(R.id.btnCancel).performClick(); // ✕ drops the picture: it is asked for again
        view.findViewById(R.id.btnJoin).performClick();
        assertTrue(ShadowToast.showedToast("第1步需要提交截图"));
        view.findViewById(R.id.btnCollect).performClick();
        Session.pickPicture(view);
        view.findViewById(R.id.btnJoin).performClick();
        Session.settle();
        assertTrue(ShadowToast.showedToast("提交成功，等待审核！"));
        TaskRewardData mine = JSON.parseObject(send("yz_task:index&ac=view&tid=1", new FormBody.Builder().add("error", "no").build()), TaskRewardData.class);
        assertEquals("3", mine.getStatus());
        assertTrue(mine.getStep().get(0).getCollectPic().startsWith("data/attachment/forum/"));
        assertEquals("小明", mine.getStep().get(1).getCollectInfo());
    }

    @Test
    public void thePosterPassesASubmissionAndTheWorkerSeesItPassed() throws Exception {
        String tid = postedTask();
        Session.login("13800000003");
        Robolectric.buildActivity(TaskViewActivity.class, new Intent().putExtra("tid", tid)).setup(); // the worker opens the task
        Session.settle();
        submitted(tid);
        Session.login("13800000002");
        ManageTaskActivity manage = Robolectric.setupActivity(ManageTaskActivity.class);
        Session.settle();
        ListView mine = manage.findViewById(R.id.manageList);
        View row = mine.getAdapter().getView(1, null, mine);
        assertTrue(texts(row), texts(row).contains("审核(1)") && texts(row).contains("浏览：1  次")); // the worker's view
        row.findViewById(R.id.taskAudit).performClick();
        TaskAuditActivity audit = next(manage, TaskAuditActivity.class);
        Session.settle();
        audit.findViewById(R.id.auditYes).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        Session.settle();
        assertTrue(ShadowToast.showedToast("审核成功！"));
        assertEquals("已审核为通过！", ((TextView) audit.findViewById(R.id.auditYes)).getText().toString());

        Session.login("13800000003");
        TaskMineActivity passed = Robolectric.buildActivity(TaskMineActivity.class).setup().get();
        passed.findViewById(R.id.tabTaskYES).performClick();
        Session.settle();
        ListView list = passed.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.mineTaskList);
        String shown = texts(list.getAdapter().getView(1, null, list));
        assertTrue(shown, shown.contains("关注送好礼") && shown.contains("已赚0.50元"));
    }

    @Test
    public void theAuditShowsTheWorkersScreenshot() throws Exception {
        String tid = postedTask();
        submitted(tid);
        Session.login("13800000002");
        TaskAuditActivity audit = Robolectric.buildActivity(TaskAuditActivity.class, new Intent().putExtra("tid", tid)).setup().get();
        Session.settle();
        ViewGroup steps = audit.findViewById(R.id.auditRecycler);
        steps.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        steps.layout(0, 0, 480, 8000); // every step on screen
        for (int i = 0; i < steps.getChildCount(); i++) assertEquals(480, steps.getChildAt(i).getWidth()); // each step's card fills the width
        assertEquals("40x30", Session.shown((ImageView) audit.findViewById(R.id.showCollectPic)));
    }

    @Test
    public void thePosterPausesAndCancelsATask() throws Exception {
        postedTask();
        Session.login("13800000002");
        ManageTaskActivity manage = Robolectric.setupActivity(ManageTaskActivity.class);
        Session.settle();
        ListView mine = manage.findViewById(R.id.manageList);
        mine.getAdapter().getView(1, null, mine).findViewById(R.id.taskPause).performClick();
        Session.settle();
        assertEquals("3", manageList("PAUSE").get(0).getStatus());

        mine.getAdapter().getView(1, null, mine).findViewById(R.id.taskCancel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        Dialog refund = ShadowDialog.getLatestDialog();
        assertEquals("返款数量：10 个", ((TextView) refund.findViewById(R.id.auditTips)).getText().toString());
        refund.findViewById(R.id.positiveButton).performClick();
        Session.settle();
        assertEquals("0", manageList("END").get(0).getStatus());
        assertTrue(manageList("PAUSE").isEmpty());
    }

    @Test
    public void cancellingWhileAWorkerHoldsAPlaceIsRefused() throws Exception {
        String tid = postedTask();
        Session.login("13800000003");
        send("yz_task:index&ac=join&tid=" + tid + "&pid=0", null);
        Session.login("13800000002");
        ManageTaskActivity manage = Robolectric.setupActivity(ManageTaskActivity.class);
        Session.settle();
        ListView mine = manage.findViewById(R.id.manageList);
        mine.getAdapter().getView(1, null, mine).findViewById(R.id.taskCancel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        Session.settle();
        assertEquals("有任务进行中，暂时不能取消发布！", ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialogContent)).getText().toString());
        assertEquals("4", manageList("ING").get(0).getStatus());
    }

    /** Opens the centre's dialog behind button, checks its tip and sends value. */
    private static void addFrom(ManageViewActivity centre, int button, String tip, String value) throws InterruptedException {
        centre.findViewById(button).performClick();
        Dialog add = ShadowDialog.getLatestDialog();
        assertEquals(tip, ((TextView) add.findViewById(R.id.auditTips)).getText().toString());
        ((EditText) add.findViewById(R.id.auditReason)).setText(value);
        add.findViewById(R.id.positiveButton).performClick();
        Session.settle();
    }

    @Test
    public void thePosterAddsPlacesFromTheManagementCentre() throws Exception {
        postedTask();
        ManageViewActivity centre = centre(1);
        addFrom(centre, R.id.taskNum, "悬赏单价：0.55 元", "5"); // 0.50 and the 10% fee
        assertEquals("成功增加 5 个名额！", ShadowToast.getTextOfLatestToast());
        assertEquals("15", manageList("ING").get(0).getNum());
        for (String reward : new String[]{"0.68", "0.86"}) { // 增加赏金 twice: each raise of 0.20 gives the worker 0.18 more
            addFrom(centre, R.id.taskReward, "剩余数量：15 个", "0.2");
            assertEquals("悬赏金额(" + reward + "元)", ((TextView) centre.findViewById(R.id.taskReward)).getText().toString());
        }
        assertEquals("0.86", manageList("ING").get(0).getReward());
        addFrom(centre, R.id.taskNum, "悬赏单价：0.95 元", "5");
        AssetsActivity assets = Robolectric.setupActivity(AssetsActivity.class);
        Session.settle();
        assertEquals("81.00", ((TextView) assets.findViewById(R.id.allMoney)).getText().toString()); // 100.00 less 5.50, 2.75, 2 × 3.00 and 5 × 0.95
    }


    @Test
    public void thePosterReadsTheSubmissionRecords() throws Exception {
        String tid = postedTask();
        submitted(tid);
        Session.login("13800000002");
        TaskRewardData submission = JSON.parseArray(send("yz_task:index&ac=audits&tid=" + tid,
                new FormBody.Builder().add("mode", "audit").add("tid", tid).build()), TaskRewardData.class).get(0);
        send("yz_task:manage&ac=audit&lid=" + submission.getLid(), new FormBody.Builder().add("auditType", "TYPE_YES").add("reason", "").build());
        ManageTaskActivity manage = Robolectric.setupActivity(ManageTaskActivity.class);
        Session.settle();
        ListView mine = manage.findViewById(R.id.manageList);
        mine.getAdapter().getView(1, null, mine).findViewById(R.id.taskAudit).performClick(); // 审核(0): the records
        TaskAuditLogActivity records = next(manage, TaskAuditLogActivity.class);
        Session.settle();
        ListView passed = records.getSupportFragmentManager().getFragments().get(1).getView().findViewById(R.id.auditLogList);
        assertEquals(1, passed.getAdapter().getCount() - 1);
        String shown = texts(passed.getAdapter().getView(1, null, passed));
        assertTrue(shown, shown.contains("用户ID：3"));
    }

    @Test
    public void thePosterEditsATaskWaitingForReview() throws Exception {
        postTask();
        Session.login("13800000002");
        ManageTaskActivity manage = Robolectric.setupActivity(ManageTaskActivity.class);
        Session.settle();
        ListView mine = manage.findViewById(R.id.manageList);
        mine.getAdapter().getView(1, null, mine).findViewById(R.id.taskAudit).performClick(); // 修改任务
        EditTaskBaseActivity base = next(manage, EditTaskBaseActivity.class);
        ((EditText) base.findViewById(R.id.taskTitle)).setText("关注再送一份礼");
        base.findViewById(R.id.nextStep).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        TaskEditStepActivity steps = next(base, TaskEditStepActivity.class);
        steps.findViewById(R.id.btnPost).performClick();
        Session.settle();
        assertTrue(ShadowToast.showedToast("修改成功，等待审核！"));
        TaskRewardData task = manageList("AUDIT").get(0);
        assertEquals("关注再送一份礼", task.getTitle());
        assertEquals("data/attachment/forum/demo.jpg", task.getStep().get(0).getPic());
    }

    @Test
    public void aWorkerFindsATaskByProjectName() throws Exception {
        postedTask();
        Session.login("13800000003");
        TaskSearchActivity search = Robolectric.setupActivity(TaskSearchActivity.class);
        search.findViewById(R.id.searchType).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.searchByClass).performClick();
        ((EditText) search.findViewById(R.id.searchText)).setText("公众号");
        search.findViewById(R.id.searchBtn).performClick();
        Session.settle();
        ListView found = search.findViewById(R.id.taskList);
        assertEquals(1, found.getAdapter().getCount());
        assertTrue(texts(found.getAdapter().getView(0, null, found)).contains("关注公众号"));
    }

    /** A posted task's row in the administrator's TaskCloseActivity, its 冻结任务 dialog open with a reason typed. */
    private static View rowWithFreezeReason() throws Exception {
        String tid = postedTask();
        Session.login("13800000001");
        TaskCloseActivity close = Robolectric.buildActivity(TaskCloseActivity.class, new Intent().putExtra("taskID", tid)).setup().get();
        Session.settle();
        ListView found = close.findViewById(R.id.auditList);
        View row = found.getAdapter().getView(found.getAdapter().getCount() - 1, null, found);
        row.findViewById(R.id.taskAudit).performClick(); // 冻结任务
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.auditReason)).setText("涉嫌违规");
        return row;
    }

    @Test
    public void aRowStillOpensAfterASearchThatFailed() throws Exception {
        String tid = postedTask();
        Session.login("13800000001");
        TaskCloseActivity close = Robolectric.buildActivity(TaskCloseActivity.class, new Intent().putExtra("taskID", tid)).setup().get();
        Session.settle();
        System.setProperty(HTTP.SERVER, "http://127.0.0.1:1"); // the network is gone
        close.findViewById(R.id.searchBtn).performClick();
        Session.settle();
        ((ListView) close.findViewById(R.id.auditList)).performItemClick(null, 0, 0);
        assertEquals(TaskViewActivity.class.getName(), shadowOf(close).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theAdminFreezesATask() throws Exception {
        rowWithFreezeReason();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        Session.settle();

        Session.login("13800000002");
        TaskRewardData task = manageList("END").get(0);
        assertEquals("涉嫌违规", task.getReason());
        assertTrue(JSON.parseArray(send("yz_task:index&ac=list&page=1", new FormBody.Builder().add("order", "default").add("taskType", "").build())).isEmpty());
    }

    @Test
    public void aTakeDownAfterACancelledFreezeStartsWithABlankReason() throws Exception {
        View row = rowWithFreezeReason();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.negativeButton).performClick();
        row.findViewById(R.id.taskPause).performClick(); // 下架任务
        assertEquals("", ((EditText) dialog.findViewById(R.id.auditReason)).getText().toString());
    }

    @Test
    public void thePosterAddsATaskToTheRepostHall() throws Exception {
        postedTask();
        Session.login("13800000002");
        TaskListActivity hall = Robolectric.buildActivity(TaskListActivity.class, new Intent().putExtra("order", "share")).setup().get();
        Session.settle();
        hall.findViewById(R.id.titleMore).performClick();
        ManageTaskActivity pick = next(hall, ManageTaskActivity.class);
        Session.settle();
        clickRow((ListView) pick.findViewById(R.id.manageList), 1);
        assertTrue(pick.isFinishing());
        shadowOf(hall).receiveResult(new Intent(hall, ManageTaskActivity.class), Activity.RESULT_OK, shadowOf(pick).getResultIntent());
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        Session.settle();
        assertEquals("已添加到转发大厅！", ShadowToast.getTextOfLatestToast());
        ListView shared = hall.findViewById(R.id.taskList);
        assertEquals(1, shared.getAdapter().getCount());
    }

    @Test
    public void aViewedTaskShowsInTheBrowsingHistory() throws Exception {
        String tid = postedTask();
        Session.login("13800000003");
        Robolectric.buildActivity(TaskViewActivity.class, new Intent().putExtra("tid", tid)).setup();
        Session.settle();
        TaskMineActivity mine = Robolectric.setupActivity(TaskMineActivity.class);
        mine.findViewById(R.id.history).performClick();
        com.telsalia.task.activity.tasklist.TaskHistoryActivity history = next(mine, com.telsalia.task.activity.tasklist.TaskHistoryActivity.class);
        Session.settle();
        ListView viewed = history.findViewById(R.id.taskList);
        assertTrue(texts(viewed.getAdapter().getView(0, null, viewed)).contains("关注公众号"));
    }

    @Test
    public void aFailedSubmissionKeepsTheWorkerFromJoiningOthers() throws Exception {
        String tid = postedTask();
        String other = postedTask();
        submitted(tid);
        Session.login("13800000002");
        TaskAuditActivity audit = Robolectric.buildActivity(TaskAuditActivity.class, new Intent().putExtra("tid", tid)).setup().get();
        Session.settle();
        audit.findViewById(R.id.auditNo).performClick();
        Dialog fail = ShadowDialog.getLatestDialog();
        ((EditText) fail.findViewById(R.id.auditReason)).setText("截图不符合要求");
        fail.findViewById(R.id.selectImage).performClick();
        Session.pickPicture(audit);
        fail.findViewById(R.id.positiveButton).performClick();
        Session.settle();
        assertEquals("已审核为失败！", ((TextView) audit.findViewById(R.id.auditNo)).getText().toString());

        Session.login("13800000003");
        // the refused task warns of its 0% pass rate and offers the earlier answer to resubmit
        TaskViewActivity refused = Robolectric.buildActivity(TaskViewActivity.class, new Intent().putExtra("tid", tid)).setup().get();
        Session.settle();
        View steps = refused.findViewById(R.id.taskRecycle);
        steps.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        steps.layout(0, 0, 480, 8000);
        assertTrue(((TextView) refused.findViewById(R.id.taskTips)).getText().toString().contains("通过率:0.0%"));
        assertEquals("小明", ((EditText) refused.findViewById(R.id.collectInfo)).getText().toString());
        TaskViewActivity view = Robolectric.buildActivity(TaskViewActivity.class, new Intent().putExtra("tid", other)).setup().get();
        Session.settle();
        view.findViewById(R.id.btnJoin).performClick();
        Session.settle();
        TextView content = ShadowDialog.getLatestDialog().findViewById(R.id.dialogContent);
        assertEquals("您有任务失败中，处理后才能报名任务！", content.getText().toString());
    }

    @Test
    public void aTaskTheAdminTurnsDownPaysThePosterBack() throws Exception {
        postTask();
        Session.login("13800000001");
        AdminViewActivity view = Robolectric.buildActivity(AdminViewActivity.class,
                new Intent().putExtra("openType", "audit").putExtra("tid", "1")).setup().get();
        Session.settle();
        view.findViewById(R.id.auditNo).performClick();
        Dialog fail = ShadowDialog.getLatestDialog();
        ((EditText) fail.findViewById(R.id.auditReason)).setText("任务步骤须真实可完成");
        fail.findViewById(R.id.positiveButton).performClick();
        Session.settle();

        UserProfileData poster = Session.login("13800000002");
        TaskRewardData task = manageList("ING").get(0);
        assertEquals("1", task.getStatus());
        assertEquals("任务步骤须真实可完成", task.getReason());
        // 100.00 less the 0.50 fee of the 5.00 paid back: 90 places at 1.00 (99.00 with the fee) fit
        String again = send("yz_task:index&ac=post", new FormBody.Builder().add("stepType0", "collectPic").add("title0", "截图")
                .add("pic0", "data/attachment/forum/demo.jpg").add("stepCount", "1").add("taskType", "简单关注").add("taskTypeNumber", "6")
                .add("className", "x").add("title", "y").add("reward", "1.00").add("num", "90").add("deposit", "")
                .add("formhash", poster.getVariables().getFormhash()).build());
        assertEquals("success", JSON.parseObject(again).getString("messageval"));
    }

    /** tid's submission failed by its poster with a reason and picture: a report against the worker. */
    private static void failed(String tid) throws Exception {
        submitted(tid);
        Session.login("13800000002");
        TaskRewardData submission = JSON.parseArray(send("yz_task:index&ac=audits&tid=" + tid,
                new FormBody.Builder().add("mode", "audit").add("tid", tid).build()), TaskRewardData.class).get(0);
        send("yz_task:manage&ac=audit&lid=" + submission.getLid(), new FormBody.Builder().add("auditType", "TYPE_NO")
                .add("reason", "截图不符合要求").add("pic", "data/attachment/forum/why.jpg").build());
    }

    @Test
    public void aReportedWorkerPleadsAndTheAdminFindsForThem() throws Exception {
        String tid = postedTask();
        failed(tid);
        Session.login("13800000003");
        TaskReportActivity reports = Robolectric.setupActivity(TaskReportActivity.class);
        Session.settle();
        ListView against = reports.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.reportList);
        View row = against.getAdapter().getView(against.getAdapter().getCount() - 1, null, against);
        assertTrue(texts(row).contains("举报内容：截图不符合要求"));
        row.findViewById(R.id.taskPlea).performClick();
        PostReportActivity plea = next(reports, PostReportActivity.class);
        ((EditText) plea.findViewById(R.id.reportContent)).setText("截图就是要求的页面");
        plea.findViewById(R.id.selectImage).performClick();
        Session.pickPicture(plea);
        plea.findViewById(R.id.btnSubmit).performClick();
        Session.settle();
        assertEquals("辩诉已提交，等待客服评判！", ShadowToast.getTextOfLatestToast());

        Session.login("13800000001");
        AdminReportActivity disputes = Robolectric.setupActivity(AdminReportActivity.class);
        Session.settle();
        clickRow((ListView) disputes.findViewById(R.id.adminReportList), 1);
        AdminViewActivity view = next(disputes, AdminViewActivity.class);
        Session.settle();
        view.findViewById(R.id.auditYes).performClick(); // 会员胜诉
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        Session.settle();

        Session.login("13800000003");
        TaskRewardData mine = JSON.parseObject(send("yz_task:index&ac=view&tid=" + tid, new FormBody.Builder().add("error", "no").build()), TaskRewardData.class);
        assertEquals("0", mine.getStatus());
        TaskRewardData report = JSON.parseArray(send("yz_task:index&ac=reports&page=1", new FormBody.Builder().add("reportType", "BeReported").build()), TaskRewardData.class).get(0);
        assertEquals("3", report.getService());
        assertEquals("截图就是要求的页面", report.getPleaContent());
    }

    @Test
    public void givingUpAReportedTaskLetsTheWorkerJoinAgain() throws Exception {
        String tid = postedTask();
        String other = postedTask();
        failed(tid);
        Session.login("13800000003");
        TaskReportActivity reports = Robolectric.setupActivity(TaskReportActivity.class);
        Session.settle();
        ListView against = reports.getSupportFragmentManager().getFragments().get(0).getView().findViewById(R.id.reportList);
        against.getAdapter().getView(against.getAdapter().getCount() - 1, null, against).findViewById(R.id.taskAudit).performClick(); // 放弃任务
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        Session.settle();
        assertEquals("已放弃任务！", ShadowToast.getTextOfLatestToast());
        assertEquals("success", JSON.parseObject(send("yz_task:index&ac=join&tid=" + other + "&pid=0", null)).getString("messageval"));
    }

    @Test
    public void theHallFiltersByType() throws Exception {
        postedTask();
        postedTask("简单投票", "8");
        Session.login("13800000003");
        TaskListActivity hall = Robolectric.setupActivity(TaskListActivity.class);
        Session.settle();
        ListView tasks = hall.findViewById(R.id.taskList);
        assertEquals(2, tasks.getAdapter().getCount());
        hall.findViewById(R.id.titleBox).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.vote).performClick();
        Session.settle();
        assertEquals(1, tasks.getAdapter().getCount());
        assertTrue(texts(tasks.getAdapter().getView(0, null, tasks)).contains("简单投票"));
    }

    @Test
    public void theForumPromotionPageShowsTheBoardsAndRunningTasks() throws Exception {
        postedTask();
        Session.login("13800000003");
        com.telsalia.task.activity.tasklist.TaskForumActivity forum = Robolectric.setupActivity(com.telsalia.task.activity.tasklist.TaskForumActivity.class);
        Session.settle();
        ListView tasks = forum.findViewById(R.id.taskList);
        assertEquals(2, tasks.getAdapter().getCount()); // the boards' header and the task
        View boards = forum.findViewById(R.id.forumRecycler);
        boards.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        boards.layout(0, 0, 480, 2000);
        String shown = texts(boards);
        assertTrue(shown, shown.contains("推广版块") && shown.contains("任务交流"));
    }
}
