/*
 * Shows withdrawal records as list rows, each with a month-day date, the amount, and a pair of
 * status texts. The list is held by reference and swapped by updateAdapter. getView recycles rows
 * through the ViewHolder stored in the view tag and maps the status string to labels and a
 * background.
 */
package com.telsalia.task.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telsalia.task.R;
import com.telsalia.task.data.BankOrderData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class BankExtractLogAdapter extends BaseAdapter {

    private Context mContext;
    private List<BankOrderData> extractData = new ArrayList<>();
    /**
     * Scratch field that every getView call overwrites with the formatted date; it carries nothing
     * between rows.
     */
    private String dataStr;

    public BankExtractLogAdapter(Context context, List<BankOrderData> extractData) {
        this.mContext = context;
        if (extractData != null) {
            this.extractData = extractData;
        }
    }

    /**
     * A null list is ignored, and no redraw happens in that case.
     */
    public void updateAdapter(List<BankOrderData> extractData) {
        if (extractData != null) {
            this.extractData = extractData;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return extractData.size();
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
        ViewHolder holder = null;
        // Child views are looked up only for a freshly inflated row; a recycled row reuses the
        // holder from its tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_extract_log,null);
            holder = new ViewHolder();
            holder.applyTime = (TextView) convertView.findViewById(R.id.applyTime);
            holder.extractMoney = (TextView) convertView.findViewById(R.id.extractMoney);
            holder.extractState = (TextView) convertView.findViewById(R.id.extractState);
            holder.extractAction = (TextView) convertView.findViewById(R.id.extractAction);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // getTxtime holds seconds, so it is multiplied by 1000 for Date, and the long literal
        // keeps the product in long arithmetic. A new formatter is built for each row and uses the
        // default time zone and locale.
        dataStr = new SimpleDateFormat("MM-dd").format(new Date(extractData.get(position).getTxtime() * 1000L));
        holder.applyTime.setText(dataStr);
        holder.extractMoney.setText(extractData.get(position).getMoney() + " 元");
        // Status "5", "4" and "3" show waiting-style actions, with "3" using the warning
        // background. Status "2" uses the start background. Any other value, including unknown
        // ones, falls through to the completed look.
        switch (extractData.get(position).getStatus()) {
            case "5":
                holder.extractState.setText("申请当中");
                holder.extractAction.setText("等待支付");
                holder.extractAction.setBackgroundResource(R.drawable.background_bank_state_wait);
                break;
            case "4":
                holder.extractState.setText("已经接单");
                holder.extractAction.setText("正在支付");
                holder.extractAction.setBackgroundResource(R.drawable.background_bank_state_wait);
                break;
            case "3":
                holder.extractState.setText("未收到账");
                holder.extractAction.setText("等待支付");
                holder.extractAction.setBackgroundResource(R.drawable.background_bank_state_warning);
                break;
            case "2":
                holder.extractState.setText("已经支付");
                holder.extractAction.setText("进入确认");
                holder.extractAction.setBackgroundResource(R.drawable.background_bank_state_start);
                break;
            default:
                holder.extractState.setText("成功到账");
                holder.extractAction.setText("提现完成");
                holder.extractAction.setBackgroundResource(R.drawable.background_bank_state_end);
                break;
        }
        return convertView;
    }

    public class ViewHolder {
        private TextView applyTime;
        private TextView extractMoney;
        private TextView extractState;
        private TextView extractAction;
    }
}
