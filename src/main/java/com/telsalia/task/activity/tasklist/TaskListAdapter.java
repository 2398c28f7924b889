/*
 * Renders task reward records as rows of a ListView. Each row caches its child views in a holder
 * kept in the view's tag, so recycled rows skip the lookups. The mode string, set in the
 * constructor or by updateAdapter, picks one of two row styles. "follow" and "history" show a
 * rounded avatar and a timestamp; any other mode shows progress counts, a top badge and packet and
 * browse icons. The list is kept by reference, so the caller and this adapter work on the same
 * list object.
 */
package com.telsalia.task.activity.tasklist;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.squareup.picasso.Picasso;
import com.telsalia.task.R;
import com.telsalia.task.activity.packet.PackageLogActivity;
import com.telsalia.task.base.Function;
import com.telsalia.task.data.TaskRewardData;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

public class TaskListAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Starts empty, so getCount returns 0 when the constructor is given null.
     */
    private List<TaskRewardData> taskData = new ArrayList<>();
    /**
     * Read with equals on every getView call, so it must not be null.
     */
    private String mode;

    public TaskListAdapter(Context context, List<TaskRewardData> taskData, String mode) {
        mContext = context;
        this.mode = mode;
        if(taskData != null) {
            this.taskData = taskData;
        }
    }

    /**
     * With a null list only the mode changes and no redraw is asked for, so the new mode appears
     * at the next redraw.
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
        ViewHolder viewHolder;
        if(convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_task_list, null);

            viewHolder = new ViewHolder();
            viewHolder.itemLayout = (RelativeLayout) convertView.findViewById(R.id.itemLayout);
            viewHolder.userAvatar = (RoundedImageView) convertView.findViewById(R.id.userAvatar);
            viewHolder.vipFlag = (ImageView) convertView.findViewById(R.id.vipFlag);
            viewHolder.taskTitle = (TextView) convertView.findViewById(R.id.taskTitle);
            viewHolder.taskReward = (TextView) convertView.findViewById(R.id.taskReward);
            viewHolder.taskRewardCredit = (TextView) convertView.findViewById(R.id.taskRewardCredit);
            viewHolder.taskNum = (TextView) convertView.findViewById(R.id.taskNum);
            viewHolder.taskType = (TextView) convertView.findViewById(R.id.taskType);
            viewHolder.taskClass = (TextView) convertView.findViewById(R.id.taskClass);
            viewHolder.taskRecommend = (ImageView) convertView.findViewById(R.id.taskRecommend);
            viewHolder.taskPacket = (ImageView) convertView.findViewById(R.id.taskPacket);
            viewHolder.taskBrowse = (ImageView) convertView.findViewById(R.id.taskBrowse);

            // save
            convertView.setTag(viewHolder);
        } else {
            // A recycled row already holds its holder from the first inflation, so only the data
            // binding below runs.
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // vip flag
        if(taskData.get(position).getViper().equals("0")) {
            viewHolder.vipFlag.setVisibility(View.GONE);
        } else {
            viewHolder.vipFlag.setVisibility(View.VISIBLE);
            if(taskData.get(position).getViper().equals("1")) {
                viewHolder.vipFlag.setImageResource(R.drawable.vip_flag);
            } else if(taskData.get(position).getViper().equals("2")) {
                viewHolder.vipFlag.setImageResource(R.drawable.vips_flag);
            }
        }
        // The credit label is hidden when the value is null or "0"; otherwise it shows the value
        // with a fixed suffix.
        if(taskData.get(position).getRewardCredit() == null || taskData.get(position).getRewardCredit().equals("0")) {
            viewHolder.taskRewardCredit.setVisibility(View.GONE);
        } else {
            viewHolder.taskRewardCredit.setVisibility(View.VISIBLE);
            viewHolder.taskRewardCredit.setText(taskData.get(position).getRewardCredit() + "牛毛");
        }

        // In these two modes every badge is hidden and the avatar gets a 24dp corner radius,
        // converted to pixels for the device.
        if(mode.equals("follow") || mode.equals("history")) {
            viewHolder.userAvatar.setCornerRadius(Function.dpToPx(mContext, 24.0F));
            viewHolder.taskRecommend.setVisibility(View.GONE);
            viewHolder.taskPacket.setVisibility(View.GONE);
            viewHolder.taskBrowse.setVisibility(View.GONE);

            String dateline;
            // A record with a feed id carries a dateline that is already printable and is shown as
            // is. Other records have theirs passed through Function.timeFormat with the pattern
            // shown.
            if(taskData.get(position).getFeedid() != null) {
                dateline = taskData.get(position).getDateline();
            } else {
                dateline = Function.timeFormat("yyyy-MM-dd HH:mm:ss", taskData.get(position).getDateline());
            }
            if(mode.equals("history")) {
                viewHolder.taskNum.setText("浏览于 " + dateline);
            } else {
                viewHolder.taskNum.setText("发布于 " + dateline);
            }
        } else {
            // state
            if (taskData.get(position).getStatus().equals("2")) {
                long time = Calendar.getInstance().getTimeInMillis() / 1000;
                long minute = (time - Integer.valueOf(taskData.get(position).getDateline())) / 60;
                viewHolder.taskNum.setText("发布数量" + taskData.get(position).getNum() + "个，已等待" + minute + "分钟...");
            } else {
                // Every status other than "2" shows the passed count and the remaining count
                // instead.
                viewHolder.taskNum.setText(taskData.get(position).getPass() + "人已赚，剩余" + taskData.get(position).getNum() + "个");
            }

            // top
            viewHolder.taskRecommend.setVisibility(View.GONE);
            viewHolder.userAvatar.setBorderWidth(1.0F);
            // The top badge shows, and the avatar border drops to 0, only while topTime in seconds
            // is later than now. With topTime 2000 and now 1500 it shows; at now 2000 it does not.
            if(taskData.get(position).getTopTime() != null && !taskData.get(position).getTopTime().equals("0")) {
                long time = Calendar.getInstance().getTimeInMillis() / 1000;
                if((Long.valueOf(taskData.get(position).getTopTime())) > time) {
                    viewHolder.taskRecommend.setVisibility(View.VISIBLE);
                    viewHolder.userAvatar.setBorderWidth(0.0F);
                }
            }

            // packet
            if (Integer.valueOf(taskData.get(position).getPacketCount()) > 0) {
                viewHolder.taskPacket.setVisibility(View.VISIBLE);
                viewHolder.taskPacket.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(mContext, PackageLogActivity.class);
                        intent.putExtra("pid", taskData.get(position).getPid());
                        mContext.startActivity(intent);
                    }
                });
            } else {
                viewHolder.taskPacket.setVisibility(View.GONE);
            }

            // browse
            if (Integer.valueOf(taskData.get(position).getBrowseCount()) > 0) {
                viewHolder.taskBrowse.setVisibility(View.VISIBLE);
                viewHolder.taskBrowse.setImageResource(R.drawable.task_manage_order);
            } else if (Integer.valueOf(taskData.get(position).getShareTime()) > 0){
                viewHolder.taskBrowse.setVisibility(View.VISIBLE);
                viewHolder.taskBrowse.setImageResource(R.drawable.task_manage_share2);
            } else {
                viewHolder.taskBrowse.setVisibility(View.GONE);
            }
        }

        // user avatar
        if(taskData.get(position).getAvatar() != null) {
            Picasso.with(mContext)
                    .load(taskData.get(position).getAvatar())
                    .placeholder(R.drawable.empty_avatar)
                    .into(viewHolder.userAvatar);
        } else {
            Picasso.with(mContext)
                    .load("https://api.taskhub.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + taskData.get(position).getUid())
                    .placeholder(R.drawable.empty_avatar)
                    .into(viewHolder.userAvatar);
        }

        // task reward
        viewHolder.taskReward.setText("赏" + taskData.get(position).getReward() + "元");
        viewHolder.taskType.setText(taskData.get(position).getType());

        // task class
        viewHolder.taskClass.setText(taskData.get(position).getClassName());

        // task title
        if(taskData.get(position).getAlreadyJoin() != null && taskData.get(position).getAlreadyJoin()) {
            viewHolder.itemLayout.setBackgroundResource(R.drawable.background_task_item);
            viewHolder.taskTitle.setText(Html.fromHtml(taskData.get(position).getTitle()));
        } else {
            viewHolder.itemLayout.setBackgroundResource(R.drawable.app_style_border1);
            viewHolder.taskTitle.setText(taskData.get(position).getTitle());
        }

        return convertView;
    }

    /**
     * Holds the row's child views so getView looks them up only once per inflated row.
     */
    private class ViewHolder {
        private RelativeLayout itemLayout;
        private RoundedImageView userAvatar;
        private ImageView vipFlag;
        private TextView taskTitle;
        private TextView taskReward;
        private TextView taskRewardCredit;
        private TextView taskNum;
        private TextView taskType;
        private TextView taskClass;
        private ImageView taskRecommend;
        private ImageView taskPacket;
        private ImageView taskBrowse;
    }
}
