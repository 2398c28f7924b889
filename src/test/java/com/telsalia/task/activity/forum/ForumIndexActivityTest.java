package com.telsalia.task.activity.forum;

import android.content.Intent;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.telsalia.task.R;
import com.telsalia.task.base.HTTP;
import com.telsalia.task.server.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ForumIndexActivityTest {

    @Test
    public void theBoardsShowAndATapOpensOne() throws Exception {
        BackendServer server = new BackendServer();
        System.setProperty(HTTP.SERVER, server.url());
        try {
            ForumIndexActivity activity = Robolectric.setupActivity(ForumIndexActivity.class);
            RecyclerView recycler = activity.findViewById(R.id.forumRecycler);
            long end = System.currentTimeMillis() + 10000;
            while (recycler.getChildCount() == 0 && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                recycler.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
                recycler.layout(0, 0, 480, 800);
                Thread.yield();
            }
            assertEquals(2, recycler.getChildCount());
            View second = recycler.getChildAt(1);
            assertEquals("任务交流", ((TextView) second.findViewById(R.id.name)).getText().toString());
            assertEquals("做任务的心得与问答", ((TextView) second.findViewById(R.id.description)).getText().toString());

            second.findViewById(R.id.blockBox).performClick();
            Intent board = shadowOf(activity).getNextStartedActivity();
            assertEquals(ForumDisplayActivity.class.getName(), board.getComponent().getClassName());
            assertEquals("36", board.getStringExtra("fid"));
            assertEquals("任务交流", board.getStringExtra("blockName"));
        } finally {
            server.stop();
            System.clearProperty(HTTP.SERVER);
        }
    }
}
