/*
 * Fills the home feature grid: each cell shows an icon, a title and a text from one BannerEntity,
 * and Picasso loads the icon either from an absolute address or from a path relative to the portal
 * base. What a click does depends only on the cell's position, not on the entity: positions 0 to 6
 * each open a fixed screen and every later one opens a forum board. Two positions first check the
 * login from the user profile kept by MyApplication, where a member uid of "0" counts as not
 * logged in, and send such users to Function.openPattern instead.
 */
package com.telsalia.task.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.mob.tools.utils.DeviceHelper;
import com.squareup.picasso.Picasso;
import com.xianwan.sdklibrary.util.XWUtils;
import com.telsalia.task.R;
import com.telsalia.task.activity.AboutActivity;
import com.telsalia.task.activity.browse.BrowseListActivity;
import com.telsalia.task.activity.ClockActivity;
import com.telsalia.task.activity.EverydayActivity;
import com.telsalia.task.activity.forum.ForumDisplayActivity;
import com.telsalia.task.activity.NewUserActivity;
import com.telsalia.task.activity.packet.PackageActivity;
import com.telsalia.task.base.Function;
import com.telsalia.task.base.MyApplication;
import com.telsalia.task.data.CommonData;
import com.telsalia.task.data.HomeData;
import com.telsalia.task.data.UserProfileData;

import java.util.ArrayList;
import java.util.List;

public class HomeBannerAdapter extends BaseAdapter {
    private Context mContext;
    private List<HomeData.BannerEntity> bannerData = new ArrayList<>();

    public HomeBannerAdapter(Context context, List<HomeData.BannerEntity> data) {
        mContext = context;
        if (data != null) {
            // Null data keeps the empty list, so getCount gives 0 and no cells are drawn.
            bannerData = data;
        }
    }

    @Override
    public int getCount() {
        return bannerData.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns no items and id 0 for every cell; getView reads bannerData directly instead.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Inflates and caches the child views in a tag only for a new cell; a recycled cell reuses
        // its holder.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_index_banner, null);
            holder.bannerWrap = (RelativeLayout) convertView.findViewById(R.id.bannerWrap);
            holder.bannerImage = (ImageView) convertView.findViewById(R.id.bannerImage);
            holder.bannerTitle = (TextView) convertView.findViewById(R.id.bannerTitle);
            holder.bannerContent = (TextView) convertView.findViewById(R.id.bannerContent);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // 加载图片
        if (bannerData.get(position).getNavIcon().startsWith("http")) {
            Picasso.with(mContext).load(bannerData.get(position).getNavIcon()).placeholder(R.drawable.empty_avatar).into(holder.bannerImage);
        } else {
            Picasso.with(mContext).load("https://portal.example/" + bannerData.get(position).getNavIcon()).placeholder(R.drawable.empty_avatar).into(holder.bannerImage);
        }
        holder.bannerTitle.setText(bannerData.get(position).getNavTitle());
        holder.bannerContent.setText(bannerData.get(position).getNavContent());
        holder.bannerWrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // The destination is chosen by grid position alone, so the entity shown at a
                // position has no effect on where its click leads.
                switch (position) {
                    case 0:
                        intent = new Intent(mContext, NewUserActivity.class);
                        mContext.startActivity(intent);
                        break;
                    case 1:
                        UserProfileData clockProfileData = ((MyApplication) DeviceHelper.getApplication()).getUserProfileData();
                        // Logged in means a profile exists and its member uid is not "0";
                        // otherwise the openPattern screen opens instead of the clock screen.
                        if (clockProfileData != null && !clockProfileData.getVariables().getMember_uid().equals("0")) {
                            intent = new Intent(mContext, ClockActivity.class);
                            mContext.startActivity(intent);
                        } else {
                            Function.openPattern(mContext);
                        }
                        break;
                    case 2:
                        intent = new Intent(mContext, EverydayActivity.class);
                        mContext.startActivity(intent);
                        break;
                    case 3:
                        intent = new Intent(mContext, AboutActivity.class);
                        intent.putExtra("mode", "service");
                        mContext.startActivity(intent);
                        break;
                    case 4:
                        UserProfileData userProfileData = ((MyApplication) DeviceHelper.getApplication()).getUserProfileData();
                        if (userProfileData != null && !userProfileData.getVariables().getMember_uid().equals("0")) {
                            CommonData commonData = ((MyApplication) DeviceHelper.getApplication()).getCommonData();
                            // The game page opens only for a logged-in user whose common data has
                            // the game flag "1"; XWUtils is initialised with the member uid before
                            // jumpToAd. Without the flag a centered toast shows and the new-user
                            // screen opens.
                            if (commonData != null && commonData.getGame().equals("1")) {
                                XWUtils.getInstance(mContext).init("YOUR_XW_APP_ID", "YOUR_XW_APP_SECRET", userProfileData.getVariables().getMember_uid());
                                XWUtils.getInstance(mContext).setTitle("游戏赚钱");
                                XWUtils.getInstance(mContext).setMode(0);
                                XWUtils.getInstance(mContext).jumpToAd();
                            } else {
                                Toast toast = Toast.makeText(mContext, "请先完成所有新人任务", Toast.LENGTH_SHORT);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                                mContext.startActivity(new Intent(mContext, NewUserActivity.class));
                            }
                        } else {
                            Function.openPattern(mContext);
                        }
                        break;
                    case 5:
                        Intent intentX = new Intent(mContext, PackageActivity.class);
                        mContext.startActivity(intentX);
                        break;
                    case 6:
                        Intent intentY = new Intent(mContext, BrowseListActivity.class);
                        mContext.startActivity(intentY);
                        break;
                    // Covers position 7 and every position after it.
                    default:
                        intent = new Intent(mContext, ForumDisplayActivity.class);
                        intent.putExtra("blockName", "线报福利");
                        intent.putExtra("fid", "46");
                        mContext.startActivity(intent);
                        break;
                }
            }
        });
        return convertView;
    }

    private class ViewHolder {
        private RelativeLayout bannerWrap;
        private ImageView bannerImage;
        private TextView bannerTitle, bannerContent;
    }
}
