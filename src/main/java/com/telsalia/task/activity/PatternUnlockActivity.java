/*
 * Locks the app behind a drawn pattern: with no stored pattern it runs a two-draw setup, and
 * otherwise it checks the drawing against the saved one. The pattern lives in private
 * SharedPreferences under one key, and onResume reloads it each time so that the listener and the
 * link below match what is stored. A matching or newly set pattern fetches the user profile,
 * stores it in the application and saves cookies. It then requests common data, which leads to an
 * IMUtils login, and the screen finishes. Forgetting the pattern wipes the prefs, cookies and
 * profile and sends the user to login.
 */
package com.telsalia.task.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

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
import com.telsalia.task.view.LockPatternView;

import okhttp3.HttpUrl;

public class PatternUnlockActivity extends Activity {
	private LockPatternView mLockPattern;
	private TextView lockPatternTip, forgotPassword;
	/**
	 * Opened in onCreate, read by initPatternView, and written by the setup and forgot handlers.
	 */
	private SharedPreferences sharedPreferences;
	/**
	 * storedPattern is null when no pattern is set. repeatPattern holds the first drawing
	 * during setup.
	 */
	private String storedPattern, repeatPattern;
	private UserProfileData userProfile;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pattern_unlock);
		Function.setStatusBarColor(this, "#3463b1");

		lockPatternTip = findViewById(R.id.lockPatternTip);
		forgotPassword = findViewById(R.id.forgotPassword);
		mLockPattern = findViewById(R.id.lockPattern);
		mLockPattern.setOnPatternChangeListener(new LockPatternView.OnPatternChangeListener() {
			@Override
			public void unLockSuccess(String pattern) {
				// Example: drawing A and then B gives the mismatch error and keeps A, so the next
				// drawing must again be A.
				if (storedPattern == null) {
					// An empty value counts as unset, so the reset link, which empties
					// repeatPattern, starts setup over.
					if (repeatPattern == null || repeatPattern.isEmpty()) {
						repeatPattern = pattern;
						lockPatternTip.setText("请再次绘制图案！");
					} else if (repeatPattern.equals(pattern)) {
						SharedPreferences.Editor editor = sharedPreferences.edit();
						editor.putString("lockPattern", pattern);
						// storedPattern is not updated here; it is read again from prefs on the
						// next onResume.
						editor.apply();
						lockPatternTip.setText("图案密码设置成功！");
						getUserInfo();
					} else {
						lockPatternTip.setText("两次绘制的图案不一致，请重试！");
						mLockPattern.setError(true);
					}
				} else if (storedPattern.equals(pattern)) {
					lockPatternTip.setText("成功解锁！");
					getUserInfo();
				} else {
					lockPatternTip.setText("图案密码错误！");
					mLockPattern.setError(true);
				}
			}

			@Override
			public void unLockFailure(int size) {
				// size comes from the view and is shown as the minimum number of points needed.
				lockPatternTip.setText("至少链接" + size + "个点，请重试！");
			}
		});

		// The listener only reads these prefs on a draw, and by then onResume has loaded storedPattern.
		sharedPreferences = getSharedPreferences("LockPattern_Prefs", MODE_PRIVATE);

	}

	@Override
	protected void onResume() {
		super.onResume();
		initPatternView();
	}

	/**
	 * Reloads the stored pattern and rewires the link to match: it restarts setup when no pattern
	 * exists and handles a forgotten pattern when one does.
	 */
	private void initPatternView() {
		storedPattern = sharedPreferences.getString("lockPattern", null);
		if (storedPattern == null) {
			lockPatternTip.setText("请设置图案密码！");
			forgotPassword.setText("重设图案密码");
			forgotPassword.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					lockPatternTip.setText("请设置图案密码！");
					repeatPattern = "";
				}
			});
		} else {
			lockPatternTip.setText("请绘制解锁图案！");
			forgotPassword.setText("忘记图案密码？");
			forgotPassword.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					SharedPreferences.Editor editor = sharedPreferences.edit();
					// Clearing the whole prefs file removes the stored pattern, so this screen
					// starts in setup mode the next time it resumes.
					editor.clear();
					editor.apply();
					CookieStore.getInstance(PatternUnlockActivity.this).getCookieStore().removeAll();
					((MyApplication) getApplication()).clearUserProfile();
					Intent intent = new Intent(PatternUnlockActivity.this, UserLoginActivity.class);
					intent.putExtra("forgetPassword", true);
					startActivity(intent);
					finish();
				}
			});
		}
	}

	/**
	 * Only reached after a correct or newly confirmed pattern.
	 */
	private void getUserInfo() {
		final String url = "https://api.taskapp.example/api/mobile/index.php?module=profile&mod=space&do=profile&mobile=2";
		ApiUtils.get(url, null, new ApiUtils.onDisposeListener() {
			@Override
			public void onBefore(String url) {}

			@Override
			public void onSuccess(String response) {
				String message;
				userProfile = JSON.parseObject(response, UserProfileData.class);
				// A member uid of "0" is treated as logged out, which sends the user to login
				// instead of storing the profile.
				if (userProfile != null && !userProfile.getVariables().getMember_uid().equals("0")) {
					MyApplication myApplication = (MyApplication) getApplication();
					myApplication.setUserProfile(userProfile);
					// Reads the group title from the first space entry, so the profile must hold
					// at least one.
					message = "信誉级别 [ " + userProfile.getVariables().getSpace().get(0).getGroup().getGrouptitle() + " ]";
				} else {
					Jump.login(PatternUnlockActivity.this);
					message = "登录信息过期，请重新登录！";
				}
				Function.toast(PatternUnlockActivity.this, message);
				// Cookies are saved and common data requested on both branches, the expired-login
				// branch included.
				CookieStore.getInstance(PatternUnlockActivity.this).setCookieStore(HttpUrl.parse(url));
				getCommonData();
				finish();
			}

			@Override
			public void onFailure(int error) {
				ApiError.showError(PatternUnlockActivity.this, error);
				// A failed profile request still closes the lock screen.
				finish();
			}
		});
	}

	/**
	 * Left empty so the back key cannot dismiss the lock screen.
	 */
	@Override
	public void onBackPressed() {

	}

	/**
	 * Stores the common data in the application and logs in through IMUtils with its uid and
	 * token; a response that does not parse is ignored.
	 */
	public void getCommonData() {
		String url = "https://api.taskapp.example/plugin.php?id=yz_base:index&ac=common&version=360&mobile=2";
		ApiUtils.get(url, null, new ApiUtils.onDisposeListener() {
			@Override
			public void onFailure(int error) {
				ApiError.showError(PatternUnlockActivity.this, error);
			}

			@Override
			public void onBefore(String url) {}

			@Override
			public void onSuccess(String response) {
				CommonData mCommonData = JSON.parseObject(response, CommonData.class);
				if (mCommonData != null) {
					((MyApplication) getApplication()).setCommonData(mCommonData);
					IMUtils.login(mCommonData.getUid(), mCommonData.getImToken(), null);
				}
			}
		});
	}
}
