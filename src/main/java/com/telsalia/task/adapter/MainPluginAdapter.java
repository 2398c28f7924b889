/*
 * Shows a fixed list of four plugin entries built only from drawables and literal text, with no
 * data source. getView picks each row's icon, title, description and button label with a switch on
 * position. Row views are recycled through a ViewHolder kept in the view's tag.
 */
package com.telsalia.task.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.telsalia.task.R;

public class MainPluginAdapter extends BaseAdapter {

    private Context mContext;

    public MainPluginAdapter(Context context) {
        this.mContext = context;
    }

    @Override
    public int getCount() {
        // Always four rows. This count must stay in step with cases 0 to 3 in getView, since any
        // other position would leave a recycled row showing its old content.
        return 4;
    }

    @Override
    public Object getItem(int i) {
        // Rows have no backing objects or ids; the content depends only on position.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        // Child lookups happen once per inflated view. Later binds read the holder back from the
        // tag.
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(mContext).inflate(R.layout.item_fragment_plugin, null);
            holder.pluginIcon = (ImageView) view.findViewById(R.id.pluginIcon);
            holder.pluginTitle = (TextView) view.findViewById(R.id.pluginTitle);
            holder.pluginDesc = (TextView) view.findViewById(R.id.pluginDesc);
            holder.pluginBtn = (TextView) view.findViewById(R.id.pluginBtn);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Each case sets all four views, so a recycled row shows nothing from its former position.
        // For example, position 2 gets the browse icon and its three strings.
        switch (position) {
            case 0:
                holder.pluginIcon.setImageResource(R.drawable.plugin_task);
                holder.pluginTitle.setText("悬赏任务");
                holder.pluginDesc.setText("做任务可获得高额收入,1天内即可提现！");
                holder.pluginBtn.setText("做任务");
                break;
            case 1:
                holder.pluginIcon.setImageResource(R.drawable.plugin_share);
                holder.pluginTitle.setText("转发分享");
                holder.pluginDesc.setText("分享到微信朋友圈，QQ空间，好友点击后就有收入！");
                holder.pluginBtn.setText("去转发");
                break;
            case 2:
                holder.pluginIcon.setImageResource(R.drawable.plugin_browse);
                holder.pluginTitle.setText("浏览网页");
                holder.pluginDesc.setText("打开网页，浏览5~10秒，即可获得收入！");
                holder.pluginBtn.setText("去浏览");
                break;
            case 3:
                holder.pluginIcon.setImageResource(R.drawable.plugin_down);
                holder.pluginTitle.setText("应用下载");
                holder.pluginDesc.setText("下载APP，体验软件赚钱！");
                holder.pluginBtn.setText("去体验");
                break;
        }

        return view;
    }

    public class ViewHolder {
        private ImageView pluginIcon;
        private TextView pluginTitle, pluginDesc, pluginBtn;
    }
}
