/*
 * Feeds a RecyclerView whose first row is a grid of forum sections and whose other rows are forum
 * thread summaries. Position 0 maps to BBSViewHolder, which fetches the section index over HTTP
 * once per holder and fills a GridLayout. Every later position maps to BlockViewHolder and is
 * shifted back by HEADER_NUM to index dataForumBlocks. Tapping a section icon or a thread row
 * opens WebBrowserActivity with a page address built from that item's data. updateAdapter swaps in
 * a new thread list and rebinds every row.
 */
package com.telsalia.task.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.squareup.picasso.Picasso;
import com.telsalia.task.R;
import com.telsalia.task.activity.WebBrowserActivity;
import com.telsalia.task.base.HTTP;
import com.telsalia.task.data.ForumBlockData;
import com.telsalia.task.data.ForumIndexData;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

public class ForumAdapter extends RecyclerView.Adapter {
    private static final int TYPE_FORUM_INDEX = 0;
    private static final int TYPE_FORUM_BLOCK = 1;
    /**
     * Number of header rows ahead of the thread list. getItemCount adds it and onBindViewHolder
     * subtracts it, so both stay in step.
     */
    private static final int HEADER_NUM = 1;
    private Context mContext;
    /**
     * Starts empty so getItemCount still works when the constructor receives null.
     */
    private List<ForumBlockData.VariablesEntity.BlockEntity> dataForumBlocks = new ArrayList<>();
    private boolean initHeader = true;

    public ForumAdapter(Context context, List<ForumBlockData.VariablesEntity.BlockEntity> dataForumBlocks) {
        this.mContext = context;
        if (dataForumBlocks != null) this.dataForumBlocks = dataForumBlocks;
    }

