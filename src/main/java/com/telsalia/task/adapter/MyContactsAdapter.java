/*
 * Lists a user's contacts, one UserInfoData per row, in one of two modes chosen by the level
 * string. With "lock", each row shows a WeChat name, a registered-or-locked status and the
 * matching time. Any other level shows a site username, registration time, VIP level and the
 * WeChat binding state. Both modes format the record's dateline as local date and time and choose
 * between a WeChat avatar URL and the server avatar; updateAdapter sets the level and, for
 * non-null data, the list.
 */
package com.telsalia.task.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.telsalia.task.R;
import com.telsalia.task.data.UserInfoData;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class MyContactsAdapter extends BaseAdapter {
    private Context mContext;
    private List<UserInfoData> mContacts = new ArrayList<UserInfoData>();
    /**
     * dataStr is recomputed for each row inside getView and is used only there.
     */
    private String level, dataStr;

    public MyContactsAdapter(Context context, List<UserInfoData> data, String lv) {
        mContext = context;
        level = lv;
        if (data != null) {
            mContacts = data;
        }
    }

    public void updateAdapter(List<UserInfoData> data, String lv) {
        level = lv;
        if (data != null) {
            mContacts = data;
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
    public View getView(int i, View convertView, ViewGroup viewGroup) {
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_my_contacts, null);
            holder = new ViewHolder();
            holder.loginTime = convertView.findViewById(R.id.loginTime);
            holder.userAvatar = convertView.findViewById(R.id.userAvatar);
            holder.userName = convertView.findViewById(R.id.userName);
            holder.uid = convertView.findViewById(R.id.uid);
            holder.userTeam = convertView.findViewById(R.id.userTeam);
            holder.userMiner = convertView.findViewById(R.id.userMiner);
            holder.userPrice = convertView.findViewById(R.id.userPrice);
            holder.userBuyPrice = convertView.findViewById(R.id.userBuyPrice);
            holder.userMoney = convertView.findViewById(R.id.userMoney);
            holder.isSale = convertView.findViewById(R.id.isSale);
            // The team label's inflated text and both tags' original backgrounds are saved once
            // per row view. The "lock" branch restores them after the other branch has replaced
            // them on a recycled row.
            holder.teamText = holder.userTeam.getText();
            holder.teamBackground = holder.userTeam.getBackground();
            holder.minerBackground = holder.userMiner.getBackground();
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        long timestamp = mContacts.get(i).getDateline();
        // dateline is in seconds and is multiplied by 1000 for Date, so a dateline of 90 becomes
        // 90000 ms. It is formatted in the device's default time zone.
        dataStr = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(timestamp * 1000));
        // These four views are hidden or cleared on every bind and are never filled in by this
        // adapter.
        holder.isSale.setVisibility(View.GONE);
        holder.userPrice.setVisibility(View.GONE);
        holder.userBuyPrice.setText("");
        holder.userMoney.setText("");
        // A non-empty WeChat avatar URL wins. Otherwise the avatar comes from the server endpoint
        // keyed by uid, with no placeholder.
        if (mContacts.get(i).getWeChatAvatar() != null && !mContacts.get(i).getWeChatAvatar().isEmpty()) {
            Picasso.with(mContext)
                    .load(mContacts.get(i).getWeChatAvatar())
                    .into(holder.userAvatar);
        } else {
            Picasso.with(mContext)
                    .load("https://app.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + mContacts.get(i).getUid())
                    .into(holder.userAvatar);
        }
        // A null uid is shown as 0.
        if (mContacts.get(i).getUid() != null) {
            holder.uid.setText("UID: " + mContacts.get(i).getUid());
        } else {
            holder.uid.setText("UID: 0");
        }
        // level must be non-null. Any value other than "lock" selects the site-user layout.
        if (level.equals("lock")) {
            holder.userName.setText("微信锁粉 - " + mContacts.get(i).getWeChatName());
            holder.userTeam.setText(holder.teamText);
            holder.userTeam.setBackgroundDrawable(holder.teamBackground);
            holder.userMiner.setBackgroundDrawable(holder.minerBackground);
            // Only an isregister of "1" counts as registered. Null or any other value shows the
            // locked status and the lock time.
            if (mContacts.get(i).getIsregister() != null && mContacts.get(i).getIsregister().equals("1")) {
                holder.userMiner.setText("已经注册");
                holder.loginTime.setText("注册时间：" + dataStr);
            } else {
                holder.userMiner.setText("锁定当中");
                holder.loginTime.setText("锁定时间：" + dataStr);
            }
        } else {
            holder.userName.setText("网站用户 - " + mContacts.get(i).getUsername());
            holder.loginTime.setText("注册时间：" + dataStr);
            // A vipTime above zero shows the stored VIP level name; otherwise the row shows the
            // default member label.
            if (mContacts.get(i).getVipTime() > 0) {
                holder.userMiner.setText(mContacts.get(i).getVipLevel());
            } else {
                holder.userMiner.setText("普通会员");
            }
            // An empty unionId marks the account as not bound to WeChat, and both tags switch to
            // background_user_tip2. A bound account shows its sex on background_user_tip1, with
            // "TA" displayed as "已保密".
            if (mContacts.get(i).getWeChatUnionId().isEmpty()) {
                holder.userTeam.setText("未绑定");
                holder.userTeam.setBackgroundResource(R.drawable.background_user_tip2);
                holder.userMiner.setBackgroundResource(R.drawable.background_user_tip2);
            } else {
                if(mContacts.get(i).getWeChatSex().equals("TA")) {
                    holder.userTeam.setText("已保密");
                }else{
                    holder.userTeam.setText(mContacts.get(i).getWeChatSex());
                }
                holder.userTeam.setBackgroundResource(R.drawable.background_user_tip1);
                holder.userMiner.setBackgroundResource(R.drawable.background_user_tip1);
            }
        }

        return convertView;
    }

    public class ViewHolder {
        private TextView loginTime;
        private ImageView userAvatar;
        private TextView userName;
        private TextView uid;
        private TextView userTeam;
        private TextView userMiner;
        private TextView userPrice;
        private TextView userBuyPrice;
        private TextView userMoney;
        private ImageView isSale;
        private CharSequence teamText;
        private Drawable teamBackground;
        private Drawable minerBackground;
    }

}
