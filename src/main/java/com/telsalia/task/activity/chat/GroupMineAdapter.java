/*
 * Backs a ListView of teams. Each row shows the team name, its introduction and a member count
 * against the limit, with an image. The image is the team icon when one is set, and otherwise the
 * creator's avatar. The per-row count badge is hidden on every row.
 */
package com.telsalia.task.activity.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.netease.nimlib.sdk.team.model.Team;
import com.squareup.picasso.Picasso;
import com.telsalia.task.R;

import java.util.ArrayList;
import java.util.List;

public class GroupMineAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Starts empty so that getCount works when the constructor gets null. A non-null list is held
     * by reference, not copied.
     */
    private List<Team> chatGroupData = new ArrayList<>();

    public GroupMineAdapter(Context context, List<Team> list) {
        mContext = context;
        if (list != null) {
            chatGroupData = list;
        }
    }

    /**
     * A null list is ignored and the rows already shown stay.
     */
    public void updateAdapter(List<Team> list) {
        if (list != null) {
            chatGroupData = list;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return chatGroupData.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_group_mine, null);
            holder = new ViewHolder();
            holder.toAvatar = (ImageView) convertView.findViewById(R.id.toAvatar);
            holder.subject = (TextView) convertView.findViewById(R.id.subject);
            holder.message = (TextView) convertView.findViewById(R.id.message);
            holder.vDateline = (TextView) convertView.findViewById(R.id.vDateline);
            holder.count = (TextView) convertView.findViewById(R.id.count);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A null or empty icon falls back to the creator's avatar. The creator account has its
        // first two characters dropped, so "ab99" becomes "99".
        if (chatGroupData.get(position).getIcon() == null || chatGroupData.get(position).getIcon().isEmpty()) {
            String uid = chatGroupData.get(position).getCreator();
            if (uid.length() > 2) uid = uid.substring(2);
            Picasso.with(mContext)
                    .load("https://api.taskhub.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + uid)
                    .placeholder(R.drawable.empty_avatar)
                    .into(holder.toAvatar);
        } else {
            Picasso.with(mContext)
                    .load(chatGroupData.get(position).getIcon())
                    .placeholder(R.drawable.empty_avatar)
                    .into(holder.toAvatar);
        }
        holder.subject.setText(chatGroupData.get(position).getName());
        holder.message.setText(chatGroupData.get(position).getIntroduce());
        // Shows members over the limit, for example 12 members with a limit of 200 gives
        // "12/200人".
        holder.vDateline.setText(chatGroupData.get(position).getMemberCount() + "/" + chatGroupData.get(position).getMemberLimit() + "人");
        // Hidden on every bind, so a recycled row never shows a count.
        holder.count.setVisibility(View.GONE);
        return convertView;
    }

    @Override
    public Object getItem(int position) {
        // Returns no item and id 0. Callers read teams from their own list by position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    // 内联类
    private class ViewHolder {
        private ImageView toAvatar;
        private TextView subject;
        private TextView message;
        private TextView vDateline;
        private TextView count;
    }

}
