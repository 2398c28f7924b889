package com.telsalia.task.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.widget.ListView;
import android.widget.TextView;

import com.telsalia.task.R;
import com.telsalia.task.Session;
import com.telsalia.task.base.ApiUrls;
import com.telsalia.task.base.Function;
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
import java.net.URLEncoder;

import okhttp3.FormBody;
import okhttp3.Request;

import static com.telsalia.task.activity.shop.ShopTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class InviteTest {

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

    /** username signs in and gives inviter's invite code, as the newcomer zone sends it. */
    static String invitedBy(String username, String code) throws InterruptedException {
        Session.login(username);
        return Session.send(new Request.Builder().url(ApiUrls.USER_NEW_FLAG).post(new FormBody.Builder()
                .add("version", "302").add("m", "code").add("code", code).build()).build());
    }

    @Test
    public void sharingShowsMyLinkAndTheQrCodeOpensThePosters() throws Exception {
        Session.register("13800000001");
        Session.register("13800000002");
        Session.login("13800000002");

        ShareActivity share = Robolectric.buildActivity(ShareActivity.class).setup().get();
        Session.settle();
        String essay = ((TextView) share.findViewById(R.id.modelEssay1)).getText().toString();
        assertTrue(essay, essay.endsWith("reg.php?code=2"));
        share.findViewById(R.id.weChatShare).performClick();
        Session.settle();
        assertEquals("分享成功", ShadowToast.getTextOfLatestToast());

        share.findViewById(R.id.imgCode).performClick();
        Intent next = shadowOf(share).getNextStartedActivity();
        assertEquals(SharePosterActivity.class.getName(), next.getComponent().getClassName());
        SharePosterActivity poster = Robolectric.buildActivity(SharePosterActivity.class, next).setup().get();
        assertEquals(3, ((ViewPager) poster.findViewById(R.id.posterPager)).getAdapter().getCount());
    }

    @Test
    public void myReferralsAndTheirCommissionsShowByLevel() throws Exception {
        Session.register("13800000001");
        Session.register("13800000002");
        Session.register("13800000003");
        invitedBy("13800000002", "000001");
        invitedBy("13800000003", "2");
        Session.passedWork(1); // C earns 0.50 from a task
        Session.login("13800000002"); // B binds a WeChat account, as WeChatActivity sends it
        Session.send(new Request.Builder().url("http://api.taskapp.example/plugin.php?id=yz_user:user&ac=bind&mobile=2").post(new FormBody.Builder().add("sex", "1")
                .add("nickname", URLEncoder.encode("小明", "GBK")).add("headimgurl", "").add("unionid", "u-2").add("openid", "o-2")
                .add("sign", Function.getMd5("2u-2o-2UNION_SIGN_SALT")).build()).build());
        Session.login("13800000001");

        ShareActivity share = Robolectric.buildActivity(ShareActivity.class).setup().get();
        Session.settle();
        // 5% of C's 0.50 as B's inviter's inviter
        assertEquals("0.02（元）", ((TextView) share.findViewById(R.id.shareReward)).getText().toString());
        assertEquals("1（人）", ((TextView) share.findViewById(R.id.shareUser)).getText().toString());

        share.findViewById(R.id.userCount).performClick();
        ContactsActivity contacts = Robolectric.buildActivity(ContactsActivity.class, shadowOf(share).getNextStartedActivity()).setup().get();
        Session.settle();
        ListView list = contacts.findViewById(R.id.contactsList);
        assertTrue(rows(list), rows(list).contains("13800000002") && rows(list).contains("男") && !rows(list).contains("13800000003"));
        contacts.findViewById(R.id.userFrom2).performClick();
        Session.settle();
        assertTrue(rows(list), rows(list).contains("13800000003") && !rows(list).contains("13800000002"));
        // 未绑定 and its tag: white on a colour dark enough to read (contrast at least 4.5:1)
        TextView tag = list.getAdapter().getView(list.getHeaderViewsCount(), null, list).findViewById(R.id.userTeam);
        int tip = ((BitmapDrawable) tag.getBackground()).getBitmap().getPixel(0, 0);
        assertEquals("未绑定", tag.getText().toString());
        assertTrue(Integer.toHexString(tip), (Color.luminance(tag.getCurrentTextColor()) + 0.05f) / (Color.luminance(tip) + 0.05f) >= 4.5f);
        contacts.findViewById(R.id.userLock).performClick();
        Session.settle();
        assertTrue(rows(list), rows(list).contains("微信锁粉 - 小明") && rows(list).contains("UID: 2") && !rows(list).contains("UID: 3"));

        share.findViewById(R.id.rewardTotal).performClick();
        MyRewardActivity reward = Robolectric.buildActivity(MyRewardActivity.class, shadowOf(share).getNextStartedActivity()).setup().get();
        Session.settle();
        String logs = rows((ListView) reward.findViewById(R.id.rewardList));
        assertTrue(logs, logs.contains("2级好友 13800000003 完成悬赏") && logs.contains("0.02 元"));
    }

    @Test
    public void theInviterStaysBoundAndEarnsFromTheReferralsTaskWork() throws Exception {
        Session.register("13800000001");
        Session.register("13800000002");
        Session.register("13800000003");
        invitedBy("13800000003", "1");
        assertTrue(invitedBy("13800000003", "2").contains("您已经绑定过推荐人"));
        assertTrue(invitedBy("13800000001", "3").contains("不能绑定自己或自己的好友"));
        Session.passedWork(1); // 13800000003 earns 0.50 from a task
        Session.login("13800000001");
        String count = Session.send(new Request.Builder().url(ApiUrls.USER_SHARE + "&m=count").build());
        assertTrue(count, count.contains("\"rewardTotal\":\"0.05\"") && count.contains("\"userCount\":\"1\""));
    }

    @Test
    public void theRankingPutsWhoBroughtInMostThisMonthFirst() throws Exception {
        for (int i = 1; i <= 5; i++) Session.register("1380000000" + i);
        invitedBy("13800000003", "2");
        invitedBy("13800000004", "1");
        invitedBy("13800000005", "1");
        Session.login("13800000002");

        RankingActivity ranking = Robolectric.buildActivity(RankingActivity.class).setup().get();
        Session.settle();
        String rows = rows((ListView) ranking.findViewById(R.id.rankingList));
        int first = rows.indexOf("推广牛人 - 13800000001"), second = rows.indexOf("推广牛人 - 13800000002");
        assertTrue(rows, first >= 0 && second > first);
        assertTrue(rows, rows.contains("推广人数：2") && rows.contains("奖励50元") && rows.contains("奖励30元"));

        // last month had none; a member who is not admin may not pay it out
        ranking.findViewById(R.id.titleMore).performClick();
        Session.settle();
        assertTrue(rows((ListView) ranking.findViewById(R.id.rankingList)), !rows((ListView) ranking.findViewById(R.id.rankingList)).contains("推广牛人"));
        ranking.findViewById(R.id.actionReward).performClick();
        assertEquals("没有管理权限", ShadowToast.getTextOfLatestToast());
    }
}
