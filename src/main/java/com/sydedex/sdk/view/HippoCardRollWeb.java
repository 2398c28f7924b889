/*
 * Shows the page named by the jumpUrl intent extra in a full-screen WebView with JavaScript, wide
 * viewport and zoom enabled, plus a back button that closes the activity. Each finished page load
 * checks a date kept in SharedPreferences. On the first check of a new calendar day, it marks the
 * day as changed in DayChangeManager.
 */
package com.sydedex.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;

import com.sydedex.sdk.R;
import com.sydedex.sdk.callback.DayChangeManager;
import com.sydedex.sdk.util.SdkUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

public class HippoCardRollWeb extends Activity {
    /**
     * Compares the stored date with today's date in yyyy-MM-dd form. Only when they differ is
     * today saved and true returned, so later calls on the same day return false. With nothing
     * stored, the default 2020-10-08 is compared, so the first call returns true on any other day.
     * Any exception is treated as a first start.
     */
    public static boolean isFirstStartToday(Context act) {
        try {
            SharedPreferences preferences = act.getSharedPreferences("NB_TODAY_FIRST_START_APP", Context.MODE_PRIVATE);
            String time = preferences.getString("startAppTime", "2020-10-08");
            String newTime = new SimpleDateFormat("yyyy-MM-dd").format(new Date());
            if (!TextUtils.isEmpty(newTime) && !TextUtils.isEmpty(time) && !time.equals(newTime)) {
                preferences.edit().putString("startAppTime", newTime).commit();
                return true;
            } else {
                return false;
            }
        } catch (Exception e) {
            Log.e("卡券广告", "是否为今日首次启动APP,获取异常：" + e.toString());
            return true;
        }

    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hippo_card_roll_web);
        String jumpUrl = getIntent().getStringExtra("jumpUrl");
        SdkUtils.hideSystemUi(this);
        WebView webView = findViewById(R.id.hippo_cardroll_web);

        webView.loadUrl(jumpUrl);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setSupportZoom(true);

        webView.setWebViewClient(new WebViewClient() {

            @Override

            public void onPageFinished(WebView view, String url) {
                // onPageFinished may fire for every page or redirect, but the stored date limits
                // the flag to the first one of each day.
                if (isFirstStartToday(HippoCardRollWeb.this)) {
                    DayChangeManager.getInstance().setDayChanged(true);
                } else {
                    Log.e("Constraints", "不是今日首次启动APP");
                }
            }
        });
        ImageButton btnBack = findViewById(R.id.hippo_cardroll_btnback);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        ((WebView) findViewById(R.id.hippo_cardroll_web)).destroy();
        super.onDestroy();
    }

}
