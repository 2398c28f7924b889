package com.telsalia.task.activity;

import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.telsalia.task.R;
import com.telsalia.task.base.CookieStore;
import com.telsalia.task.base.Function;
import com.telsalia.task.base.MyApplication;
import com.telsalia.task.data.UserProfileData;
import com.telsalia.task.view.CommonToolbar;

/**
 * mode：about 关于我们，service 联系客服，setting 设置（退出登录）
 */
public class AboutActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about_view);
        Function.setStatusBarColor(this, "FULLSCREEN");
        CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "");
        TextView aboutContent = findViewById(R.id.aboutContent);
        TextView btnLogout = findViewById(R.id.btnLogout);

        String serviceQQ = getResources().getString(R.string.service_qq);
        String mode = getIntent().getStringExtra("mode");
        if ("setting".equals(mode)) {
            toolbar.setTitle("设 置");
            UserProfileData userProfile = ((MyApplication) getApplication()).getUserProfile();
            if (userProfile != null && !userProfile.getVariables().getMember_uid().equals("0")) {
                aboutContent.setText("当前账号：" + userProfile.getVariables().getMember_username());
            } else {
                aboutContent.setText("您还没有登录！");
            }
            btnLogout.setVisibility(View.VISIBLE);
            btnLogout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    CookieStore.getInstance(AboutActivity.this).getCookieStore().removeAll();
                    ((MyApplication) getApplication()).clearUserProfile();
                    Toast.makeText(AboutActivity.this, "已退出登录！", Toast.LENGTH_SHORT).show();
                    setResult(RESULT_OK);
                    finish();
                }
            });
        } else if ("service".equals(mode)) {
            toolbar.setTitle("联系客服");
            aboutContent.setText("客服QQ：" + serviceQQ);
        } else {
            toolbar.setTitle("关于我们");
            String version = "";
            try {
                version = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
            aboutContent.setText(getResources().getString(R.string.app_name) + " Version " + version + "\n商务合作QQ：" + serviceQQ);
        }
    }
}
