package com.telsalia.task.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.telsalia.task.R;
import com.telsalia.task.base.ApiError;
import com.telsalia.task.base.ApiUtils;
import com.telsalia.task.base.Function;
import com.telsalia.task.entity.MessageEntity;
import com.telsalia.task.view.CommonToolbar;

import java.util.HashMap;
import java.util.Map;

/**
 * 添加或修改自动刷新：选择任务、刷新间隔和次数
 */
public class PostTaskRefreshActivity extends AppCompatActivity implements View.OnClickListener {

    private String taskID;
    private TextView refreshTask;
    private EditText refreshInterval, refreshTimes;
    private boolean edit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_task_refresh);
        Function.setStatusBarColor(this, "FULLSCREEN");

        CommonToolbar toolbar = (CommonToolbar) findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "");

        TextView refreshAccount = (TextView) findViewById(R.id.refreshAccount);
        TextView refreshPlan = (TextView) findViewById(R.id.refreshPlan);
        refreshTask = (TextView) findViewById(R.id.refreshTask);
        refreshInterval = (EditText) findViewById(R.id.refreshInterval);
        refreshTimes = (EditText) findViewById(R.id.refreshTimes);
        refreshTask.setOnClickListener(this);
        findViewById(R.id.btnSubmit).setOnClickListener(this);

        String account = getIntent().getStringExtra("account");
        refreshAccount.setText("剩余刷新次数：" + (account == null ? "0" : account));
        String plan = getIntent().getStringExtra("plan");
        if (plan != null) refreshPlan.setText(plan);

        String data = getIntent().getStringExtra("data");
        edit = data != null;
        toolbar.setTitle(edit ? "修改刷新" : "添加刷新");
        if (edit) {
            JSONObject refresh = JSON.parseObject(data);
            taskID = refresh.getString("tid");
            refreshTask.setText(refresh.getString("title") + "（ID: " + taskID + "）");
            refreshInterval.setText(refresh.getString("interval"));
            refreshTimes.setText(refresh.getString("times"));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.refreshTask:
                if (!edit) {
                    Intent intent = new Intent(this, ManageTaskActivity.class);
                    intent.putExtra("mode", "selectTask");
                    intent.putExtra("from", "refresh");
                    startActivityForResult(intent, 0);
                }
                break;
            case R.id.btnSubmit:
                postRefresh();
                break;
        }
    }

    private void postRefresh() {
        if (taskID == null) {
            Function.toast(this, "请选择任务");
            return;
        }
        String interval = refreshInterval.getText().toString().trim();
        String times = refreshTimes.getText().toString().trim();
        if (interval.isEmpty()) {
            refreshInterval.setError("刷新间隔不能为空");
            refreshInterval.requestFocus();
            return;
        }
        if (times.isEmpty()) {
            refreshTimes.setError("刷新次数不能为空");
            refreshTimes.requestFocus();
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("m", edit ? "edit" : "add");
        params.put("tid", taskID);
        params.put("interval", interval);
        params.put("times", times);
        ApiUtils.post("https://api.taskapp.example/plugin.php?id=yz_task:manage&ac=refresh&mobile=2", params, new ApiUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onSuccess(String result) {
                MessageEntity message = JSON.parseObject(result, MessageEntity.class);
                if (message == null) return;
                Function.toast(PostTaskRefreshActivity.this, message.getMessagestr());
                if ("success".equals(message.getMessageval())) {
                    setResult(RESULT_OK);
                    finish();
                }
            }

            @Override
            public void onFailure(int code) {
                ApiError.showError(PostTaskRefreshActivity.this, code);
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == 0 && resultCode == RESULT_OK && data != null) {
            taskID = data.getStringExtra("taskID");
            refreshTask.setText(data.getStringExtra("className") + "（ID: " + taskID + "）\n" + data.getStringExtra("taskTitle"));
        }
    }
}
