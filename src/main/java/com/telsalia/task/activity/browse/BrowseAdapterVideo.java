/*
 * Lists video browse tasks, reusing the text-row layout with a fixed video icon in place of an
 * avatar. Each row shows the title, price and remaining count, and its kind label and background
 * reflect the task's already flag. The adapter sets no click handlers; updateAdapter replaces the
 * list and redraws.
 */
package com.telsalia.task.activity.browse;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.telsalia.task.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 视频浏览任务列表
 */

public class BrowseAdapterVideo extends BaseAdapter {
    private Context mContext;
    private List<BrowseData.DataBean> browseData = new ArrayList<>();

    public BrowseAdapterVideo(Context context, List<BrowseData.DataBean> list)  {
        this.mContext = context;
        if (list != null)  {
            // A null list keeps the empty ArrayList, so getCount returns 0.
            this.browseData = list;
        }
    }

    public void updateAdapter(List<BrowseData.DataBean> data)  {
        if (data != null)  {
            // A null list is ignored, which leaves the current rows in place.
            this.browseData = data;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return browseData.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // New rows are inflated from item_browse_txt and their views cached in the tag; recycled
        // rows reuse that tag.
        if(convertView == null)  {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_browse_txt, null);
            holder.itemBox = convertView.findViewById(R.id.itemBox);
            holder.avatar = convertView.findViewById(R.id.userAvatar);
            holder.num = convertView.findViewById(R.id.num);
            holder.title = convertView.findViewById(R.id.title);
            holder.price = convertView.findViewById(R.id.price);
            holder.mode = convertView.findViewById(R.id.type);
            holder.endTime = convertView.findViewById(R.id.endTime);
            convertView.setTag(holder);
        }else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The shared layout's status badge is not used here, so it is hidden on every bind.
        holder.endTime.setVisibility(View.GONE);
        // Every row gets the same bundled video icon; nothing is loaded per task.
        holder.avatar.setImageResource(R.drawable.browse_video);
        holder.title.setText(browseData.get(position).getTitle());
        holder.price.setText(browseData.get(position).getPrice() + "元");
        holder.num.setText("剩余 " + browseData.get(position).getNum() + "条");
        // Set before the already check, so a recycled row that showed a viewed or ended label goes
        // back to "视频" unless the checks below override it.
        holder.mode.setText("视频");

        // already "0" means open, with a white row. "1" means viewed and any other non-null value
        // means ended, both with a light gray-blue row.
        if (browseData.get(position).getAlready() != null)  {
            if(browseData.get(position).getAlready().equals("0")) {
                holder.itemBox.setBackgroundColor(Color.parseColor("#ffffff"));
            } else {
                holder.itemBox.setBackgroundColor(Color.parseColor("#edf2f6"));

                if (browseData.get(position).getAlready().equals("1")) {
                    holder.mode.setText("已浏览");
                } else {
                    holder.mode.setText("已结束");
                }
            }
        }

        return convertView;
    }


    private class ViewHolder {
        private LinearLayout itemBox;
        private RoundedImageView avatar;
        private TextView num;
        private TextView title;
        private TextView price;
        private TextView mode;
        private TextView endTime;
    }
}
