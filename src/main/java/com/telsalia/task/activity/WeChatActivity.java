/*
 * Runs a WeChat sign-in or account-binding screen. A tap first re-fetches the current profile, and
 * if the server reports no error it starts WeChat authorization through ShareSDK. The returned
 * WeChat identity is then posted to the server: to the bind endpoint when the "ac" extra is
 * "bind", otherwise to the password-less login endpoint. On success the parsed profile goes into
 * the application object, the cookie store is set for the endpoint's URL, and shared common data
 * is fetched so the IM client can log in. Banned users get cookies cleared and a DarkRoomActivity.
 * Unparseable responses reach errorAction through a weak-referenced Handler.
 */
package com.telsalia.task.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.wechat.friends.Wechat;

import com.alibaba.fastjson.JSON;
import com.telsalia.task.R;
import com.telsalia.task.base.ApiError;
import com.telsalia.task.base.ApiUtils;
import com.telsalia.task.base.CookieStore;
import com.telsalia.task.base.Function;
import com.telsalia.task.base.IMUtils;
import com.telsalia.task.base.Jump;
import com.telsalia.task.base.MyApplication;
import com.telsalia.task.data.CommonData;
import com.telsalia.task.data.UserProfileData;
import com.telsalia.task.entity.SpaceEntity;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;

