package com.telsalia.task.view;

import android.view.MotionEvent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class LockPatternViewTest {

    private final List<String> results = new ArrayList<>();

    /** Draws through the given cells of a 300 x 300 view, whose cell c is centred at (c % 3 * 100 + 50, c / 3 * 100 + 50). */
    private void draw(LockPatternView view, int... cells) {
        for (int i = 0; i < cells.length; i++) {
            view.onTouchEvent(MotionEvent.obtain(0, 0, i == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE,
                    cells[i] % 3 * 100 + 50, cells[i] / 3 * 100 + 50, 0));
        }
        view.onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 150, 299, 0));
    }

    @Test
    public void patternIsReportedAsItsCellsInOrderOrFailsBelowFourCells() {
        LockPatternView view = new LockPatternView(RuntimeEnvironment.getApplication(), null);
        view.layout(0, 0, 300, 300);
        view.setOnPatternChangeListener(new LockPatternView.OnPatternChangeListener() {
            @Override
            public void unLockSuccess(String pattern) {
                results.add(pattern);
            }

            @Override
            public void unLockFailure(int size) {
                results.add("fail " + size);
            }
        });

        draw(view, 0, 1, 2, 5, 1);
        draw(view, 4, 8);
        assertEquals("[0125, fail 4]", results.toString());
    }
}
