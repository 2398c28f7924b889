package com.telsalia.task.view;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.AbsListView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A ListView that refreshes when pulled down past its header's height and loads more when
 * scrolled to its end. The listener starts the work; setRefreshComplete and setLoadComplete end
 * it.
 */
public class MyListView extends ListView implements AbsListView.OnScrollListener {

    public interface OnRefreshListener {
        void setRefreshing();

        void setLoading();
    }

    private TextView header, footer;
    private int headerHeight;
    private OnRefreshListener listener;
    private boolean refreshing, loading, pulling;
    private float startY;

    public MyListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        header = bar("下拉刷新");
        headerHeight = header.getMeasuredHeight();
        header.setPadding(0, -headerHeight, 0, 0);
        addHeaderView(header, null, false);
        footer = bar("正在加载...");
        setOnScrollListener(this);
    }

    private TextView bar(String text) {
        TextView view = new TextView(getContext());
        int padding = (int) (15 * getResources().getDisplayMetrics().density);
        view.setPadding(0, padding, 0, padding);
        view.setGravity(Gravity.CENTER);
        view.setTextColor(Color.GRAY);
        view.setText(text);
        view.measure(0, 0);
        return view;
    }

    public void setOnRefreshListener(OnRefreshListener listener) {
        this.listener = listener;
    }

    public void setHeaderBackground(String color) {
        header.setBackgroundColor(Color.parseColor(color));
    }

    public void setFooterBackground(String color) {
        footer.setBackgroundColor(Color.parseColor(color));
    }

    /** The first adapter comes with the first answer, so it also ends a refresh pulled before it. */
    @Override
    public void setAdapter(ListAdapter adapter) {
        super.setAdapter(adapter);
        setRefreshComplete();
    }

    public void setRefreshComplete() {
        refreshing = false;
        header.setText("下拉刷新");
        header.setPadding(0, -headerHeight, 0, 0);
    }

    public void setLoadComplete() {
        loading = false;
        removeFooterView(footer);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (listener != null && !refreshing) {
            switch (ev.getActionMasked()) {
                case MotionEvent.ACTION_DOWN:
                    startY = ev.getY();
                    break;
                case MotionEvent.ACTION_MOVE:
                    int pull = (int) (ev.getY() - startY) / 2;
                    if (getFirstVisiblePosition() == 0 && pull > 0) {
                        pulling = true;
                        header.setPadding(0, pull - headerHeight, 0, 0);
                        header.setText(pull > headerHeight ? "松开刷新" : "下拉刷新");
                        return true;
                    }
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    if (pulling) {
                        pulling = false;
                        if ((int) (ev.getY() - startY) / 2 > headerHeight && ev.getActionMasked() == MotionEvent.ACTION_UP) {
                            refreshing = true;
                            header.setText("正在刷新...");
                            header.setPadding(0, 0, 0, 0);
                            listener.setRefreshing();
                        } else {
                            setRefreshComplete();
                        }
                        return true;
                    }
                    break;
            }
        }
        return super.onTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE && listener != null && !loading && !refreshing
                && getCount() > getHeaderViewsCount() + getFooterViewsCount()
                && getLastVisiblePosition() == getCount() - 1) {
            loading = true;
            addFooterView(footer, null, false);
            listener.setLoading();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
