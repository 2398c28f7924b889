package com.telsalia.task.view;

import android.app.Activity;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static android.os.Looper.getMainLooper;

@RunWith(RobolectricTestRunner.class)
public class SwipeRefreshViewTest {

    private SwipeRefreshView swipe;
    private ListView list;
    private int loads;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        swipe = new SwipeRefreshView(activity, null);
        list = new ListView(activity);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, Arrays.asList("a", "b", "c")));
        swipe.addView(list);
        activity.setContentView(swipe);
        swipe.setOnLoadMoreListener(new SwipeRefreshView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                loads++;
            }
        });
        shadowOf(getMainLooper()).idle();
    }

    private void pullUp() {
        long now = SystemClock.uptimeMillis();
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 100, 400, 0));
        swipe.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 100, 100, 0));
    }

    private String footer() {
        shadowOf(getMainLooper()).idle();
        return ((TextView) list.getChildAt(list.getChildCount() - 1)).getText().toString();
    }

    @Test
    public void pullingUpAtTheEndLoadsOnceUntilTheLoadEnds() {
        pullUp();
        pullUp();
        assertEquals(1, loads);
        assertEquals("正在加载...", footer());

        swipe.setLoading(false);
        shadowOf(getMainLooper()).idle();
        pullUp();
        assertEquals(2, loads);
    }

    @Test
    public void noLoadAtTheEndOrBelowThePageSize() {
        swipe.setFooterTips("- - 暂无评论内容 - -");
        swipe.setLoadEnd(true);
        pullUp();
        assertEquals(0, loads);
        assertEquals("- - 暂无评论内容 - -", footer());

        swipe.setLoadEnd(false);
        swipe.setItemCount(5);
        pullUp();
        assertEquals(0, loads);
    }
}
