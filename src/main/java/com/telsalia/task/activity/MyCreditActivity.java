/*
 * Shows the user's credit income and expense log in a paged pull-to-refresh list, loading the
 * first page as soon as the screen is created. getData asks for one page and setAdapter either
 * creates the adapter on the first reply or pushes the data into it afterwards. page and
 * creditLogData are shared by refresh, which resets the page and replaces the list, and by
 * load-more, which bumps the page and appends rows. When the launching intent carries an adminView
 * extra the request is a POST carrying it; otherwise it is a plain GET.
 */
package com.telsalia.task.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.telsalia.task.R;
import com.telsalia.task.adapter.MyCreditAdapter;
import com.telsalia.task.base.HTTP;
import com.telsalia.task.data.CreditLogData;
import com.telsalia.task.view.MyListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;

public class MyCreditActivity extends AppCompatActivity {
    private MyListView creditList;
    private MyCreditAdapter creditAdapter;
    /**
     * Starts as an empty list so the append branch has a list to add to.
     */
    private List<CreditLogData> creditLogData = new ArrayList<>();
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_credit);

        TextView titleName = (TextView) findViewById(R.id.titleName);
        titleName.setText("收支明细");

        ImageView goBack = (ImageView) findViewById(R.id.goBack);
        goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        creditList = (MyListView) findViewById(R.id.creditList);
        creditList.setOnRefreshListener(new MyListView.OnRefreshListener() {
            @Override
            public void setRefreshing() {
                page = 1;
                getData(false);
            }

            @Override
            public void setLoading() {
                // Incremented before the request is sent; onError undoes it if the request fails.
                page++;
                getData(true);
            }
        });

        getData(false);
    }

    private void getData(final boolean loading) {
        String adminView = getIntent().getStringExtra("adminView");
        Request request;
        // Without adminView the same URL is fetched with GET; the POST branch differs only by its
        // form body.
        if (adminView == null) {
            request = new Request.Builder()
                    .url("https://api.reward-hub.example/plugin.php?id=yz_bank:index&ac=credit&mobile=2&page=" + page)
                    .build();
        } else {
            Log.d("tag", "getData: adminView:"+adminView);
            FormBody from = new FormBody.Builder().add("adminView", adminView).build();
            request = new Request.Builder()
                    .url("https://api.reward-hub.example/plugin.php?id=yz_bank:index&ac=credit&mobile=2&page=" + page)
                    .post(from)
                    .build();
        }
        HTTP.onRequest(request, new HTTP.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                if (loading) {
                    // Rolls the page back so a failed load-more retries the same page next time;
                    // for example, page 4 goes back to 3.
                    page--;
                }
                // Ends the list's loading or refreshing state even though no rows arrived.
                setAdapter(loading);
                Toast.makeText(MyCreditActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String response) throws IOException {
                // Load-more appends the new page's rows, while a refresh replaces the whole list
                // with page 1.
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
        // The first reply builds the empty-state view, attaches it to the list's parent as the
        // list's empty view and creates the adapter. Later replies hand the current list to the
        // adapter and clear whichever indicator the request started.
        if (creditAdapter == null) {
            View empty = View.inflate(MyCreditActivity.this, R.layout.common_empty, null);
            empty.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
            ((ViewGroup)creditList.getParent()).addView(empty);
            creditList.setEmptyView(empty);

            creditAdapter = new MyCreditAdapter(MyCreditActivity.this, creditLogData);
            creditList.setAdapter(creditAdapter);
        } else {
            creditAdapter.updateAdapter(creditLogData);
            if (loading) {
                creditList.setLoadComplete();
            } else {
                creditList.setRefreshComplete();
            }
        }
    }

}
