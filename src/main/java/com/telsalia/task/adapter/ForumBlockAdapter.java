/*
 * ListView adapter that shows forum thread summaries with the same row layout and fields as the
 * thread rows in ForumAdapter, but without click handling. getView reuses recycled rows through a
 * ViewHolder kept in the view's tag. It then fills every field again from dataForumBlocks, so no
 * value from an earlier row carries over.
 */
package com.telsalia.task.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.telsalia.task.R;
import com.telsalia.task.data.ForumBlockData;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class ForumBlockAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Kept as passed. A null list makes getCount throw, so callers must supply one.
     */
    private List<ForumBlockData.VariablesEntity.BlockEntity> dataForumBlocks;
    private String dataString;

    public ForumBlockAdapter(Context context, List<ForumBlockData.VariablesEntity.BlockEntity> dataForumBlocks) {
        this.mContext = context;
        this.dataForumBlocks = dataForumBlocks;
    }

    @Override
    public int getCount() {
        return dataForumBlocks.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns null, and getItemId returns 0, so callers cannot look items up through these
        // methods.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A new row is inflated only when ListView has none to recycle. The holder is stored as
        // the tag so the else branch can fetch it again.
        if (convertView == null) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.recycler_forum_block, null);
            holder = new ViewHolder();
            holder.userAvatar = (ImageView) view.findViewById(R.id.userAvatar);
            holder.username = (TextView) view.findViewById(R.id.username);
            holder.forumViews = (TextView) view.findViewById(R.id.forumViews);
            holder.forumReplies = (TextView) view.findViewById(R.id.forumReplies);
            holder.forumTitle = (TextView) view.findViewById(R.id.forumTitle);
            holder.forumText = (TextView) view.findViewById(R.id.forumText);
            holder.lastPost = (TextView) view.findViewById(R.id.lastPost);
            holder.recommends = (TextView) view.findViewById(R.id.recommends);
            view.setTag(holder);
            convertView = view;
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Lastpost is in seconds. The 1000L factor keeps the multiplication in long, so a large
        // timestamp does not overflow int before it becomes milliseconds.
        dataString = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(dataForumBlocks.get(position).getFields().getLastpost() * 1000L));
        Picasso.with(mContext).
                load("https://task.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + dataForumBlocks.get(position).getFields().getAvatar_middle()).
                into(holder.userAvatar);
        holder.username.setText(dataForumBlocks.get(position).getFields().getAuthor());
        holder.forumViews.setText(dataForumBlocks.get(position).getFields().getViews() + "次阅读");
        holder.forumReplies.setText(dataForumBlocks.get(position).getFields().getReplies() + "个评论");
        holder.forumTitle.setText(dataForumBlocks.get(position).getFields().getFulltitle());
        holder.forumText.setText(dataForumBlocks.get(position).getSummary());
        holder.lastPost.setText(dataString);
        holder.recommends.setText(dataForumBlocks.get(position).getFields().getRecommends() + "热度");
        Log.d("tag", "getView: position=" + position);
        return convertView;
    }

    /**
     * Caches the row's child views so findViewById runs once per inflated row.
     */
    public final class ViewHolder {
        public ImageView userAvatar;
        public TextView username;
        public TextView forumViews;
        public TextView forumReplies;
        public TextView forumTitle;
        public TextView forumText;
        public TextView lastPost;
        public TextView recommends;
    }
}
