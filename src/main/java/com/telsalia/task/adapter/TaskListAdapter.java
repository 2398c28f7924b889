/*
 * Binds a list of TaskRewardData to list rows, reusing row views through a ViewHolder stored in
 * each view's tag. The mode string chooses the row layout. In "follow" mode a row shows only the
 * posting date and hides the extra icons. In any other mode a row shows a recommend marker,
 * progress or waiting text, and packet and browse icons. updateAdapter swaps in a new list and
 * mode and asks the list view to redraw. Avatars load asynchronously through Picasso.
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

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.telsalia.task.R;
import com.telsalia.task.activity.PackageLogActivity;
import com.telsalia.task.data.TaskRewardData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TaskListAdapter extends BaseAdapter {

    private List<TaskRewardData> taskData = new ArrayList<>();
    private Context mContext;
    /**
     * Holds "follow" or any other value, which getView treats as the default task layout. It is
     * set by the constructor and by updateAdapter.
     */
    private String mode;

    public TaskListAdapter(Context mContext, List<TaskRewardData> taskData, String mode) {
        this.mContext = mContext;
        this.mode = mode;
        if (taskData != null) {
            this.taskData = taskData;
        }
    }
    
    /**
     * The mode is replaced even when the list is null, but only a non-null list triggers
     * notifyDataSetChanged. A mode change alone therefore shows only when rows next redraw.
     */
    public void updateAdapter(List<TaskRewardData> taskData, String mode) {
        this.mode = mode;
        if (taskData != null) {
            this.taskData = taskData;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return taskData.size();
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

        View view;
        final ViewHolder holder;

        // A row is inflated only when no recycled view is offered. A recycled row keeps the state
        // of the last row it showed, so each branch below must set every visibility and text it
        // depends on.
        if (convertView == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_task_list, null);
            holder = new ViewHolder();
            holder.userAvatar = (RoundedImageView) view.findViewById(R.id.userAvatar);
            holder.vipFlag = (ImageView) view.findViewById(R.id.vipFlag);
            holder.taskTitle = (TextView) view.findViewById(R.id.taskTitle);
            holder.taskReward = (TextView) view.findViewById(R.id.taskReward);
            holder.taskNum = (TextView) view.findViewById(R.id.taskNum);
            holder.taskType = (TextView) view.findViewById(R.id.taskType);
            holder.taskClass = (TextView) view.findViewById(R.id.taskClass);
            holder.taskRecommend = (ImageView) view.findViewById(R.id.taskRecommend);
            holder.taskPacket = (ImageView) view.findViewById(R.id.taskPacket);
            holder.taskBrowse = (ImageView) view.findViewById(R.id.taskBrowse);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }
        
        // getViper "0" hides the badge, and "1" and "2" pick the two flag drawables. getViper must
        // be non-null, or equals throws.
        if (taskData.get(position).getViper().equals("0")) {
            holder.vipFlag.setVisibility(View.GONE);
        } else {
            holder.vipFlag.setVisibility(View.VISIBLE);
            if (taskData.get(position).getViper().equals("1")) {
                holder.vipFlag.setImageResource(R.drawable.vip_flag);
            } else if (taskData.get(position).getViper().equals("2")) {
                holder.vipFlag.setImageResource(R.drawable.vips_flag);
            }
        }
        
        // Follow mode shows the posting date text, hides the recommend, packet and browse icons,
        // and removes the avatar border.
        if (mode.equals("follow")) {
            holder.taskNum.setText("发布于 " + taskData.get(position).getDateline());
            holder.taskRecommend.setVisibility(View.GONE);
            holder.taskPacket.setVisibility(View.GONE);
            holder.taskBrowse.setVisibility(View.GONE);
            holder.userAvatar.setBorderWidth(0.0F);
        } else {
            // A null getTopTime counts as recommended: only an explicit "0" hides the recommend
            // icon and gives the avatar a border of width 1.
            if (taskData.get(position).getTopTime() != null && taskData.get(position).getTopTime().equals("0")) {
                holder.taskRecommend.setVisibility(View.GONE);
                holder.userAvatar.setBorderWidth(1.0F);
            } else {
                holder.taskRecommend.setVisibility(View.VISIBLE);
                holder.userAvatar.setBorderWidth(0.0F);
            }
            if (taskData.get(position).getStatus().equals("2")) {
                // For status "2" the row shows how long the task has waited. The dateline is read
                // as epoch seconds and compared with the current time in seconds. For example,
                // dateline 1000 and now 1600 gives 600 / 60 = 10 minutes. A non-numeric dateline
                // throws NumberFormatException.
                long beginTime = Integer.valueOf(taskData.get(position).getDateline());
                long endTime = Calendar.getInstance().getTimeInMillis() / 1000;
                long diffMinutes = (endTime - beginTime) / 60;
                holder.taskNum.setText("发布数量" + taskData.get(position).getNum() + "个，" + "已等待" + diffMinutes + "分钟...");
            } else {
                holder.taskNum.setText(taskData.get(position).getPass() + "人已赚，剩余" + taskData.get(position).getNum() + "个");
            }
            // The packet count arrives as a string and must parse as an integer. The listener is
            // attached again on each bind, so it opens PackageLogActivity for the row now shown,
            // not the row the view was first built for.
            if (Integer.valueOf(taskData.get(position).getPacketCount()) > 0) {
                holder.taskPacket.setVisibility(View.VISIBLE);
                holder.taskPacket.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, PackageLogActivity.class);
                        // The intent's "pid" extra carries the task's packet id.
                        intent.putExtra("pid", taskData.get(position).getPid());
                        mContext.startActivity(intent);
                    }
                });
            } else {
                holder.taskPacket.setVisibility(View.GONE);
            }
            // The browse icon appears only for a positive parsed browse count, which must also be
            // numeric.
            if (Integer.valueOf(taskData.get(position).getBrowseCount()) > 0) {
                holder.taskBrowse.setVisibility(View.VISIBLE);
            } else {
                holder.taskBrowse.setVisibility(View.GONE);
            }
        }

        // The avatar is requested by uid and loaded asynchronously. The placeholder shows until
        // the image arrives.
        Picasso.with(mContext).load("https://app.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + taskData.get(position).getUid())
                .placeholder(R.drawable.empty_avatar).into(holder.userAvatar);
        // Title, reward, type and class text are set in both modes, so recycled rows never show
        // stale values for them.
        holder.taskTitle.setText(taskData.get(position).getTitle());
        holder.taskReward.setText("赏" + taskData.get(position).getReward() + "元");
        holder.taskType.setText(taskData.get(position).getType());
        holder.taskClass.setText(taskData.get(position).getClassName());

        return view;
    }

    private class ViewHolder {
        private RoundedImageView userAvatar;
        private ImageView vipFlag;
        private TextView taskTitle;
        private TextView taskReward;
        private TextView taskNum;
        private TextView taskClass;
        private TextView taskType;
        private ImageView taskRecommend;
        private ImageView taskPacket;
        private ImageView taskBrowse;
    }
}
