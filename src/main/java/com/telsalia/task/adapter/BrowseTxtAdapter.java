/*
 * Renders a list of BrowseData rows in one of two layouts, chosen by the type string given at
 * construction. With "logs", the user box is hidden, the row's username is shown as the title, and
 * its dateline is formatted into the kind slot. With any other type, the row shows user name,
 * count and title, plus a background and kind label worked out from the already, taskId and pic
 * fields. Each row is inflated once and its child views are cached in a ViewHolder tag.
 * updateAdapter swaps in a new list and redraws.
 */
package com.telsalia.task.adapter;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.telsalia.task.R;
import com.telsalia.task.base.Function;
import com.telsalia.task.data.BrowseData;

import java.util.ArrayList;
import java.util.List;

public class BrowseTxtAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Starts as an empty list, so getCount returns 0 when the constructor is given null.
     */
    private List<BrowseData> browseData = new ArrayList<>();
    /**
     * Fixed for the adapter's whole life and compared with "logs" in getView, so it must not be
     * null.
     */
    private String type;

    public BrowseTxtAdapter(Context context, List<BrowseData> data,String type) {
        this.mContext = context;
        this.type = type;
        if(data != null) {
            // The caller's list object itself is kept, not a copy.
            this.browseData = data;
        }
    }

    /**
     * A null list is ignored: the old rows stay and no redraw is requested.
     */
    public void updateAdapter(List<BrowseData> data) {
        if(data != null){
            this.browseData = data;
            this.notifyDataSetChanged();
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
        ViewHolder viewHolder = null;
        if(convertView == null){
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_browse_txt,null);
            viewHolder = new ViewHolder();
            viewHolder.browseItem = convertView.findViewById(R.id.browseItem);
            viewHolder.userBox = convertView.findViewById(R.id.userBox);
            viewHolder.titleBox = convertView.findViewById(R.id.titleBox);
            viewHolder.userAvatar = convertView.findViewById(R.id.userAvatar);
            viewHolder.username = convertView.findViewById(R.id.username);
            viewHolder.num = convertView.findViewById(R.id.num);
            viewHolder.title =  convertView.findViewById(R.id.title);
            viewHolder.type =  convertView.findViewById(R.id.type);
            // The holder is stored as the view's tag so recycled rows skip the findViewById
            // lookups.
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (BrowseTxtAdapter.ViewHolder) convertView.getTag();
        }

        // The avatar is requested by uid for every row in both modes, with the placeholder shown
        // until it loads.
        Picasso.with(mContext).load("https://avatar.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + browseData.get(position).getUid()).placeholder(R.drawable.empty_avatar).into(viewHolder.userAvatar);

        if (this.type.equals("logs")){
            // Because type never changes, every recycled row has already passed through this same
            // branch, so the hidden box, padding and text size never need undoing.
            viewHolder.userBox.setVisibility(View.GONE);
            viewHolder.titleBox.setPadding(0, Function.dpToPx(mContext,10),0,0);
            viewHolder.title.setTextSize(TypedValue.COMPLEX_UNIT_SP,13);
            viewHolder.title.setText(browseData.get(position).getUsername());
            // The dateline goes through Function.timeFormat with a full date-and-time pattern and
            // is shown in the kind slot.
            viewHolder.type.setText(Function.timeFormat("yyyy-MM-dd HH:mm:ss",browseData.get(position).getDateline()));
        }else{
            viewHolder.username.setText(browseData.get(position).getUsername());
            viewHolder.num.setText(browseData.get(position).getAdnum() + " 条");
            viewHolder.title.setText(browseData.get(position).getTitle());
            // A null already value gives a white background and an empty kind label.
            if (browseData.get(position).getAlready() != null) {
                // When already is "0", the background is white and the label depends on taskId and
                // pic. taskId "0" with an empty pic gives one label, taskId "0" with a pic gives
                // another, and any other taskId gives a third. Any other already value, e.g. "1",
                // gives the #edf2f6 background and the viewed label. taskId and pic must be
                // non-null on this path.
                if (browseData.get(position).getAlready().equals("0")) {
                    viewHolder.browseItem.setBackgroundColor(Color.parseColor("#ffffff"));
                    if (browseData.get(position).getTaskId().equals("0")){
                        if (browseData.get(position).getPic().isEmpty()) {
                            viewHolder.type.setText("网页");
                        }else{
                            viewHolder.type.setText("图片");
                        }
                    }else{
                        viewHolder.type.setText("悬赏");
                    }
                } else {
                    viewHolder.browseItem.setBackgroundColor(Color.parseColor("#edf2f6"));
                    viewHolder.type.setText("已浏览");
                }
            } else {
                viewHolder.browseItem.setBackgroundColor(Color.parseColor("#ffffff"));
                viewHolder.type.setText("");
            }
        }
        return convertView;
    }

    public class ViewHolder{
        private LinearLayout browseItem;
        private LinearLayout userBox;
        private LinearLayout titleBox;
        private ImageView userAvatar;
        private TextView username;
        private TextView num;
        private TextView title;
        private TextView type;
    }
}
