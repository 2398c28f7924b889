/*
 * Shows the user's clock-in record. onCreate sets the status bar and toolbar colour, wires the
 * back button, then fetches a JSON summary once and parses it into ClockData. A header is filled
 * with the invest, income and clock-count figures and labels built from the reply, and a
 * ClockLogAdapter lists the log entries below it. A failed request only shows a toast, which
 * leaves the list empty.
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
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.telsalia.task.R;
import com.telsalia.task.adapter.ClockLogAdapter;
import com.telsalia.task.base.Function;
import com.telsalia.task.base.HTTP;
import com.telsalia.task.data.ClockData;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;

public class ClockLogActivity extends AppCompatActivity {

    /**
     * Set only by the success callback, so it is null until a reply has been parsed.
     */
    private ClockData clockData;

    private ListView logList;
    private ClockLogAdapter logAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_clock_log);
        Function.setStatusBarColor(this, "#115d7b");
        LinearLayout mToolBar = (LinearLayout) findViewById(R.id.mToolBar);
        mToolBar.setBackgroundColor(Color.parseColor("#115d7b"));
        TextView titleName = (TextView) findViewById(R.id.titleName);
        titleName.setText("我的战绩");
        ImageView goBack = (ImageView) findViewById(R.id.goBack);
        goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        logList = (ListView) findViewById(R.id.logList);
        getData();
    }

    private void getData() {
        HTTP.onRequest(new Request.Builder().url("https://api.taskhub.example/plugin.php?id=yz_clock:clock&ac=logs&mobile=2")
                .build(), new HTTP.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                Toast.makeText(ClockLogActivity.this, "网络连接失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String data) throws IOException {
                clockData = JSON.parseObject(data, ClockData.class);
                View logHeader = View.inflate(ClockLogActivity.this, R.layout.list_header_clock_log, null);
                // The header is added before setAdapter, which older ListView versions require.
                // Passing false makes the header not selectable. getData runs only once, so only
                // one header is added.
                logList.addHeaderView(logHeader, null, false);
                TextView investCount = (TextView) logHeader.findViewById(R.id.investCount);
                TextView incomeCount = (TextView) logHeader.findViewById(R.id.incomeCount);
                TextView clockCount = (TextView) logHeader.findViewById(R.id.clockCount);
                TextView clockCountTitle = (TextView) logHeader.findViewById(R.id.clockCountTitle);
                TextView bonusTime = (TextView) logHeader.findViewById(R.id.bonusTime);
                investCount.setText(clockData.getInvestCount());
                incomeCount.setText(clockData.getIncomeCount());
                clockCount.setText(clockData.getClockCount());
                // Both labels embed the reply's clockAction text, and the bonus line also embeds
                // endTime.
                clockCountTitle.setText("成功" + clockData.getClockAction() + "(天)");
                bonusTime.setText("每天" + clockData.getEndTime() + "成功" + clockData.getClockAction() + "后来此页面查看领奖");
                // The adapter gets the same clockAction text, so the row wording matches the
                // header.
                logAdapter = new ClockLogAdapter(ClockLogActivity.this, clockData.getClockLogs(), clockData.getClockAction());
                logList.setAdapter(logAdapter);
            }
        });
    }
}
