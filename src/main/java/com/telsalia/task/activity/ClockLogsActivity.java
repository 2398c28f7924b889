/*
 * Shows the current user's clock-in record: a header with summary counts, and a list of past
 * clock-in logs below it. onCreate builds the header and an adapter with no data, attaches both to
 * the list, then calls getData once. getData sends the user's uid when it is known. A "success"
 * reply with data fills the header texts and gives the adapter the log list and action label.
 * Other reply codes are shown with ApiError.showMsg, and request failures with ApiError.showError.
 */
package com.telsalia.task.activity;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.telsalia.task.R;
import com.telsalia.task.adapter.ClockLogsAdapter;
import com.telsalia.task.base.ApiError;
import com.telsalia.task.base.ApiUtils;
import com.telsalia.task.base.Function;
import com.telsalia.task.base.MyApplication;
import com.telsalia.task.data.ClockData;
import com.telsalia.task.data.UserProfileData;

import java.util.HashMap;
import java.util.Map;

public class ClockLogsActivity extends AppCompatActivity {

    /**
     * Kept as a field so the success callback can find and fill the summary text views inside it.
     */
    private View headerView;
    private ClockLogsAdapter logAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clock_log);
        Function.setStatusBarColor(this, "#115d7b");
        LinearLayout mToolBar = findViewById(R.id.mToolBar);
        mToolBar.setBackgroundColor(Color.parseColor("#115d7b"));

        TextView titleName = findViewById(R.id.titleName);
        titleName.setText("我的战绩");

        ImageView goBack = findViewById(R.id.goBack);
        goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        headerView = View.inflate(this, R.layout.list_header_clock_log, null);
        // The adapter starts with null logs and a null label; updateAdapter supplies both once the
        // reply arrives.
        logAdapter = new ClockLogsAdapter(this, null, null);
        ListView logList = findViewById(R.id.logList);
        // The header is added before setAdapter, as ListView expects, and is marked not selectable
        // so taps on it are not treated as item clicks.
        logList.addHeaderView(headerView, null, false);
        logList.setAdapter(logAdapter);

        getData();
    }

    private void getData() {
        Map<String, String> params = new HashMap<>();
        UserProfileData userProfile = ((MyApplication) getApplication()).getUserProfile();
        // The uid is sent only when a profile exists and its member uid is not "0"; otherwise the
        // request goes out with an empty parameter map.
        if (userProfile != null && !userProfile.getVariables().getMember_uid().equals("0")) {
            params.put("uid", userProfile.getVariables().getMember_uid());
        }
        ApiUtils.get("https://union.taskhub.example/plugin.php?id=yz_clock:index&ac=logs&appid=2&mobile=2",
                params, new ApiUtils.onDisposeListener() {
                    @Override
                    public void onBefore(String url) {

                    }

                    @Override
                    public void onFailure(int errorType) {
                        ApiError.showError(ClockLogsActivity.this, errorType);
                    }

                    @Override
                    public void onSuccess(String response) {
                        ClockData clockData = JSON.parseObject(response, ClockData.class);
                        // A "success" code with null data leaves the header and the list unchanged
                        // and shows no message.
                        if (clockData.getCode().equals("success")) {
                            if (clockData.getData() != null) {
                                TextView investData = headerView.findViewById(R.id.investCount);
                                TextView incomeData = headerView.findViewById(R.id.incomeCount);
                                TextView clockCount = headerView.findViewById(R.id.clockCount);
                                TextView clockCountTitle = headerView.findViewById(R.id.clockCountTitle);
                                TextView bonusTime = headerView.findViewById(R.id.bonusTime);

                                // The counts are shown as the server sends them; clockAction is
                                // used both in the count title and as the adapter's label.
                                investData.setText(clockData.getData().getInvestCount());
                                incomeData.setText(clockData.getData().getIncomeCount());
                                clockCount.setText(clockData.getData().getClockCount());
                                clockCountTitle.setText("成功" + clockData.getData().getClockAction() + "(次)");

                                // The bonus hint is made visible only once data has arrived, with
                                // the end time from the reply placed in the message.
                                bonusTime.setVisibility(View.VISIBLE);
                                bonusTime.setText("每天" + clockData.getData().getEndTime()
                                        + "成功打卡后来此页面查看领奖");

                                logAdapter.updateAdapter(
                                        clockData.getData().getClockLogs(),
                                        clockData.getData().getClockAction());
                            }
                        } else {
                            ApiError.showMsg(ClockLogsActivity.this,
                                    clockData.getCode(),
                                    clockData.getMsg());
                        }
                    }
                });
    }
}
