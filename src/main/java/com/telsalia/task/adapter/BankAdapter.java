/*
 * Lists bank withdrawal orders and lets the user take an open one. getView fills each recycled row
 * from the shared order list and maps the status string to a label and background. Only rows with
 * status "5" respond to a tap, which opens a single reused confirmation dialog. Confirming posts a
 * request through HTTP with the form hash from the logged-in profile. On a "success" reply the
 * adapter marks that order "4", redraws and opens PayLogActivity.
 */
package com.telsalia.task.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.telsalia.task.R;
import com.telsalia.task.activity.bank.PayLogActivity;
import com.telsalia.task.base.Function;
import com.telsalia.task.base.HTTP;
import com.telsalia.task.base.MyApplication;
import com.telsalia.task.data.BankOrderData;
import com.telsalia.task.data.UserProfileData;
import com.telsalia.task.entity.MessageEntity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;

public class BankAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * dialogView and orderDialog are created on the first showOrderDialog call and reused for
     * every later order. The view's tag carries its DialogViewHolder.
     */
    private View dialogView;
    private AlertDialog orderDialog;
    /**
     * Starts as an empty list so getCount returns 0 before any data arrives. Both the constructor
     * and updateAdapter keep this list when given null.
     */
    private List<BankOrderData> bankOrderData = new ArrayList<>();

    public BankAdapter(Context context, List<BankOrderData> bankOrder) {
        this.mContext = context;
        if (bankOrder != null) {
            this.bankOrderData = bankOrder;
        }
    }

    /**
     * Stores the caller's list by reference and redraws. Positions captured by listeners index
     * whichever list is current when they fire. A null argument is ignored, leaving the old rows
     * and skipping the redraw.
     */
    public void updateAdapter(List<BankOrderData> bankOrder) {
        if (bankOrder != null) {
            this.bankOrderData = bankOrder;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return bankOrderData.size();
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
        // Inflates and looks up child views only when there is no recycled row. A recycled row
        // returns the holder stored in its tag.
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_bank,null);
            holder.orderId = (TextView) convertView.findViewById(R.id.orderId);
            holder.userName = (TextView) convertView.findViewById(R.id.userName);
            holder.orderPer = (TextView) convertView.findViewById(R.id.orderPer);
            holder.orderDay = (TextView) convertView.findViewById(R.id.orderDay);
            holder.orderTax = (TextView) convertView.findViewById(R.id.orderTax);
            holder.orderState = (TextView) convertView.findViewById(R.id.orderState);
            convertView.setTag(holder);
        } else{
            holder = (ViewHolder) convertView.getTag();
        }
        holder.orderId.setText("成功提现 " + bankOrderData.get(position).getMoney() + " 元");
        holder.userName.setText("用户" + bankOrderData.get(position).getUsername());
        holder.orderPer.setText(bankOrderData.get(position).getOrderPer());
        holder.orderDay.setText(bankOrderData.get(position).getLimitDay());
        holder.orderTax.setText(bankOrderData.get(position).getTax());
        // The status string selects the row look: "5" shows the take-order label, "4" the
        // already-taken label, and any other value, including unknown ones, the paid label.
        // getStatus must not return null, or the switch throws.
        switch (bankOrderData.get(position).getStatus()) {
            case "5":
                holder.orderState.setBackgroundResource(R.drawable.background_bank_state_start);
                holder.orderState.setText("点击接单");
                break;
            case "4":
                holder.orderState.setBackgroundResource(R.drawable.background_bank_state_wait);
                holder.orderState.setText("已经被接");
                break;
            default:
                holder.orderState.setBackgroundResource(R.drawable.background_bank_state_end);
                holder.orderState.setText("已经支付");
                break;
        }
        // A new listener is set on every bind so a recycled row never keeps the position of its
        // previous order. The status is read again at click time, so a row changed to "4" after a
        // success stops opening the dialog.
        holder.orderState.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (bankOrderData.get(position).getStatus().equals("5")) {
                    showOrderDialog(position);
                }
            }
        });
        return convertView;
    }

    //打开银行抢单弹窗
    private void showOrderDialog(final int position) {
        // Builds the non-cancelable dialog only once. Later calls just refill the amount and tax
        // fields and reattach both button listeners, so each listener captures the position of the
        // order being shown now.
        DialogViewHolder dialogHolder = null;
        if (dialogView == null) {
            dialogView= View.inflate(mContext,R.layout.dialog_bank,null);
            dialogHolder = new DialogViewHolder();
            dialogHolder.orderMoney = (TextView) dialogView.findViewById(R.id.orderMoney);
            dialogHolder.orderTax = (TextView) dialogView.findViewById(R.id.orderTax);
            dialogHolder.negativeBtn = (Button) dialogView.findViewById(R.id.negativeButton);
            dialogHolder.positiveBtn = (Button) dialogView.findViewById(R.id.positiveButton);
            dialogView.setTag(dialogHolder);
            orderDialog = new AlertDialog.Builder(mContext).setView(dialogView).setCancelable(false).create();
        } else{
            dialogHolder = (DialogViewHolder) dialogView.getTag();
        }
        dialogHolder.orderMoney.setText(bankOrderData.get(position).getMoney() + " 元");
        dialogHolder.orderTax.setText(bankOrderData.get(position).getTax() + " 元");
        dialogHolder.negativeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                orderDialog.dismiss();
            }
        });
        dialogHolder.positiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                doApplyAction(position);
            }
        });
        orderDialog.show();
    }

    //申请接单
    private void doApplyAction(final int position) {
        // The context is cast to Activity to reach MyApplication, so this adapter must be built
        // with an Activity context. A null profile means no logged-in user, and
        // Function.openPattern is called instead of sending the request.
        UserProfileData userProfile = ((MyApplication) ((Activity) mContext).getApplication()).getUserProfileData();
        if (userProfile == null) {
            Function.openPattern(mContext);
        }else {
            // The post carries the profile's form hash, while the order's oid is appended to the
            // query string.
            FormBody data = new FormBody.Builder()
                    .add("czing","true")
                    .add("formhash",userProfile.getVariables().getFormhash())
                    .build();

            Request request = new Request.Builder()
                    .url("https://api.taskapp.example/plugin.php?id=yz_bank:index&ac=czing&mobile=2&oid=" + bankOrderData.get(position).getOid())
                    .post(data)
                    .build();

            HTTP.onRequest(request, new HTTP.OnCallBack() {
                @Override
                public void onError(Call call, IOException e) {
                    // On a network failure only a toast appears, and the dialog stays open so the
                    // user can retry or cancel.
                    Toast.makeText(mContext, "网络链接失败！", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(Call call, String responseText) throws IOException {
                    // The reply is parsed into MessageEntity and its message text is always shown
                    // centered. Only a messageval equal to "success" closes the dialog and changes
                    // state.
                    MessageEntity msg = JSON.parseObject(responseText,MessageEntity.class);
                    Toast toast = Toast.makeText(mContext, msg.getMessagestr(), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    if(msg.getMessageval().equals("success")){
                        orderDialog.dismiss();
                        // Setting the status to "4" locally makes the row show as taken and stop
                        // accepting taps, without reloading the list from the server.
                        bankOrderData.get(position).setStatus("4");
                        notifyDataSetChanged();
                        //打开代付记录页面
                        Intent intent = new Intent(mContext, PayLogActivity.class);
                        mContext.startActivity(intent);
                    }
                }
            });
        }
    }

    /**
     * Caches a row's child views in its tag so findViewById runs only once per inflated row.
     */
    public class ViewHolder {
        private TextView orderId;
        private TextView userName;
        private TextView orderPer;
        private TextView orderDay;
        private TextView orderTax;
        private TextView orderState;
    }

    public class DialogViewHolder {
        private TextView orderMoney;
        private TextView orderTax;
        private Button negativeBtn;
        private Button positiveBtn;
    }
}
