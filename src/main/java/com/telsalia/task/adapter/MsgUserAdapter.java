/*
 * Renders a single chat thread as bubbles. For each MsgListEntity, getView compares its touid with
 * the uid handed to the constructor or to updateAdapter. A match lays the row out on the left with
 * the sender's avatar in toAvatar, which opens that sender's UserShopActivity; any other row goes
 * to the right with the avatar in fromAvatar. Messages whose text starts with "source/" load as
 * pictures from the server and can be tapped to open a full-screen popup through enlargeImage,
 * while other messages render as HTML text. The popup window and its view are created on first use
 * and reused afterwards.
 */
package com.telsalia.task.adapter;

import android.content.Context;
import android.content.Intent;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.telsalia.task.R;
import com.telsalia.task.activity.shop.UserShopActivity;
import com.telsalia.task.entity.MsgListEntity;

import java.util.ArrayList;
import java.util.List;

public class MsgUserAdapter extends BaseAdapter {
    private Context mContext;
    private List<MsgListEntity> msgListData = new ArrayList<>();
    private String uid;
    /**
     * Created lazily by enlargeImage and kept for the adapter's lifetime, so every tap reuses one
     * PopupWindow and its inflated popupView.
     */
    private PopupWindow bigImageWindow;
    private View popupView;

    /**
     * uid is the id compared against each message's touid.
     */
    public MsgUserAdapter(Context context, List<MsgListEntity> data, String uid) {
        mContext = context;
        if (data != null) {
            msgListData = data;
        }
        this.uid = uid;
    }

    /**
     * uid is replaced even when data is null, but the list refreshes only when new data arrives.
     */
    public void updateAdapter(List<MsgListEntity> data, String uid) {
        if (data != null) {
            msgListData = data;
            notifyDataSetChanged();
        }
        this.uid = uid;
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
            convertView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_task_msg_user, null);
            holder = new ViewHolder();
            holder.toAvatar = convertView.findViewById(R.id.toAvatar);
            holder.fromAvatar = convertView.findViewById(R.id.fromAvatar);
            holder.boxLeft = convertView.findViewById(R.id.boxLeft);
            holder.boxRight = convertView.findViewById(R.id.boxRight);
            holder.picMessage = convertView.findViewById(R.id.picMessage);
            holder.message = convertView.findViewById(R.id.message);
            holder.msgBox = convertView.findViewById(R.id.msgBox);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Fills a null message with a notice and writes it back into the entity. Every startsWith
        // call further down then has a non-null string, and later binds see the same text.
        if(msgListData.get(position).getMessage() == null){
            msgListData.get(position).setMessage("消息为空，可能传送失败，请重发！");
        }
        if (msgListData.get(position).getTouid().equals(uid)) {
            holder.msgBox.setGravity(Gravity.LEFT);
            Picasso.with(mContext)
                    .load("https://app.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + msgListData.get(position).getMsgfromid())
                    .placeholder(R.drawable.empty_avatar)
                    .into(holder.toAvatar);
            holder.toAvatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, UserShopActivity.class);
                    intent.putExtra("touid", msgListData.get(position).getMsgfromid());
                    mContext.startActivity(intent);
                }
            });
            // Cancelling the pending Picasso request before setting the empty image stops a late
            // download from overwriting it. That download may have started when this recycled row
            // showed the other side.
            Picasso.with(mContext).cancelRequest(holder.fromAvatar);
            holder.fromAvatar.setImageResource(R.drawable.task_msg_empty);
            // Picture messages get no bubble tail, so the left triangle is hidden for them. The
            // opposite box stays visible but shows only the empty image.
            if(msgListData.get(position).getMessage().startsWith("source/")){
                holder.boxLeft.setVisibility(View.GONE);
            }else {
                holder.boxLeft.setVisibility(View.VISIBLE);
                holder.boxLeft.setImageResource(R.drawable.task_msg_triangle_left_white);
            }
            holder.boxRight.setVisibility(View.VISIBLE);
            holder.boxRight.setImageResource(R.drawable.task_msg_empty);
        } else {
            holder.msgBox.setGravity(Gravity.RIGHT);
            Picasso.with(mContext)
                    .load("https://app.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + msgListData.get(position).getMsgfromid())
                    .placeholder(R.drawable.empty_avatar)
                    .into(holder.fromAvatar);
            Picasso.with(mContext).cancelRequest(holder.toAvatar);
            holder.toAvatar.setImageResource(R.drawable.task_msg_empty);
            // Removes the listener left by an earlier left-side bind, so the blank avatar slot
            // does nothing when tapped.
            holder.toAvatar.setOnClickListener(null);
            if(msgListData.get(position).getMessage().startsWith("source/")){
                holder.boxRight.setVisibility(View.GONE);
            }else {
                holder.boxRight.setVisibility(View.VISIBLE);
                holder.boxRight.setImageResource(R.drawable.task_msg_triangle_right);
            }
            holder.boxLeft.setVisibility(View.VISIBLE);
            holder.boxLeft.setImageResource(R.drawable.task_msg_empty);
        }

        // Messages starting with "source/" are image paths on the server
        if(msgListData.get(position).getMessage().startsWith("source/")){
            holder.message.setVisibility(View.GONE);
            holder.picMessage.setVisibility(View.VISIBLE);
            // The server host is prefixed to the stored relative path, so "source/a.jpg" is
            // fetched from the host followed by that path.
            Picasso.with(mContext)
                    .load("https://app.example/" + msgListData.get(position).getMessage())
                    .into(holder.picMessage);
        }else{
            holder.picMessage.setVisibility(View.GONE);
            holder.message.setVisibility(View.VISIBLE);
            holder.message.setText(Html.fromHtml(msgListData.get(position).getMessage()));
        }
        // Set on every row, even for text messages. In that case the picture view is GONE and
        // receives no taps.
        holder.picMessage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                enlargeImage(view, position);
            }
        });

        return convertView;
    }

    private void enlargeImage(View view, int postion) {
        if (bigImageWindow == null) {
            popupView = View.inflate(mContext, R.layout.popup_task_enlarge_image, null);
            // Full-screen and focusable (the final true), so the popup takes input while it is
            // shown.
            bigImageWindow = new PopupWindow(
                    popupView,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    true
            );
        }
        // The dismiss listener and the image are rebound on every call because one popup serves
        // all pictures. Tapping the big image closes it.
        ImageView bigImage = popupView.findViewById(R.id.bigImage);
        bigImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                bigImageWindow.dismiss();
            }
        });
        Picasso.with(mContext)
                .load("https://app.example/" + msgListData.get(postion).getMessage())
                .into(bigImage);
        // Centred over the window that holds the tapped view.
        bigImageWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
    }

    public class ViewHolder {
        private ImageView toAvatar;
        private ImageView fromAvatar;
        private ImageView boxLeft;
        private ImageView boxRight;
        private ImageView picMessage;
        private TextView message;
        private LinearLayout msgBox;
    }

}
