/*
 * Adapter for the group grid. It binds each GroupData to a row showing an avatar, name, intro and
 * member count. The whole list is swapped through updateAdapter, and a null list is ignored so the
 * previous one stays.
 */
package com.telsalia.task.activity.chat;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.telsalia.task.R;

import java.util.ArrayList;
import java.util.List;

public class GroupListAdapter extends BaseAdapter {
    /**
     * The list starts empty, so getCount returns 0 instead of failing when the constructor is
     * given null.
     */
    private List<GroupData> groupData = new ArrayList<>();
    private Context mContext;

    GroupListAdapter(Context context, List<GroupData> groupData) {
        this.mContext = context;
        // A non-null list is kept by reference. The fragment indexes that same list on click, so
        // its rows stay in step with the adapter.
        if (groupData != null) {
            this.groupData = groupData;
        }
    }

    /* 更新数据源 */
    public void updateAdapter(List<GroupData> groupData) {
        // A null list changes nothing and triggers no redraw.
        if (groupData != null) {
            this.groupData = groupData;
            this.notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return groupData.size();
    }

    /**
     * getItem and getItemId return placeholders. Callers use the position to index their own list
     * instead.
     */
    @Override public Object getItem(int position) {
        return null;
    }

    @Override public long getItemId(int position) {
        return 0;
    }

    @Override public View getView(int position, View convertView, ViewGroup parent) {
        View view;
        ViewHolder holder;
        // A new row is inflated only when there is no recycled view. A recycled row reuses the
        // holder stored in its tag.
        if (convertView == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_group_list, null);
            holder.avatar = view.findViewById(R.id.avatar);
            holder.title = view.findViewById(R.id.title);
            holder.intro = view.findViewById(R.id.intro);
            holder.member = view.findViewById(R.id.member);
            holder.apply = view.findViewById(R.id.apply);
            view.setTag(holder);
        } else {
            view = convertView;
            holder = (ViewHolder) view.getTag();
        }

        // The avatar is loaded from the group's uid, with a placeholder shown until the image
        // arrives.
        Picasso.with(mContext)
                .load("https://api.sample-app.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid="
                        + groupData.get(position).getUid())
                .placeholder(R.drawable.empty_avatar)
                .into(holder.avatar);
        holder.title.setText(groupData.get(position).getTitle());
        holder.intro.setText(groupData.get(position).getIntro());
        // The count is shown against a fixed 500, so a member value of 37 is shown as "37 / 500人".
        holder.member.setText(groupData.get(position).getMember() + " / " + 500 + "人");

        return view;
    }

    private class ViewHolder {
        private ImageView avatar;
        private TextView title;
        private TextView intro;
        private TextView member;
        private TextView apply;
    }
}
