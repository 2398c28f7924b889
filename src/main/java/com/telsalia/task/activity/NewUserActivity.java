/*
 * Builds a newcomer reward screen whose task buttons show progress from server data and let the
 * user claim rewards. onCreate binds the views and click handling, then starts getNewUserData,
 * which parses the reply into the shared newUserData field and calls initView to restyle every
 * button from it. onClick handles each button in one of three ways: it ignores tasks already done,
 * claims ready ones through newUserAction, or opens the screen where the task can be done. A claim
 * that returns "success" calls getNewUserData again, so the buttons repaint. Dialogs are built on
 * first use and then reused, and the task button handlers all read newUserData, so they depend on
 * a completed first fetch.
 */
package com.telsalia.task.activity;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.alibaba.fastjson.JSON;
import com.squareup.picasso.Picasso;
import com.telsalia.task.R;
import com.telsalia.task.activity.bank.AssetsActivity;
import com.telsalia.task.activity.miner.MinerActivity;
import com.telsalia.task.activity.shop.UserShopActivity;
import com.telsalia.task.activity.tasklist.TaskListActivity;
import com.telsalia.task.base.ApiError;
import com.telsalia.task.base.ApiUtils;
import com.telsalia.task.base.Function;
import com.telsalia.task.base.Jump;
import com.telsalia.task.base.MyApplication;
import com.telsalia.task.base.Tools;
import com.telsalia.task.data.NewUserData;
import com.telsalia.task.data.UserProfileData;
import com.telsalia.task.entity.MessageEntity;
import com.telsalia.task.view.CommonToolbar;

import java.util.HashMap;
import java.util.Map;

/**
 * 新人中心
 */
