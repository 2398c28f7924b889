package com.telsalia.task.activity;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.telsalia.task.R;
import com.telsalia.task.Session;
import com.telsalia.task.base.HTTP;
import com.telsalia.task.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** 淘宝优惠: the favourites, a search of the catalogue, and a tap opening the goods' page. */
@RunWith(RobolectricTestRunner.class)
public class TaoBaoActivityTest {

    private BackendServer server;

    @Before
    public void setUp() throws IOException {
        server = new BackendServer();
        System.setProperty(HTTP.SERVER, server.url());
    }

    @After
    public void tearDown() {
        server.stop();
        System.clearProperty(HTTP.SERVER);
    }

    @Test
    public void aSearchedGoodsOpensItsPage() throws Exception {
        TaoBaoActivity activity = Robolectric.setupActivity(TaoBaoActivity.class);
        Session.settle();
        ListView list = activity.findViewById(R.id.goodsList);
        assertEquals(2, list.getCount());
        ((EditText) activity.findViewById(R.id.searchText)).setText("数据线");
        activity.findViewById(R.id.textMenu).performClick();
        Session.settle();
        assertEquals(1, list.getCount());
        TextView price = list.getAdapter().getView(0, null, list).findViewById(R.id.goodsPrice);
        assertEquals("券后 9.90 元", price.getText().toString());
        list.performItemClick(null, 0, 0);
        Intent page = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebBrowserActivity.class.getName(), page.getComponent().getClassName());
        assertEquals("http://shop.sample.example/item?id=2", page.getStringExtra("browserAddress"));
    }
}
