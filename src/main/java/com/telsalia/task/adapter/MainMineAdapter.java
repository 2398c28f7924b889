/*
 * Renders a menu list in which each entry is a map holding an "icon" drawable id as a string and
 * an HTML "title". getView reuses rows through a ViewHolder and applies position-specific spacing:
 * rows 3 and 7 get a bottom margin, and row 4 loses its icon padding. updateAdapter swaps in a new
 * list and refreshes the view.
 */
package com.telsalia.task.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telsalia.task.R;
import com.telsalia.task.base.Function;

import java.util.List;
import java.util.Map;

public class MainMineAdapter extends BaseAdapter {
    private Context mContext;
    private List<Map<String, String>> mapList;
    /**
     * Pixel sizes for 13dp and 1dp, converted once in the constructor so getView does not repeat
     * the conversion.
     */
    private int dp_app, dp_one;

    public MainMineAdapter(Context context, List<Map<String, String>> data) {
        mapList = data;
        mContext = context;

        dp_app = Function.dpToPx(mContext, 13.0F);
        dp_one = Function.dpToPx(mContext, 1.0F);
    }

    public void updateAdapter(List<Map<String, String>> data) {
        if (data != null) {
            mapList = data;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return mapList.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_fragment_mine, null);
            holder.myWrap = convertView.findViewById(R.id.myWrap);
            holder.myIcon = convertView.findViewById(R.id.myIcon);
            holder.myTitle = convertView.findViewById(R.id.myTitle);

            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The cast requires myWrap's parent in item_fragment_mine to be a LinearLayout. Margin and
        // padding are both set in every branch because a recycled row may come from a position
        // that got the other values.
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) holder.myWrap.getLayoutParams();
        if(position == 3 || position == 7) {
            params.setMargins(0, 0, 0, dp_app);
        }else{
            params.setMargins(0, 0, 0, 0);
        }
        if(position == 4) {
            holder.myIcon.setPadding(0, 0, 0, 0);
        }else{
            holder.myIcon.setPadding(dp_one, 0, dp_one, 0);
        }
        holder.myWrap.setLayoutParams(params);
        // The "icon" value must parse as an int drawable id.
        holder.myIcon.setImageResource(Integer.valueOf(mapList.get(position).get("icon")));
        // The title may hold HTML markup, which Html.fromHtml renders as styled text.
        holder.myTitle.setText(Html.fromHtml(mapList.get(position).get("title")));

        return convertView;
    }

    public class ViewHolder {
        private LinearLayout myWrap;
        private ImageView myIcon;
        private TextView myTitle;
    }

}
