/*
 * Shows a monthly ranking list. getData posts the chosen month ("this" or "last") and a pending
 * action, then parses the reply as a list of UserInfoData. setAdapter either builds the list once
 * (empty view, banner header, adapter) or pushes the new rows into the existing adapter. The title
 * button toggles the month, and pull-to-refresh re-runs the same request. For users whose group id
 * is "1", the toggle shows an action box only while last month is displayed. One of its buttons
 * resends the request with action "count"; the other calls the reward endpoint, whose success
 * triggers that same count request. The action field is shared state across these paths.
 */
package com.telsalia.task.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.squareup.picasso.Picasso;
import com.telsalia.task.R;
import com.telsalia.task.activity.shop.UserShopActivity;
import com.telsalia.task.adapter.RankingAdapter;
import com.telsalia.task.base.Function;
import com.telsalia.task.base.HTTP;
import com.telsalia.task.base.MyApplication;
import com.telsalia.task.data.CommonData;
import com.telsalia.task.data.UserInfoData;
import com.telsalia.task.data.UserProfileData;
import com.telsalia.task.entity.MessageEntity;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;

/**
 * 说明：排行榜页面
 */
public class RankingActivity extends AppCompatActivity implements View.OnClickListener {

    private LinearLayout actionBox;
    private SwipeRefreshLayout swipeRefresh;
    private ListView rankingList;

    /**
     * Read once from the application in onCreate and may be null, which every group-id check
     * guards against.
     */
    private UserProfileData userProfile;
    private RankingAdapter rankingAdapter;
    /**
     * Replaced by each successful reply. The item click indexes into it, so it must match the rows
     * the adapter shows.
     */
    private List<UserInfoData> rankData;

