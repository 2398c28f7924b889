/*
 * Shows one row per reward log entry: the user's avatar, the entry's context text in the name
 * field, the credit amount with its coin name, and the time. The list passed to the constructor or
 * updateAdapter is read directly by getCount and getView. Rows are recycled through a ViewHolder
 * stored in the view's tag, so only the first bind of a row view pays for inflation and lookups.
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
import com.telsalia.task.data.CreditLogData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyRewardAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Empty by default, so a null list in the constructor gives zero rows.
     */
    private List<CreditLogData> creditsLogs = new ArrayList<>();

    private String dataStr;

    public MyRewardAdapter(Context context ,List<CreditLogData> datas){
        mContext = context;
        if (datas != null) creditsLogs = datas;
    }

    /**
     * Null input leaves the old list in place and sends no refresh.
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
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_my_reward, null);
            holder = new ViewHolder();
            holder.userAvatar = convertView.findViewById(R.id.userAvatar);
            holder.userName = convertView.findViewById(R.id.userName);
            holder.mineReward = convertView.findViewById(R.id.mimeReward);
            holder.rewardTime = convertView.findViewById(R.id.rewardTime);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Seconds are scaled to milliseconds before formatting, e.g. a dateline of 2 gives 2000
        // ms.
        dataStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(creditsLogs.get(position).getDateline() * 1000L));

        // The avatar address is a fixed URL with the entry's uid appended; Picasso loads it
        // asynchronously into the recycled ImageView.
        Picasso.with(mContext).load("https://task.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + creditsLogs.get(position).getUid()).into(holder.userAvatar);
        holder.userName.setText(creditsLogs.get(position).getContext());
        // Amount and coin name are joined by one space, e.g. credit "10" with coin name "gold"
        // shows "10 gold".
        holder.mineReward.setText(creditsLogs.get(position).getCredit() + " " +creditsLogs.get(position).getCoinname());
        holder.rewardTime.setText(dataStr);
        return convertView;
    }

    public class ViewHolder {
        private ImageView userAvatar;
        private TextView userName;
        private TextView mineReward;
        private TextView rewardTime;
    }
}
