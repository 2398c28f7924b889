/*
 * Shows browse items, each with an image loaded by Picasso, an ad count and, only for the last
 * tapped item, a highlighted overlay with its title. selectItem holds that single position.
 * Tapping an item records its position, redraws so the old highlight clears, and starts
 * BrowseViewActivity with the item's url and aid in the extras.
 */
package com.telsalia.task.adapter;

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
import com.telsalia.task.activity.BrowseViewActivity;
import com.telsalia.task.data.BrowseData;

import java.util.ArrayList;
import java.util.List;

public class BrowsePicAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * -1 means nothing has been tapped, and since positions start at 0, no row matches until
     * setSelectItem is called. It stores a position, not an id, so replacing the list leaves the
     * highlight on whatever item lands at that index.
     */
    private int selectItem = -1;
    private List<BrowseData> browseData = new ArrayList<>();

    public BrowsePicAdapter(Context context, List<BrowseData> browseData) {
        this.mContext = context;
        if (browseData != null) {
            this.browseData = browseData;
        }
    }

    public void updateAdapter(List<BrowseData> browseData) {
        if (browseData != null) {
            this.browseData = browseData;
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
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_browse_pic,null);
            holder.browseImage = (ImageView) convertView.findViewById(R.id.browseImage);
            holder.userInfo = (LinearLayout) convertView.findViewById(R.id.userInfo);
            holder.adNum = (TextView) convertView.findViewById(R.id.adNum);
            holder.browseText = (TextView) convertView.findViewById(R.id.browseText);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The pic value is appended to a fixed base address and loaded into the recycled
        // ImageView. Picasso binds the request to that view, so rebinding a row replaces the
        // earlier load.
        Picasso.with(mContext).load("https://task.taskapp.example/" + browseData.get(position).getPic()).into(holder.browseImage);
        holder.adNum.setText(browseData.get(position).getAdnum() + " 条");
        // Both branches set the background and the text, which a recycled row needs so it does not
        // keep another item's highlight.
        if (selectItem == position) {
            holder.userInfo.setBackgroundColor(Color.argb(180, 51, 51, 51));
            SpannableStringBuilder builder = new SpannableStringBuilder("[ 刚刚已浏览 ]\n" + browseData.get(position).getTitle());
            ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.YELLOW);
            // The yellow span covers characters 0 to 9, exactly the nine-character bracketed
            // prefix. The title after the newline keeps the default color.
            builder.setSpan(colorSpan, 0, 9, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            holder.browseText.setText(builder);
        } else {
            // Color 0 is fully transparent, which removes the dark overlay.
            holder.userInfo.setBackgroundColor(0);
            holder.browseText.setText("");
        }
        // The listener is reset on every bind with the current position. The selection is stored
        // and redrawn before the new screen starts, so the list already shows the highlight when
        // the user returns.
        holder.userInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setSelectItem(position);
                notifyDataSetChanged();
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

    /**
     * Only stores the position and does not redraw; callers must call notifyDataSetChanged, as the
     * click handler does.
     */
    public void setSelectItem(int selectItem) {
        this.selectItem = selectItem;
    }

    public class ViewHolder {
        private ImageView browseImage;
        private LinearLayout userInfo;
        private TextView adNum;
        private TextView browseText;
    }
}
