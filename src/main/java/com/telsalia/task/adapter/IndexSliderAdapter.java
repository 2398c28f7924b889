/*
 * Builds the pages of a home-screen image slider for a ViewPager. Each page shows one slider
 * entry's picture and title, and tapping the picture opens WebBrowserActivity with that entry's
 * title and address. The page count comes from the constructor, not from the data. instantiateItem
 * wraps the requested position onto the data with a modulo, so the pager can report more pages
 * than there are entries. destroyItem parks views in mViewCaches, and instantiateItem takes them
 * back in first-in-first-out order before it inflates a new one.
 */
package com.telsalia.task.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.telsalia.task.R;
import com.telsalia.task.activity.WebBrowserActivity;
import com.telsalia.task.data.IndexData;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class IndexSliderAdapter extends PagerAdapter {

    private Context mContext;
    private List<IndexData.SliderEntity> sliderData = new ArrayList<>();
    /**
     * The count reported to the pager, fixed at construction and independent of sliderData.size().
     */
    int mGetCount;

    public IndexSliderAdapter(Context context, List<IndexData.SliderEntity> sliderData, int getCount) {
        this.mContext = context;
        this.mGetCount = getCount;
        if (sliderData != null) {
            this.sliderData = sliderData;
        }
    }

    @Override
    public int getCount() {
        return mGetCount;
    }


    @Override
    public boolean isViewFromObject(View view, Object object) {
        // A page is keyed by its own view, because instantiateItem returns the view it added.
        return view == object;
    }

    //当页面销毁的时候调用
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The page leaves the container but is kept for reuse. It must be detached before it can
        // be added again later.
        mViewCaches.add((View) object);
        container.removeView((View) object);
    }

    /**
     * A pool of detached page views shared by destroyItem and instantiateItem. It grows only when
     * pages are destroyed and shrinks when one is reused.
     */
    private LinkedList<View> mViewCaches = new LinkedList<>();
    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Example: with 4 entries, position 9 maps to 9 % 4 = 1. With no entries the divisor falls
        // back to 3 so the modulo never divides by zero, and the result is then unused.
        final int mPosition = position % ((sliderData.size() > 0) ? sliderData.size() : 3);
        //判断有没有缓存的view，如果有，直接用，如果没有，就创建
        View view;
        ViewHolder holder;
        if (mViewCaches.size() == 0) {
            holder = new ViewHolder();
            view = View.inflate(mContext, R.layout.item_index_slider, null);
            holder.sliderImage = (ImageView) view.findViewById(R.id.sliderImage);
            holder.sliderText = (TextView) view.findViewById(R.id.sliderText);
            view.setTag(holder);
        } else {
            view = mViewCaches.removeFirst();
            holder = (ViewHolder) view.getTag();
        }

        // With no entries a page is still added but nothing is bound. A new page keeps its layout
        // defaults, and a reused one keeps whatever it showed before.
        if (sliderData.size() > 0) {
            Picasso.with(mContext)
                    .load("https://www.task.example/" + sliderData.get(mPosition).getPic())
                    .placeholder(R.drawable.empty_bg)
                    .into(holder.sliderImage);
            holder.sliderText.setText(sliderData.get(mPosition).getTitle());

            // The listener is set again on every bind, so a reused view opens the entry at its new
            // mPosition.
            holder.sliderImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, WebBrowserActivity.class);
                    intent.putExtra("browserType", "default");
                    intent.putExtra("browserTitle", sliderData.get(mPosition).getTitle());
                    // The address is the fixed host joined with the entry's getUrl(), read when
                    // the tap happens.
                    intent.putExtra("browserAddress", "https://www.task.example/" + sliderData.get(mPosition).getUrl());
                    mContext.startActivity(intent);
                }
            });
        }

        container.addView(view);
        return view;
    }

    public class ViewHolder {
        private ImageView sliderImage;
        private TextView sliderText;
    }
}
