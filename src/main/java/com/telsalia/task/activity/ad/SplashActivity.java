package com.telsalia.task.activity.ad;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;

import com.sydedex.sdk.ad.HippoSplashListener;
import com.sydedex.sdk.ad.TxSplashAdManage;
import com.telsalia.task.R;
import com.telsalia.task.activity.MainActivity;

/**
 * 开屏广告，关闭、跳过或出错后进入首页
 */
public class SplashActivity extends AppCompatActivity {

    private FrameLayout splashContainer;
    private boolean goActivity = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_ad);
        splashContainer = findViewById(R.id.splashContainer);

        TxSplashAdManage splashAdManage = new TxSplashAdManage(this);
        splashAdManage.loadSplashAd(this, new HippoSplashListener() {
            @Override
            public void onSplshView(View view) {
                splashContainer.removeAllViews();
                splashContainer.addView(view);
            }

            @Override
            public void onSplshClosed(int code) {
                openMainActivity();
            }

            @Override
            public void onClose(Boolean click) {
                openMainActivity();
            }

            @Override
            public void onAdError(int errorCode, String s) {
                Log.d("tag", "SplashActivity onAdError: " + errorCode + " " + s);
                openMainActivity();
            }
        }, 4000);
    }

    private void openMainActivity() {
        if (goActivity) {
            goActivity = false;
            startActivity(new Intent(SplashActivity.this, MainActivity.class));
            finish();
        }
    }
}
