package com.telsalia.task.activity.packet;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.widget.ListView;
import android.widget.TextView;

import com.telsalia.task.R;
import com.telsalia.task.Session;
import com.telsalia.task.base.Function;
import com.telsalia.task.base.HTTP;
import com.telsalia.task.data.UserProfileData;
import com.telsalia.task.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class PackageActivityTest {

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

    /** The task owner's packet, sent as the task management screen sends it. */
    private static String sendPacket(String mode) throws InterruptedException {
        UserProfileData owner = Session.login("13800000001");
        return Session.send(new Request.Builder().url("http://api.example/plugin.php?id=yz_clock:package&ac=post&mobile=2")
                .post(new FormBody.Builder().add("money", "1.00").add("num", "2").add("mode", mode).add("taskId", "7")
                        .add("taskTitle", "关注公众号").add("formhash", owner.getVariables().getFormhash()).add("subPost", "true").build()).build());
    }

    private static ListView hallTab(PackageActivity hall, String title) {
        for (Fragment fragment : hall.getSupportFragmentManager().getFragments()) {
            if (title.equals(fragment.getArguments().getString("title"))) return fragment.getView().findViewById(R.id.packageList);
        }
        throw new AssertionError(title);
    }

    @Test
    public void aSharePacketIsSharedOpenedAndItsDetailsShown() throws Exception {
        Session.register("13800000001");
        Session.register("13800000002");
        assertTrue(sendPacket("share").contains("红包发布成功"));
        Session.login("13800000002");
        PackageActivity hall = Robolectric.setupActivity(PackageActivity.class);
        Session.settle();

        ListView list = hallTab(hall, "分享红包");
        list.performItemClick(null, 1, 1);
        Session.settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOpen).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.weChatMoments).performClick();
        Session.settle();
        Intent details = shadowOf(hall).getNextStartedActivity();
        assertEquals(PackageLogActivity.class.getName(), details.getComponent().getClassName());
        assertEquals("7", details.getStringExtra("tid"));

        PackageLogActivity log = Robolectric.buildActivity(PackageLogActivity.class, details).setup().get();
        Session.settle();
        ListView opens = log.findViewById(R.id.logList);
        String income = ((TextView) opens.getAdapter().getView(0, null, opens).findViewById(R.id.myIncome)).getText().toString();
        assertEquals("恭喜您抢到" + income + "元", ShadowToast.getTextOfLatestToast());
        assertEquals(2, opens.getAdapter().getCount());
    }

    @Test
    public void aTaskPacketWaitsForTheTaskToBeDone() throws Exception {
        Session.register("13800000001");
        Session.register("13800000002");
        sendPacket("complete");
        Session.login("13800000002");
        PackageActivity hall = Robolectric.setupActivity(PackageActivity.class);
        Session.settle();

        hallTab(hall, "悬赏红包").performItemClick(null, 1, 1);
        Session.settle();
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOpen).performClick();
        Intent task = shadowOf(hall).getNextStartedActivity();
        assertEquals("com.telsalia.task.activity.TaskViewActivity", task.getComponent().getClassName());
        assertEquals("7", task.getStringExtra("tid"));
        assertEquals("1", task.getStringExtra("pid"));
    }

    /** username joins the chain game and opens its round, as the hall sends it. */
    private static void playChain(String username, String pid) throws InterruptedException {
        UserProfileData me = Session.login(username);
        String url = "http://api.app.example/plugin.php?id=yz_clock:package&mobile=2&ac=";
        Session.send(new Request.Builder().url(url + "join").post(new FormBody.Builder().add("coinType", "coin").add("subJoin", "true")
                .add("formhash", me.getVariables().getFormhash()).build()).build());
        Session.send(new Request.Builder().url(url + "open").post(new FormBody.Builder().add("pid", pid).add("formhash", me.getVariables()
                .getFormhash()).add("subOpen", "true").add("sign", Function.getMd5(me.getVariables().getMember_uid() + pid + "SIGN_SALT_PLACEHOLDER"))
                .build()).build());
    }

    @Test
    public void withTheChainModeOnARoundIsJoinedOpenedAndPlaysOut() throws Exception {
        server.set("packet", "chainMode", "1");
        for (String member : new String[]{"13800000001", "13800000002", "13800000003"}) Session.register(member);
        Session.login("13800000001");
        ActivityController<PackageActivity> controller = Robolectric.buildActivity(PackageActivity.class).setup();
        Session.settle();
        ListView list = hallTab(controller.get(), "悬赏红包");
        list.performItemClick(null, 1, 1); // the round's row: not in the game yet, so the join dialog
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        Session.settle();
        assertEquals("加入成功", ShadowToast.getTextOfLatestToast());
        list.performItemClick(null, 1, 1);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnOpen).performClick();
        Session.settle();
        assertTrue(ShadowToast.getTextOfLatestToast(), ShadowToast.getTextOfLatestToast().startsWith("恭喜您抢到"));
        controller.pause(); // its refresh timer stops
        PackageLogActivity round = Robolectric.buildActivity(PackageLogActivity.class, shadowOf(controller.get()).getNextStartedActivity()).setup().get();
        Session.settle();
        ListView logList = round.findViewById(R.id.logList); // the round's share went into cash
        assertEquals("已存入现金余额，可直接提现", ((TextView) logList.getAdapter().getView(0, null, logList).findViewById(R.id.saveMoney)).getText().toString());

        playChain("13800000002", "1");
        playChain("13800000003", "1");
        PackageRuleActivity rules = Robolectric.setupActivity(PackageRuleActivity.class);
        Session.settle();
        assertEquals("3个", ((TextView) rules.findViewById(R.id.surplusNum)).getText().toString()); // the next round
        assertEquals("¥0.00", ((TextView) rules.findViewById(R.id.allMoney)).getText().toString()); // the three places paid it
    }

    @Test
    public void theChainGameRulesShowTheRoundAndLeadToTheHall() throws Exception {
        Session.register("13800000001");
        Session.login("13800000001");
        PackageRuleActivity rules = Robolectric.setupActivity(PackageRuleActivity.class);
        Session.settle();
        assertEquals("本轮发放3.00元，可抢3个红包。", ((TextView) rules.findViewById(R.id.ruleOne)).getText().toString());
        assertEquals("¥0.00", ((TextView) rules.findViewById(R.id.allMoney)).getText().toString());
        rules.findViewById(R.id.joinBtn).performClick();
        assertEquals(PackageActivity.class.getName(), shadowOf(rules).getNextStartedActivity().getComponent().getClassName());
    }
}
