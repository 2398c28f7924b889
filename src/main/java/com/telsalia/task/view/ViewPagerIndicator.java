package com.telsalia.task.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.List;

/**
 * A row of tab titles over a ViewPager: the current tab is highlighted and underlined, the line
 * follows the pager's scrolling, and a click on a tab shows its page.
 */
public class ViewPagerIndicator extends LinearLayout {

    public interface PageChangeListener {
        void onPageScrolled(int position, float positionOffset, int positionOffsetPixels);

        void onPageSelected(int position);

        void onPageScrollStateChanged(int state);
    }

    private static final int COLOR_NORMAL = 0xff666666;
    private static final int COLOR_SELECTED = 0xff3463b1;

    private final Paint paint = new Paint();
    private ViewPager viewPager;
    private PageChangeListener listener;
    private int position;
    private float offset;

    public ViewPagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        paint.setColor(COLOR_SELECTED);
        setWillNotDraw(false);
    }

    public void setTitles(List<String> titles) {
        removeAllViews();
        for (int i = 0; i < titles.size(); i++) {
            TextView tab = new TextView(getContext());
            tab.setText(titles.get(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(15);
            final int page = i;
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (viewPager != null) {
                        viewPager.setCurrentItem(page);
                    }
                }
            });
            addView(tab, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
        }
        highlight();
    }

    public void setTabItemTitles(List<String> titles) {
        setTitles(titles);
    }

    public void setOnPageChangeListener(PageChangeListener listener) {
        this.listener = listener;
    }

    public void setViewPager(ViewPager pager, int page) {
        viewPager = pager;
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                ViewPagerIndicator.this.position = position;
                offset = positionOffset;
                invalidate();
                if (listener != null) {
                    listener.onPageScrolled(position, positionOffset, positionOffsetPixels);
                }
            }

            @Override
            public void onPageSelected(int position) {
                ViewPagerIndicator.this.position = position;
                offset = 0;
                highlight();
                if (listener != null) {
                    listener.onPageSelected(position);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
                if (listener != null) {
                    listener.onPageScrollStateChanged(state);
                }
            }
        });
        pager.setCurrentItem(page);
        position = page;
        highlight();
    }

    private void highlight() {
        for (int i = 0; i < getChildCount(); i++) {
            ((TextView) getChildAt(i)).setTextColor(i == position ? COLOR_SELECTED : COLOR_NORMAL);
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (getChildCount() == 0) {
            return;
        }
        float width = getWidth() / (float) getChildCount();
        float left = (position + offset) * width;
        float height = 3 * getResources().getDisplayMetrics().density;
        canvas.drawRect(left + width / 4, getHeight() - height, left + width * 3 / 4, getHeight(), paint);
    }
}
