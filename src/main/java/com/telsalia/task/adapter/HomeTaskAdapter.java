/*
 * Binds a list of task reward records to ListView rows, one row per record. getView reuses a
 * recycled row through its ViewHolder tag and fills the avatar, title, counters, reward, type and
 * class from the record at that position. It also wires two taps: the row opens TaskViewActivity
 * with the record serialised to JSON, and the packet icon, shown only when the record has packets,
 * opens PackageLogActivity with its pid. The adapter reads the list it was given in place and
 * keeps no other state.
 */
package com.telsalia.task.adapter;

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
import com.telsalia.task.activity.packet.PackageLogActivity;
import com.telsalia.task.activity.TaskViewActivity;
import com.telsalia.task.data.TaskRewardData;

import java.util.ArrayList;
import java.util.List;

public class HomeTaskAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Starts as an empty list, so getCount returns 0 when the constructor receives null. Otherwise
     * it holds the caller's list itself, not a copy.
     */
    private List<TaskRewardData> taskData = new ArrayList<>();

    public HomeTaskAdapter(Context context, List<TaskRewardData> data) {
        mContext = context;
        if (data != null){
            taskData = data;
        }
    }

    @Override
    public int getCount() {
        return taskData.size();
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
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder = null;
        // A row is inflated and its child views are looked up only once. Recycled rows carry the
        // ViewHolder in their tag, so every field below must be rewritten on each call to clear
        // what the previous position left.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_index_task, null);
            holder.itemLayout = convertView.findViewById(R.id.itemLayout);
            holder.userAvatar = convertView.findViewById(R.id.userAvatar);
            holder.taskTitle = convertView.findViewById(R.id.taskTitle);
            holder.taskReward = convertView.findViewById(R.id.taskReward);
            holder.taskNum = convertView.findViewById(R.id.taskNum);
            holder.taskType = convertView.findViewById(R.id.taskType);
            holder.taskClass = convertView.findViewById(R.id.taskClass);
            holder.taskPacket = convertView.findViewById(R.id.taskPacket);
            holder.taskBrowse = convertView.findViewById(R.id.taskBrowse);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The avatar comes from the server's avatar endpoint keyed by the record's uid. The
        // placeholder shows until the download finishes, and stays if it fails.
        Picasso.with(mContext)
                .load("https://app.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + taskData.get(position).getUid())
                .placeholder(R.drawable.empty_avatar)
                .into(holder.userAvatar);
        holder.taskTitle.setText(taskData.get(position).getTitle());
        // Joins the earned and remaining counts. For example, pass 3 and num 7 give "3人已赚，剩余7个".
        holder.taskNum.setText(taskData.get(position).getPass() + "人已赚，剩余" + taskData.get(position).getNum() + "个");
        holder.taskReward.setText("赏金：" + taskData.get(position).getReward() + "元");
        holder.taskType.setText(taskData.get(position).getType());
        holder.taskClass.setText(taskData.get(position).getClassName());
        holder.itemLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Reads taskData at click time through the captured position, so TaskViewActivity
                // receives whatever record the list holds at that index when the row is tapped.
                String taskJson = JSON.toJSONString(taskData.get(position));
                Intent intent = new Intent(mContext, TaskViewActivity.class);
                intent.putExtra("taskJson", taskJson);
                mContext.startActivity(intent);
            }
        });

        // The packet count is a string and must parse as a decimal integer. Visibility is set in
        // both branches because a recycled row may still show the icon from an earlier task.
        if(Integer.valueOf(taskData.get(position).getPacketCount()) > 0){
            holder.taskPacket.setVisibility(View.VISIBLE);
            holder.taskPacket.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, PackageLogActivity.class);
                    intent.putExtra("pid", taskData.get(position).getPid());
                    mContext.startActivity(intent);
                }
            });
        }else{
            holder.taskPacket.setVisibility(View.GONE);
        }

        if(Integer.valueOf(taskData.get(position).getBrowseCount()) > 0){
            holder.taskBrowse.setVisibility(View.VISIBLE);
        }else{
            holder.taskBrowse.setVisibility(View.GONE);
        }

        return convertView;
    }

    private class ViewHolder {
        private ImageView userAvatar;
        private LinearLayout itemLayout;
        private TextView taskTitle;
        private TextView taskReward;
        private TextView taskNum;
        private TextView taskType;
        private TextView taskClass;
        private ImageView taskPacket;
        private ImageView taskBrowse;
    }
}
