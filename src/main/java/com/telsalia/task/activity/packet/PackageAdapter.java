/*
 * Adapts a PackageData response into ListView rows, one per ListBean in its list. Two
 * response-level values, chainMode and isOpen, are read on every bind: chainMode "1" picks a
 * compact greeting-style row, and any other value picks a detailed row with task title, amount and
 * packet kind. Rows reuse inflated views through a ViewHolder stored as the view tag. Each row
 * loads the poster's avatar by uid, and tapping the avatar opens UserShopActivity with that uid as
 * "touid". updateAdapter swaps in new data and asks the ListView to redraw.
 */
package com.telsalia.task.activity.packet;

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
import com.telsalia.task.activity.shop.UserShopActivity;

import java.util.ArrayList;
import java.util.List;

public class PackageAdapter extends BaseAdapter {

    /**
     * Starts as an empty list, so getCount returns 0 when the constructor receives a null response
     * or a response with a null list.
     */
    private List<PackageData.ListBean> packageList = new ArrayList<>();
    /**
     * chainMode is compared with "1" and isOpen with "0" in getView. Both are copied from the
     * response rather than from each row.
     */
    private String chainMode;
    private String isOpen;
    private Context mContext;

    /**
     * When responseData is null, the list stays empty and both flags stay null. When only the list
     * is null, the flags are still copied.
     */
    public PackageAdapter(Context mContext, PackageData responseData){
        this.mContext = mContext;
        if (responseData != null && responseData.getList() != null) {
            this.packageList = responseData.getList();
        }
        if (responseData != null) {
            this.chainMode = responseData.getChainMode();
            this.isOpen = responseData.getIsOpen();
        }
    }

    /**
     * A null list in data keeps the rows already shown, while chainMode and isOpen are always
     * overwritten from data. notifyDataSetChanged makes the ListView call getView again for the
     * visible rows.
     */
    public void updateAdapter(PackageData data) {
        if (data != null && data.getList() != null) {
            this.packageList = data.getList();
        }
        this.chainMode = data.getChainMode();
        this.isOpen = data.getIsOpen();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Rows are read straight from packageList by position in getView. getItem and getItemId
        // below return fixed values and are not used for lookup.
        return packageList.size();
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
        View view;
        ViewHolder viewHolder;
        // A view is inflated only when the ListView has none to recycle. Its child views are
        // looked up once and cached in a ViewHolder stored as the tag, so recycled views skip
        // findViewById.
        if (convertView == null) {
            view = LayoutInflater.from(mContext).inflate(R.layout.item_package, null);
            viewHolder = new ViewHolder();
            viewHolder.packageBackground = (LinearLayout) view.findViewById(R.id.packageBackground);
            viewHolder.packageTriangle = (ImageView) view.findViewById(R.id.packageTriangle);
            viewHolder.userAvatar = (ImageView) view.findViewById(R.id.userAvatar);
            viewHolder.packageIcon = (ImageView) view.findViewById(R.id.packageIcon);
            viewHolder.username = (TextView) view.findViewById(R.id.username);
            viewHolder.packageText = (TextView) view.findViewById(R.id.packageText);
            viewHolder.packageStatus = (TextView) view.findViewById(R.id.packageStatus);
            viewHolder.packageTips = (TextView) view.findViewById(R.id.packageTips);
            view.setTag(viewHolder);
        }else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }

        // 头像
        Picasso.with(mContext).load("https://api.taskhall.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + packageList.get(position).getUid()).placeholder(R.drawable.empty_avatar).into(viewHolder.userAvatar);
        // 头像点击
        viewHolder.userAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // position is the final parameter captured for this bind. Because a new listener
                // is set on every bind, a recycled view opens the user of the row it currently
                // shows, not the one it was first built for.
                Intent intent = new Intent(mContext, UserShopActivity.class);
                intent.putExtra("touid", packageList.get(position).getUid());
                mContext.startActivity(intent);
            }
        });

        // In this branch, a row looks claimable only when its bonus is 1 and the response isOpen
        // is "0". For example, bonus 1 with isOpen "1" falls to the claimed look. Both branches
        // set the status, icon, triangle and background, so a recycled row never keeps the
        // previous row's look.
        if (chainMode.equals("1")) {
            viewHolder.username.setText(packageList.get(position).getUsername());
            viewHolder.packageText.setText("恭喜发财，大吉大利");

            if (packageList.get(position).getBonus() == 1 && isOpen.equals("0")) {
                viewHolder.packageStatus.setText("领取红包");
                viewHolder.packageIcon.setImageResource(R.drawable.package_close);
                viewHolder.packageTriangle.setImageResource(R.drawable.left_triangle);
                viewHolder.packageBackground.setBackgroundResource(R.drawable.yellow_radius_top3);
            } else {
                viewHolder.packageStatus.setText("红包已领取");
                viewHolder.packageIcon.setImageResource(R.drawable.package_open);
                viewHolder.packageTriangle.setImageResource(R.drawable.left_triangle_light);
                viewHolder.packageBackground.setBackgroundResource(R.drawable.background_package_light);
            }
            viewHolder.packageTips.setText(mContext.getResources().getString(R.string.app_name) + "红包");
        }else {
            // Shows the name with the uid in brackets. For example, username "lee" and uid "42"
            // give "lee(42)".
            viewHolder.username.setText(packageList.get(position).getUsername() + "(" + packageList.get(position).getUid() + ")");
            // An empty task title falls back to the same greeting used in the compact layout.
            if (packageList.get(position).getTaskTitle().isEmpty()) {
                viewHolder.packageText.setText("恭喜发财，大吉大利");
            } else {
                viewHolder.packageText.setText(packageList.get(position).getTaskTitle());
            }
            // The amount string is inserted unparsed between the currency sign and unit. For
            // example, "5.00" gives "¥ 5.00 元".
            viewHolder.packageStatus.setText("¥ " + packageList.get(position).getMoney() + " 元");
            // Unlike the compact layout, here the row's bonus alone decides the look, and isOpen
            // is ignored.
            if (packageList.get(position).getBonus() == 1) {
                viewHolder.packageIcon.setImageResource(R.drawable.package_close);
                viewHolder.packageTriangle.setImageResource(R.drawable.left_triangle);
                viewHolder.packageBackground.setBackgroundResource(R.drawable.yellow_radius_top3);
            } else {
                viewHolder.packageIcon.setImageResource(R.drawable.package_open);
                viewHolder.packageTriangle.setImageResource(R.drawable.left_triangle_light);
                viewHolder.packageBackground.setBackgroundResource(R.drawable.background_package_light);
            }
            // "GM" and "share" each get their own suffix. Any other mode value gets the default
            // suffix.
            switch (packageList.get(position).getMode()) {
                case "GM":
                    viewHolder.packageTips.setText(mContext.getResources().getString(R.string.app_name) + " 广告红包");
                    break;
                case "share":
                    viewHolder.packageTips.setText(mContext.getResources().getString(R.string.app_name) + " 分享红包");
                    break;
                default:
                    viewHolder.packageTips.setText(mContext.getResources().getString(R.string.app_name) + " 悬赏红包");
                    break;
            }
        }
        return view;
    }

    /**
     * Caches the eight child views of one row layout so each bind only sets their content.
     */
    private class ViewHolder {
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
