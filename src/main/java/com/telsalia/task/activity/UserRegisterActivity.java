/*
 * Runs the phone-number registration screen. On start it fetches pre-registration settings from
 * the server. Those settings decide whether a captcha box and an agreement box appear, and they
 * supply the form field names and hashes that the later submission needs. When a captcha is
 * required, a WebView loads the captcha page, and cookies are copied between the WebView and
 * CookieStore before and after the load. Pressing register checks the inputs locally, then posts a
 * form built from the settings; on success the screen moves to login with the typed username. The
 * settings object userRegBeforeData is shared state, and the paths that need it request it again
 * while it is still null.
 */
package com.telsalia.task.activity;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.annotation.TargetApi;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.telsalia.task.R;
import com.telsalia.task.base.ApiUtils;
import com.telsalia.task.base.CookieStore;
import com.telsalia.task.base.Function;
import com.telsalia.task.data.UserRegBeforeData;
import com.telsalia.task.data.UserRegisterData;
import com.telsalia.task.view.CommonToolbar;

import java.io.IOException;
import java.net.MalformedURLException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Cookie;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.Request;

/**
 * Handles clicks for the register button and both agreement links itself, choosing the action by
 * view id in onClick.
 */
public class UserRegisterActivity extends AppCompatActivity implements View.OnClickListener {

    private View mLoginFormView;
    private View mProgressView;

    private LinearLayout codeBox;
    private LinearLayout ruleBox;

    private EditText username;
    private EditText password;
    private EditText passwordConfirm;
    private EditText field1;
    private EditText code;
    private WebView webBrowser;

    private CheckBox regRule;

    /**
     * Server settings from registerBefore; null until that request succeeds and parses, and the
     * register and captcha paths fall back to fetching it again while it is null.
     */
    private UserRegBeforeData userRegBeforeData;

    /**
     * Fixed invite value; anything other than "0" is shown read-only in field1 and replaces
     * whatever is typed there when the form is submitted.
     */
    private String quDao = "0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_register);
        Function.setStatusBarColor(this, "#3463b1");

        CommonToolbar commonToolbar = findViewById(R.id.toolbar);
        commonToolbar.setTitle("注 册", Gravity.LEFT);
        commonToolbar.setMenu("登录账号");
        commonToolbar.setMenuItemClickListener(new CommonToolbar.MenuItemClickListener() {
            @Override
            public void menuItemClick(int id) {
                loginActivity();
            }
        });

        mLoginFormView = findViewById(R.id.register_form);
        mProgressView = findViewById(R.id.register_progress);
        username = findViewById(R.id.username);
        password = findViewById(R.id.password);
        passwordConfirm = findViewById(R.id.passwordConfirm);
        code = findViewById(R.id.code);
        codeBox = findViewById(R.id.codeBox);
        // Both boxes start hidden; registerBefore shows them only when the settings ask for a
        // captcha or carry agreement text.
        codeBox.setVisibility(View.GONE);
        ruleBox = findViewById(R.id.ruleBox);
        ruleBox.setVisibility(View.GONE);
        webBrowser = findViewById(R.id.codeImage);
        regRule = findViewById(R.id.regRule);
        field1 = findViewById(R.id.field1);
        if(quDao!=null&&!quDao.equals("0")){
            field1.setTextColor(Color.parseColor("#cccccc"));
            field1.setText(quDao);
            field1.setEnabled(false);
        }
        final TextView btnRegister = findViewById(R.id.btnRegister);
        TextView regRuleUrlA = findViewById(R.id.regRuleUrlA);
        TextView regRuleUrlB = findViewById(R.id.regRuleUrlB);
        btnRegister.setOnClickListener(this);
        regRuleUrlA.setOnClickListener(this);
        regRuleUrlB.setOnClickListener(this);

        Function.setViewCornerRadius(this, webBrowser, 5);

