/*
 * Feeds a list widget with one row per AdItem, reading the caller's list by reference rather than
 * copying it. getView inflates the row layout only when no recycled view is passed in, keeps the
 * four child views in a holder stored as the view's tag, and on every call rebinds the image,
 * title and description from the entry at that position. The button's tag is rewritten with the
 * row position on each bind, so code reading that tag gets the row the button currently shows.
 */
package com.sydedex.sdk.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydedex.sdk.R;
import com.sydedex.sdk.config.AdItem;
import com.sydedex.sdk.util.ImageLoader;

import java.util.List;

public class AdvertisingAdapter extends BaseAdapter {

    private Context context;
    private List<AdItem> items;
    private LayoutInflater inflater;
    private int position;

    public AdvertisingAdapter(Context context, List<AdItem> items) {
        this.inflater = LayoutInflater.from(context);
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The row id is simply the position, so ids shift whenever entries are inserted or
        // removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        AdvertisingViewHolder mAdvertisingViewHolder = null;

        if (convertView == null) {
            convertView = inflater.inflate(R.layout.hippo_advertising_item, null);
            mAdvertisingViewHolder = new AdvertisingViewHolder();
            mAdvertisingViewHolder.titleView = (TextView) convertView.findViewById(R.id.hippo_advertising_title);
            mAdvertisingViewHolder.descView = (TextView) convertView.findViewById(R.id.hippo_advertising_desc);
            mAdvertisingViewHolder.buttonView = (TextView) convertView.findViewById(R.id.hippo_advertising_btn);
            mAdvertisingViewHolder.imageView = (ImageView) convertView.findViewById(R.id.hippo_advertising_img);
            // The holder rides on the view's tag so a recycled row skips the four findViewById
            // lookups in the else branch.
            convertView.setTag(mAdvertisingViewHolder);
        } else {
            mAdvertisingViewHolder = (AdvertisingViewHolder) convertView.getTag();
        }

        ImageLoader.getInstance().loadContextImage(context, items.get(position).getImageUrl(), mAdvertisingViewHolder.imageView);
        mAdvertisingViewHolder.titleView.setText(items.get(position).getTitle());
        mAdvertisingViewHolder.descView.setText(items.get(position).getDescription());
        // Rewritten on every bind, so a recycled row's button never keeps the position of the row
        // it showed before.
        mAdvertisingViewHolder.buttonView.setTag(position);

        return convertView;
    }

    private final class AdvertisingViewHolder {
        TextView titleView, descView, buttonView;
        ImageView imageView;
    }
}
