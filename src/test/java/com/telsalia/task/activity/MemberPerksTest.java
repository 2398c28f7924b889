package com.telsalia.task.activity;

import android.app.Dialog;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telsalia.task.R;
import com.telsalia.task.Session;
import com.telsalia.task.activity.bank.AssetsActivity;
import com.telsalia.task.activity.shop.UserShopActivity;
import com.telsalia.task.activity.tasklist.TaskListActivity;
import com.telsalia.task.base.HTTP;
import com.telsalia.task.server.BackendServer;
import com.telsalia.task.view.MyListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import static com.telsalia.task.activity.shop.ShopTest.rows;
import static com.telsalia.task.activity.shop.ShopTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MemberPerksTest {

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
    public void buyingVipWithoutFundsIsRefusedAndOpensMyAssets() throws Exception {
        Session.register("13800000001");
        Session.login("13800000001");

        UserVipActivity vip = Robolectric.buildActivity(UserVipActivity.class).setup().get();
        Session.settle();
        ViewPager pager = vip.findViewById(R.id.vipPager);
        assertEquals(3, pager.getAdapter().getCount());
        TextView btnOpen = pager.getChildAt(0).findViewById(R.id.btnOpen);
        assertEquals("立即开通", btnOpen.getText().toString());
        btnOpen.performClick();
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertEquals("确认开通年费会员？", ((TextView) confirm.findViewById(R.id.dialogContent)).getText().toString());
        confirm.findViewById(R.id.positiveButton).performClick();
        Session.settle();

        assertEquals("余额不足，需要100.00元", ShadowToast.getTextOfLatestToast());
        assertEquals(AssetsActivity.class.getName(), shadowOf(vip).getNextStartedActivity().getComponent().getClassName());
        vip = Robolectric.buildActivity(UserVipActivity.class).setup().get();
        Session.settle();
        assertEquals("立即开通", ((TextView) ((ViewPager) vip.findViewById(R.id.vipPager)).getChildAt(0).findViewById(R.id.btnOpen)).getText().toString());
    }

    @Test
    public void aNewcomerBindsTheInviterAndClaimsTheShareReward() throws Exception {
        Session.register("13800000001");
        Session.register("13800000002");
        Session.login("13800000002");

        NewUserActivity newUser = Robolectric.buildActivity(NewUserActivity.class).setup().get();
        Session.settle();
        newUser.findViewById(R.id.masterButton).performClick();
        assertEquals("邀请码不能为空", ((EditText) newUser.findViewById(R.id.code)).getError().toString());
        ((EditText) newUser.findViewById(R.id.code)).setText("2");
        newUser.findViewById(R.id.masterButton).performClick();
        Session.settle();
        assertEquals("不能绑定自己或自己的好友", ShadowToast.getTextOfLatestToast());
        ((EditText) newUser.findViewById(R.id.code)).setText("000001");
        newUser.findViewById(R.id.masterButton).performClick();
        Session.settle();
        assertEquals("推荐人ID: 1", ((TextView) newUser.findViewById(R.id.masterText)).getText().toString());
        assertEquals("联系TA", ((TextView) newUser.findViewById(R.id.masterButton)).getText().toString());

        newUser.findViewById(R.id.shareButton).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.weChatMoments).performClick();
        Session.settle();
        assertEquals("领取成功，奖励800牛毛", ShadowToast.getTextOfLatestToast());
        assertEquals("已完成", ((TextView) newUser.findViewById(R.id.shareButton)).getText().toString());
        // the first withdrawal's reward waits for a withdrawal: the button leads to the assets screen
        newUser.findViewById(R.id.extractButton).performClick();
        assertEquals(AssetsActivity.class.getName(), shadowOf(newUser).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theFirstTaskRewardWaitsForAPassedTaskAndThe8TaskOneLeadsToTheHall() throws Exception {
        Session.register("13800000001");
        Session.register("13800000002");
        Session.register("13800000003");
        Session.passedWork(1);
        Session.login("13800000003");

        NewUserActivity newUser = Robolectric.buildActivity(NewUserActivity.class).setup().get();
        Session.settle();
        TextView packet = newUser.findViewById(R.id.packetButton);
        assertEquals("待领取", packet.getText().toString());
        packet.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.openMoney).performClick();
        Session.settle();
        assertEquals("已完成", packet.getText().toString());
        newUser.findViewById(R.id.highButton).performClick();
        assertEquals(TaskListActivity.class.getName(), shadowOf(newUser).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aMemberTheAdminPunishesIsInTheDarkRoomAndIsWarned() throws Exception {
        Session.register("13800000001");
        Session.register("13800000002");
        Session.login("13800000001");

        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserShopActivity.class).putExtra("touid", "2");
        UserShopActivity shop = Robolectric.buildActivity(UserShopActivity.class, intent).setup().get();
        Session.settle();
        shop.findViewById(R.id.userAvatar).performLongClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
        Session.settle();
        assertEquals("处理成功", ShadowToast.getTextOfLatestToast());
        assertEquals("封号冻结", ((TextView) shop.findViewById(R.id.groupTitle)).getText().toString());

        DarkRoomActivity room = Robolectric.buildActivity(DarkRoomActivity.class).setup().get();
        Session.settle();
        ListView crimes = room.findViewById(R.id.crimeList);
        String rows = rows(crimes);
        assertTrue(rows, rows.contains("用户: ID2") && rows.contains("违规原因: 恶意提交任务！") && rows.contains("处罚结果: 永久冻结"));
        ((MyListView) crimes).onScrollStateChanged(crimes, AbsListView.OnScrollListener.SCROLL_STATE_IDLE); // the blacklist has no more
        Session.settle();
        room.findViewById(R.id.searchBtn).performClick();
        assertEquals("请输入用户ID", ((EditText) room.findViewById(R.id.searchText)).getError().toString());
        ((EditText) room.findViewById(R.id.searchText)).setText("2");
        room.findViewById(R.id.searchBtn).performClick();
        Session.settle();
        assertTrue(rows(crimes), rows(crimes).contains("操作人员: 工号1"));
        System.setProperty(HTTP.SERVER, "http://127.0.0.1:1"); // the network is gone
        ((MyListView) crimes).onScrollStateChanged(crimes, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        Session.settle();
        System.setProperty(HTTP.SERVER, server.url());
        assertFalse(rows(crimes), rows(crimes).contains("正在加载...")); // the failed load ended
        ((EditText) room.findViewById(R.id.searchText)).setText("1");
        room.findViewById(R.id.searchBtn).performClick();
        Session.settle();
        assertFalse(rows(crimes), rows(crimes).contains("用户: ID2"));

        // the punished member, turned away at login, is shown why
        Session.login("13800000002");
        intent = new Intent(RuntimeEnvironment.getApplication(), DarkRoomActivity.class).putExtra("uid", "2");
        crimes = Robolectric.buildActivity(DarkRoomActivity.class, intent).setup().get().findViewById(R.id.crimeList);
        Session.settle();
        String warning = texts(ShadowDialog.getLatestDialog().findViewById(R.id.dialogContent));
        assertTrue(warning, warning.contains("恶意提交任务！") && warning.contains("永久冻结"));
        System.setProperty(HTTP.SERVER, "http://127.0.0.1:1");
        rows(crimes);
        ((MyListView) crimes).onScrollStateChanged(crimes, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        Session.settle();
        assertFalse(rows(crimes), rows(crimes).contains("正在加载..."));
    }
}
