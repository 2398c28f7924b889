/*
 * Feeds a list view with the posts of one forum thread, one row per entry of postListData, bound
 * by position. getView reuses rows through a ViewHolder. It fills each row with the avatar loaded
 * by author id, the author name, the date, the rich-text message and a floor label. It also
 * attaches three click actions: reply opens PostForumActivity for a result, report opens a dialog
 * on ViewThreadActivity, and the avatar opens UserShopActivity. The reply and report actions cast
 * mContext to ViewThreadActivity, so the adapter must be built with that activity as its context.
 * updateAdapter replaces the whole list and triggers a redraw.
 */
package com.telsalia.task.activity.forum;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.telsalia.task.R;
import com.telsalia.task.activity.PostForumActivity;
import com.telsalia.task.activity.shop.UserShopActivity;
import com.telsalia.task.base.Function;
import com.telsalia.task.view.RichTextView;

import java.util.ArrayList;
import java.util.List;

public class ViewThreadAdapter extends BaseAdapter {

    private Context mContext;
    private String fid;
    /**
     * Starts as an empty list, so when the constructor gets null, getCount returns 0 instead of
     * failing. A non-null list is stored as the same reference the caller passed in.
     */
    private List<ViewThreadData.VariablesBean.PostlistBean> postListData = new ArrayList<>();

    public ViewThreadAdapter(Context mContext, String fid, List<ViewThreadData.VariablesBean.PostlistBean> postListData) {
        this.mContext = mContext;
        this.fid = fid;
        if (postListData != null) {
            this.postListData = postListData;
        }
    }

    /**
     * A null argument is ignored and the current rows stay on screen. Otherwise the list reference
     * is swapped and notifyDataSetChanged makes the list view call getView again.
     */
    public void updateAdapter(List<ViewThreadData.VariablesBean.PostlistBean> postListData) {
        if (postListData != null) {
            this.postListData = postListData;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return postListData.size();
    }

    /**
     * Every row reports a null item and id 0; rows are bound straight from postListData by
     * position instead.
     */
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
        // The first inflation caches the child views in the row's tag. A recycled row may have
        // shown another post, so every view and every click listener below must be set again on
        // each call.
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_view_thread, null);
            holder.avatar = (ImageView) convertView.findViewById(R.id.avatar);
            holder.uid = (TextView) convertView.findViewById(R.id.uid);
            holder.date = (TextView) convertView.findViewById(R.id.date);
            holder.text = (RichTextView) convertView.findViewById(R.id.text);
            holder.floor = (TextView) convertView.findViewById(R.id.floor);
            holder.report = (TextView) convertView.findViewById(R.id.report);
            holder.reply = (TextView) convertView.findViewById(R.id.reply);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // 加载头像
        Picasso.with(mContext).load("https://forum.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid="+postListData.get(position).getAuthorid()).placeholder(R.drawable.empty_avatar).into(holder.avatar);
        // A numeric author name is passed through Function.getStarString with 3 and 7 before
        // display. The reply title below applies the same rule, so the @-mention matches the shown
        // name.
        if (Function.isNumeric(postListData.get(position).getAuthor())) {
            holder.uid.setText(Function.getStarString(postListData.get(position).getAuthor(), 3, 7));
        } else {
            holder.uid.setText(postListData.get(position).getAuthor());
        }
        // The dateline is parsed as HTML, so any markup in it is rendered rather than shown as raw
        // text.
        holder.date.setText(Html.fromHtml(postListData.get(position).getDateline()));
        holder.text.setRichText(postListData.get(position).getMessage());
        // Positions 0 to 2 get fixed labels. From position 3 on, the label is the raw position
        // plus 楼, for example position 5 shows "5楼".
        switch (position) {
            case 0:
                holder.floor.setText("沙发");
                break;
            case 1:
                holder.floor.setText("板凳");
                break;
            case 2:
                holder.floor.setText("地板");
                break;
            default:
                holder.floor.setText(position+"楼");
                break;
        }
        // Each listener captures this call's final position, which is why the listeners are
        // rebuilt on every bind instead of only when the row is inflated.
        holder.reply.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The reply screen gets mode "reply", the forum id from the constructor, this
                // post's thread id and an "@name" title. It is started through ViewThreadActivity
                // with request code 0, so that activity receives the result.
                Intent intent = new Intent(mContext, PostForumActivity.class);
                intent.putExtra("mode", "reply");
                intent.putExtra("fid", fid);
                intent.putExtra("tid", postListData.get(position).getTid());
                if (Function.isNumeric(postListData.get(position).getAuthor())) {
                    intent.putExtra("title", "@"+Function.getStarString(postListData.get(position).getAuthor(), 3, 7));
                } else {
                    intent.putExtra("title", "@"+postListData.get(position).getAuthor());
                }
                ((ViewThreadActivity) mContext).startActivityForResult(intent, 0);
            }
        });
        // Passes the post id (pid), not the thread id, so the report concerns this single post.
        holder.report.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ViewThreadActivity) mContext).showReportDialog(postListData.get(position).getPid());
            }
        });
        // Opens the author's shop page with the author id as touid. This uses plain startActivity
        // on mContext, so unlike reply and report it needs no activity cast.
        holder.avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, UserShopActivity.class);
                intent.putExtra("touid", postListData.get(position).getAuthorid());
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }

    /**
     * Caches the row's child views so recycled rows skip the findViewById lookups.
     */
    private class ViewHolder {
        private ImageView avatar;
        private TextView uid, date, floor, report, reply;
        private RichTextView text;
    }
}
