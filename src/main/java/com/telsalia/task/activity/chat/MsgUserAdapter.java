/*
 * Supplies the rows of a chat message list, one message per row. A message whose touid equals the
 * stored uid is laid out on the left, with the sender's avatar in toAvatar; tapping that avatar
 * opens UserShopActivity for the sender. Any other message goes on the right, with the avatar in
 * fromAvatar. Text starting with "source/" is treated as an image path: Picasso loads it, and
 * tapping it opens a shared full-screen popup. Any other text is rendered as HTML.
 */
package com.telsalia.task.activity.chat;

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
    /**
     * Starts empty so getCount works when the constructor gets null. Otherwise the caller's list
     * reference is kept as is.
     */
    private List<MsgListEntity> msgListData = new ArrayList<>();
    /**
     * The popup view and its window are built on the first image tap and reused for every later
     * tap.
     */
    private View popupView;
    private PopupWindow bigImageWindow;
    /**
     * Compared with each message's touid to decide whether the row is incoming (left) or outgoing
     * (right).
     */
    private String uid;

    public MsgUserAdapter(Context context, List<MsgListEntity> msgListEntity, String uid) {
        this.mContext = context;
        if(msgListEntity != null) {
            this.msgListData = msgListEntity;
        }
        this.uid = uid;
    }
    //用于更新适配器
    public void updateAdapter(List<MsgListEntity> msgListEntity, String uid){
        if(msgListEntity != null) {
            this.msgListData = msgListEntity;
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflated with a null parent, so the item root's layout params are not resolved
            // against the list.
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_msg_user, null);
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
        
        // The notice is written into the shared entity itself, so the startsWith checks below
        // never see null, and the text stays in the list.
        if(msgListData.get(position).getMessage() == null) {
            msgListData.get(position).setMessage("消息为空，可能传送失败，请重发！");
        }
        //发给自己的消息
        if(msgListData.get(position).getTouid().equals(uid)) {
            holder.msgBox.setGravity(Gravity.LEFT);
            //设置头像
            Picasso
                .with(mContext)
                .load("https://api.taskhub.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + msgListData.get(position).getMsgfromid())
                .placeholder(R.drawable.empty_avatar).into(holder.toAvatar);
            holder.toAvatar.setOnClickListener(new View.OnClickListener() {
                public void onClick(View view) {
                    Intent itnt = new Intent(mContext, UserShopActivity.class);
                    itnt.putExtra("touid", msgListData.get(position).getMsgfromid());
                    mContext.startActivity(itnt);
                }
            });
            // Rows are recycled, so the unused side's pending Picasso load is cancelled and its
            // image reset. Otherwise a late avatar from an earlier row could land there.
            Picasso.with(mContext).cancelRequest(holder.fromAvatar);
            holder.fromAvatar.setImageResource(R.drawable.empty_task_msg);
            //如果消息是图片原路径就不显示边框
            if(msgListData.get(position).getMessage().startsWith("source/")) {
                holder.boxLeft.setVisibility(View.GONE);
            } else {
                holder.boxLeft.setVisibility(View.VISIBLE);
                holder.boxLeft.setImageResource(R.drawable.task_msg_triangle_left_white);
            }
            holder.boxRight.setVisibility(View.VISIBLE);
            holder.boxRight.setImageResource(R.drawable.empty_task_msg);
        } else {
            holder.msgBox.setGravity(Gravity.RIGHT);
            //设置头像
            Picasso
                .with(mContext)
                .load("https://api.taskhub.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + msgListData.get(position).getMsgfromid())
                .placeholder(R.drawable.empty_avatar).into(holder.fromAvatar);
            Picasso.with(mContext).cancelRequest(holder.toAvatar);
            holder.toAvatar.setImageResource(R.drawable.empty_task_msg);
            // Clears the shop-opening listener that a recycled incoming row may have left on this
            // view.
            holder.toAvatar.setOnClickListener(null);

            //如果消息是图片原路径就不显示边框
            if(msgListData.get(position).getMessage().startsWith("source/")) {
                holder.boxRight.setVisibility(View.GONE);
            } else {
                holder.boxRight.setVisibility(View.VISIBLE);
                holder.boxRight.setImageResource(R.drawable.task_msg_triangle_right);
            }
            holder.boxLeft.setVisibility(View.VISIBLE);
            holder.boxLeft.setImageResource(R.drawable.empty_task_msg);
        }
        //判断消息是不是图片消息
        if(msgListData.get(position).getMessage().startsWith("source/")) {
            holder.message.setVisibility(View.GONE);
            holder.picMessage.setVisibility(View.VISIBLE);
            Picasso
                .with(mContext)
                .load("https://task.taskhub.example/" + msgListData.get(position).getMessage())
                .into(holder.picMessage);
        } else {
            holder.picMessage.setVisibility(View.GONE);
            holder.message.setVisibility(View.VISIBLE);
            holder.message.setText(Html.fromHtml(msgListData.get(position).getMessage()));
        }
        // Set on every row, but picMessage is GONE for text rows, so only image rows can receive
        // the tap.
        holder.picMessage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                enlargeImage(v, position);
            }
        });
        return convertView;
    }
    /**
     * Creates the focusable full-screen PopupWindow once. It then resets the dismiss listener on
     * bigImage, loads the tapped row's image into it and shows the window centered, using the
     * tapped view's window as anchor.
     */
    private void enlargeImage(View v, int position) {
        if(bigImageWindow == null) {
            popupView = View.inflate(mContext, R.layout.popup_task_enlarge_image, null);
            bigImageWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
        }
        final ImageView bigImage = popupView.findViewById(R.id.bigImage);
        bigImage.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                bigImageWindow.dismiss();
            }
        });
        Picasso
            .with(mContext)
            .load("https://task.taskhub.example/" + msgListData.get(position).getMessage())
            .into(bigImage);
        //居中显示
        bigImageWindow.showAtLocation(v, Gravity.CENTER, 0, 0);
    }
    /**
     * Caches the row's child views in the convertView tag so recycled rows skip findViewById.
     */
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
