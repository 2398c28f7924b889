/*
 * Lists who opened a red packet, with avatar, name, income and open time, and marks the lucky
 * entry once no packets remain. The list and the surplus count come in together through the
 * constructor or updateAdapter, and getView reads both. Rows are recycled through a ViewHolder
 * kept in the view's tag.
 */
package com.telsalia.task.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.telsalia.task.R;
import com.telsalia.task.data.PackageLogData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class PackageLogAdapter extends BaseAdapter {
    private Context mContext;
    private List<PackageLogData.LogBean> logData = new ArrayList<>();
    /**
     * Remaining count passed in by the caller; the lucky marker can only appear while this is 0.
     */
    private int surplusNum;

    private String dataStr;

    public PackageLogAdapter(Context context, List<PackageLogData.LogBean> data, int surplus){
        mContext = context;
        if (data != null) logData = data;
        surplusNum = surplus;
    }

    /**
     * The surplus is always replaced and the view always refreshed, but a null list keeps the
     * previous rows.
     */
    public void updateAdapter(List<PackageLogData.LogBean> data, int surplus){
        if (data != null) logData = data;
        surplusNum = surplus;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return logData.size();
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
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_package_log, null);
            holder.userAvatar = convertView.findViewById(R.id.userAvatar);
            holder.username = convertView.findViewById(R.id.username);
            holder.income = convertView.findViewById(R.id.income);
            holder.openTime = convertView.findViewById(R.id.openTime);
            holder.isLucky = convertView.findViewById(R.id.isLucky);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Open time is in seconds and is scaled by 1000L to milliseconds as a long, e.g. 30
        // becomes 30000.
        dataStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(logData.get(position).getOpentime() * 1000L));

        Picasso.with(mContext).load("https://task.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + logData.get(position).getUid()).into(holder.userAvatar);
        holder.username.setText(logData.get(position).getUsername());
        // The currency character is appended directly to the income string, e.g. "1.5" becomes
        // "1.5元".
        holder.income.setText(logData.get(position).getIncome() + "元");
        holder.openTime.setText(dataStr);

        // Every path sets the marker's visibility, so a recycled row never keeps it from an
        // earlier position. Example: surplus 0 with lucky "1" shows it; surplus 3 hides it on
        // every row, whatever lucky holds.
        if (surplusNum == 0){
            // equals is called on getLucky, so it must not return null when the surplus is 0.
            if (logData.get(position).getLucky().equals("1")){
                holder.isLucky.setVisibility(View.VISIBLE);
            }else {
                holder.isLucky.setVisibility(View.GONE);
            }
        }else {
            holder.isLucky.setVisibility(View.GONE);
        }

        return convertView;
    }

    public class ViewHolder {
        private ImageView userAvatar;
        private TextView username;
        private TextView income;
        private TextView openTime;
        private TextView isLucky;
    }
}
