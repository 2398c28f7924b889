/*
 * Feeds a list view with one row per credit log entry, showing its title, text, signed credit
 * amount, coin name and formatted time. The list from the constructor or updateAdapter is read
 * directly by getCount and getView. Row views are inflated once, then recycled through a
 * ViewHolder kept in the view's tag.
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

public class MyCreditAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Starts empty, so getCount returns 0 when the constructor receives null; a non-null list is
     * kept by reference, not copied.
     */
    private List<CreditLogData> creditsLogs = new ArrayList<>();

    /**
     * Scratch values rewritten on every getView call before use, so no row's text carries over to
     * another.
     */
    private String creditStr;
    private String dataStr;

    public MyCreditAdapter(Context context ,List<CreditLogData> datas){
        mContext = context;
        if (datas != null) creditsLogs = datas;
    }

    /**
     * A null list is ignored and no refresh is sent, so the previous rows stay on screen.
     */
    public void updateAdapter(List<CreditLogData> datas){
        if (datas != null) {
            creditsLogs = datas;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return creditsLogs.size();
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
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_my_credit, null);
            holder = new ViewHolder();
            holder.logsTitle = convertView.findViewById(R.id.logsTitle);
            holder.logsText = convertView.findViewById(R.id.logsText);
            holder.logsTime = convertView.findViewById(R.id.logsTime);
            holder.logsCredit = convertView.findViewById(R.id.logsCredit);
            holder.coinName = convertView.findViewById(R.id.coinName);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The credit string must parse as a float. Positive values get a plus sign, e.g. "5"
        // becomes "+5", while "-3" and "0" are shown unchanged.
        if (Float.valueOf(creditsLogs.get(position).getCredit())>0){
            creditStr = "+" + creditsLogs.get(position).getCredit();
        }else {
            creditStr = creditsLogs.get(position).getCredit();
        }

        // The dateline is in seconds; multiplying by 1000L gives milliseconds as a long, e.g. 60
        // becomes 60000, formatted in the device's default time zone.
        dataStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(creditsLogs.get(position).getDateline() * 1000L));

        holder.logsTime.setText(dataStr);
        holder.logsTitle.setText(creditsLogs.get(position).getTitle() + " - ");
        holder.logsText.setText(creditsLogs.get(position).getContext());
        holder.logsCredit.setText(creditStr);
        holder.coinName.setText(creditsLogs.get(position).getCoinname());

        return convertView;
    }

    public class ViewHolder {
        private TextView logsTitle;
        private TextView logsText;
        private TextView logsTime;
        private TextView logsCredit;
        private TextView coinName;

    }
}
