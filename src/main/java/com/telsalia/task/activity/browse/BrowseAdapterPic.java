/*
 * Shows image browse tasks as grid cells, each with a picture loaded by Picasso from a fixed host
 * plus the task's pic path, and a count of remaining items. The adapter remembers one selected
 * position. Tapping a cell's info bar stores that position and redraws, so only that cell shows a
 * dimmed bar with a yellow just-viewed label above the title. The tap then opens
 * BrowseViewActivity with the task's URL and aid. updateAdapter swaps in a new list and redraws.
 */
package com.telsalia.task.activity.browse;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.telsalia.task.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 图片浏览任务列表
 */

public class BrowseAdapterPic extends BaseAdapter {
    private Context mContext;
    private List<BrowseData.DataBean> browseData = new ArrayList<>();
    /**
     * Index of the last tapped cell; -1 matches no position, so no cell starts highlighted.
     */
    private int selectItem = -1;

    public BrowseAdapterPic(Context context, List<BrowseData.DataBean> list)  {
        this.mContext = context;
        if (list != null)  {
            // A null list keeps the empty ArrayList, so getCount returns 0 instead of throwing.
            this.browseData = list;
        }
    }

    public void updateAdapter(List<BrowseData.DataBean> data)  {
        if (data != null)  {
            // A null list is ignored, which leaves the current rows and skips the redraw.
            this.browseData = data;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return browseData.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Rows are inflated once and their views cached in a ViewHolder tag; recycled rows reuse
        // it, so every field below must be set again on each call.
        if(convertView == null)  {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_browse_pic,null);
            holder.browseImage = convertView.findViewById(R.id.browseImage);
            holder.userInfo = convertView.findViewById(R.id.userInfo);
            holder.adNum = convertView.findViewById(R.id.adNum);
            holder.browseText = convertView.findViewById(R.id.browseText);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        //图片加载
        Picasso.with(mContext).load("https://task.example/" + browseData.get(position).getPic()).into(holder.browseImage);
        String temp = browseData.get(position).getNum() + " 条";
        holder.adNum.setText(temp);

        // Both branches set the bar's background and text; otherwise a recycled cell would keep
        // the highlight of the row it showed before.
        if(selectItem == position)  {
            // Alpha 180 of 255 gives a dark gray bar about 70% opaque over the image.
            holder.userInfo.setBackgroundColor(Color.argb(180, 51, 51, 51));
            SpannableStringBuilder style = new SpannableStringBuilder("[ 刚刚已浏览 ]\n" + browseData.get(position).getTitle());
            // Characters 0 to 9 cover exactly the nine-character bracketed label, so only it turns
            // yellow and the title after the newline keeps its own color.
            style.setSpan(new ForegroundColorSpan(Color.YELLOW),0,9,Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.browseText.setText(style);
        }else {
            // Color 0 is fully transparent, so an unselected cell shows the bare image.
            holder.userInfo.setBackgroundColor(0);
            holder.browseText.setText("");
        }

        holder.userInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The selection is stored and the list redrawn before leaving, so the cell is
                // already highlighted when the user returns.
                setSelectItem(position);
                notifyDataSetChanged();

                //打开浏览页面
                Intent intent = new Intent(mContext, BrowseViewActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("strUrl", browseData.get(position).getUrl());
                bundle.putString("strAid", browseData.get(position).getAid());
                intent.putExtras(bundle);
                mContext.startActivity(intent);
            }
        });

        return convertView;
    }

    private void setSelectItem(int selectItem) {
        this.selectItem = selectItem;
    }


    private class ViewHolder {
        private LinearLayout userInfo;
        private ImageView browseImage;
        private TextView adNum;
        private TextView browseText;
    }
}
