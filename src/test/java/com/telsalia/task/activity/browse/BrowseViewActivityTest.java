package com.telsalia.task.activity.browse;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.telsalia.task.R;
import com.telsalia.task.Session;
import com.telsalia.task.activity.ShareTaskActivity;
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

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BrowseViewActivityTest {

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

    /** The browse-ad form as the post-type screen opens it, with a picture picked. */
    private static BrowsePostActivity postForm(String price, String num) {
        Intent intent = new Intent().putExtra("mode", "browse").putExtra("toActivity", "browse");
        BrowsePostActivity post = Robolectric.buildActivity(BrowsePostActivity.class, intent).setup().get();
        post.findViewById(R.id.selectPic).performClick();
        shadowOf(post).receiveResult(shadowOf(post).getNextStartedActivity(), Activity.RESULT_OK,
                new Intent().putExtra("imageOss", "data/attachment/browse/ad.png").putExtra("imageUrl", "file:///none.png"));
        ((EditText) post.findViewById(R.id.title)).setText("新店开业");
        ((EditText) post.findViewById(R.id.price)).setText(price);
        ((EditText) post.findViewById(R.id.num)).setText(num);
        return post;
    }

    private static ListView browseList(BrowseListActivity activity) {
        Fragment fragment = activity.getSupportFragmentManager().getFragments().get(0);
        return fragment.getView().findViewById(R.id.browseList);
    }

    @Test
    public void aPostedAdIsViewedForItsReward() throws Exception {
        Session.register("13800000001");
        Session.register("13800000002");
        Session.login("13800000001");
        BrowsePostActivity post = postForm("0.05", "1000");
        post.findViewById(R.id.btnPost).performClick();
        Session.settle();
        assertEquals("发布成功！", ShadowToast.getTextOfLatestToast());
        Intent next = shadowOf(post).getNextStartedActivity();
        assertEquals(BrowseListActivity.class.getName(), next.getComponent().getClassName());

        Session.login("13800000002");
        BrowseListActivity list = Robolectric.buildActivity(BrowseListActivity.class, next).setup().get();
        Session.settle();
        browseList(list).performItemClick(null, 0, 0);
        Intent view = shadowOf(list).getNextStartedActivity();
        BrowseViewActivity browse = Robolectric.buildActivity(BrowseViewActivity.class, view).setup().get();
        for (int i = 0; i < 60 && !"浏览完成，奖励已发放！".equals(ShadowToast.getTextOfLatestToast()); i++) Session.settle();
        assertEquals("浏览完成，奖励已发放！", ShadowToast.getTextOfLatestToast());
        assertEquals("success", shadowOf(browse).getResultIntent().getStringExtra("result"));

        BrowseListActivity again = Robolectric.buildActivity(BrowseListActivity.class, next).setup().get();
        Session.settle();
        ListView rows = browseList(again);
        TextView type = rows.getAdapter().getView(0, null, rows).findViewById(R.id.type);
        assertEquals("已浏览", type.getText().toString());

        BrowseViewActivity log = Robolectric.buildActivity(BrowseViewActivity.class, view).setup().get();
        Session.settle();
        ListView viewers = log.findViewById(R.id.logList);
        assertEquals(2, viewers.getAdapter().getCount() - viewers.getFooterViewsCount());
        assertEquals("UID: 2", ((TextView) viewers.getAdapter().getView(1, null, viewers).findViewById(R.id.num)).getText().toString());
        log.finish(); // stops its countdown
    }

    @Test
    public void thePictureListShowsThePostedAd() throws Exception {
        Session.register("13800000001");
        Session.login("13800000001");
        postForm("0.05", "1000").findViewById(R.id.btnPost).performClick();
        Session.settle();
        FragmentActivity host = Robolectric.setupActivity(FragmentActivity.class);
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new BrowseFragmentPic()).commitNow();
        Session.settle();
        assertEquals(1, ((GridView) host.findViewById(R.id.browseGridPic)).getAdapter().getCount());
    }

    @Test
    public void aLongPressBeforeThePictureHasComeIsIgnored() throws Exception {
        Session.register("13800000001");
        Session.login("13800000001");
        BrowsePostActivity post = postForm("0.05", "1000");
        post.findViewById(R.id.btnPost).performClick();
        Session.settle();
        BrowseListActivity list = Robolectric.buildActivity(BrowseListActivity.class, shadowOf(post).getNextStartedActivity()).setup().get();
        Session.settle();
        browseList(list).performItemClick(null, 0, 0);
        BrowseViewActivity browse = Robolectric.buildActivity(BrowseViewActivity.class, shadowOf(list).getNextStartedActivity()).setup().get();
        ListView log = browse.findViewById(R.id.logList);
        log.getAdapter().getView(0, null, log).findViewById(R.id.showPic).performLongClick(); // the picture is still on its way
        assertEquals(null, shadowOf(browse).getNextStartedActivity());
        browse.finish(); // stops its countdown
    }

    @Test
    public void aSharePostIsPostedListedAndEdited() throws Exception {
        Session.register("13800000001");
        Session.login("13800000001");
        ShareTaskActivity shares = Robolectric.setupActivity(ShareTaskActivity.class);
        Session.settle();
        ListView list = shares.findViewById(R.id.shareList);
        String[][] steps = {{"转发赚钱", "0.20", "200"}, {"转发赚钱（改）", "", ""}};
        for (String[] step : steps) {
            if (step[1].isEmpty()) list.performItemClick(null, 0, 0); else shares.findViewById(R.id.textMenu).performClick();
            Intent started = shadowOf(shares).getNextStartedActivity();
            BrowsePostActivity post = Robolectric.buildActivity(BrowsePostActivity.class, started).setup().get();
            ((EditText) post.findViewById(R.id.title)).setText(step[0]);
            ((EditText) post.findViewById(R.id.price)).setText(step[1]);
            ((EditText) post.findViewById(R.id.num)).setText(step[2]);
            post.findViewById(R.id.btnPost).performClick();
            Session.settle();
            assertTrue(ShadowToast.getTextOfLatestToast(), post.isFinishing());
            shadowOf(shares).receiveResult(started, Activity.RESULT_OK, null);
            Session.settle();
            assertEquals(1, list.getAdapter().getCount());
            assertEquals(step[0], ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.shareTitle)).getText().toString());
        }
    }

    @Test
    public void anAdOverTheBalanceIsRefused() throws Exception {
        Session.register("13800000001");
        Session.login("13800000001");
        BrowsePostActivity post = postForm("1.00", "1000");
        post.findViewById(R.id.btnPost).performClick();
        Session.settle();
        assertEquals("余额不足，请先充值", ShadowToast.getTextOfLatestToast());
        assertTrue(!post.isFinishing());
    }
}
