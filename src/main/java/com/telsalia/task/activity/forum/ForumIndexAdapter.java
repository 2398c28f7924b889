package com.telsalia.task.activity.forum;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.telsalia.task.R;
import com.telsalia.task.data.ForumIndexData;

import java.util.ArrayList;
import java.util.List;

/**
 * The boards of the forum index (forumindex's forumlist), one row each as in the board grid; a tap
 * opens ForumDisplayActivity with the "blockName" and "fid" extras it reads.
 */
public class ForumIndexAdapter extends RecyclerView.Adapter<ForumIndexAdapter.BlockViewHolder> {
    private Context mContext;
    private List<ForumIndexData.VariablesEntity.ForumlistEntity> forumList = new ArrayList<>();

    public ForumIndexAdapter(Context context, ForumIndexData forumIndexData) {
        this.mContext = context;
        updateRecycler(forumIndexData);
    }

    public void updateRecycler(ForumIndexData forumIndexData) {
        if (forumIndexData != null) {
            forumList = forumIndexData.getVariables().getForumlist();
            notifyDataSetChanged();
        }
    }

    @Override
    public BlockViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new BlockViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_forum_block, parent, false));
    }

    @Override
    public void onBindViewHolder(BlockViewHolder holder, int position) {
        final ForumIndexData.VariablesEntity.ForumlistEntity forum = forumList.get(position);
        Picasso.with(mContext).load(forum.getIcon()).into(holder.icon);
        holder.name.setText(forum.getName());
        holder.description.setText(forum.getDescription());
        holder.blockBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ForumDisplayActivity.class);
                intent.putExtra("blockName", forum.getName());
                intent.putExtra("fid", forum.getFid());
                mContext.startActivity(intent);
            }
        });
    }

    @Override
    public int getItemCount() {
        return forumList.size();
    }

    class BlockViewHolder extends RecyclerView.ViewHolder {
        private RelativeLayout blockBox;
        private ImageView icon;
        private TextView name;
        private TextView description;

        BlockViewHolder(View itemView) {
            super(itemView);
            blockBox = (RelativeLayout) itemView.findViewById(R.id.blockBox);
            icon = (ImageView) itemView.findViewById(R.id.icon);
            name = (TextView) itemView.findViewById(R.id.name);
            description = (TextView) itemView.findViewById(R.id.description);
        }
    }
}
