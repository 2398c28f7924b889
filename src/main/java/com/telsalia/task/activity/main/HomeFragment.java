/*
 * Hosts the home screen: a pull-to-refresh list fed by the shared app data, a pulsing button that
 * plays a reward video, and first-run dialogs. On start it reads the application-wide data. A
 * visitor whose uid is "0" sees a privacy dialog, and a logged-in user sees two-step tips.
 * Refreshing fetches new data, passes it to the adapter and the application, then logs in to IM
 * again. A tap on the button loads a reward video. The `rewarded` flag, set by the ad's reward
 * callback, decides whether closing the ad sends the mining request and opens the miner screen.
 */
package com.telsalia.task.activity.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.qq.e.o.ads.v2.ads.video.RewardVideoAD;
import com.qq.e.o.ads.v2.ads.video.RewardVideoADListener;
import com.qq.e.o.ads.v2.error.AdError;
import com.telsalia.task.R;
import com.telsalia.task.activity.WebBrowserActivity;
import com.telsalia.task.activity.miner.MinerActivity;
import com.telsalia.task.base.ApiError;
import com.telsalia.task.base.ApiUtils;
import com.telsalia.task.base.Function;
import com.telsalia.task.base.IMUtils;
import com.telsalia.task.base.Jump;
import com.telsalia.task.base.MyApplication;
import com.telsalia.task.data.CommonData;
import com.telsalia.task.data.UserProfileData;
import com.telsalia.task.entity.MsgBean;

import java.util.HashMap;
import java.util.Map;

/**
 * The fragment is its own reward-video listener, so ad events reach the callbacks at the end of
 * the class.
 */
public class HomeFragment extends Fragment implements RewardVideoADListener {

    // 默认参数
    private Context mContext;
    /**
     * Kept as a field because the tips and their click handlers look up views in this root well
     * after creation.
     */
    private View root;

    //公共数据
    private CommonData commonData;

    // 列表适配器
    private HomeAdapter homeAdapter;

    // 控件
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView mainRecycler;
    private LinearLayout getPowerBox;
    private ImageView getPower;

    // 奖励视频
    private RewardVideoAD mRewardVideoAD;
    /**
     * Set in onReward and cleared in onADClosed, so only a close that follows an earned reward
     * starts mining.
     */
    private boolean rewarded;

    // 隐私政策弹窗
    private AlertDialog privacyDialog;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // The host activity; later casts to Activity and MainActivity depend on this context being
        // that activity.
        mContext = getActivity();
        root = View.inflate(mContext, R.layout.fragment_home, null);
        swipeRefresh = root.findViewById(R.id.swipeRefresh);
        mainRecycler = root.findViewById(R.id.mainRecycle);
        getPowerBox = root.findViewById(R.id.getPowerBox);
        getPower = root.findViewById(R.id.getPower);
        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Created here, before the button listener below can call loadAD on it; this fragment
        // receives its events.
        mRewardVideoAD = new RewardVideoAD(getActivity(), this);

        commonData = ((MyApplication) ((Activity)mContext).getApplication()).getCommonData();

        if (commonData != null) {
            if (commonData.getPrivacy() != null) {
                // The privacy dialog appears only when the privacy list is present, because its
                // two link handlers read entries 0 and 1 of that list.
                if (commonData.getUid().equals("0")) {
                    // 未登录
                    showPrivacyDialog();
                } else {
                    // 新手提示
                    setTipsAction();
                }
            }
        }

        // 绑定适配器
        homeAdapter = new HomeAdapter(mContext, commonData);
        // A one-column grid, so every item spans the full width.
        mainRecycler.setLayoutManager(new GridLayoutManager(mContext, 1));
        mainRecycler.setAdapter(homeAdapter);

