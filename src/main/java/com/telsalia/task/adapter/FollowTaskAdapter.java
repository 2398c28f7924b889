/*
 * Lists followed tasks. Each row shows the publisher's avatar and id, a VIP badge, the title,
 * class, reward, task id, type and publish time. Rows reuse views through a ViewHolder. On each
 * bind the avatar gets a new click listener that opens UserShopActivity for that publisher.
 * updateAdapter replaces the list and redraws; a null list is ignored and causes no redraw.
 */
package com.telsalia.task.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.telsalia.task.R;
import com.telsalia.task.activity.shop.UserShopActivity;
import com.telsalia.task.data.FollowData;
import com.telsalia.task.data.TaskRewardData;

import java.util.ArrayList;
import java.util.List;

public class FollowTaskAdapter extends BaseAdapter {

    private Context mContext;
    private List<FollowData.VariablesBean.FollowBean> followTaskData = new ArrayList<>();
    /**
     * This list is only initialized here and never reassigned, so it is never null and the click
     * handler always adds tid.
     */
    private List<TaskRewardData> taskData = new ArrayList<>();

    public FollowTaskAdapter(Context context, List<FollowData.VariablesBean.FollowBean> data) {
        mContext = context;

        if (data != null) {
            followTaskData = data;
        }
    }

    public void updateAdapter(List<FollowData.VariablesBean.FollowBean> data) {
        if (data != null) {
            followTaskData = data;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return followTaskData.size();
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
    public View getView(final int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_task_follow_task, null);
            holder = new ViewHolder();
            holder.userAvatar = view.findViewById(R.id.userAvatar);
            holder.vipFlag = view.findViewById(R.id.vipFlag);
            holder.taskClass = view.findViewById(R.id.taskClass);
            holder.taskReward = view.findViewById(R.id.taskReward);
            holder.taskId = view.findViewById(R.id.taskId);
            holder.userId = view.findViewById(R.id.userId);
            holder.taskTitle = view.findViewById(R.id.taskTitle);
            holder.taskTime = view.findViewById(R.id.taskTime);
            holder.taskType = view.findViewById(R.id.taskType);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }


        // The avatar is requested from the site endpoint by the publisher's uid, with a
        // placeholder shown until it loads.
        String uri = "https://api.taskapp.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + followTaskData.get(position).getUid();
        Picasso.with(mContext).load(uri).placeholder(R.drawable.empty_avatar).into(holder.userAvatar);
        // Badge rules: null or 0 hides the badge, 1 shows the VIP image and 2 shows the other VIP
        // image. Any other value makes the badge visible without setting an image, so a reused row
        // keeps its previous one.
        if (followTaskData.get(position).getViper() != null) {
            if (followTaskData.get(position).getViper().equals("0")) {
                holder.vipFlag.setVisibility(View.GONE);
            } else {
                holder.vipFlag.setVisibility(View.VISIBLE);
                if (followTaskData.get(position).getViper().equals("1")) {
                    holder.vipFlag.setImageResource(R.drawable.vip_flag);
                } else if (followTaskData.get(position).getViper().equals("2")) {
                    holder.vipFlag.setImageResource(R.drawable.vips_flag);
                }
            }

        } else {
            holder.vipFlag.setVisibility(View.GONE);
        }
        holder.userId.setText("商家ID: " + followTaskData.get(position).getUid());
        holder.taskTime.setText("于 " + followTaskData.get(position).getDateline() + " 发布");
        holder.taskTitle.setText(followTaskData.get(position).getTitle());
        holder.taskClass.setText(followTaskData.get(position).getClassName());
        // The reward is wrapped in a fixed prefix and currency suffix: a reward of 5 gives 赏5元.
        holder.taskReward.setText("赏" + followTaskData.get(position).getReward() + "元");
        holder.taskId.setText("任务ID: " + followTaskData.get(position).getTid());
        holder.taskType.setText(followTaskData.get(position).getType());

        // A new listener is set on each bind so that a recycled row opens the shop for its current
        // task. The position is captured, and the list is read only when the avatar is tapped, so
        // it indexes whatever list the adapter holds at that moment.
        holder.userAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, UserShopActivity.class);
                // The publisher's uid goes in the touid extra and the task id in the tid extra.
                intent.putExtra("touid", followTaskData.get(position).getUid());
                if (taskData != null) {
                    intent.putExtra("tid", followTaskData.get(position).getTid());
                }
                mContext.startActivity(intent);
            }
        });
        return view;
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
