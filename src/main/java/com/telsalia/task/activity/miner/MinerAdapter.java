/*
 * Binds each log entry's title and dateline to an item_miner_log row in MinerActivity's list. It
 * keeps the caller's list object itself, so entries MinerActivity appends show up once
 * updateAdapter calls notifyDataSetChanged. A null list is ignored by both the constructor and
 * updateAdapter, which keep the last list or an empty one.
 */
package com.telsalia.task.activity.miner;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telsalia.task.R;

import java.util.ArrayList;
import java.util.List;

public class MinerAdapter extends BaseAdapter {
    private Context mContext;
    private List<MinerData.LogBean> logs = new ArrayList<>();

    public MinerAdapter(Context context, List<MinerData.LogBean> list) {
        mContext = context;
        if (list != null) {
            logs = list;
        }
    }

    public void updateAdapter(List<MinerData.LogBean> list) {
        if (list != null) {
            logs = list;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return logs.size();
    }

    @Override
    public Object getItem(int i) {
        // No item objects or ids are exposed: getItem returns null and every id is 0.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        View inflate;
        ViewHolder holder;
        // Rows are recycled. A new row stores its two TextViews in a ViewHolder tag, and a reused
        // row reads them back from that tag.
        if (view == null) {
            holder = new ViewHolder();
            inflate = View.inflate(mContext, R.layout.item_miner_log, null);
            holder.title = inflate.findViewById(R.id.title);
            holder.date = inflate.findViewById(R.id.date);
            inflate.setTag(holder);
        } else {
            inflate = view;
            holder = (ViewHolder) view.getTag();
        }
        holder.title.setText(logs.get(i).getTitle());
        holder.date.setText(logs.get(i).getDateline());
        return inflate;
    }

    private class ViewHolder {
        private TextView title, date;
    }
}
