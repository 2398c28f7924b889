/*
 * Shows AdMetaInfo download tasks in a RecyclerView from the adapter's own copy of the list, which
 * refreshItems replaces on the UI thread and removeItem shrinks by a one-based position.
 * onBindViewHolder fills each row with the task's title and icon, and takes the reward badge,
 * colour and description from ConfigPreferences with Constant fallbacks. It registers the row's
 * ShowAdView with the downloader from DownloadAdFragment.instance and forwards row clicks to the
 * listener. When there is no entry to show, it posts a centred toast saying today's tasks are all
 * done.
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
import com.sydedex.sdk.util.SdkUtils;
import com.sydedex.sdk.view.ShowAdView;
import com.sydedex.sdk.view.fragment.DownloadAdFragment;
import com.tencent.ep.shanhuad.adpublic.models.AdMetaInfo;

import java.util.ArrayList;
import java.util.List;

public class CoralAdListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private Activity activity;

    /**
     * The adapter's own list, filled by copying, so later changes to a caller's list never reach
     * it.
     */
    private List<AdMetaInfo> items = new ArrayList<>();

    private CoralItemClickListener listener;


    public CoralAdListAdapter(Activity activity, List<AdMetaInfo> items) {
        this.activity = activity;
        // A null argument leaves the adapter empty instead of throwing.
        if (items != null)
            this.items.addAll(items);
    }

    /**
     * position is one past the list index. The entry at position - 1 is removed, and that same
     * row is what is announced. With 3 items and position 1, index 0 goes and rows 1..1 are
     * refreshed. With position 3, nothing more is refreshed.
     */
    public void removeItem(int position) {
        // Compared against the size before removal, so it is true only when the final entry is
        // removed.
        boolean lastItem = position == items.size();
        // A position outside 1..size throws IndexOutOfBoundsException before any notification is
        // sent.
        items.remove(position - 1);
        notifyItemRemoved(position - 1);

        if (!lastItem) {
            // Not the last item, so better update others
            if (position != items.size() + 1) {
                // With 5 items and position 2, index 1 goes, 4 remain, and this refreshes 2 rows
                // starting at row 2, which are rows 2 and 3.
                notifyItemRangeChanged(position, items.size() - position);
            } else {
                // if it's the last item, at least update it
                notifyItemRangeChanged(position, position);
            }
        }
    }

    public void setOnItemClickListener(CoralItemClickListener listener) {
        this.listener = listener;
    }


    /**
     * The list is copied on the caller's thread, then swapped and notified on the UI thread. A null
     * list throws when copied.
     */
    public void refreshItems(List<AdMetaInfo> items) {
        final List<AdMetaInfo> newItems = new ArrayList<>(items);
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Clearing, refilling and notifying happen together in one UI-thread runnable, so
                // RecyclerView never sees the new contents before it is notified.
                CoralAdListAdapter.this.items.clear();
                CoralAdListAdapter.this.items.addAll(newItems);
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
        final CoralAdHolder coralHolder = (CoralAdHolder) holder;

        // An empty list or a null entry falls through to the toast below; the return after a
        // normal bind keeps the toast from appearing.
        if (items != null && items.size() > 0) {
            final AdMetaInfo item = items.get(position);
            if (item != null) {
                coralHolder.position = position;
                coralHolder.titleView.setText(item.title);

                if (!TextUtils.isEmpty(item.icon))
                    Glide.with(activity).load(item.icon).into(coralHolder.iconView);
                // Uses the stored TitleBarColor if it is non-empty, otherwise #FFDC04;
                // Color.parseColor throws IllegalArgumentException for a stored string it cannot
                // parse.
                coralHolder.rewardView.setBackgroundColor(Color.parseColor(!TextUtils.isEmpty(ConfigPreferences.getString("TitleBarColor", ""))
                        ? ConfigPreferences.getString("TitleBarColor", "") : "#FFDC04"));
                // A stored TaskCoinNum of 0, which is also the default when none is stored, falls
                // back to Constant.coinNumber; a stored 50 shows "+50".
                coralHolder.rewardView.setText("+" + (ConfigPreferences.getInt("TaskCoinNum", 0) == 0 ? Constant.coinNumber : ConfigPreferences.getInt("TaskCoinNum", 0)));
                // The fixed label reads "download task".
                coralHolder.tagView.setText("下载任务");
                // An empty stored TaskDesc falls back to Constant.taskDesc.
                String desc = ConfigPreferences.getString("TaskDesc", "").equals("") ?
                        Constant.taskDesc : ConfigPreferences.getString("TaskDesc", "");
                coralHolder.descView.setText(desc);
                if (holder.itemView instanceof ShowAdView) {
                    SdkUtils.logError("itemView is ShowAdView...");
                    // Needs DownloadAdFragment.instance to be set, or this throws
                    // NullPointerException; the entry is tied to both the row and its content
                    // view.
                    DownloadAdFragment.instance.getDownloader().registerViewForInteraction(item,
                            (ShowAdView) holder.itemView, ((ShowAdView) holder.itemView).getmContentView());
                }
                // The listener is read when the click happens, but position is the index captured
                // at bind time, not the holder's current adapter position.
                coralHolder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (listener != null) {
                            listener.onItemClick(position, coralHolder.itemView);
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
                // Assumes the default toast view is a LinearLayout whose first child is the
                // message TextView, which is then enlarged to 20sp.
                LinearLayout linearLayout = (LinearLayout) toast.getView();
                TextView messageTextView = (TextView) linearLayout.getChildAt(0);
                messageTextView.setTextSize(20);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
            }
        });
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Every root inflated here is cast to ShowAdView, and the cast throws ClassCastException
        // if the layout's root is anything else.
        return new CoralAdHolder((ShowAdView) LayoutInflater.from(activity).inflate(R.layout.app_list_item, parent,
                false));
    }

    class CoralAdHolder extends RecyclerView.ViewHolder {
        TextView titleView, rewardView, tagView, descView;
        ImageView iconView;
        int position;


        public CoralAdHolder(ShowAdView root) {
            super(root);
            titleView = (TextView) root.findViewById(R.id.tv_title);
            rewardView = (TextView) root.findViewById(R.id.tv_reward);
            tagView = (TextView) root.findViewById(R.id.tv_tag);
            iconView = (ImageView) root.findViewById(R.id.iv_icon);
            descView = (TextView) root.findViewById(R.id.task_des);
        }
    }

    public interface CoralItemClickListener {
        /**
         * Receives the position captured when the row was bound, together with the row's view.
         */
        void onItemClick(int position, View view);
    }
}
