/*
 * Renders contact rows for the two modes described on the class, reusing row views through a
 * ViewHolder. Each bind first clears the optional fields, loads an avatar with Picasso and writes
 * the UID. It then branches on the mode to fill in the name, the time label and the two tag views.
 * Backgrounds and colors are set explicitly in each branch, so a recycled row carries nothing over
 * from the other mode.
 */
package com.telsalia.task.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.telsalia.task.R;
import com.telsalia.task.base.Function;
import com.telsalia.task.data.UserInfoData;

import java.util.ArrayList;
import java.util.List;

/**
 * Contact list with two modes set by level. "lock" shows WeChat-locked fans, and any other value
 * shows site users. The mode must be non-null because equals is called on it.
 */
public class ContactsAdapter extends BaseAdapter {


    private Context mContext;
    private List<UserInfoData> mContacts = new ArrayList<>();
    private String level;

    public ContactsAdapter(Context context, List<UserInfoData> list, String level) {
        mContext = context;
        this.level = level;
        if (list != null) {
            mContacts = list;
        }
    }


    /**
     * The mode is updated even when the list is null, but a redraw happens only for a non-null
     * list.
     */
    public void updateAdapter(List<UserInfoData> list, String level) {
        this.level = level;
        if (list != null) {
            mContacts = list;
            notifyDataSetChanged();
        }

    }

    @Override
    public int getCount() {
        return mContacts.size();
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
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolder holder;
        if (view == null) {
            view = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_contacts, null);
            holder = new ViewHolder();
            holder.loginTime = view.findViewById(R.id.loginTime);
            holder.userAvatar = view.findViewById(R.id.userAvatar);
            holder.userName = view.findViewById(R.id.userName);
            holder.uid = view.findViewById(R.id.uid);
            holder.userTeam = view.findViewById(R.id.userTeam);
            holder.userMiner = view.findViewById(R.id.userMiner);
            holder.userPrice = view.findViewById(R.id.userPrice);
            holder.userBuyPrice = view.findViewById(R.id.userBuyPrice);
            holder.userMoney = view.findViewById(R.id.userMoney);
            holder.isSale = view.findViewById(R.id.isSale);
            // The miner label's original color state list is kept so that lock mode can restore it
            // after the other mode painted it white or blue.
            holder.minerColors = holder.userMiner.getTextColors();
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        String time = Function.timeFormat("yyyy-MM-dd HH:mm:ss", mContacts.get(i).getDateline());
        // Price, buy price, money and the sale flag are hidden or blanked on every bind, and
        // nothing below fills them again.
        holder.isSale.setVisibility(View.GONE);
        holder.userPrice.setVisibility(View.GONE);
        holder.userBuyPrice.setText("");
        holder.userMoney.setText("");
        // A non-empty WeChat avatar URL is used when present. Otherwise the avatar is requested
        // from the site avatar endpoint by uid: uid 42 gives a URL ending in uid=42.
        if (mContacts.get(i).getWeChatAvatar() != null && !mContacts.get(i).getWeChatAvatar().isEmpty()) {
            Picasso.with(mContext).load(mContacts.get(i).getWeChatAvatar()).into(holder.userAvatar);
            Log.d("tips", "ContactsAdapter: 1");
        } else {
            Log.d("tips", "ContactsAdapter: 2");
            String uri = "https://api.taskapp.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + mContacts.get(i).getUid();
            Picasso.with(mContext).load(uri).into(holder.userAvatar);
        }

        // A null uid is shown as 0 rather than as the text null.
        if (mContacts.get(i).getUid() != null) {
            holder.uid.setText("UID: " + mContacts.get(i).getUid());
        } else {
            holder.uid.setText("UID: 0");
        }

        if (level.equals("lock")) {
            holder.userName.setText("微信锁粉 - " + mContacts.get(i).getWeChatName());
            holder.userTeam.setText("");
            holder.userTeam.setBackgroundResource(0);
            holder.userMiner.setBackgroundResource(0);
            holder.userMiner.setTextColor(holder.minerColors);
            // isregister must equal 1 to get the registered label and registration time. Null or
            // any other value shows the locked label with the lock time.
            if (mContacts.get(i).getIsregister() != null && mContacts.get(i).getIsregister().equals("1")) {
                holder.userMiner.setText("已经注册");
                holder.loginTime.setText("注册时间：" + time);
            } else {
                holder.userMiner.setText("锁定当中");
                holder.loginTime.setText("锁定时间：" + time);
            }

        } else {
            holder.userName.setText("网站用户 - " + mContacts.get(i).getUsername());
            holder.loginTime.setText("注册时间：" + time);
            // vipTime is parsed as an integer, so a null or non-numeric value throws
            // NumberFormatException. Any positive value, for example 3600, marks a VIP member.
            if (Integer.valueOf(mContacts.get(i).getVipTime()) > 0) {
                holder.userMiner.setText("Vip会员");
            } else {
                holder.userMiner.setText("普通用户");
            }
            // An empty WeChat union id means no WeChat binding, and both tags get the unbound
            // background with white text. Otherwise they get the blue style, and the team tag
            // shows the sex, with TA replaced by a private label.
            if (mContacts.get(i).getWeChatUnionId().isEmpty()) {
                holder.userTeam.setText("未绑定");
                holder.userTeam.setBackgroundResource(R.drawable.background_user_tip2);
                holder.userMiner.setBackgroundResource(R.drawable.background_user_tip2);
                holder.userTeam.setTextColor(Color.parseColor("#ffffff"));
                holder.userMiner.setTextColor(Color.parseColor("#ffffff"));
            } else {
                if (mContacts.get(i).getWeChatSex().equals("TA")) {
                    holder.userTeam.setText("已保密");
                } else {
                    holder.userTeam.setText(mContacts.get(i).getWeChatSex());
                }
                holder.userTeam.setBackgroundResource(R.drawable.background_user_tip1);
                holder.userMiner.setBackgroundResource(R.drawable.background_user_tip1);
                holder.userTeam.setTextColor(Color.parseColor("#3895FF"));
                holder.userMiner.setTextColor(Color.parseColor("#3895FF"));
            }
        }

        return view;
    }

    private class ViewHolder {
        private ImageView userAvatar;
        private TextView userName;
        private TextView uid;
        private TextView userTeam;
        private TextView userMiner;
        private TextView userPrice;
        private TextView userBuyPrice;
        private TextView userMoney;
        private TextView loginTime;
        private ImageView isSale;
        private ColorStateList minerColors;
    }

}
