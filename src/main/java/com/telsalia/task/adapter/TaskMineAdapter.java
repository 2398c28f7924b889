package com.telsalia.task.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.telsalia.task.R;
import com.telsalia.task.base.Function;
import com.telsalia.task.data.TaskRewardData;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的任务列表（进行中/已通过/未通过）
 */
public class TaskMineAdapter extends BaseAdapter {

    private Context mContext;
    private List<TaskRewardData> taskData = new ArrayList<>();
    private String mineType;

    public TaskMineAdapter(Context mContext, List<TaskRewardData> taskData, String mineType) {
        this.mContext = mContext;
        this.mineType = mineType;
        if (taskData != null) {
            this.taskData = taskData;
        }
    }

    public void updateAdapter(List<TaskRewardData> taskData, String mineType) {
        this.mineType = mineType;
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
        return taskData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_task_mine, null);
            holder = new ViewHolder();
            holder.taskTitle = (TextView) convertView.findViewById(R.id.taskTitle);
            holder.taskReward = (TextView) convertView.findViewById(R.id.taskReward);
            holder.taskStatus = (TextView) convertView.findViewById(R.id.taskStatus);
            holder.taskDate = (TextView) convertView.findViewById(R.id.taskDate);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        TaskRewardData task = taskData.get(position);
        holder.taskTitle.setText(task.getTitle());
        if (mineType.equals("YES")) {
            holder.taskReward.setText("已赚" + task.getReward() + "元");
        } else {
            holder.taskReward.setText("赏" + task.getReward() + "元");
        }
        holder.taskStatus.setText(getStatusText(task.getStatus()));
        holder.taskDate.setText(Function.timeFormat("yyyy-MM-dd HH:mm", task.getDateline()));
        return convertView;
    }

    private String getStatusText(String status) {
        if (status == null) return "";
        switch (status) {
            case "0":
                return "审核通过";
            case "1":
            case "-1":
                return "审核失败";
            case "2":
                return "超时未提交";
            case "3":
                return "等待审核";
            case "4":
                return "等待提交";
            default:
                return "";
        }
    }

    private class ViewHolder {
        private TextView taskTitle;
        private TextView taskReward;
        private TextView taskStatus;
        private TextView taskDate;
    }
}
