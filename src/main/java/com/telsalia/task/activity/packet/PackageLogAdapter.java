/*
 * Adapts a list of claim records into ListView rows showing avatar, name, income with a unit, a
 * formatted open time and a lucky marker. The owning activity supplies the records and the
 * packet's remaining count through the constructor or updateAdapter. The marker appears only when
 * no packets remain and the row's lucky flag is "1". Row views are recycled through a ViewHolder
 * kept in the view tag.
 */
package com.telsalia.task.activity.packet;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.telsalia.task.R;
import com.telsalia.task.base.Function;

import java.util.ArrayList;
import java.util.List;

public class PackageLogAdapter extends BaseAdapter {

    private int surplusNum;
    private Context mContext;
    /**
     * Defaults to an empty list, so getCount is 0 when a null list is passed in.
     */
    private List<PackageLogData.LogBean> logData = new ArrayList<>();

    public PackageLogAdapter(Context mContext, List<PackageLogData.LogBean> logData, int surplusNum) {
        this.mContext = mContext;
        if (logData != null) {
            this.logData = logData;
        }
        this.surplusNum = surplusNum;
    }

    /**
     * A null list keeps the current rows, while surplusNum is always replaced.
     * notifyDataSetChanged then redraws the visible rows.
     */
    public void updateAdapter(List<PackageLogData.LogBean> data, int surplusNum) {
        if (data != null) {
            Log.d("tag", "updateAdapter: ");
            this.logData = data;
        }
        this.surplusNum = surplusNum;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        Log.d("tag", "size: " + logData.size());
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
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        View view;
        ViewHolder viewHolder;
        // Inflates and caches the child views only for a new view. A recycled view reuses the
        // holder from its tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_package_log, null);
            viewHolder.userAvatar = (ImageView) view.findViewById(R.id.userAvatar);
            viewHolder.username = (TextView) view.findViewById(R.id.username);
            viewHolder.income = (TextView) view.findViewById(R.id.income);
            viewHolder.openTime = (TextView) view.findViewById(R.id.openTime);
            viewHolder.isLucky = (TextView) view.findViewById(R.id.isLucky);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }

        // Formats the record's open time with a full date-and-time pattern through
        // Function.timeFormat.
        String openTime = Function.timeFormat("yyyy-MM-dd HH:mm:ss", logData.get(i).getOpentime());

        Picasso.with(mContext).load("https://api.taskhall.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + logData.get(i).getUid()).into(viewHolder.userAvatar);
        viewHolder.username.setText(logData.get(i).getUsername());
        viewHolder.income.setText(logData.get(i).getIncome() + "元");
        viewHolder.openTime.setText(openTime);
        // Lucky markers only show once surplusNum is 0. For example, with surplusNum 2, every row
        // hides it, even a row whose lucky is "1". Each path sets the visibility explicitly, so
        // recycled rows don't keep a stale marker.
        if (surplusNum == 0) {
            if (logData.get(i).getLucky().equals("1")) {
                viewHolder.isLucky.setVisibility(View.VISIBLE);
            } else {
                viewHolder.isLucky.setVisibility(View.GONE);
            }
        } else {
            viewHolder.isLucky.setVisibility(View.GONE);
        }
        return view;
    }

    public class ViewHolder {
        private ImageView userAvatar;
        private TextView username;
        private TextView income;
        private TextView openTime;
        private TextView isLucky;
    }
}
