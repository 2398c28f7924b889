/*
 * Lists forum sections in a ListView, each row showing the section's icon, name and description. A
 * tap on a row's box opens ForumDisplayActivity for that section, passing its name and fid as
 * extras. Row views are reused, with their child views cached in a holder kept in the view tag.
 */
package com.telsalia.task.activity.forum;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.telsalia.task.R;
import com.telsalia.task.entity.CatlistBean;

import java.util.ArrayList;
import java.util.List;

public class ForumBlockAdapter extends BaseAdapter {

    private Context mContext;
    private int clockPosition;
    /**
     * Defaults to an empty list so that a null argument gives a count of 0.
     */
    private List<CatlistBean.ForumlistBean>  blockListData = new ArrayList<>();

    public ForumBlockAdapter(Context mContext, List<CatlistBean.ForumlistBean> blockListData, int clockPosition){
        this.mContext = mContext;
        this.clockPosition = clockPosition;
        if (blockListData != null){
            this.blockListData = blockListData;
        }
    }

    @Override
    public int getCount() {
        return blockListData.size();
    }

    @Override
    public Object getItem(int position) {
        // getItem returns null and getItemId returns 0, so callers can identify rows only by
        // position.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // A new row is inflated and its holder is built only when no recycled view is offered;
        // otherwise the cached holder is read back from the tag.
        if (convertView == null){
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_forum_block, null);
            holder.blockBox = (RelativeLayout) convertView.findViewById(R.id.blockBox);
            holder.icon = (ImageView) convertView.findViewById(R.id.icon);
            holder.name = (TextView) convertView.findViewById(R.id.name);
            holder.description = (TextView) convertView.findViewById(R.id.description);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        Picasso.with(mContext).load(blockListData.get(position).getIcon()).into(holder.icon);
        holder.name.setText(blockListData.get(position).getName());
        holder.description.setText(blockListData.get(position).getDescription());
        // The listener is set again on every bind, so a recycled row opens the section now at its
        // position instead of the one it showed before.
        holder.blockBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, ForumDisplayActivity.class);
                // ForumDisplayActivity reads "blockName" for its title and "fid" to choose which
                // section to load.
                intent.putExtra("blockName", blockListData.get(position).getName());
                intent.putExtra("fid", blockListData.get(position).getFid());
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }
    private class ViewHolder{
        private RelativeLayout blockBox;
        private ImageView icon;
        private TextView name;
        private TextView description;
    }
}
