/*
 * Shows attachment images in a RecyclerView, with behaviour chosen by the mode string given at
 * construction. In "task" and "logs" modes, images load from an absolute URL or from a path
 * relative to the site root. In those modes a tap passes the row position to the hosting
 * SelectImageActivity. In any other mode, a tap toggles a per-item selection flag and reports the
 * position to the hosting PostForumActivity's addAttach. In that mode a delete button also asks
 * the server to delete the attachment and drops the row when the reply says "success". The click
 * handlers cast the Context, so it must be the activity type that matches the mode.
 */
package com.telsalia.task.activity.forum;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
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
import com.telsalia.task.base.ApiError;
import com.telsalia.task.base.ApiUtils;
import com.telsalia.task.entity.MessageEntity;

import java.util.ArrayList;
import java.util.List;

public class ForumAttachAdapter extends RecyclerView.Adapter{
    private Context mContext;
    private String mode;
    /**
     * Starts as an empty list so getItemCount returns 0 rather than failing when the caller passes
     * null.
     */
    private List<ForumAttachData.ListBean> attachDataList = new ArrayList<>();

    public ForumAttachAdapter(Context context, List<ForumAttachData.ListBean> attachDataList, String mode){
        this.mContext = context;
        this.mode = mode;
        if (attachDataList != null){
            // The caller's list object itself is kept, so flag changes and removals made here are
            // visible through the caller's reference too.
            this.attachDataList = attachDataList;
        }
    }

    /**
     * A null argument keeps the current list, but the view is still refreshed.
     */
    public void updateRecycler(List<ForumAttachData.ListBean> attachDataList){
        if (attachDataList != null){
            this.attachDataList = attachDataList;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return attachDataList.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // mode must be non-null, because equals is called on it here and on every bind; "task"
        // gets its own row layout and every other mode shares one.
        if (mode.equals("task")){
            // Inflating with a null parent means the layout parameters declared on the row's root
            // element are not applied.
            return new ForumAttachViewHolder(LayoutInflater.from(mContext).inflate(R.layout.recycler_forum_attach_task, null, false));
        }else{
            return new ForumAttachViewHolder(LayoutInflater.from(mContext).inflate(R.layout.recycler_forum_attach, null, false));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ForumAttachViewHolder viewHolder = (ForumAttachViewHolder) holder;
        viewHolder.setData(position);
    }

    private class ForumAttachViewHolder extends RecyclerView.ViewHolder{
        private ImageView attach;
        private ImageView flag;
        private TextView delete;

        private ForumAttachViewHolder(View itemView) {
            super(itemView);
            attach = (ImageView) itemView.findViewById(R.id.attach);
            flag = (ImageView) itemView.findViewById(R.id.flag);
            delete = (TextView) itemView.findViewById(R.id.delete);
        }
        /**
         * Listeners capture the position as it was at bind time, and the list is read through that
         * index when they fire.
         */
        public void setData(final int position){
            if (attachDataList != null){
                if (!mode.equals("task") && !mode.equals("logs")){
                    Picasso.with(mContext).load(attachDataList.get(position).getAttachment()).into(attach);
                    // Only the string "1" counts as selected; null or any other value shows the
                    // row unselected.
                    if (attachDataList.get(position).getFlag() != null && attachDataList.get(position).getFlag().equals("1")){
                        flag.setVisibility(View.VISIBLE);
                    }else{
                        flag.setVisibility(View.GONE);
                    }
                    attach.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The stored flag follows the selection addAttach toggles.
                            if (attachDataList.get(position).getFlag() != null && attachDataList.get(position).getFlag().equals("1")){
                                attachDataList.get(position).setFlag("0");
                                flag.setVisibility(View.GONE);
                                ((PostForumActivity)mContext).addAttach(position);
                            }else{
                                attachDataList.get(position).setFlag("1");
                                flag.setVisibility(View.VISIBLE);
                                ((PostForumActivity)mContext).addAttach(position);
                            }
                        }
                    });
                    delete.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            deleteForumAttach(position);
                        }
                    });
                }else{
                    flag.setVisibility(View.GONE);
                    if (attachDataList.get(position).getAttachment().startsWith("http")){
                        Picasso.with(mContext).load(attachDataList.get(position).getAttachment()).into(attach);
                    }else{
                        Picasso.with(mContext).load("https://task.app.example/" + attachDataList.get(position).getAttachment()).into(attach);
                    }
                    attach.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            ((SelectImageActivity)mContext).selectAttach(position);
                        }
                    });
                }
            }
        }
        /**
         * The item object is captured before the request, so a successful reply removes that
         * object rather than whatever sits at the index once the reply arrives.
         */
        private void deleteForumAttach(final int position) {
            final ForumAttachData.ListBean item = attachDataList.get(position);
            ApiUtils.get("https://api.app.example/plugin.php?id=yz_base:index&ac=attach&mobile=2&m=delete&aid=" + attachDataList.get(position).getAid(), null, new ApiUtils.onDisposeListener() {
                @Override
                public void onBefore(String url) {

                }

                @Override
                public void onFailure(int code) {
                    ApiError.showError(mContext, code);
                }

                @Override
                public void onSuccess(String json) {
                    MessageEntity messageEntity = JSON.parseObject(json, MessageEntity.class);
                    if (messageEntity != null){
                        Toast.makeText(mContext, messageEntity.getMessagestr(), Toast.LENGTH_SHORT).show();
                        // Any reply other than "success" only shows the server's message and
                        // leaves the list as it was.
                        if (messageEntity.getMessageval().equals("success")){
                            attachDataList.remove(item);
                            notifyDataSetChanged();
                        }
                    }
                }
            });
        }
    }
}
