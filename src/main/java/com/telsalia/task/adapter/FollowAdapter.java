/*
 * Shows one of three kinds of FollowData rows, chosen by followType: "TYPE_FOLLOWER" rows are
 * keyed by uid and offer a follow action, "TYPE_FOLLOWING" rows are keyed by followuid and offer
 * an unfollow action, and any other value shows task rows. The taskType view doubles as each row's
 * button. In the two user modes it calls followAction, which posts the target id and the profile's
 * form hash through HTTP.onRequest and, on a success message, flips the mutual flag or removes the
 * row. In task mode it starts TaskViewActivity for a result, so mContext must be an Activity.
 */
package com.telsalia.task.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.squareup.picasso.Picasso;
import com.telsalia.task.R;
import com.telsalia.task.activity.TaskViewActivity;
import com.telsalia.task.base.Function;
import com.telsalia.task.base.HTTP;
import com.telsalia.task.base.MyApplication;
import com.telsalia.task.data.FollowData;
import com.telsalia.task.data.UserProfileData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;

public class FollowAdapter extends BaseAdapter {
    private Context mContext;
    private List<FollowData.VariablesBean.FollowBean> followData = new ArrayList<>();
    /**
     * Compared as a string in getView, the click listener and followAction; must be non-null,
     * since a Java switch on a null String throws NullPointerException.
     */
    private String followType;

    public FollowAdapter(Context mContext, List<FollowData.VariablesBean.FollowBean> data, String followType) {
        this.mContext = mContext;
        this.followType = followType;
        if (data != null) {
            this.followData = data;
        }
    }

    /**
     * A null list clears the current list in place and still redraws, so the view empties; clear()
     * mutates the list object last passed in, which the caller also references.
     */
    public void updateAdapter(List<FollowData.VariablesBean.FollowBean> data, String followType) {
        this.followType = followType;
        if (data != null) {
            this.followData = data;
        } else {
            this.followData.clear();
        }

        this.notifyDataSetChanged();
    }

