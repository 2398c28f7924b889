/*
 * Supplies pages to a ViewPager: two background-colored pages when activity is "UserLogin", or one
 * rounded poster image per bitmap when it is "SharePoster". Pages that destroyItem removes are
 * kept in mViewCaches, and instantiateItem hands them out again. Inflated layouts and their
 * holders are therefore reused rather than rebuilt.
 */
package com.telsalia.task.adapter;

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
    private List<Bitmap> posterBitmaps = new ArrayList<>();
    private String activity;
    /**
     * Views detached by destroyItem wait here until instantiateItem takes them from the front. The
     * list grows by one for each destroyed page that has not yet been reused.
     */
    private LinkedList<View> mViewCaches = new LinkedList<>();

    public SimpleAdapter(Context mContext, String activity, List<Bitmap> posterBitmaps) {
        this.mContext = mContext;
        this.activity = activity;
        // A null list leaves the empty default, so getCount and get never see null. A non-null
        // list is kept by reference, so later changes to it show up here.
        if (posterBitmaps != null) {
            this.posterBitmaps = posterBitmaps;
        }
    }

    @Override
    public int getCount() {
        // The login mode always has two pages, whatever bitmaps were passed. activity must be
        // non-null, or equals throws.
        if (activity.equals("UserLogin")) {
            return 2;
        } else {
            return posterBitmaps.size();
        }
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        
        ViewHolder holder;
        View view;
        
        // A view is inflated only when no cached spare exists. Its holder is stored in the tag, so
        // a reused view can skip findViewById.
        if (mViewCaches.size() == 0) {
            holder = new ViewHolder();
            view = View.inflate(mContext, R.layout.item_simple_adapter, null);
            holder.bgImage = (RoundedImageView) view.findViewById(R.id.bgImage);
            view.setTag(holder);
        } else {
            view = mViewCaches.removeFirst();
            holder = (ViewHolder) view.getTag();
        }
        
        // Each branch sets the image for this position because a reused view still carries the
        // content of the last page it showed. Any other activity value leaves that content
        // unchanged.
        if (activity.equals("UserLogin")) {
            if (position == 0) {
                holder.bgImage.setBackgroundColor(Color.parseColor("#fba628"));
            } else {
                holder.bgImage.setBackgroundColor(Color.parseColor("#7fb2ff"));
            }
        } else if (activity.equals("SharePoster")) {
            holder.bgImage.setCornerRadius(Function.dpToPx(mContext, 3.0F));
            holder.bgImage.setImageBitmap(posterBitmaps.get(position));
        }
        
        container.addView(view);
        
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Caching the view before removing it lets the next instantiateItem reuse it instead of
        // inflating a new one.
        mViewCaches.add((View) object);
        container.removeView((View) object);
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        return view == object;
    }
    
    private class ViewHolder {
        private RoundedImageView bgImage;
    }
    
}
