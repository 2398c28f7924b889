/*
 * Renders clock-in records (ClockData.ClockBean) as rows holding a date, a status text and a money
 * text. The clockAction word passed to the constructor is spliced into the status messages. On
 * first inflation getView saves the layout's original text colors so every later bind can restore
 * them before a status 3 row applies its highlight color.
 */
package com.telsalia.task.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telsalia.task.R;
import com.telsalia.task.data.ClockData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ClockLogAdapter extends BaseAdapter {
    private Context mContext;
    private List<ClockData.ClockBean> clockLogs = new ArrayList<>();
    private String clockAction;

    /**
     * Written and read only inside getView; holds the most recently formatted date.
     */
    private String dataStr;

    public ClockLogAdapter(Context mContext, List<ClockData.ClockBean> data, String clockAction) {
        this.mContext = mContext;
        if (data != null) {
            this.clockLogs = data;
        }
        this.clockAction = clockAction;
    }

    /**
     * Null input keeps the current rows and skips the redraw.
     */
    public void updateAdapter(List<ClockData.ClockBean> logClocks) {
        if (logClocks != null) {
            clockLogs = logClocks;
            notifyDataSetChanged();
        }
    }

    public int getCount() {
        return this.clockLogs.size();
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
        if (v == null) {
            holder = new ViewHolder();
            v = LayoutInflater.from(mContext).inflate(R.layout.item_clock_log, null);
            holder.clockTime = v.findViewById(R.id.clockTime);
            holder.clockStatus = v.findViewById(R.id.clockStatus);
            holder.clockMoney = v.findViewById(R.id.clockMoney);
            // The layout's default color lists are saved once per inflated view so later binds can
            // undo the failure color set on status 3 rows.
            holder.statusColors = holder.clockStatus.getTextColors();
            holder.moneyColors = holder.clockMoney.getTextColors();
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        //12-08格式
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd");
        // getClocktime is in seconds; multiplying by 1000L gives milliseconds for Date and keeps
        // the product a long, e.g. 1600000000 becomes 1600000000000. Formatting uses the device's
        // default time zone.
        dataStr = sdf.format(new Date(clockLogs.get(position).getClocktime() * 1000L));
        holder.clockTime.setText(dataStr);
        // Colors are reset first so a recycled row that last showed a status 3 record does not
        // keep the failure color.
        holder.clockStatus.setTextColor(holder.statusColors);
        holder.clockMoney.setTextColor(holder.moneyColors);
        // Status 0: payment succeeded, with a reminder to do clockAction on time. Status 1:
        // clockAction succeeded and the reward is being split. Status 2: succeeded, showing
        // "+income". Status 3: failed, showing "-money" with both texts in the highlight color.
        if (clockLogs.get(position).getStatus() == 0) {
            holder.clockStatus.setText("支付成功");
            holder.clockMoney.setText("记得准时" + clockAction +"哦");
        } else if (clockLogs.get(position).getStatus() == 1) {
            holder.clockStatus.setText(clockAction + "成功");
            holder.clockMoney.setText("正在瓜分奖励金");
        } else if (clockLogs.get(position).getStatus() == 2) {
            holder.clockStatus.setText(clockAction + "成功");
            holder.clockMoney.setText("+" + clockLogs.get(position).getIncome());
        } else if (clockLogs.get(position).getStatus() == 3) {
            holder.clockStatus.setTextColor(Color.parseColor("#FF801A"));
            holder.clockStatus.setText(clockAction + "失败");
            holder.clockMoney.setTextColor(Color.parseColor("#FF801A"));
            holder.clockMoney.setText("-" + clockLogs.get(position).getMoney());
        }

        return v;
    }


    public class ViewHolder {
        private TextView clockTime;
        private TextView clockStatus;
        private TextView clockMoney;
        private ColorStateList statusColors;
        private ColorStateList moneyColors;
    }
}