        // 列表滚动监听
        mainRecycler.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                super.onScrollStateChanged(recyclerView, newState);
                // The button is hidden while the list is dragged or flung and shown again once it
                // is idle; other states change nothing.
                switch (newState) {
                    case RecyclerView.SCROLL_STATE_IDLE:    // 静止状态
                        Log.d("tag", "onScrollStateChanged: 禁止");
                        getPowerBox.setVisibility(View.VISIBLE);
                        break;
                    case RecyclerView.SCROLL_STATE_DRAGGING:    // 拖拽状态
                        Log.d("tag", "onScrollStateChanged: 拖动");
                        getPowerBox.setVisibility(View.GONE);
                        break;
                    case RecyclerView.SCROLL_STATE_SETTLING:    // 惯性滚动
                        Log.d("tag", "onScrollStateChanged: 惯性？");
                        getPowerBox.setVisibility(View.GONE);
                        break;
                }
            }
        });

        // 刷新动作
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The refresh spinner is stopped by getHomeData's callbacks, not here.
                getHomeData();  // 重新获取数据
            }
        });

        // 刷新动画
        swipeRefresh.setColorSchemeColors(Color.parseColor("#3895FF"));
        // The spinner starts 100 px from the top and rests 300 px from it.
        swipeRefresh.setProgressViewOffset(false, 100, 300);

        // 按钮动画
        ScaleAnimation scaleAnimation = new ScaleAnimation(0.95f, 1.15f, 0.95f, 1.15f,
                Animation.RELATIVE_TO_SELF, 0.8f, Animation.RELATIVE_TO_SELF, 0.5f);
        // Scales between 95% and 115% about a point at 80% of the width and half the height. With
        // reverse repeat, one grow-and-shrink cycle lasts 1200 ms and repeats until the view is
        // cleared.
        scaleAnimation.setDuration(600);
        scaleAnimation.setRepeatCount(Animation.INFINITE);
        scaleAnimation.setRepeatMode(Animation.REVERSE);
        getPower.startAnimation(scaleAnimation);

        // 点击按钮观看视频，看完关闭后挖矿
        getPowerBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A missing profile or a member uid of "0" counts as logged out and goes to login
                // instead of loading an ad.
                UserProfileData userInfo = Function.getUserProfile(mContext);
                if (userInfo != null && !userInfo.getVariables().getMember_uid().equals("0")) {
                    Function.toast(mContext, "观看视频，每天撸牛毛分红！");
                    // The open icon shows that an ad is under way; onResume puts back the closed
                    // icon.
                    getPower.setImageResource(R.drawable.bonus_open);
                    // Only starts loading; reward and close arrive later through onReward and
                    // onADClosed.
                    mRewardVideoAD.loadAD();
                } else {
                    Function.toast(mContext, "请先登录账号！");
                    Jump.loginVerify(mContext);
                }
            }
        });

    }

    /**
     * 新手提示
     */
    private void setTipsAction() {
        // The tips box shows until its second step is clicked, which stores "yes" under
        // newUserReward so later calls hide it at once.
        RelativeLayout tipsBox = root.findViewById(R.id.tipsBox);
        // 提示状态
        final SharedPreferences sp = mContext.getSharedPreferences("NewUserTips_Prefs", Activity.MODE_PRIVATE);
        String newUserTipsState = sp.getString("newUserReward", null);
        // 判断是否显示提示框
        if (newUserTipsState != null && newUserTipsState.equals("yes")) {
            tipsBox.setVisibility(View.GONE);
        } else {
            tipsBox.setVisibility(View.VISIBLE);
            final LinearLayout tipsView1 = root.findViewById(R.id.tipsView1);
            final LinearLayout tipsView2 = root.findViewById(R.id.tipsView2);
            tipsView1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 隐藏1显示2
                    tipsView1.setVisibility(View.GONE);
                    tipsView2.setVisibility(View.VISIBLE);
                    // 切换图片
                    ImageView tipsImage1 = root.findViewById(R.id.tipsImage1);
                    ImageView tipsImage2 = root.findViewById(R.id.tipsImage2);
                    tipsImage1.setVisibility(View.GONE);
                    tipsImage2.setVisibility(View.VISIBLE);
                }
            });
            tipsView2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 隐藏这个窗口
                    tipsBox.setVisibility(View.GONE);
                    // 记录状态
                    SharedPreferences.Editor editor = sp.edit();
                    // apply writes in the background; the box is already hidden, so nothing waits
                    // for the write.
                    editor.putString("newUserReward", "yes");
                    editor.apply();
                }
            });
        }
    }

    /**
     * 刷新首页数据
     */
    public void getHomeData() {
        // Refetches the shared data and spreads it to the adapter, the application and the IM
        // session.
        String url = "https://api.rewardhub.example/plugin.php?id=yz_base:index&ac=common&version=360&mobile=2";
        ApiUtils.get(url, null, new ApiUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
            }

            @Override
            public void onSuccess(String json) {
                CommonData commonData = JSON.parseObject(json, CommonData.class);
                if (commonData != null) {
                    // All updates happen only when the parse yields an object, so the adapter, the
                    // app-wide data and the IM login stay in step.
                    homeAdapter.updateRecycler(commonData);
                    swipeRefresh.setRefreshing(false);  // 关闭加载
                    ((MyApplication) ((Activity)mContext).getApplication()).setCommonData(commonData);  // 更新公共变量
                    // 刷新IM登录态
                    IMUtils.login(commonData.getUid(), commonData.getImToken(), null);
                    Log.d("tips", "HomeFragment: login chat again!");
                }
            }

            @Override
            public void onFailure(int errorCode) {
                // A failed request shows the error and stops the spinner, leaving the current list
                // as it was.
                ApiError.showError(mContext, errorCode);
                swipeRefresh.setRefreshing(false);  // 关闭加载
            }
        });
    }

    /**
     * 隐私政策提示框
     */
    private void showPrivacyDialog() {
        // Built on first call and kept, so later calls only show the same dialog again.
        if (privacyDialog == null) {
            View dialogView = View.inflate(mContext, R.layout.common_dialog_privacy, null);
            TextView negativeButton = dialogView.findViewById(R.id.negativeButton);
            TextView positiveButton = dialogView.findViewById(R.id.positiveButton);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Declining closes the host activity, so this fragment must sit in
                    // MainActivity.
                    privacyDialog.dismiss();
                    ((MainActivity)mContext).finish();
                }
            });
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    privacyDialog.dismiss();
                }
            });
            // 拼装弹窗信息
            TextView text = dialogView.findViewById(R.id.text);
            String app_name = getResources().getString(R.string.app_name);
            String dialogHtml = "感谢你使用" + app_name + "！<br><br>" +
                    "根据相关法律规定，为帮助您安全使用产品和服务，特向您说明软件的隐私政策。请您在使用前务必仔细阅读并" +
                    "透彻理解相关条款。<br><br>" +
                    "如您同意此政策，请点击\"同意\"并开始使用我们的产品和服务，我们将按业内成熟的安全标准，采取相应的安全保护措" +
                    "施来保护你的个人信息。";
            // Parsed as HTML so the <br> tags become line breaks.
            text.setText(Html.fromHtml(dialogHtml));

            TextView regRuleUrlA = dialogView.findViewById(R.id.regRuleUrlA);
            regRuleUrlA.setText(Html.fromHtml("<font color='#697d91'>查看完整版</font>《用户协议》"));
            TextView regRuleUrlB = dialogView.findViewById(R.id.regRuleUrlB);
            regRuleUrlB.setText(Html.fromHtml("<font color='#697d91'>和</font>《隐私政策》"));
            regRuleUrlA.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, WebBrowserActivity.class);
                    intent.putExtra("browserType", "default");
                    intent.putExtra("browserTitle", "用户协议");
                    // The user agreement thread id is entry 0 of the privacy list.
                    intent.putExtra("browserAddress", "https://web.rewardhub.example/forum.php?mod=viewthread&tid=" + commonData.getPrivacy().get(0));
                    startActivity(intent);
                }
            });
            regRuleUrlB.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, WebBrowserActivity.class);
                    intent.putExtra("browserType", "default");
                    intent.putExtra("browserTitle", "隐私政策");
                    // The privacy policy thread id is entry 1 of the same list.
                    intent.putExtra("browserAddress", "https://web.rewardhub.example/forum.php?mod=viewthread&tid=" + commonData.getPrivacy().get(1));
                    startActivity(intent);
                }
            });
            // Not cancelable, so back or an outside tap cannot dismiss it; the user must pick one
            // of the two buttons.
            privacyDialog = new AlertDialog.Builder(mContext)
                    .setView(dialogView)
                    .setCancelable(false)
                    .create();
        }
        privacyDialog.show();
    }

    /**
     * 点击挖矿
     */
    private void getMinerAction() {
        // Checks the same login rules as the button; when logged out it only logs.
        UserProfileData userInfo = Function.getUserProfile(mContext);
        if (userInfo != null && !userInfo.getVariables().getMember_uid().equals("0")) {
            // The token is the MD5 of uid + "POWER_TOKEN_SALT" + Function.getDayline(). For uid
            // "123" it hashes "123POWER_TOKEN_SALT" followed by the day line, so the token changes
            // whenever getDayline changes.
            String token = Function.getMd5(userInfo.getVariables().getMember_uid() + "POWER_TOKEN_SALT" + Function.getDayline());
            Map<String, String> params = new HashMap<>();
            params.put("token", token);
            String url = "https://api.rewardhub.example/plugin.php?id=yz_miner:index&ac=free&mobile=2";
            ApiUtils.get(url, params, new ApiUtils.onDisposeListener() {
                @Override
                public void onBefore(String url) {
                }

                @Override
                public void onSuccess(String json) {
                    MsgBean msgBean = JSON.parseObject(json, MsgBean.class);
                    // Any successful response shows its message and opens the miner screen,
                    // whatever that message says.
                    Function.toast(mContext, msgBean.getMsg());
                    Intent intent = new Intent(mContext, MinerActivity.class);
                    mContext.startActivity(intent);
                }

                @Override
                public void onFailure(int errorCode) {
                    ApiError.showError(mContext, errorCode);
                }
            });
        } else {
            Log.d("tag", "getPowerAction: not login!");
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restores the closed icon after an ad or any other screen that covered this one.
        getPower.setImageResource(R.drawable.bonus);
        if (getActivity() != null) {
            RadioButton menuHome = getActivity().findViewById(R.id.menuHome);
            // Keeps the host's bottom menu on the home tab when this fragment comes back.
            menuHome.setChecked(true);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // 关闭线程
        if (homeAdapter != null) {
            // The adapter's slider timer keeps running on its own, so it is shut down when the
            // fragment is destroyed.
            if (homeAdapter.sliderAuto != null) {
                homeAdapter.sliderAuto.shutdown();
            }
            Log.d("tag", "onDestroy: sliderAuto shutdown");
        }
        // 销毁广告
        if (mRewardVideoAD != null) {
            // Releases the ad object created in onActivityCreated.
            mRewardVideoAD.destroy();
        }
    }

    /**
     * The callbacks left empty take no action; only reward and close affect this screen.
     */
    @Override
    public void onVideoCached() {

    }

    @Override
    public void onADLoad() {

    }

    @Override
    public void onVideoComplete() {

    }

    @Override
    public void onADShow() {

    }

    @Override
    public void onSuccess(int i) {

    }

    @Override
    public void onADExpose() {

    }

    @Override
    public void onReward() {
        // Marks that the viewer earned the reward; mining waits until the ad is closed.
        rewarded = true;
    }

    @Override
    public void onADClicked() {

    }

    @Override
    public void onPreload() {

    }

    @Override
    public void onADClosed() {
        // Clearing the flag first means each reward starts mining once, and closing without a
        // reward does nothing.
        if (rewarded) {
            rewarded = false;
            getMinerAction();
        }
    }

    @Override
    public void onSkippedVideo() {

    }

    /**
     * A load or play failure is ignored here; the open icon stays until onResume resets it.
     */
    @Override
    public void onFailed(int errorCode, AdError adError) {
        // 拉取或播放视频失败
    }

}
