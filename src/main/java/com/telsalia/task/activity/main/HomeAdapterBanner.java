/*
 * Supplies the home banner grid with one cell per banner entry, each showing an icon loaded by
 * Picasso and a title. Cells are recycled through a ViewHolder kept in the view's tag. A tap is
 * routed by the cell's position, not by the entry's fields, to a fixed screen for each slot. Slot
 * 5 checks the login state and a game flag from the application object, fetches the device OAID
 * asynchronously, then opens the game page through startGameActivity.
 */
package com.telsalia.task.activity.main;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.mob.tools.utils.DeviceHelper;
import com.squareup.picasso.Picasso;
import com.xianwan.sdklibrary.helper.XWADPage;
import com.xianwan.sdklibrary.helper.XWADPageConfig;
import com.telsalia.task.R;
import com.telsalia.task.activity.ClockActivity;
import com.telsalia.task.activity.EverydayActivity;
import com.telsalia.task.activity.NewUserActivity;
import com.telsalia.task.activity.ad.ContentAllianceActivity;
import com.telsalia.task.activity.browse.BrowseListActivity;
import com.telsalia.task.activity.packet.PackageActivity;
import com.telsalia.task.activity.store.StoreActivity;
import com.telsalia.task.activity.tasklist.TaskForumActivity;
import com.telsalia.task.activity.tasklist.TaskListActivity;
import com.telsalia.task.base.Function;
import com.telsalia.task.base.Jump;
import com.telsalia.task.base.MiitHelper;
import com.telsalia.task.base.MyApplication;
import com.telsalia.task.data.CommonData;
import com.telsalia.task.data.UserProfileData;

import java.util.ArrayList;
import java.util.List;

public class HomeAdapterBanner extends BaseAdapter {

    private Context mContext;
    /**
     * Starts empty and is replaced only by a non-null list, so getCount returns 0 when there are
     * no banners. The caller's list is stored as given.
     */
    private List<CommonData.BannerEntity> adData = new ArrayList<>();

    HomeAdapterBanner(Context context, List<CommonData.BannerEntity> data) {
        this.mContext = context;
        if (data != null) {
            adData = data;
        }
    }

    @Override
    public int getCount() {
        return adData.size();
    }

    @Override
    public Object getItem(int position) {
        // Items are not exposed through this method; getView reads adData directly.
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * 复用 convertView，通过 ViewHolder 缓存子控件
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view;
        final ViewHolder viewHolder;
        // A fresh cell inflates the layout and caches its three views in the tag. A recycled cell
        // reuses them, so each bind only reloads the image, the title and the click listener.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            //get Layout
            view = LayoutInflater.from(mContext).inflate(R.layout.item_home_banner, null);
            //query resource
            viewHolder.bannerWrap = (RelativeLayout) view.findViewById(R.id.bannerWrap);
            viewHolder.bannerImage = (ImageView) view.findViewById(R.id.bannerImage);
            viewHolder.bannerTitle = (TextView) view.findViewById(R.id.bannerTitle);
            //set tag
            view.setTag(viewHolder);
        } else {
            view = convertView;
            viewHolder = (ViewHolder) view.getTag();
        }

        // Icons that already begin with "http" are loaded as given. Any other value is treated as
        // a relative path and prefixed with a fixed base address, and the placeholder shows while
        // the image loads.
        if (adData.get(position).getNavIcon().startsWith("http")) {
            Picasso.with(mContext).load(adData.get(position).getNavIcon()).placeholder(R.drawable.empty_avatar).into(viewHolder.bannerImage);
        } else {
            Picasso.with(mContext).load("https://task.example/" + adData.get(position).getNavIcon()).placeholder(R.drawable.empty_avatar).into(viewHolder.bannerImage);
        }
        viewHolder.bannerTitle.setText(adData.get(position).getNavTitle());