public class NewUserActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Latest server state for this user. It is null until the first getNewUserData response is
     * parsed, and each later refresh replaces it.
     */
    private NewUserData newUserData;
    /**
     * The confirm dialog and its content view are created together on the first showConfirmDialog
     * call and reused after that.
     */
    private AlertDialog confirmDialog;
    private View confirmView;
    private TextView packetText;
    /**
     * initView makes these six buttons visible and restyles them from newUserData, and all of them
     * route their clicks to this activity's onClick.
     */
    private TextView shareButton, extractButton, packetButton, highButton, higherButton, masterButton;

    /**
     * masterItem is the referrer section that initView reveals. masterBox holds the bound
     * referrer's info and is shown only when a referrer exists.
     */
    private LinearLayout masterItem, masterBox;
    /**
     * Invitation code input. newUserAction sends its text with every request that is not "packet".
     */
    private EditText code;
    private TextView masterText;

    /**
     * Built once in showMasterDialog. Its buttons and labels are refreshed on every call.
     */
    private View masterView;
    private AlertDialog masterDialog;

    /**
     * Created lazily in showShareDialog, and dismissed by its cancel button and by the share
     * listener callbacks.
     */
    private AlertDialog shareDialog;
    private AlertDialog packetDialog;
    /**
     * The packet dialog's content view, kept so showPacketDialog can update its text and buttons
     * each time it is shown.
     */
    private View packetView;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_user);
        // The status bar is put in full-screen mode so the transparent toolbar below can draw over
        // the header.
        Function.setStatusBarColor(this, "FULLSCREEN");

        //初始化ToolBar，并设置沉浸式
        CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        // The "#00000000" background has zero alpha, so the toolbar is fully transparent and the
        // header image shows through.
        toolbar.setStyle("white", "#00000000");
        toolbar.setTitle("新人专区");

        TextView shareText = findViewById(R.id.shareText);
        TextView extractText = findViewById(R.id.extractText);
        TextView highText = findViewById(R.id.highText);
        TextView higherText = findViewById(R.id.higherText);
        // These reward labels are fixed. Html.fromHtml renders the font tag, so the amount appears
        // bold and orange.
        shareText.setText(Html.fromHtml("奖励 <font color='#fc7946'><b>+ 800 </b></font>牛毛"));
        extractText.setText(Html.fromHtml("奖励 <font color='#fc7946'><b>+ 2000 </b></font>牛毛"));
        highText.setText(Html.fromHtml("奖励 <font color='#fc7946'><b>+ 2000 </b></font>牛毛"));
        higherText.setText(Html.fromHtml("奖励 <font color='#fc7946'><b>+ 3000 </b></font>牛毛"));

        // Unlike the other labels, packetText is kept in a field because initView rewrites it once
        // the WeChat flag is known.
        packetText = findViewById(R.id.packetText);
        packetText.setText(Html.fromHtml("奖励 <font color='#fc7946'><b>+ 1000 </b></font>牛毛"));


        masterText = findViewById(R.id.masterText);

        shareButton = findViewById(R.id.shareButton);
        packetButton = findViewById(R.id.packetButton);
        extractButton = findViewById(R.id.extractButton);
        highButton = findViewById(R.id.highButton);
        higherButton = findViewById(R.id.higherButton);
        masterButton = findViewById(R.id.masterButton);

        masterItem = findViewById(R.id.masterItem);
        masterBox = findViewById(R.id.masterBox);
        code = findViewById(R.id.code);

        // All six task buttons share one listener, and onClick tells them apart by view id.
        shareButton.setOnClickListener(this);
        packetButton.setOnClickListener(this);
        extractButton.setOnClickListener(this);
        highButton.setOnClickListener(this);
        higherButton.setOnClickListener(this);
        masterButton.setOnClickListener(this);

        // The fetch is asynchronous. Until its callback runs initView, newUserData stays null and
        // the buttons keep their layout defaults.
        getNewUserData();

        TextView packageText = findViewById(R.id.packageText);
        TextView packageTips = findViewById(R.id.packageTips);
        packageText.setText("恭喜发财，牛毛分红！");
        packageTips.setText("持有牛毛，每天参与分红。点击进入>>");
        LinearLayout packetBox = findViewById(R.id.packetBox);
        // The packet box is not a task. onClick just opens MinerActivity for it.
        packetBox.setOnClickListener(this);
    }

    /**
     * 获取新人领红包的数据
     */
    private void getNewUserData() {
        // Plain GET with no parameters. The reply is the JSON that NewUserData is parsed from.
        ApiUtils.get("https://api.sample-app.example/plugin.php?id=yz_user:user&ac=new&mobile=2", null, new ApiUtils.onDisposeListener() {
            @Override
            public void onSuccess(String response) {
                newUserData = JSON.parseObject(response, NewUserData.class);
                // The screen is repainted only when parsing produced an object. Otherwise the
                // earlier newUserData and button states stay as they were.
                if (newUserData != null) {
                    initView();
                }
            }

            @Override
            public void onFailure(int code) {
                // Network or server failures are reported by status code through ApiError, and the
                // buttons are left unchanged.
                ApiError.showError(NewUserActivity.this, code);
            }

            @Override
            public void onBefore(String url) {
            }
        });
    }

    /**
     * 初始化View
     */
    private void initView() {

        //初始化微信红包
        if (newUserData.getWeChat().equals("1")) {
            // A WeChat flag of "1" turns the packet reward into a cash amount. Any other value
            // keeps the coin reward label set in onCreate.
            packetText.setText(Html.fromHtml("微信红包 <font color='#fc7946'><b>+ 0.3 </b></font>元"));
        } else {
            packetText.setText(Html.fromHtml("奖励 <font color='#fc7946'><b>+ 1000 </b></font>牛毛"));
        }
        // The buttons are made visible only here, once data has arrived.
        shareButton.setVisibility(View.VISIBLE);
        packetButton.setVisibility(View.VISIBLE);
        extractButton.setVisibility(View.VISIBLE);
        highButton.setVisibility(View.VISIBLE);
        higherButton.setVisibility(View.VISIBLE);
        masterButton.setVisibility(View.VISIBLE);
        // Without a flag object, every button keeps its layout text and style.
        if (newUserData.getFlag() != null) {
            Log.d("tag", "initView: shareCount=" + newUserData.getFlag().getNewUserShare());
            // Every task follows the same pattern: a flag of "1" gives a grey "已完成" button,
            // otherwise reaching the task's count threshold gives a blue "待领取" button, and
            // otherwise nothing changes.
            if (newUserData.getFlag().getNewUserShare() != null && newUserData.getFlag().getNewUserShare().equals("1")) {
                shareButton.setBackgroundResource(R.drawable.border_gray1_radius20);
                shareButton.setTextColor(Color.parseColor("#a2a2a2"));
                shareButton.setText("已完成");
            }
            if (newUserData.getFlag().getNewUserPackage() != null && newUserData.getFlag().getNewUserPackage().equals("1")) {
                packetButton.setBackgroundResource(R.drawable.border_gray1_radius20);
                packetButton.setTextColor(Color.parseColor("#a2a2a2"));
                packetButton.setText("已完成");
            } else if (newUserData.getTaskCount() != null && Integer.valueOf(newUserData.getTaskCount()) >= 1) {
                packetButton.setBackgroundResource(R.drawable.app_style_border_blue);
                packetButton.setTextColor(Color.parseColor("#5586fe"));
                packetButton.setText("待领取");
            }
            if (newUserData.getFlag().getNewUserExtract() != null && newUserData.getFlag().getNewUserExtract().equals("1")) {
                extractButton.setBackgroundResource(R.drawable.border_gray1_radius20);
                extractButton.setTextColor(Color.parseColor("#a2a2a2"));
                extractButton.setText("已完成");
            } else if (newUserData.getExtractCount() != null && Integer.valueOf(newUserData.getExtractCount()) >= 1) {
                extractButton.setBackgroundResource(R.drawable.app_style_border_blue);
                extractButton.setTextColor(Color.parseColor("#5586fe"));
                extractButton.setText("待领取");
            }
            if (newUserData.getFlag().getNewUserHigh() != null && newUserData.getFlag().getNewUserHigh().equals("1")) {
                highButton.setBackgroundResource(R.drawable.border_gray1_radius20);
                highButton.setTextColor(Color.parseColor("#a2a2a2"));
                highButton.setText("已完成");
            } else if (newUserData.getTaskCount() != null && Integer.valueOf(newUserData.getTaskCount()) >= 8) {
                highButton.setBackgroundResource(R.drawable.app_style_border_blue);
                highButton.setTextColor(Color.parseColor("#5586fe"));
                highButton.setText("待领取");
            }
            if (newUserData.getFlag().getNewUserHigher() != null && newUserData.getFlag().getNewUserHigher().equals("1")) {
                higherButton.setBackgroundResource(R.drawable.border_gray1_radius20);
                higherButton.setTextColor(Color.parseColor("#a2a2a2"));
                higherButton.setText("已完成");
            } else if (newUserData.getTaskCount() != null && Integer.valueOf(newUserData.getTaskCount()) >= 18) {
                higherButton.setBackgroundResource(R.drawable.app_style_border_blue);
                higherButton.setTextColor(Color.parseColor("#5586fe"));
                higherButton.setText("待领取");
            }
        }
        //绑定推荐人
        masterItem.setVisibility(View.VISIBLE);
        // The referrer section switches between an input mode and a display mode based on getCode.
        if (newUserData.getCode()) {
            //未绑定过推荐人，显示绑定界面，输入邀请码
            code.setVisibility(View.VISIBLE);
            masterBox.setVisibility(View.GONE);
            masterButton.setText("请确认");
        } else {
            //已绑定过推荐人，显示推荐人信息
            code.setVisibility(View.GONE);
            masterBox.setVisibility(View.VISIBLE);
            masterButton.setText("联系TA");
            // A master object with a null or empty uid is shown as "无" rather than as an empty ID.
            if (newUserData.getMaster() != null && newUserData.getMaster().getUid() != null && !newUserData.getMaster().getUid().isEmpty()) {
                masterText.setText("推荐人ID: " + newUserData.getMaster().getUid());
            } else {
                masterText.setText("无");
            }
        }
    }


    /**
     * 显示分享弹窗
     */
    private void showShareDialog() {
        // The dialog and its listeners are built only once. Later calls just show the same
        // instance again.
        if (shareDialog == null) {
            View shareView = View.inflate(this, R.layout.dialog_share_task, null);
            LinearLayout weChatMoments = shareView.findViewById(R.id.weChatMoments);
            LinearLayout qzone = shareView.findViewById(R.id.QQZone);
            TextView btnCancel = shareView.findViewById(R.id.btnCancel);

            weChatMoments.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each platform tile starts a share through showShare. The dialog stays open
                    // until the share listener reports back.
                    showShare(ShareSDK.getPlatform(WechatMoments.NAME));
                }
            });
            qzone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showShare(ShareSDK.getPlatform(QZone.NAME));
                }
            });
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel only closes the dialog. No share is attempted and no reward is
                    // requested.
                    shareDialog.dismiss();
                }
            });
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setView(shareView)
                    .setCancelable(false);
            shareDialog = builder.create();
        }
        shareDialog.show();
        // Full width is applied on each display, after show().
        Function.dialogFullWidth(this, shareDialog);
    }


    /**
     * 显示分享方式
     *
     * @param platform 平台
     */
    private void showShare(Platform platform) {
        // The share link comes from the server data. Without it, the method shows a toast and
        // returns before any platform call.
        String url = newUserData.getDownUrl();
        if (url == null) {
            Toast.makeText(this, "分享链接获取失败", Toast.LENGTH_SHORT).show();
            return;
        }
        String appName = getResources().getString(R.string.app_name);
        Platform.ShareParams shareParams = new Platform.ShareParams();
        // Each platform takes different fields. Moments gets a webpage share with title, text,
        // image and link, while QZone gets a title that links to the download URL plus site
        // details.
        switch (platform.getName()) {
            case "WechatMoments":
                shareParams.setShareType(Platform.SHARE_WEBPAGE);
                shareParams.setTitle("[" + appName + "]新人赠送88元，每天免费分红！");
                shareParams.setText(appName);
                shareParams.setImageUrl("https://www.sample-app.example/source/plugin/yz_base/images/app/package_close_normal.png");
                shareParams.setUrl(url);
                break;
            case "QZone":
                shareParams.setTitle(appName);
                shareParams.setTitleUrl(url);
                shareParams.setText("新人赠送88元，每天免费分红！");
                shareParams.setImageUrl("https://www.sample-app.example/source/plugin/yz_base/images/app/package_close_normal.png");
                shareParams.setSite(getString(R.string.app_name));
                shareParams.setSiteUrl("https://www.sample-app.example/");
                break;
            case "SinaWeibo":
                shareParams.setText(appName + "新人赠送88元，每天免费分红！" + url);
                shareParams.setImageUrl("https://www.sample-app.example/source/plugin/yz_base/images/app/package_close_normal.png");
                break;
        }
        // 设置平台监听器
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform sharePlatform, int action, HashMap<String, Object> result) {
                shareDialog.dismiss();
                newUserAction("share");
            }

            @Override
            public void onError(Platform sharePlatform, int action, Throwable error) {
                Toast.makeText(NewUserActivity.this, "分享失败了", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(Platform sharePlatform, int action) {
                Toast.makeText(NewUserActivity.this, "分享取消了", Toast.LENGTH_SHORT).show();
                shareDialog.dismiss();
            }
        });
        // The outcome arrives later through the listener registered above.
        platform.share(shareParams);
    }

    /**
     * 请求领取新手大礼包
     */
    private void newUserAction(final String m) {
        // Logged-out users, or a member uid of "0", go to login verification and no request is
        // sent.
        UserProfileData userProfile = ((MyApplication) getApplication()).getUserProfile();
        if (userProfile == null || userProfile.getVariables().getMember_uid().equals("0")) {
            Jump.loginVerify(this);
            return;
        }
        String api;
        Map<String, String> params = new HashMap<>();
        params.put("version", "302");
        // "packet" posts to a payment endpoint with the WeChat flag. Every other action posts to
        // the flag endpoint with the action name and the current invite code text.
        if (m.equals("packet")) {
            params.put("weChat", newUserData.getWeChat());
            api = "https://api.sample-app.example/plugin.php?id=yz_base:wxpay&ac=packet&mobile=2";
        } else {
            params.put("m", m);
            params.put("code", code.getText().toString());
            api = "https://api.sample-app.example/plugin.php?id=yz_user:user&ac=flag&mobile=2";
        }
        ApiUtils.post(api, params, new ApiUtils.onDisposeListener() {
            @Override
            public void onSuccess(String response) {
                MessageEntity messageEntity = JSON.parseObject(response, MessageEntity.class);
                if (messageEntity != null) {
                    // "login" and "failOpenId" replies send the user to log in and skip all other
                    // handling.
                    if (messageEntity.getMessageval().equals("login") || messageEntity.getMessageval().equals("failOpenId")) {
                        Jump.login(NewUserActivity.this);
                    } else {
                        if (messageEntity.getMessageval().equals("success")) {
                            // On success the data is fetched again, so initView repaints the
                            // buttons with the new flags.
                            getNewUserData();
                        } else if (messageEntity.getMessageval().equals("mobile")) {
                            if (m.equals("packet")) {
                                showConfirmDialog(messageEntity.getMessageval(), messageEntity.getMessagestr());
                            } else {
                                Intent intent = new Intent(NewUserActivity.this, UserProfileActivity.class);
                                startActivity(intent);
                            }
                        }
                        // Every reply that is not a login reply also shows its message: packet
                        // claims in the confirm dialog, other actions in a centred long toast. For
                        // example, "high" with a "success" reply refreshes the data and then shows
                        // the toast.
                        if (m.equals("packet")) {
                            showConfirmDialog(messageEntity.getMessageval(), messageEntity.getMessagestr());
                        } else {
                            Toast toast = Toast.makeText(NewUserActivity.this, messageEntity.getMessagestr(), Toast.LENGTH_LONG);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    }

                }
            }

            @Override
            public void onFailure(int code) {
                ApiError.showError(NewUserActivity.this, code);
            }

            @Override
            public void onBefore(String url) {

            }
        });

    }

    /**
     * 显示领取绑定人弹窗
     */
    private void showMasterDialog() {

        // Only the view, the dialog and the close button are set up once. The QQ and in-app
        // buttons below get new listeners on each call.
        if (masterDialog == null) {
            masterView = View.inflate(this, R.layout.dialog_master, null);
            ImageView close = masterView.findViewById(R.id.close);
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    masterDialog.dismiss();
                }
            });
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setView(masterView)
                    .setCancelable(false);
            masterDialog = builder.create();
        }

        TextView qqBtn = masterView.findViewById(R.id.qqBtn);
        TextView appBtn = masterView.findViewById(R.id.appBtn);
        qqBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 检测手机QQ是否安装
                if (Tools.getAppByPackageName(NewUserActivity.this, "com.tencent.mobileqq") == null
                        && Tools.getAppByPackageName(NewUserActivity.this, "com.tencent.qqlite") == null) {
                    // 手机QQ未安装
                    Toast.makeText(NewUserActivity.this, "没有安装手机QQ!", Toast.LENGTH_SHORT).show();
                } else {
                    // The referrer must have a non-empty QQ number before a chat link can be
                    // built.
                    if (newUserData.getMaster().getQq() == null || newUserData.getMaster().getQq().isEmpty()) {
                        // 对方没有完善QQ
                        Toast.makeText(NewUserActivity.this, "对方没有完善QQ信息！", Toast.LENGTH_SHORT).show();
                    } else {
                        // 手机QQ已安装
                        String url = "mqqwpa://im/chat?chat_type=wpa&uin=" + newUserData.getMaster().getQq();
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        // The intent is started only when something can handle it, so the app does
                        // not try to launch an unresolvable chat link.
                        if (Tools.isValidIntent(NewUserActivity.this, intent)) {
                            startActivity(intent);
                        }
                    }
                }
                // The dialog closes whichever branch was taken.
                masterDialog.dismiss();
            }
        });
        appBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(NewUserActivity.this, UserShopActivity.class);
                // The referrer's uid is passed as "touid" so UserShopActivity opens that user's
                // page.
                intent.putExtra("touid", newUserData.getMaster().getUid());
                startActivity(intent);
                masterDialog.dismiss();
            }
        });

        ImageView userAvatar = masterView.findViewById(R.id.avatar);
        TextView userName = masterView.findViewById(R.id.username);
        TextView userQQ = masterView.findViewById(R.id.qqNumber);

        // The avatar is loaded by uid, and the placeholder shows while it loads or if the load
        // fails.
        Picasso.with(this)
                .load("https://api.sample-app.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + newUserData.getMaster().getUid())
                .placeholder(R.drawable.empty_avatar)
                .into(userAvatar);
        appBtn.setText("APP内联系");
        userName.setText("UID：" + newUserData.getMaster().getUid());
        // An empty or missing QQ number is shown as "未提供" instead of a blank value.
        if (newUserData.getMaster().getQq() == null || newUserData.getMaster().getQq().isEmpty()) {
            userQQ.setText("Q Q：未提供");
        } else {
            userQQ.setText("Q Q：" + newUserData.getMaster().getQq());
        }
        masterDialog.show();
    }

    /**
     * 确认对话框
     */
    private void showConfirmDialog(String val, String str) {
        // The negative button and pay tips are hidden, so the dialog offers a single OK button.
        // The dialog cannot be cancelled, so OK is the only way to close it.
        if (confirmDialog == null) {
            confirmView = View.inflate(this, R.layout.common_dialog_confirm, null);
            TextView negativeButton = confirmView.findViewById(R.id.negativeButton);
            negativeButton.setVisibility(View.GONE);
            LinearLayout payTips = confirmView.findViewById(R.id.payTips);
            payTips.setVisibility(View.GONE);
            TextView title = confirmView.findViewById(R.id.dialogTitle);
            title.setText("操作提示");
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setView(confirmView)
                    .setCancelable(false);
            confirmDialog = builder.create();
        }
        // The message is updated on every call, even though the dialog itself is reused.
        TextView dialogContent = confirmView.findViewById(R.id.dialogContent);
        dialogContent.setText(str);
        // 确定按钮
        TextView positiveButton = confirmView.findViewById(R.id.positiveButton);
        // The OK listener is replaced on each call so it uses this call's val. Only "mobile" leads
        // on to the profile screen.
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (val.equals("mobile")) {
                    Intent intent = new Intent(NewUserActivity.this, UserProfileActivity.class);
                    startActivity(intent);
                }
                confirmDialog.dismiss();
            }
        });
        confirmDialog.show();
    }

    /**
     * 显示红包提示窗
     */
    private void showPacketDialog() {
        // The view, the dialog and its close button are built once. Texts and the open button are
        // set again on every show.
        if (packetDialog == null) {
            packetView = View.inflate(this, R.layout.dialog_package_code, null);
            AlertDialog.Builder builder = new AlertDialog.Builder(this)
                    .setView(packetView)
                    .setCancelable(false);
            packetDialog = builder.create();
            LinearLayout btnClose = packetView.findViewById(R.id.btnClose);
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    packetDialog.dismiss();
                }
            });
        }

        // This local code is the dialog's TextView, not the invite-code field of the same name.
        TextView code = packetView.findViewById(R.id.codeText);
        TextView openMoney = packetView.findViewById(R.id.openMoney);
        code.setTextColor(Color.parseColor("#ffffff"));

        ImageView userAvatar = packetView.findViewById(R.id.userAvatar);
        // Any package flag other than "0" counts as claimed. In that case the dialog shows a
        // confirmation and the avatar and hides the open button.
        if (newUserData.getFlag() != null && newUserData.getFlag().getNewUserPackage() != null && !newUserData.getFlag().getNewUserPackage().equals("0")) {
            code.setText("已成功领取");
            openMoney.setVisibility(View.GONE);
            userAvatar.setVisibility(View.VISIBLE);
        } else {
            // The message says where the money will go: WeChat change when the WeChat flag is "1",
            // otherwise the account balance.
            if (newUserData != null && newUserData.getWeChat().equals("1")) {
                code.setText("发放到微信，注意查收零钱明细");
            } else {
                code.setText("发放到余额");
            }
            openMoney.setVisibility(View.VISIBLE);
            userAvatar.setVisibility(View.GONE);
            // Tapping open claims the packet through newUserAction("packet") and closes this
            // dialog. Its reply then appears in the confirm dialog.
            openMoney.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    newUserAction("packet");
                    packetDialog.dismiss();
                }
            });
        }
        packetDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // The packet box needs no server data and goes straight to MinerActivity.
            case R.id.packetBox:
                startActivity(new Intent(this, MinerActivity.class));
                break;

            case R.id.shareButton:
                // Any share flag other than "0" counts as done, so the click is ignored.
                if (newUserData.getFlag() != null && newUserData.getFlag().getNewUserShare() != null && !newUserData.getFlag().getNewUserShare().equals("0")) {
                    break;
                }
                showShareDialog();
                break;

            case R.id.packetButton:
                // For the packet task: once at least one task is counted the claim dialog opens;
                // otherwise the user is sent to the server-suggested task, or to the task list
                // when TaskID is missing or "0".
                if (newUserData.getFlag() != null && newUserData.getFlag().getNewUserPackage() != null && !newUserData.getFlag().getNewUserPackage().equals("0")) {
                    break;
                }
                if (newUserData.getTaskCount() != null && Integer.valueOf(newUserData.getTaskCount()) >= 1) {
                    showPacketDialog();
                    break;
                }
                if (newUserData.getTaskID() != null && !newUserData.getTaskID().equals("0")) {
                    Intent taskIntent = new Intent(this, TaskViewActivity.class);
                    taskIntent.putExtra("tid", newUserData.getTaskID());
                    startActivity(taskIntent);
                } else {
                    startActivity(new Intent(this, TaskListActivity.class));
                }
                break;

            case R.id.extractButton:
                if (newUserData.getFlag() != null && newUserData.getFlag().getNewUserExtract() != null && !newUserData.getFlag().getNewUserExtract().equals("0")) {
                    break;
                }
                // The extract reward is claimed once extractCount reaches 1. Before that,
                // logged-in users go to AssetsActivity and everyone else to login verification.
                if (newUserData.getExtractCount() != null && Integer.valueOf(newUserData.getExtractCount()) >= 1) {
                    Log.d("tag", "onClick: count" + newUserData.getExtractCount());
                    newUserAction("extract");
                    break;
                }
                UserProfileData userProfile = ((MyApplication) getApplication()).getUserProfile();
                if (userProfile == null || userProfile.getVariables().getMember_uid().equals("0")) {
                    Jump.loginVerify(this);
                } else {
                    startActivity(new Intent(this, AssetsActivity.class));
                }
                break;

            case R.id.highButton:
                if (newUserData.getFlag() != null && newUserData.getFlag().getNewUserHigh() != null && !newUserData.getFlag().getNewUserHigh().equals("0")) {
                    break;
                }
                // With taskCount 8 or more the high reward is claimed. For example, taskCount "5"
                // opens TaskListActivity instead.
                if (newUserData.getTaskCount() != null && Integer.valueOf(newUserData.getTaskCount()) >= 8) {
                    Log.d("tag", "onClick: count" + newUserData.getTaskCount());
                    newUserAction("high");
                    break;
                }
                startActivity(new Intent(this, TaskListActivity.class));
                break;

            case R.id.higherButton:
                if (newUserData.getFlag() != null && newUserData.getFlag().getNewUserHigher() != null && !newUserData.getFlag().getNewUserHigher().equals("0")) {
                    break;
                }
                // The higher reward needs a taskCount of 18. Below that the user is sent to the
                // task list to do more tasks.
                if (newUserData.getTaskCount() != null && Integer.valueOf(newUserData.getTaskCount()) >= 18) {
                    Log.d("tag", "onClick: count" + newUserData.getTaskCount());
                    newUserAction("higher");
                    break;
                }
                startActivity(new Intent(this, TaskListActivity.class));
                break;

            case R.id.masterButton:
                // When no referrer is bound, the input must be non-empty before
                // newUserAction("code") sends it. Any previous error is cleared first so a valid
                // retry does not keep showing it.
                if (newUserData.getCode()) {
                    code.setError(null);
                    if (code.getText().toString().isEmpty()) {
                        code.setError("邀请码不能为空");
                        code.requestFocus();
                    } else {
                        newUserAction("code");
                    }
                } else {
                    // When a referrer is bound, the contact dialog opens only if master data
                    // exists. Otherwise a toast says there is no referrer.
                    if (newUserData.getMaster() != null) {
                        showMasterDialog();
                    } else {
                        Toast.makeText(this, "您没有推荐人！", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
        }
    }


}
