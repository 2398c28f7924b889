/*
 * Builds the personal-center screen as a view pager kept in step with a two-button radio group.
 * onCreateView inflates the layout and reads the shared user profile from the application object.
 * onActivityCreated fills the pager with the user page, shows the login prompt when no one is
 * signed in, and wires both listeners. onResume re-reads the profile, hides the prompt once signed
 * in, and for group "1" reveals the tab menu and appends the admin page once. The tabGroupListener
 * flag keeps the pager from re-driving the radio group's page switching.
 */
package com.telsalia.task.fragment;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.telsalia.task.R;
import com.telsalia.task.activity.UserLoginActivity;
import com.telsalia.task.adapter.AddFragmentAdapter;
import com.telsalia.task.base.MyApplication;
import com.telsalia.task.data.UserProfileData;

import java.util.ArrayList;
import java.util.List;

public class MineFragment extends Fragment {
    private Context mContext;                   //上下文对象
    private UserProfileData userProfileData;    //用户详情数据对象

    private LinearLayout overView;      //未登录时显示的提示控件
    private TextView overTips;          //app 提示信息
    private TextView overVersion;       //app 版本
    private Button loginOrRegister;     //登录、注册按钮

    private LinearLayout userCenterMenu;        //个人中心菜单头部
    private ViewPager mineViewPager;            //个人中心视图分页器
    private RadioGroup tabMineGroup;            //tab 按钮组
    private RadioButton tabGroupUser;           //个人tab
    private RadioButton tabGroupAdmin;          //管理组tab
    private List<Fragment> mFragments = new ArrayList<>(); //用于存储添加到视图页中的 fragment
    private AddFragmentAdapter changeFragment;  //视图页分页适配器
    private boolean tabGroupListener = true;    //tab 按钮组监听器开关，避免在 onPageSelected 中改变选中状态时重复切换页面


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept for building the login intent and reading the package name later.
        mContext = getActivity();
        //从 MyApplication 中获取 UserProfileData 对象
        if (getActivity() != null) {
            // May stay null; later checks treat a null profile the same as a signed-out one.
            userProfileData = ((MyApplication) getActivity().getApplication()).getUserProfileData();
        }

        // With a null parent, layout parameters on the XML root are not applied against the
        // container.
        View view = View.inflate(getActivity(), R.layout.fragment_mine,null);
        //实例化控件
        overView = (LinearLayout) view.findViewById(R.id.overView);
        overTips = (TextView) view.findViewById(R.id.overTips);
        overVersion = (TextView) view.findViewById(R.id.overVersion);
        loginOrRegister = (Button) view.findViewById(R.id.loginOrRegister);
        mineViewPager = (ViewPager) view.findViewById(R.id.mineViewPager);
        userCenterMenu = (LinearLayout) view.findViewById(R.id.userCenterMenu);
        tabMineGroup = (RadioGroup) view.findViewById(R.id.tabMineGroup);
        tabGroupUser = (RadioButton) view.findViewById(R.id.tabGroupUser);
        tabGroupAdmin = (RadioButton) view.findViewById(R.id.tabGroupAdmin);

        return view;
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Clearing first means a second onActivityCreated on this instance does not stack another
        // user page in front of the adapter.
        mFragments.clear();
        mFragments.add(new MineUserFragment());

        //判断是否已登录
        if (userProfileData == null || userProfileData.getVariables().getMember_uid().equals("0")) {
            // Reached when the profile is missing or member_uid is "0", which the code treats as
            // not signed in.
            overView.setVisibility(View.VISIBLE);   //显示系统提示信息

            //获取应用版本号
            String currentVersion = "";
            // If the lookup throws, currentVersion stays empty and the label shows just "Version
            // ".
            try {
                currentVersion = getActivity().getPackageManager().getPackageInfo(mContext.getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            //设置系统提示信息
            overTips.setText(getResources().getString(R.string.app_name_simple));
            overVersion.setText("Version " + currentVersion);


            loginOrRegister.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(mContext, UserLoginActivity.class);
                    startActivity(intent);
                    // The login screen slides in from the bottom; 0 means no exit animation for
                    // this screen.
                    getActivity().overridePendingTransition(R.anim.bottom_in, 0);
                }
            });
        }

        // Built after the login check, so the pager always starts with exactly the one user page.
        changeFragment = new AddFragmentAdapter(getChildFragmentManager(), mFragments);
        mineViewPager.setAdapter(changeFragment); //为视图页设置分页适配器

        //视图页加载事件监听
        mineViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                // setChecked below fires onCheckedChanged; with the flag false that listener skips
                // its body, so a swipe does not call setCurrentItem again or change the menu
                // alpha.
                tabGroupListener = false;           //禁用 tab 按钮组监听器
                // Only positions 0 and 1 map to buttons; any other position leaves the checked
                // button unchanged.
                switch (position){
                    case 0:
                        //改变 tab 选项卡
                        tabGroupUser.setChecked(true);
                        break;
                    case 1:
                        //改变 tab 选项卡
                        tabGroupAdmin.setChecked(true);
                        break;
                }
                tabGroupListener = true;            //开启 tab 按钮组监听器
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        tabMineGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                if (tabGroupListener) {
                    //切换 tab 按钮组时，改变视图页加载页面
                    switch (checkedId) {
                        case R.id.tabGroupUser:
                            mineViewPager.setCurrentItem(0);
                            // mutate() gives this view its own drawable state, so the alpha change
                            // does not spread to other users of the same background; user tab is 0
                            // (fully transparent), admin tab 255 (opaque).
                            userCenterMenu.getBackground().mutate().setAlpha(0);        //设置菜单背景透明度
                            break;
                        case R.id.tabGroupAdmin:
                            mineViewPager.setCurrentItem(1);
                            userCenterMenu.getBackground().mutate().setAlpha(255);      //设置菜单背景透明度
                            break;
                    }
                }
            }
        });
        // Runs after the listener is attached, so if this changes the checked button the listener
        // moves to page 0 and clears the menu background.
        tabGroupUser.setChecked(true);      //打开页面默认选中个人按钮
    }

    @Override
    public void onResume() {
        super.onResume();
        //从 MyApplication 中获取 UserProfileData 对象
        if (getActivity() != null) {
            // Re-read on every resume so a profile stored while another screen was on top is
            // picked up here.
            userProfileData = ((MyApplication) getActivity().getApplication()).getUserProfileData();
        }
        if (userProfileData != null && !userProfileData.getVariables().getMember_uid().equals("0")) {
            overView.setVisibility(View.GONE);
            if (userProfileData.getVariables().getGroupid().equals("1")) {      //如果用户组为1 管理员组
                userCenterMenu.setVisibility(View.VISIBLE);     //显示 用户中心 上方的菜单栏
                //更改按钮文本
                tabGroupUser.setText("个 人");
                tabGroupAdmin.setText("管 理");
                tabGroupAdmin.setVisibility(View.VISIBLE);      //显示管理组按钮
                // 判断是否已经添加了 MineAdminFragment
                if (changeFragment.getCount() >= 2) {
                    Log.d("tag", "MineFragment:MineAdminFragment 已经载入！ ");
                } else {            //没有添加过页面的，进行添加
                    changeFragment.addFragment(new MineAdminFragment()); //向视图页添加 管理员个人中心 页面
                }
            }
        }
    }
}
