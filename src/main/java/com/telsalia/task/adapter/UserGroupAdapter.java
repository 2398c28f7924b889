/*
 * Fills a list with one row per group entity from UserGroupData, together with the detail text at
 * the same index. Each row's icon, background and button text come from comparing the row's group
 * id with the user's own group, and the VIP row (id 15) uses the isVip flag instead. myGroup and
 * isVip are copied once in the constructor and read by every bind and click listener, so fresh
 * data needs a new adapter. Rows are recycled through a ViewHolder stored in the view tag.
 */
package com.telsalia.task.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telsalia.task.R;
import com.telsalia.task.activity.UserVipActivity;
import com.telsalia.task.activity.tasklist.TaskListActivity;
import com.telsalia.task.data.UserGroupData;

import java.util.ArrayList;
import java.util.List;

public class UserGroupAdapter extends BaseAdapter {

    private Context mContext;

    /**
     * Starts as an empty list so that getCount returns 0 when the constructor receives null data.
     */
    private List<UserGroupData.GroupEntity> groupData = new ArrayList<>();
    /**
     * Indexed by the same position as groupData, but the row count comes only from groupData, so
     * this list needs at least as many entries.
     */
    private List<String> detail;
    /**
     * The user's current group id, compared against each row's group id to choose between the
     * not-reached and reached styles.
     */
    private int myGroup;
    /**
     * Read only for the group 15 row, where 1 selects the member style and the task-list target.
     */
    private int isVip;

    public UserGroupAdapter(Context context, UserGroupData data) {
        this.mContext = context;
        if (data != null) {
            this.groupData = data.getGroup();
            this.detail = data.getDetail();
            this.myGroup = data.getMyGroup();
            this.isVip = data.getIsVip();
        }
    }

