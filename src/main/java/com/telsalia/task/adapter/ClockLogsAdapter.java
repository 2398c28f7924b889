/*
 * Shows clock-in log entries, one row each, with a date, a status text and an amount line. The
 * wording of the last two depends on the entry's status code and on an action word supplied by the
 * caller. Rows use the view holder pattern: views are inflated only when none is passed in. A
 * reused row is first reset to its original colors, then given the styling for its status.
 * updateAdapter swaps in a new list and action word, then redraws.
 */
package com.telsalia.task.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telsalia.task.R;
import com.telsalia.task.base.Function;
import com.telsalia.task.data.ClockData;

import java.util.ArrayList;
import java.util.List;

public class ClockLogsAdapter extends BaseAdapter {

    private Context mContext;
    private List<ClockData.LogBean> logData = new ArrayList<>();
    /**
     * Action word set into the status and amount texts, for example in front of the success and
     * failure suffixes.
     */
    private String clockAction;

    public ClockLogsAdapter(Context context, List<ClockData.LogBean> logBeanList, String action){
        mContext = context;
        clockAction = action;
        if (logBeanList != null) {
            logData = logBeanList;
        }
    }

    /**
     * A null list is ignored entirely, so the action word is not changed either and nothing is
     * redrawn.
     */
    public void updateAdapter(List<ClockData.LogBean> logBeanList, String action){
        if (logBeanList != null) {
            logData = logBeanList;
            clockAction = action;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return logData.size();
    }

    /**
     * Rows can't be fetched through the adapter: getItem returns null and every id is 0.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ClockLogsAdapter.ViewHolder holder;
        if (view == null){
            holder = new ClockLogsAdapter.ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_clock_log, null);
            holder.clockTime = view.findViewById(R.id.clockTime);
            holder.clockStatus = view.findViewById(R.id.clockStatus);
            holder.clockMoney = view.findViewById(R.id.clockMoney);
            // The layout colors are captured once, at inflation, so that a row recycled after a
            // status-3 entry can be switched back to them below.
            holder.statusColor = holder.clockStatus.getCurrentTextColor();
            holder.moneyColor = holder.clockMoney.getCurrentTextColor();
            view.setTag(holder);
        }else{
            holder = (ClockLogsAdapter.ViewHolder) view.getTag();
        }
        String time = Function.timeFormat("yyyy-MM-dd", logData.get(i).getClocktime());
        holder.clockTime.setText(time);
        holder.clockStatus.setTextColor(holder.statusColor);
        holder.clockMoney.setTextColor(holder.moneyColor);
        // Status codes are compared as strings. 0 and 1 show fixed amount texts, 2 shows the
        // income with a plus sign, and 3 turns both texts orange and shows the money with a minus
        // sign. Other values have no branch and keep whatever text the reused row held.
        switch (logData.get(i).getStatus()){
            case "0":
                holder.clockStatus.setText("支付成功");
                holder.clockMoney.setText("请记得准时" + clockAction);
                break;
            case "1":
                holder.clockStatus.setText(clockAction + "成功");
                holder.clockMoney.setText("正在瓜分奖金哦");
                break;
            case "2":
                holder.clockStatus.setText(clockAction + "成功");
                holder.clockMoney.setText("+" + logData.get(i).getIncome());
                break;
            case "3":
                holder.clockStatus.setTextColor(Color.parseColor("#FF801A"));
                holder.clockStatus.setText(clockAction + "失败");
                holder.clockMoney.setTextColor(Color.parseColor("#FF801A"));
                holder.clockMoney.setText("-" + logData.get(i).getMoney());
                break;
        }
        return view;
    }

    private class ViewHolder{
        private TextView clockTime;
        private TextView clockStatus;
        private TextView clockMoney;
        private int statusColor;
        private int moneyColor;
    }
}
