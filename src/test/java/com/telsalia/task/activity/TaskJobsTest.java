package com.telsalia.task.activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.PopupWindow;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telsalia.task.R;
import com.telsalia.task.Session;
import com.telsalia.task.activity.bank.AssetsActivity;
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

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.List;

import okhttp3.FormBody;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Posting, reviewing, doing and auditing tasks against the backend stand-in (J16, J27, J9, J11, J12, J23, J14, J17). */
@RunWith(RobolectricTestRunner.class)
public class TaskJobsTest {

    private static final String API = "http://api.taskapp.example/plugin.php?mobile=2&id=";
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

    private static String send(String url, FormBody form) throws InterruptedException {
        Request.Builder request = new Request.Builder().url(API + url);
        return Session.send(form == null ? request.build() : request.post(form).build());
    }

    /** The activity that caller started last, built as the system would. */
    private static <T extends Activity> T next(Activity caller, Class<T> type) {
        Intent intent = shadowOf(caller).getNextStartedActivity();
        assertEquals(type.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** The picture picker caller opened: a picture from the gallery, uploaded, handed back to caller. */
    private static void pickPicture(Activity caller) throws Exception {
        Intent open = shadowOf(caller).getNextStartedActivity();
        assertEquals(SelectImageActivity.class.getName(), open.getComponent().getClassName());
        SelectImageActivity select = Robolectric.buildActivity(SelectImageActivity.class, open).setup().get();
        select.findViewById(R.id.selectImage).performClick();
        File png = new File(RuntimeEnvironment.getApplication().getCacheDir(), "proof.png");
        FileOutputStream out = new FileOutputStream(png);
        Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        shadowOf(select).receiveResult(shadowOf(select).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(png)));
        Session.settle();
        assertTrue(select.isFinishing());
        shadowOf(caller).receiveResult(open, Activity.RESULT_OK, shadowOf(select).getResultIntent());
    }

    /** poster publishes a follow task as PostTaskStepActivity sends it; the admin lets it through. */
    private String postedTask() throws Exception {
        UserProfileData poster = Session.login("13800000002");
        send("yz_task:index&ac=post", new FormBody.Builder().add("stepType0", "collectPic").add("stepName0", "收集截图")
                .add("title0", "关注后截图").add("pic0", "data/attachment/forum/demo.jpg").add("stepType1", "collectInfo")
                .add("stepName1", "收集信息").add("title1", "你的昵称").add("version", "3.0").add("stepCount", "2")
                .add("taskType", "简单关注").add("taskTypeNumber", "6").add("className", "关注公众号").add("title", "关注送好礼")
                .add("isRepeat", "0").add("auditLimit", "3").add("submitLimit", "1").add("endTime", "0").add("reward", "0.50")
                .add("num", "10").add("deposit", "").add("subpost", "true").add("formhash", poster.getVariables().getFormhash()).build());
        Session.login("13800000001");
        String tid = JSON.parseArray(send("yz_task:index&ac=list&order=audit&page=1", null), TaskRewardData.class).get(0).getTid();
        send("yz_task:admin&ac=adminAudit&tid=" + tid, new FormBody.Builder().add("result", "pass").add("reason", "关注公众号").add("type", "简单关注").build());
        return tid;
    }

    private static List<TaskRewardData> manageList(String mode) throws InterruptedException {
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

        step.findViewById(R.id.addStep).performClick();
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        popup.getContentView().findViewById(R.id.addCollectPic).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.setTitle)).setText("关注后截图");
        dialog.findViewById(R.id.selectImage).performClick();
        pickPicture(step);
        dialog.findViewById(R.id.positiveButton).performClick();
        step.findViewById(R.id.btnPost).performClick();
        Session.settle();
        assertEquals("发布成功，等待审核！", ShadowToast.getTextOfLatestToast());
        assertEquals(ManageTaskActivity.class.getName(), shadowOf(step).getNextStartedActivity().getComponent().getClassName());

        TaskRewardData task = manageList("AUDIT").get(0);
        assertEquals("关注送好礼", task.getTitle());
        assertEquals("2", task.getStatus());
        assertTrue(task.getStep().get(0).getPic().startsWith("data/attachment/forum/"));
        // 10 places at 0.50 and the 10% service fee come off the new member's 88.00
        String more = send("yz_task:index&ac=post", new FormBody.Builder().add("stepType0", "collectPic").add("title0", "截图")
                .add("pic0", task.getStep().get(0).getPic()).add("stepCount", "1").add("taskType", "简单关注").add("taskTypeNumber", "6")
                .add("className", "x").add("title", "y").add("reward", "1.00").add("num", "76").add("deposit", "")
                .add("formhash", Session.login("13800000002").getVariables().getFormhash()).build());
        assertEquals("money", JSON.parseObject(more).getString("messageval"));
    }

    @Test
    public void publishingMoreThanThePosterHoldsIsRefused() throws Exception {
        Session.login("13800000002");
        TaskRewardData base = new TaskRewardData();
        base.setType("简单关注");
        base.setTaskTypeNumber("6");
        base.setClassName("关注公众号");
        base.setTitle("关注送好礼");
        base.setIsRepeat("0");
        base.setSubmitLimit("1");
        base.setAuditLimit("3");
        base.setEndTime("0");
        base.setReward("1.00");
        base.setNum("100");
        base.setDeposit("");
        // the steps of an earlier try, as the step screen keeps them
        RuntimeEnvironment.getApplication().getSharedPreferences("Task_Step_Prefs", 0).edit()
                .putString("stepListJson", "[{\"stepType\":\"collectPic\",\"stepName\":\"收集截图\",\"title\":\"截图\",\"pic\":\"data/attachment/forum/a.jpg\"}]").commit();
        PostTaskStepActivity step = Robolectric.buildActivity(PostTaskStepActivity.class,
                new Intent().putExtra("taskBaseJson", JSON.toJSONString(base))).setup().get();
        step.findViewById(R.id.btnPost).performClick();
        Session.settle();
        assertEquals("余额不足，发布需要 110.00 元，请先充值！", ShadowToast.getTextOfLatestToast());
        assertEquals(AssetsActivity.class.getName(), shadowOf(step).getNextStartedActivity().getComponent().getClassName());
        assertTrue(manageList("AUDIT").isEmpty());
    }
}
