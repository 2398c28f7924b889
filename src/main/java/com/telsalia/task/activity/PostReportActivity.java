package com.telsalia.task.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.squareup.picasso.Picasso;
import com.telsalia.task.R;
import com.telsalia.task.base.ApiError;
import com.telsalia.task.base.ApiUtils;
import com.telsalia.task.base.Function;
import com.telsalia.task.entity.MessageEntity;
import com.telsalia.task.view.CommonToolbar;

import java.util.HashMap;
import java.util.Map;

/**
 * 提交辩诉（action=plea）或举报（action=report）：内容 + 图片
 */
public class PostReportActivity extends AppCompatActivity implements View.OnClickListener {

    private String action;
    private String lid;
    private String imageOss;
    private EditText reportContent;
    private ImageView showPic;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_report);
        Function.setStatusBarColor(this, "FULLSCREEN");

        action = getIntent().getStringExtra("action");
        if (action == null) action = "report";
        lid = getIntent().getStringExtra("lid");

        CommonToolbar toolbar = (CommonToolbar) findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "");
        toolbar.setTitle(action.equals("plea") ? "我要辩诉" : "我要举报");

        reportContent = (EditText) findViewById(R.id.reportContent);
        showPic = (ImageView) findViewById(R.id.showPic);
        findViewById(R.id.selectImage).setOnClickListener(this);
        findViewById(R.id.btnSubmit).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.selectImage:
                Intent intent = new Intent(this, SelectImageActivity.class);
                intent.putExtra("mode", "report");
                startActivityForResult(intent, 0);
                break;
            case R.id.btnSubmit:
                postReport();
                break;
        }
    }

    private void postReport() {
        String content = reportContent.getText().toString().trim();
        if (content.isEmpty()) {
            reportContent.setError("内容不能为空");
            reportContent.requestFocus();
            return;
        }
        if (imageOss == null || imageOss.isEmpty()) {
            Function.toast(this, "图片不能为空");
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("content", content);
        params.put("pic", imageOss);
        ApiUtils.post("https://api.taskapp.example/plugin.php?id=yz_task:manage&ac=" + action + "&mobile=2&lid=" + lid, params, new ApiUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onSuccess(String result) {
                MessageEntity message = JSON.parseObject(result, MessageEntity.class);
                if (message == null) return;
                Function.toast(PostReportActivity.this, message.getMessagestr());
                if ("success".equals(message.getMessageval())) {
                    setResult(RESULT_OK);
                    finish();
                }
            }

            @Override
            public void onFailure(int code) {
                ApiError.showError(PostReportActivity.this, code);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0 && resultCode == RESULT_OK && data != null) {
            imageOss = data.getStringExtra("imageOss");
            if (imageOss != null && !imageOss.isEmpty()) {
                showPic.setVisibility(View.VISIBLE);
                Picasso.with(this).load(imageOss.startsWith("http") ? imageOss : "https://files.rewardhub.example/" + imageOss).into(showPic);
            } else {
                Function.toast(this, "图片选取失败");
            }
        }
    }
}
