package com.telsalia.task.activity.coin;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.telsalia.task.R;
import com.telsalia.task.base.ApiError;
import com.telsalia.task.base.ApiUtils;
import com.telsalia.task.base.Function;
import com.telsalia.task.view.CommonToolbar;
import com.telsalia.task.view.SwipeRefreshView;

import java.util.List;

/**
 * 我的订单: the member's own buy and sale orders of the coin market (yz_coin:index&ac=logs),
 * page by page, in CoinActivity's list layout.
 */
public class CoinLogsActivity extends AppCompatActivity {
    private SwipeRefreshView swipeRefresh;
    private CoinAdapter coinAdapter;
    private List<CoinData.LogsData> logsData;
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coin);
        Function.setStatusBarColor(this, "#3895FF");

        CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setStyle("white", "#3895FF");
        toolbar.setTitle("我的订单", 3);
        swipeRefresh = findViewById(R.id.swipeRefresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                getData();
            }
        });
        swipeRefresh.setOnLoadMoreListener(new SwipeRefreshView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                page = page + 1;
                getData();
            }
        });
        coinAdapter = new CoinAdapter(this, null, "1");
        ListView coinList = findViewById(R.id.coinList);
        coinList.setAdapter(coinAdapter);
        getData();
    }

    private void getData() {
        String url = "https://api.taskhub.example/plugin.php?id=yz_coin:index&ac=logs&mobile=2&page=" + page;
        ApiUtils.get(url, null, new ApiUtils.onDisposeListener() {
            public void onBefore(String url) {

            }
            public void onFailure(int code) {
                if (page > 1) {
                    page--;
                }
                swipeRefresh.setRefreshing(false);
                swipeRefresh.setLoading(false);
                ApiError.showError(CoinLogsActivity.this, code);
            }
            public void onSuccess(String res) {
                CoinData coinData = JSON.parseObject(res, CoinData.class);
                List<CoinData.LogsData> list = coinData == null ? null : coinData.getLogs();
                if (page == 1) {
                    logsData = list;
                } else if (list != null && list.size() > 0) {
                    if (logsData == null) {
                        logsData = list;
                    } else {
                        logsData.addAll(list);
                    }
                } else {
                    page--;
                }
                coinAdapter.updateAdapter(logsData, "1");
                swipeRefresh.setLoadEnd(list == null || list.size() == 0);
                swipeRefresh.setRefreshing(false);
                swipeRefresh.setLoading(false);
            }
        });
    }
}