        // The listener is replaced on each bind and captures this cell's position. The screen that
        // opens therefore depends only on where a banner sits in the list, so reordering the list
        // changes what each tap does.
        viewHolder.bannerWrap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Positions 0 to 8 each open their own screen, and any later position opens the
                // store.
                switch (position) {
                    // 新人福利
                    case 0: {
                        Intent intent = new Intent(mContext, NewUserActivity.class);
                        mContext.startActivity(intent);
                        break;
                    }
                    // 每日签到
                    case 1: {
                        Intent intent = new Intent(mContext, EverydayActivity.class);
                        mContext.startActivity(intent);
                        break;
                    }
                    // 礼包领取
                    case 2: {
                        Intent intent = new Intent(mContext, PackageActivity.class);
                        mContext.startActivity(intent);
                        break;
                    }
                    // 定时赚取
                    case 3: {
                        Intent intent = new Intent(mContext, ClockActivity.class);
                        mContext.startActivity(intent);
                        break;
                    }
                    case 4: {
                        Intent intent = new Intent(mContext, TaskForumActivity.class);
                        mContext.startActivity(intent);
                        break;
                    }
                    // 游戏赚钱
                    case 5: {
                        // A user counts as logged in only with a profile whose member uid is not
                        // "0"; otherwise Jump.loginVerify runs.
                        final UserProfileData userProfile = ((MyApplication) DeviceHelper.getApplication()).getUserProfile();
                        if (userProfile != null && !userProfile.getVariables().getMember_uid().equals("0")) {
                            CommonData commonData = ((MyApplication) DeviceHelper.getApplication()).getCommonData();
                            // The game page needs the game flag set to "1". Without it the user
                            // gets a toast about the new-user tasks and is sent to that screen.
                            if (commonData != null && commonData.getGame().equals("1")) {
                                // 获取设备 OAID 后进入游戏页面
                                MiitHelper miitHelper = new MiitHelper();
                                // The OAID arrives through a callback, and only then does the game
                                // page open, using the uid captured before the call.
                                miitHelper.getDeviceIds(mContext, new MiitHelper.AppIdsUpdater() {
                                    @Override
                                    public void OnIdsAvailed(boolean isSupported, String oaid) {
                                        Log.d("tag", "support: " + isSupported + " OnIdsAvailed: " + oaid);
                                        startGameActivity(userProfile.getVariables().getMember_uid(), oaid);
                                    }
                                });
                            } else {
                                Function.toast(mContext, "请先完成所有新人任务");
                                mContext.startActivity(new Intent(mContext, NewUserActivity.class));
                            }
                        } else {
                            Jump.loginVerify(mContext);
                        }
                        break;
                    }
                    // 内容联盟
                    case 6: {
                        Intent intent = new Intent(mContext, ContentAllianceActivity.class);
                        mContext.startActivity(intent);
                        break;
                    }
                    case 7: {
                        Intent intent = new Intent(mContext, BrowseListActivity.class);
                        mContext.startActivity(intent);
                        break;
                    }
                    // 分享赚钱
                    case 8: {
                        // Reuses the task list screen and passes it an order extra of "share".
                        Intent intent = new Intent(mContext, TaskListActivity.class);
                        intent.putExtra("order", "share");
                        mContext.startActivity(intent);
                        break;
                    }
                    default: {
                        Intent intent = new Intent(mContext, StoreActivity.class);
                        mContext.startActivity(intent);
                        break;
                    }
                }
            }
        });

        return view;
    }

    private class ViewHolder {
        RelativeLayout bannerWrap;
        ImageView bannerImage;
        TextView bannerTitle;
    }

    /**
     * Builds the page configuration keyed by the member uid, with a fixed title, back icon and
     * colours, passes the OAID along, then opens the page.
     */
    private void startGameActivity(String memberUid, String oaid) {
        XWADPageConfig config = new XWADPageConfig.Builder(memberUid)
                .pageType(0)
                .actionBarBgColor("#FA6B24")
                .actionBarBackImageRes(R.drawable.arrow_left_white)
                .actionBarTitle("游戏赚钱")
                .actionBarTitleColor("#FFFFFF")
                .msaOAID(oaid)
                .build();
        XWADPage.jumpToAD(config);
    }
}