    /**
     * Sent as the month form field; only "this" and "last" are ever assigned.
     */
    private String month = "this";
    /**
     * Empty for a plain fetch and "count" to request a ranking count. It is cleared in onSuccess
     * only when a non-null list arrives, so after a failed or unparsable reply the next refresh
     * sends "count" again.
     */
    private String action = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ranking);

        userProfile = ((MyApplication) getApplication()).getUserProfileData();
        actionBox = (LinearLayout) findViewById(R.id.actionBox);
        TextView titleName = (TextView) findViewById(R.id.titleName);
        titleName.setText("排行榜");
        titleName.setGravity(Gravity.LEFT);
        ImageView goBack = (ImageView) findViewById(R.id.goBack);
        goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        final TextView titleMore = (TextView) findViewById(R.id.titleMore);
        titleMore.setText("上 月");
        titleMore.setVisibility(View.VISIBLE);
        titleMore.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label always names the month the next tap will switch to. For example, while
                // "last" is displayed it reads "本 月".
                if (month.equals("this")) {
                    month = "last";
                    getData();
                    titleMore.setText("本 月");
                    // The admin box is shown only on last month and only for group id "1";
                    // switching back to this month always hides it.
                    if (userProfile != null && userProfile.getVariables().getGroupid().equals("1")) {
                        actionBox.setVisibility(View.VISIBLE);
                    } else {
                        actionBox.setVisibility(View.GONE);
                    }
                } else {
                    month = "this";
                    getData();
                    titleMore.setText("上 月");
                    actionBox.setVisibility(View.GONE);
                }
            }
        });
        rankingList = (ListView) findViewById(R.id.rankingList);
        rankingList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(RankingActivity.this, UserShopActivity.class);
                // Position i counts the header added in setAdapter as 0, so the first ranked user
                // at i = 1 maps to rankData index 0. The header was added as not selectable, so
                // its taps do not reach this listener.
                intent.putExtra("touid", rankData.get(i-1).getUid());
                startActivity(intent);
            }
        });
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipeRefresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getData();
            }
        });
        TextView actionCount = (TextView) findViewById(R.id.actionCount);
        TextView actionReward = (TextView) findViewById(R.id.actionReward);
        actionCount.setOnClickListener(this);
        actionReward.setOnClickListener(this);
        // First load; the list itself is built on the first non-null reply.
        getData();
    }

    /**
     * 获取远程数据
     */
    private void getData() {
        FormBody body = new FormBody.Builder()
                .add("m", "rank")
                .add("month", month)
                .add("action", action)
                .build();
        Request request = new Request.Builder()
                .url("https://api.app.example/plugin.php?id=yz_user:user&ac=from&m=rank&mobile=2&page=")
                .post(body)
                .build();
        HTTP.onRequest(request, new HTTP.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                // Stops the refresh spinner on failure too, otherwise a failed pull-to-refresh
                // would keep spinning.
                swipeRefresh.setRefreshing(false);
                Toast.makeText(RankingActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String response) throws IOException {
                Log.d("tag", "onSuccess: " + response);
                swipeRefresh.setRefreshing(false);
                rankData = JSON.parseArray(response, UserInfoData.class);
                // A null parse leaves the list as it was and keeps any pending action.
                if (rankData != null) {
                    // Only the reply to a "count" request shows the success toast. Clearing action
                    // first makes later refreshes plain fetches again.
                    if (action.equals("count")) {
                        action = "";
                        Toast.makeText(RankingActivity.this, "操作成功", Toast.LENGTH_SHORT).show();
                    }
                    setAdapter();
                }
            }
        });
    }

    /**
     * 设置适配器
     */
    private void setAdapter() {
        // A null adapter marks the first successful load. The empty view, header and adapter are
        // set up only once; later replies only swap the data.
        if (rankingAdapter == null) {
            View empty = View.inflate(this, R.layout.common_empty, null);
            empty.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
            ((ViewGroup) rankingList.getParent()).addView(empty);
            rankingList.setEmptyView(empty);
            View header = View.inflate(this, R.layout.list_header_yzw, null);
            ImageView yzBanner = (ImageView) header.findViewById(R.id.yzBanner);
            final CommonData commonData = ((MyApplication) getApplication()).getCommonData();
            if (commonData != null) {
                // The banner becomes visible only when a picture path is present; the path is
                // appended to a fixed host. Otherwise its visibility stays as the layout sets it.
                if (commonData.getYzPic() != null && !commonData.getYzPic().isEmpty()) {
                    yzBanner.setVisibility(View.VISIBLE);
                    Picasso.with(this)
                            .load("https://task.app.example/" + commonData.getYzPic())
                            .into(yzBanner);
                }
                // The click target is read from commonData at tap time, and a handler is attached
                // only when the URL is non-empty.
                if (commonData.getYzUrl() != null && !commonData.getYzUrl().isEmpty()) {
                    yzBanner.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Uri uri = Uri.parse(commonData.getYzUrl());
                            Intent in = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(in);
                        }
                    });
                }
            }
            // The header is added before setAdapter, with isSelectable false, which keeps the
            // position offset of one used in the item click.
            rankingList.addHeaderView(header, null, false);
            rankingAdapter = new RankingAdapter(this, rankData);
            rankingList.setAdapter(rankingAdapter);
        } else {
            swipeRefresh.setRefreshing(false);
            rankingAdapter.updateAdapter(rankData);
        }
    }

    /**
     * 发放排行榜奖金
     */
    private void shareRankReward() {
        Request request = new Request.Builder()
                .url("https://api.app.example/plugin.php?id=yz_user:user&ac=rankShare&mobile=2")
                .build();
        HTTP.onRequest(request, new HTTP.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                Toast.makeText(RankingActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String response) throws IOException {
                MessageEntity messageEntity = JSON.parseObject(response, MessageEntity.class);
                if (messageEntity != null) {
                    // "login" hands off to Function.login. "success" reruns getData with action
                    // "count", so the ranking is recounted and the list reloaded. Any other value
                    // shows the server's message text, centred.
                    if (messageEntity.getMessageval().equals("login")) {
                        Function.login(RankingActivity.this);
                    } else if (messageEntity.getMessageval().equals("success")) {
                        action = "count";
                        getData();
                    } else {
                        Toast toast = Toast.makeText(RankingActivity.this, messageEntity.getMessagestr(), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }
            }
        });
    }

    /**
     * 按钮点击事件
     * @param view 视图
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.actionCount: // 计算月排行
                // Both buttons recheck the group id themselves instead of relying on the action
                // box being hidden.
                if (userProfile != null && userProfile.getVariables().getGroupid().equals("1")) {
                    action = "count";
                    getData();
                } else {
                    Toast.makeText(this, "没有管理权限", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.actionReward: // 发放奖金
                if (userProfile != null && userProfile.getVariables().getGroupid().equals("1")) {
                    shareRankReward();
                } else {
                    Toast.makeText(this, "没有管理权限", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