    @Override
    public int getCount() {
        return this.groupData.size();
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
    public View getView(final int position, View view, ViewGroup viewGroup) {
        UserGroupAdapter.ViewHolder viewHolder;
        // Views are inflated and looked up only when there is no recycled row; the holder is kept
        // in the tag so that reused rows skip findViewById.
        if (view == null) {
            viewHolder = new ViewHolder();

            view = View.inflate(mContext, R.layout.item_group, null);
            viewHolder.groupIconLimit = view.findViewById(R.id.groupIconLimit);
            viewHolder.groupIcon = view.findViewById(R.id.groupIcon);
            viewHolder.groupBackground = view.findViewById(R.id.groupBackground);
            viewHolder.groupTitle = view.findViewById(R.id.groupTitle);
            viewHolder.groupDetail = view.findViewById(R.id.groupDetail);
            viewHolder.groupUp = view.findViewById(R.id.groupUp);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }

        // Recycled rows keep their old state, so each bind sets title, detail, visibility,
        // background and button text again.
        viewHolder.groupTitle.setText(groupData.get(position).getGrouptitle());
        viewHolder.groupDetail.setText(detail.get(position));

        // 被限制
        if (groupData.get(position).getGroupid() == 9) {
            viewHolder.groupIconLimit.setVisibility(View.VISIBLE);
            viewHolder.groupIcon.setVisibility(View.GONE);
        } else {
            viewHolder.groupIconLimit.setVisibility(View.GONE);
            viewHolder.groupIcon.setVisibility(View.VISIBLE);
        }

        // 提升等级
        if (myGroup < groupData.get(position).getGroupid() && myGroup != 1) { // 未到达其他等级
            // 未到达背景、按钮文字
            viewHolder.groupBackground.setBackgroundResource(R.drawable.background_group_no);
            viewHolder.groupUp.setText("提升等级");

            // Not-reached rows add a credit threshold to the title. The restricted row (id 9)
            // shows "(信誉<lower)" and the others show "(信誉>higher)"; a title "A" with creditshigher
            // 500 becomes "A(信誉>500)".
            switch (groupData.get(position).getGroupid()) {
                case 9: // 被限制
                    viewHolder.groupIcon.setImageResource(R.drawable.group_limit);
                    viewHolder.groupTitle.setText(groupData.get(position).getGrouptitle() + "(信誉<" + groupData.get(position).getCreditslower() + ")");
                    break;
                case 10:
                    viewHolder.groupIcon.setImageResource(R.drawable.group_icon120);
                    viewHolder.groupTitle.setText(groupData.get(position).getGrouptitle() + "(信誉>" + groupData.get(position).getCreditshigher() + ")");
                    break;
                case 11:
                    viewHolder.groupIcon.setImageResource(R.drawable.group_icon130);
                    viewHolder.groupTitle.setText(groupData.get(position).getGrouptitle() + "(信誉>" + groupData.get(position).getCreditshigher() + ")");
                    break;
                case 12:
                    viewHolder.groupIcon.setImageResource(R.drawable.group_icon110);
                    viewHolder.groupTitle.setText(groupData.get(position).getGrouptitle() + "(信誉>" + groupData.get(position).getCreditshigher() + ")");
                    break;
                case 13:
                    viewHolder.groupIcon.setImageResource(R.drawable.group_icon150);
                    viewHolder.groupTitle.setText(groupData.get(position).getGrouptitle() + "(信誉>" + groupData.get(position).getCreditshigher() + ")");
                    break;
                case 14:
                    viewHolder.groupIcon.setImageResource(R.drawable.group_icon100);
                    viewHolder.groupTitle.setText(groupData.get(position).getGrouptitle() + "(信誉>" + groupData.get(position).getCreditshigher() + ")");
                    break;
            }
        } else { // 已经到达
            // 已经到达背景、按钮文字
            viewHolder.groupBackground.setBackgroundResource(R.drawable.background_group);
            viewHolder.groupUp.setText("开始赚钱");

            // Reached rows keep the plain title set above and only switch to the icon variants for
            // that state.
            switch (groupData.get(position).getGroupid()) {
                case 9: // 被限制
                    viewHolder.groupIcon.setImageResource(R.drawable.group_limit);
                    break;
                case 10:
                    viewHolder.groupIcon.setImageResource(R.drawable.group_icon12);
                    break;
                case 11:
                    viewHolder.groupIcon.setImageResource(R.drawable.group_icon13);
                    break;
                case 12:
                    viewHolder.groupIcon.setImageResource(R.drawable.group_icon11);
                    break;
                case 13:
                    viewHolder.groupIcon.setImageResource(R.drawable.group_icon15);
                    break;
                case 14:
                    viewHolder.groupIcon.setImageResource(R.drawable.group_icon10);
                    break;
            }
        }

        // 特殊等级---VIP
        if (groupData.get(position).getGroupid() == 15) {
            viewHolder.groupTitle.setText(groupData.get(position).getGrouptitle());

            if (isVip == 1) { // 已是会员
                viewHolder.groupIcon.setImageResource(R.drawable.group_vip);
                viewHolder.groupBackground.setBackgroundResource(R.drawable.background_group);
                viewHolder.groupUp.setText("开始赚钱");
            } else { // 非会员
                viewHolder.groupIcon.setImageResource(R.drawable.group_vip_gray);
                viewHolder.groupBackground.setBackgroundResource(R.drawable.background_group_no);
                viewHolder.groupUp.setText("购买会员");
            }

            // The listener is set on every bind so that it matches the current row. Members go to
            // the task list and non-members go to the VIP purchase screen.
            viewHolder.groupUp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (isVip == 1) { // 已是会员
                        Intent intent = new Intent(mContext, TaskListActivity.class);
                        mContext.startActivity(intent);
                    } else { // 非会员
                        Intent intent = new Intent(mContext, UserVipActivity.class);
                        mContext.startActivity(intent);
                    }
                }
            });
        } else { // 其他等级
            // Either outcome of the reached test starts TaskListActivity.
            viewHolder.groupUp.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (myGroup < groupData.get(position).getGroupid() && myGroup != 1) { // 未到达等级
                        Intent intent = new Intent(mContext, TaskListActivity.class);
                        mContext.startActivity(intent);
                    } else { // 已到达等级
                        Intent intent = new Intent(mContext, TaskListActivity.class);
                        mContext.startActivity(intent);
                    }
                }
            });
        }

        return view;
    }

    /**
     * Holds the row's child views so that a recycled row can be bound without looking them up
     * again.
     */
    public class ViewHolder {
        private ImageView groupIconLimit, groupIcon;
        private LinearLayout groupBackground;
        private TextView groupTitle, groupDetail, groupUp;
    }
}
