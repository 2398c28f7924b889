/*
 * Shows a paged list of withdrawal records: getData fetches the page held in page, filtered by the
 * optional "uid" extra sent as a POST body, and parses the JSON array into extractData.
 * Pull-to-refresh resets page to 1 and replaces the list; load-more increments page and appends,
 * undoing the increment on network failure. setAdapter wires the empty view, header and adapter on
 * first use and afterwards updates the data and ends the refresh or load state. Tapping a row
 * opens ExtractOrderActivity with that order as JSON, and its result patches the row's status and
 * platform in place.
 */
package com.telsalia.task.activity.bank;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.telsalia.task.R;
import com.telsalia.task.base.ApiUtils;
import com.telsalia.task.base.Function;
import com.telsalia.task.view.CommonToolbar;
import com.telsalia.task.view.MyListView;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;

public class ExtractLogActivity extends AppCompatActivity {
    private MyListView extractList;
    /**
     * 1-based page number placed in the query string; listeners change it before calling getData,
     * which reads it.
     */
    private int page = 1;
    private List<ExtractOrderData> extractData;
    private ExtractLogAdapter extractAdapter;
    private String uid;
    /**
     * Index into extractData of the last tapped row; onActivityResult writes to this index, so it
     * must still match the list when the result arrives.
     */
    private int realPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extract_log);
        // 设置全屏并且状态栏白色字体
        Function.setStatusBarColor(this, "FULLSCREEN");
        // 标题栏
        CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "");
        toolbar.setTitle("提现记录");

        // 初始化列表
        extractList = findViewById(R.id.extractList);
        extractList.setOnRefreshListener(new MyListView.OnRefreshListener() {
            @Override
            public void setRefreshing() {
                page = 1;
                getData(false);
            }

            @Override
            public void setLoading() {
                page++;
                getData(true);
            }
        });

        // 接收请求参数
        uid = getIntent().getStringExtra("uid");

        // 列表项目被点击
        extractList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            // ListView positions include the non-data rows at the top, so 2 is subtracted:
            // position 2 maps to extractData index 0.
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 减去列表头部的偏移
                realPosition = position - 2;
                // 把当前订单转换为 JSON 字符串
                String orderJson = JSON.toJSONString(extractData.get(realPosition));
                // 跳转到提现订单详情
                Intent intent = new Intent(ExtractLogActivity.this, ExtractOrderActivity.class);
                intent.putExtra("orderJson", orderJson);
                // Request code 0 is the one onActivityResult checks.
                startActivityForResult(intent, 0);
            }
        });

        getData(false);
    }

    private void getData(final boolean isLoadMore) {
        Request request;
        String listUrl = "https://api.taskapp.example/plugin.php?id=yz_bank:index&ac=txLog&mobile=2&page=" + page;
        // With a uid the request becomes a POST carrying it; without one it is a plain GET of the
        // same URL.
        if (uid != null) {  // 按 uid 查询提现记录
            FormBody body = new FormBody.Builder()
                    .add("uid", uid)
                    .build();
            request = new Request.Builder().url(listUrl).post(body).build();
        } else {
            request = new Request.Builder().url(listUrl).build();
        }
        ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                // Undoing the increment makes the next load-more retry the same page; the list is
                // then redrawn with the data already held.
                if (isLoadMore) page--;
                // Toast 提示
                Toast.makeText(ExtractLogActivity.this, "网络链接失败！", Toast.LENGTH_SHORT).show();
                setAdapter(isLoadMore);  // 设置 Adapter
            }

            @Override
            public void onSuccess(Call call, String response) throws IOException {
                // 把 JSON 数据转换为对应的 Class 对象
                if (isLoadMore) {  // 加载更多
                    List<ExtractOrderData> orderData =
                            JSON.parseArray(response, ExtractOrderData.class);
                    // Load-more appends to the current list, so it needs an earlier refresh to
                    // have set extractData.
                    extractData.addAll(orderData);
                } else {  // 刷新
                    extractData = JSON.parseArray(response, ExtractOrderData.class);
                }
                setAdapter(isLoadMore);
            }
        });
    }

    private void setAdapter(boolean isLoadMore) {
        // The first call, from success or error alike, adds the empty view to the list's parent
        // and the non-selectable header once; the header is added before setAdapter, as older
        // ListView versions require.
        if (extractAdapter == null) {
            // 添加空视图
            View emptyView = View.inflate(this, R.layout.common_empty, null);
            LinearLayout.LayoutParams params =
                    new LinearLayout.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.MATCH_PARENT);
            ((ViewGroup) extractList.getParent()).addView(emptyView, params);
            extractList.setEmptyView(emptyView);
            // 添加 Header
            View extractHeader = View.inflate(this, R.layout.list_header_extract_log, null);
            extractList.addHeaderView(extractHeader, null, false);
            // 设置 Adapter
            extractAdapter = new ExtractLogAdapter(this, extractData);
            extractList.setAdapter(extractAdapter);
        } else {
            extractAdapter.updateAdapter(extractData);
            if (isLoadMore) {
                extractList.setLoadComplete();
            } else {
                extractList.setRefreshComplete();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only a RESULT_OK reply with data from the detail screen is applied; an absent extra
        // leaves that field unchanged.
        if (requestCode == 0 && resultCode == RESULT_OK && data != null) {
            String status = data.getStringExtra("status");
            String platform = data.getStringExtra("platform");
            if (extractData != null) {
                Log.d("tips", "ExtractLogActivity: status=" + status);
                Log.d("tips", "ExtractLogActivity: platform=" + platform);
                if (status != null)
                    extractData.get(realPosition).setStatus(status);
                if (platform != null)
                    extractData.get(realPosition).setPlatform(platform);
                extractAdapter.updateAdapter(extractData);
            }
        }
    }
}
