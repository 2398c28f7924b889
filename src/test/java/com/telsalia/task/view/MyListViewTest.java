package com.telsalia.task.view;

import android.app.Activity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class MyListViewTest {

    private final StringBuilder calls = new StringBuilder();
    private final MyListView.OnRefreshListener counting = new MyListView.OnRefreshListener() {
        @Override
        public void setRefreshing() {
            calls.append("refresh ");
        }

        @Override
        public void setLoading() {
            calls.append("load ");
        }
    };

    private static void pull(MyListView list) {
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 0, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 50, 600, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, 600, 0));
    }

    @Test
    public void pullingPastTheHeaderRefreshesAndStoppingAtTheEndLoadsOnce() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MyListView list = new MyListView(activity, null);
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, Arrays.asList("a", "b")));
        activity.setContentView(list);
        list.setOnRefreshListener(counting);
        shadowOf(getMainLooper()).idle();

        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 0, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 50, 20, 0));
        list.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 50, 20, 0));
        pull(list);
        list.setRefreshComplete();

        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals("refresh load ", calls.toString());
    }

    @Test
    public void aRefreshPulledBeforeTheFirstAnswerEndsWhenItsListComes() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        MyListView list = new MyListView(activity, null);
        activity.setContentView(list);
        list.setOnRefreshListener(counting);
        pull(list); // the first load had failed, so the list has no adapter yet
        list.setAdapter(new ArrayAdapter<>(activity, android.R.layout.simple_list_item_1, Arrays.asList("a", "b")));
        pull(list);
        assertEquals("refresh refresh ", calls.toString());
    }
}
