package com.telsalia.task.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.telsalia.task.R;
import com.telsalia.task.base.ApiError;
import com.telsalia.task.base.ApiUrls;
import com.telsalia.task.base.ApiUtils;
import com.telsalia.task.base.CookieStore;
import com.telsalia.task.base.Function;
import com.telsalia.task.base.MyApplication;
import com.telsalia.task.data.UserProfileData;
import com.telsalia.task.entity.MsgBean;
import com.telsalia.task.view.CommonToolbar;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Cookie;
import okhttp3.HttpUrl;

/**
 * 内置浏览器：browserType 为 default、Recharge 或 BrowseView（浏览任务，倒计时后领取奖励）
 */
public class WebBrowserActivity extends AppCompatActivity {

    private CommonToolbar toolbar;
    private WebView webBrowser;
    private final Handler mHandler = new Handler();
    private int countDown = 8;
    private String aid, price;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_web_browser_view);
        Function.setStatusBarColor(this, "FULLSCREEN");
        toolbar = findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "");

        Intent intent = getIntent();
        String type = extra(intent, "browserType", "browseType", "type");
        String title = extra(intent, "browserTitle", "title", null);
        String address = extra(intent, "browserAddress", "browseAddress", "url");
        Log.d("tag", "WebBrowserActivity: " + type + " " + address);
        if (title == null && "Recharge".equals(type)) {
            title = "在线充值";
        }
        toolbar.setTitle(title == null ? "" : title);

        webBrowser = findViewById(R.id.webBrowser);
        webBrowser.getSettings().setJavaScriptEnabled(true);
        webBrowser.getSettings().setDomStorageEnabled(true);
        webBrowser.getSettings().setUseWideViewPort(true);
        webBrowser.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url.startsWith("http")) {
                    view.loadUrl(url);
                } else {
                    // alipays://、weixin:// 等交给对应的应用
                    try {
                        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                    } catch (Exception e) {
                        Toast.makeText(WebBrowserActivity.this, "没有可以打开此链接的应用！", Toast.LENGTH_SHORT).show();
                    }
                }
                return true;
            }
        });
        if (address != null) {
            synCookies(address);
            webBrowser.loadUrl(address);
        }

        if ("BrowseView".equals(type)) {
            aid = intent.getStringExtra("aid");
            price = intent.getStringExtra("price");
            mHandler.post(countDownTask);
        }
    }

    private String extra(Intent intent, String key, String key2, String key3) {
        String value = intent.getStringExtra(key);
        if (value == null) {
            value = intent.getStringExtra(key2);
        }
        if (value == null && key3 != null) {
            value = intent.getStringExtra(key3);
        }
        return value;
    }

    // 把已登录的 Cookie 带给网页
    private void synCookies(String url) {
        HttpUrl httpUrl = HttpUrl.parse(url);
        if (httpUrl == null) {
            return;
        }
        CookieManager cookieManager = CookieManager.getInstance();
        cookieManager.setAcceptCookie(true);
        List<Cookie> cookies = CookieStore.getInstance(this).getCookieStore().getCookies(httpUrl.host());
        if (cookies != null) {
            for (Cookie cookie : cookies) {
                cookieManager.setCookie(url, cookie.name() + "=" + cookie.value());
            }
        }
    }

    private final Runnable countDownTask = new Runnable() {
        @Override
        public void run() {
            toolbar.setTitle("商家广告：浏览 " + countDown + " S");
            if (countDown == 0) {
                browseCheck();
            } else {
                countDown--;
                mHandler.postDelayed(this, 1000);
            }
        }
    };

    private void browseCheck() {
        UserProfileData userProfile = ((MyApplication) getApplication()).getUserProfile();
        if (userProfile == null || userProfile.getVariables().getMember_uid().equals("0")) {
            Log.d("tag", "browseCheck: not login!");
            return;
        }
        String token = Function.getMd5(userProfile.getVariables().getMember_uid() + "TOKEN_SALT_PLACEHOLDER" + aid);
        Map<String, String> params = new HashMap<>();
        params.put("aid", aid);
        params.put("money", price);
        params.put("token", token);
        ApiUtils.post(ApiUrls.BROWSE_CHECK, params, new ApiUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onSuccess(String data) {
                MsgBean msg = JSON.parseObject(data, MsgBean.class);
                if (msg.getCode().equals("success")) {
                    Toast.makeText(WebBrowserActivity.this, msg.getMsg(), Toast.LENGTH_SHORT).show();
                    toolbar.setTitle(msg.getMsg());
                    Intent intent = new Intent();
                    intent.putExtra("result", "success");
                    setResult(RESULT_OK, intent);
                } else {
                    ApiError.showMsg(WebBrowserActivity.this, msg.getCode(), msg.getMsg());
                }
            }

            @Override
            public void onFailure(int code) {
                ApiError.showError(WebBrowserActivity.this, code);
            }
        });
    }

    @Override
    public void onBackPressed() {
        if (webBrowser.canGoBack()) {
            webBrowser.goBack();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onDestroy() {
        mHandler.removeCallbacks(countDownTask);
        super.onDestroy();
    }
}