public class WeChatActivity extends Activity {
    /**
     * Built in the field initializer with no Looper argument, so it binds to the looper of the
     * thread that constructs the activity; its messages therefore run errorAction there.
     */
    private final MyHandler mHandler = new MyHandler(this);
    private TextView actionName;
    /**
     * Shared by every request in this screen and overwritten by each parsed response, so later
     * steps read whatever the most recent call returned.
     */
    private UserProfileData userInfo;
    private ImageView weChatLogin;
    /**
     * Taken from the launching intent and passed to DarkRoomActivity when the login endpoint
     * reports an error; it is not the uid used for signing binds.
     */
    private String uid;
    /**
     * Value of the "ac" extra; "bind" routes the WeChat result to verifyOrBindAction, any other
     * non-null value to weChatLoginAction, and null makes the authorization result do nothing.
     */
    private String action;
    private AlertDialog confirmDialog;
    /**
     * Assigned only when action is "bind", which is also the only route into verifyOrBindAction,
     * the sole reader of this field.
     */
    private SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_we_chat);
        Function.setStatusBarColor(this, "#3463b1");
        actionName = (TextView) findViewById(R.id.actionName);
        uid = getIntent().getStringExtra("uid");
        Log.d("tag", "onCreate: wechatA uid" + uid);
        action = getIntent().getStringExtra("ac");
        if (action != null) {
            // Only sets the title text; an unknown or missing action leaves the layout's default
            // title and sp unset.
            switch (action) {
                case "bind":
                    actionName.setText("微信绑定");
                    sp = getSharedPreferences("weChatBind_Prefs", Context.MODE_PRIVATE);
                    break;
                case "verify":
                    actionName.setText("微信验证");
                    break;
                case "forget":
                    actionName.setText("微信登录");
                    break;
            }
        }
        weChatLogin = (ImageView) findViewById(R.id.weChatLogin);
        weChatLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Function.toast(WeChatActivity.this, "调用微信中...");
                // Profile check comes before WeChat authorization, so a banned or errored account
                // never reaches the WeChat client.
                getUserInfo();
            }
        });
    }

    /**
     * Holding the activity weakly lets a pending message outlive a destroyed activity without
     * keeping it alive; such messages are dropped when get() returns null.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<WeChatActivity> mActivity;

        private MyHandler(WeChatActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            final WeChatActivity activity = mActivity.get();
            if (activity != null) {
                // what 0 comes from a bind response that failed to parse, 1 from a login response;
                // other values are ignored.
                switch (msg.what) {
                    case 0:
                        activity.errorAction(0);
                        break;
                    case 1:
                        activity.errorAction(1);
                        break;
                }
            }
        }
    }

    /**
     * Fetches the current profile; a null parse returns silently, a null or empty error continues
     * to weChatOAuth, "user_banned" goes to the dark room with the intent uid, and any other error
     * only shows a maintenance toast.
     */
    private void getUserInfo() {
        ApiUtils.get("https://api.taskapp.example/api/mobile/index.php?module=profile&mod=space&do=profile&mobile=2", null, new ApiUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
            }

            @Override
            public void onSuccess(String jsonString) {
                userInfo = JSON.parseObject(jsonString, UserProfileData.class);
                if (userInfo == null) {
                    return;
                }
                if (userInfo.getError() == null || userInfo.getError().isEmpty()) {
                    weChatOAuth();
                } else if (userInfo.getError().equals("user_banned")) {
                    openDarkRoom(uid);
                } else {
                    Function.toast(WeChatActivity.this, "系统升级维护，请稍后再试！");
                }
            }

            @Override
            public void onFailure(int errorCode) {
                ApiError.showError(WeChatActivity.this, errorCode);
            }
        });
    }

    /**
     * Clears every stored cookie before opening DarkRoomActivity, so the current session ends; the
     * uid extra is added only when non-null, as the "crime" branch passes the server's message
     * field here.
     */
    private void openDarkRoom(String userUid) {
        CookieStore cookieStore = CookieStore.getInstance(WeChatActivity.this);
        cookieStore.getCookieStore().removeAll();
        Intent intent = new Intent(WeChatActivity.this, DarkRoomActivity.class);
        if (userUid != null) {
            intent.putExtra("uid", userUid);
        }
        startActivity(intent);
    }

    /**
     * Needs a prior successful getUserInfo, since the missing-client branch reads the group id
     * from userInfo.
     */
    private void weChatOAuth() {
        Platform weChatFriend = ShareSDK.getPlatform(Wechat.NAME);
        //判断客户端是否存在
        if (!weChatFriend.isClientValid()) {
            Toast.makeText(this, "您的手机上没有安装微信客户端!", Toast.LENGTH_SHORT).show();
            // With no WeChat client, group id "1" is sent to PatternUnlockActivity and this screen
            // closes; every other group just loses its cookies and stays here.
            if (userInfo != null && userInfo.getVariables().getGroupid().equals("1")) {
                startActivity(new Intent(this, PatternUnlockActivity.class));
                finish();
            } else {
                CookieStore cookieStore = CookieStore.getInstance(this);
                cookieStore.getCookieStore().removeAll();
            }
            return;
        }
        //判断授权是否生效
        if (weChatFriend.isAuthValid()) {
            Log.d("tag", "weChatOAuth: 已经授权过了！");
            // Dropping an existing authorization forces a fresh authorization, so onComplete
            // always receives a newly fetched user map.
            weChatFriend.removeAccount(true);
        }
        weChatFriend.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                Log.d("tag", "onComplete: weChatOAuth: hashMap" + hashMap.toString());
                // The map carries the WeChat profile keys read later: nickname, sex, headimgurl,
                // unionid and openid.
                if (action != null) {
                    if (action.equals("bind")) {
                        verifyOrBindAction(hashMap);
                    } else {
                        weChatLoginAction(hashMap);
                    }
                }
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                Log.d("tag", "onError: ");
                throwable.printStackTrace();
            }

            @Override
            public void onCancel(Platform platform, int i) {
                Toast.makeText(WeChatActivity.this, "取消了授权！", Toast.LENGTH_SHORT).show();
            }
        });
        // Passing null requests authorization plus the user profile; the result arrives
        // asynchronously in the listener set above.
        weChatFriend.showUser(null);//授权并获取用户信息

    }

    /**
     * Posts the WeChat profile with an MD5 signature to the bind endpoint and branches on the
     * response's version field, which acts as a status code while charset carries the message
     * text.
     */
    private void verifyOrBindAction(final HashMap<String, Object> hashMap) {
        String weChatVerifyOrBindUrl = "https://api.taskapp.example/plugin.php?id=yz_user:user&ac=bind&mobile=2";
        // Replaces each ( " ) and ' with a space before GBK URL encoding; for example a"b becomes
        // a b and then a+b. If GBK is unsupported the spaced text is sent unencoded.
        String nickname = hashMap.get("nickname").toString().replaceAll("[(\")']", " ");
        try {
            nickname = URLEncoder.encode(nickname, "GBK");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        // Falls back to "0" when no profile is loaded, so the signature still has a uid prefix.
        String uid = userInfo != null ? userInfo.getVariables().getMember_uid() : "0";
        // 签名：用户ID + unionid + openid + 盐值
        String verifyOrBind = uid + hashMap.get("unionid").toString() + hashMap.get("openid").toString() + "UNION_SIGN_SALT";
        // For uid "42", unionid "u" and openid "o", the hashed string is "42uoUNION_SIGN_SALT";
        // the server must build the same concatenation in this order.
        String sign = Function.getMd5(verifyOrBind);
        FormBody body = new FormBody.Builder()
                .add("sex", hashMap.get("sex").toString())
                .add("nickname", nickname)
                .add("headimgurl", hashMap.get("headimgurl").toString())
                .add("unionid", hashMap.get("unionid").toString())
                .add("openid", hashMap.get("openid").toString())
                .add("sign", sign)
                .build();
        Request request = new Request.Builder()
                .url(weChatVerifyOrBindUrl)
                .post(body)
                .build();
        ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                Toast.makeText(WeChatActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }

            @SuppressWarnings("unchecked")
            @Override
            public void onSuccess(Call call, String response) throws IOException {
                try {
                    userInfo = JSON.parseObject(response, UserProfileData.class);
                } catch (Exception e) {
                    // Parse failures go through the handler rather than calling errorAction
                    // directly.
                    mHandler.sendEmptyMessage(0);
                    return;
                }
                if (userInfo != null) {
                    switch (userInfo.getVersion()) {
                        // Shows the server message in the dialog and drops all cookies, leaving
                        // the user signed out while the screen stays open.
                        case "failure":
                            showConfirmDialog(userInfo.getCharset());
                            CookieStore cookieStore = CookieStore.getInstance(WeChatActivity.this);
                            cookieStore.getCookieStore().removeAll();
                            break;
                        // Sends the user to the login screen with the server's message and closes
                        // this one.
                        case "login":
                            Toast.makeText(WeChatActivity.this, userInfo.getCharset(), Toast.LENGTH_SHORT).show();
                            Jump.login(WeChatActivity.this);
                            finish();
                            break;
                        default:
                            // Any other version counts as a bound account: the unionid and
                            // username are stored in weChatBind_Prefs so later screens can see
                            // which WeChat account is bound.
                            SharedPreferences.Editor editor = sp.edit();
                            editor.putString("weChatBind", hashMap.get("unionid").toString());
                            editor.putString("weChatBindUsername", userInfo.getVariables().getMember_username());
                            editor.apply();
                            ((MyApplication) getApplication()).setUserProfile(userInfo);
                            // Takes the first space entry for the group title shown in the welcome
                            // toast.
                            SpaceEntity space = userInfo.getVariables().getSpace().get(0);
                            String welcome = "信誉级别 [ " + space.getGroup().getGrouptitle() + " ]";
                            Function.toast(WeChatActivity.this, welcome);
                            CookieStore cookieStore2 = CookieStore.getInstance(WeChatActivity.this);
                            cookieStore2.setCookieStore(HttpUrl.parse("https://api.taskapp.example/plugin.php?id=yz_user:user&ac=bind&mobile=2"));
                            // getCommonData is asynchronous, so it is still pending when finish()
                            // runs on the next line; its callback uses the application object, not
                            // this screen's views.
                            getCommonData();
                            finish();
                            break;
                    }
                }
            }
        });
    }

    /**
     * Password-less login posts only unionid and openid, unsigned, and unlike bind it checks the
     * error field before switching on version.
     */
    private void weChatLoginAction(HashMap<String, Object> hashMap) {
        String weChatLoginUrl = "https://api.taskapp.example/plugin.php?id=yz_user:user&ac=nopass&mobile=2";
        FormBody body = new FormBody.Builder()
                .add("unionid", hashMap.get("unionid").toString())
                .add("openid", hashMap.get("openid").toString())
                .build();
        Request request = new Request.Builder()
                .url(weChatLoginUrl)
                .post(body)
                .build();
        ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                Toast.makeText(WeChatActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String response) throws IOException {
                Log.d("tag", "onSuccess: json:weChatLogin" + response);
                try {
                    userInfo = JSON.parseObject(response, UserProfileData.class);
                } catch (Exception e) {
                    // what 1 makes errorAction open the login endpoint's address in the browser.
                    mHandler.sendEmptyMessage(1);
                    return;
                }
                if (userInfo == null) {
                    return;
                }
                if (userInfo.getError() == null || userInfo.getError().isEmpty()) {
                    switch (userInfo.getVersion()) {
                        case "failure":
                            showConfirmDialog(userInfo.getCharset());
                            break;
                        case "crime":
                            // Here charset holds the value forwarded as the dark room's uid extra.
                            openDarkRoom(userInfo.getCharset());
                            break;
                        default:
                            // A member uid of "0" means the server returned a guest profile, so
                            // the user is sent to the normal login screen instead.
                            if (userInfo.getVariables().getMember_uid().equals("0")) {
                                Toast.makeText(WeChatActivity.this, "登录失败!", Toast.LENGTH_SHORT).show();
                                Jump.login(WeChatActivity.this);
                            } else {
                                ((MyApplication) getApplication()).setUserProfile(userInfo);
                                SpaceEntity space = userInfo.getVariables().getSpace().get(0);
                                String welcome = "欢迎您回来！" + space.getGroup().getGrouptitle() + userInfo.getVariables().getMember_username();
                                Function.toast(WeChatActivity.this, welcome);
                                CookieStore cookieStore2 = CookieStore.getInstance(WeChatActivity.this);
                                cookieStore2.setCookieStore(HttpUrl.parse("https://api.taskapp.example/plugin.php?id=yz_user:user&ac=nopass&mobile=2"));
                                getCommonData();
                            }
                            // Closes the screen after either outcome of the uid check.
                            finish();
                            break;
                    }
                } else {
                    // Any non-empty error on this path is treated as a ban and uses the uid from
                    // the launching intent.
                    openDarkRoom(uid);
                }
            }
        });
    }

    /**
     * Loads shared app data, stores it on the application and logs the IM client in with its uid
     * and token; nothing happens on a null parse, and network errors go to ApiError.
     */
    public void getCommonData() {
        String url = "https://api.taskapp.example/plugin.php?id=yz_base:index&ac=common&version=360&mobile=2";
        ApiUtils.get(url, null, new ApiUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
            }

            @Override
            public void onSuccess(String jsonString) {
                CommonData commonData = JSON.parseObject(jsonString, CommonData.class);
                if (commonData != null) {
                    ((MyApplication) getApplication()).setCommonData(commonData);
                    IMUtils.login(commonData.getUid(), commonData.getImToken(), null);
                }
            }

            @Override
            public void onFailure(int errorCode) {
                ApiError.showError(WeChatActivity.this, errorCode);
            }
        });
    }

    /**
     * Shows the customer-service QQ from resources, then opens the in-app browser on a page chosen
     * by code: 0 gives the bind URL, 1 the password-less login URL, and any other value the
     * default site address.
     */
    private void errorAction(int code) {
        String link = "https://task.taskapp.example/";
        Toast.makeText(this, "客服QQ:" + getResources().getString(R.string.service_qq), Toast.LENGTH_LONG).show();
        if (code == 0) {
            link = "https://api.taskapp.example/plugin.php?id=yz_user:user&ac=bind&mobile=2";
        } else if (code == 1) {
            link = "https://api.taskapp.example/plugin.php?id=yz_user:user&ac=nopass&mobile=2";
        }
        Intent intent = new Intent(this, WebBrowserActivity.class);
        intent.putExtra("browserType", "default");
        intent.putExtra("browserTitle", "友情提示");
        intent.putExtra("browserAddress", link);
        startActivity(intent);
    }

    /**
     * The dialog is built once and reused; both buttons only dismiss it, and setCancelable(false)
     * leaves them as the only way to close it.
     */
    private void showConfirmDialog(String content) {
        if (confirmDialog == null) {
            View v = View.inflate(WeChatActivity.this, R.layout.common_dialog_confirm, null);
            TextView closeDialog = (TextView) v.findViewById(R.id.negativeButton);
            TextView continueTask = (TextView) v.findViewById(R.id.positiveButton);
            closeDialog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDialog.dismiss();
                }
            });
            continueTask.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDialog.dismiss();
                }
            });
            LinearLayout paySuccessTips = (LinearLayout) v.findViewById(R.id.payTips);
            // The shared confirm layout includes a payment tips block that does not apply here.
            paySuccessTips.setVisibility(View.GONE);
            TextView textView = (TextView) v.findViewById(R.id.dialogContent);
            textView.setText(Html.fromHtml(content));
            confirmDialog = new AlertDialog.Builder(this).setView(v).setCancelable(false).create();
        }
        // Reused dialogs skip the build block, so the content is set again after show(), once the
        // dialog's view is installed and findViewById can find it.
        confirmDialog.show();
        ((TextView) confirmDialog.findViewById(R.id.dialogContent)).setText(Html.fromHtml(content));
    }
}
