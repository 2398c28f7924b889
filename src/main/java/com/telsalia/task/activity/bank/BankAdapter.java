/*
 * Binds each deposit record to a row of the records list, reusing inflated rows through a holder
 * kept in the view tag. The caller passes a list and later swaps it through updateAdapter, which
 * also triggers a redraw. Null lists are ignored, so the adapter always holds a non-null list.
 * Each row is drawn in one of two styles chosen by the record's ulock value: "1" shows a withdrawn
 * record with its withdrawal time, and anything else shows an active deposit with its maturity
 * time.
 */
package com.telsalia.task.activity.bank;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telsalia.task.R;
import com.telsalia.task.base.Function;

import java.util.ArrayList;
import java.util.List;

public class BankAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Starts empty so that getCount returns 0 when the constructor receives null.
     */
    private List<BankData> logData = new ArrayList<>();

    public BankAdapter(Context context, List<BankData> logData) {
        this.mContext = context;
        if (logData != null) {
            this.logData = logData;
        }
    }

    /**
     * The given list replaces the held one by reference. A caller that appends to the same list
     * and passes it again still gets a redraw.
     */
    public void updateAdapter(List<BankData> logData) {
        if (logData != null) {
            this.logData = logData;
            this.notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return logData.size();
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
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder viewHolder;
        // A null convertView means there is no row to recycle. The views are found once and kept
        // in the tag so later calls skip the lookups.
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_bank_log, null);
            viewHolder = new ViewHolder();

            viewHolder.orderBackground = view.findViewById(R.id.orderBackground);
            viewHolder.orderId = view.findViewById(R.id.orderId);
            viewHolder.money = view.findViewById(R.id.money);
            viewHolder.lastIncome = view.findViewById(R.id.lastIncome);
            viewHolder.allIncome = view.findViewById(R.id.allIncome);
            viewHolder.timeTips = view.findViewById(R.id.timeTips);
            viewHolder.unlockTime = view.findViewById(R.id.unlockTime);

            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // 初始化视图
        viewHolder.money.setText(logData.get(i).getMoney() + " 元");
        viewHolder.lastIncome.setText(logData.get(i).getLastIncome() + " 元");
        viewHolder.allIncome.setText(logData.get(i).getAllIncome() + " 元");

        if (logData.get(i).getUlock().equals("1")) {
            viewHolder.orderBackground.setBackgroundResource(R.drawable.gray_radius10);
            viewHolder.orderId.setText(Html.fromHtml("存单号 - " + logData.get(i).getId() + " <font color='#cccccc'>[已取出]</font>"));
            viewHolder.timeTips.setText("取出时间");
            // An outtime of "0" is shown as a "just now" text instead of being formatted as a
            // time.
            if (logData.get(i).getOuttime().equals("0")) {
                viewHolder.unlockTime.setText("刚刚");
            } else {
                viewHolder.unlockTime.setText(Function.timeFormat("yyyy-MM-dd HH:mm:ss", logData.get(i).getOuttime()));
            }
        } else {
            viewHolder.orderBackground.setBackgroundResource(R.drawable.bank_deposit);
            viewHolder.orderId.setText("存单号 - " + logData.get(i).getId());
            viewHolder.timeTips.setText("到期时间");
            // Maturity time is the deposit time plus the lock days converted to seconds. For
            // example, puttime "1000" and lockdays "7" give 1000 + 7 * 86400 = 605800.
            long unlockTime = Long.valueOf(logData.get(i).getPuttime()) + Integer.valueOf(logData.get(i).getLockdays()) * 24 * 60 * 60;
            viewHolder.unlockTime.setText(Function.timeFormat("yyyy-MM-dd HH:mm:ss", String.valueOf(unlockTime)));
        }

        return view;
    }

    private class ViewHolder {
        private LinearLayout orderBackground;
        private TextView orderId;
        private TextView money;
        private TextView lastIncome;
        private TextView allIncome;
        private TextView timeTips;
        private TextView unlockTime;
    }
}
