/*
 * Draws a ranking list in which a row's place is its position in the list, so the caller must pass
 * users already in rank order. The first three places get a badge image and their own avatar
 * border color. Every row shows its 1-based place, reward amount, name, share count and a fixed
 * slogan. The list is replaced through updateAdapter and read by getCount and getView.
 */
package com.telsalia.task.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.telsalia.task.R;
import com.telsalia.task.data.UserInfoData;

import java.util.ArrayList;
import java.util.List;

public class RankingAdapter extends BaseAdapter {

	private Context mContext;
	/**
	 * Empty by default, so a null list in the constructor yields zero rows.
	 */
	private List<UserInfoData> rankListData = new ArrayList<>();

	public RankingAdapter(Context context, List<UserInfoData> datas) {
		mContext = context;
		if (datas != null) rankListData = datas;
	}

	/**
	 * A null list is ignored, and no refresh is sent.
	 */
	public void updateAdapter(List<UserInfoData> datas){
		if (datas != null){
			rankListData = datas;
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return rankListData.size();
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
		ViewHolder holder = null;
		if (convertView == null) {
			// Inflation uses the parent's context, while the avatar load below uses the stored
			// context.
			convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rank_list, null);
			holder = new ViewHolder();
			holder.avatar = convertView.findViewById(R.id.avatar);
			holder.rankTop = convertView.findViewById(R.id.rankTop);
			holder.rankNumber = convertView.findViewById(R.id.rankNumber);
			holder.username = convertView.findViewById(R.id.username);
			holder.count = convertView.findViewById(R.id.count);
			holder.date = convertView.findViewById(R.id.date);
			holder.uid = convertView.findViewById(R.id.uid);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		/*头像*/
		Picasso.with(mContext).load("https://task.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + rankListData.get(position).getUid()).placeholder(R.drawable.empty_avatar).into(holder.avatar);

		// Example: position 0 gets the first badge, position 1 the second, and position 2 falls to
		// default for the third. Position 5 hides the badge and reuses the third-place border
		// color. Every path sets both, so no recycled row keeps an old badge or border.
		if (position < 3) {
			holder.rankTop.setVisibility(View.VISIBLE);
			switch (position) {
				case 0:
					holder.rankTop.setImageResource(R.drawable.rank_top1);
					holder.avatar.setBorderColor(Color.parseColor("#fd9527"));
					break;

				case 1:
					holder.rankTop.setImageResource(R.drawable.rank_top2);
					holder.avatar.setBorderColor(Color.parseColor("#fda84e"));
					break;

				default:
					holder.rankTop.setImageResource(R.drawable.rank_top3);
					holder.avatar.setBorderColor(Color.parseColor("#ffbd77"));
				break;
			}
		} else {
			holder.rankTop.setVisibility(View.GONE);
			holder.avatar.setBorderColor(Color.parseColor("#ffbd77"));
		}
		holder.rankNumber.setVisibility(View.VISIBLE);
		// Places are 1-based, e.g. position 0 shows "1"; visibility is reset on each bind.
		holder.rankNumber.setText(String.valueOf(position + 1));
		// The view named uid holds the reward text built from getPrice, not a user id. Its color
		// is set on every bind.
		holder.uid.setTextColor(Color.parseColor("#ff5941"));
		holder.uid.setText("奖励" + rankListData.get(position).getPrice() + "元");
		holder.username.setText("推广牛人 - " + rankListData.get(position).getWeChatName());
		holder.count.setText("推广人数：" + rankListData.get(position).getShareCount());
		holder.date.setText("牛人推广，就爱牛帮。欢迎关注我！");

		return convertView;
	}

	/**
	 * Holds the row's views in the tag so a reused row skips the findViewById lookups.
	 */
	private class ViewHolder {
		private RoundedImageView avatar;
		private ImageView rankTop;
		private TextView rankNumber;
		private TextView uid;
		private TextView username;
		private TextView count;
		private TextView date;

	}
}
