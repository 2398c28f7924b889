/*
 * Fills an AdapterView with store entries, one row per entry: an icon loaded by Picasso, a
 * subtitle, an optional reward amount, a button label chosen from the entry's action, and a marker
 * for apps already on the device. The adapter keeps one list of StoreData.DataBean. The
 * constructor and updateAdapter set that list, and getCount and getView read it by position. Rows
 * are recycled through a ViewHolder kept in each view's tag, so getView sets every field on every
 * call to clear what an earlier entry left behind.
 */
package com.telsalia.task.activity.store;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.telsalia.task.R;
import com.telsalia.task.base.Tools;

import java.util.ArrayList;
import java.util.List;

public class StoreAdapter extends BaseAdapter {

    private Context mContext;
    /**
     * Starts empty so getCount returns 0 until data arrives; the constructor and updateAdapter
     * then hold the caller's list itself, not a copy.
     */
    private List<StoreData.DataBean> allData = new ArrayList<>();

    StoreAdapter(Context context, List<StoreData.DataBean> dataBeans) {
        mContext = context;
        if (dataBeans != null) {
            allData = dataBeans;
        }
    }

    /**
     * A non-null list becomes the new backing list, while null empties the current list in place
     * instead of swapping it, so the view shows no rows after the notify.
     */
    public void updateAdapter(List<StoreData.DataBean> dataBeans) {
        if (dataBeans != null) {
            allData = dataBeans;
        } else {
            allData.clear();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return allData.size();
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
    public View getView(int position, View view, ViewGroup viewGroup) {
        // Reuses the holder stored in a recycled row's tag, so findViewById runs only when a row
        // is first inflated.
        ViewHolder viewHolder;
        if (view == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.recycler_store_list, null);
            viewHolder = new ViewHolder();
            viewHolder.icon = view.findViewById(R.id.icon);
            viewHolder.name = view.findViewById(R.id.name);
            viewHolder.text = view.findViewById(R.id.text);
            viewHolder.money = view.findViewById(R.id.money);
            viewHolder.positive = view.findViewById(R.id.positive);
            view.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) view.getTag();
        }
        Picasso.with(mContext).load(allData.get(position).getIcon())
                .placeholder(R.drawable.empty_avatar).into(viewHolder.icon);
        // Falls back to the classify field when text is null or empty, so the subtitle is always
        // set from this entry and not left from a recycled row.
        if (allData.get(position).getText() == null || allData.get(position).getText().isEmpty()) {
            viewHolder.text.setText(allData.get(position).getClassify());
        } else {
            viewHolder.text.setText(allData.get(position).getText());
        }
        // The button label follows the action string. "xianwan" and "alimama" each get their own
        // label and hide the reward. "task" and every other action take the last branch, which
        // shows the reward only when num is set and not "0".
        if (allData.get(position).getAction() != null && allData.get(position).getAction().equals("xianwan")) {
            viewHolder.positive.setText("立即试玩");
            viewHolder.money.setVisibility(View.GONE);
        } else if (allData.get(position).getAction() != null && allData.get(position).getAction().equals("alimama")) {
            viewHolder.positive.setText("领券购物");
            viewHolder.money.setVisibility(View.GONE);
        } else {
            if (allData.get(position).getAction() != null && allData.get(position).getAction().equals("task")) {
                viewHolder.positive.setText("查看任务");
            } else {
                viewHolder.positive.setText("立即下载");
            }
            // Example: num "2" with money "0.5" makes the reward visible as the prefix, 0.5 and
            // the suffix joined. num null or "0" hides it. Visibility is set in each branch
            // because recycled rows keep their last state.
            if (allData.get(position).getNum() == null || allData.get(position).getNum().equals("0")) {
                viewHolder.money.setVisibility(View.GONE);
            } else {
                viewHolder.money.setVisibility(View.VISIBLE);
                viewHolder.money.setText("赏" + allData.get(position).getMoney() + "元");
            }
        }
        // Mark apps that are already installed on the device
        if (Tools.getAppByPackageName(mContext, allData.get(position).getPackageName()) != null) {
            viewHolder.name.setText("[已安装]" + allData.get(position).getName());
            // Runs after the action block, so an installed app whose action is "down" has its
            // button label replaced, overriding the label set above.
            if (allData.get(position).getAction() != null && allData.get(position).getAction().equals("down")) {
                viewHolder.positive.setText("签到奖励");
            }
        } else {
            // Both branches set the name, so a recycled row that last showed an installed app
            // loses the prefix.
            viewHolder.name.setText(allData.get(position).getName());
        }
        return view;
    }

    private class ViewHolder {
        private ImageView icon;
        private TextView name;
        private TextView text;
        private TextView money;
        private TextView positive;
    }

}
