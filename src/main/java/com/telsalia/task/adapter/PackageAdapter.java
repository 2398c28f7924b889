/*
 * Binds red-packet rows from one PackageData response. Its list gives the rows, and its chainMode
 * and isOpen values apply to every row and choose how each one is drawn. When chainMode is "1", a
 * row shows only the user name and a fixed greeting, and it looks unopened only when its bonus is
 * 1 and isOpen is "0". In any other mode, a row shows the name with the uid, the task title or the
 * greeting, the money amount, and a label picked from the packet's mode; its look then depends on
 * bonus alone. Tapping an avatar opens the shop screen for that user.
 */
package com.telsalia.task.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.squareup.picasso.Picasso;
import com.telsalia.task.R;
import com.telsalia.task.activity.UserShopActivity;
import com.telsalia.task.data.PackageData;

import java.util.ArrayList;
import java.util.List;

public class PackageAdapter extends BaseAdapter {
    private Context mContext;
    private List<PackageData.ListBean> packageList = new ArrayList<>();

    /**
     * Taken from the response along with isOpen. getView calls equals on chainMode, and on isOpen
     * in mode "1", so any response with rows must carry them.
     */
    private String chainMode;
    private String isOpen;

    /**
     * When data is null the list stays empty, so no row is drawn while chainMode is still unset.
     */
    public PackageAdapter(Context context, PackageData data){
        mContext = context;
        if (data != null && data.getList() != null) packageList = data.getList();
        if (data != null) {
            chainMode = data.getChainMode();
            isOpen = data.getIsOpen();
        }
    }

    /**
     * Unlike the other adapters, this refreshes even for null data, redrawing the current rows. A
     * response with a null list keeps the old rows but still takes its new chainMode and isOpen.
     */
    public void updateAdapter(PackageData data){
        if (data != null && data.getList() != null) packageList = data.getList();
        if (data != null) {
            chainMode = data.getChainMode();
            isOpen = data.getIsOpen();
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return packageList.size();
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
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_package, null);
            holder = new ViewHolder();
            holder.packageBackground = convertView.findViewById(R.id.packageBackground);
            holder.packageTriangle = convertView.findViewById(R.id.packageTriangle);
            holder.userAvatar = convertView.findViewById(R.id.userAvatar);
            holder.packageIcon = convertView.findViewById(R.id.packageIcon);
            holder.username = convertView.findViewById(R.id.username);
            holder.packageText = convertView.findViewById(R.id.packageText);
            holder.packageStatus = convertView.findViewById(R.id.packageStatus);
            holder.packageTips = convertView.findViewById(R.id.packageTips);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The placeholder shows while this uid's avatar loads, so a recycled row does not display
        // the previous user's picture in the meantime.
        Picasso.with(mContext).load("https://task.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + packageList.get(position).getUid()).placeholder(R.drawable.empty_avatar).into(holder.userAvatar);
        // A new listener is attached on every bind and replaces the one from the view's previous
        // position. The position is captured as final, and the uid is read from packageList when
        // tapped, not when bound.
        holder.userAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, UserShopActivity.class);
                intent.putExtra("touid", packageList.get(position).getUid());
                mContext.startActivity(intent);
            }
        });

        // Each branch sets the icon, triangle and background in both of its cases, so a recycled
        // row never keeps the look of its previous position.
        if (chainMode.equals("1")){
            holder.username.setText(packageList.get(position).getUsername());
            holder.packageText.setText("恭喜发财，大吉大利");

            // Example: bonus 1 with isOpen "0" shows the closed icon and the claim text; bonus 1
            // with isOpen "1", or bonus 0, shows the opened look and the claimed text.
            if (packageList.get(position).getBonus() == 1 && isOpen.equals("0")){
                holder.packageStatus.setText("领取红包");
                holder.packageIcon.setImageResource(R.drawable.package_close);
                holder.packageTriangle.setImageResource(R.drawable.left_triangle);
                holder.packageBackground.setBackgroundResource(R.drawable.background_packet_top);
            }else {
                holder.packageStatus.setText("红包已领取");
                holder.packageIcon.setImageResource(R.drawable.package_open);
                holder.packageTriangle.setImageResource(R.drawable.left_triangle_light);
                holder.packageBackground.setBackgroundResource(R.drawable.background_package_light);
            }
            holder.packageTips.setText(mContext.getResources().getString(R.string.app_name) + "红包");
        }else {
            // The uid follows the name in parentheses, e.g. name "user" with uid 42 shows
            // "user(42)".
            holder.username.setText(packageList.get(position).getUsername() + "(" + packageList.get(position).getUid() + ")");
            // isEmpty is called on getTaskTitle, so the title must not be null here. An empty
            // title falls back to the same greeting used in mode "1".
            if (packageList.get(position).getTaskTitle().isEmpty()){
                holder.packageText.setText("恭喜发财，大吉大利");
            }else {
                holder.packageText.setText(packageList.get(position).getTaskTitle());
            }
            holder.packageStatus.setText("¥ " + packageList.get(position).getMoney() + " 元");

            if (packageList.get(position).getBonus() == 1){
                holder.packageIcon.setImageResource(R.drawable.package_close);
                holder.packageTriangle.setImageResource(R.drawable.left_triangle);
                holder.packageBackground.setBackgroundResource(R.drawable.background_packet_top);
            }else {
                holder.packageIcon.setImageResource(R.drawable.package_open);
                holder.packageTriangle.setImageResource(R.drawable.left_triangle_light);
                holder.packageBackground.setBackgroundResource(R.drawable.background_package_light);
            }

            // "share" and "GM" each get their own label text after the app name, and any other
            // value gets the default label. A switch on a null string throws NullPointerException,
            // so the mode must be set.
            switch (packageList.get(position).getMode()){
                case "share" :
                    holder.packageTips.setText(mContext.getResources().getString(R.string.app_name) + " 分享红包");
                    break;
                case "GM" :
                    holder.packageTips.setText(mContext.getResources().getString(R.string.app_name) + " 广告红包");
                    break;
                default:
                    holder.packageTips.setText(mContext.getResources().getString(R.string.app_name) + " 悬赏红包");
                    break;
            }
        }

        return convertView;
    }

    public class ViewHolder {
        private LinearLayout packageBackground;
        private ImageView packageTriangle;
        private ImageView userAvatar;
        private ImageView packageIcon;
        private TextView username;
        private TextView packageText;
        private TextView packageStatus;
        private TextView packageTips;
    }
}
