/*
 * Lists follow relations in one of two modes fixed at construction. "follow" rows identify the
 * other user by followuid and their button unfollows; "fans" rows use uid and their button follows
 * back. Each row button calls followAction, which posts the form hash, target uid and op to the
 * follow endpoint. It then edits the held list from the server's message value, toggling the
 * mutual flag after a follow or removing the row after a cancel, and refreshes the list. Without a
 * loaded profile the tap goes to the login check instead.
 */
package com.telsalia.task.activity.shop;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.telsalia.task.R;
import com.telsalia.task.base.ApiError;
import com.telsalia.task.base.ApiUtils;
import com.telsalia.task.base.Function;
import com.telsalia.task.base.Jump;
import com.telsalia.task.data.FollowData;
import com.telsalia.task.data.UserProfileData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class FollowAdapter extends BaseAdapter {
    /**
     * Held by reference, so the list passed in is the one edited on follow replies and emptied by
     * updateAdapter(null).
     */
    private List<FollowData.VariablesBean.FollowBean> followData = new ArrayList<>();
    private Context mContext;
    private String followType;

    FollowAdapter(Context context, List<FollowData.VariablesBean.FollowBean> data, String type) {
        this.mContext = context;
        this.followType = type;
        if (data != null) {
            this.followData = data;
        }
    }

    /**
     * A null argument clears the list object currently held, which is the list last passed in,
     * rather than swapping in a new empty one.
     */
    public void updateAdapter(List<FollowData.VariablesBean.FollowBean> data) {
        if (data != null) {
            this.followData = data;
        } else {
            this.followData.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return followData.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Reuses the row's ViewHolder when convertView is recycled, so every field shown must be set
     * again on each call.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_follow, null);
            holder = new ViewHolder();
            holder.userAvatar = convertView.findViewById(R.id.userAvatar);
            holder.vipFlag = convertView.findViewById(R.id.vipFlag);
            holder.taskClass = convertView.findViewById(R.id.taskClass);
            holder.taskReward = convertView.findViewById(R.id.taskReward);
            holder.taskId = convertView.findViewById(R.id.taskId);
            holder.userId = convertView.findViewById(R.id.userId);
            holder.taskTitle = convertView.findViewById(R.id.taskTitle);
            holder.taskTime = convertView.findViewById(R.id.taskTime);
            holder.taskType = convertView.findViewById(R.id.taskType);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Hidden on every bind, since neither mode shows it.
        holder.vipFlag.setVisibility(View.GONE);
        switch (followType) {
            case "follow":
                holder.taskReward.setVisibility(View.GONE);
                holder.taskClass.setVisibility(View.GONE);
                Picasso.with(mContext).load("https://api.service.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + followData.get(position).getFollowuid()).placeholder(R.drawable.empty_avatar).into(holder.userAvatar);
                holder.taskTitle.setText("UID: " + followData.get(position).getFollowuid());
                holder.taskTime.setText("关注时间: " + followData.get(position).getDateline());
                // "1".equals sends a null mutual flag to the non-mutual branch, as the explicit
                // null test does in the fans case.
                if ("1".equals(followData.get(position).getMutual())) {
                    holder.taskType.setText("相互关注");
                } else {
                    holder.taskType.setText("取消关注");
                }
                break;
            case "fans":
                holder.taskReward.setVisibility(View.GONE);
                holder.taskClass.setVisibility(View.GONE);
                Picasso.with(mContext).load("https://api.service.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + followData.get(position).getUid()).placeholder(R.drawable.empty_avatar).into(holder.userAvatar);
                holder.taskTitle.setText("UID: " + followData.get(position).getUid());
                holder.taskTime.setText("关注时间: " + followData.get(position).getDateline());
                if (followData.get(position).getMutual() != null && followData.get(position).getMutual().equals("1")) {
                    holder.taskType.setText("相互关注");
                } else {
                    holder.taskType.setText("关注TA");
                }
                break;
        }
        // Set again on each bind because a recycled row may still carry a listener for a different
        // position.
        holder.taskType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                followAction(position);
            }
        });
        return convertView;
    }

    /**
     * Any followType other than "fans" sends op del with the followuid, so only fans rows follow
     * back.
     */
    private void followAction(final int position) {
        UserProfileData userProfileData = Function.getUserProfile(mContext);
        if (userProfileData != null) {
            final FollowData.VariablesBean.FollowBean item = followData.get(position);
            Map<String, String> params = new HashMap<>();
            // Every request carries the form hash from the stored profile.
            params.put("hash", userProfileData.getVariables().getFormhash());
            if (followType.equals("fans")) {
                params.put("fuid", followData.get(position).getUid());
                params.put("op", "add");
            } else {
                params.put("fuid", followData.get(position).getFollowuid());
                params.put("op", "del");
            }
            ApiUtils.post("https://api.service.example/api/mobile/index.php?version=5&module=followaction", params, new ApiUtils.onDisposeListener() {
                @Override
                public void onBefore(String url) {
                }

                @Override
                public void onSuccess(String jsonString) {
                    // The reply is parsed as UserProfileData only to read its message string and
                    // value; the string is shown as a toast whatever the value.
                    UserProfileData profileData = JSON.parseObject(jsonString, UserProfileData.class);
                    if (profileData != null) {
                        Function.toast(mContext, profileData.getMessage().getMessagestr());
                        switch (profileData.getMessage().getMessageval()) {
                            case "follow_add_succeed":
                                // A successful add flips mutual between "1" and "0", so in fans
                                // mode the button switches between the mutual label and the
                                // follow-back label on the next bind. This lookup uses the
                                // position captured at tap time.
                                if ("1".equals(followData.get(position).getMutual())) {
                                    followData.get(position).setMutual("0");
                                } else {
                                    followData.get(position).setMutual("1");
                                }
                                notifyDataSetChanged();
                                break;
                            // An already-followed reply changes nothing beyond the toast.
                            case "follow_followed_ta":
                                break;
                            case "follow_cancel_succeed":
                                // The row tapped is removed by item, as earlier replies may have
                                // shifted the positions.
                                followData.remove(item);
                                notifyDataSetChanged();
                                break;
                        }
                    }
                }

                @Override
                public void onFailure(int errorCode) {
                    // Failures are handed to ApiError with their code, and the list is left
                    // unchanged.
                    ApiError.showError(mContext, errorCode);
                }
            });
        } else {
            // With no profile there is no form hash to send, so the user is routed to the login
            // check.
            Jump.loginVerify(mContext);
        }
    }

    /**
     * Caches the row's child views, stored as the row's tag, so getView skips findViewById on
     * recycled rows.
     */
    private class ViewHolder {
        private RoundedImageView userAvatar;
        private RoundedImageView vipFlag;
        private TextView taskClass;
        private TextView taskReward;
        private TextView taskId;
        private TextView userId;
        private TextView taskTitle;
        private TextView taskTime;
        private TextView taskType;
    }
}
