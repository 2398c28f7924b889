/*
 * Builds the personal "mine" tab: a list of menu rows between a user header and a contact footer,
 * where what is shown and what can be tapped depends on whether a user is signed in. onCreateView
 * inflates the layout, wires row taps and parses the home-page JSON passed in the host activity's
 * intent. onActivityCreated reads the current user from the application, rebuilds the row data and
 * attaches the header, footer and adapter. onResume then fills the header and footer from that
 * user. The fields userInfo and indexData are shared by these steps and by every click handler, so
 * a handler only sees the user as of the last onActivityCreated.
 */
package com.telsalia.task.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.Toolbar;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.squareup.picasso.Picasso;
import com.telsalia.task.R;
import com.telsalia.task.activity.BankActivity;
import com.telsalia.task.activity.BankExtractLogActivity;
import com.telsalia.task.activity.BankLogActivity;
import com.telsalia.task.activity.MyAssetsActivity;
import com.telsalia.task.activity.MyContactsActivity;
import com.telsalia.task.activity.MyRewardActivity;
import com.telsalia.task.activity.TaskManageActivity;
import com.telsalia.task.activity.TaskMineActivity;
import com.telsalia.task.activity.UserLoginActivity;
import com.telsalia.task.activity.UserProfileActivity;
import com.telsalia.task.activity.WebBrowserActivity;
import com.telsalia.task.adapter.MainMineAdapter;
import com.telsalia.task.base.Function;
import com.telsalia.task.base.MyApplication;
import com.telsalia.task.data.IndexData;
import com.telsalia.task.data.UserData;
import com.telsalia.task.entity.SpaceEntity;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MainMineFragment extends Fragment implements View.OnClickListener {
    private View headerView, footerView;
    private TextView versionText;
    private Button loginOrRegister;
    private ListView mineList;
    private LinearLayout overView;
    private Context mContext;
    private MyApplication mApp;
    /**
     * Signed-in user read from MyApplication in onActivityCreated; null means no user, and then
     * row and header taps go to Function.openPattern.
     */
    private UserData userInfo;
    /**
     * Home-page data parsed from the host intent; it stays null when the "homeData" extra is
     * absent, and then the help and feedback rows only show a no-data toast.
     */
    private IndexData indexData;
    private String homeDataJson;
    private MainMineAdapter mainMineAdapter;
    /**
     * Row data for the adapter: each map holds an "icon" key (a drawable resource id written as a
     * string) and a "title" key, in display order.
     */
    private List<Map<String, String>> mapList = new ArrayList<>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        mContext = getActivity();
        mApp = (MyApplication) getActivity().getApplication();
        View view = View.inflate(mContext, R.layout.fragment_main_mine, null);

        overView = view.findViewById(R.id.overView);
        versionText = view.findViewById(R.id.versionText);
        loginOrRegister = view.findViewById(R.id.loginOrRegister);
        mineList = view.findViewById(R.id.mineList);
        // Positions count the header view as position 0, so position 1 is the first row of
        // mapList; for example position 3 is the third row, tutorial help. With no user, every tap
        // goes to Function.openPattern instead.
        mineList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (userInfo != null) {
                    switch (position) {
                        case 1:
                            //发布管理
                            Intent taskManageIntent = new Intent(mContext, TaskManageActivity.class);
                            startActivity(taskManageIntent);
                            break;
                        case 2:
                            //我的任务
                            Intent taskMineIntent = new Intent(mContext, TaskMineActivity.class);
                            startActivity(taskMineIntent);
                            break;
                        case 3:
                            //教程帮助
                            if (indexData == null || indexData.getBanner() == null) {
                                Toast.makeText(mContext, "暂无数据", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            Intent helpIntent = new Intent(mContext, WebBrowserActivity.class);
                            helpIntent.putExtra("browserType", "default");
                            helpIntent.putExtra("browserTitle", indexData.getBanner().get(0).getNavList().get
                                    (4).getTitle());
                            helpIntent.putExtra("browserAddress", "https://www.appsite.example/" + indexData.getBanner()
                                    .get(0).getNavList().get(4).getUrl());
                            startActivity(helpIntent);
                            break;
                        case 4:
                            //意见反馈
                            if (indexData == null || indexData.getBanner() == null) {
                                Toast.makeText(mContext, "暂无数据", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            Intent feedbackIntent = new Intent(mContext, WebBrowserActivity.class);
                            feedbackIntent.putExtra("browserType", "default");
                            feedbackIntent.putExtra("browserTitle", indexData.getBanner().get(0).getNavList().get
                                    (5).getTitle());
                            feedbackIntent.putExtra("browserAddress", "https://www.appsite.example/" + indexData.getBanner()
                                    .get(0).getNavList().get(5).getUrl());
                            startActivity(feedbackIntent);
                            break;
                        case 5:
                            //支付大厅
                            if (userInfo != null) {
                                if (userInfo.getVariables().getGroupid().equals("1")) {
                                    Intent bankIntent = new Intent(mContext, BankActivity.class);
                                    startActivity(bankIntent);
                                }
                            }
                            break;
                        case 6:
                            //支付记录
                            if (userInfo != null) {
                                if (userInfo.getVariables().getGroupid().equals("1")) {
                                    Intent bankLogIntent = new Intent(mContext,
                                            BankLogActivity.class);
                                    startActivity(bankLogIntent);
                                }
                            }
                            break;
                    }
                } else {
                    Function.openPattern(mContext);
                }
            }
        });

        //解析首页数据
        homeDataJson = getActivity().getIntent().getStringExtra("homeData");
        // Parsed with fastjson into IndexData once per view creation, before any row tap can read
        // indexData.
        if (homeDataJson != null) {
            indexData = JSON.parseObject(homeDataJson, IndexData.class);
        }

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Hides the host activity's toolbar and tab bar; the host layout must contain these ids,
        // or findViewById returns null and the calls throw.
        Function.setStatusBarColor(mContext, "#5C6BC2");

        Toolbar mainToolbar = getActivity().findViewById(R.id.mainToolbar);
        mainToolbar.setVisibility(View.GONE);
        RadioGroup radioGroup = getActivity().findViewById(R.id.tabHomeGroup);
        radioGroup.setVisibility(View.GONE);

        // userInfo is refreshed here, before initMap, because initMap uses it to decide whether
        // the two payment rows are added.
        userInfo = mApp.getUserData();
        // initMap() appends to mapList, so the list is cleared first.
        mapList.clear();
        initMap();
        // A null adapter means this ListView is new, so the header, footer and adapter are
        // attached. When onActivityCreated runs again on the same view, this block is skipped so
        // they aren't added twice. headerView and footerView, which onResume relies on, are set
        // only here.
        if (mineList.getAdapter() == null) {
            headerView = View.inflate(mContext, R.layout.list_header_fragment_mine, null);
            mineList.addHeaderView(headerView, null, false);
            footerView = View.inflate(mContext, R.layout.list_footer_mine, null);
            mineList.addFooterView(footerView);
            mainMineAdapter = new MainMineAdapter(mContext, mapList);
            mineList.setAdapter(mainMineAdapter);
        }
    }

    /**
     * Builds four or six rows: the four common rows always, plus payment hall and payment records
     * only when the user's group id is "1". For a guest or any other group, list positions 1 to 4
     * are the only rows.
     */
    private void initMap() {
        Map<String, String> map1 = new HashMap<>();
        map1.put("icon", String.valueOf(R.drawable.my_post));
        map1.put("title", "发布管理");

        Map<String, String> map2 = new HashMap<>();
        map2.put("icon", String.valueOf(R.drawable.my_task));
        map2.put("title", "我的任务");

        Map<String, String> map3 = new HashMap<>();
        map3.put("icon", String.valueOf(R.drawable.my_help));
        map3.put("title", "教程帮助");

        Map<String, String> map7 = new HashMap<>();
        map7.put("icon", String.valueOf(R.drawable.my_comment));
        map7.put("title", "意见反馈");

        Map<String, String> map5 = new HashMap<>();
        map5.put("icon", String.valueOf(R.drawable.my_bao_in));
        map5.put("title", "支付大厅");

        Map<String, String> map6 = new HashMap<>();
        map6.put("icon", String.valueOf(R.drawable.my_bao_out));
        map6.put("title", "支付记录");

        // Display order is the order of these add calls, not the variable suffixes, so map7
        // (feedback) is the fourth row.
        mapList.add(map1);
        mapList.add(map2);
        mapList.add(map3);
        mapList.add(map7);

        if (userInfo != null) {
            if (userInfo.getVariables().getGroupid().equals("1")) {
                mapList.add(map5);
                mapList.add(map6);
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // headerView comes from onActivityCreated, which the fragment lifecycle runs before
        // onResume.
        ImageView userAvatar = headerView.findViewById(R.id.userAvatar);
        TextView realName = headerView.findViewById(R.id.realName);
        TextView userName = headerView.findViewById(R.id.userName);
        RelativeLayout allowRight = headerView.findViewById(R.id.allowRight);
        LinearLayout mineAssets = headerView.findViewById(R.id.mineAssets);
        LinearLayout mineContacts = headerView.findViewById(R.id.mineContacts);
        LinearLayout mineExtractLog = headerView.findViewById(R.id.mineExtractLog);
        LinearLayout mineReward = headerView.findViewById(R.id.mineReward);

        // A member uid of "0" is treated the same as having no user: the guest header, overlay and
        // version text are shown and the list is locked.
        if (userInfo == null || userInfo.getVariables().getMember_uid().equals("0")) {
            userAvatar.setImageResource(R.mipmap.ic_launcher);
            realName.setText("尊敬的会员");
            userName.setText("请先登录");
            overView.setVisibility(View.VISIBLE);
            String versionName = "";
            try {
                // If the package lookup fails, the exception is printed and the text reads
                // "Version " with an empty name.
                versionName = getActivity().getPackageManager().getPackageInfo(mContext.getPackageName(), 0)
                        .versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            versionText.setText("Version " + versionName);
            // Returning true consumes the touches the list itself would handle, so its scrolling
            // and row taps are blocked while the guest view is shown.
            mineList.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });
            loginOrRegister.setOnClickListener(this);
        } else {
            // The avatar is loaded by Picasso from an address built from the member uid.
            Picasso.with(mContext).load("https://www.appsite.example/plugin.php?id=yz_base:avatar&size=middle&api=1&mobile=2&uid=" +
                    userInfo.getVariables().getMember_uid()).into(userAvatar);
            // Uses the first space entry; an empty real name shows a prompt to complete the
            // profile instead.
            if (userInfo.getVariables().getSpace().get(0).getRealname().isEmpty()) {
                realName.setText("完善信息");
            } else {
                realName.setText(userInfo.getVariables().getSpace().get(0).getRealname());
            }
            userName.setText(userInfo.getVariables().getMember_username());
            overView.setVisibility(View.GONE);
            //列表去禁用
            mineList.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return false;
                }
            });
            //联系客服信息
            TextView serverQQ = footerView.findViewById(R.id.serverQQ);
            TextView serverQQGroup = footerView.findViewById(R.id.serverQQGroup);
            // The footer text is set on each resume; the group line uses the seventh nav entry's
            // text and is left unchanged when home data is missing.
            serverQQ.setText("客服QQ号：" + getResources().getString(R.string.service_qq));
            if (indexData != null && indexData.getBanner() != null) {
                serverQQGroup.setText("交流QQ群：" + indexData.getBanner().get(0).getNavList().get(6).getText());
            }
            //绑定事件
            allowRight.setOnClickListener(this);
            mineAssets.setOnClickListener(this);
            mineContacts.setOnClickListener(this);
            mineExtractLog.setOnClickListener(this);
            mineReward.setOnClickListener(this);
        }

        // Checks the "mine" tab button in the host activity so the tab bar matches this fragment.
        RadioButton menuMine = getActivity().findViewById(R.id.menuMine);
        menuMine.setChecked(true);
    }

    @Override
    public void onClick(View v) {
        // Each header action except login sends the user to Function.openPattern when no user is
        // loaded, then returns without opening its screen.
        switch (v.getId()) {
            case R.id.loginOrRegister:
                Intent intent = new Intent(mContext, UserLoginActivity.class);
                startActivity(intent);
                // bottom_in animates the login screen in from the bottom; 0 means no exit
                // animation for this screen.
                getActivity().overridePendingTransition(R.anim.bottom_in, 0);
                break;
            case R.id.allowRight:
                if (userInfo == null) {
                    Function.openPattern(mContext);
                    return;
                }
                Intent profileIntent = new Intent(mContext, UserProfileActivity.class);
                startActivity(profileIntent);
                break;
            case R.id.mineAssets:
                if (userInfo == null) {
                    Function.openPattern(mContext);
                    return;
                }
                Intent assetsIntent = new Intent(mContext, MyAssetsActivity.class);
                startActivity(assetsIntent);
                break;
            case R.id.mineContacts:
                if (userInfo == null) {
                    Function.openPattern(mContext);
                    return;
                }
                Intent contactsIntent = new Intent(mContext, MyContactsActivity.class);
                startActivity(contactsIntent);
                break;
            case R.id.mineExtractLog:
                if (userInfo == null) {
                    Function.openPattern(mContext);
                    return;
                }
                Intent extractLogIntent = new Intent(mContext, BankExtractLogActivity.class);
                startActivity(extractLogIntent);
                break;
            case R.id.mineReward:
                if (userInfo == null) {
                    Function.openPattern(mContext);
                    return;
                }
                Intent rewardIntent = new Intent(mContext, MyRewardActivity.class);
                startActivity(rewardIntent);
                break;
        }
    }
}
