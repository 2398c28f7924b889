/*
 * Backs a list that shows either recent chat contacts or blacklisted users, chosen by the mode
 * string: "black" selects the UserInfoData list, and null or any other value selects the
 * RecentContact list. The two constructors and the two updateAdapter overloads each fill one list,
 * and getCount and getView read whichever list the current mode selects. Each row shows a
 * Picasso-loaded avatar and a UID label, plus the last message, time and unread badge in chat
 * mode. Tapping the avatar opens UserShopActivity for that row's UID.
 */
package com.telsalia.task.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.netease.nimlib.sdk.msg.model.RecentContact;
import com.squareup.picasso.Picasso;
import com.telsalia.task.R;
import com.telsalia.task.activity.shop.UserShopActivity;
import com.telsalia.task.base.Function;
import com.telsalia.task.data.UserInfoData;

import java.util.ArrayList;
import java.util.List;

public class ChatListAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Only the blacklist constructor and blacklist overload set this; the chat overload leaves it
     * unchanged, so chat data given while in "black" mode is stored but the blacklist stays on
     * screen.
     */
    private String mode;
    private List<RecentContact> chatListData = new ArrayList<>();
    private List<UserInfoData> blackListData = new ArrayList<>();

    /**
     * Chat constructor: mode stays null, so the chat list is the one counted and drawn.
     */
    public ChatListAdapter(Context mContext, List<RecentContact> data) {
        this.mContext = mContext;
        if (data != null) {
            this.chatListData = data;
        }
    }

    public ChatListAdapter(Context mContext, List<UserInfoData> data, String mode) {
        this.mContext = mContext;
        this.mode = mode;
        if (data != null) {
            blackListData = data;
        }
    }

    public void updateAdapter(List<RecentContact> data) {
        if (data != null) {
            chatListData = data;
            this.notifyDataSetChanged();
        }
    }

    /**
     * Mode is set even when data is null; in that case no redraw is triggered, so the new mode
     * shows only on a later refresh.
     */
    public void updateAdapter(List<UserInfoData> data, String mode) {
        this.mode = mode;
        if (data != null) {
            blackListData = data;
            this.notifyDataSetChanged();
        }
    }

    public int getCount() {
        if (this.mode != null && this.mode.equals("black")) {
            return this.blackListData.size();
        }
        return this.chatListData.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View v, final ViewGroup parent) {
        final ViewHolder holder;
        if (v == null) {
            // Inflates with the parent's context rather than mContext; the holder caches the six
            // views for reuse.
            v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_chat_list, null);
            holder = new ViewHolder();
            holder.shareLayout = v.findViewById(R.id.shareLayout);
            holder.toAvatar = v.findViewById(R.id.toAvatar);
            holder.subject = v.findViewById(R.id.subject);
            holder.message = v.findViewById(R.id.message);
            holder.vDateline = v.findViewById(R.id.vDateline);
            holder.count = v.findViewById(R.id.count);
            v.setTag(holder);
        } else {
            holder = (ViewHolder) v.getTag();
        }

        // Holds the UID shown in the row and handed to the avatar click; each branch below
        // overwrites it.
        String uid = "";
        if (this.mode != null && this.mode.equals("black")) {
            // Blacklist rows get 20dp top and 13dp bottom padding and hide the message and
            // unread-count views.
            holder.shareLayout.setPadding(0, Function.dpToPx(mContext, 20), 0, Function.dpToPx(mContext, 13));
            holder.message.setVisibility(View.GONE);
            holder.count.setVisibility(View.GONE);

            uid = blackListData.get(position).getUid();
            // IDs longer than two characters lose their first two, e.g. "ab12345" becomes "12345";
            // IDs of two or fewer characters are used unchanged.
            if (uid.length() > 2) {
                uid = uid.substring(2);
            }
            // The stripped UID is appended as the uid query value of the avatar endpoint; the
            // placeholder shows until Picasso delivers the image.
            Picasso.with(mContext).load("https://task.app.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + uid).placeholder(R.drawable.empty_avatar).into(holder.toAvatar);
            holder.subject.setText("UID: " + uid);

            //unionid 为 '0' 时显示拉入黑名单，否则显示移出黑名单
            if (blackListData.get(position).getUnionid().equals("0")) {
                holder.vDateline.setText("拉入黑名单");
            } else {
                holder.vDateline.setText("移出黑名单");
            }
        } else {
            uid = chatListData.get(position).getContactId();
            if (uid.length() > 2) {
                uid = uid.substring(2);
            }
            Picasso.with(mContext).load("https://task.app.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + uid).placeholder(R.drawable.empty_avatar).into(holder.toAvatar);
            holder.subject.setText("UID: " + uid);
            holder.message.setText(chatListData.get(position).getContent());
            // getTime is in milliseconds; dividing by 1000L gives seconds, passed as a string to
            // Function.timeFormat with a month-day hour:minute pattern.
            holder.vDateline.setText(Function.timeFormat("MM-dd HH:mm", String.valueOf(chatListData.get(position).getTime() / 1000L)));

            // Unread counts above 99 are capped at "99", zero hides the badge, and 1 to 99 shows
            // the exact number. Visibility is set in every case because row views are recycled.
            if (chatListData.get(position).getUnreadCount() > 99) {
                holder.count.setVisibility(View.VISIBLE);
                holder.count.setText("99");
            } else {
                if (chatListData.get(position).getUnreadCount() == 0) {
                    holder.count.setVisibility(View.GONE);
                } else {
                    holder.count.setVisibility(View.VISIBLE);
                    holder.count.setText(chatListData.get(position).getUnreadCount() + "");
                }
            }
        }

        // Copied to a final local so the anonymous listener can capture it; each bind installs a
        // new listener, so a recycled view opens the current row's UID.
        final String finalUid = uid;
        holder.toAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, UserShopActivity.class);
                intent.putExtra("touid", finalUid);
                mContext.startActivity(intent);
            }
        });

        return v;
    }

    private class ViewHolder {
        private RelativeLayout shareLayout;
        private ImageView toAvatar;
        private TextView subject;
        private TextView message;
        private TextView vDateline;
        private TextView count;
    }
}
