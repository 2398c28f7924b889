/*
 * Shows a full-screen hint asking the user to find this app and enable its permission. It puts the
 * app icon in the logo view and the app name into the hint text. The name comes from the launching
 * intent's "name" extra, or else from the application label. Touching the content area closes the
 * screen.
 */
package com.sydedex.sdk.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sydedex.sdk.R;
import com.sydedex.sdk.util.SdkUtils;

/**
 * 引导用户找到应用并开启权限的页面
 */
public class HippoTipActivity extends Activity {
    private ImageView logoImage;
    private TextView appNameText;

    private RelativeLayout contentLayout;

    @SuppressLint("ClickableViewAccessibility")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hippo_tip_ll);
        appNameText = findViewById(R.id.hippo_tv_app_name);
        logoImage = findViewById(R.id.hippo_iv_logo);

        contentLayout = findViewById(R.id.hippo_content_ll);
        // An intent without the "name" extra falls back to the label that the package manager
        // reports for this application.
        String appName = getIntent().getStringExtra("name");
        if (appName == null) {
            appName = String.valueOf(getApplicationInfo().loadLabel(getPackageManager()));
        }
        if (appName != null) {
            String tip = "[" + appName + "]应用，并开启权限";
        }
        logoImage.setImageBitmap(SdkUtils.getAppIcon(this));
        appNameText.setText("请找到 [" + appName + "] 应用，并开启权限");
        // Every touch event on the content layout, including the first down event, calls finish(),
        // so a single tap anywhere in it dismisses the hint.
        contentLayout.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                finish();
                return false;
            }
        });
    }

}
