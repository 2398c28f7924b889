/*
 * Supplies pages for a ViewPager image slider from SliderEntity items. getCount returns the count
 * passed to the constructor, not the list size, and instantiateItem wraps positions around the
 * data, so the pager can show more pages than there are entries. destroyItem puts removed pages
 * into a view cache, and instantiateItem takes from the front of that cache before inflating a new
 * page. Each page loads its image with Picasso and opens the entry's URL in the in-app browser
 * when tapped.
 */
package com.telsalia.task.activity.main;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.telsalia.task.R;
import com.telsalia.task.base.Jump;
import com.telsalia.task.data.CommonData;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * 主界面-幻灯片Adapter
 */
public class HomeAdapterSlider extends PagerAdapter {

    //缓存读取到的View,避免资源浪费
    private LinkedList<View> mViewCaches = new LinkedList<>();
    /**
     * Empty by default, so a null list gives pages with no image or click instead of failing.
     */
    private List<CommonData.SliderEntity> sliderData = new ArrayList<>();
    /**
     * The page count reported to the pager, which is independent of sliderData.size().
     */
    private int mGetCount;
    private Context mContext;

    HomeAdapterSlider(Context context, List<CommonData.SliderEntity> list, int getCount) {
        mContext = context;
        mGetCount = getCount;
        //数据为空时保留空列表
        if (list != null) {
            sliderData = list;
        }
    }

    @Override
    public int getCount() {
        return mGetCount;
    }

    @Override
    public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
        // Pages are keyed by their own View, because instantiateItem returns the same view it adds
        // to the container.
        return view == object;
    }

    /**
     * Maps the pager position onto the data by modulo. With 4 entries, position 9 uses entry 1.
     * With no data the divisor is 3, which avoids division by zero, and the page is added without
     * an image or click.
     */
    @NonNull
    @Override
    public Object instantiateItem(@NonNull ViewGroup container, int position) {
        //周期获取position
        final int mPosition = position % (sliderData.size() > 0 ? sliderData.size(): 3);
        final ViewHolder holder;
        View view;
        // An empty cache means no page has been destroyed yet, so a new page is inflated and its
        // image view is kept in the tag. Otherwise the oldest cached page is reused along with its
        // holder.
        if (mViewCaches.size() == 0) {
            holder = new ViewHolder();
            view = View.inflate(mContext, R.layout.item_home_slider, null);
            holder.sliderImage = view.findViewById(R.id.sliderImage);
            view.setTag(holder);
        } else {
            //读取第一个缓存的View
            view = mViewCaches.removeFirst();
            holder = (ViewHolder) view.getTag();
        }
        if (sliderData.size() > 0) {
            //完整地址直接加载,否则拼接站点地址
            if (sliderData.get(mPosition).getPic().indexOf("http") == 0) {
                Picasso.with(mContext)
                        .load(sliderData.get(mPosition).getPic())
                        .placeholder(R.drawable.empty_background)
                        .into(holder.sliderImage);
            } else {
                Picasso.with(mContext)
                        .load("https://web.sample-site.example/" + sliderData.get(mPosition).getPic())
                        .placeholder(R.drawable.empty_background)
                        .into(holder.sliderImage);
            }
            // The click reads the title and url at mPosition when tapped, and these are passed to
            // Jump.browser.
            holder.sliderImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Jump.browser(mContext, sliderData.get(mPosition).getTitle(), sliderData.get(mPosition).getUrl(), null);
                }
            });
        }
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
        //缓存View以便复用
        mViewCaches.add((View) object);
        // The page is queued for reuse before it is detached, and it stays out of any container
        // until instantiateItem adds it again.
        container.removeView((View) object);
    }

    public class ViewHolder {
        private RoundedImageView sliderImage;
    }

}
