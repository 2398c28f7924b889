package com.telsalia.task.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.telsalia.task.R;
import com.telsalia.task.base.ApiError;
import com.telsalia.task.base.ApiUtils;
import com.telsalia.task.base.Function;
import com.telsalia.task.base.Jump;
import com.telsalia.task.base.MyApplication;
import com.telsalia.task.data.ClockData;
import com.telsalia.task.data.UserProfileData;
import com.telsalia.task.entity.MsgBean;

import java.util.HashMap;
import java.util.Map;

/**
 * 早起打卡：参与挑战、按时打卡，查看我的战绩
 */
public class ClockActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView investCount, incomeCount, clockCount, clockCountTitle, clockTip;
    private TextView clockSign;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clock);
        Function.setStatusBarColor(this, "#115d7b");
        LinearLayout mToolBar = findViewById(R.id.mToolBar);
        mToolBar.setBackgroundColor(Color.parseColor("#115d7b"));

        TextView titleName = findViewById(R.id.titleName);
        titleName.setText("早起打卡");
        ImageView goBack = findViewById(R.id.goBack);
        goBack.setOnClickListener(this);

        investCount = findViewById(R.id.investCount);
        incomeCount = findViewById(R.id.incomeCount);
        clockCount = findViewById(R.id.clockCount);
        clockCountTitle = findViewById(R.id.clockCountTitle);
        clockTip = findViewById(R.id.clockTip);
        clockSign = findViewById(R.id.clockSign);
        clockSign.setOnClickListener(this);
        findViewById(R.id.clockJoin).setOnClickListener(this);
        findViewById(R.id.clockLogs).setOnClickListener(this);

        getData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.goBack:
                finish();
                break;
            case R.id.clockJoin:
                clockAction("https://api.taskapp.example/plugin.php?id=yz_api:clock&ac=join&mobile=2");
                break;
            case R.id.clockSign:
                clockAction("https://union.taskapp.example/plugin.php?id=yz_clock:index&ac=sign&appid=2&mobile=2");
                break;
            case R.id.clockLogs:
                startActivity(new Intent(this, ClockLogsActivity.class));
                break;
        }
    }

    private String getUid() {
        UserProfileData userProfile = ((MyApplication) getApplication()).getUserProfile();
        if (userProfile != null && !userProfile.getVariables().getMember_uid().equals("0")) {
            return userProfile.getVariables().getMember_uid();
        }
        return null;
    }

    private void getData() {
        Map<String, String> params = new HashMap<>();
        if (getUid() != null) params.put("uid", getUid());
        ApiUtils.get("https://union.taskapp.example/plugin.php?id=yz_clock:index&ac=data&appid=2&mobile=2", params, new ApiUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onSuccess(String response) {
                ClockData clockData = JSON.parseObject(response, ClockData.class);
                if (clockData.getCode().equals("success")) {
                    if (clockData.getData() != null) {
                        investCount.setText(clockData.getData().getInvestCount());
                        incomeCount.setText(clockData.getData().getIncomeCount());
                        clockCount.setText(clockData.getData().getClockCount());
                        clockCountTitle.setText("成功" + clockData.getData().getClockAction() + "(人)");
                        clockSign.setText(clockData.getData().getClockAction());
                        clockTip.setText("每天" + clockData.getData().getEndTime() + "前" + clockData.getData().getClockAction() + "，瓜分奖池");
                    }
                } else {
                    ApiError.showMsg(ClockActivity.this, clockData.getCode(), clockData.getMsg());
                }
            }

            @Override
            public void onFailure(int code) {
                ApiError.showError(ClockActivity.this, code);
            }
        });
    }

    private void clockAction(String url) {
        String uid = getUid();
        if (uid == null) {
            Jump.loginVerify(this);
            return;
        }
        Map<String, String> params = new HashMap<>();
        params.put("uid", uid);
        ApiUtils.post(url, params, new ApiUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onSuccess(String response) {
                MsgBean msgBean = JSON.parseObject(response, MsgBean.class);
                if (msgBean.getCode().equals("success")) {
                    Function.toast(ClockActivity.this, msgBean.getMsg());
                    getData();
                } else {
                    ApiError.showMsg(ClockActivity.this, msgBean.getCode(), msgBean.getMsg());
                }
            }

            @Override
            public void onFailure(int code) {
                ApiError.showError(ClockActivity.this, code);
            }
        });
    }
}
