package com.telsalia.task.activity.main;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.mob.tools.utils.DeviceHelper;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.netease.nimlib.sdk.msg.MsgService;
import com.netease.nimlib.sdk.msg.SystemMessageService;
import com.qq.e.o.ads.v2.ads.nativ.NativeAD;
import com.qq.e.o.ads.v2.ads.nativ.NativeADListener;
import com.qq.e.o.ads.v2.error.AdError;
import com.squareup.picasso.Picasso;
import com.xianwan.sdklibrary.helper.XWADPage;
import com.xianwan.sdklibrary.helper.XWADPageConfig;
import com.telsalia.task.R;
import com.telsalia.task.activity.AboutActivity;
import com.telsalia.task.activity.DarkRoomActivity;
import com.telsalia.task.activity.ManageRefreshActivity;
import com.telsalia.task.activity.ManageTaskActivity;
import com.telsalia.task.activity.NewUserActivity;
import com.telsalia.task.activity.TaskMineActivity;
import com.telsalia.task.activity.TaskReportActivity;
import com.telsalia.task.activity.UserGroupActivity;
import com.telsalia.task.activity.UserProfileActivity;
import com.telsalia.task.activity.UserVipActivity;
import com.telsalia.task.activity.bank.AssetsActivity;
import com.telsalia.task.activity.bank.BankActivity;
import com.telsalia.task.activity.chat.ChatListActivity;
import com.telsalia.task.activity.miner.MinerActivity;
import com.telsalia.task.activity.shop.ShopListActivity;
import com.telsalia.task.activity.shop.UserShopActivity;
import com.telsalia.task.base.ApiError;
import com.telsalia.task.base.ApiUtils;
import com.telsalia.task.base.Function;
import com.telsalia.task.base.IMUtils;
import com.telsalia.task.base.Jump;
import com.telsalia.task.base.MiitHelper;
import com.telsalia.task.base.MyApplication;
import com.telsalia.task.data.CommonData;
import com.telsalia.task.data.UserProfileData;
import com.telsalia.task.entity.MessageEntity;
import com.telsalia.task.entity.SpaceEntity;

import java.util.List;

public class UserFragmentCenter extends Fragment implements View.OnClickListener, NativeADListener {

    private NativeAD nad;
    private View mView;
    private Context mContext;
    private TextView messageText;
    private TextView reportCount;
    private ImageView userAvatar;
    private ImageView earnGame;
    private ImageView earnMiner;
    private FrameLayout nativeContainer;
    private UserProfileData userProfile;
    private boolean refresh = true;
    private int userMsgCount = 0;
    private int sysMsgCount = 0;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContext = getActivity();
        mView = View.inflate(mContext, R.layout.fragment_user_center, null);
        messageText = (TextView) mView.findViewById(R.id.messageText);
        reportCount = (TextView) mView.findViewById(R.id.reportCount);

