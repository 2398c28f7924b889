/*
 * Lists log entries, each row showing one entry's title and date. The list given at construction
 * is held by reference and read on every getCount and getView call. Row views are recycled through
 * a ViewHolder kept in the view's tag.
 */
package com.telsalia.task.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telsalia.task.R;
import com.telsalia.task.data.MinerData;

import java.util.List;

public class MinerAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Must not be null, because getCount calls size() on it without a check.
     */
    private List<MinerData.LogBean> logLists;

    public MinerAdapter(Context context, List<MinerData.LogBean> list) {
        this.mContext = context;
        this.logLists = list;
    }

    @Override
    public int getCount() {
        return logLists.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // A new view is inflated and its two text views are looked up once. Recycled views take
        // the holder from their tag.
        if (view == null) {
            view = View.inflate(mContext, R.layout.item_my_log, null);
            holder = new ViewHolder();
            holder.logTitle = (TextView) view.findViewById(R.id.logTitle);
            holder.logDate = (TextView) view.findViewById(R.id.logDate);
            view.setTag(holder);
        }else {
            holder = (ViewHolder) view.getTag();
        }

        // Both texts are set on every bind, so a recycled row shows only the current entry.
        holder.logTitle.setText(logLists.get(position).getTitle());
        holder.logDate.setText(logLists.get(position).getDate());

        return view;
    }

    private class ViewHolder {
        private TextView logTitle, logDate;
    }
}