    /**
     * A null list is ignored and the current rows stay. Otherwise the given list is kept by
     * reference and all rows, header included, are rebound.
     */
    public void updateAdapter(List<ForumBlockData.VariablesEntity.BlockEntity> dataForumBlocks) {
        if (dataForumBlocks != null) {
            initHeader = false;
            this.dataForumBlocks = dataForumBlocks;
            notifyDataSetChanged();
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Any view type other than TYPE_FORUM_INDEX gets the thread row layout. That is why
        // getItemViewType can return the raw position for thread rows.
        if (viewType == TYPE_FORUM_INDEX) {
            return new BBSViewHolder(View.inflate(mContext, R.layout.recycler_forum_index, null));
        }
        return new BlockViewHolder(View.inflate(mContext, R.layout.recycler_forum_block, null));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (position == 0) {
            BBSViewHolder bbsHolder = (BBSViewHolder) holder;
            bbsHolder.getData();
        } else {
            BlockViewHolder blockHolder = (BlockViewHolder) holder;
            // Row 1 shows dataForumBlocks index 0, row 2 shows index 1, and so on.
            blockHolder.setData(position-HEADER_NUM);
        }
    }

    @Override
    public int getItemCount() {
        // A list of 10 threads gives 11 rows: the section grid plus the threads.
        return dataForumBlocks.size() + HEADER_NUM;
    }

    @Override
    public int getItemViewType(int position) {
        if (position == 0) return TYPE_FORUM_INDEX;
        // Returns the position itself, so each thread row has its own view type.
        // onCreateViewHolder still treats all of them alike.
        return position;
    }

    class BlockViewHolder extends RecyclerView.ViewHolder {
        private ImageView userAvatar;
        private TextView username;
        private TextView forumViews;
        private TextView forumReplies;
        private TextView forumTitle;
        private TextView forumText;
        private TextView lastPost;
        private TextView recommends;
        private String dataString;
        private LinearLayout mainContent;

        public BlockViewHolder(View itemView) {
            super(itemView);
            userAvatar = (ImageView) itemView.findViewById(R.id.userAvatar);
            username = (TextView) itemView.findViewById(R.id.username);
            forumViews = (TextView) itemView.findViewById(R.id.forumViews);
            forumReplies = (TextView) itemView.findViewById(R.id.forumReplies);
            forumTitle = (TextView) itemView.findViewById(R.id.forumTitle);
            forumText = (TextView) itemView.findViewById(R.id.forumText);
            lastPost = (TextView) itemView.findViewById(R.id.lastPost);
            recommends = (TextView) itemView.findViewById(R.id.recommends);
            mainContent = (LinearLayout) itemView.findViewById(R.id.mainContent);
        }

        public void setData(final int position) {
            // getLastpost is in seconds. Multiplying by 1000L in long arithmetic gives the
            // milliseconds Date expects, and the result is formatted in the device's default time
            // zone.
            dataString = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(dataForumBlocks.get(position).getFields().getLastpost() * 1000L));
            //加载头像
            Picasso.with(mContext).
                    load("https://task.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + dataForumBlocks.get(position).getFields().getAvatar_middle()).
                    into(userAvatar);
            //加载用户名
            username.setText(dataForumBlocks.get(position).getFields().getAuthor());
            //加载浏览次数
            forumViews.setText(dataForumBlocks.get(position).getFields().getViews() + "次阅读");
            //回复次数
            forumReplies.setText(dataForumBlocks.get(position).getFields().getReplies() + "个评论");
            //帖子标题
            forumTitle.setText(dataForumBlocks.get(position).getFields().getFulltitle());
            //帖子内容摘要
            forumText.setText(dataForumBlocks.get(position).getSummary());
            //最后回复时间
            lastPost.setText(dataString);
            //帖子热度
            recommends.setText(dataForumBlocks.get(position).getFields().getRecommends() + "热度");
            //打开内容链接
            mainContent.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, WebBrowserActivity.class);
                    intent.putExtra("browserType", "default");
                    intent.putExtra("browserTitle", "帖子内容");
                    // The list is read at tap time, using the index captured when the row was
                    // bound.
                    intent.putExtra("browserAddress", "https://task.example/" + dataForumBlocks.get(position).getUrl());
                    mContext.startActivity(intent);
                }
            });
        }
    }

    class BBSViewHolder extends RecyclerView.ViewHolder {
        /**
         * Number of grid cells per row; each cell gets width / column pixels.
         */
        private int column = 4;
        private GridLayout bbsForumIndex;
        /**
         * Cached section index. Once it is set, getData skips the network call for this holder.
         */
        private ForumIndexData forumIndexData;

        public BBSViewHolder(View itemView) {
            super(itemView);
            bbsForumIndex = (GridLayout) itemView.findViewById(R.id.bbsForumIndex);
        }

        /**
         * Only requests when nothing is cached. A failed request is ignored and leaves the grid
         * empty.
         */
        public void getData() {
            //获取版块
            if (forumIndexData == null) {
                HTTP.onRequest(new Request.Builder().url("https://api.example/api/mobile/index.php?version=5&module=forumindex&mobile=2").build(), new HTTP.OnCallBack() {
                    @Override
                    public void onError(Call call, IOException e) {
                    }

                    @Override
                    public void onSuccess(Call call, final String json) throws IOException {
                        // Parses the response and builds the grid right away inside the callback.
                        forumIndexData = JSON.parseObject(json, ForumIndexData.class);
                        setData();
                    }
                });
            }
        }

        public void setData() {
            if (forumIndexData != null) {
                // Clears earlier cells so a rebuild does not add the sections twice.
                bbsForumIndex.removeAllViews();
                // The width is read when the grid is built, e.g. 1080 px gives four 270 px cells;
                // a width of 0 gives zero-width cells.
                int width = bbsForumIndex.getWidth();
                for (int i = 0; i < forumIndexData.getVariables().getForumlist().size(); i++) {
                    View itemView = View.inflate(mContext, R.layout.item_forum_index, null);
                    TextView forumName = (TextView) itemView.findViewById(R.id.forumName);
                    ImageView forumIcon = (ImageView) itemView.findViewById(R.id.forumIcon);
                    forumName.setText(forumIndexData.getVariables().getForumlist().get(i).getName());
                    Picasso.with(mContext).load(forumIndexData.getVariables().getForumlist().get(i).getIcon()).into(forumIcon);
                    // Copies the loop counter into a final local so the click listener can read
                    // it.
                    final int index = i;
                    forumIcon.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Intent intent = new Intent(mContext, WebBrowserActivity.class);
                            intent.putExtra("browserType", "default");
                            intent.putExtra("browserTitle", forumIndexData.getVariables().getForumlist().get(index).getName());
                            intent.putExtra("browserAddress", "https://task.example/forum.php?mod=forumdisplay&fid=" + forumIndexData.getVariables().getForumlist().get(index).getFid());
                            mContext.startActivity(intent);
                        }
                    });
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width / column, ViewGroup.LayoutParams.WRAP_CONTENT);
                    bbsForumIndex.addView(itemView, params);
                }
            }
        }
    }


}
