/*
 * Fills a list of hot forum threads from a ForumBean list, and each row keeps its child views in a
 * ViewHolder stored in its tag. getCount reports the list size. getView binds the author's avatar
 * and id, the view count, the subject and the formatted last-post time, then shows either a price
 * or a reply count. Tapping a row opens the thread in the in-app browser through Jump. The
 * constructor keeps the caller's list as given, so rows read from that same list.
 */
package com.telsalia.task.activity.main;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.telsalia.task.R;
import com.telsalia.task.base.Function;
import com.telsalia.task.base.Jump;
import com.telsalia.task.data.CommonData;

import java.util.ArrayList;
import java.util.List;

/**
 * 主界面-论坛Adapter
 */
public class HomeAdapterForum extends BaseAdapter {

    private Context mContext;
    /**
     * Starts as an empty list so that a null list from the constructor still gives getCount a size
     * of 0 instead of failing.
     */
    private List<CommonData.ForumBean> forumData = new ArrayList<>();

    HomeAdapterForum(Context context, List<CommonData.ForumBean> list) {
        mContext = context;
        //数据为空时保留空列表
        if (list != null) {
            forumData = list;
        }
    }

    @Override
    public int getCount() {
        // The row count follows the list size, so an empty or null-supplied list produces no rows
        // at all.
        return forumData.size();
    }

    @Override
    public Object getItem(int position) {
        // Items are not exposed through the adapter; getView reads forumData directly by position
        // instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A null convertView means no recycled row is available, so one is inflated and its child
        // views are looked up once and kept in the tag for later binds.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_forum_hot, null);
            holder.item = convertView.findViewById(R.id.item);
            holder.userAvatar = convertView.findViewById(R.id.userAvatar);
            holder.username = convertView.findViewById(R.id.username);
            holder.views = convertView.findViewById(R.id.views);
            holder.title = convertView.findViewById(R.id.title);
            holder.text = convertView.findViewById(R.id.text);
            holder.price = convertView.findViewById(R.id.price);
            holder.replies = convertView.findViewById(R.id.replies);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // The avatar is requested by author id, and Picasso loads it asynchronously into the
        // possibly recycled ImageView.
        Picasso.with(mContext)
                .load("https://api.sample-site.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + forumData.get(position).getAuthorid())
                .into(holder.userAvatar);
        holder.username.setText("UID: " + forumData.get(position).getAuthorid());
        holder.views.setText("人气" + forumData.get(position).getViews());
        holder.title.setText(forumData.get(position).getSubject());
        // The last-post value goes to Function.timeFormat with a year-to-second pattern, and the
        // result is shown in the text field.
        holder.text.setText(Function.timeFormat("yyyy-MM-dd HH:mm:ss", forumData.get(position).getLastpost()));
        //价格大于0 显示价格否则显示评论数
        if (forumData.get(position).getPrice() != null && Float.valueOf(forumData.get(position).getPrice()) > 0) {
            holder.price.setVisibility(View.VISIBLE);
            holder.replies.setVisibility(View.GONE);
            holder.price.setText("¥" + forumData.get(position).getPrice() + "元");
        } else {
            holder.replies.setVisibility(View.VISIBLE);
            holder.price.setVisibility(View.GONE);
            holder.replies.setText(forumData.get(position).getReplies());
        }
        // The listener is set again on every bind so that a recycled row opens the thread for its
        // current position, with "帖子内容" as the page title.
        holder.item.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Jump.browser(mContext, "帖子内容", "https://web.sample-site.example/forum.php?mod=viewthread&tid=" + forumData.get(position).getTid(), null);
            }
        });
        return convertView;
    }

    /**
     * Holds the child views found once per inflated row and is stored in that row's tag.
     */
    private class ViewHolder {
        private LinearLayout item;
        private ImageView userAvatar;
        private TextView username;
        private TextView views;
        private TextView title;
        private TextView text;
        private TextView price;
        private TextView replies;
    }

}
