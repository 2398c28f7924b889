/*
 * Shows GoodsItem entries as grid cells in a RecyclerView, reading the caller's list by reference.
 * onCreateViewHolder and onBindViewHolder delegate to createGridHolder and bindGridItem, which
 * inflate the cell and fill in its title, price, integral, image and spike badge. Click and
 * long-click handlers are attached only when a listener is already set at bind time. They report
 * the holder's layout position at the moment of the click.
 */
package com.sydedex.sdk.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydedex.sdk.R;
import com.sydedex.sdk.config.GoodsItem;
import com.sydedex.sdk.util.ImageLoader;

import java.util.List;

public class MyRVAdapter extends RecyclerView.Adapter {
    List<GoodsItem> items;
    private final Context context;
    private final LayoutInflater inflater;
    private GridItemListener listener;

    public MyRVAdapter(Context context, List<GoodsItem> items) {
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.items = items;
    }


    @Override
    public int getItemCount() {
        // A null list counts as zero cells, so no bind ever reads it.
        return items == null ? 0 : items.size();
    }

    public GridViewHolder createGridHolder(ViewGroup parent, int viewType) {
        return new GridViewHolder(inflater.inflate(R.layout.hippo_grid_layout_item,
                parent, false));
    }

    public void bindGridItem(final GridViewHolder holder, int position) {

        holder.titleView.setText(items.get(position).getTitle());
        // The price is followed by "$  ", so a price of 12 shows "12$  ".
        holder.priceView.setText(items.get(position).getPrice() + "$  ");
        holder.integralView.setText(items.get(position).getIntegral());
        ImageLoader.getInstance().loadContextImage(context, items.get(position).getImageUrl(), holder.imageView);

        // Only cells bound after setOnItemClickListener get handlers; a recycled cell bound while
        // the listener is null keeps whatever handlers an earlier bind gave it.
        if (listener != null) {
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read when the click happens rather than taken from the bind
                    // argument, so it follows the cell's current place in the layout.
                    int position = holder.getLayoutPosition();
                    listener.onItemClick(holder.itemView, position);
                }
            });

            holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    int position = holder.getLayoutPosition();
                    listener.onItemLongClick(holder.itemView, position);
                    // Consumed, so no ordinary click follows on release.
                    return true;
                }
            });
        }

        // Only a flag of exactly 1 shows the badge. Both branches set visibility, so a recycled
        // cell never keeps the badge state of the item it showed before.
        if (items.get(position).getSpikeFlag() == 1) {
            holder.spikeView.setVisibility(View.VISIBLE);
        } else {
            holder.spikeView.setVisibility(View.GONE);
        }
    }


    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindGridItem((GridViewHolder) holder, position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createGridHolder(parent, viewType);
    }

    class GridViewHolder extends RecyclerView.ViewHolder {
        TextView titleView, priceView, integralView;
        ImageView spikeView, imageView;


        GridViewHolder(View itemView) {
            super(itemView);
            titleView = (TextView) itemView.findViewById(R.id.hippo_grid_title);
            priceView = (TextView) itemView.findViewById(R.id.hippo_grid_price);
            spikeView = (ImageView) itemView.findViewById(R.id.hippo_grid_spike);
            imageView = (ImageView) itemView.findViewById(R.id.hippo_grid_img);
            integralView = (TextView) itemView.findViewById(R.id.hippo_grid_integral);
        }
    }

    public interface GridItemListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    public void setOnItemClickListener(GridItemListener listener) {
        // Affects only cells bound after this call.
        this.listener = listener;
    }

}
