package com.telsalia.task.activity.coin;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.telsalia.task.R;
import com.telsalia.task.base.ApiUrls;
import com.telsalia.task.base.ApiUtils;
import com.telsalia.task.base.HTTP;
import com.telsalia.task.base.MyApplication;
import com.telsalia.task.data.UserProfileData;
import com.telsalia.task.data.UserRegBeforeData;
import com.telsalia.task.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The coin market screen (trade and IPO) against the backend stand-in, as a signed-in member. */
@RunWith(RobolectricTestRunner.class)
public class CoinActivityTest {

    private BackendServer server;
    private CoinActivity activity;

    @Before
    public void signInAndOpen() throws IOException {
        server = new BackendServer();
        System.setProperty(HTTP.SERVER, server.url());
        UserRegBeforeData form = JSON.parseObject(call(new Request.Builder().url(ApiUrls.BASE_REGISTER_BEFORE).build()), UserRegBeforeData.class);
        call(new Request.Builder().url(ApiUrls.BASE_REGISTER).post(new FormBody.Builder()
                .add(form.getUsername(), "13800000001").add(form.getPassword(), "secret1")
                .add(form.getPassword2(), "secret1").add(form.getEmail(), "13800000001@qq.com")
                .add("formhash", form.getFormhash()).add("agreebbrule", form.getBbRulesHash()).build()).build());
        String profile = call(new Request.Builder().url(ApiUrls.BASE_LOGIN).post(new FormBody.Builder()
                .add("username", "13800000001").add("password", "secret1").build()).build());
        ((MyApplication) RuntimeEnvironment.getApplication()).setUserProfile(JSON.parseObject(profile, UserProfileData.class));
        activity = Robolectric.setupActivity(CoinActivity.class);
        waitFor(R.id.coinBtn, "卖出刷新点数");
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(HTTP.SERVER);
    }

    @Test
    public void subscribingToTheIpoPaysForTheCoins() {
        ((EditText) activity.findViewById(R.id.ipoNum)).setText("10");
        activity.findViewById(R.id.ipoBtn).performClick();
        waitFor(R.id.usableCoin, "持有刷新点数：10");
        assertEquals("认购成功", ShadowToast.getTextOfLatestToast());
        activity.findViewById(R.id.titleBuy).performClick();
        assertEquals("可用金币：90.00", text(R.id.usableCoin));
    }

    @Test
    public void aBuyMeetsTheOlderSaleAtItsPrice() {
        ((EditText) activity.findViewById(R.id.ipoNum)).setText("10");
        activity.findViewById(R.id.ipoBtn).performClick();
        waitFor(R.id.usableCoin, "持有刷新点数：10");
        ((EditText) activity.findViewById(R.id.coinPrice)).setText("2.5");
        ((EditText) activity.findViewById(R.id.coinNum)).setText("4");
        activity.findViewById(R.id.coinBtn).performClick();
        waitFor(R.id.usableCoin, "持有刷新点数：6");
        LinearLayout sale = activity.findViewById(R.id.linearLayoutSell);
        assertEquals("2.50", ((TextView) sale.getChildAt(0).findViewById(R.id.tradePrice)).getText().toString());
        assertEquals("4", ((TextView) sale.getChildAt(0).findViewById(R.id.tradeNum)).getText().toString());

        activity.findViewById(R.id.titleBuy).performClick();
        ((EditText) activity.findViewById(R.id.coinPrice)).setText("3");
        ((EditText) activity.findViewById(R.id.coinNum)).setText("3");
        activity.findViewById(R.id.coinBtn).performClick();
        waitFor(R.id.currentPrice, "2.50");
        assertEquals("1", ((TextView) sale.getChildAt(0).findViewById(R.id.tradeNum)).getText().toString());
        assertEquals(0, ((LinearLayout) activity.findViewById(R.id.linearLayoutBuy)).getChildCount());
        assertEquals("3", text(R.id.dayVolume));
        assertEquals("可用金币：90.00", text(R.id.usableCoin));

        // The log lists both orders, newest first: the buy is done, the sale still open.
        ListView list = activity.findViewById(R.id.coinList);
        assertEquals(3, list.getCount());
        View row = list.getAdapter().getView(1, null, list);
        assertEquals("买入", ((TextView) row.findViewById(R.id.logsType)).getText().toString());
        assertEquals("交易完成", ((TextView) row.findViewById(R.id.logsAction)).getText().toString());
        row = list.getAdapter().getView(2, null, list);
        assertEquals("卖出", ((TextView) row.findViewById(R.id.logsType)).getText().toString());
        assertEquals("1", ((TextView) row.findViewById(R.id.logsNum)).getText().toString());
    }

    @Test
    public void anOrderPlacedAfterALoadMoreShowsTheFirstPageAgain() {
        String formhash = ((MyApplication) RuntimeEnvironment.getApplication()).getUserProfile().getVariables().getFormhash();
        call(new Request.Builder().url("https://api.taskhub.example/plugin.php?id=yz_coin:index&ac=ipo&mobile=2")
                .post(new FormBody.Builder().add("num", "21").add("formhash", formhash).add("subIpo", "true").build()).build());
        for (int i = 0; i < 21; i++) { // a page and one more of open sales
            call(new Request.Builder().url("https://api.taskhub.example/plugin.php?id=yz_coin:index&ac=sale&mobile=2").post(new FormBody.Builder()
                    .add("price", "2").add("num", "1").add("formhash", formhash).add("subSale", "true").build()).build());
        }
        ((EditText) activity.findViewById(R.id.ipoNum)).setText("1");
        activity.findViewById(R.id.ipoBtn).performClick();
        waitFor(R.id.usableCoin, "持有刷新点数：1");
        ListView list = activity.findViewById(R.id.coinList);
        list.setSelection(list.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        long now = SystemClock.uptimeMillis();
        View swipe = activity.findViewById(R.id.swipeRefresh);
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 400, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 100, 0));
        waitForRows(list, 21);

        ((EditText) activity.findViewById(R.id.coinPrice)).setText("3");
        ((EditText) activity.findViewById(R.id.coinNum)).setText("1");
        activity.findViewById(R.id.coinBtn).performClick();
        waitFor(R.id.usableCoin, "持有刷新点数：0");
        waitForRows(list, 20);
        assertEquals("3.00", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.logsPrice)).getText().toString());
    }

    private void waitForRows(ListView list, int rows) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end && list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount() != rows) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        assertEquals(rows, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());
    }

    private String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private void waitFor(int id, String expected) {
        long end = System.currentTimeMillis() + 10000;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            TextView view = activity == null ? null : (TextView) activity.findViewById(id);
            if (view != null && view.getText().toString().equals(expected)) return;
            Thread.yield();
        }
        assertEquals(expected, text(id));
    }

    /** One request through the app's own client (its cookie store), answered on the main thread. */
    private static String call(Request request) {
        final String[] body = new String[1];
        ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {
            public void onError(Call call, IOException e) {
                body[0] = "";
            }

            public void onSuccess(Call call, String response) {
                body[0] = response;
            }
        });
        long end = System.currentTimeMillis() + 10000;
        while (body[0] == null && System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.yield();
        }
        return body[0];
    }
}
