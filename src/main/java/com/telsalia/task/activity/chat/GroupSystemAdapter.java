/*
 * Adapter that lists IM system messages about groups, one row each with sender avatar, content,
 * time and an action area. Join requests and team invites that are still unread get an agree
 * button whose click is handed to the hosting GroupMemberActivity by position; handled ones show
 * their final status. Every other message type is shown as a system notice and is marked read
 * through the host each time its row is drawn. The hosting context must therefore be a
 * GroupMemberActivity.
 */
package com.telsalia.task.activity.chat;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.nimlib.sdk.msg.constant.SystemMessageStatus;
import com.netease.nimlib.sdk.msg.constant.SystemMessageType;
import com.netease.nimlib.sdk.msg.model.SystemMessage;
import com.squareup.picasso.Picasso;
import com.telsalia.task.R;
import com.telsalia.task.activity.shop.UserShopActivity;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class GroupSystemAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Starts empty so getCount works when the constructor gets null.
     */
    private List<SystemMessage> systemMessageData = new ArrayList<>();

    public GroupSystemAdapter(Context context, List<SystemMessage> systemMessage) {
        this.mContext = context;
        if (systemMessage != null) {
            systemMessageData = systemMessage;
        }
    }

    /**
     * A null list is ignored and the current rows stay shown.
     */
    public void updateAdapter(List<SystemMessage> system) {
        if (system != null) {
            systemMessageData = system;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return systemMessageData.size();
    }

    /**
     * Rows are looked up by position in systemMessageData, so getItem and getItemId carry no data.
     */
    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // A new row is inflated only when there is no view to reuse; otherwise the holder saved in
        // the tag gives back its child views.
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_group_member, null);
            holder = new ViewHolder();
            holder.toAvatar = (ImageView) view.findViewById(R.id.toAvatar);
            holder.subject = (TextView) view.findViewById(R.id.subject);
            holder.message = (TextView) view.findViewById(R.id.message);
            holder.vDateline = (TextView) view.findViewById(R.id.vDateline);
            holder.actionBackground = (LinearLayout) view.findViewById(R.id.actionBackground);
            holder.actionBox = (LinearLayout) view.findViewById(R.id.actionBox);
            holder.actionIcon = (ImageView) view.findViewById(R.id.actionIcon);
            holder.actionTips = (TextView) view.findViewById(R.id.actionTips);
            view.setTag(holder);
        } else {
            holder = (GroupSystemAdapter.ViewHolder) view.getTag();
        }

        String uid = systemMessageData.get(position).getFromAccount();
        // The first two characters of the sender account are dropped to get the uid used for
        // avatar and profile, e.g. "ab1024" becomes "1024"; accounts of length two or less are
        // kept whole.
        if (uid.length() > 2) {
            uid = uid.substring(2);
        }

        Picasso.with(mContext).load("https://api.sample-task.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid="+uid).placeholder(R.drawable.empty_avatar).into(holder.toAvatar);
        // Copied to a final local so the click listener can capture it.
        final String finalUid = uid;
        holder.toAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, UserShopActivity.class);
                intent.putExtra("touid", finalUid);
                mContext.startActivity(intent);
            }
        });
        holder.message.setText(systemMessageData.get(position).getContent());

        // Shows month-day hour:minute in the device locale, e.g. a message from March 5 at 14:07
        // shows "03-05 14:07".
        SimpleDateFormat formatter = new SimpleDateFormat("MM-dd HH:mm", Locale.getDefault());
        Date createDate = new Date(systemMessageData.get(position).getTime());
        String dateTime = formatter.format(createDate);
        holder.vDateline.setText(dateTime);
        // The action icon is hidden on every row.
        holder.actionIcon.setVisibility(View.GONE);

        // 加群申请、组邀请
        if (systemMessageData.get(position).getType() == SystemMessageType.ApplyJoinTeam || systemMessageData.get(position).getType() == SystemMessageType.TeamInvite) {
            holder.subject.setText("UID: " + uid);
            holder.actionBackground.setVisibility(View.VISIBLE);
            // Unread requests get an agree button; read ones lose the button and show their
            // outcome.
            if (systemMessageData.get(position).isUnread()) {
                holder.actionBackground.setBackgroundResource(R.drawable.gray_radius_gradient20);
                holder.actionTips.setTextColor(Color.parseColor("#333333"));
                holder.actionTips.setText("同 意");
                holder.actionBox.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Join requests are approved through passApplyAction and invites accepted
                        // through acceptInviteAction, both by row position.
                        if (systemMessageData.get(position).getType() == SystemMessageType.ApplyJoinTeam) {
                            // 接受群申请
                            ((GroupMemberActivity) mContext).passApplyAction(position);
                        } else {
                            // 接受群邀请
                            ((GroupMemberActivity) mContext).acceptInviteAction(position);
                        }
                    }
                });
            } else {
                // A reused view may still carry the listener and background of an unread row, so
                // both are cleared here.
                holder.actionBox.setOnClickListener(null);
                // Resource id 0 removes the background.
                holder.actionBackground.setBackgroundResource(0x00000000);
                holder.actionTips.setTextColor(Color.parseColor("#999999"));
                // Passed, declined and expired get their own label; any other status is shown as
                // ignored.
                if (systemMessageData.get(position).getStatus() == SystemMessageStatus.passed) {
                    holder.actionTips.setText("已通过");
                } else if (systemMessageData.get(position).getStatus() == SystemMessageStatus.declined) {
                    holder.actionTips.setText("已拒绝");
                } else if (systemMessageData.get(position).getStatus() == SystemMessageStatus.expired) {
                    holder.actionTips.setText("已过期");
                } else {
                    holder.actionTips.setText("已忽略");
                }
            }
        } else {
            // 通知，不可操作
            holder.subject.setText("系统通知");
            // Notices have no action area.
            holder.actionBackground.setVisibility(View.GONE);
            // 设为系统通知已经读取
            ((GroupMemberActivity) mContext).setAlreadyRead(position);
        }

        Log.d("tag","getView: " + position + "; status" + systemMessageData.get(position).getStatus().getValue());


        return view;
    }

    private class ViewHolder {
        private ImageView toAvatar;
        private TextView subject;
        private TextView message;
        private TextView vDateline;
        private LinearLayout actionBackground;
        private LinearLayout actionBox;
        private ImageView actionIcon;
        private TextView actionTips;
    }
}
