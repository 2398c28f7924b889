/*
 * Shows the signed-in member's profile (avatar, uid, username, nickname, real name, ID number,
 * phone and payment account) from the profile cached in the application object, and lets the user
 * change parts of it. Row taps in onClick open a shared edit dialog for the payment account or
 * real-name verification, the avatar picker, the SMS phone-binding screen or the WeChat binding
 * screen. Dialog input goes through attemptSave, which checks both fields before saveData posts
 * them. A successful save, pull-to-refresh or the save button calls updateData, which refetches
 * the profile, stores it back in the application and redraws through initData. The refresh flag
 * makes onResume redraw once the WeChat screen returns.
 */
package com.telsalia.task.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.squareup.picasso.Picasso;
import com.telsalia.task.R;
import com.telsalia.task.base.ApiError;
import com.telsalia.task.base.ApiUtils;
import com.telsalia.task.base.Function;
import com.telsalia.task.base.Jump;
import com.telsalia.task.base.MyApplication;
import com.telsalia.task.data.UserProfileData;
import com.telsalia.task.entity.MessageEntity;
import com.telsalia.task.entity.MsgBean;
import com.telsalia.task.view.CommonToolbar;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Map;

/**
 * 我的资料
 */
public class UserProfileActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Application object holding the shared profile; initData reads it, and updateData and
     * onActivityResult write to it.
     */
    private MyApplication mApp;
    private ImageView userAvatar;
    private TextView uid;
    private TextView username;
    private TextView nickName;
    private TextView realName;
    private TextView cardNumber;
    private TextView phoneNumber;
    /**
     * Arrow beside the phone row, shown only while no phone number is bound.
     */
    private ImageView phoneArrow;
    private TextView payNumber;

    /**
     * One dialog serves both the "alipay" and "card" modes; showAddDialog builds it on first use
     * and keeps it for later shows.
     */
    private AlertDialog addDialog;
    private View dialogView;
    /**
     * Name and number inputs of that dialog, looked up again on every show and read by attemptSave
     * and saveData.
     */
    private TextView dialogName;
    private TextView dialogNumber;

    /**
     * Profile currently on screen, null until initData first reads it from mApp; throughout this
     * class a uid of "0" is treated as not logged in.
     */
    private UserProfileData userProfile;

    /**
     * Set when the WeChat binding screen is launched so the next onResume reloads the profile;
     * cleared as soon as it is used.
     */
    private boolean refresh = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_profile);
        Function.setStatusBarColor(this, "FULLSCREEN");
        CommonToolbar mToolbar = (CommonToolbar) findViewById(R.id.toolbar);
        mToolbar.setFitsWindows(true);
        mToolbar.setStyle("white", "");
        mToolbar.setTitle("我的资料");
        mApp = (MyApplication) getApplication();
        userAvatar = (ImageView) findViewById(R.id.userAvatar);
        phoneArrow = (ImageView) findViewById(R.id.phoneArrow);
        uid = (TextView) findViewById(R.id.uid);
        username = (TextView) findViewById(R.id.username);
        nickName = (TextView) findViewById(R.id.nickName);
        realName = (TextView) findViewById(R.id.realName);
        cardNumber = (TextView) findViewById(R.id.cardNumber);
        phoneNumber = (TextView) findViewById(R.id.phoneNumber);
        payNumber = (TextView) findViewById(R.id.payNumber);
        RelativeLayout avatarBox = (RelativeLayout) findViewById(R.id.avatarBox);
        LinearLayout realNameBox = (LinearLayout) findViewById(R.id.realNameBox);
        LinearLayout idCardBox = (LinearLayout) findViewById(R.id.idCardBox);
        LinearLayout weChatBox = (LinearLayout) findViewById(R.id.weChatBox);
        LinearLayout aliPayBox = (LinearLayout) findViewById(R.id.aliPayBox);
        LinearLayout phoneNumberBox = (LinearLayout) findViewById(R.id.phoneNumberBox);
        TextView btnProfile = (TextView) findViewById(R.id.btnProfile);

        // Every clickable row routes to onClick below, which switches on the view id.
        realNameBox.setOnClickListener(this);
        idCardBox.setOnClickListener(this);
        avatarBox.setOnClickListener(this);
        idCardBox.setOnClickListener(this);
        weChatBox.setOnClickListener(this);
        aliPayBox.setOnClickListener(this);
        phoneNumberBox.setOnClickListener(this);
        btnProfile.setOnClickListener(this);

        // Declared final so the anonymous refresh listener can reach it.
        final SwipeRefreshLayout swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        //设置刷新控件的颜色
        swipeRefresh.setColorSchemeColors(Color.parseColor("#3895FF"));
        // 下拉刷新事件
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // The spinner is hidden at once instead of when the request ends; updateData runs
                // in the background and redraws only on success.
                swipeRefresh.setRefreshing(false); //false隐藏刷新
                updateData();
            }
        });

        // Draws whatever profile the application already holds, without a network request.
        initData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume also runs right after onCreate, but the flag is false then, so the profile is
        // not drawn twice; it is reset before reloading so later resumes skip the reload.
        if (refresh) {
            refresh = false;
            Log.d("tag", "onResume: UserProfileActivity");
            initData();
        }
    }

    private void initData() {
        // Before the profile is replaced, the avatar cached for the old uid is dropped from
        // Picasso, so an avatar changed under the same URL is fetched again instead of served from
        // memory.
        if (userProfile != null) {
            Log.d("tag", "UserProfileActivity: 清除之前的微信头像缓存！（更新头像绑定涉及）");
            Picasso.with(this).invalidate("https://api.taskapp.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + userProfile.getVariables().getMember_uid());
        }
        // initData shows only what mApp holds, so callers must store a fresh profile there first,
        // as updateData and onActivityResult do.
        userProfile = mApp.getUserProfile();
        // Without a profile, or with uid "0", the screen is not filled and the else branch hands
        // the user to Jump.loginVerify.
        if (userProfile != null && !userProfile.getVariables().getMember_uid().equals("0")) {
            Picasso.with(this)
                    .load("https://api.taskapp.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + userProfile.getVariables().getMember_uid())
                    .placeholder(R.drawable.empty_avatar)
                    .into(userAvatar);
            uid.setText(userProfile.getVariables().getMember_uid());
            username.setText(userProfile.getVariables().getMember_username());
            //拿到昵称
            if (!userProfile.getVariables().getSpace().get(0).getField2().isEmpty()) {
                nickName.setText(userProfile.getVariables().getSpace().get(0).getField2());
            }
            if (!userProfile.getVariables().getSpace().get(0).getRealname().isEmpty()) {
                realName.setText(userProfile.getVariables().getSpace().get(0).getRealname());
            }
            if (!userProfile.getVariables().getSpace().get(0).getIdcard().isEmpty()) {
                cardNumber.setText(userProfile.getVariables().getSpace().get(0).getIdcard());
            }
            if (!userProfile.getVariables().getSpace().get(0).getAlipay().isEmpty()) {
                payNumber.setText(userProfile.getVariables().getSpace().get(0).getAlipay());
            }
            // An empty mobile shows the binding prompt and the arrow; a bound number hides the
            // arrow, matching onClick, where tapping a bound phone row does nothing.
            if (userProfile.getVariables().getSpace().get(0).getMobile().isEmpty()) {
                phoneNumber.setText("绑定手机号码");
                phoneArrow.setVisibility(View.VISIBLE);
            } else {
                phoneNumber.setText(userProfile.getVariables().getSpace().get(0).getMobile());
                phoneArrow.setVisibility(View.GONE);
            }
        } else {
            Jump.loginVerify(this);
        }
    }

    /**
     * mode is "alipay" or "card", the only two modes showAddDialog is opened with, and it decides
     * both the endpoint and the fields sent.
     */
    private void saveData(String mode) {
        if (userProfile != null && !userProfile.getVariables().getMember_uid().equals("0")) {
            String url = "";
            Map<String, String> params = new HashMap<>();
            params.put("mode", mode);
            if (mode.equals("alipay")) {
                url = "https://api.taskapp.example/plugin.php?id=yz_user:user&ac=profile&mobile=2";
                // When the name input is disabled the user is already verified and its text
                // carries an appended note, so the stored real name is sent in its place.
                params.put("realname", dialogName.isEnabled() ? dialogName.getText().toString() : userProfile.getVariables().getSpace().get(0).getRealname());
                params.put("alipay", dialogNumber.getText().toString());
            } else if (mode.equals("card")) {
                url = "https://api.taskapp.example/plugin.php?id=yz_api:card";
                params.put("version", "342");
                params.put("idcard", dialogNumber.getText().toString());
                String realname;
                try {
                    // For "card" the name is URL-encoded before it goes into params; if that
                    // throws, the raw name is sent with needEncode set to "1".
                    realname = URLEncoder.encode(dialogName.getText().toString(), "UTF-8");
                    Log.d("tips", "UserProfileActivity: sfz" + realname);
                } catch (UnsupportedEncodingException e) {
                    realname = dialogName.getText().toString();
                    params.put("needEncode", "1");
                }
                params.put("realname", realname);
            }

            // formhash from the current profile and subsave=true are sent in both modes.
            params.put("formhash", userProfile.getVariables().getFormhash());
            params.put("subsave", "true");
            ApiUtils.post(url, params, new ApiUtils.onDisposeListener() {
                @Override
                public void onBefore(String url) {
                }

                @Override
                public void onFailure(int error) {
                    ApiError.showError(UserProfileActivity.this, error);
                }

                @Override
                public void onSuccess(String response) {
                    Log.d("tips", "UserProfileActivity: json" + response);
                    MsgBean msgBean = JSON.parseObject(response, MsgBean.class);
                    // Only a "success" code closes the dialog and refetches the profile; the
                    // server's message is toasted in every case, so a rejected save leaves the
                    // dialog open with its input kept.
                    if (msgBean.getCode().equals("success")) {
                        addDialog.dismiss();
                        updateData();
                    }
                    Function.toast(UserProfileActivity.this, msgBean.getMsg());
                }
            });
        } else {
            Jump.loginVerify(this);
        }
    }

    private void updateData() {
        // GET with no parameters; the parsed response replaces both the local and the shared
        // profile, and initData then redraws and drops the old avatar cache.
        ApiUtils.get("https://api.taskapp.example/api/mobile/index.php?module=profile&mod=space&do=profile&mobile=2", null, new ApiUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
            }

            @Override
            public void onFailure(int error) {
                ApiError.showError(UserProfileActivity.this, error);
            }

            @Override
            public void onSuccess(String response) {
                userProfile = JSON.parseObject(response, UserProfileData.class);
                mApp.setUserProfile(userProfile); //更新数据
                initData();
            }
        });
    }

    /**
     * imageUrl is the "imageOss" value returned by SelectImageActivity for request code 1.
     */
    private void updateAvatar(String imageUrl) {
        Map<String, String> params = new HashMap<>();
        //修改参数表
        params.put("ac", "update");
        params.put("avatar", imageUrl); //新头像的URL地址
        ApiUtils.post("https://api.taskapp.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=", params, new ApiUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
            }

            @Override
            public void onFailure(int error) {
                ApiError.showError(UserProfileActivity.this, error);
            }

            @Override
            public void onSuccess(String response) {
                MessageEntity messageEntity = JSON.parseObject(response, MessageEntity.class);
                if (messageEntity != null) {
                    // messageval "login" sends the user to the login screen, and "success" reloads
                    // the avatar; any other value only shows the toast below.
                    if (messageEntity.getMessageval().equals("login")) {
                        Jump.login(UserProfileActivity.this);
                    } else if (messageEntity.getMessageval().equals("success")) {
                        Log.d("tag", "UserProfileActivity: 清除微信头像缓存后，重新加载头像！");
                        if (userProfile != null) {
                            // The avatar URL does not change when the image does, so the cached
                            // bitmap is invalidated before loading or Picasso would show the old
                            // one.
                            Picasso.with(UserProfileActivity.this).invalidate("https://api.taskapp.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + userProfile.getVariables().getMember_uid());
                            Picasso.with(UserProfileActivity.this)
                                    .load("https://api.taskapp.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + userProfile.getVariables().getMember_uid())
                                    .into(userAvatar);
                        }
                        // Marks this screen's result as RESULT_OK for the activity that started
                        // it.
                        setResult(RESULT_OK);
                    }
                    // The server message is toasted whatever messageval was, as long as the
                    // response parsed.
                    Toast.makeText(UserProfileActivity.this, messageEntity.getMessagestr(), Toast.LENGTH_LONG).show();
                }
            }
        });
    }

    private void showAddDialog(final String mode) {
        // The dialog and its view are built once and reused, so state left by an earlier show
        // carries over into the next one.
        if (addDialog == null) {
            dialogView = View.inflate(UserProfileActivity.this, R.layout.dialog_add_account, null);
            addDialog = new AlertDialog.Builder(UserProfileActivity.this)
                    .setView(dialogView)
                    .create();
        }

        dialogName = (TextView) dialogView.findViewById(R.id.dialogName);
        dialogNumber = (TextView) dialogView.findViewById(R.id.dialogNumber);
        TextView title = (TextView) dialogView.findViewById(R.id.title);
        TextView tips = (TextView) dialogView.findViewById(R.id.tips);
        TextView positive = (TextView) dialogView.findViewById(R.id.positive);

        //先激活
        dialogName.setEnabled(true);
        dialogNumber.setEnabled(true);
        positive.setEnabled(true);
        // Payment-account mode fills in the stored name and account; a non-empty ID number locks
        // the name field and appends a note, which is why saveData checks isEnabled.
        if (mode.equals("alipay")) {
            title.setText("支付宝收款账户");
            tips.setText(Html.fromHtml("务必填写<font color='#fd9527'>《通过了支付宝实名认证的真实姓名》</font>，以确保即时到账。"));
            positive.setText("立即绑定");
            dialogNumber.setHint("支付宝号");

            if (userProfile != null && !userProfile.getVariables().getMember_uid().equals("0")) {
                dialogName.setText(userProfile.getVariables().getSpace().get(0).getRealname()); //自动填写真实姓名
                dialogNumber.setText(userProfile.getVariables().getSpace().get(0).getAlipay()); //自动填写支付宝号
                //实名了，禁止修改姓名
                if (!userProfile.getVariables().getSpace().get(0).getIdcard().isEmpty()) {
                    dialogName.setText(userProfile.getVariables().getSpace().get(0).getRealname() + "（已实名，不可更改）");
                    dialogName.setEnabled(false); //禁用文本输入框
                }
            }
        } else if (mode.equals("card")) {
            // Real-name mode fills in the stored name and ID number; once verified, both inputs
            // and the button are disabled, so the dialog is read-only.
            title.setText("实名认证");
            tips.setText(Html.fromHtml("应监管要求，杜绝违法违规任务。信息发布者需实名认证！"));
            positive.setText("立即认证");
            dialogNumber.setHint("身份证号");

            if (userProfile != null && !userProfile.getVariables().getMember_uid().equals("0")) {
                dialogName.setText(userProfile.getVariables().getSpace().get(0).getRealname()); //自动填写真实姓名
                dialogNumber.setText(userProfile.getVariables().getSpace().get(0).getIdcard()); //自动填写身份证号
                //实名了，禁止修改姓名和身份证号
                if (!userProfile.getVariables().getSpace().get(0).getIdcard().isEmpty()) {
                    dialogName.setText(userProfile.getVariables().getSpace().get(0).getRealname() + "（已实名，不可更改）");
                    dialogName.setEnabled(false); //禁用文本输入框
                    dialogNumber.setEnabled(false); //禁用文本输入框
                    positive.setText("已认证");
                    positive.setEnabled(false); //禁用
                }
            }
        }

        // The listener is replaced on every show so the shared button submits with the mode last
        // opened, not the one captured when the dialog was built.
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                attemptSave(mode);
            }
        });

        addDialog.show();
    }

    private void attemptSave(String mode) {
        //重置所有提示
        dialogName.setError(null);
        dialogNumber.setError(null);

        // Both checks run so that both fields can show errors at once; cancel records whether any
        // check failed.
        boolean cancel = false; //取消操作标记，用于判断是否继续提交，等于false表示符合条件
        View focusView = null; //返回提示的控件

        String name = dialogName.getText().toString().trim();
        if (TextUtils.isEmpty(name)) {
            dialogName.setError("真实姓名不能为空");
            focusView = dialogName;
            cancel = true;
        }

        String number = dialogNumber.getText().toString().trim();
        if (TextUtils.isEmpty(number)) {
            if (mode.equals("alipay")) {
                dialogNumber.setError("支付宝号不能为空");
            } else if (mode.equals("card")) {
                dialogNumber.setError("身份证号码不能为空");
            }
            // The number check runs last, so when both fields are empty focus moves to the number
            // field, not the name field.
            focusView = dialogNumber;
            cancel = true;
        }

        // On an error nothing is sent and focus moves to the last field that failed; otherwise
        // saveData posts the trimmed-free raw text it reads from the inputs.
        if (cancel) {
            // 有错误，别继续了，并显示提示
            focusView.requestFocus();
        } else {
            // 继续提交
            saveData(mode);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.aliPayBox: //绑定支付宝
                showAddDialog("alipay");
                break;
            case R.id.avatarBox: //点击修改头像
                // Only a logged-in profile may open the picker; the result returns to
                // onActivityResult under request code 1.
                if (userProfile != null && !userProfile.getVariables().getMember_uid().equals("0")) {
                    Intent intent = new Intent(UserProfileActivity.this, SelectImageActivity.class);
                    intent.putExtra("mode", "avatar");
                    startActivityForResult(intent, 1);
                } else {
                    Jump.loginVerify(this);
                }
                break;
            // The ID-card and real-name rows both open the "card" dialog.
            case R.id.idCardBox: //绑定身份证号码
            case R.id.realNameBox:
                showAddDialog("card");
                break;
            case R.id.phoneNumberBox: //绑定手机号码
                //已绑定，不可修改
                if (userProfile != null && !userProfile.getVariables().getSpace().get(0).getMobile().isEmpty()) {
                    return;
                }
                Intent intent = new Intent(UserProfileActivity.this, SmsVerifyActivity.class);
                intent.putExtra("mode", "bind");
                // Request code 0 is handled in onActivityResult, which shows the new number
                // without a refetch.
                startActivityForResult(intent, 0);
                break;
            case R.id.weChatBox: //绑定微信
                Toast.makeText(mApp, "如果没有换绑成功，请重试一次！", Toast.LENGTH_LONG).show();
                // The flag is set before launching because WeChatActivity is started without a
                // result, so onResume is the only point where the profile reloads.
                refresh = true;
                setResult(RESULT_OK);
                Intent weChatIntent = new Intent(UserProfileActivity.this, WeChatActivity.class);
                weChatIntent.putExtra("ac", "bind");
                startActivity(weChatIntent);
                overridePendingTransition(R.anim.bottom_in, R.anim.fade_out_slow);
                break;
            case R.id.btnProfile: //保存
                //不做判断，只管刷新
                updateData();
                Function.toast(this, "已成功保存！");
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Phone binding returns the number in the "phone" extra; the view and the cached profile
        // are patched locally and pushed to mApp, so no refetch is needed.
        if (requestCode == 0 && resultCode == RESULT_OK && data != null) {
            String phone = data.getStringExtra("phone");
            if (phone != null) {
                phoneNumber.setText(phone);
                phoneArrow.setVisibility(View.GONE);
                if (userProfile != null) {
                    userProfile.getVariables().getSpace().get(0).setMobile(phone);
                    mApp.setUserProfile(userProfile);
                }
            }
        }
        // Avatar selection returns an uploaded image URL in "imageOss"; a null or empty value
        // shows a failure toast instead of calling updateAvatar.
        if (requestCode == 1 && resultCode == RESULT_OK) {
            String imageOss = data.getStringExtra("imageOss");
            if (imageOss != null && !imageOss.isEmpty()) {
                updateAvatar(imageOss);
            } else {
                Toast.makeText(this, "图片选取失败!", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
