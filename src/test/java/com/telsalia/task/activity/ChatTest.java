package com.telsalia.task.activity;

import android.Manifest;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.GridView;

import com.alibaba.fastjson.JSON;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.auth.AuthService;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.constant.VerifyTypeEnum;
import com.telsalia.task.R;
import com.telsalia.task.activity.chat.GroupCreateFragment;
import com.telsalia.task.activity.chat.GroupListActivity;
import com.telsalia.task.activity.chat.GroupSettingActivity;
import com.telsalia.task.activity.shop.UserShopActivity;
import com.telsalia.task.Session;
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
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ChatTest {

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

    private static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    /** The texts of every row of list's adapter. */
    private static String rows(AdapterView<?> list) {
        Adapter adapter = list.getAdapter();
        StringBuilder all = new StringBuilder();
        for (int i = 0; i < adapter.getCount(); i++) all.append(texts(adapter.getView(i, null, list)));
        return all.toString();
    }

    /** Logs username in on the login screen, as a new session (the login loads the common data and signs in to the IM). */
    private static void login(String username) throws InterruptedException {
        Session.logout();
        UserLoginActivity login = Robolectric.buildActivity(UserLoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.username)).setText(username);
        ((EditText) login.findViewById(R.id.password)).setText("secret1");
        login.findViewById(R.id.btnLogin).performClick();
        Session.settle();
    }

    /** Logs username in on the login screen, then opens 我的消息 on the mine tab: the conversation list it starts. */
    private static ChatListActivity openMessages(String username) throws InterruptedException {
        login(username);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Session.settle();
        main.findViewById(R.id.menuMine).performClick();
        Session.settle();
        ListView mine = main.findViewById(R.id.mineList);
        mine.performItemClick(null, 4, 0);
        Session.settle();
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(ChatListActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(ChatListActivity.class, next).setup().get();
    }

    private static ChatActivity chat(Intent intent) throws InterruptedException {
        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class, intent).setup().get();
        Session.settle();
        return chat;
    }

    private static void send(ChatActivity chat, String text) throws InterruptedException {
        ((EditText) chat.findViewById(R.id.imEdit)).setText(text);
        chat.findViewById(R.id.sendBtn).performClick();
        Session.settle();
    }

    /** Holds 按住说话 in chat (already in voice mode) and lets go: a voice clip sent. */
    private static void record(ChatActivity chat) throws InterruptedException {
        View talk = chat.findViewById(R.id.imRecord);
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        talk.performLongClick();
        talk.dispatchTouchEvent(MotionEvent.obtain(0, 100, MotionEvent.ACTION_UP, 10, 10, 0));
        Session.settle();
    }

    @Test
    public void membersChatThroughTheirMessagesAndBlockEachOther() throws Exception {
        Session.register("13800000001");
        Session.register("13800000002");

        openMessages("13800000002");
        ChatActivity chat = chat(new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("sessionId", "nb1"));
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.RECORD_AUDIO, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        chat.findViewById(R.id.imChange).performClick();
        record(chat);
        record(chat);
        chat.findViewById(R.id.imChange).performClick();
        send(chat, "管理员你好");
        ListView sent = chat.findViewById(R.id.msgList);
        assertTrue(rows(sent).contains("管理员你好"));
        // playing the second clip stops the first one's animation; the clips play (Robolectric's player plays only what it is told of)
        ShadowMediaPlayer.setMediaInfoProvider(new ShadowMediaPlayer.MediaInfoProvider() {
            @Override
            public ShadowMediaPlayer.MediaInfo get(DataSource source) {
                return new ShadowMediaPlayer.MediaInfo(1000, 0);
            }
        });
        View first = sent.getAdapter().getView(0, null, sent), second = sent.getAdapter().getView(1, null, sent);
        first.findViewById(R.id.msgBox).performClick();
        second.findViewById(R.id.msgBox).performClick();
        assertFalse(first.findViewById(R.id.voiIcon).getBackground() instanceof AnimationDrawable);
        assertTrue(second.findViewById(R.id.voiIcon).getBackground() instanceof AnimationDrawable);

        ChatListActivity list = openMessages("13800000001");
        ListView contacts = list.findViewById(R.id.chatList);
        String row = rows(contacts);
        assertTrue(row, row.contains("UID: 2\n管理员你好"));
        contacts.performItemClick(null, 0, 0);
        chat = chat(shadowOf(list).getNextStartedActivity());
        assertTrue(rows((ListView) chat.findViewById(R.id.msgList)).contains("管理员你好"));

        chat.findViewById(R.id.titleMore).performClick();
        ChatListActivity black = Robolectric.buildActivity(ChatListActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
        Session.settle();
        ListView blackList = black.findViewById(R.id.chatList);
        assertTrue(rows(blackList).contains("拉入黑名单"));
        blackList.performItemClick(null, 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        Session.settle();
        assertEquals("已拉入黑名单", ShadowToast.getTextOfLatestToast());

        openMessages("13800000002");
        chat = chat(new Intent(RuntimeEnvironment.getApplication(), ChatActivity.class).putExtra("sessionId", "nb1"));
        send(chat, "在吗");
        String error = texts(ShadowDialog.getLatestDialog().findViewById(R.id.dialogContent));
        assertTrue(error, error.contains("您已经被对方拉入黑名单"));
    }

    @Test
    public void aGroupMadeOnTheServerIsListedAndOthersApplyToJoinIt() throws Exception {
        Session.register("13800000001");
        Session.register("13800000002");
        login("13800000001");
        GroupListActivity groups = Robolectric.buildActivity(GroupListActivity.class).setup().get();
        Session.settle();
        ((ViewPager) groups.findViewById(R.id.storePager)).setCurrentItem(2);
        Session.settle();
        View create = null;
        for (Fragment fragment : groups.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof GroupCreateFragment) create = fragment.getView();
        }
        ((EditText) create.findViewById(R.id.title)).setText("悬赏互助群");
        ((EditText) create.findViewById(R.id.text)).setText("一起做任务");
        create.findViewById(R.id.btnCreate).performClick();
        assertTrue(texts(ShadowDialog.getLatestDialog().findViewById(R.id.dialogContent)).contains("本次建群免费"));
        // a second tap on 确定 before the answer makes no second group, nor pays for one
        View confirm = ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton);
        confirm.performClick();
        confirm.performClick();
        Session.settle();
        assertEquals("创建成功！", ShadowToast.getTextOfLatestToast());
        String made = rows((ListView) groups.findViewById(R.id.groupList));
        assertTrue(made, made.contains("悬赏互助群") && made.indexOf("悬赏互助群") == made.lastIndexOf("悬赏互助群"));
        // past the free one a group costs the site's price (100.00), from the 金币 a new member has 100.00 of
        for (String name : new String[]{"任务二群", "任务三群"}) {
            ((EditText) create.findViewById(R.id.title)).setText(name);
            create.findViewById(R.id.btnCreate).performClick();
            assertTrue(texts(ShadowDialog.getLatestDialog().findViewById(R.id.dialogContent)).contains("本次建群需支付100.00元"));
            ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
            Session.settle();
        }
        assertEquals("余额不足，建群需支付100.00元", ShadowToast.getTextOfLatestToast());
        String mine = rows((ListView) groups.findViewById(R.id.groupList));
        assertTrue(mine, mine.contains("任务二群") && !mine.contains("任务三群"));
        // 加群验证 on its owner's screen: 开 while joining needs verification
        groups = Robolectric.buildActivity(GroupListActivity.class).setup().get();
        Session.settle();
        ((GridView) groups.findViewById(R.id.groupGrid)).performItemClick(null, 0, 0);
        GroupSettingActivity setting = Robolectric.buildActivity(GroupSettingActivity.class, shadowOf(groups).getNextStartedActivity()).setup().get();
        Session.settle();
        ImageView verify = setting.findViewById(R.id.joinSwitch);
        assertEquals(R.drawable.bbs_block_open, shadowOf(verify.getDrawable()).getCreatedFromResId());
        String[] toasts = {"已设置为自由加入！", "已设置为需要验证！"};
        int[] icons = {R.drawable.bbs_block_close, R.drawable.bbs_block_open};
        for (int i = 0; i < 2; i++) {
            verify.performClick();
            Session.settle();
            assertEquals(toasts[i], ShadowToast.getTextOfLatestToast());
            assertEquals(icons[i], shadowOf(verify.getDrawable()).getCreatedFromResId());
        }

        login("13800000002");
        groups = Robolectric.buildActivity(GroupListActivity.class).setup().get();
        Session.settle();
        GridView hall = groups.findViewById(R.id.groupGrid);
        assertTrue(rows(hall).contains("悬赏互助群"));
        hall.performItemClick(null, 0, 0);
        Intent next = shadowOf(groups).getNextStartedActivity();
        GroupSettingActivity group = Robolectric.buildActivity(GroupSettingActivity.class, next).setup().get();
        Session.settle();
        group.findViewById(R.id.groupAction).performClick();
        Session.settle();
        assertEquals("申请已发出！", ShadowToast.getTextOfLatestToast());
    }

    /** username's IM account, signed up as the group hall signs a member up; username stays signed in. */
    private static String imAccount(String username) throws InterruptedException {
        String uid = Session.login(username).getVariables().getMember_uid();
        Session.send(new Request.Builder().url(ApiUrls.IM_TOKEN).build());
        return "nb" + uid;
    }

    /** owner's group, made as GroupCreateFragment makes it, free to join; members join it, then IM accounts up to size: its id. */
    private static String group(String owner, int size, String... members) throws InterruptedException {
        List<String> accounts = new ArrayList<>();
        for (String name : members) accounts.add(imAccount(name));
        String creator = imAccount(owner);
        String tid = JSON.parseObject(Session.send(new Request.Builder().url(ApiUrls.IM_GROUP).post(new FormBody.Builder()
                .add("ac", "create").add("tname", "悬赏互助群").add("intro", "一起做任务").build()).build())).getString("messagestr");
        NIMClient.getService(AuthService.class).login(new LoginInfo(creator, "token"));
        Map<TeamFieldEnum, Serializable> free = new HashMap<>();
        free.put(TeamFieldEnum.VerifyType, VerifyTypeEnum.Free);
        NIMClient.getService(TeamService.class).updateTeamFields(tid, free);
        while (accounts.size() < size - 1) accounts.add("nb" + (100 + accounts.size()));
        for (String account : accounts) {
            NIMClient.getService(AuthService.class).login(new LoginInfo(account, "token"));
            NIMClient.getService(TeamService.class).applyJoinTeam(tid, "");
        }
        return tid;
    }

    /** The chat the first row of 我的群 opens, in groups on its page. */
    private static ChatActivity openGroup(GroupListActivity groups, int page) throws InterruptedException {
        ((ViewPager) groups.findViewById(R.id.storePager)).setCurrentItem(page);
        Session.settle();
        ((ListView) groups.findViewById(R.id.groupList)).performItemClick(null, 0, 0);
        return chat(shadowOf(groups).getNextStartedActivity());
    }

    @Test
    public void membersOfAGroupChatInIt() throws Exception {
        Session.register("13800000001");
        Session.register("13800000002");
        String tid = group("13800000001", 2, "13800000002");
        login("13800000002");
        ChatActivity chat = openGroup(Robolectric.buildActivity(GroupListActivity.class).setup().get(), 1);
        assertEquals("悬赏互助群", ((TextView) chat.findViewById(R.id.titleName)).getText().toString());
        send(chat, "大家好");
        chat.findViewById(R.id.titleMore).performClick(); // 成 员: the group's own screen
        Intent members = shadowOf(chat).getNextStartedActivity();
        assertEquals(GroupSettingActivity.class.getName(), members.getComponent().getClassName());
        assertEquals(tid, members.getStringExtra("teamID"));

        ChatListActivity list = openMessages("13800000001");
        ListView chats = list.findViewById(R.id.chatList);
        chats.getAdapter().getView(0, null, chats).findViewById(R.id.toAvatar).performClick(); // the group's picture: no member's shop
        Robolectric.buildActivity(UserShopActivity.class, shadowOf(list).getNextStartedActivity()).setup();
        Session.settle();
        assertEquals("抱歉，指定的用户不存在", ShadowToast.getTextOfLatestToast());
        chats.performItemClick(null, 0, 0);
        chat = chat(shadowOf(list).getNextStartedActivity());
        assertTrue(rows((ListView) chat.findViewById(R.id.msgList)).contains("大家好"));
    }

    @Test
    public void aTaskForwardedToAGroupOfFiftyReachesItsMembers() throws Exception {
        for (int i = 1; i <= 3; i++) Session.register("1380000000" + i);
        String tid = TaskJobsTest.postedTask();
        group("13800000003", 50, "13800000001");

        login("13800000003");
        TaskViewActivity task = Robolectric.buildActivity(TaskViewActivity.class, new Intent().putExtra("tid", tid)).setup().get();
        Session.settle();
        task.findViewById(R.id.iconMenu).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.itemBox1).performClick();
        Intent share = shadowOf(task).getNextStartedActivity();
        GroupListActivity forward = Robolectric.buildActivity(GroupListActivity.class, share).setup().get();
        Session.settle();
        NIMClient.hold(true); // the chat's history comes only once the chat is allowed and the card sent
        ChatActivity sent = openGroup(forward, 0);
        while (sent.getIntent().hasExtra("share")) Session.settle();
        NIMClient.hold(false);
        Session.settle();
        String mine = rows((ListView) sent.findViewById(R.id.msgList));
        assertTrue(mine, mine.contains("关注送好礼\n悬赏金额: 0.50元"));

        login("13800000001");
        ChatActivity chat = openGroup(Robolectric.buildActivity(GroupListActivity.class).setup().get(), 1);
        String rows = rows((ListView) chat.findViewById(R.id.msgList));
        assertTrue(rows, rows.contains("关注送好礼\n悬赏金额: 0.50元"));
    }

    private static TaskMsgUserActivity conversation(Intent intent, String message) throws InterruptedException {
        TaskMsgUserActivity user = Robolectric.buildActivity(TaskMsgUserActivity.class, intent).setup().get();
        Session.settle();
        ((EditText) user.findViewById(R.id.sendBox)).setText(message);
        user.findViewById(R.id.sendBtn).performClick();
        Session.settle();
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        return user;
    }

    @Test
    public void theAdministratorReadsAWarningMessageAndReplies() throws Exception {
        Session.register("13800000001");
        Session.register("13800000002");
        Session.login("13800000002");
        conversation(new Intent(RuntimeEnvironment.getApplication(), TaskMsgUserActivity.class)
                .putExtra("touid", "1").putExtra("tousername", "13800000001").putExtra("subject", "举报"), "任务截图造假");

        Session.login("13800000001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        Session.settle();
        main.findViewById(R.id.menuMine).performClick();
        Session.settle();
        TextView warning = main.findViewById(R.id.warningMessage);
        assertEquals("管理员注意：有1条警告提示！", warning.getText().toString());
        warning.performClick();
        TaskMsgListActivity messages = Robolectric.buildActivity(TaskMsgListActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        Session.settle();
        ListView list = messages.findViewById(R.id.msgList);
        String row = rows(list);
        assertTrue(row, row.contains("UID: 2\n任务截图造假"));
        list.getOnItemLongClickListener().onItemLongClick(list, null, 1, 0);
        TaskMsgUserActivity reply = conversation(shadowOf(messages).getNextStartedActivity(), "已处理，谢谢");
        assertTrue(rows((ListView) reply.findViewById(R.id.msgUserList)).contains("任务截图造假"));

        Session.login("13800000002");
        TaskMsgUserActivity member = Robolectric.buildActivity(TaskMsgUserActivity.class, new Intent(RuntimeEnvironment.getApplication(), TaskMsgUserActivity.class)
                .putExtra("touid", "1").putExtra("tousername", "13800000001")).setup().get();
        Session.settle();
        assertTrue(rows((ListView) member.findViewById(R.id.msgUserList)).contains("已处理，谢谢"));
        // 选择图片 asks for storage; a request the system cuts short answers with empty arrays
        member.findViewById(R.id.sendImage).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.selectImage).performClick();
        member.onRequestPermissionsResult(101, new String[0], new int[0]);
        assertEquals("需要开启存储权限才能选择图片！", ShadowToast.getTextOfLatestToast());
    }
}
