/*
 * Shows followed users in a RecyclerView. Each cell has an avatar and the followed uid, and
 * tapping it opens UserShopActivity for that uid. onBindViewHolder passes the position to the
 * holder's setData. setData reads the adapter's list directly, so each holder shows the adapter's
 * current data rather than a copy of its own.
 */
package com.telsalia.task.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.telsalia.task.R;
import com.telsalia.task.activity.shop.UserShopActivity;
import com.telsalia.task.data.FollowData;

import java.util.ArrayList;
import java.util.List;

public class FollowUserAdapter extends RecyclerView.Adapter {

    private Context mContext;
    private List<FollowData.VariablesBean.FollowBean> followUserData = new ArrayList<>();

    public FollowUserAdapter(Context context, List<FollowData.VariablesBean.FollowBean> followData) {
        mContext = context;
        if (followData != null) {
            followUserData = followData;
        }
    }

    /**
     * A null list keeps the old data, but the view is redrawn in either case.
     */
    public void updateRecycler(List<FollowData.VariablesBean.FollowBean> beans) {
        if (beans != null) {
            followUserData = beans;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return followUserData.size();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Because it is inflated with a null parent, the inflater does not apply the item root's
        // layout params.
        View itemView = LayoutInflater.from(mContext).inflate(R.layout.recycler_task_follow, null, false);
        return new FollowUserAdapter.FollowUserViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only creates FollowUserViewHolder instances.
        FollowUserAdapter.FollowUserViewHolder userViewHolder = (FollowUserAdapter.FollowUserViewHolder) holder;
        userViewHolder.setData(position);
    }

    class FollowUserViewHolder extends RecyclerView.ViewHolder {

        private ImageView userAvatar;
        private TextView username;
        private LinearLayout itemBox;

        public FollowUserViewHolder(View itemView) {
            super(itemView);
            userAvatar = itemView.findViewById(R.id.userAvatar);
            username = itemView.findViewById(R.id.username);
            itemBox = itemView.findViewById(R.id.itemBox);

        }

        public void setData(final int position) {
            if (followUserData != null) {
                // The avatar URL is built from the followed uid, so followuid 7 gives a URL ending
                // in uid=7, and the placeholder covers the load.
                String uri = "https://api.taskapp.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + followUserData.get(position).getFollowuid();
                Picasso.with(mContext).load(uri).placeholder(R.drawable.empty_avatar).into(userAvatar);
                username.setText(followUserData.get(position).getFollowuid());

            }
            // The listener is replaced on each bind so that a reused holder opens the shop for its
            // current position. The uid is read from the list when the cell is tapped, not when it
            // is bound.
            itemBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, UserShopActivity.class);
                    intent.putExtra("touid", followUserData.get(position).getFollowuid());
                    mContext.startActivity(intent);
                }
            });

        }
    }
}
