/*
 * Shows the detail of one red packet: a header with a user's avatar and name, the viewer's income,
 * and either claim progress or claim steps, followed by a list of claim records. The packet is
 * chosen by the "pid" extra. getData fetches one page, and setAdapter builds the header and
 * adapter on the first successful reply and only updates the adapter afterwards. Leaving by the
 * back arrow or the back key opens TaskViewActivity first when a "tid" extra is present.
 */
package com.telsalia.task.activity;

import android.content.Intent;
import android.graphics.Color;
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
import com.telsalia.task.adapter.PackageLogAdapter;
import com.telsalia.task.base.Function;
import com.telsalia.task.base.HTTP;
import com.telsalia.task.data.PackageLogData;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;

public class PackageLogActivity extends AppCompatActivity {
    private ListView logList;
    private PackageLogAdapter logAdapter;
    /**
     * Holds the whole parsed reply: the header is drawn from it once, and its log list feeds the
     * adapter.
     */
    private PackageLogData logData;
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_package_log);

        Function.setStatusBarColor(this, "#d85940");
        LinearLayout mToolBar = (LinearLayout) findViewById(R.id.mToolBar);
        mToolBar.setBackgroundColor(Color.parseColor("#d85940"));

        TextView titleName = (TextView) findViewById(R.id.titleName);
        titleName.setText("红包详情");

        ImageView goBack = (ImageView) findViewById(R.id.goBack);
        goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Mirrors onBackPressed: when there is a tid extra, the task screen is opened
                // before this one finishes.
                String tid = getIntent().getStringExtra("tid");
                if (tid != null) {
                    Intent i = new Intent(PackageLogActivity.this, TaskViewActivity.class);
                    i.putExtra("tid", tid);
                    startActivity(i);
                }
                finish();
            }
        });

        logList = (ListView) findViewById(R.id.logList);

        // Only page 1 is asked for when the screen opens.
        getData(false);
    }

    private void getData(final boolean loading) {
        String pid = getIntent().getStringExtra("pid");
        Request request = new Request.Builder()
                .url("https://api.reward-hub.example/plugin.php?id=yz_clock:package&ac=logs&mobile=2&pid=" + pid + "&page=" + page)
                .build();
        HTTP.onRequest(request, new HTTP.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                if (loading) {
                    page--;
                }
                setAdapter(loading);
                Toast.makeText(PackageLogActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String response) throws IOException {
                if (loading) {
                    PackageLogData packageLogData = JSON.parseObject(response, PackageLogData.class);
                    logData.getLog().addAll(packageLogData.getLog());
                } else {
                    // Replaces the stored reply, which carries the header fields as well as the
                    // log rows.
                    logData = JSON.parseObject(response, PackageLogData.class);
                }
                setAdapter(loading);
            }
        });
    }

    private void setAdapter(final boolean loading) {
        // nothing loaded yet (first request failed)
        if (logData == null) {
            return;
        }
        // The header view and adapter are built together once; because addHeaderView is called
        // only here, the header is never added twice.
        if (logAdapter == null) {
            View logHeader = View.inflate(PackageLogActivity.this, R.layout.list_header_package, null);
            ImageView userAvatar = (ImageView) logHeader.findViewById(R.id.userAvatar);
            TextView username = (TextView) logHeader.findViewById(R.id.username);
            LinearLayout incomeBox = (LinearLayout) logHeader.findViewById(R.id.incomeBox);
            TextView myIncome = (TextView) logHeader.findViewById(R.id.myIncome);
            TextView saveMoney = (TextView) logHeader.findViewById(R.id.saveMoney);
            TextView robbedNum = (TextView) logHeader.findViewById(R.id.robbedNum);

            Picasso.with(PackageLogActivity.this)
                    .load("https://task.reward-hub.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + logData.getUid())
                    .into(userAvatar);
            username.setText(logData.getUsername());
            Log.d("tag", "setAdapter: myIncome"+logData.getMyIncome());
            // A myIncome of "0" shows the packet's money with no deposit note. Any other value
            // shows that income and says it was deposited into the coin named by getCoinCashName.
            if (logData.getMyIncome().equals("0")) {
                myIncome.setText(logData.getMoney());
                saveMoney.setVisibility(View.GONE);
            } else {
                saveMoney.setVisibility(View.VISIBLE);
                myIncome.setText(logData.getMyIncome());
                saveMoney.setText("已存入"+logData.getCoinCashName()+"，可直接提现");
            }
            // Mode "GM" replaces the claimed-count line with a heading and one row per claim step;
            // the null check keeps equals from being called on a missing mode.
            if (logData.getMode() != null && logData.getMode().equals("GM")) {
                // Sets 26 dp of left padding and 8 dp of bottom padding, converted to pixels for
                // the current screen.
                robbedNum.setPadding(Function.dpToPx(PackageLogActivity.this, 26), 0, 0,
                        Function.dpToPx(PackageLogActivity.this, 8));
                robbedNum.setText("红包领取步骤：");
                LinearLayout stepBox = (LinearLayout) logHeader.findViewById(R.id.stepBox);
                // Cleared first so the box holds only the steps from this reply.
                stepBox.removeAllViews();
                for (int i = 0; i < logData.getStep().size(); i++) {
                    View stepLayout = View.inflate(PackageLogActivity.this, R.layout.item_activity_packet_step, null);
                    TextView step = (TextView) stepLayout.findViewById(R.id.step);
                    TextView title = (TextView) stepLayout.findViewById(R.id.title);
                    ImageView image = (ImageView) stepLayout.findViewById(R.id.image);
                    // Steps are numbered from 1, so index 0 shows as step 1.
                    step.setText("第 " + (i + 1) + " 步");
                    title.setText(logData.getStep().get(i).getTitle());
                    Picasso.with(PackageLogActivity.this)
                            .load("https://task.reward-hub.example/" + logData.getStep().get(i).getImage())
                            .into(image);
                    // Copied into a final local so the click listener can capture which step it
                    // belongs to.
                    final int finalI = i;
                    image.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // Tapping a step's image opens that step's URL in whichever app
                            // handles ACTION_VIEW for it.
                            Uri uri = Uri.parse(logData.getStep().get(finalI).getUrl());
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        }
                    });
                    stepBox.addView(stepLayout);
                }
            } else {
                // The total is claimed plus remaining. For example, 3 claimed and 2 left shows
                // "领取3/5个", while 3 claimed and 0 left shows the sold-out text with 3.
                int countNum = logData.getRobbedNum() + logData.getSurplusNum();
                if (logData.getSurplusNum() == 0) {
                    robbedNum.setText(countNum + "个红包 已被抢光");
                } else {
                    robbedNum.setText("领取" + logData.getRobbedNum() + "/" + countNum + "个");
                }
            }

            // Passing false makes the header row not selectable.
            logList.addHeaderView(logHeader, null, false);

            // The remaining count goes to the adapter along with the log rows.
            logAdapter = new PackageLogAdapter(PackageLogActivity.this, logData.getLog(),
                    logData.getSurplusNum());
            logList.setAdapter(logAdapter);
        } else {
            logAdapter.updateAdapter(logData.getLog(), logData.getSurplusNum());
        }
    }

    @Override
    public void onBackPressed() {
        // With a tid extra, the task view is started before the default back handling finishes
        // this screen; without one, the screen simply closes.
        String tid = getIntent().getStringExtra("tid");
        if (tid != null) {
            Intent i = new Intent(PackageLogActivity.this, TaskViewActivity.class);
            i.putExtra("tid", tid);
            startActivity(i);
        }
        super.onBackPressed();
    }

}
