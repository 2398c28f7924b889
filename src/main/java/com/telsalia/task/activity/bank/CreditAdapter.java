/*
 * Turns a list of CreditLogData records into list rows. Each row shows a title with a coloured
 * suffix based on the record's status, a signed amount with its coin name, a time, and a date
 * header. The header is hidden when the previous row falls on the same month and day, so rows are
 * grouped visually by day. The list is held by reference and replaced through updateAdapter.
 */
package com.telsalia.task.activity.bank;

import android.content.Context;
import android.graphics.Color;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telsalia.task.data.CreditLogData;
import com.telsalia.task.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class CreditAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Starts empty so getCount works when the constructor receives null.
     */
    private List<CreditLogData> creditsLogs = new ArrayList<>();
    
    CreditAdapter(Context context, List<CreditLogData> data) {
        mContext = context;
        if (data != null) creditsLogs = data;
    }
    
    /**
     * A null argument is ignored and the current list is kept. Because the list is held by
     * reference, appending to the same list and passing it back also shows the new rows.
     */
    public void updateAdapter(List<CreditLogData> data) {
        if (data != null) {
            creditsLogs = data;
            notifyDataSetChanged();
        }
    }
    
    @Override
    public int getCount() {
        return creditsLogs.size();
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
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder;
        // A new row is inflated only when there is no recycled view; the holder caches its child
        // views in the tag for reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_my_credit, null);
            holder = new ViewHolder();
            holder.logsDate = convertView.findViewById(R.id.logsDate);
            holder.logsTime = convertView.findViewById(R.id.logsTime);
            holder.logsLine = convertView.findViewById(R.id.logsLine);
            holder.logsTitle = convertView.findViewById(R.id.logsTitle);
            holder.logsMoney = convertView.findViewById(R.id.logsMoney);
            holder.logsText = convertView.findViewById(R.id.logsText);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        
        // Statuses "1", "2" and "3" append a coloured suffix rendered through Html.fromHtml; a
        // null status shows the plain title.
        if (creditsLogs.get(i).getStatus() != null) {
            switch (creditsLogs.get(i).getStatus()) {
                case "1":
                    holder.logsTitle.setText(Html.fromHtml(
                            creditsLogs.get(i).getTitle() + "<font color='#999999'>（等待支付）</font>"));
                    break;
                case "2":
                    holder.logsTitle.setText(Html.fromHtml(
                            creditsLogs.get(i).getTitle() + "<font color='#6eb75d'>（成功支付）</font>"));
                    break;
                case "3":// 已人工补单
                    holder.logsTitle.setText(Html.fromHtml(
                            creditsLogs.get(i).getTitle() + "<font color='#6eb75d'>（人工补单）</font>"));
                    break;
            }
        } else {
            holder.logsTitle.setText(creditsLogs.get(i).getTitle());
        }
        
        holder.logsText.setText(creditsLogs.get(i).getText());
        
        // The amount arrives as a string and is parsed to float. Above zero it is shown as "+ " in
        // red-orange; zero or below is shown as "- " in green with its absolute value, for example
        // -3.5 becomes "- 3.50" and 0 becomes "- 0.00".
        float money = Float.valueOf(creditsLogs.get(i).getMoney());
        if (money > 0.00) {
            holder.logsMoney.setTextColor(Color.parseColor("#ff5941"));
            holder.logsMoney.setText("+ " + String.format("%.2f", money) + " "
                    + creditsLogs.get(i).getCoinname());
        } else {
            holder.logsMoney.setTextColor(Color.parseColor("#6eb75d"));
            holder.logsMoney.setText("- " + String.format("%.2f", Math.abs(money)) + " "
                    + creditsLogs.get(i).getCoinname());
        }
        
        // Holds the previous row's day; it stays "" for row 0, so the first row always shows its
        // date header.
        String date2 = "";
        if (i > 0) {
            SimpleDateFormat sdf2 = new SimpleDateFormat("MM-dd", Locale.getDefault());
            date2 = sdf2.format(new Date(
                    creditsLogs.get(i - 1).getDateline() * 1000));
        }
        SimpleDateFormat sdf = new SimpleDateFormat("MM-dd", Locale.getDefault());
        String date = sdf.format(new Date(
                creditsLogs.get(i).getDateline() * 1000));
        holder.logsDate.setText(date);
        // For example, two consecutive rows both dated 03-05: the second row hides its date and
        // divider line. Both branches set visibility explicitly because the row views are
        // recycled.
        if (date.equals(date2)) {
            holder.logsDate.setVisibility(View.GONE);
            holder.logsLine.setVisibility(View.GONE);
        } else {
            holder.logsDate.setVisibility(View.VISIBLE);
            holder.logsLine.setVisibility(View.VISIBLE);
        }
        // The time of day is shown on every row, whether or not the date header is hidden.
        SimpleDateFormat sdf3 = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());
        holder.logsTime.setText(sdf3.format(new Date(
                creditsLogs.get(i).getDateline() * 1000)));
        
        return convertView;
    }
    
    private class ViewHolder {
        private TextView logsDate, logsTime, logsTitle, logsMoney, logsText;
        private View logsLine;
    }
}
