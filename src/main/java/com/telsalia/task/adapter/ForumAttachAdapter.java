/*
 * Lists uploaded attachment images and lets the hosting activity pick or toggle them. The mode
 * string decides the row layout and what a tap does. In "task" and "logs" mode a tap hands the
 * position to SelectImageActivity. Any other mode shows a selected-flag overlay, reports taps to
 * PostForumActivity and offers a delete button. Deleting calls the server and, on a success
 * message, drops the item from attachDataList and rebinds. Because of these casts, mContext must
 * be the activity that matches the mode in use.
 */
package com.telsalia.task.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.squareup.picasso.Picasso;
import com.telsalia.task.R;
import com.telsalia.task.activity.PostForumActivity;
import com.telsalia.task.activity.SelectImageActivity;
import com.telsalia.task.base.HTTP;
import com.telsalia.task.data.ForumAttachData;
import com.telsalia.task.entity.MessageEntity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

public class ForumAttachAdapter extends RecyclerView.Adapter {
    private Context mContext;
    private List<ForumAttachData.ListBean> attachDataList = new ArrayList<>();
    /**
     * Compared with equals in several places, so it must not be null.
     */
    private String mode;

    public ForumAttachAdapter(Context mContext, List<ForumAttachData.ListBean> attachDataList, String mode) {
        this.mContext = mContext;
        this.mode = mode;
        if (attachDataList != null) this.attachDataList = attachDataList;
    }

    /**
     * A null list keeps the old data but still triggers a rebind.
     */
    public void updateRecycler(List<ForumAttachData.ListBean> attachDataList) {
        if (attachDataList != null) this.attachDataList = attachDataList;
        this.notifyDataSetChanged();
    }


    @Override
    public int getItemCount() {
        return attachDataList.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Only "task" uses the task layout; "logs" and every other mode share
        // recycler_forum_attach.
        if (mode.equals("task")) {
            return new ForumAttachViewHolder(LayoutInflater.from(mContext).inflate(R.layout.recycler_forum_attach_task, null, false));
        } else {
            return new ForumAttachViewHolder(LayoutInflater.from(mContext).inflate(R.layout.recycler_forum_attach, null, false));
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
        ForumAttachViewHolder forumAttachHolder = (ForumAttachViewHolder) holder;
        forumAttachHolder.setData(position);
    }

    class ForumAttachViewHolder extends RecyclerView.ViewHolder {
        private ImageView attach;
        private ImageView flag;
        private TextView delete;

        public ForumAttachViewHolder(View itemView) {
            super(itemView);
            attach = (ImageView) itemView.findViewById(R.id.attach);
            flag = (ImageView) itemView.findViewById(R.id.flag);
            delete = (TextView) itemView.findViewById(R.id.delete);
        }

        public void setData(final int position) {
            if (attachDataList != null) {
                if (mode.equals("task") || mode.equals("logs")) {
                    flag.setVisibility(View.GONE);
                    // An attachment that already holds a full address starting with "http" loads
                    // as given. A relative path is joined to the site root.
                    if (attachDataList.get(position).getAttachment().startsWith("http")) {
                        Picasso.with(mContext).load(attachDataList.get(position).getAttachment()).into(attach);
                    } else {
                        Picasso.with(mContext).load("https://task.example/" + attachDataList.get(position).getAttachment()).into(attach);
                    }
                    attach.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((SelectImageActivity) mContext).selectAttach(position);
                        }
                    });
                } else {
                    // In this mode the attachment is always treated as a path under the forum
                    // attachment folder.
                    Picasso.with(mContext).load("https://api.example/data/attachment/forum/" + attachDataList.get(position).getAttachment()).into(attach);
                    // A flag of "1" marks the attachment as selected. Null or any other value
                    // shows it as unselected.
                    if (attachDataList.get(position).getFlag() != null && attachDataList.get(position).getFlag().equals("1")) {
                        flag.setVisibility(View.VISIBLE);
                    } else {
                        flag.setVisibility(View.GONE);
                    }
                    attach.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Only the overlay on screen is flipped and the stored flag is left as
                            // it is. Both branches call addAttach with the same position, so the
                            // activity tracks the selection.
                            if (attachDataList.get(position).getFlag() != null && attachDataList.get(position).getFlag().equals("1")) {
                                flag.setVisibility(View.GONE);
                                ((PostForumActivity) mContext).addAttach(position);
                            } else {
                                flag.setVisibility(View.VISIBLE);
                                ((PostForumActivity) mContext).addAttach(position);
                            }
                        }
                    });
                    delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteForumAttach(position);
                        }
                    });
                }
            }

        }

        private void deleteForumAttach(final int position) {
            //删除论坛附件
            final ForumAttachData.ListBean item = attachDataList.get(position);
            Request request = new Request.Builder()
                    .url("https://api.example/plugin.php?id=yz_base:index&ac=attach&mobile=2&m=delete&aid=" + attachDataList.get(position).getAid())
                    .build();
            HTTP.onRequest(request, new HTTP.OnCallBack() {
                @Override
                public void onError(Call call, IOException e) {
                    // A transport failure only shows a toast and leaves the list unchanged.
                    Toast.makeText(mContext, "网络请求失败！", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(Call call, String json) throws IOException {
                    Log.d("tag", "onSuccess: json" + json);
                    MessageEntity message = JSON.parseObject(json, MessageEntity.class);
                    if (message != null) {
                        // The server's message text is shown whatever the outcome.
                        Toast.makeText(mContext, message.getMessagestr(), Toast.LENGTH_SHORT).show();
                        // Only a messageval of exactly "success" removes the row, and
                        // getMessageval must not be null here.
                        if (message.getMessageval().equals("success")) {
                            attachDataList.remove(item);
                            notifyDataSetChanged();
                        }
                    }
                }
            });
        }
    }

}
