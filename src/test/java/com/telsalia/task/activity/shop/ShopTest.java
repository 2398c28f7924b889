package com.telsalia.task.activity.shop;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.telsalia.task.R;
import com.telsalia.task.Session;
import com.telsalia.task.activity.TaskJobsTest;
import com.telsalia.task.activity.TaskViewActivity;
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
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ShopTest {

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

    public static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    /** The rows a list shows, laid out as it would draw them. */
    public static String rows(ListView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 1080, 1920);
        return texts(list);
    }

    /** What the task view shows when the list's first task is clicked, every step laid out before the site answers. */
    private static String opened(ListView tasks, Activity host) {
        tasks.performItemClick(null, 0, 0);
        View steps = Robolectric.buildActivity(TaskViewActivity.class, shadowOf(host).getNextStartedActivity()).create().get().findViewById(R.id.taskRecycle);
        steps.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        steps.layout(0, 0, 1080, 8000);
        return texts(steps);
    }

    private UserShopActivity shop(String touid) throws InterruptedException {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UserShopActivity.class).putExtra("touid", touid);
        UserShopActivity shop = Robolectric.buildActivity(UserShopActivity.class, intent).setup().get();
        Session.settle();
        return shop;
    }

    @Test
    public void followingAShopShowsOnItsFansAndUnfollowingTakesItBack() throws Exception {
        Session.register("13800000001");
        Session.register("13800000002");
        Session.login("13800000002");

        UserShopActivity shop = shop("1");
        TextView followBtn = shop.findViewById(R.id.followBtn);
        assertEquals("关 注 我", followBtn.getText().toString());
        followBtn.performClick();
        Session.settle();
        assertEquals("取消关注", followBtn.getText().toString());

        shop = shop("1");
        assertEquals("1", ((TextView) shop.findViewById(R.id.fans)).getText().toString());
        assertEquals("取消关注", ((TextView) shop.findViewById(R.id.followBtn)).getText().toString());
        String fans = rows((ListView) shop.findViewById(R.id.followList));
        assertTrue(fans, fans.contains("UID: 2") && fans.contains("关注TA"));

        shop.findViewById(R.id.followBtn).performClick();
        Session.settle();
        assertEquals("关 注 我", ((TextView) shop.findViewById(R.id.followBtn)).getText().toString());
        assertEquals("0", ((TextView) shop("1").findViewById(R.id.fans)).getText().toString());
    }

    @Test
    public void theShopHallListsMyFollowsAndUnfollowsFromTheRow() throws Exception {
        Session.register("13800000001");
        Session.register("13800000002");
        Session.login("13800000002");
        shop("1").findViewById(R.id.followBtn).performClick();
        Session.settle();

        ShopListActivity hall = Robolectric.buildActivity(ShopListActivity.class).setup().get();
        Session.settle();
        // the pager's second page, 关注商家
        ListView following = (ListView) ((ViewGroup) hall.findViewById(R.id.shopListPager)).getChildAt(1).findViewById(R.id.followList);
        String rows = rows(following);
        assertTrue(rows, rows.contains("UID: 1") && rows.contains("取消关注"));

        following.getChildAt(0).findViewById(R.id.taskType).performClick();
        Session.settle();
        assertEquals(0, following.getAdapter().getCount());
        assertEquals("关 注 我", ((TextView) shop("1").findViewById(R.id.followBtn)).getText().toString());
    }

    @Test
    public void twoQuickUnfollowsInTheShopHallTakeOffBothRows() throws Exception {
        Session.register("13800000001");
        Session.register("13800000002");
        Session.register("13800000003");
        Session.login("13800000003");
        shop("1").findViewById(R.id.followBtn).performClick();
        Session.settle();
        shop("2").findViewById(R.id.followBtn).performClick();
        Session.settle();

        ShopListActivity hall = Robolectric.buildActivity(ShopListActivity.class).setup().get();
        Session.settle();
        ListView following = (ListView) ((ViewGroup) hall.findViewById(R.id.shopListPager)).getChildAt(1).findViewById(R.id.followList);
        String rows = rows(following);
        assertTrue(rows, rows.contains("UID: 1") && rows.contains("UID: 2"));

        // the second tap comes before the first answer
        following.getChildAt(0).findViewById(R.id.taskType).performClick();
        following.getChildAt(1).findViewById(R.id.taskType).performClick();
        Session.settle();
        assertEquals(0, following.getAdapter().getCount());
    }

    @Test
    public void aFollowedShopsRunningTaskShowsOnItsTaskTabAndInTheFollowFeed() throws Exception {
        Session.register("13800000001");
        Session.register("13800000002");
        Session.register("13800000003");
        TaskJobsTest.postedTask(); // posted by uid 2
        Session.login("13800000003");
        UserShopActivity shop = shop("2");
        assertTrue(rows((ListView) shop.findViewById(R.id.taskList)).contains("关注送好礼"));
        assertTrue(opened((ListView) shop.findViewById(R.id.taskList), shop).contains("关注送好礼"));
        shop.findViewById(R.id.followBtn).performClick();
        Session.settle();

        ShopListActivity hall = Robolectric.buildActivity(ShopListActivity.class).setup().get();
        ((ViewPager) hall.findViewById(R.id.shopListPager)).setCurrentItem(2); // 关注任务
        Session.settle();
        for (Fragment page : hall.getSupportFragmentManager().getFragments()) {
            if (page instanceof ShopTaskFragment) assertTrue(opened((ListView) page.getView().findViewById(R.id.taskList), hall).contains("关注送好礼"));
        }
    }

    @Test
    public void pinningMyShopIsRefusedWithoutTheFunds() throws Exception {
        Session.register("13800000001");
        Session.login("13800000001");

        UserShopActivity shop = shop("1");
        TextView setTop = shop.findViewById(R.id.setTop);
        assertEquals("置顶店铺", setTop.getText().toString());
        setTop.performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.positiveButton).performClick();
        Session.settle();
        assertEquals("余额不足，需要10.00元", ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());

        ShopListActivity hall = Robolectric.buildActivity(ShopListActivity.class).setup().get();
        Session.settle();
        ListView shops = (ListView) ((ViewGroup) hall.findViewById(R.id.shopListPager)).getChildAt(0).findViewById(R.id.shopList);
        assertTrue(rows(shops), !rows(shops).contains("店铺ID"));
    }
}
