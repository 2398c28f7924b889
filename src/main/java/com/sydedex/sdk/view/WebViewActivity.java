/*
 * Shows a web page in an activity with a colored title bar, a back button and a load progress bar.
 * onCreate inflates the layout, parseIntent reads the "Title" and "Url" extras, and initViews
 * configures the WebView and starts loading. The back key first walks the web history and only
 * then closes; the back arrow and a plain back press set RESULT_CLOSED. onDestroy stops and
 * destroys the WebView.
 */
package com.sydedex.sdk.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydedex.sdk.R;
import com.sydedex.sdk.util.ConfigPreferences;

@SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface"})
public class WebViewActivity extends Activity {

    private WebView webView;

    // Both default to empty, but Bundle.getString returns null for a missing key, so either can
    // become null after parseIntent.
    private String title = "";
    private String url = "";
    private TextView titleView;
    private ProgressBar progressBar;
    private RelativeLayout headBar;
    public static final int RESULT_CLOSED = 0;

    // Any exception is printed, and the fields keep the values they had.
    private void parseIntent() {
        try {
            Intent intent = getIntent();
            if (null != intent) {
                Bundle bundle = intent.getExtras();
                if (null != bundle) {
                    title = bundle.getString("Title");
                    url = bundle.getString("Url");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    // Must run after setContentView and parseIntent, because it looks up views and reads title and
    // url.
    public void initViews() {
        headBar = (RelativeLayout) findViewById(R.id.discover_head_bg);
        // The stored color must be in a form Color.parseColor accepts, such as "#RRGGBB";
        // otherwise parseColor throws IllegalArgumentException. An empty value selects the
        // built-in yellow.
        if (!TextUtils.isEmpty(ConfigPreferences.getString("TitleBarColor", ""))) {
            headBar.setBackgroundColor(Color.parseColor(ConfigPreferences.getString("TitleBarColor", "")));
        } else {
            headBar.setBackgroundColor(Color.parseColor("#FFDC04"));
        }
        titleView = (TextView) findViewById(R.id.hp_web_title);
        // A null or empty title leaves the layout's own text in place.
        if (!TextUtils.isEmpty(title)) {
            titleView.setText(title);
        }

        ImageView iv = (ImageView) findViewById(R.id.hp_btn_back);
        iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                setResult(RESULT_CLOSED);
                finish();
            }
        });
        webView = (WebView) findViewById(R.id.hp_discover_wv);
        // The check is strictly greater, so API 22 and up allow mixed content, while API 21 keeps
        // the WebView default.
        if (Build.VERSION.SDK_INT > 21) {
            webView.getSettings().setMixedContentMode(android.webkit.WebSettings.MIXED_CONTENT_ALWAYS_ALLOW);
        }
        webView.getSettings().setBlockNetworkImage(false);
        webView.getSettings().setJavaScriptEnabled(true);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // From API 17, JavaScript can call only those methods of this activity that are
            // annotated @JavascriptInterface, under the name "javatojs".
            webView.addJavascriptInterface(this, "javatojs");
        }

        webView.getSettings().setDomStorageEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
        // Loading starts before the clients below are attached and before progressBar is assigned.
        webView.loadUrl(url);
        progressBar = (ProgressBar) findViewById(R.id.hp_id_progress);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false keeps every navigated link inside this WebView instead of
                // handing it to another app.
                return false;
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {

                super.onReceivedError(view, errorCode, description, failingUrl);
                // On a load error the page and the spinner are hidden, leaving only the title bar.
                webView.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);
            }
        });
        webView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Once progress reaches 100 the bar is hidden, and nothing shows it again.
                if (newProgress == 100) {
                    progressBar.setVisibility(View.GONE);
                }
                super.onProgressChanged(view, newProgress);
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        setResult(RESULT_CLOSED);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hippo_web_message_layout);
        parseIntent();
        initViews();
    }

    @Override
    protected void onDestroy() {
        // Nulling the field after destroy keeps onKeyDown from touching a destroyed WebView.
        if (webView != null) {
            webView.stopLoading();
            webView.destroy();
            webView = null;
        }
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // When history exists, the back key goes back a page and consumes the event, so the
        // activity stays open.
        if ((keyCode == KeyEvent.KEYCODE_BACK) && webView != null && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }
}
