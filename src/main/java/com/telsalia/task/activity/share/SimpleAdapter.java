/*
 * Supplies ViewPager pages from a small pool of recycled views, in one of two modes chosen by the
 * activity key. "UserLogin" shows two plain coloured pages, and "SharePoster" shows the given
 * bitmaps with rounded corners.
 */
package com.telsalia.task.activity.share;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.makeramen.roundedimageview.RoundedImageView;
import com.telsalia.task.R;
import com.telsalia.task.base.Function;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class SimpleAdapter extends PagerAdapter {
    private Context mContext;
    private String activity;
    private List<Bitmap> posterBitmaps = new ArrayList<>();
    /**
     * Views handed back by destroyItem, reused first-in first-out by instantiateItem before any
     * new inflation.
     */
    private LinkedList<View> mViewCaches = new LinkedList<>();

    public SimpleAdapter(Context context, String activity, List<Bitmap> bitmaps) {
        mContext = context;
        this.activity = activity;
        if (bitmaps != null) {
            posterBitmaps = bitmaps;
        }
    }

    /**
     * The "UserLogin" mode always reports two pages whatever the bitmap list holds; any other key
     * uses the list size.
     */
    @Override
    public int getCount() {

        int i;
        if (activity.equals("UserLogin")) {
            i = 2;
        } else {
            i = posterBitmaps.size();
        }

        return i;
    }

    /**
     * The page view itself is the key object returned by instantiateItem, so identity is enough.
     */
    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }

    @NonNull
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        ViewHolder mHolder;
        View mContentView;
        if (mViewCaches.size() == 0) {
            mHolder = new ViewHolder();
            mContentView = View.inflate(mContext, R.layout.item_simple_adapter, null);
            mHolder.bgImage = mContentView.findViewById(R.id.bgImage);
            mContentView.setTag(mHolder);

        } else {
            mContentView = mViewCaches.removeFirst();
            mHolder = (ViewHolder) mContentView.getTag();
        }
        if (activity.equals("UserLogin")) {
            if (position == 0) {
                mHolder.bgImage.setBackgroundColor(Color.parseColor("#fba628"));
            } else {
                mHolder.bgImage.setBackgroundColor(Color.parseColor("#7fb2ff"));
            }
        } else if (activity.equals("SharePoster")) {
            mHolder.bgImage.setCornerRadius(Function.dpToPx(mContext, 3));
            // Position indexes the shared list directly, so the list must hold at least getCount()
            // entries.
            mHolder.bgImage.setImageBitmap(posterBitmaps.get(position));
        }

        container.addView(mContentView);
        return mContentView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, @NonNull Object object) {
        // Cached before removal so the next instantiateItem can rebind this view instead of
        // inflating a new one.
        mViewCaches.add((View) object);
        container.removeView((View) object);
    }

    private class ViewHolder {
        private RoundedImageView bgImage;
    }
}
