/*
 * Lists the user's referral commission records in a paged pull-to-refresh list, fetching page 1
 * when the screen opens. Each request is a GET with the page number in the URL. getData parses the
 * reply into CreditLogData rows, and setAdapter shows them by creating the adapter and empty view
 * once and updating the adapter afterwards. A refresh resets the page and replaces the rows;
 * load-more advances the page and appends.
 */
package com.telsalia.task.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.telsalia.task.R;
import com.telsalia.task.adapter.MyRewardAdapter;
import com.telsalia.task.base.HTTP;
import com.telsalia.task.data.CreditLogData;
import com.telsalia.task.view.MyListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

public class MyRewardActivity extends AppCompatActivity {
    private MyListView rewardList;
    private MyRewardAdapter rewardAdapter;
    /**
     * Empty at the start so an append has a list to add to.
     */
    private List<CreditLogData> creditLogData = new ArrayList<>();
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_reward);

        TextView titleName = (TextView) findViewById(R.id.titleName);
        titleName.setText("推广提成");

        ImageView goBack = (ImageView) findViewById(R.id.goBack);
        goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        rewardList = (MyListView) findViewById(R.id.rewardList);
        rewardList.setOnRefreshListener(new MyListView.OnRefreshListener() {
            @Override
            public void setRefreshing() {
                page = 1;
                getData(false);
            }

            @Override
            public void setLoading() {
                // Advanced before the request is sent; a failure rolls it back in onError.
                page++;
                getData(true);
            }
        });

        getData(false);
    }

    private void getData(final boolean loading) {
        Request request = new Request.Builder()
                .url("https://api.reward-hub.example/plugin.php?id=yz_user:user&ac=reward&mobile=2&page=" + page)
                .build();
        HTTP.onRequest(request, new HTTP.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                if (loading) {
                    // Keeps page in step with what was actually loaded: a failed request for page
                    // 2 leaves page at 1.
                    page--;
                }
                setAdapter(loading);
                Toast.makeText(MyRewardActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String response) throws IOException {
                // Appends for load-more and replaces the rows for a refresh or the first load.
                if (loading) {
                    creditLogData.addAll(JSON.parseArray(response, CreditLogData.class));
                } else {
                    creditLogData = JSON.parseArray(response, CreditLogData.class);
                }
                setAdapter(loading);
            }
        });
    }

    private void setAdapter(boolean loading) {
        // Created once on the first reply, with an empty view placed in the list's parent. After
        // that only the data is swapped and the refresh or load indicator is ended.
        if (rewardAdapter == null) {
            View empty = View.inflate(MyRewardActivity.this, R.layout.common_empty, null);
            empty.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
            ((ViewGroup)rewardList.getParent()).addView(empty);
            rewardList.setEmptyView(empty);

            rewardAdapter = new MyRewardAdapter(MyRewardActivity.this, creditLogData);
            rewardList.setAdapter(rewardAdapter);
        } else {
            rewardAdapter.updateAdapter(creditLogData);
            if (loading) {
                rewardList.setLoadComplete();
            } else {
                rewardList.setRefreshComplete();
            }
        }
    }

}
