/*
 * Shows credit log rows with a time, a description, a signed amount and a rate column. The
 * description returned by getContext decides both the rate text and the sign, so its exact string
 * values drive each row. Rows are recycled through the ViewHolder in the view tag, and
 * updateAdapter swaps the list by reference.
 */
package com.telsalia.task.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telsalia.task.R;
import com.telsalia.task.data.CreditLogData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BaoLogAdapter extends BaseAdapter {

    private Context mContext;
    private List<CreditLogData> creditLogs = new ArrayList<>();
    /**
     * These three scratch fields are all rewritten on every bind, so none carries a value from one
     * row to the next.
     */
    private String dataStr;
    private String creditStr;
    private String perStr;

    public BaoLogAdapter(Context context, List<CreditLogData> baoLogData) {
        this.mContext = context;
        if (baoLogData != null) {
            this.creditLogs = baoLogData;
        }
    }

    public void updateAdapter(List<CreditLogData> baoLogData) {
        if (baoLogData != null) {
            this.creditLogs = baoLogData;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return creditLogs.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_bao_log, null);
            viewHolder = new ViewHolder();
            viewHolder.logsTime = (TextView) convertView.findViewById(R.id.logsTime);
            viewHolder.logsText = (TextView) convertView.findViewById(R.id.logsText);
            viewHolder.logsCredit = (TextView) convertView.findViewById(R.id.logsCredit);
            viewHolder.logsPer = (TextView) convertView.findViewById(R.id.logsPer);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // Only rows whose context equals the daily-income label get a rate. getOther is parsed as
        // a float, multiplied by 365 and divided by 100, so "5" becomes 5 × 365 / 100 = 18.25,
        // shown as "18.25 %". Non-numeric text throws NumberFormatException. Other rows show
        // dashes.
        if (creditLogs.get(position).getContext().equals("每日收益")) {
            float per = Float.valueOf(creditLogs.get(position).getOther()) * 365 / 100;
            perStr = per + " %";
        } else {
            perStr = "- - -";
        }
        // The sign comes from the description, not the stored value. The absolute credit gets "-"
        // only for the withdrawal label and "+" otherwise, so a credit of "-30" on any other row
        // shows "+30". Integer.valueOf throws on non-integer text.
        if (creditLogs.get(position).getContext().equals("余钱取出")) {
            creditStr = "-" + Math.abs(Integer.valueOf(creditLogs.get(position).getCredit()));
        } else {
            creditStr = "+" + Math.abs(Integer.valueOf(creditLogs.get(position).getCredit()));
        }
        // dateline is in seconds and is multiplied by 1000 in long arithmetic for Date.
        dataStr = new SimpleDateFormat("MM-dd HH:mm").format(new Date(creditLogs.get(position).getDateline() * 1000L));
        viewHolder.logsTime.setText(dataStr);
        viewHolder.logsText.setText(creditLogs.get(position).getContext());
        viewHolder.logsCredit.setText(creditStr);
        viewHolder.logsPer.setText(perStr);
        return convertView;
    }

    public class ViewHolder {
        private TextView logsTime;
        private TextView logsText;
        private TextView logsCredit;
        private TextView logsPer;
    }
}
