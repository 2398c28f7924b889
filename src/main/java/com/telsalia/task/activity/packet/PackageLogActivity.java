/*
 * Shows the detail of one packet: a header with the owner's avatar, name, income and either claim
 * steps or a claimed count, above a ListView of claim records drawn by PackageLogAdapter. onCreate
 * attaches the header and an empty adapter, then getData posts the page number and the "pid"
 * extra. On success, the parsed PackageLogData either replaces logData or, when loading more, has
 * its records appended to the current list, and then the header and list are refreshed. finish
 * also opens TaskViewActivity when the launching intent carried a "tid".
 */
package com.telsalia.task.activity.packet;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.squareup.picasso.Picasso;
import com.telsalia.task.R;
import com.telsalia.task.activity.TaskViewActivity;
import com.telsalia.task.base.ApiUtils;
import com.telsalia.task.base.Function;
import com.telsalia.task.view.CommonToolbar;

import java.util.HashMap;
import java.util.Map;

public class PackageLogActivity extends AppCompatActivity {

    private ListView logList;
    private View headerView;
    private PackageLogAdapter logAdapter;
    /**
     * Sent as-is with each request. A failed load-more steps it back by one.
     */
    private int page = 1;
    /**
     * Null until the first successful parse. setHeaderData and setAdapter do nothing while it is
     * null.
     */
    private PackageLogData logData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_package_log);

        // 设置状态栏
        Function.setStatusBarColor(this, "FULLSCREEN");
        CommonToolbar toolbar = (CommonToolbar) findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "#00d85940");
        toolbar.setTitle("红包详情");

        // 头部View
        headerView = View.inflate(this, R.layout.list_header_package, null);
        // 列表
        logList = (ListView) findViewById(R.id.logList);
        // The header is added before setAdapter, which older ListView versions require. false
        // makes the header not selectable.
        logList.addHeaderView(headerView, null, false);
        // Starts with no rows and surplusNum 0. Because logAdapter is already non-null, later
        // refreshes go through updateAdapter instead of creating a new adapter.
        logAdapter = new PackageLogAdapter(this, null, 0);
        logList.setAdapter(logAdapter);
        getData(false);
    }

    private void getData(final boolean loadMore) {
        String pid = getIntent().getStringExtra("pid");
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        params.put("pid", pid);
        ApiUtils.post("https://api.taskhall.example/plugin.php?id=yz_clock:package&ac=logs&mobile=2", params, new ApiUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onSuccess(String content) {
                // fastjson maps the body onto PackageLogData. If the result is null, logData keeps
                // its previous value, yet the header and list are still refreshed from it.
                PackageLogData responseData = JSON.parseObject(content, PackageLogData.class);
                if (responseData != null) {
                    Log.d("tag", "onSuccess: 1");
                    // Appends to the same list object the adapter already holds, since setAdapter
                    // passes logData.getLog() by reference. A first load instead replaces logData,
                    // and the adapter then receives the new list.
                    if (loadMore) {
                        logData.getLog().addAll(responseData.getLog());
                    } else {
                        Log.d("tag", "onSuccess: 2");
                        logData = responseData;
                    }
                }
                setHeaderData();
                setAdapter(loadMore);
            }

            @Override
            public void onFailure(int code) {
                if (loadMore) {
                    page--;
                }
                // Re-binds whatever logData already holds, so a failure leaves the shown rows
                // unchanged apart from the toast.
                setAdapter(loadMore);
                Toast.makeText(PackageLogActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }
        });
    }

    private void setHeaderData() {
        if (logData != null) {
            ImageView userAvatar = (ImageView) headerView.findViewById(R.id.userAvatar);
            TextView username = (TextView) headerView.findViewById(R.id.username);
            LinearLayout incomeBox = (LinearLayout) headerView.findViewById(R.id.incomeBox);
            TextView myIncome = (TextView) headerView.findViewById(R.id.myIncome);
            TextView saveMoney = (TextView) headerView.findViewById(R.id.saveMoney);
            TextView robbedNum = (TextView) headerView.findViewById(R.id.robbedNum);
            Picasso.with(this).load("https://api.taskhall.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + logData.getUid()).into(userAvatar);
            username.setText(logData.getUsername());
            incomeBox.setVisibility(View.VISIBLE);
            // When the viewer's income is "0", the packet's money is shown and the deposit note is
            // hidden. Otherwise the viewer's income is shown with a note naming the coin/cash
            // account.
            if (logData.getMyIncome().equals("0")) {
                myIncome.setText(logData.getMoney());
                saveMoney.setVisibility(View.GONE);
            } else {
                saveMoney.setVisibility(View.VISIBLE);
                myIncome.setText(logData.getMyIncome());
                saveMoney.setText("已存入" + logData.getCoinCashName() + "，可直接提现");
            }
            // For "GM" packets, the count line becomes a steps heading with dp-based padding (26
            // left, 8 bottom), and each step is inflated into stepBox. stepBox is cleared first
            // because this runs after every successful load, so steps are not duplicated.
            if (logData.getMode() != null && logData.getMode().equals("GM")) {
                robbedNum.setPadding(Function.dpToPx(this, 26.0F), 0, 0, Function.dpToPx(this, 8.0F));
                robbedNum.setText("红包领取步骤：");
                LinearLayout stepBox = (LinearLayout) headerView.findViewById(R.id.stepBox);
                stepBox.removeAllViews();
                for (int i = 0; i < logData.getStep().size(); i++) {
                    View stepView = View.inflate(this, R.layout.item_activity_packet_step, null);
                    TextView step = (TextView) stepView.findViewById(R.id.step);
                    TextView title = (TextView) stepView.findViewById(R.id.title);
                    ImageView image = (ImageView) stepView.findViewById(R.id.image);
                    // Steps are numbered from 1, so i = 0 shows "第 1 步".
                    step.setText("第 " + (i + 1) + " 步");
                    title.setText(logData.getStep().get(i).getTitle());
                    Picasso.with(this).load("https://task.taskhall.example/" + logData.getStep().get(i).getImage()).into(image);
                    // i is copied into a final local so the click listener opens the URL of its
                    // own step, through an ACTION_VIEW intent.
                    final int position = i;
                    image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Uri uri = Uri.parse(logData.getStep().get(position).getUrl());
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        }
                    });
                    stepBox.addView(stepView);
                }
            } else {
                // total = robbed + remaining. For example, robbed 3 and surplus 2 show "领取3/5个",
                // while robbed 5 and surplus 0 show "5个红包 已被抢光".
                int num = logData.getRobbedNum() + logData.getSurplusNum();
                if (logData.getSurplusNum() == 0) {
                    robbedNum.setText(num + "个红包 已被抢光");
                } else {
                    robbedNum.setText("领取" + logData.getRobbedNum() + "/" + num + "个");
                }
            }
        }
    }

    /**
     * Creates the adapter only if none exists, otherwise pushes the current record list and
     * surplusNum into the existing one. The flag is not read here, because appending already
     * happened on logData itself.
     */
    private void setAdapter(boolean loadMore) {

        if (logData != null) {
            if (logAdapter == null) {
                logAdapter = new PackageLogAdapter(this, logData.getLog(), logData.getSurplusNum());
                logList.setAdapter(logAdapter);
            } else {
                Log.d("tag", "onSuccess: 3");
                logAdapter.updateAdapter(logData.getLog(), logData.getSurplusNum());
            }

        }
    }

    @Override
    public void finish() {
        // Any finish call, when the activity was launched with a "tid" extra, first starts
        // TaskViewActivity for that task and then closes this screen.
        String tid = getIntent().getStringExtra("tid");
        if (tid != null) {
            Intent intent = new Intent(this, TaskViewActivity.class);
            intent.putExtra("tid", tid);
            startActivity(intent);
        }
        super.finish();
    }
}
