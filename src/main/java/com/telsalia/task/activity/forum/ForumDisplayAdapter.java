/*
 * Renders each row of a forum's thread list. A row shows the author's avatar, fetched by author
 * id, and the author name, passed through getStarString when it is numeric. It also shows the
 * last-post time parsed as HTML, the subject, the view, reply and recommend counters, the newest
 * reply's text and a price. A tap on the avatar opens UserShopActivity for that author. The list
 * is swapped through updateAdapter.
 */
package com.telsalia.task.activity.forum;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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
import com.telsalia.task.activity.shop.UserShopActivity;
import com.telsalia.task.base.Function;
import com.telsalia.task.base.MyApplication;
import com.telsalia.task.entity.ThreadListEntity;

import java.util.ArrayList;
import java.util.List;

public class ForumDisplayAdapter extends BaseAdapter {

    private Context mContext;
    private List<ThreadListEntity> threadListData = new ArrayList<>();
    private String rewardUnit;
    private int cashRate;

    public ForumDisplayAdapter(Context mContext, List<ThreadListEntity> threadListData, String rewardUnit){
        this.mContext = mContext;
        // With a null list the empty default stays and rewardUnit stays null; otherwise the
        // Context must be an Activity whose Application is a MyApplication, because of the casts
        // below.
        if (threadListData != null){
            this.threadListData = threadListData;
            this.rewardUnit = rewardUnit;
            ((MyApplication)((Activity)mContext).getApplication()).getCommonData();
        }
    }
    /**
     * A null list is ignored and no refresh is triggered.
     */
    public void updateAdapter(List<ThreadListEntity> threadListData){
        if (threadListData != null){
            this.threadListData = threadListData;
            notifyDataSetChanged();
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // Rows are inflated only when no recycled view is offered; reused rows get their holder
        // back from the tag.
        if (convertView == null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_forum_display, null);
            holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
            holder.username = (TextView) convertView.findViewById(R.id.username);
            holder.price = (TextView) convertView.findViewById(R.id.price);
            holder.date = (TextView) convertView.findViewById(R.id.date);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.text = (TextView) convertView.findViewById(R.id.text);
            holder.views = (TextView) convertView.findViewById(R.id.views);
            holder.replies = (TextView) convertView.findViewById(R.id.replies);
            holder.recommend = (TextView) convertView.findViewById(R.id.recommend);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        Picasso.with(mContext).load("https://api.app.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + threadListData.get(position).getAuthorid()).placeholder(R.drawable.empty_avatar).into(holder.avatar);
        // Set on every bind, so a recycled row opens the author now at its position.
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, UserShopActivity.class);
                intent.putExtra("touid", threadListData.get(position).getAuthorid());
                mContext.startActivity(intent);
            }
        });
        if (Function.isNumeric(threadListData.get(position).getAuthor())){
            holder.username.setText(Function.getStarString(threadListData.get(position).getAuthor(), 3, 7));
        }else{
            holder.username.setText(threadListData.get(position).getAuthor());
        }
        holder.date.setText(Html.fromHtml(threadListData.get(position).getLastpost()));
        holder.title.setText(threadListData.get(position).getSubject());
        holder.views.setText(threadListData.get(position).getViews());
        holder.replies.setText(threadListData.get(position).getReplies());
        holder.recommend.setText(threadListData.get(position).getRecommend());
        List<ThreadListEntity.ReplyBean> reply = threadListData.get(position).getReply();
        // Only the last element of the reply list is shown; the text view is hidden when the list
        // is null or empty.
        if (reply != null && reply.size() > 0){
            holder.text.setVisibility(View.VISIBLE);
            holder.text.setText(Html.fromHtml(reply.get(reply.size() - 1).getMessage()));
        }else{
            holder.text.setVisibility(View.GONE);
        }
        float price = threadListData.get(position).getPrice();
        // A price of exactly 0 hides the price view.
        if (price == 0){
            holder.price.setVisibility(View.GONE);
        }else{
            holder.price.setVisibility(View.VISIBLE);
            // A positive cashRate shows the absolute price divided by it, to two decimals; for
            // example 250 with a rate of 100 gives "￥2.50元". Otherwise the float is printed
            // followed by rewardUnit, so 250 shows as "250.0" plus the unit.
            if (cashRate > 0){
                Log.d("tag", "getView: " + cashRate);
                holder.price.setText("￥" + String.format("%.2f", Math.abs(price) / cashRate) + "元");
            }else{
                holder.price.setText(price + rewardUnit);
            }
        }
        return convertView;
    }
    private class ViewHolder{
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
