package com.telsalia.task.view;

import android.content.Context;
import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

/**
 * A SwipeRefreshLayout around a ListView that also loads more: when the list's last row shows
 * and the user pulls up or stops scrolling there, it calls onLoadMore, unless it is loading, at
 * the end (setLoadEnd) or refreshing, or the list holds fewer rows than setItemCount. A footer
 * says "loading" while loading and shows the tips at the end.
 */
public class SwipeRefreshView extends SwipeRefreshLayout implements AbsListView.OnScrollListener {

    public interface OnLoadMoreListener {
        void onLoadMore();
    }

    public interface OnFooterClickListener {
        void onFooterClick();
    }

    private final int touchSlop;
    private final TextView footer;
    private ListView listView;
    private OnLoadMoreListener loadMoreListener;
    private OnFooterClickListener footerClickListener;
    private boolean loading, loadEnd, footerShown;
    private int itemCount;
    private float downY;
    private String footerTips = "- - 没有更多了 - -";

    public SwipeRefreshView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        footer = new TextView(context);
        int padding = (int) (15 * getResources().getDisplayMetrics().density);
        footer.setPadding(0, padding, 0, padding);
        footer.setGravity(Gravity.CENTER);
        footer.setTextColor(Color.GRAY);
        footer.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loadEnd && footerClickListener != null) {
                    footerClickListener.onFooterClick();
                }
            }
        });
    }

    private ListView list() {
        if (listView == null) {
            for (int i = 0; i < getChildCount(); i++) {
                if (getChildAt(i) instanceof ListView) {
                    listView = (ListView) getChildAt(i);
                    listView.setOnScrollListener(this);
                }
            }
        }
        return listView;
    }

    public void setOnLoadMoreListener(OnLoadMoreListener listener) {
        loadMoreListener = listener;
        list();
    }

    public void setOnFooterClickListener(OnFooterClickListener listener) {
        footerClickListener = listener;
    }

    public void setItemCount(int count) {
        itemCount = count;
    }

    public void setFooterTips(String tips) {
        footerTips = tips;
        updateFooter();
    }

    public void setFooterBackground(String color) {
        footer.setBackgroundColor(Color.parseColor(color));
    }

    public void setLoading(boolean loading) {
        this.loading = loading;
        updateFooter();
    }

    /**
     * Ends a request that failed: a refresh of page 1 stops spinning, and a load-more stops and
     * steps back, so the next pull asks for the same page again. Returns the page to keep.
     */
    public int stopAfterFailure(int page) {
        if (page == 1) {
            setRefreshing(false);
            return page;
        }
        setLoading(false);
        return page - 1;
    }

    public void setLoadEnd(boolean loadEnd) {
        this.loadEnd = loadEnd;
        updateFooter();
    }

    private void updateFooter() {
        ListView list = list();
        if (list == null) {
            return;
        }
        footer.setText(loading ? "正在加载..." : footerTips);
        if ((loading || loadEnd) && !footerShown) {
            list.addFooterView(footer, null, false);
            footerShown = true;
        } else if (!loading && !loadEnd && footerShown) {
            list.removeFooterView(footer);
            footerShown = false;
        }
    }

    private void loadMoreIfAtEnd() {
        ListView list = list();
        if (list == null || list.getAdapter() == null || loadMoreListener == null || loading || loadEnd || isRefreshing()) {
            return;
        }
        int rows = list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
        if (rows > 0 && rows >= itemCount && list.getLastVisiblePosition() == list.getCount() - 1) {
            setLoading(true);
            loadMoreListener.onLoadMore();
        }
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            downY = ev.getY();
        } else if (ev.getActionMasked() == MotionEvent.ACTION_UP && downY - ev.getY() >= touchSlop) {
            loadMoreIfAtEnd();
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == SCROLL_STATE_IDLE) {
            loadMoreIfAtEnd();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }
}
