package com.telsalia.task.activity;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.telsalia.task.R;
import com.telsalia.task.base.Card;
import com.telsalia.task.view.GameView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class GameNumberActivityTest {

    @Test
    public void swipeLeftMergesEachPairOnceAndScoresIt() {
        GameNumberActivity activity = Robolectric.buildActivity(GameNumberActivity.class).setup().get();
        GameView board = (GameView) activity.findViewById(R.id.gameView);
        for (int i = 0; i < board.getChildCount(); i++) {
            ((Card) board.getChildAt(i)).setNum(i < 4 ? 2 : 0);
        }

        long t = SystemClock.uptimeMillis();
        board.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 300, 50, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, 20, 50, 0));

        assertEquals(4, ((Card) board.getChildAt(0)).getNum());
        assertEquals(4, ((Card) board.getChildAt(1)).getNum());
        assertEquals("8", ((TextView) activity.findViewById(R.id.tvScore)).getText().toString());
    }
}
