/*
 * Guards entry behind a pattern drawn on LockPatternView and stored in private shared preferences
 * under "lockPattern". With no stored pattern, the first draw is held in repeatPattern and saved
 * only when a second draw matches; with a stored pattern, a matching draw unlocks. Either success
 * calls getUserInfo, which fetches the profile, stores it on the application or starts login,
 * shows a centered toast, updates the cookie store and finishes. onResume re-reads the stored
 * pattern so the prompt and the forgot-password action match what is saved.
 */
package com.telsalia.task.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.telsalia.task.R;
import com.telsalia.task.base.CookieStore;
import com.telsalia.task.base.Function;
import com.telsalia.task.base.HTTP;
import com.telsalia.task.base.MyApplication;
import com.telsalia.task.data.UserProfileData;
import com.telsalia.task.view.LockPatternView;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.Request;

public class LockPatternActivity extends Activity {
    private TextView lockPatternTip;
    private TextView forgotPassword;
    private LockPatternView mLockPattern;

    /**
     * Null means setup mode; it is re-read from preferences on each onResume.
     */
    private String storedPattern;
    /**
     * The first draw during setup; null or empty means the first draw is still awaited.
     */
    private String repeatPattern;
    private UserProfileData userInfo;
    private SharedPreferences sharedPreferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_lock_pattern);
        lockPatternTip = (TextView) findViewById(R.id.lockPatternTip);
        forgotPassword = (TextView) findViewById(R.id.forgotPassword);
        mLockPattern = (LockPatternView) findViewById(R.id.lockPattern);

        sharedPreferences = getSharedPreferences("LockPattern_Prefs", MODE_PRIVATE);
        storedPattern = sharedPreferences.getString("lockPattern", null);

        mLockPattern.setOnPatternChangeListener(new LockPatternView.OnPatternChangeListener() {
            @Override
            public void unLockSuccess(String pattern) {
                if (storedPattern == null) {
                    // Setup needs two equal draws: the first is held, the second compared, and on
                    // a mismatch repeatPattern is kept, so the next draw is compared against the
                    // same first draw.
                    if (repeatPattern == null || repeatPattern.isEmpty()) {
                        repeatPattern = pattern;
                        lockPatternTip.setText("请再次绘制图案！");
                    } else {
                        if (repeatPattern.equals(pattern)) {
                            // apply() writes in the background and storedPattern is not updated
                            // here; getUserInfo finishes the screen afterward either way.
                            SharedPreferences.Editor editor = sharedPreferences.edit();
                            editor.putString("lockPattern", pattern);
                            editor.apply();
                            lockPatternTip.setText("图案密码设置成功！");
                            getUserInfo();
                        } else {
                            lockPatternTip.setText("两次绘制的图案不一致，请重试！");
                            mLockPattern.setError(true);
                        }
                    }
                } else {
                    if (storedPattern.equals(pattern)) {
                        lockPatternTip.setText("成功解锁！");
                        getUserInfo();
                    } else {
                        lockPatternTip.setText("图案密码错误！");
                        mLockPattern.setError(true);
                    }
                }
            }

            @Override
            public void unLockFailure(int length) {
                // length is put into the tip as the minimum number of points.
                lockPatternTip.setText("至少链接" + length + "个点，请重试！");
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
        initPatternView();
    }

    private void initPatternView() {
        storedPattern = sharedPreferences.getString("lockPattern", null);
        if (storedPattern == null) {
            lockPatternTip.setText("请设置图案密码！");
            forgotPassword.setText("重设图案密码");
            forgotPassword.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    lockPatternTip.setText("请设置图案密码！");
                    // Setting repeatPattern to the empty string returns setup to the first-draw
                    // step, since unLockSuccess treats empty like null.
                    repeatPattern = "";
                }
            });
        } else {
            lockPatternTip.setText("请绘制解锁图案！");
            forgotPassword.setText("忘记图案密码？");
            forgotPassword.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens login with the "forgetPassword" flag set and a bottom-in slide.
                    Intent intent = new Intent(LockPatternActivity.this, UserLoginActivity.class);
                    intent.putExtra("forgetPassword", true);
                    startActivity(intent);
                    overridePendingTransition(R.anim.bottom_in, 0);
                }
            });
        }
    }

    private void getUserInfo() {
        HTTP.onRequest(new Request.Builder().url("https://api.app.example/api/mobile/index.php?module=profile&mod=space&do=profile&mobile=2").build(), new HTTP.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                // A network failure still finishes the lock screen after the toast.
                Toast.makeText(LockPatternActivity.this, "网络链接失败", Toast.LENGTH_SHORT).show();
                finish();
            }

            @Override
            public void onSuccess(Call call, String response) throws IOException {
                userInfo = JSON.parseObject(response, UserProfileData.class);
                String userInfoText;
                // A member uid of "0" counts as logged out, which shows the expiry message and
                // starts login through Function.login.
                if (userInfo != null && !userInfo.getVariables().getMember_uid().equals("0")) {
                    ((MyApplication) getApplication()).setUserProfileData(userInfo);
                    // The greeting joins the first space entry's group title with the username.
                    userInfoText = "欢迎您回来！" + userInfo.getVariables().getSpace().get(0).getGroup().getGrouptitle() + userInfo.getVariables().getMember_username();
                } else {
                    userInfoText = "登录信息过期，请重新登录！";
                    Function.login(LockPatternActivity.this);
                }
                Toast toast = Toast.makeText(LockPatternActivity.this, userInfoText, Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                // Called on each successful response, with the profile URL, whether or not the
                // user is logged in.
                CookieStore cookieStore = CookieStore.getInstance(LockPatternActivity.this);
                cookieStore.setCookieStore(HttpUrl.parse("https://api.app.example/api/mobile/index.php?module=profile&mod=space&do=profile&mobile=2"));
                finish();
            }
        });
    }

    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.bottom_out);
    }

    /**
     * Back does nothing, so the screen closes only through finish from getUserInfo.
     */
    @Override
    public void onBackPressed() {
    }
}
