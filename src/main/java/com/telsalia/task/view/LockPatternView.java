package com.telsalia.task.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

/**
 * A 3 x 3 pattern lock. The cells are numbered 0 to 8 row by row; a drawn pattern is reported
 * as the string of its cells in drawing order ("0124"), or, with fewer than MIN_POINTS cells, as
 * a failure carrying that minimum. setError(true) shows the drawing in red until the next one.
 */
public class LockPatternView extends View {

    public interface OnPatternChangeListener {
        void unLockSuccess(String pattern);

        void unLockFailure(int size);
    }

    public static final int MIN_POINTS = 4;
    private static final int COLOR_NORMAL = 0xffcccccc;
    private static final int COLOR_SELECTED = 0xff3463b1;
    private static final int COLOR_ERROR = 0xffe53935;

    private final List<Integer> cells = new ArrayList<>();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private OnPatternChangeListener listener;
    private boolean error, drawing;
    private float touchX, touchY;
    private final Runnable clear = new Runnable() {
        @Override
        public void run() {
            cells.clear();
            error = false;
            invalidate();
        }
    };

    public LockPatternView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPatternChangeListener(OnPatternChangeListener listener) {
        this.listener = listener;
    }

    public void setError(boolean error) {
        this.error = error;
        invalidate();
    }

    private float cellSize() {
        return Math.min(getWidth(), getHeight()) / 3f;
    }

    private float centerX(int cell) {
        return (getWidth() - cellSize() * 3) / 2 + cellSize() * (cell % 3 + 0.5f);
    }

    private float centerY(int cell) {
        return (getHeight() - cellSize() * 3) / 2 + cellSize() * (cell / 3 + 0.5f);
    }

    /** The cell whose circle (a third of the cell wide on each side) holds the point, or -1. */
    private int cellAt(float x, float y) {
        for (int cell = 0; cell < 9; cell++) {
            if (Math.hypot(x - centerX(cell), y - centerY(cell)) < cellSize() / 3) {
                return cell;
            }
        }
        return -1;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                removeCallbacks(clear);
                clear.run();
                drawing = true;
                // fall through: the touched cell counts
            case MotionEvent.ACTION_MOVE:
                int cell = cellAt(touchX, touchY);
                if (cell >= 0 && !cells.contains(cell)) {
                    cells.add(cell);
                }
                break;
            case MotionEvent.ACTION_UP:
                drawing = false;
                if (!cells.isEmpty() && listener != null) {
                    if (cells.size() < MIN_POINTS) {
                        error = true;
                        listener.unLockFailure(MIN_POINTS);
                    } else {
                        StringBuilder pattern = new StringBuilder();
                        for (int c : cells) {
                            pattern.append(c);
                        }
                        listener.unLockSuccess(pattern.toString());
                    }
                }
                postDelayed(clear, 800);
                break;
        }
        invalidate();
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float radius = cellSize() / 3;
        int color = error ? COLOR_ERROR : COLOR_SELECTED;
        paint.setStrokeWidth(radius / 6);
        for (int cell = 0; cell < 9; cell++) {
            boolean on = cells.contains(cell);
            paint.setStyle(on ? Paint.Style.FILL : Paint.Style.STROKE);
            paint.setColor(on ? color : COLOR_NORMAL);
            canvas.drawCircle(centerX(cell), centerY(cell), on ? radius / 2 : radius, paint);
        }
        paint.setColor(color);
        for (int i = 1; i < cells.size(); i++) {
            canvas.drawLine(centerX(cells.get(i - 1)), centerY(cells.get(i - 1)), centerX(cells.get(i)), centerY(cells.get(i)), paint);
        }
        if (!cells.isEmpty() && drawing) {
            int last = cells.get(cells.size() - 1);
            canvas.drawLine(centerX(last), centerY(last), touchX, touchY, paint);
        }
    }
}
