package com.telsalia.task.activity.forum;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.text.Spanned;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.telsalia.task.R;
import com.telsalia.task.Session;
import com.telsalia.task.activity.PostForumActivity;
import com.telsalia.task.activity.WebBrowserActivity;
import com.telsalia.task.activity.bank.AssetsActivity;
import com.telsalia.task.base.ApiUrls;
import com.telsalia.task.base.HTTP;
import com.telsalia.task.base.MyApplication;
import com.telsalia.task.data.CommonData;
import com.telsalia.task.server.BackendServer;
import com.telsalia.task.view.SwipeRefreshView;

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

import okhttp3.FormBody;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ViewThreadActivityTest {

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

    /** The 线报 board as the home grid opens it. */
    private static ForumDisplayActivity board() throws InterruptedException {
        Intent intent = new Intent().putExtra("blockName", "线报福利").putExtra("fid", "46");
        ForumDisplayActivity board = Robolectric.buildActivity(ForumDisplayActivity.class, intent).setup().get();
        Session.settle();
        return board;
    }

    /** Fills in and sends the post screen the given activity started. */
    private static void post(Activity from, String subject, String message) throws InterruptedException {
        Intent started = shadowOf(from).getNextStartedActivity();
        PostForumActivity post = Robolectric.buildActivity(PostForumActivity.class, started).setup().get();
        ((EditText) post.findViewById(R.id.postSubject)).setText(subject);
        ((EditText) post.findViewById(R.id.postMessage)).setText(message);
        post.findViewById(R.id.textMenu).performClick();
        Session.settle();
        assertTrue(ShadowToast.getTextOfLatestToast(), post.isFinishing());
        shadowOf(from).receiveResult(started, Activity.RESULT_OK, null);
        Session.settle();
    }

    private static ViewThreadActivity firstThread(ForumDisplayActivity board) throws InterruptedException {
        ListView list = board.findViewById(R.id.threadList);
        list.performItemClick(null, 0, 0);
        ViewThreadActivity thread = Robolectric.buildActivity(ViewThreadActivity.class, shadowOf(board).getNextStartedActivity()).setup().get();
        Session.settle();
        return thread;
    }

    @Test
    public void aNewThreadIsListedReadAndRepliedTo() throws Exception {
        Session.register("13800000001");
        String formhash = Session.login("13800000001").getVariables().getFormhash();
        for (int i = 0; i < 21; i++) { // one more than a page
            Session.send(new Request.Builder().url("http://api.taskapp.example/api/mobile/index.php?version=4&module=newthread&mobile=2&topicsubmit=yes&fid=46")
                    .post(new FormBody.Builder().add("formhash", formhash).add("subject", "线报" + i).add("message", "内容").build()).build());
        }
        ForumDisplayActivity board = board();
        ListView list = board.findViewById(R.id.threadList);
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 8000); // down to the last row
        ((SwipeRefreshView) board.findViewById(R.id.swipeRefresh)).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        Session.settle();
        assertEquals(21, list.getAdapter().getCount() - list.getFooterViewsCount()); // 加载更多 added page 2
        board.findViewById(R.id.textMenu).performClick();
        post(board, "薅羊毛线报", "新用户注册送五元");
        assertEquals(20, list.getAdapter().getCount() - list.getFooterViewsCount()); // page 1 again, the new thread on top

        ViewThreadActivity thread = firstThread(board);
        assertEquals("薅羊毛线报", ((TextView) thread.findViewById(R.id.title)).getText().toString());
        thread.findViewById(R.id.reply).performClick();
        post(thread, "", "已领取，谢谢");
        ListView posts = thread.findViewById(R.id.postList);
        assertEquals(1, posts.getAdapter().getCount() - posts.getHeaderViewsCount());
        assertTrue(((TextView) thread.findViewById(R.id.views)).getText().toString().contains("回复 1"));
    }

    @Test
    public void aReplySentFromTheSecondPageIsListedOnce() throws Exception {
        Session.register("13800000001");
        String formhash = Session.login("13800000001").getVariables().getFormhash();
        ForumDisplayActivity board = board();
        board.findViewById(R.id.textMenu).performClick();
        post(board, "线报", "内容");
        ((ListView) board.findViewById(R.id.threadList)).performItemClick(null, 0, 0);
        Intent open = shadowOf(board).getNextStartedActivity();
        for (int i = 0; i < 20; i++) { // with the thread's own post one more than a page
            Session.send(new Request.Builder().url("http://api.taskapp.example/api/mobile/index.php?version=4&module=sendreply&mobile=2&replysubmit=yes&fid=46&tid=" + open.getStringExtra("tid"))
                    .post(new FormBody.Builder().add("formhash", formhash).add("message", "回复" + i).build()).build());
        }
        ViewThreadActivity thread = Robolectric.buildActivity(ViewThreadActivity.class, open).setup().get();
        Session.settle();
        ListView posts = thread.findViewById(R.id.postList);
        posts.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(8000, View.MeasureSpec.EXACTLY));
        posts.layout(0, 0, 480, 8000); // down to the last reply
        ((SwipeRefreshView) thread.findViewById(R.id.swipeRefresh)).onScrollStateChanged(posts, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        Session.settle();
        assertEquals(20, posts.getAdapter().getCount() - posts.getHeaderViewsCount() - posts.getFooterViewsCount()); // 加载更多 added page 2
        thread.findViewById(R.id.reply).performClick();
        post(thread, "", "已领取，谢谢");
        assertEquals(19, posts.getAdapter().getCount() - posts.getHeaderViewsCount() - posts.getFooterViewsCount()); // page 1 again
    }

    @Test
    public void aThreadShowsThePictureAttachedToIt() throws Exception {
        Session.register("13800000001");
        Session.login("13800000001");
        Session.upload(40, 30);
        ForumDisplayActivity board = board();
        board.findViewById(R.id.textMenu).performClick();
        Intent started = shadowOf(board).getNextStartedActivity();
        PostForumActivity post = Robolectric.buildActivity(PostForumActivity.class, started).setup().get();
        Session.settle();
        View row = ((RecyclerView) post.findViewById(R.id.attachRecycler)).getChildAt(0);
        ImageView attach = row.findViewById(R.id.attach);
        assertEquals("40x30", Session.shown(attach));
        for (int visibility : new int[]{View.VISIBLE, View.GONE, View.VISIBLE}) { // the mark follows each tap
            attach.performClick();
            assertEquals(visibility, row.findViewById(R.id.flag).getVisibility());
        }
        ((EditText) post.findViewById(R.id.postSubject)).setText("线报");
        ((EditText) post.findViewById(R.id.postMessage)).setText("见图");
        post.findViewById(R.id.textMenu).performClick();
        Session.settle();
        shadowOf(board).receiveResult(started, Activity.RESULT_OK, null);
        Session.settle();

        TextView text = firstThread(board).findViewById(R.id.text);
        Session.settle();
        ImageSpan[] pictures = ((Spanned) text.getText()).getSpans(0, text.length(), ImageSpan.class);
        Rect shown = pictures[0].getDrawable().getBounds();
        assertTrue(shown.height() > 0 && shown.height() == shown.width() * 30 / 40);
    }

    @Test
    public void aReportIsTakenOnceAndOnlyTheAdminDeletes() throws Exception {
        Session.register("13800000001");
        Session.register("13800000002");
        Session.login("13800000002");
        ForumDisplayActivity board = board();
        board.findViewById(R.id.textMenu).performClick();
        post(board, "线报", "内容");
        ViewThreadActivity thread = firstThread(board);

        for (String expected : new String[]{"举报成功，感谢您的参与", "您已经举报过此帖，请等待管理员处理"}) {
            thread.findViewById(R.id.report).performClick();
            ShadowDialog.getLatestDialog().findViewById(R.id.positive).performClick();
            Session.settle();
            assertEquals(expected, ShadowToast.getTextOfLatestToast());
        }

        thread.findViewById(R.id.iconMenu).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.itemBox2).performClick();
        Session.settle();
        assertEquals("抱歉，您没有权限进行此操作", ShadowToast.getTextOfLatestToast());

        Session.login("13800000001");
        thread.findViewById(R.id.iconMenu).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.itemBox2).performClick();
        Session.settle();
        assertEquals("操作成功", ShadowToast.getTextOfLatestToast());
        assertTrue(thread.isFinishing());
        ListView list = board().findViewById(R.id.threadList);
        assertEquals(0, list.getAdapter().getCount() - list.getFooterViewsCount());
    }

    @Test
    public void aTipIsPaidFromTheBalanceAndListed() throws Exception {
        Session.register("13800000001");
        Session.login("13800000001");
        ForumDisplayActivity board = board();
        board.findViewById(R.id.textMenu).performClick();
        post(board, "线报", "内容");
        ViewThreadActivity thread = firstThread(board);

        thread.findViewById(R.id.reward).performClick();
        for (String reward : new String[]{"1000", "1"}) {
            ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.auditReason)).setText(reward);
            ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
            Session.settle();
        }
        assertEquals(AssetsActivity.class.getName(), shadowOf(thread).getNextStartedActivity().getComponent().getClassName());
        assertEquals("打赏成功", ShadowToast.getTextOfLatestToast());
        LinearLayout tips = thread.findViewById(R.id.rewardListBox);
        assertEquals(1, tips.getChildCount());
        assertEquals("打赏 1.00元", ((TextView) tips.getChildAt(0).findViewById(R.id.reward)).getText().toString());
    }

    @Test
    public void theRulesMenuOpensTheSiteRulePage() throws Exception {
        Session.register("13800000001");
        Session.login("13800000001");
        ((MyApplication) RuntimeEnvironment.getApplication()).setCommonData(JSON.parseObject(
                Session.send(new Request.Builder().url(ApiUrls.BASE_COMMON).build()), CommonData.class));
        ForumDisplayActivity board = board();
        board.findViewById(R.id.textMenu).performClick();
        post(board, "线报", "内容");
        ViewThreadActivity thread = firstThread(board);

        thread.findViewById(R.id.iconMenu).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.itemBox5).performClick();
        Intent rules = shadowOf(thread).getNextStartedActivity();
        assertEquals(WebBrowserActivity.class.getName(), rules.getComponent().getClassName());
        assertEquals("线报规则", rules.getStringExtra("browserTitle"));
        assertTrue(rules.getStringExtra("browserAddress").endsWith("/forum.php?mod=viewthread&tid=7"));
        assertTrue(Session.send(new Request.Builder().url(rules.getStringExtra("browserAddress")).build()).contains("本帖是线报版块的规则页"));
    }
}
