/*
 * ListView adapter for a forum's thread list, with one row per ThreadListEntity. Each getView call
 * binds the avatar, author, HTML last-post text, title and counters. It also binds a preview of
 * the latest reply and an optional reward price. The price is either converted to yuan through
 * cashRate or shown raw with rewardUnit. updateAdapter replaces the list and rebinds.
 */
package com.telsalia.task.adapter;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.telsalia.task.R;
import com.telsalia.task.base.Function;
import com.telsalia.task.base.MyApplication;
import com.telsalia.task.entity.ThreadListEntity;

import java.util.ArrayList;
import java.util.List;

public class ForumDisplayAdapter extends BaseAdapter {
    private Context mContext;
    private List<ThreadListEntity> threadListData = new ArrayList<>();
    private String rewardUnit;
    /**
     * A value of 0 or less sends prices down the rewardUnit branch of getView.
     */
    private int cashRate;

    /**
     * The context must be an Activity whose application is a MyApplication, because it is cast to
     * reach getCommonData. With a null list, rewardUnit stays null and that call is skipped.
     */
    public ForumDisplayAdapter(Context context, List<ThreadListEntity> dataList, String rewardUnit) {
        this.mContext = context;
        if (dataList != null) {
            this.threadListData = dataList;
            this.rewardUnit = rewardUnit;
            ((MyApplication) ((Activity) context).getApplication()).getCommonData();
        }
    }

    /**
     * A null list is ignored and the current rows stay.
     */
    public void updateAdapter(List<ThreadListEntity> dataList) {
        if (dataList != null) {
            this.threadListData = dataList;
            this.notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return threadListData.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        View view;
        // Views are inflated and cached only for a fresh row. Recycled rows reuse the holder from
        // their tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_forum_display, null);
            viewHolder.avatar = (ImageView) view.findViewById(R.id.avatar);
            viewHolder.username = (TextView) view.findViewById(R.id.username);
            viewHolder.price = (TextView) view.findViewById(R.id.price);
            viewHolder.date = (TextView) view.findViewById(R.id.date);
            viewHolder.title = (TextView) view.findViewById(R.id.title);
            viewHolder.text = (TextView) view.findViewById(R.id.text);
            viewHolder.views = (TextView) view.findViewById(R.id.views);
            viewHolder.replies = (TextView) view.findViewById(R.id.replies);
            viewHolder.recommend = (TextView) view.findViewById(R.id.recommend);
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Picasso.with(mContext).
                load("https://task.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + threadListData.get(position).getAuthorid()).
                placeholder(R.drawable.empty_avatar).
                into(viewHolder.avatar);
        // A numeric author name is passed through Function.getStarString with 3 and 7 instead of
        // being shown directly.
        if (Function.isNumeric(threadListData.get(position).getAuthor())) {
            viewHolder.username.setText(Function.getStarString(threadListData.get(position).getAuthor(), 3, 7));
        } else {
            viewHolder.username.setText(threadListData.get(position).getAuthor());
        }
        viewHolder.date.setText(Html.fromHtml(threadListData.get(position).getLastpost()));
        viewHolder.title.setText(threadListData.get(position).getSubject());
        viewHolder.views.setText(threadListData.get(position).getViews());
        viewHolder.replies.setText(threadListData.get(position).getReplies());
        viewHolder.recommend.setText(threadListData.get(position).getRecommend());
        List<ThreadListEntity.ReplyBean> replyList = threadListData.get(position).getReply();
        //内容预览
        if (replyList != null && replyList.size() > 0) {
            viewHolder.text.setVisibility(View.VISIBLE);
            viewHolder.text.setText(Html.fromHtml(replyList.get(replyList.size() - 1).getMessage()));
        } else {
            viewHolder.text.setVisibility(View.GONE);
        }
        //悬赏
        float price = threadListData.get(position).getPrice();
        // A price of exactly 0 hides the label; any other value, negative included, shows it.
        if (price == 0) {
            viewHolder.price.setVisibility(View.GONE);
        } else {
            viewHolder.price.setVisibility(View.VISIBLE);
            if (cashRate > 0) {
                Log.d("tag", "getView: " + cashRate);
                // Negative prices are shown by their magnitude, e.g. a price of 250 with a
                // cashRate of 100 prints ￥2.50元.
                viewHolder.price.setText("￥" + String.format("%.2f", Math.abs(price) / cashRate) + "元");
            } else {
                // Without a positive rate the raw float is shown with its unit, e.g. 5.0 followed
                // by rewardUnit.
                viewHolder.price.setText(price + rewardUnit);
            }
        }
        return view;
    }

    /**
     * Holds the row's child views so findViewById runs once per inflated row.
     */
    private class ViewHolder {
        private ImageView avatar;
        private TextView username;
        private TextView price;
        private TextView date;
        private TextView title;
        private TextView text;
        private TextView views;
        private TextView replies;
        private TextView recommend;
    }
}
