/*
 * Drives the store header as a RecyclerView whose row kind is chosen by position. Position 0 is a
 * horizontal strip of hot entries, position 1 a strip of recently played entries, and positions
 * from 2 on are single entries from the store list. The mode string fixed at construction sets the
 * hot strip's title and padding and decides whether the count includes the second row. Both strips
 * hand their entry lists to nested StoreAdapterHot instances, and all rows read the shared
 * storeData field, which updateRecycler replaces. getItemViewType, onCreateViewHolder and
 * onBindViewHolder must agree on one position mapping, since binding casts holders by position.
 */
package com.telsalia.task.activity.store;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.telsalia.task.R;
import com.telsalia.task.base.Function;

public class StoreAdapterHeader extends RecyclerView.Adapter {

    private Context mContext;
    private StoreData storeData;
    /**
     * Compared only with "store"; any other value, null included, gives the one-row header and the
     * other hot-strip title.
     */
    private String mode;
    private static final int ITEM_HOTS = 0;
    private static final int ITEM_LOGS = 1;
    private static final int ITEM_LIST = 2;

    StoreAdapterHeader(Context context, StoreData storeData, String mode) {
        mContext = context;
        this.storeData = storeData;
        this.mode = mode;
    }

    /**
     * A null argument is ignored and leaves the previous data and rows as they were, with no
     * notify.
     */
    public void updateRecycler(StoreData storeData) {
        if (storeData != null) {
            this.storeData = storeData;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getItemCount() {
        // Only the store mode shows the recently played row
        if (mode != null && mode.equals("store")) {
            // The count covers only strip rows, 2 in store mode and 1 otherwise, so positions 0
            // and 1 are the only ones bound here.
            return 2;
        } else {
            return 1;
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == ITEM_HOTS) {
            // Layouts are inflated with no parent, so the layout root's own layout params are not
            // applied and the RecyclerView supplies defaults.
            return new HotsViewHolder(View.inflate(mContext, R.layout.recycler_store_hots, null));
        } else if (viewType == ITEM_LOGS) {
            return new LogsViewHolder(View.inflate(mContext, R.layout.recycler_store_logs, null));
        } else {
            return new ListViewHolder(View.inflate(mContext, R.layout.recycler_store_list, null));
        }
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Casts by position rather than by holder type. This relies on getItemViewType giving
        // ITEM_HOTS for 0 and ITEM_LOGS for 1. Changing one mapping without the other throws
        // ClassCastException.
        if (position == 0) {
            ((HotsViewHolder) holder).setData();
        } else if (position == 1) {
            ((LogsViewHolder) holder).setData();
        } else {
            ((ListViewHolder) holder).setData(position - 2);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Any position of 2 or more maps to ITEM_LIST, the single-entry rows that follow the two
        // strips.
        if (position == 0) {
            return ITEM_HOTS;
        } else if (position == 1) {
            return ITEM_LOGS;
        } else {
            return ITEM_LIST;
        }
    }

    private class HotsViewHolder extends RecyclerView.ViewHolder {
        private LinearLayout item;
        private LinearLayout titleBox;
        private TextView title;
        private RecyclerView hotRecycler;

        private HotsViewHolder(View view) {
            super(view);
            item = view.findViewById(R.id.item);
            titleBox = view.findViewById(R.id.titleBox);
            title = view.findViewById(R.id.title);
            hotRecycler = view.findViewById(R.id.hotRecycler);
        }

        private void setData() {
            // Store mode uses one title; other modes use another and add 13 dp of bottom padding,
            // converted to pixels by Function.dpToPx.
            if (mode != null && mode.equals("store")) {
                title.setText("大家在玩");
            } else {
                title.setText("热搜应用");
                item.setPadding(0, 0, 0, Function.dpToPx(mContext, 13));
            }
            // The strip and its title show only when hot entries exist. A null or empty list hides
            // both, so no empty header band stays on screen.
            if (storeData != null && storeData.getHots() != null && !storeData.getHots().isEmpty()) {
                // Each bind builds a fresh layout manager and adapter, so data replaced through
                // updateRecycler reaches the strip on the next bind.
                hotRecycler.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
                hotRecycler.setAdapter(new StoreAdapterHot(mContext, storeData.getHots()));
                titleBox.setVisibility(View.VISIBLE);
                hotRecycler.setVisibility(View.VISIBLE);
            } else {
                titleBox.setVisibility(View.GONE);
                hotRecycler.setVisibility(View.GONE);
            }
        }
    }

    private class LogsViewHolder extends RecyclerView.ViewHolder {

        private LinearLayout titleBox;
        private TextView title;
        private RecyclerView logRecycler;

        private LogsViewHolder(View view) {
            super(view);
            titleBox = view.findViewById(R.id.titleBox);
            title = view.findViewById(R.id.title);
            logRecycler = view.findViewById(R.id.logRecycler);
        }

        private void setData() {
            title.setText("我最近玩");
            // Same show-or-hide rule as the hot strip, applied to the logs list, which reuses
            // StoreAdapterHot for its cells.
            if (storeData != null && storeData.getLogs() != null && !storeData.getLogs().isEmpty()) {
                logRecycler.setLayoutManager(new LinearLayoutManager(mContext, LinearLayoutManager.HORIZONTAL, false));
                logRecycler.setAdapter(new StoreAdapterHot(mContext, storeData.getLogs()));
                titleBox.setVisibility(View.VISIBLE);
                logRecycler.setVisibility(View.VISIBLE);
            } else {
                titleBox.setVisibility(View.GONE);
                logRecycler.setVisibility(View.GONE);
            }
        }
    }

    private class ListViewHolder extends RecyclerView.ViewHolder {
        private ImageView icon;
        private TextView name;
        private TextView text;

        private ListViewHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.icon);
            name = view.findViewById(R.id.name);
            text = view.findViewById(R.id.text);
        }

        /**
         * The argument is already the list index: the adapter position minus the two strip rows,
         * so adapter position 4 reads list item 2. A null store list leaves the recycled row
         * unchanged.
         */
        private void setData(int position) {
            if (storeData != null && storeData.getList() != null) {
                Picasso.with(mContext).load(storeData.getList().get(position).getIcon())
                        .placeholder(R.drawable.empty_avatar).into(icon);
                name.setText(storeData.getList().get(position).getName());
                text.setText(storeData.getList().get(position).getClassify());
            }
        }
    }

}
