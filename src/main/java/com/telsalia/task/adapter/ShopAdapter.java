/*
 * Lists shop owners with avatar, VIP badge, name and shop id, one row per UserInfoData in the list
 * given to the constructor or updateAdapter. Rows are recycled through a ViewHolder kept in the
 * view's tag. On each bind, the badge's visibility and image are chosen from the user's isVip
 * string.
 */
package com.telsalia.task.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.telsalia.task.R;
import com.telsalia.task.data.UserInfoData;

import java.util.ArrayList;
import java.util.List;

public class ShopAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Empty by default, so a null list in the constructor yields zero rows; a given list is kept
     * by reference.
     */
    private List<UserInfoData> shopData = new ArrayList<>();

    public ShopAdapter(Context context, List<UserInfoData> datas){
        mContext = context;
        if (datas != null) shopData = datas;
    }

    /**
     * Null input keeps the current rows and sends no refresh.
     */
    public void updateAdapter(List<UserInfoData> datas){
        if (datas != null){
            shopData = datas;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return shopData.size();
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shop_user, null);
            holder = new ViewHolder();
            holder.userAvatar = convertView.findViewById(R.id.userAvatar);
            holder.vipFlag = convertView.findViewById(R.id.vipFlag);
            holder.username = convertView.findViewById(R.id.username);
            holder.uid = convertView.findViewById(R.id.uid);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        /*头像*/
        Picasso.with(mContext).load("https://task.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + shopData.get(position).getUid()).placeholder(R.drawable.empty_avatar).into(holder.userAvatar);
        
        /*vip标识*/
        if (shopData.get(position).getIsVip().equals("0")){
            // isVip "0" hides the badge. equals is called on getIsVip, so it must not return null.
            holder.vipFlag.setVisibility(View.GONE);
        }else {
            holder.vipFlag.setVisibility(View.VISIBLE);
            // "1" and "2" pick the two badge images. Any other value besides "0" shows the badge
            // but sets no image, so it keeps the layout's image on a fresh row or the previous
            // row's image on a recycled one.
            if (shopData.get(position).getIsVip().equals("1")){
                holder.vipFlag.setImageResource(R.drawable.vip_flag);
            }else if (shopData.get(position).getIsVip().equals("2")){
                holder.vipFlag.setImageResource(R.drawable.vips_flag);
            }
        }
        
        holder.username.setText(shopData.get(position).getUsername());
        // The uid follows a fixed label, e.g. uid 42 shows the label then 42.
        holder.uid.setText("店铺ID：" + shopData.get(position).getUid());

        return convertView;
    }

    public class ViewHolder {
        private ImageView userAvatar;
        private ImageView vipFlag;
        private TextView username;
        private TextView uid;
    }
}
