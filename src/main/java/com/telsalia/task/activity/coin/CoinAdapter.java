/*
 * Supplies list rows for a log of CoinData.LogsData entries, one row per entry, showing type,
 * price, remaining quantity and an action label. The list is held by reference and swapped
 * wholesale through updateAdapter, which also triggers a redraw. getView picks colors and labels
 * from each entry's dateline sign, its endtime and its surplus count.
 */
package com.telsalia.task.activity.coin;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telsalia.task.R;

import java.util.ArrayList;
import java.util.List;

public class CoinAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Starts as an empty list so getCount returns 0 when null is passed in; a non-null list is
     * kept by reference, not copied.
     */
    private List<CoinData.LogsData> dataLogs = new ArrayList<>();

    public CoinAdapter(Context mContext, List<CoinData.LogsData> data, String mode) {
        this.mContext = mContext;
        if (data != null) {
            dataLogs = data;
        }
    }

    /**
     * A null list is ignored: the old rows stay and no redraw happens.
     */
    public void updateAdapter(List<CoinData.LogsData> data, String mode) {
        if (data != null) {
            this.dataLogs = data;
            this.notifyDataSetChanged();
        }
    }

    public int getCount() {
        return this.dataLogs.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View v, ViewGroup parent) {
        ViewHolder holder;
        // Inflates item_coin only for a fresh view and caches its four text views in a ViewHolder
        // tag; recycled views get the holder back from the tag.
        if (v == null) {
            v = LayoutInflater.from(mContext).inflate(R.layout.item_coin, null);
            holder = new ViewHolder();
            holder.logsType = v.findViewById(R.id.logsType);
            holder.logsPrice = v.findViewById(R.id.logsPrice);
            holder.logsNum = v.findViewById(R.id.logsNum);
            holder.logsAction = v.findViewById(R.id.logsAction);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        // A negative dateline marks a buy ('买入'), anything else a sell. For a buy, endtime "0"
        // means still open, so the action reads 'cancel order'; a closed buy reads 'trade
        // complete' when no quantity remains and 'order withdrawn' otherwise. Colors and texts are
        // set on every call because recycled rows carry the previous row's state.
        if (dataLogs.get(position).getDateline() < 0) {
            holder.logsPrice.setTextColor(Color.parseColor("#03c087"));
            holder.logsType.setTextColor(Color.parseColor("#03c087"));
            holder.logsType.setText("买入");
            if (dataLogs.get(position).getEndtime().equals("0")) {
                holder.logsAction.setTextColor(Color.parseColor("#03c087"));
                holder.logsAction.setText("撤销委托");
            } else {
                holder.logsAction.setTextColor(Color.parseColor("#999999"));
                if (dataLogs.get(position).getSurplusNum() == 0) {
                    holder.logsAction.setText("交易完成");
                } else {
                    holder.logsAction.setText("已经撤单");
                }
            }
        } else {
            // Open sells (endtime "0") offer 'change price'; closed sells always read 'trade
            // complete', whatever quantity remains.
            holder.logsPrice.setTextColor(Color.parseColor("#e76d42"));
            holder.logsType.setTextColor(Color.parseColor("#e76d42"));
            holder.logsType.setText("卖出");
            if (dataLogs.get(position).getEndtime().equals("0")) {
                holder.logsAction.setTextColor(Color.parseColor("#e76d42"));
                holder.logsAction.setText("修改价格");
            } else {
                holder.logsAction.setTextColor(Color.parseColor("#999999"));
                holder.logsAction.setText("交易完成");
            }
        }

        // Price and remaining quantity are shown by plain String.valueOf, with no number
        // formatting.
        holder.logsPrice.setText(String.valueOf(dataLogs.get(position).getPrice()));
        holder.logsNum.setText(String.valueOf(dataLogs.get(position).getSurplusNum()));

        return v;
    }

    public class ViewHolder {
        private TextView logsType;
        private TextView logsPrice;
        private TextView logsNum;
        private TextView logsAction;
    }
}
