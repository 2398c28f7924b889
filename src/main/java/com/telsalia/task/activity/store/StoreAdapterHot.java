/*
 * Fills a horizontal strip of store entries with icon-and-name cells and opens the matching screen
 * when a cell is tapped. The adapter keeps one list of StoreData.DataBean. The constructor sets
 * it, updateRecycler replaces it, and every cell reads it by position both at bind time and on
 * click. Entries whose action is "task" open TaskViewActivity; every other entry opens AppActivity
 * with the whole entry passed as JSON.
 */
package com.telsalia.task.activity.store;

import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.squareup.picasso.Picasso;
import com.telsalia.task.R;
import com.telsalia.task.activity.TaskViewActivity;

import java.util.ArrayList;
import java.util.List;

public class StoreAdapterHot extends RecyclerView.Adapter {

    private Context mContext;
    /**
     * Starts empty so a null list in the constructor gives zero cells rather than a null field.
     */
    private List<StoreData.DataBean> hotData = new ArrayList<>();

    StoreAdapterHot(Context context, List<StoreData.DataBean> dataBeans) {
        mContext = context;
        if (dataBeans != null) {
            hotData = dataBeans;
        }
    }

    /**
     * A null argument keeps the current list but still notifies, redrawing cells from the
     * unchanged data.
     */
    public void updateRecycler(List<StoreData.DataBean> dataBeans) {
        if (dataBeans != null) {
            hotData = dataBeans;
        }
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return hotData.size();
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Inflated with a null root, so the cell layout's own root layout params are not applied
        // and the RecyclerView supplies defaults.
        return new StoreHotViewHolder(LayoutInflater.from(mContext).inflate(R.layout.item_store_hot, null, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ((StoreHotViewHolder) holder).setData(position);
    }

    private class StoreHotViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout item;
        private ImageView icon;
        private TextView title;

        private StoreHotViewHolder(View view) {
            super(view);
            item = view.findViewById(R.id.item);
            icon = view.findViewById(R.id.icon);
            title = view.findViewById(R.id.title);
        }

        public void setData(final int position) {
            Picasso.with(mContext).load(hotData.get(position).getIcon())
                    .placeholder(R.drawable.empty_avatar).into(icon);
            title.setText(hotData.get(position).getName());
            // A new listener is attached on each bind and reads hotData only when tapped, so it
            // uses whatever list is current then, at the position captured here.
            item.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (hotData.get(position).getAction() != null && hotData.get(position).getAction().equals("task")) {
                        // Task entries carry the task id in downUrl
                        Intent intent = new Intent(mContext, TaskViewActivity.class);
                        intent.putExtra("tid", hotData.get(position).getDownUrl());
                        mContext.startActivity(intent);
                    } else {
                        Intent intent = new Intent(mContext, AppActivity.class);
                        // The whole entry travels as one fastjson string under "appJson" rather
                        // than as separate extras.
                        intent.putExtra("appJson", JSON.toJSONString(hotData.get(position)));
                        mContext.startActivity(intent);
                    }
                }
            });
        }
    }

}
