/*
 * Supplies the home screen's banner rows, one for each entry in the list given at construction.
 * Each row shows the entry's icon, title and content, and the icon is loaded with Picasso from a
 * fixed host joined with the entry's icon path. A click on a row opens a screen chosen by the
 * row's position alone, and the first two positions also pass along the entry's nav list. Row
 * views are recycled through a ViewHolder kept in each view's tag.
 */
package com.telsalia.task.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.squareup.picasso.Picasso;
import com.telsalia.task.R;
import com.telsalia.task.activity.EverydayActivity;
import com.telsalia.task.activity.NewUserActivity;
import com.telsalia.task.activity.PackageActivity;
import com.telsalia.task.activity.UserGroupActivity;
import com.telsalia.task.data.IndexData;

import java.util.ArrayList;
import java.util.List;

public class IndexBannerAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Starts as an empty list, so getCount returns 0 when the constructor is given null. A
     * non-null list is held as passed.
     */
    private List<IndexData.BannerEntity> bannerData = new ArrayList<>();

    public IndexBannerAdapter(Context context, List<IndexData.BannerEntity> bannerData) {
        this.mContext = context;
        if (bannerData != null) {
            this.bannerData = bannerData;
        }
    }

    @Override
    public int getCount() {
        return bannerData.size();
    }

    @Override
    public Object getItem(int i) {
        // Rows carry no item objects or ids; every lookup in getView goes by position straight
        // into bannerData.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // Only a newly inflated view looks up its four children. A recycled view reuses the holder
        // from its tag, which holds because every view reaching this branch was built here.
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_index_banner, null);
            holder.bannerWrap = (RelativeLayout) view.findViewById(R.id.bannerWrap);
            holder.bannerImage = (ImageView) view.findViewById(R.id.bannerImage);
            holder.bannerTitle = (TextView) view.findViewById(R.id.bannerTitle);
            holder.bannerContent = (TextView) view.findViewById(R.id.bannerContent);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // The placeholder shows until the load ends. Calling into() on a recycled ImageView
        // replaces any request still pending for it, so a late image from an earlier row cannot
        // land here.
        Picasso.with(mContext)
                .load("https://www.task.example/" + bannerData.get(position).getNavIcon())
                .placeholder(R.drawable.empty_avatar)
                .into(holder.bannerImage);

        holder.bannerTitle.setText(bannerData.get(position).getNavTitle());
        holder.bannerContent.setText(bannerData.get(position).getNavContent());

        // A fresh listener is set on every bind. It captures the final position, so a recycled row
        // routes by its current position.
        holder.bannerWrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Routing ignores entry contents. For example, position 2 opens PackageActivity,
                // and any position of 3 or more goes to UserGroupActivity.
                if (position == 0) {
                    Intent intent = new Intent(mContext, NewUserActivity.class);
                    // fastjson turns the nav list into a String so it can travel as the "navList"
                    // extra.
                    intent.putExtra("navList", JSON.toJSONString(bannerData.get(position).getNavList()));
                    mContext.startActivity(intent);
                } else if (position == 1) {
                    Intent intent = new Intent(mContext, EverydayActivity.class);
                    intent.putExtra("navList", JSON.toJSONString(bannerData.get(position).getNavList()));
                    mContext.startActivity(intent);
                } else if (position == 2) {
                    Intent intent = new Intent(mContext, PackageActivity.class);
                    mContext.startActivity(intent);
                } else {
                    Intent intent = new Intent(mContext, UserGroupActivity.class);
                    mContext.startActivity(intent);
                }
            }
        });

        return view;
    }

    public class ViewHolder {
        private RelativeLayout bannerWrap;
        private ImageView bannerImage;
        private TextView bannerTitle, bannerContent;
    }
}
