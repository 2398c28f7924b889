/*
 * Feeds the ranking ListView with every entry after the first three of a UserInfoData list.
 * getCount and getView apply the same offset of three, so row n shows list entry n + 3 with rank
 * number n + 4. The list is held by reference and swapped through updateAdapter, which also
 * redraws the rows.
 */
package com.telsalia.task.activity.share;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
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
     * Starts empty, so a null list in the constructor still gives a count of zero.
     */
    private List<UserInfoData> rankListData = new ArrayList<>();

    public RankingAdapter(Context context, List<UserInfoData> listData) {
        mContext    = context;
        // Keeps the caller's list itself, not a copy.
        if (listData != null) rankListData = listData;
    }

    /**
     * A null argument is ignored, leaving the previous list and rows on screen.
     */
    public void updateAdapter(List<UserInfoData> listData) {
        if (listData != null) {
            rankListData = listData;
            notifyDataSetChanged();
        }
    }

    // the first three entries are shown in the list header
    public int getCount() {
        // Example: 10 entries give 7 rows (ranks 4 to 10); 3 or fewer entries give no rows at all.
        return rankListData.size() > 3 ? rankListData.size() - 3 : 0;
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
        // Recycled rows keep their ViewHolder in the tag, so the findViewById lookups run only
        // once per inflated row.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_rank_list, null);
            holder = new ViewHolder();
            holder.rankNumber = (TextView) convertView.findViewById(R.id.rankNumber);
            holder.avatar = (RoundedImageView) convertView.findViewById(R.id.avatar);
            holder.username = (TextView) convertView.findViewById(R.id.username);
            holder.shareCount = (TextView) convertView.findViewById(R.id.shareCount);
            holder.shareReward = (TextView) convertView.findViewById(R.id.shareReward);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Row 0 maps to list index 3, which the next lines show as rank number 4.
        int realPosition = position + 3;
        Picasso.with(mContext)
                .load("https://api.rewardapp.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + rankListData.get(realPosition).getUid())
                .placeholder(R.drawable.empty_avatar)
                .into(holder.avatar);
        holder.rankNumber.setText(String.valueOf(realPosition + 1));
        holder.username.setText("牛人 - " + rankListData.get(realPosition).getUsername());
        holder.shareCount.setText("推广：" + rankListData.get(realPosition).getShareCount() + "人；赚取：" + rankListData.get(realPosition).getShareEarn() + "元");
        holder.shareReward.setText("奖" + rankListData.get(realPosition).getShareReward() + "元");

        return convertView;
    }

    private class ViewHolder {
        private RoundedImageView avatar;
        private TextView rankNumber, username, shareCount, shareReward;
    }
}
