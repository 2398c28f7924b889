/*
 * Shows the project tab: a list whose rows come from MainPluginAdapter, a header with three
 * shortcut blocks and a fixed end-of-list footer. Row taps are routed by position, with the header
 * at position 0, and position 4 opens an offers wall from OffersManager, which needs a signed-in
 * user. onResume reloads the user from the application and configures OffersManager each time the
 * tab is shown, and onDestroy calls its exit hook.
 */
package com.telsalia.task.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.telsalia.task.R;
import com.telsalia.task.activity.BankActivity;
import com.telsalia.task.activity.BrowseActivity;
import com.telsalia.task.activity.MinerActivity;
import com.telsalia.task.activity.ShareTaskActivity;
import com.telsalia.task.activity.TaskListActivity;
import com.telsalia.task.adapter.MainPluginAdapter;
import com.telsalia.task.base.Function;
import com.telsalia.task.base.MyApplication;
import com.telsalia.task.data.UserData;

import xcv.sde.dfa.listener.Interface_ActivityListener;
import xcv.sde.dfa.os.OffersBrowserConfig;
import xcv.sde.dfa.os.OffersManager;

public class MainPluginFragment extends Fragment {
    private Context mContext;
    private ListView pluginList;
    private MainPluginAdapter mainPluginAdapter;
    /**
     * Refreshed in onResume; case 4 of the row listener reads it to decide whether the offers wall
     * may open.
     */
    private UserData userInfo;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mContext = getActivity();

        View view = View.inflate(mContext, R.layout.fragment_main_plugin, null);
        pluginList = view.findViewById(R.id.pluginList);
        pluginList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The header is position 0 and isn't selectable, so cases start at 1; any position
                // past 4 does nothing.
                switch (position) {
                    case 1:
                        Intent taskList = new Intent(mContext, TaskListActivity.class);
                        mContext.startActivity(taskList);
                        break;
                    case 2:
                        Intent shareTaskIntent = new Intent(mContext, ShareTaskActivity.class);
                        mContext.startActivity(shareTaskIntent);
                        break;
                    case 3:
                        Intent browseIntent = new Intent(mContext, BrowseActivity.class);
                        startActivity(browseIntent);
                        // The browse screen fades in fast while this one leaves to the left.
                        getActivity().overridePendingTransition(R.anim.fade_in_fast, R.anim.left_out);
                        break;
                    case 4:
                        if (userInfo == null) {
                            Function.openPattern(mContext);
                            return;
                        }
                        // The listener only shows a "window closed" toast when the SDK reports
                        // that the offers window was destroyed.
                        Interface_ActivityListener listener = new Interface_ActivityListener() {
                            @Override
                            public void onActivityDestroy(Context context) {
                                //此处为广告窗口关闭事件
                                Toast.makeText(MainPluginFragment.this.mContext, "窗口已关闭！", Toast.LENGTH_SHORT)
                                        .show();
                            }
                        };
                        OffersManager.getInstance(mContext).showOffersWall(listener);
                        Toast.makeText(mContext, "若出现网络不给力*.*请卸载软件重新安装！", Toast.LENGTH_LONG).show();
                        break;
                }
            }
        });

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Toolbar toolbar = getActivity().findViewById(R.id.mainToolbar);
        toolbar.setVisibility(View.VISIBLE);
        // mutate() gives this toolbar its own drawable state before it is set to full opacity
        // (255), so other users of the same drawable keep their alpha.
        toolbar.getBackground().mutate().setAlpha(255);
        RadioGroup radioGroup = getActivity().findViewById(R.id.tabHomeGroup);
        radioGroup.setVisibility(View.GONE);

        TextView titleName = getActivity().findViewById(R.id.titleName);
        titleName.setVisibility(View.VISIBLE);
        titleName.setText("项 目");

        // Header, footer and adapter are attached only once per list view instance.
        if (pluginList.getAdapter() == null) {
            View headerView = View.inflate(mContext, R.layout.list_header_fragment_plugin, null);
            LinearLayout pluginPay = headerView.findViewById(R.id.pluginPay);
            LinearLayout pluginMiner = headerView.findViewById(R.id.pluginMiner);
            LinearLayout pluginMovie = headerView.findViewById(R.id.pluginMovie);
            // The three header blocks open the payment screen, the miner screen and a fixed web
            // address in whatever app handles ACTION_VIEW.
            pluginPay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, BankActivity.class);
                    startActivity(intent);
                }
            });
            pluginMiner.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, MinerActivity.class);
                    startActivity(intent);
                }
            });
            pluginMovie.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Uri uri = Uri.parse("https://fir.im/2gsw");
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            });
            TextView footerView = new TextView(mContext);
            footerView.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            footerView.setText("- - - 别拉了，到底啦！ - - -");
            footerView.setTextColor(Color.parseColor("#b9b9b9"));
            // Padding is in pixels and the text size is in sp, so only the text part of the
            // footer's height scales with the font setting.
            footerView.setPadding(0, 39, 0, 39);
            footerView.setTextSize(10f);

            // The header and footer are added as not selectable, so taps on them never reach the
            // row listener.
            pluginList.addHeaderView(headerView, null, false);
            pluginList.addFooterView(footerView, null, false);
            mainPluginAdapter = new MainPluginAdapter(mContext);
            pluginList.setAdapter(mainPluginAdapter);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        MyApplication myApplication = (MyApplication) getActivity().getApplication();
        userInfo = myApplication.getUserData();
        // The member uid is passed to the SDK as the custom user id only when a user is loaded.
        if (userInfo != null) {
            OffersManager.getInstance(mContext).setCustomUserId(userInfo.getVariables().getMember_uid());
        }
        // These SDK settings and onAppLaunch run on every resume, not just once.
        OffersManager.getInstance(mContext).setUsingServerCallBack(true);
        OffersManager.getInstance(mContext).onAppLaunch();
        OffersBrowserConfig.getInstance(mContext).setBrowserTitleText("应用下载");
        OffersBrowserConfig.getInstance(mContext).setBrowserTitleBackgroundColor(Color.parseColor("#5C6BC2"));
        OffersBrowserConfig.getInstance(mContext).setPointsLayoutVisibility(false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the onAppLaunch calls in onResume and runs once, when the fragment is
        // destroyed.
        OffersManager.getInstance(mContext).onAppExit();
    }
}
