/*
 * Shows payment-on-behalf records as rows with an id, amount, tax, a status pair and a due time.
 * getView recycles rows through the ViewHolder in the view tag. It maps status "4" through "1",
 * plus a default, to label and background pairs, then formats a time 30 days after one of two
 * stored timestamps. updateAdapter replaces the list by reference and ignores null.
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

public class BankLogAdapter extends BaseAdapter {

    private Context mContext;
    private List<BankOrderData> rechargeData = new ArrayList<>();
    /**
     * Scratch field rewritten on every bind with the formatted due time.
     */
    private String dataStr;

    public BankLogAdapter(Context context, List<BankOrderData> rechargeData) {
        this.mContext = context;
        if (rechargeData != null) {
            this.rechargeData = rechargeData;
        }
    }

    public void updateAdapter(List<BankOrderData> rechargeData) {
        if (rechargeData != null) {
            this.rechargeData = rechargeData;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return rechargeData.size();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        // Child views are looked up only when the row is newly inflated; otherwise the holder
        // comes from the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_recharge_log,null);
            vh = new ViewHolder();
            vh.orderId = (TextView) convertView.findViewById(R.id.orderId);
            vh.orderState = (TextView) convertView.findViewById(R.id.orderState);
            vh.orderAction = (TextView) convertView.findViewById(R.id.orderAction);
            vh.orderMoney = (TextView) convertView.findViewById(R.id.orderMoney);
            vh.orderTax = (TextView) convertView.findViewById(R.id.orderTax);
            vh.orderTime = (TextView) convertView.findViewById(R.id.orderTime);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // Statuses "4" and "3" both offer the payment action; "3" differs only by the warning
        // background on the state label. Statuses "2" and "1" show waiting looks, and any other
        // value shows the finished look.
        switch (rechargeData.get(position).getStatus()) {
            case "4":
                vh.orderState.setBackgroundResource(R.drawable.background_bank_state_start);
                vh.orderState.setText("准备打款");
                vh.orderAction.setBackgroundResource(R.drawable.background_bank_state_start);
                vh.orderAction.setText("进入打款");
                break;
            case "3":
                vh.orderState.setBackgroundResource(R.drawable.background_bank_state_warning);
                vh.orderState.setText("未收到账");
                vh.orderAction.setBackgroundResource(R.drawable.background_bank_state_start);
                vh.orderAction.setText("进入打款");
                break;
            case "2":
                vh.orderState.setBackgroundResource(R.drawable.background_bank_state_wait);
                vh.orderState.setText("已经打款");
                vh.orderAction.setBackgroundResource(R.drawable.background_bank_state_wait);
                vh.orderAction.setText("等待确认");
                break;
            case "1":
                vh.orderState.setBackgroundResource(R.drawable.background_bank_state_wait);
                vh.orderState.setText("已收到账");
                vh.orderAction.setBackgroundResource(R.drawable.background_bank_state_wait);
                vh.orderAction.setText("等待回款");
                break;
            default:
                vh.orderState.setBackgroundResource(R.drawable.background_bank_state_end);
                vh.orderState.setText("代付完成");
                vh.orderAction.setBackgroundResource(R.drawable.background_bank_state_end);
                vh.orderAction.setText("已经回款");
                break;
        }
        // The oid is shown after a fixed prefix, unchanged.
        vh.orderId.setText("代付编号 - SDB " + rechargeData.get(position).getOid());
        vh.orderMoney.setText(rechargeData.get(position).getMoney() + " 元");
        vh.orderTax.setText(rechargeData.get(position).getTax() + " 元");
        // Shown time is 30 days after the order time
        if (rechargeData.get(position).getCzoktime() == 0L) {
            // A czoktime of 0 means no such time is stored, so the count starts from txtime
            // instead. The offset is added in seconds before multiplying by 1000. For example,
            // txtime 1000000 with czoktime 0 gives (1000000 + 2592000) × 1000 = 3592000000 ms.
            dataStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date((rechargeData.get(position).getTxtime() +
                    2592000L) * 1000L));
        } else {
            dataStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date((rechargeData.get(position).getCzoktime() +
                    2592000L) * 1000L));
        }
        vh.orderTime.setText(dataStr);
        return convertView;
    }

    public class ViewHolder {
        private TextView orderId;
        private TextView orderState;
        private TextView orderAction;
        private TextView orderMoney;
        private TextView orderTax;
        private TextView orderTime;
    }
}
