/*
 * Shows recommended tasks from a TaskRewardData list, and each row keeps its child views in a
 * ViewHolder stored in its tag. getView binds the poster's avatar, title, reward, pass count,
 * number, type and class. It shows the packet and browse icons only when their count strings parse
 * to more than zero. Tapping a row serialises the task to JSON with fastjson and starts
 * TaskViewActivity with it. Tapping the packet icon starts PackageLogActivity with the task's pid.
 * The constructor keeps the caller's list as given, or an empty list when it is null.
 */
package com.telsalia.task.activity.main;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.squareup.picasso.Picasso;
import com.telsalia.task.R;
import com.telsalia.task.activity.TaskViewActivity;
import com.telsalia.task.activity.packet.PackageLogActivity;
import com.telsalia.task.data.TaskRewardData;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面-推荐任务Adapter
 */
public class HomeAdapterTask extends BaseAdapter {

    private Context mContext;
    /**
     * Starts empty so that a null list from the constructor gives zero rows instead of a failure
     * in getCount.
     */
    private List<TaskRewardData> taskData = new ArrayList<>();

    HomeAdapterTask(Context context, List<TaskRewardData> list) {
        mContext = context;
        //数据为空时保留空列表
        if (list != null) {
            taskData = list;
        }
    }

    @Override
    public int getCount() {
        // The row count is the task list size.
        return taskData.size();
    }

    @Override
    public Object getItem(int position) {
        // getItem and getItemId carry no data; getView reads taskData directly by position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // With no recycled row, the item layout is inflated and all ten child views are looked up
        // once and stored in the tag.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_home_task, null);
            holder.itemLayout = convertView.findViewById(R.id.itemLayout);
            holder.userAvatar = convertView.findViewById(R.id.userAvatar);
            holder.taskTitle = convertView.findViewById(R.id.taskTitle);
            holder.taskReward = convertView.findViewById(R.id.taskReward);
            holder.taskFinish = convertView.findViewById(R.id.taskFinish);
            holder.taskNum = convertView.findViewById(R.id.taskNum);
            holder.taskType = convertView.findViewById(R.id.taskType);
            holder.taskClass = convertView.findViewById(R.id.taskClass);
            holder.taskPacket = convertView.findViewById(R.id.taskPacket);
            holder.taskBrowse = convertView.findViewById(R.id.taskBrowse);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The avatar is loaded by the task's uid, and empty_avatar stays shown while the image
        // loads into the possibly recycled row.
        Picasso.with(mContext)
                .load("https://api.sample-site.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + taskData.get(position).getUid())
                .placeholder(R.drawable.empty_avatar)
                .into(holder.userAvatar);
        holder.taskTitle.setText(taskData.get(position).getTitle());
        // Units are appended to the raw values, so a reward of 5 shows "5元", a pass of 3 shows
        // "3人" and a num of 10 shows "10个".
        holder.taskReward.setText(taskData.get(position).getReward() + "元");
        holder.taskFinish.setText(taskData.get(position).getPass() + "人");
        holder.taskNum.setText(taskData.get(position).getNum() + "个");
        holder.taskType.setText(taskData.get(position).getType());
        holder.taskClass.setText(taskData.get(position).getClassName());
        // The click serialises the task at the moment of the tap, so TaskViewActivity receives the
        // whole object as a JSON string under "taskJson". The receiving side must read that same
        // key.
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String s = JSON.toJSONString(taskData.get(position));
                Intent intent = new Intent(mContext, TaskViewActivity.class);
                intent.putExtra("taskJson", s);
                mContext.startActivity(intent);
            }
        });
        // The packet count string is parsed as an integer. "2" shows the icon and wires its click,
        // while "0" hides it. Both branches set visibility because the row may be recycled from
        // the other case.
        if (Integer.valueOf(taskData.get(position).getPacketCount()) > 0) {
            holder.taskPacket.setVisibility(View.VISIBLE);
            holder.taskPacket.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, PackageLogActivity.class);
                    // PackageLogActivity receives the task's pid under the extra key "pid".
                    intent.putExtra("pid", taskData.get(position).getPid());
                    mContext.startActivity(intent);
                }
            });
        } else {
            holder.taskPacket.setVisibility(View.GONE);
        }
        // The browse icon works the same way as the packet icon but only marks the row, since no
        // click listener is attached to it.
        if (Integer.valueOf(taskData.get(position).getBrowseCount()) > 0) {
            holder.taskBrowse.setVisibility(View.VISIBLE);
        } else {
            holder.taskBrowse.setVisibility(View.GONE);
        }
        return convertView;
    }

    /**
     * Holds the views found once per inflated row, including the two icons whose visibility is
     * switched on every bind.
     */
    private class ViewHolder {
        private LinearLayout itemLayout;
        private ImageView userAvatar;
        private TextView taskTitle;
        private TextView taskReward;
        private TextView taskFinish;
        private TextView taskNum;
        private TextView taskType;
        private TextView taskClass;
        private ImageView taskPacket;
        private ImageView taskBrowse;
    }

}
