/*
 * Startup screen that loads the app's shared configuration and decides which screen follows.
 * onCreate starts three independent loads: an init request that registers the union host with the
 * shared CookieStore, the common-data request, and a background WebView page. Parsed common data
 * is stored on the application; then a launch URI, the welcome list, or SplashActivity decides the
 * next screen. If common data is not valid JSON, a profile request decides between a ban dialog, a
 * maintenance dialog or the browser screen. Network errors show a retry dialog that calls
 * getCommonData again.
 */
package com.telsalia.task.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.squareup.picasso.Picasso;
import com.telsalia.task.R;
import com.telsalia.task.activity.ad.SplashActivity;
import com.telsalia.task.activity.MainActivity;
import com.telsalia.task.base.ApiError;
import com.telsalia.task.base.ApiUtils;
import com.telsalia.task.base.CookieStore;
import com.telsalia.task.base.Function;
import com.telsalia.task.base.MyApplication;
import com.telsalia.task.data.CommonData;
import com.telsalia.task.data.UserProfileData;

import java.lang.ref.WeakReference;
import java.util.HashMap;

import okhttp3.HttpUrl;

public class WelcomeActivity extends AppCompatActivity {
  /**
   * Holds the activity only through a weak reference, so the delayed welcome message cannot keep a
   * destroyed activity from being collected.
   */
  private final MyHandler mHandler = new MyHandler(this);
  private LinearLayout confirmDialog;
  private TextView tips, name, desc;
  private ProgressBar progress;
  private TextView negative, positive;
  private MyApplication mApp;
  private ImageView imageCache, imageFirst;
  /**
   * Cleared when the welcome image opens the browser, so the pending delayed message does not
   * start MainActivity on top of it; set again when the browser returns with request 101.
   */
  private boolean goActivity = true;
  private WebView mWebView;
  private UserProfileData userProfile;
  private CommonData commonData;

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_welcome);
    confirmDialog = (LinearLayout) findViewById(R.id.confirmDialog);
    // An empty listener makes the overlay clickable, so taps on it are consumed instead of
    // reaching the views underneath.
    confirmDialog.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {

      }
    });
    tips = (TextView) findViewById(R.id.tips);
    name = (TextView) findViewById(R.id.name);
    desc = (TextView) findViewById(R.id.desc);
    progress = (ProgressBar) findViewById(R.id.progress);
    negative = (TextView) findViewById(R.id.negative);
    positive = (TextView) findViewById(R.id.positive);

    mWebView = (WebView) findViewById(R.id.mWebView);
    imageFirst = (ImageView) findViewById(R.id.imageFirst);
    imageCache = (ImageView) findViewById(R.id.imageCache);

    // mApp must be set before getCommonData, because its success callback stores the parsed data
    // on the application.
    mApp = (MyApplication) getApplication();
    initUnionApi();
    getCommonData();
    initWebView();
  }

  private void initUnionApi() {
    ApiUtils.get("https://union.taskapp.example/plugin.php?id=yz_base:index&ac=init", null, new ApiUtils.onDisposeListener() {
      @Override
      public void onBefore(String url) {

      }

      @Override
      public void onSuccess(String response) {
        // Only a successful init touches the cookie store; a failed init is ignored and startup
        // continues without it.
        CookieStore.getInstance(WelcomeActivity.this).setCookieStore(HttpUrl.parse("https://union.taskapp.example"));
      }

      @Override
      public void onFailure(int error) {

      }
    });
  }

  /**
   * Also called from the retry button in showErrorDialog, so each call issues a fresh request.
   */
  public void getCommonData() {
    ApiUtils.get("https://api.taskapp.example/plugin.php?id=yz_base:index&ac=common&version=360&mobile=2",
        new HashMap<String, String>(),
        new ApiUtils.onDisposeListener() {
          @Override
          public void onBefore(String url) {

          }

          @Override
          public void onSuccess(String response) {
            commonData = JSON.parseObject(response, CommonData.class);
            // A null parse result skips every branch, leaving the welcome screen with no
            // navigation and no dialog.
            if (commonData != null) {
              mApp.setCommonData(commonData);
              if (commonData.getSlider() != null && !commonData.getSlider().isEmpty()) {
                // Fetches the first slider picture into imageCache while the welcome screen is up;
                // a null or empty slider list skips this.
                Picasso.with(WelcomeActivity.this).load(commonData.getSlider().get(0).getPic()).into(imageCache);
              }

              Uri data = getIntent().getData();
              // A launch URI takes priority over the welcome flow; taskid is null when the query
              // lacks it and is passed on as the "taskId" extra.
              if (data != null) {
                String taskid = data.getQueryParameter("taskid");
                Intent intent = new Intent(WelcomeActivity.this, MainActivity.class);
                intent.putExtra("taskId", taskid);
                startActivity(intent);
                finish();
              } else {
                // Expected welcome layout: index 0 is a title or "none", 1 the image URL, 2 a
                // link, and an optional 3 a status bar color. The color is applied only when the
                // list has exactly four entries, so a five-entry list ignores it.
                if (commonData.getWelcome() != null && commonData.getWelcome().size() >= 3) {
                  if (commonData.getWelcome().size() == 4 && commonData.getWelcome().get(3) != null && !commonData.getWelcome().get(3).isEmpty()) {
                    Function.setStatusBarColor(WelcomeActivity.this, commonData.getWelcome().get(3));
                  }
                  Picasso.with(WelcomeActivity.this).load(commonData.getWelcome().get(1)).into(imageFirst);
                  // A title of "none" leaves the image without a click handler, so only the
                  // delayed message moves on.
                  if (!commonData.getWelcome().get(0).equals("none")) {
                    imageFirst.setOnClickListener(new View.OnClickListener() {
                      @Override
                      public void onClick(View v) {
                        goActivity = false;
                        Log.d("tag", "onClick: imageFirst");
                        Intent intent = new Intent(WelcomeActivity.this, WebBrowserActivity.class);
                        intent.putExtra("browserType", "default");
                        intent.putExtra("browserTitle", commonData.getWelcome().get(0));
                        // A link not starting with "http" is treated as a path and appended to the
                        // task site root.
                        if (commonData.getWelcome().get(2).startsWith("http")) {
                          intent.putExtra("browserAddress", commonData.getWelcome().get(2));
                        } else {
                          intent.putExtra("browserAddress", "https://task.taskapp.example/" + commonData.getWelcome().get(2));
                        }
                        // Request code 101 is what onActivityResult waits for to resume the flow.
                        startActivityForResult(intent, 101);
                      }
                    });
                  }
                  // Message 0 reaches MyHandler after 2500 ms and calls openMainActivity, which
                  // does nothing while goActivity is false.
                  mHandler.sendEmptyMessageDelayed(0, 2500);
                } else {
                  // A null welcome list or one with fewer than three entries goes straight to
                  // SplashActivity with no transition animation.
                  Intent intent = new Intent(WelcomeActivity.this, SplashActivity.class);
                  startActivity(intent);
                  overridePendingTransition(0, 0);
                  finish();
                }
              }
            }
          }

          @Override
          public void onFailure(int error) {
            // A JSON error means the response was not valid common data, so the profile endpoint
            // is queried to find out why.
            if (error == ApiError.JSON_ERROR) {
              getUserProfile();
            } else {
              showErrorDialog("net_error");
            }
          }
        });
  }

  private void getUserProfile() {
    ApiUtils.get("https://api.taskapp.example/api/mobile/index.php?module=profile&mod=space&do=profile&mobile=2",
        null,
        new ApiUtils.onDisposeListener() {
          @Override
          public void onBefore(String url) {

          }

          @Override
          public void onSuccess(String response) {
            userProfile = JSON.parseObject(response, UserProfileData.class);
            if (userProfile != null) {
              // A non-empty error field chooses the dialog: "user_banned" shows the ban dialog,
              // and any other value shows the maintenance dialog with that text.
              if (userProfile.getError() != null && !userProfile.getError().isEmpty()) {
                if (userProfile.getError().equals("user_banned")) {
                  showErrorDialog("crime");
                } else {
                  showErrorDialog("update");
                }
              } else {
                // With no profile error, the common-data URL is shown in the browser screen
                // instead.
                openWebBrowser("https://api.taskapp.example/plugin.php?id=yz_base:index&ac=common&version=360&mobile=2");
              }
            }
          }

          @Override
          public void onFailure(int error) {
            if (error == ApiError.JSON_ERROR) {
              // If the profile response is not valid JSON either, the profile URL itself is opened
              // in the browser screen.
              openWebBrowser("https://api.taskapp.example/api/mobile/index.php?module=profile&mod=space&do=profile&mobile=2");
            } else {
              showErrorDialog("net_error");
            }
          }
        });
  }

  /**
   * Resets the dialog to a retry state before applying the type. "crime" also clears cookies and
   * the stored profile. "update" reads userProfile, so it is only reached after a profile response
   * has been parsed. Any other type shows the generic network message.
   */
  private void showErrorDialog(String type) {
    name.setVisibility(View.GONE);
    progress.setVisibility(View.GONE);
    negative.setVisibility(View.GONE);
    positive.setEnabled(true);
    positive.setText("重 试");
    switch (type) {
      case "crime":
        CookieStore.getInstance(this).getCookieStore().removeAll();
        mApp.clearUserProfile();
        tips.setText("封号提示");
        desc.setText("你因违规操作，已被禁止访问！");
        positive.setText("确 认");
        break;
      case "update":
        tips.setText("升级维护");
        desc.setText(userProfile.getError());
        break;
      default:
        tips.setText("访问异常");
        desc.setText("点击重试，或者重启，更换网络！");
        break;
    }
    positive.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Disabling the button blocks repeated requests; it is enabled again only when
        // showErrorDialog runs next.
        positive.setEnabled(false);
        desc.setText("正在重新请求...");
        getCommonData();
      }
    });
    confirmDialog.setVisibility(View.VISIBLE);
  }

  private void openWebBrowser(String url) {
    Intent intent = new Intent(this, WebBrowserActivity.class);
    intent.putExtra("browserType", "default");
    intent.putExtra("browserTitle", "访问异常");
    intent.putExtra("browserAddress", url);
    startActivity(intent);
    // Finishing here keeps Back from returning to the welcome screen.
    finish();
  }

  private void openMainActivity() {
    if (goActivity) {
      startActivity(new Intent(WelcomeActivity.this, MainActivity.class));
      finish();
    }
  }

  private void initWebView() {
    mWebView.getSettings().setJavaScriptEnabled(true);
    mWebView.getSettings().setAllowFileAccess(true);
    mWebView.getSettings().setSupportZoom(true);
    mWebView.getSettings().setBuiltInZoomControls(false);
    mWebView.setInitialScale(100);
    mWebView.getSettings().setUseWideViewPort(true);
    mWebView.getSettings().setDomStorageEnabled(true);
    mWebView.setWebViewClient(new WebViewClient() {
      @Override
      public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Every navigation is loaded into this same WebView instead of being handed to another
        // app.
        view.loadUrl(url);
        return true;
      }
    });
    mWebView.loadUrl("https://task.taskapp.example/");
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    // Only the welcome-image browser uses code 101; resultCode is ignored, so any return proceeds
    // to MainActivity.
    if (requestCode == 101) {
      goActivity = true;
      openMainActivity();
    }
  }

  private static class MyHandler extends Handler {
    private final WeakReference<WelcomeActivity> mActivity;

    private MyHandler(WelcomeActivity activity) {
      mActivity = new WeakReference<>(activity);
    }

    @Override
    public void handleMessage(Message msg) {
      WelcomeActivity activity = mActivity.get();
      // The isFinishing check stops a late message from starting MainActivity after this activity
      // has already navigated away and finished.
      if (activity != null && !activity.isFinishing()) {
        switch (msg.what) {
          case 0:
            activity.openMainActivity();
        }
      }
    }
  }

}
