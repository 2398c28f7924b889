/*
 * Binds credit log records to list rows that show an avatar loaded by uid, a text, the credit
 * amount with its coin name, and a formatted time. The list is held by reference and can be
 * swapped with updateAdapter. getView reuses rows through a holder kept in each row's tag.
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

public class RewardAdapter extends BaseAdapter {

	private Context mContext;
	private List<CreditLogData> creditsLogs = new ArrayList<>();
	/**
	 * Holds only the most recently formatted time; each getView overwrites it before use.
	 */
	private String dataStr;

	public RewardAdapter(Context context, List<CreditLogData> creditsLogs) {
		this.mContext = context;
		if (creditsLogs != null) {
			this.creditsLogs = creditsLogs;
		}
	}

	/**
	 * A null argument is ignored, so the previous list stays shown.
	 */
	public void updateAdapter(List<CreditLogData> newData) {
		if (newData != null) {
			creditsLogs = newData;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {// 根据记录数量确定数量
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
			holder = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_my_reward, null);
			holder.userAvatar = (ImageView) convertView.findViewById(R.id.userAvatar);
			holder.userName = (TextView) convertView.findViewById(R.id.userName);
			holder.mineReward = (TextView) convertView.findViewById(R.id.mimeReward);
			holder.rewardTime = (TextView) convertView.findViewById(R.id.rewardTime);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// 时间格式化
		SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		// Dateline is in seconds, so it is multiplied by 1000L to give Date milliseconds, e.g. 1
		// becomes 1000; the long literal keeps the product from overflowing int, and the pattern
		// formats in the device's default time zone.
		dataStr = dateFormat.format(new Date(creditsLogs.get(position).getDateline() * 1000L));
		// Picasso cancels any earlier pending load into the same ImageView, so a recycled row does
		// not show the previous user's avatar once this load finishes.
		Picasso.with(mContext).load("https://api.taskhub.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + creditsLogs.get(position).getUid()).into(holder.userAvatar);
		holder.userName.setText(creditsLogs.get(position).getContext());
		holder.mineReward.setText(creditsLogs.get(position).getCredit() + " " + creditsLogs.get(position).getCoinname());
		holder.rewardTime.setText(dataStr);
		return convertView;
	}

	public class ViewHolder {
		private ImageView userAvatar;
		private TextView userName, mineReward, rewardTime;
	}
}
