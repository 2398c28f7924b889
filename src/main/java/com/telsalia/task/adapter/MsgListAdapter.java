/*
 * Shows a list of message conversations, one row per MsgListEntity. Each row loads the other
 * party's avatar by touid, prints the UID and previews the message: a fixed notice for image
 * messages, HTML-rendered text otherwise. The date is coloured by the isnew flag. Tapping the
 * avatar opens UserShopActivity for that touid, and updateAdapter replaces the list and refreshes.
 */
package com.telsalia.task.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.telsalia.task.R;
import com.telsalia.task.activity.shop.UserShopActivity;
import com.telsalia.task.entity.MsgListEntity;

import java.util.ArrayList;
import java.util.List;

public class MsgListAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Empty by default, so a null list from the constructor yields zero rows. updateAdapter
     * ignores null and keeps the current list.
     */
    private List<MsgListEntity> msgListData = new ArrayList<>();

    public MsgListAdapter(Context context, List<MsgListEntity> data) {
        mContext = context;
        if (data != null) {
            msgListData = data;
        }
    }

    public void updateAdapter(List<MsgListEntity> data) {
        if (data != null) {
            msgListData = data;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return msgListData.size();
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
            // Inflates with the parent's context, but images are loaded and activities started
            // with the mContext given to the constructor.
            convertView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_task_msg_list, null);
            holder = new ViewHolder();
            holder.toAvatar = convertView.findViewById(R.id.toAvatar);
            holder.uid = convertView.findViewById(R.id.uid);
            holder.message = convertView.findViewById(R.id.message);
            holder.vDateline = convertView.findViewById(R.id.vDateline);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        Picasso.with(mContext)
                .load("https://app.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + msgListData.get(position).getTouid())
                .placeholder(R.drawable.empty_avatar)
                .into(holder.toAvatar);
        holder.uid.setText("UID: " + msgListData.get(position).getTouid());
        // The preview is set only when a message exists. Image messages show a fixed notice
        // instead of their server path.
        if(msgListData.get(position).getMessage() != null){
            // Messages starting with "source/" are image paths on the server
            if(msgListData.get(position).getMessage().startsWith("source/")){
                holder.message.setText("有图片消息");
            }else{
                holder.message.setText(Html.fromHtml(msgListData.get(position).getMessage()));
            }
        }
        // An isnew value of "1" shows the date in #f96464, and any other value in #9dacb6.
        // Wrapping the date in a font tag lets Html.fromHtml apply the colour.
        if(msgListData.get(position).getIsnew().equals("1")){
            holder.vDateline.setText(Html.fromHtml("<font color='#f96464'>" + msgListData.get(position).getVdateline() + "</font>"));
        }else{
            holder.vDateline.setText(Html.fromHtml("<font color='#9dacb6'>" + msgListData.get(position).getVdateline() + "</font>"));
        }
        // The listener is replaced on each bind, so a recycled avatar opens the shop of the touid
        // at its current position.
        holder.toAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, UserShopActivity.class);
                intent.putExtra("touid", msgListData.get(position).getTouid());
                mContext.startActivity(intent);
            }
        });

        return convertView;
    }

    public class ViewHolder {
        private ImageView toAvatar;
        private TextView uid;
        private TextView message;
        private TextView vDateline;
    }

}