        // The settings are requested last, after every view is bound, because the response
        // handling touches codeBox, ruleBox and the captcha WebView.
        registerBefore();
    }

    /**
     * A seccode of "1" shows the captcha box and starts loading the captcha, and non-empty rule
     * text shows the agreement box. A network failure only shows a toast, leaving
     * userRegBeforeData null so the next register press retries this request.
     */
    private void registerBefore() {
        Request request = new Request.Builder().url("https://api.taskhub.example/plugin.php?id=yz_base:index&ac=regbefore&mobile=2").build();
        ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                Toast.makeText(UserRegisterActivity.this, "网络链接失败！",Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String response) throws IOException {
                userRegBeforeData = JSON.parseObject(response, UserRegBeforeData.class);
                if (userRegBeforeData != null) {
                    if(userRegBeforeData.getSeccode().equals("1")) {
                        codeBox.setVisibility(View.VISIBLE);
                        getCode();
                    }
                    if(userRegBeforeData.getBbRulesText()!=null&&!userRegBeforeData.getBbRulesText().isEmpty()){
                        ruleBox.setVisibility(View.VISIBLE);
                    }
                }
            }
        });
    }

    /**
     * Posts the registration form; the inputs are expected to have passed attemptRegister already.
     * When the settings were never loaded, nothing is posted and the settings request runs again
     * instead, so the user has to press register once more.
     */
    private void registerTask(String usernameStr, String passwordStr, String passwordConfirmStr) {
        if (userRegBeforeData != null) {
            String codeStr = "";
            if (code != null){
                if (!code.getText().toString().isEmpty()){
                    codeStr = code.getText().toString();
                }
            }
            // The agreement field carries the server's rules hash only when the box is ticked and
            // the hash is non-empty; otherwise it is sent as an empty string.
            String regRuleStr = "";
            if (regRule.isChecked()){
                if(userRegBeforeData.getBbRulesHash() != null && !userRegBeforeData.getBbRulesHash().isEmpty()) {
                    regRuleStr = userRegBeforeData.getBbRulesHash();
                }
            }

            String field1Str = field1.getText().toString();
            Log.d("tag","registerTask: inviteCode1="+field1Str);
            // A fixed quDao takes precedence over the text field, even though the field already
            // displays it.
            if(quDao!=null&&!quDao.equals("0")){
                field1Str = quDao;
            }
            Log.d("tag","registerTask: invitecode2="+field1Str);
            // The username, password, confirm and email field names come from the settings rather
            // than being fixed, so they follow whatever the server sent. The email is derived by
            // appending a fixed mail domain to the username. The same idhash is sent as both
            // seccodehash and sechash.
            FormBody body = new FormBody.Builder()
                    .add(userRegBeforeData.getUsername(), usernameStr)
                    .add(userRegBeforeData.getPassword(), passwordStr)
                    .add(userRegBeforeData.getPassword2(), passwordConfirmStr)
                    .add(userRegBeforeData.getEmail(), usernameStr + "@qq.com")
                    .add("field1", field1Str)
                    .add("seccodeverify", codeStr)
                    .add("seccodehash", userRegBeforeData.getIdhash())
                    .add("sechash", userRegBeforeData.getIdhash())
                    .add("formhash", userRegBeforeData.getFormhash())
                    .add("agreebbrule", regRuleStr)
                    .add("regsubmit", "yes")
                    .build();
            Request request = new Request.Builder()
                    .url("https://api.taskhub.example/api/mobile/index.php?module=register&mod=register&mobile=2")
                    .post(body)
                    .build();
            ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {
                @Override
                public void onError(Call call, IOException e) {
                    Toast.makeText(UserRegisterActivity.this, "网络链接失败！",Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(Call call, String response) throws IOException {
                    UserRegisterData userRegisterData = JSON.parseObject(response, UserRegisterData.class);
                    // Only a messageval of "register_succeed" counts as success; any other value
                    // shows the server's messagestr as it is.
                    if(userRegisterData.getMessage().getMessageval().equals("register_succeed")) {
                        Toast toast = Toast.makeText(UserRegisterActivity.this, "注册成功，请登录！", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        loginActivity();
                    } else {
                        Toast.makeText(UserRegisterActivity.this, userRegisterData.getMessage().getMessagestr(), Toast.LENGTH_SHORT).show();
                    }
                }
            });

        } else {
            registerBefore();
        }
    }

    /**
     * Checks the form, putting an error on each bad field, and submits only when every check
     * passes. The checks run from the bottom field up, so each later failure overwrites focusView
     * and focus lands on the topmost bad field. For example, with an empty password and a
     * 10-character username both fields show errors, but the username gets focus.
     */
    private void attemptRegister() {
        username.setError(null);
        password.setError(null);
        passwordConfirm.setError(null);
        code.setError(null);

        String usernameStr = username.getText().toString();
        String passwordStr = password.getText().toString();
        String passwordConfirmStr = passwordConfirm.getText().toString();

        View focusView = null;

        boolean cancel = false;

        if (userRegBeforeData != null) {
            // The captcha is required only when the settings demand it; before the settings arrive
            // this check is skipped.
            if (userRegBeforeData.getSeccode().equals("1") && TextUtils.isEmpty(code.getText().toString())) {
                code.setError("验证码不能为空");
                focusView = code;
                cancel = true;
            }
        }

        // Checked before the emptiness and length checks, so when the confirm field is also empty
        // or too short, that message replaces the mismatch message.
        if(!passwordStr.equals(passwordConfirmStr)) {
            passwordConfirm.setError("两次输入的密码不一样");
            focusView = passwordConfirm;
            cancel = true;
        }

        if (TextUtils.isEmpty(passwordConfirmStr)) {
            passwordConfirm.setError("密码不能为空");
            focusView = passwordConfirm;
            cancel = true;
        } else if (!isPasswordValid(passwordConfirmStr)) {
            passwordConfirm.setError("密码长度需大于等于6位");
            focusView = passwordConfirm;
            cancel = true;
        }
        if (TextUtils.isEmpty(passwordStr)) {
            password.setError("密码不能为空");
            focusView = password;
            cancel = true;
        } else if (!isPasswordValid(passwordStr)) {
            password.setError("密码长度需大于等于6位");
            focusView = password;
            cancel = true;
        }

        if (TextUtils.isEmpty(usernameStr)) {
            username.setError("用户名不能为空");
            focusView = username;
            cancel = true;
        } else if (!usernameStr.startsWith("1") || !(usernameStr.length() == 11)) {
            username.setError("请输入1开头的11位手机号");
            focusView = username;
            cancel = true;
        }

        // focusView is non-null whenever cancel is true, because every branch that sets cancel
        // also sets focusView.
        if (cancel) {
            focusView.requestFocus();
        } else {
            // 执行注册操作
            registerTask(usernameStr, passwordStr, passwordConfirmStr);
        }
    }

    private boolean isEmailValid(String email) {
        return email.contains("@");
    }

    /**
     * At least six characters: "12345" fails, "123456" passes.
     */
    private boolean isPasswordValid(String password) {
        return password.length() >= 6;
    }

    /**
     * Cross-fades the form and the progress indicator. Visibility is set before the fade and again
     * in onAnimationEnd, so the final state holds even when the animation is cancelled.
     */
    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR2)
    private void showProgress(final boolean show) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            int shortAnimTime = getResources().getInteger(android.R.integer.config_shortAnimTime);
            mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
            mLoginFormView.animate().setDuration(shortAnimTime).alpha(show ? 0 : 1).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
                }
            });
            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            mProgressView.animate().setDuration(shortAnimTime).alpha(show ? 1 : 0).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
                }
            });
        } else {
            // Below that API level the two views are switched without animation.
            mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
            mLoginFormView.setVisibility(show ? View.GONE : View.VISIBLE);
        }
    }

    /**
     * Loads the captcha page into the WebView and copies cookies both ways with CookieStore;
     * without settings it requests them again instead.
     */
    private void getCode() {
        if (userRegBeforeData != null) {
            //重写WebViewClient
            webBrowser.setWebViewClient(new WebViewClient(){
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                    //不跟随跳转，始终重新加载验证码页面
                    view.loadUrl("https://api.taskhub.example/api/mobile/index.php?version=4&module=seccodehtml");
                    return true;
                }

                @Override
                public void onPageFinished(WebView view, String url) {
                    Log.d("tag", "onPageFinished: ");
                    //在页面加载完成的时候再进行 cookie 的存储，存储Cookie
                    if (!TextUtils.isEmpty(url) && url.startsWith("http")) {
                        HttpUrl httpUrl = HttpUrl.parse(url);
                        if (httpUrl != null) {
                            CookieManager manager = CookieManager.getInstance();
                            String cookiesString = manager.getCookie(url);
                            if (!TextUtils.isEmpty(cookiesString)) {
                                String[] cookieArray = cookiesString.split(";");
                                List<Cookie> cookieList = new ArrayList<>();
                                for (String cookie : cookieArray){
                                    Log.d("tag", "synCookies out: " + cookie.split("=")[0].trim());
                                    Cookie c = Cookie.parse(httpUrl, cookie);
                                    cookieList.add(c);
                                }
                                // 存入 CookieStore
                                CookieStore.getInstance(UserRegisterActivity.this).saveFromResponse(httpUrl, cookieList);
                            }
                        }
                    }

                    super.onPageFinished(view, url);
                }
            });

            //在webView.loadUrl(url) 之前，设置Cookie
            synCookies(UserRegisterActivity.this, "https://api.taskhub.example/");
            webBrowser.loadUrl("https://api.taskhub.example/api/mobile/index.php?version=4&module=seccodehtml");

        } else {
            registerBefore();
        }
    }

    /**
     * Replaces every WebView cookie with the ones CookieStore holds for the fixed host, setting
     * each as name=value on the given url. Clearing first keeps cookies left by earlier pages from
     * mixing with the stored set.
     */
    public void synCookies(Context context, String url) {
        CookieSyncManager.createInstance(context);
        CookieManager cookieManager = CookieManager.getInstance();
        //先清除 WebView 中已有的 cookie
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            cookieManager.removeAllCookies(null);
            cookieManager.flush();
        } else {
            cookieManager.removeAllCookie();
            CookieSyncManager.getInstance().sync();
        }
        //允许 WebView 接受 cookie
        cookieManager.setAcceptCookie(true);

        java.net.URL mUrl = null;
        try {
            mUrl = new java.net.URL("https://api.taskhub.example/");
        } catch (MalformedURLException e) {
            e.printStackTrace();
        }

        //上次保存的cookie
        List<Cookie> cookies = CookieStore.getInstance(this).getCookieStore().getCookies(mUrl.getHost());
        if (cookies != null){
            for (Cookie cookie : cookies){
                Log.d("tag", "synCookies in: name=" + cookie.name());
                cookieManager.setCookie(url, cookie.name()+"="+cookie.value());
            }
        }

    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnRegister:
                attemptRegister();
                break;
            case R.id.regRuleUrlA:
                // The agreement links open the in-app browser only once the settings carry
                // non-empty link text; before that, taps do nothing.
                if (userRegBeforeData != null && userRegBeforeData.getBbRulesText() != null && !userRegBeforeData.getBbRulesText().isEmpty()) {
                    Intent intentRuleA = new Intent(this, WebBrowserActivity.class);
                    intentRuleA.putExtra("browserType", "default");
                    intentRuleA.putExtra("browserTitle", "用户协议");
                    intentRuleA.putExtra("browserAddress", userRegBeforeData.getBbRulesText());
                    startActivity(intentRuleA);
                }
                break;
            case R.id.regRuleUrlB:
                if (userRegBeforeData != null && userRegBeforeData.getBbRulesTextB() != null && !userRegBeforeData.getBbRulesTextB().isEmpty()) {
                    Intent intentRuleB = new Intent(this, WebBrowserActivity.class);
                    intentRuleB.putExtra("browserType", "default");
                    intentRuleB.putExtra("browserTitle", "隐私政策");
                    intentRuleB.putExtra("browserAddress", userRegBeforeData.getBbRulesTextB());
                    startActivity(intentRuleB);
                }

                break;
        }
    }

    /**
     * Passes the typed username to the login screen under "username" and finishes this screen, so
     * pressing back does not return here.
     */
    private void loginActivity() {
        Intent intent = new Intent(this, UserLoginActivity.class);
        Log.d("tag","loginActivity: username"+username.getText().toString());
        intent.putExtra("username", username.getText().toString());
        startActivity(intent);
        finish();
    }

    /**
     * Every close of this screen, including the one after registering, plays the left_in/right_out
     * transition.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(R.anim.left_in, R.anim.right_out);
    }
}
