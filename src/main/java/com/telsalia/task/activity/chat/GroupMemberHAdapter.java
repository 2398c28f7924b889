/*
 * A RecyclerView adapter that shows team members as rows, each with an avatar and an account
 * label. The data list starts empty and is swapped wholesale by updateRecycler. Each view holder
 * strips the account's first two characters and uses the result both as the visible name and as
 * the uid in the avatar URL.
 */
package com.telsalia.task.activity.chat;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.squareup.picasso.Picasso;
import com.telsalia.task.R;
import com.telsalia.task.base.Function;

import java.util.ArrayList;
import java.util.List;

public class GroupMemberHAdapter extends RecyclerView.Adapter {

    /**
     * Starting with an empty list makes getItemCount return 0 until data arrives, even when the
     * constructor gets null.
     */
    private List<TeamMember> teamMemberData = new ArrayList<>();
    private Context mContext;

    public GroupMemberHAdapter(Context context, List<TeamMember> data) {
        mContext = context;
        if (data != null) {
            teamMemberData = data;
        }
    }

    /**
     * A null argument keeps the current list, but the adapter is still notified and redraws.
     */
    public void updateRecycler(List<TeamMember> data) {
        if (data != null) {
            teamMemberData = data;
        }
        this.notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return teamMemberData.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // The row is inflated with no parent, so the layout's root layout parameters are not
        // applied against the RecyclerView.
        return new ChatMemberViewHolder(LayoutInflater.from(mContext).inflate(R.layout.recycler_task_follow, null, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((ChatMemberViewHolder) holder).setData(position);
    }

    public class ChatMemberViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout itemBox;
        private RoundedImageView userAvatar;
        private TextView username;

        private ChatMemberViewHolder(View itemView) {
            super(itemView);
            itemBox = itemView.findViewById(R.id.itemBox);
            userAvatar = itemView.findViewById(R.id.userAvatar);
            username = itemView.findViewById(R.id.username);

            // Converted once per holder: dp 10 and 13 become pixels for the current screen
            // density.
            int dp_10 = Function.dpToPx(mContext, 10);
            int dp_13 = Function.dpToPx(mContext, 13);

            itemBox.setPadding(dp_13, dp_10, 0, dp_13);
            userAvatar.setBorderWidth(0f);
        }

        public void setData(int position) {
            // For example, account "ab12345" shows "12345" and loads that uid's avatar. Until
            // Picasso finishes, or if it fails, empty_avatar is shown.
            if (teamMemberData != null) {
                String account = teamMemberData.get(position).getAccount();
                // 去掉账号的两位前缀
                if (account.length() > 2) {
                    account = account.substring(2);
                }
                Picasso.with(mContext).load("https://api.taskapp.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid="+ account).placeholder(R.drawable.empty_avatar).into(userAvatar);
                username.setText(account);
            }
        }
    }
}