    public int getCount() {
        return this.followData.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View v, final ViewGroup parent) {
        ViewHolder holder;
        if (v == null) {
            v = LayoutInflater.from(mContext).inflate(R.layout.item_task_follow_info, null);
            holder = new ViewHolder();
            holder.userAvatar = v.findViewById(R.id.userAvatar);
            holder.vipFlag = v.findViewById(R.id.vipFlag);
            holder.taskClass = v.findViewById(R.id.taskClass);
            holder.taskReward = v.findViewById(R.id.taskReward);
            holder.taskId = v.findViewById(R.id.taskId);
            holder.userId = v.findViewById(R.id.userId);
            holder.taskTitle = v.findViewById(R.id.taskTitle);
            holder.taskTime = v.findViewById(R.id.taskTime);
            holder.taskType = v.findViewById(R.id.taskType);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        // The VIP flag is hidden on every bind and shown again only for task rows with a non-"0"
        // viper, so recycled views never keep a stale flag.
        holder.vipFlag.setVisibility(View.GONE);
        // Follower rows hide reward and class, key avatar and title by uid, and label the button
        // 'mutual follow' or 'follow them' depending on mutual.
        switch (followType) {
            case "TYPE_FOLLOWER":
                holder.taskReward.setVisibility(View.GONE);
                holder.taskClass.setVisibility(View.GONE);
                Picasso.with(mContext).load("https://task.app.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + followData.get(position).getUid()).placeholder(R.drawable.empty_avatar).into(holder.userAvatar);
                holder.taskTitle.setText("UID: " + followData.get(position).getUid());
                holder.taskTime.setText("关注时间: " + followData.get(position).getDateline());
                //mutual 值为 1 表示相互关注
                if (followData.get(position).getMutual() != null && followData.get(position).getMutual().equals("1")) {
                    holder.taskType.setText("相互关注");
                } else {
                    holder.taskType.setText("关注TA");
                }
                break;
            // Following rows use followuid instead of uid; the button reads 'mutual follow' or
            // 'unfollow', and the constant-first equals treats a null mutual as not mutual.
            case "TYPE_FOLLOWING":
                holder.taskReward.setVisibility(View.GONE);
                holder.taskClass.setVisibility(View.GONE);
                Picasso.with(mContext).load("https://task.app.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + followData.get(position).getFollowuid()).placeholder(R.drawable.empty_avatar).into(holder.userAvatar);
                holder.taskTitle.setText("UID: " + followData.get(position).getFollowuid());
                holder.taskTime.setText("关注时间: " + followData.get(position).getDateline());
                if ("1".equals(followData.get(position).getMutual())) {
                    holder.taskType.setText("相互关注");
                } else {
                    holder.taskType.setText("取消关注");
                }
                break;
            // Task rows show reward and class again, since a recycled view may have hidden them,
            // and the button carries the task type text.
            default:
                holder.taskReward.setVisibility(View.VISIBLE);
                holder.taskClass.setVisibility(View.VISIBLE);
                Picasso.with(mContext).load("https://task.app.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + followData.get(position).getUid()).placeholder(R.drawable.empty_avatar).into(holder.userAvatar);
                holder.userId.setText("商家ID: " + followData.get(position).getUid());
                holder.taskTime.setText("于 " + followData.get(position).getDateline() + " 发布");
                holder.taskTitle.setText(followData.get(position).getTitle());
                holder.taskClass.setText(followData.get(position).getClassName());
                holder.taskReward.setText("赏" + followData.get(position).getReward() + "元");
                holder.taskId.setText("任务ID: " + followData.get(position).getTid());
                holder.taskType.setText(followData.get(position).getType());
                // viper "1" sets the VIP image and "2" the other flag image; other non-"0" values
                // show the flag without changing its image.
                if (followData.get(position) != null && !followData.get(position).getViper().equals("0")) {
                    holder.vipFlag.setVisibility(View.VISIBLE);
                    if (followData.get(position).getViper().equals("1")) {
                        holder.vipFlag.setImageResource(R.drawable.vip_flag);
                    } else if (followData.get(position).getViper().equals("2")) {
                        holder.vipFlag.setImageResource(R.drawable.vips_flag);
                    }
                }
                break;
        }

        // Each bind installs a new listener that reads followType at click time, so a type change
        // through updateAdapter also applies to existing rows.
        holder.taskType.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (followType) {
                    case "TYPE_FOLLOWER":
                        followAction(position, "TYPE_ADD");
                        break;
                    case "TYPE_FOLLOWING":
                        followAction(position, "TYPE_DEL");
                        break;
                    default:
                        // Task clicks pass the tid to TaskViewActivity, started for a result with
                        // request code 0 on the hosting Activity.
                        Intent intent = new Intent(mContext, TaskViewActivity.class);
                        intent.putExtra("tid", followData.get(position).getTid());
                        ((Activity) mContext).startActivityForResult(intent, 0);
                        break;
                }
            }
        });

        return v;
    }

    private void followAction(final int position, String action) {
        MyApplication app = (MyApplication) ((Activity) mContext).getApplication();
        UserProfileData userProfileData = app.getUserProfileData();
        // Without a stored user profile nothing is sent; Function.openPattern is called instead.
        if (userProfileData == null) {
            Function.openPattern(mContext);
        } else {

            // The bean is captured now so a successful cancel removes this object, even if
            // positions shift before the response arrives.
            final FollowData.VariablesBean.FollowBean item = followData.get(position);
            String fuid;
            // Follower rows target uid and following rows target followuid, matching the id each
            // row displays.
            if (followType.equals("TYPE_FOLLOWER")) {
                fuid = followData.get(position).getUid();
            } else {
                fuid = followData.get(position).getFollowuid();
            }
            // Posts fuid, the target user, and hash, the form hash from the logged-in profile.
            FormBody body = new FormBody.Builder()
                    .add("fuid", fuid)
                    .add("hash", userProfileData.getVariables().getFormhash())
                    .build();
            Request request;
            // TYPE_ADD posts to the add operation; any other action posts to the del operation.
            if (action.equals("TYPE_ADD")) {
                // 关注
                request = new Request.Builder()
                        .url("https://api.app.example/api/mobile/index.php?version=5&module=followaction&op=add")
                        .post(body)
                        .build();
            } else {// 取消关注
                request = new Request.Builder()
                        .url("https://api.app.example/api/mobile/index.php?version=5&module=followaction&op=del")
                        .post(body)
                        .build();
            }

            HTTP.onRequest(request, new HTTP.OnCallBack() {
                @Override
                public void onError(Call call, IOException e) {
                    // On a network error only a toast is shown; the list is left unchanged.
                    Toast.makeText(mContext, "网络链接失败！", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(Call call, String response) throws IOException {
                    // The response is parsed as UserProfileData and its message value decides the
                    // list change; the message string is then shown as a centered toast in every
                    // success case, including unrecognized values.
                    UserProfileData data = JSON.parseObject(response, UserProfileData.class);
                    String messageval = data.getMessage().getMessageval();

                    switch (messageval) {
                        // A successful add flips mutual between "1" and "0"; e.g. a follower row
                        // with mutual "0" becomes "1" and its button then reads 'mutual follow'.
                        case "follow_add_succeed":
                            if ("1".equals(followData.get(position).getMutual())) {
                                followData.get(position).setMutual("0");
                            } else {
                                followData.get(position).setMutual("1");
                            }
                            FollowAdapter.this.notifyDataSetChanged();
                            break;
                        case "follow_cancel_succeed":
                            // A successful cancel removes the captured bean and redraws, so that
                            // row disappears from the list.
                            followData.remove(item);
                            FollowAdapter.this.notifyDataSetChanged();
                            break;
                        default:
                            break;
                    }

                    Toast toast = Toast.makeText(mContext, data.getMessage().getMessagestr(), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            });
        }
    }

    public class ViewHolder {
        private ImageView userAvatar;
        private ImageView vipFlag;
        private TextView taskClass;
        private TextView taskReward;
        private TextView taskId;
        private TextView userId;
        private TextView taskTitle;
        private TextView taskTime;
        private TextView taskType;
    }
}
