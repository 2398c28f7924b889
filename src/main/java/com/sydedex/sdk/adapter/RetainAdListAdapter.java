/*
 * Lists AppRetainModel tasks in a RecyclerView from the adapter's own copy of the list, which
 * refreshItems replaces on the UI thread and removeItem shrinks by a one-based position.
 * onBindViewHolder fills each row with the entry's subtitle and icon. It takes the reward badge,
 * badge colour and description from ConfigPreferences, falling back to Constant values. A row
 * click forwards the bind-time position to RetainAdListener, and a missing entry posts a centred
 * toast saying today's tasks are all done.
 */
package com.sydedex.sdk.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.sydedex.sdk.R;
import com.sydedex.sdk.ad.Constant;
import com.sydedex.sdk.util.ConfigPreferences;
import com.tmsdk.module.coin.AppRetainModel;

import java.util.ArrayList;
import java.util.List;

public class RetainAdListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;

    /**
     * The adapter's own list, filled by copying, so changes to the caller's list do not reach it.
     */
    private List<AppRetainModel> items = new ArrayList<>();

    private RetainAdListener listener;


    public RetainAdListAdapter(Activity activity, List<AppRetainModel> items) {
        this.activity = activity;
        // A null or empty argument leaves the adapter empty.
        if (items != null && items.size() > 0)
            this.items.addAll(items);
    }

    /**
     * position is one past the list index. The entry at position - 1 is removed and announced.
     * With 4 items and position 2, index 1 goes and rows 2..2 are refreshed.
     */
    public void removeItem(int position) {
        // Measured before removal: with 4 items and position 4, index 3 goes and no range refresh
        // follows.
        boolean lastItem = position == items.size();
        // A position below 1 or above size throws IndexOutOfBoundsException.
        items.remove(position - 1);
        notifyItemRemoved(position - 1);

        if (!lastItem) {
            // Not the last item, so better update others
            if (position != items.size() + 1) {
                // With 6 items and position 3, 5 remain and rows 3 and 4 are refreshed (count 5 -
                // 3 = 2).
                notifyItemRangeChanged(position, items.size() - position);
            } else {
                // if it's the last item, at least update it
                notifyItemRangeChanged(position, position);
            }
        }
    }

    public void setOnItemClickListener(RetainAdListener listener) {
        this.listener = listener;
    }


    /**
     * The given list is copied on the caller's thread; clearing, filling and notifyDataSetChanged
     * happen on the UI thread. A null argument throws.
     */
    public void refreshItems(List<AppRetainModel> items) {
        final List<AppRetainModel> newItems = new ArrayList<>(items);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Clearing, refilling and notifying run together on the UI thread, so the adapter
                // never holds the new contents before RecyclerView is told.
                RetainAdListAdapter.this.items.clear();
                RetainAdListAdapter.this.items.addAll(newItems);
                notifyDataSetChanged();
            }
        });
    }


    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
        RetainAdHolder coralHolder = (RetainAdHolder) holder;

        // A null entry falls through to the toast below; the return after a normal bind skips it.
        if (items != null && items.size() > 0) {
            final AppRetainModel item = items.get(position);
            if (item != null) {
                coralHolder.position = position;
                // The row title comes from mSubTitle.
                coralHolder.titleView.setText(item.mSubTitle);
                if (!TextUtils.isEmpty(item.mIconUrl))
                    Glide.with(activity).load(item.mIconUrl).into(coralHolder.iconView);
                // Falls back to #FFDC04 when no TitleBarColor is stored; Color.parseColor throws
                // IllegalArgumentException for an unparseable stored value.
                coralHolder.rewardView.setBackgroundColor(Color.parseColor(!TextUtils.isEmpty(ConfigPreferences.getString("TitleBarColor", ""))
                        ? ConfigPreferences.getString("TitleBarColor", "") : "#FFDC04"));
                // A stored TaskCoinNum of 0, which is also the unset default, shows
                // Constant.coinNumber instead; a stored 30 shows "+30".
                coralHolder.rewardView.setText("+" + (ConfigPreferences.getInt("TaskCoinNum", 0) == 0 ? Constant.coinNumber : ConfigPreferences.getInt("TaskCoinNum", 0)));
                // The fixed label reads "download task".
                coralHolder.tagView.setText("下载任务");
                // An empty stored TaskDesc falls back to Constant.taskDesc.
                String desc = ConfigPreferences.getString("TaskDesc", "").equals("") ?
                        Constant.taskDesc : ConfigPreferences.getString("TaskDesc", "");
                coralHolder.descView.setText(desc);

                // The listener is checked when the click happens; the position passed on is the
                // one captured at bind time.
                coralHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onAdClick(position);
                        }
                    }
                });
                return;
            }
        }
        // Nothing to show: tell the user all tasks are done
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast toast = Toast.makeText(activity, "今天的任务已全部做完～", Toast.LENGTH_SHORT);
                LinearLayout linearLayout = (LinearLayout) toast.getView();
                // Relies on the default toast view being a LinearLayout whose first child is the
                // message text, which is set to 20sp.
                TextView messageTextView = (TextView) linearLayout.getChildAt(0);
                messageTextView.setTextSize(20);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        // Rows here are plain views from hippo_list_item, with no ShowAdView cast and no
        // downloader registration.
        return new RetainAdHolder(LayoutInflater.from(activity).inflate(R.layout.hippo_list_item, parent,
                false));
    }

    class RetainAdHolder extends RecyclerView.ViewHolder {
        TextView titleView, rewardView, tagView, descView;
        ImageView iconView;
        int position;


        public RetainAdHolder(View root) {
            super(root);
            titleView = (TextView) root.findViewById(R.id.hp_tv_title);
            rewardView = (TextView) root.findViewById(R.id.hp_tv_reward);
            tagView = (TextView) root.findViewById(R.id.hp_tv_tag);
            iconView = (ImageView) root.findViewById(R.id.hp_iv_icon);
            descView = (TextView) root.findViewById(R.id.hp_task_des);
        }
    }

    public interface RetainAdListener {
        /**
         * Receives the position captured when the row was bound.
         */
        void onAdClick(int position);
    }
}
