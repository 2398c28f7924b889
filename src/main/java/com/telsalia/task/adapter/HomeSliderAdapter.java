/*
 * Shows a short list of slides as a long virtual page sequence: the caller sets the page count,
 * and each page index taken modulo the slide count picks its slide. Page views taken out by
 * destroyItem are pooled and reused by instantiateItem, and a click on a slide opens its URL in
 * the in-app browser.
 */
package com.telsalia.task.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.telsalia.task.R;
import com.telsalia.task.activity.WebBrowserActivity;
import com.telsalia.task.data.HomeData;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class HomeSliderAdapter extends PagerAdapter {
    private Context mContext;
    private List<HomeData.SliderEntity> sliderData = new ArrayList<>();
    private LinkedList<View> mViewCaches = new LinkedList<View>();
    /**
     * Virtual page count from the caller; HomeAdapter passes 50 times the slide count.
     */
    int mGetCount;

    public HomeSliderAdapter(Context context, List<HomeData.SliderEntity> data, int getCount) {
        mContext = context;
        this.mGetCount = getCount;
        if (data != null) {
            sliderData = data;
        }
    }

    @Override
    public int getCount() {
        return mGetCount;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the page view itself as the key, so an identity check matches a
        // view to its key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View v = null;
        ViewHolder holder = null;
        // Picks the slide for a virtual page, for example page 101 with 4 slides gives slide 1; an
        // empty list uses 3 as the divisor, so there is no division by zero.
        final int mPosition = position % (sliderData.size() > 0 ? sliderData.size() : 3);
        // Reuses a pooled page view when one is there, otherwise inflates a new one and stores its
        // holder in the tag.
        if (mViewCaches.size() == 0) {
            holder = new ViewHolder();
            v = View.inflate(mContext, R.layout.item_index_slider, null);
            holder.sliderImage = (RoundedImageView) v.findViewById(R.id.sliderImage);
            v.setTag(holder);
        } else {
            v = mViewCaches.removeFirst();
            holder = (ViewHolder) v.getTag();
        }
        // With no slides, the page is added without an image or a click listener.
        if (sliderData.size() > 0) {
            if (sliderData.get(mPosition).getPic().startsWith("http")) {
                Picasso.with(mContext).load(sliderData.get(mPosition).getPic()).placeholder(R.drawable.empty_bg).into(holder.sliderImage);
            } else {
                Picasso.with(mContext).load("https://portal.example/" + sliderData.get(mPosition).getPic()).placeholder(R.drawable.empty_bg).into(holder.sliderImage);
            }
            holder.sliderImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, WebBrowserActivity.class);
                    intent.putExtra("browserType", "default");
                    intent.putExtra("browserTitle", sliderData.get(mPosition).getTitle());
                    intent.putExtra("browserAddress", "https://portal.example/" + sliderData.get(mPosition).getUrl());
                    mContext.startActivity(intent);
                }
            });
        }
        container.addView(v);
        return v;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        View v = (View) object;
        // The removed view goes into the pool that the next instantiateItem takes from first.
        mViewCaches.add(v);
        container.removeView(v);
    }

    public class ViewHolder {
        private RoundedImageView sliderImage;
    }
}
