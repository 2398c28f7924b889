/*
 * Binds a list of UserInfoData shops to item_shop_list rows showing avatar, VIP badge, name and
 * shop ID. Rows are reused through a ViewHolder stored as each view's tag. updateAdapter swaps the
 * list reference that getCount and getView read.
 */
package com.telsalia.task.activity.shop;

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

public class ShopListAdapter extends BaseAdapter {

    /**
     * Starts empty so getCount returns 0 when the constructor receives null.
     */
    private List<UserInfoData> shopData = new ArrayList<>();
    private Context mContext;

    public ShopListAdapter(Context context, List<UserInfoData> data) {
        mContext = context;
        if (data != null) {
            shopData = data;
        }
    }

    /**
     * A null list is ignored: previous rows stay and no refresh is triggered.
     */
    public void updateAdapter(List<UserInfoData> data) {
        if (data != null) {
            shopData = data;
            this.notifyDataSetChanged();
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
        ViewHolder viewHolder;
        // Inflates only when no recycled view is offered; otherwise the holder from the tag avoids
        // repeated findViewById calls.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_shop_list, null);
            viewHolder = new ViewHolder();
            viewHolder.userAvatar = convertView.findViewById(R.id.userAvatar);
            viewHolder.vipFlag = convertView.findViewById(R.id.vipFlag);
            viewHolder.username = convertView.findViewById(R.id.username);
            viewHolder.uid = convertView.findViewById(R.id.uid);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // The avatar address is built from the shop's uid; Picasso shows empty_avatar until the
        // image loads.
        String avatar = "https://api.shopapp.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + shopData.get(position).getUid();
        Picasso.with(mContext).load(avatar).placeholder(R.drawable.empty_avatar).into(viewHolder.userAvatar);
        // isVip "0" hides the badge, "1" and "2" choose different badges, and any other value
        // shows the badge with whatever image the recycled row last held.
        if (shopData.get(position).getIsVip().equals("0")) {
            viewHolder.vipFlag.setVisibility(View.GONE);
        } else {
            viewHolder.vipFlag.setVisibility(View.VISIBLE);
            if (shopData.get(position).getIsVip().equals("1")) {
                viewHolder.vipFlag.setImageResource(R.drawable.vip_flag);
            } else if(shopData.get(position).getIsVip().equals("2")) {
                viewHolder.vipFlag.setImageResource(R.drawable.vips_flag);
            }
        }
        viewHolder.username.setText(shopData.get(position).getUsername());
        viewHolder.uid.setText("店铺ID：" + shopData.get(position).getUid());

        return convertView;
    }

    public class ViewHolder {
        private ImageView userAvatar;
        private ImageView vipFlag;
        private TextView username;
        private TextView uid;
    }
}