        userAvatar = (ImageView) mView.findViewById(R.id.userAvatar);
        earnGame = (ImageView) mView.findViewById(R.id.earnGame);
        earnMiner = (ImageView) mView.findViewById(R.id.earnMiner);
        nativeContainer = (FrameLayout) mView.findViewById(R.id.nativeContainer);
        return mView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        userAvatar.setOnClickListener(this);
        earnGame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (getActivity() != null) {
                    userProfile = ((MyApplication) getActivity().getApplication()).getUserProfile();
                    if (userProfile == null || userProfile.getVariables().getMember_uid().equals("0")) {
                        Jump.loginVerify(mContext);
                    } else {
                        CommonData commonData = ((MyApplication) getActivity().getApplication()).getCommonData();
                        if (commonData != null && commonData.getGame().equals("1")) {
                            MiitHelper miitHelper = new MiitHelper();
                            miitHelper.getDeviceIds(mContext, new MiitHelper.AppIdsUpdater() {
                                @Override
                                public void OnIdsAvailed(boolean sp, String oaid) {
                                    Log.d("tag", "support: " + sp + " OnIdsAvailed: " + oaid);
                                    startGameActivity(userProfile.getVariables().getMember_uid(), oaid);
                                }
                            });
                        } else {
                            Function.toast(mContext, "请先完成所有新人任务");
                            startActivity(new Intent(mContext, NewUserActivity.class));
                        }
                    }
                }
            }
        });

        earnMiner.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MyApplication application = (MyApplication) DeviceHelper.getApplication();
                CommonData commonData = application.getCommonData();
                if (commonData != null && commonData.getTelsalia() != null) {
                    Uri uri = Uri.parse(commonData.getTelsalia().getUrl());
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    startActivity(intent);
                }
            }
        });

        CommonData commonData = Function.getCommonData(mContext);
        if (commonData != null && commonData.getStore() != null) {
            earnGame.setVisibility(View.GONE);
            earnMiner.setVisibility(View.GONE);

            LinearLayout mineBox = (LinearLayout) mView.findViewById(R.id.mineBox);
            LinearLayout myTask = (LinearLayout) mView.findViewById(R.id.myTask);
            LinearLayout follow = (LinearLayout) mView.findViewById(R.id.follow);
            mineBox.setVisibility(View.GONE);
            myTask.setVisibility(View.GONE);
            follow.setVisibility(View.GONE);
            TextView manageTips = (TextView) mView.findViewById(R.id.manageTips);
            manageTips.setText("帖子管理");
        }

        // 加载广告
        nad = new NativeAD(getActivity(), nativeContainer, 640, 0, 0, this);
        nad.loadAD();
    }

    private void startGameActivity(String uid, String oaid) {
        XWADPage.jumpToAD(new XWADPageConfig.Builder(uid)
            /* 广告页面类型 */
            .pageType(0)
            /* Title的背景颜色 */
            .actionBarBgColor("#FA6B24")
            /* Title的返回按钮的背景图片 */
            .actionBarBackImageRes(R.drawable.arrow_left_white)
            /* Title的内容、以及文字颜色 */
            .actionBarTitle("游戏赚钱")
            .actionBarTitleColor("#FFFFFF")
            /* msa oaid 值 */
            .msaOAID(oaid)
            .build());
    }

    @Override
    public void onResume() {
        super.onResume();
        if (getActivity() != null) {
            userProfile = ((MyApplication) getActivity().getApplication()).getUserProfile();
            // 底部菜单高亮
            RadioButton menuUser = (RadioButton) getActivity().findViewById(R.id.menuUser);
            menuUser.setChecked(true);
        }

        if (userProfile != null && !userProfile.getVariables().getMember_uid().equals("0")) {

            getReportCount();

            if ( NIMClient.getStatus() == StatusCode.LOGINED) {
                userMsgCount = NIMClient.getService(MsgService.class).getTotalUnreadCount();
                sysMsgCount = NIMClient.getService(SystemMessageService.class).querySystemMessageUnreadCountBlock();
                int count = userMsgCount + sysMsgCount;
                if (count > 0) {
                    if (count > 99) count = 99;
                    messageText.setText(Html.fromHtml("我的消息 <font color='#ff0000'>[" + count + "]</font>"));
                } else {
                    messageText.setText("我的消息");
                }
            }

            Picasso.with(mContext)
                .load("https://api.taskapp.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + userProfile.getVariables().getMember_uid())
                .placeholder(R.drawable.empty_avatar)
                .into(userAvatar);

            if (refresh) {
                setHeaderData();
                setCenterData();
                refresh = false;
            }
        }
    }

    private void setHeaderData() {
        ImageView vipFlag = (ImageView) mView.findViewById(R.id.vipFlag);
        TextView realName = (TextView) mView.findViewById(R.id.realName);
        TextView groupTitle = (TextView) mView.findViewById(R.id.groupTitle);
        ProgressBar groupProgress = (ProgressBar) mView.findViewById(R.id.groupProgress);
        TextView groupProgressTips = (TextView) mView.findViewById(R.id.groupProgressTips);

        List<SpaceEntity> spaceList = userProfile.getVariables().getSpace();
        SpaceEntity spaceEntity = spaceList.get(0);

        if (spaceEntity.getAvatarstatus().equals("0")) {
            vipFlag.setVisibility(View.GONE);
        } else {
            vipFlag.setVisibility(View.VISIBLE);
            if (spaceEntity.getAvatarstatus().equals("1")) {
                vipFlag.setImageResource(R.drawable.vip_flag);
            } else if (spaceEntity.getAvatarstatus().equals("2")) {
                vipFlag.setImageResource(R.drawable.vips_flag);
            }
        }

        realName.setText("UID: " + getFormatUid(userProfile.getVariables().getMember_uid()));
        if (spaceEntity.getGroupid().equals("15")) {
            groupTitle.setText("分红元老");
        } else {
            groupTitle.setText(spaceEntity.getGroup().getGrouptitle());
        }

        int progress = 0;
        if (userProfile.getVariables().getGroupid().equals("1") || userProfile.getVariables().getGroupid().equals("15")) {
            progress = 100;
            groupProgressTips.setText("100 / 100");
        } else {
            if (spaceEntity.getGroup().getCreditslower() != null) {
                progress = (int) (Float.valueOf(spaceEntity.getCredits()) / Float.valueOf(spaceEntity.getGroup().getCreditslower()) * 100);
                groupProgressTips.setText(spaceEntity.getCredits() + " / " + spaceEntity.getGroup().getCreditslower());
            } else {
                groupProgressTips.setText("000 / 000");
            }
        }
        groupProgress.setProgress(progress);

        // 绑定事件
        RelativeLayout allowRight = (RelativeLayout) mView.findViewById(R.id.allowRight);
        ImageView btnSetting = (ImageView) mView.findViewById(R.id.btnSetting);
        LinearLayout progressBox = (LinearLayout) mView.findViewById(R.id.progressBox);
        LinearLayout mineAssets = (LinearLayout) mView.findViewById(R.id.mineAssets);
        LinearLayout mineBank = (LinearLayout) mView.findViewById(R.id.mineBank);
        LinearLayout mineViper = (LinearLayout) mView.findViewById(R.id.mineViper);
        LinearLayout mineStock = (LinearLayout) mView.findViewById(R.id.mineStock);
        allowRight.setOnClickListener(this);
        btnSetting.setOnClickListener(this);
        progressBox.setOnClickListener(this);
        mineAssets.setOnClickListener(this);
        mineBank.setOnClickListener(this);
        mineViper.setOnClickListener(this);
        mineStock.setOnClickListener(this);
    }

    private void setCenterData() {

        LinearLayout manage = (LinearLayout) mView.findViewById(R.id.manage);
        LinearLayout myTask = (LinearLayout) mView.findViewById(R.id.myTask);
        LinearLayout follow = (LinearLayout) mView.findViewById(R.id.follow);
        LinearLayout refresh = (LinearLayout) mView.findViewById(R.id.refresh);
        LinearLayout message = (LinearLayout) mView.findViewById(R.id.message);
        LinearLayout report = (LinearLayout) mView.findViewById(R.id.report);
        LinearLayout service = (LinearLayout) mView.findViewById(R.id.service);
        LinearLayout advise = (LinearLayout) mView.findViewById(R.id.advise);
        LinearLayout darkRoom = (LinearLayout) mView.findViewById(R.id.darkRoom);
        LinearLayout business = (LinearLayout) mView.findViewById(R.id.business);

        manage.setOnClickListener(this);
        myTask.setOnClickListener(this);
        follow.setOnClickListener(this);
        refresh.setOnClickListener(this);
        message.setOnClickListener(this);
        report.setOnClickListener(this);
        service.setOnClickListener(this);
        advise.setOnClickListener(this);
        darkRoom.setOnClickListener(this);
        business.setOnClickListener(this);
    }

    private void getReportCount() {
        String reportUrl = "https://api.taskapp.example/plugin.php?id=yz_task:index&ac=reportCount&mobile=2";
        ApiUtils.get(reportUrl, null, new ApiUtils.onDisposeListener() {

            @Override
            public void onSuccess(String json) {
                MessageEntity messageEntity = JSON.parseObject(json, MessageEntity.class);

                if (messageEntity != null) {
                    String messageval = messageEntity.getMessageval();
                    if (messageval.equals("success")) {
                        String content = messageEntity.getMessagestr();
                        if (Integer.valueOf(content) > 0) {
                            reportCount.setText(Html.fromHtml("举报维权 <font color='#ff0000'>[" + messageEntity.getMessagestr() + "]</font>"));
                        } else {
                            reportCount.setText("举报维权");
                        }
                    }
                }
            }

            @Override
            public void onFailure(int errorCode) {
                ApiError.showError(mContext, errorCode);
            }

            @Override
            public void onBefore(String url) {
            }
        });
    }

    public void toChatListActivity() {
        if (NIMClient.getStatus() == StatusCode.LOGINED) {
            messageText.setText("我的消息");
            Intent intent = new Intent(mContext, ChatListActivity.class);
            if (sysMsgCount > 0) {
                String sysMsgStr = String.valueOf(sysMsgCount);
                intent.putExtra("sysMsgCount", sysMsgStr);
            }
            startActivity( intent);
            Log.d("tips", "UserFragmentCenter: open chat");
        } else {
            ApiUtils.get("https://api.taskapp.example/plugin.php?id=yz_base:apiim&ac=token&mobile=2", null, new ApiUtils.onDisposeListener() {

                @Override
                public void onSuccess(String json) {
                    Log.d("tips", "UserFragmentCenter: chat json" + json);
                    MessageEntity messageEntity = JSON.parseObject(json, MessageEntity.class);
                    if (messageEntity == null) {
                        return;
                    }

                    if (messageEntity.getMessageval().equals("login")) {
                        Jump.login(mContext);
                    } else if (messageEntity.getMessageval().equals("success")) {
                        Activity activity = (Activity) mContext;
                        MyApplication application = (MyApplication) activity.getApplication();
                        CommonData commonData = application.getCommonData();
                        if (commonData == null) {
                            Toast.makeText(mContext, "暂无数据", Toast.LENGTH_SHORT).show();
                            return;
                        }
                        commonData.setImToken(messageEntity.getMessagestr());
                        application.setCommonData(commonData);

                        RequestCallback callback = new RequestCallback<LoginInfo>() {
                            @Override
                            public void onSuccess(LoginInfo param) {
                                Intent intent = new Intent(mContext, ChatListActivity.class);
                                if (sysMsgCount > 0) {
                                    String sysMsgStr = String.valueOf(sysMsgCount);
                                    intent.putExtra("sysMsgCount", sysMsgStr);
                                }
                                mContext.startActivity( intent);
                            }

                            @Override
                            public void onFailed(int code) {
                                Toast.makeText(mContext, "聊天系统登录失败！" + code, Toast.LENGTH_SHORT).show();
                            }

                            @Override
                            public void onException(Throwable exception) {
                                Toast.makeText(mContext, "聊天系统登录失败！", Toast.LENGTH_SHORT).show();
                            }
                        };
                        Function.toast(mContext, "正在登录聊天系统，请稍后...");
                        IMUtils.login(commonData.getUid(), messageEntity.getMessagestr(), callback);

                    } else {
                        Toast.makeText(mContext, messageEntity.getMessagestr(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(int errorCode) {
                    ApiError.showError(mContext, errorCode);
                }

                @Override
                public void onBefore(String url) {
                }
            });
        }
    }

    private String getFormatUid(String uid) {
        int mUid = Integer.valueOf(uid);
        if (mUid < 10) {
            return "0000" + mUid;
        }

        if (mUid < 100) {
            return "000" + mUid;
        }

        if (mUid < 1000) {
            return "00" + mUid;
        }

        if (mUid < 10000) {
            return "0" + mUid;
        }

        return String.valueOf(mUid);
    }

    @Override
    public void onClick(View v) {

        if (userProfile == null) {
            Jump.loginVerify(mContext);
            return;
        }

        switch (v.getId()) {
            case R.id.userAvatar:
                Intent ii = new Intent(mContext, UserShopActivity.class);
                ii.putExtra("touid", userProfile.getVariables().getMember_uid());
                mContext.startActivity(ii);
                break;
            case R.id.allowRight:
                startActivity(new Intent(mContext, UserProfileActivity.class));
                break;

            case R.id.btnSetting:
                Intent intent = new Intent(mContext, AboutActivity.class);
                intent.putExtra("mode", "setting");
                startActivityForResult(intent, 0);
                break;

            case R.id.progressBox:
                startActivity( new Intent(mContext, UserGroupActivity.class));
                break;

            case R.id.mineAssets:
                startActivity( new Intent(mContext, AssetsActivity.class));
                break;

            case R.id.mineBank:
                startActivity( new Intent(mContext, BankActivity.class));
                break;

            case R.id.mineViper:
                startActivity( new Intent(mContext, UserVipActivity.class));
                break;

            case R.id.mineStock:
                startActivity( new Intent(mContext, MinerActivity.class));
                break;

            case R.id.manage:
                startActivity( new Intent(mContext, ManageTaskActivity.class));
                break;

            case R.id.myTask:
                startActivity( new Intent(mContext, TaskMineActivity.class));
                break;

            case R.id.follow:
                startActivity( new Intent(mContext, ShopListActivity.class));
                break;

            case R.id.refresh:
                startActivity( new Intent(mContext, ManageRefreshActivity.class));
                break;

            case R.id.message:
                // 进入聊天页
                toChatListActivity();
                break;

            case R.id.report:
                startActivity( new Intent(mContext, TaskReportActivity.class));
                break;

            case R.id.service:
                Intent intent2 = new Intent(mContext, AboutActivity.class);
                intent2.putExtra("mode", "service");
                mContext.startActivity(intent2);
                break;

            case R.id.advise:
                if (getActivity() != null) {
                    MyApplication application = (MyApplication) getActivity().getApplication();
                    CommonData commonData = application.getCommonData();
                    if (commonData != null) {
                        Jump.browser(mContext, "意见反馈", commonData.getCommonUrl().getAdviseUrl(), null);
                    } else {
                        Toast.makeText(mContext, "暂无数据", Toast.LENGTH_SHORT).show();
                    }
                }
                break;

            case R.id.darkRoom:
                startActivity( new Intent(mContext, DarkRoomActivity.class));
                break;

            case R.id.business:
                Intent i3 = new Intent(mContext, AboutActivity.class);
                i3.putExtra("mode", "about");
                startActivity(i3);
                break;
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

        if (requestCode == 0 && resultCode == Activity.RESULT_OK) {
            Log.d("tag", "onActivityResult: out");
            MainActivity activity = (MainActivity) mContext;
            activity.outToHome();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (nad != null) nad.destroy();
    }

    @Override
    public void onSuccess(int i, View view) {
        Log.d("tips", "UserFragmentCenter: onSuccess");
    }

    @Override
    public void onFailed(int eCode, AdError error) {
        Log.i("tips", "UserFragmentCenter: onFailed, eCode=" + error.getErrorCode() + " msg:" + error.getErrorMsg());
    }

    @Override
    public void onADPresent() {
        Log.d("tips", "UserFragmentCenter: onADPresent");
    }

    @Override
    public void onADClicked() {
        Log.d("tips", "UserFragmentCenter: onADClicked");
    }

    @Override
    public void onADClosed() {
        Log.d("tips", "UserFragmentCenter: onADClosed");
    }

    @Override
    public void onPreload() {
        Log.d("tips", "UserFragmentCenter: onPreload");
    }
}
