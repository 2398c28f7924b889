package com.telsalia.task.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.telsalia.task.R;
import com.telsalia.task.base.ApiError;
import com.telsalia.task.base.ApiUrls;
import com.telsalia.task.base.ApiUtils;
import com.telsalia.task.base.CookieStore;
import com.telsalia.task.base.Function;
import com.telsalia.task.base.IMUtils;
import com.telsalia.task.base.MyApplication;
import com.telsalia.task.data.CommonData;
import com.telsalia.task.data.UserProfileData;
import com.telsalia.task.entity.SpaceEntity;
import com.telsalia.task.view.CommonToolbar;

import java.util.HashMap;
import java.util.Map;

import okhttp3.HttpUrl;

public class UserLoginActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText username;
    private EditText password;
    private TextView btnLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_login_view);
        Function.setStatusBarColor(this, "#3463b1");

        CommonToolbar commonToolbar = findViewById(R.id.toolbar);
        commonToolbar.setTitle("登 录", Gravity.LEFT);
        commonToolbar.setMenu("注册账号");
        commonToolbar.setMenuItemClickListener(new CommonToolbar.MenuItemClickListener() {
            @Override
            public void menuItemClick(int id) {
                startActivity(new Intent(UserLoginActivity.this, UserRegisterActivity.class));
                finish();
            }
        });

        username = findViewById(R.id.username);
        password = findViewById(R.id.password);
        btnLogin = findViewById(R.id.btnLogin);
        TextView forgetPassword = findViewById(R.id.forgetPassword);
        btnLogin.setOnClickListener(this);
        forgetPassword.setOnClickListener(this);

        String usernameStr = getIntent().getStringExtra("username");
        if (usernameStr != null) {
            username.setText(usernameStr);
        }
        // 忘记密码：用微信登录
        if (getIntent().getBooleanExtra("forgetPassword", false)) {
            forgetPasswordAction();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnLogin:
                attemptLogin();
                break;
            case R.id.forgetPassword:
                forgetPasswordAction();
                break;
        }
    }

    private void forgetPasswordAction() {
        Intent intent = new Intent(this, WeChatActivity.class);
        intent.putExtra("ac", "forget");
        startActivity(intent);
    }

    private void attemptLogin() {
        username.setError(null);
        password.setError(null);
        String usernameStr = username.getText().toString();
        String passwordStr = password.getText().toString();
        if (TextUtils.isEmpty(usernameStr)) {
            username.setError("用户名不能为空");
            username.requestFocus();
            return;
        }
        if (TextUtils.isEmpty(passwordStr)) {
            password.setError("密码不能为空");
            password.requestFocus();
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("username", usernameStr);
        params.put("password", passwordStr);
        ApiUtils.post(ApiUrls.BASE_LOGIN, params, new ApiUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
                btnLogin.setEnabled(false);
            }

            @Override
            public void onSuccess(String jsonString) {
                btnLogin.setEnabled(true);
                UserProfileData userProfile = JSON.parseObject(jsonString, UserProfileData.class);
                if (userProfile != null && userProfile.getMessage() != null) {
                    if (userProfile.getMessage().getMessageval().equals("login_succeed")) {
                        CookieStore.getInstance(UserLoginActivity.this).setCookieStore(HttpUrl.parse(ApiUrls.BASE_LOGIN));
                        ((MyApplication) getApplication()).setUserProfile(userProfile);
                        SpaceEntity space = userProfile.getVariables().getSpace().get(0);
                        Function.toast(UserLoginActivity.this, "欢迎您回来！" + space.getGroup().getGrouptitle() + userProfile.getVariables().getMember_username());
                        getCommonData();
                        finish();
                    } else {
                        Toast.makeText(UserLoginActivity.this, userProfile.getMessage().getMessagestr(), Toast.LENGTH_SHORT).show();
                    }
                }
            }

            @Override
            public void onFailure(int errorCode) {
                btnLogin.setEnabled(true);
                ApiError.showError(UserLoginActivity.this, errorCode);
            }
        });
    }

    private void getCommonData() {
        ApiUtils.get(ApiUrls.BASE_COMMON, null, new ApiUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
            }

            @Override
            public void onSuccess(String jsonString) {
                CommonData commonData = JSON.parseObject(jsonString, CommonData.class);
                if (commonData != null) {
                    ((MyApplication) getApplication()).setCommonData(commonData);
                    Log.d("tag", "UserLoginActivity: IM login " + commonData.getUid());
                    IMUtils.login(commonData.getUid(), commonData.getImToken(), null);
                }
            }

            @Override
            public void onFailure(int errorCode) {
                ApiError.showError(UserLoginActivity.this, errorCode);
            }
        });
    }
}
