/*
 * Shows forum categories as rows in a RecyclerView. Each row has the category name, a toggle icon
 * and a grid of its forums filled by ForumBlockAdapter. The data list is replaced as a whole
 * through the constructor or updateRecycler. Every bind creates the row's grid adapter and toggle
 * listener again.
 */
package com.telsalia.task.activity.tasklist;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsalia.task.R;
import com.telsalia.task.activity.forum.ForumBlockAdapter;
import com.telsalia.task.entity.CatlistBean;
import com.telsalia.task.view.MyGridView;

import java.util.ArrayList;
import java.util.List;

public class TaskForumAdapter extends RecyclerView.Adapter {
    private Context mContext;
    /**
     * Starts empty, so a null list from the caller gives zero rows instead of a null list.
     */
    private List<CatlistBean> blockData = new ArrayList<>();

    TaskForumAdapter(Context mContext, List<CatlistBean> blockData) {
        this.mContext = mContext;
        if (blockData != null) {
            this.blockData = blockData;
        }
    }

    /**
     * A null argument keeps the current list but still notifies, so every row binds again with the
     * old data.
     */
    public void updateRecycler(List<CatlistBean> blockData) {
        if (blockData != null) {
            this.blockData = blockData;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return blockData.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new TaskForumViewHolder(LayoutInflater.from(mContext).inflate(R.layout.recycler_forum_block, null, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        TaskForumViewHolder viewHolder = (TaskForumViewHolder) holder;
        viewHolder.setData(position);
    }

    class TaskForumViewHolder extends RecyclerView.ViewHolder {

        private TextView blockName;
        private ImageView blockSwitch;
        private MyGridView blockGrid;

        private TaskForumViewHolder(View itemView) {
            super(itemView);
            blockName = (TextView) itemView.findViewById(R.id.blockName);
            blockSwitch = (ImageView) itemView.findViewById(R.id.blockSwitch);
            blockGrid = (MyGridView) itemView.findViewById(R.id.blockGrid);
        }

        /**
         * Each bind resets the grid to visible and the icon to open, because holders are recycled
         * and could otherwise carry another block's collapsed state. The toggle state is not
         * stored, so a collapsed row scrolled away and back appears open again.
         */
        public void setData(int position) {
            if (blockData != null) {
                blockName.setText(blockData.get(position).getName());
                blockGrid.setVisibility(View.VISIBLE);
                blockSwitch.setImageResource(R.drawable.bbs_block_open);
                blockSwitch.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (blockGrid.getVisibility() == View.VISIBLE) {
                            blockGrid.setVisibility(View.GONE);
                            blockSwitch.setImageResource(R.drawable.bbs_block_close);
                        } else {
                            blockGrid.setVisibility(View.VISIBLE);
                            blockSwitch.setImageResource(R.drawable.bbs_block_open);
                        }
                    }
                });
                // The block's own forum list fills the grid, and the row position is passed along
                // with it.
                ForumBlockAdapter forumBlockAdapter = new ForumBlockAdapter(mContext, blockData.get(position).getForumlist(), position);
                blockGrid.setAdapter(forumBlockAdapter);
            }
        }
    }

}
