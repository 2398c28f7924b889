package com.telsalia.task.fragment;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.telsalia.task.R;
import com.telsalia.task.Session;
import com.telsalia.task.StartApp;
import com.telsalia.task.activity.ChatListActivity;
import com.telsalia.task.activity.MainActivity;
import com.telsalia.task.activity.NewUserActivity;
import com.telsalia.task.activity.TaskMsgListActivity;
import com.telsalia.task.activity.UserProfileActivity;
import com.telsalia.task.activity.WebBrowserActivity;
import com.telsalia.task.base.ApiUrls;
import com.telsalia.task.base.HTTP;
import com.telsalia.task.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import okhttp3.FormBody;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MineUserFragmentTest {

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

    private static Activity mineTab() throws Exception {
        Session.register("13800000001");
        return mineTab("13800000001");
    }

    private static Activity mineTab(String username) throws Exception {
        Session.login(username);
        Activity main = StartApp.openFromLauncher(null);
        main.findViewById(R.id.menuMine).performClick();
        Session.settle();
        return main;
    }

    @Test
    public void helpAndFeedbackOpenTheSitePagesOfTheCommonData() throws Exception {
        Activity main = mineTab();
        Session.send(new Request.Builder().url("http://api.example/api/mobile/index.php?version=4&module=newthread&mobile=2&topicsubmit=yes&fid=2")
                .post(new FormBody.Builder().add("formhash", Session.login("13800000001").getVariables().getFormhash())
                        .add("subject", "新手教程").add("message", "先报名，再按步骤做任务").build()).build()); // a member's thread
        ListView rows = main.findViewById(R.id.mineList);
        String[][] pages = {{"6", "教程帮助", "forum.php?mod=viewthread&tid=1", "本帖是平台的教程帮助页"}, // the site's, from the start
                {"7", "意见反馈", "forum.php?mod=post&action=newthread&fid=2", "站务建议"}};
        for (String[] page : pages) {
            rows.performItemClick(null, Integer.parseInt(page[0]), 0);
            Intent intent = shadowOf(main).getNextStartedActivity();
            assertEquals(WebBrowserActivity.class.getName(), intent.getComponent().getClassName());
            assertEquals(page[1], intent.getStringExtra("browserTitle"));
            WebBrowserActivity browser = Robolectric.buildActivity(WebBrowserActivity.class, intent).setup().get();
            String loaded = shadowOf((WebView) browser.findViewById(R.id.webBrowser)).getLastLoadedUrl();
            assertTrue(loaded, loaded.endsWith("/" + page[2]));
            assertTrue(Session.send(new Request.Builder().url(loaded).build()).contains(page[3]));
        }
    }

    @Test
    public void gamesOpenOnlyAfterTheNewMemberTasks() throws Exception {
        for (String member : new String[]{"13800000001", "13800000002", "13800000003"}) Session.register(member);
        Activity main = mineTab("13800000003");
        main.findViewById(R.id.earnGame).performClick();
        assertEquals("请先完成所有新人任务", ShadowToast.getTextOfLatestToast());
        assertEquals(NewUserActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // each newcomer task done and its reward taken: 18 passed tasks, a withdrawal, a share
        Session.passedWork(18);
        String formhash = Session.login("13800000003").getVariables().getFormhash();
        Session.send(new Request.Builder().url(ApiUrls.BANK_TX_ING).post(new FormBody.Builder().add("money", "20").add("vipExtract", "true")
                .add("platform", "1").add("formhash", formhash).add("subtx", "true").build()).build());
        Session.send(new Request.Builder().url(ApiUrls.USER_NEW_PACKET).post(new FormBody.Builder().add("weChat", "0").build()).build());
        for (String m : new String[]{"share", "extract", "high", "higher"}) {
            Session.send(new Request.Builder().url(ApiUrls.USER_NEW_FLAG).post(new FormBody.Builder().add("m", m).build()).build());
        }
        main = mineTab("13800000003");
        main.findViewById(R.id.earnGame).performClick();
        boolean jumped = false;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("XWUtils")) jumped |= item.msg.startsWith("jumpToAd userId=3,");
        assertTrue(jumped);
    }

    @Test
    public void messagesAskedForJustBeforeLeavingStillOpen() throws Exception {
        NIMClient.getService(AuthService.class).login(new LoginInfo(null, null)); // the chat system signed out
        Session.register("13800000001");
        Session.login("13800000001");
        ActivityController<MainActivity> screen = Robolectric.buildActivity(MainActivity.class).setup();
        Session.settle();
        screen.get().findViewById(R.id.menuMine).performClick();
        Session.settle();
        NIMClient.hold(true); // its sign-in answers late
        try {
            ((ListView) screen.get().findViewById(R.id.mineList)).performItemClick(null, 4, 0);
            Session.settle();
            screen.pause().stop().destroy(); // the member leaves
        } finally {
            NIMClient.hold(false);
        }
        Session.settle();
        assertEquals(ChatListActivity.class.getName(), shadowOf(screen.get()).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anAdministratorsLongPressOnTheGameIconOpensOnlyTheMessages() throws Exception {
        Activity main = mineTab();
        assertTrue(main.findViewById(R.id.earnGame).performLongClick()); // taken, so letting go doesn't also click
        assertEquals(TaskMsgListActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theAvatarJustSetShowsOnTheMineTab() throws Exception {
        Activity main = mineTab();
        assertEquals("8x8", Session.shown((ImageView) main.findViewById(R.id.userAvatar))); // the site's placeholder
        main.findViewById(R.id.allowRight).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        UserProfileActivity profile = Robolectric.buildActivity(UserProfileActivity.class, open).setup().get();
        profile.findViewById(R.id.avatarBox).performClick();
        Session.pickPicture(profile);
        Session.settle();
        assertEquals("头像已更新", ShadowToast.getTextOfLatestToast());
        main.findViewById(R.id.menuMine).performClick();
        Session.settle();
        assertEquals("40x40", Session.shown((ImageView) main.findViewById(R.id.userAvatar)));
    }
}
