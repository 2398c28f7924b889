/*
 * Lists the account's earnings log with pull-to-refresh and load-more paging. The first page comes
 * from the JSON extra passed in by the opener, so nothing is fetched on creation. Later pages come
 * from getData, which replaces creditLogData on refresh or appends to it on load, then hands it to
 * setAdapter. page tracks the last requested page and is rolled back when a load fails.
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
import com.telsalia.task.adapter.BaoLogAdapter;
import com.telsalia.task.base.HTTP;
import com.telsalia.task.data.BankBaoData;
import com.telsalia.task.data.CreditLogData;
import com.telsalia.task.view.MyListView;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

public class BaoLogActivity extends AppCompatActivity {

    private MyListView baoList;
    private List<CreditLogData> creditLogData;
    private BaoLogAdapter baoLogAdapter;

    /**
     * 1-based page number; refresh resets it to 1 and load-more increments it before the request.
     */
    private int page = 1;
    private BankBaoData bankBao = new BankBaoData();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bao_log);

        TextView titleName = (TextView) findViewById(R.id.titleName);
        titleName.setText("收益明细");
        ImageView imgBack = (ImageView) findViewById(R.id.goBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        baoList = (MyListView) findViewById(R.id.baoList);
        baoList.setOnRefreshListener(new MyListView.OnRefreshListener() {
            @Override
            public void setRefreshing() {
                // Refresh always restarts at page 1 and replaces the whole list.
                page = 1;
                getData(false);
            }

            @Override
            public void setLoading() {
                page += 1;
                getData(true);
            }
        });
        String intentStr = getIntent().getStringExtra("json");
        if (intentStr != null) {
            // Reuses the opener's response as page 1, matching page's starting value.
            bankBao = JSON.parseObject(intentStr, BankBaoData.class);
            creditLogData = bankBao.getLogs();
        }
        // This first call builds the adapter instead of updating it, so no refresh or load
        // completion is signalled here.
        setAdapter(false);
    }

    private void getData(final boolean isLoad) {
        Request request = new Request.Builder().url("https://api.sample.example/plugin.php?id=yz_bank:index&ac=yzb&m=log&mobile=2&page=" + page).build();
        HTTP.onRequest(request, new HTTP.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                if (isLoad) {
                    // Rolls back the increment so the next load-more asks for the same page again;
                    // for example, a failed page 3 leaves page at 2.
                    page -= 1;
                }
                // Still called on failure so the list's refreshing or loading indicator is ended.
                setAdapter(isLoad);
                Toast.makeText(BaoLogActivity.this, "网络链接失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String response) throws IOException {
                bankBao = JSON.parseObject(response, BankBaoData.class);
                if (isLoad) {
                    creditLogData.addAll(bankBao.getLogs());
                } else {
                    creditLogData = bankBao.getLogs();
                }
                setAdapter(isLoad);
            }
        });
    }

    private void setAdapter(final boolean isLoad) {
        // The first call sets up the empty view, header and adapter once; every later call only
        // swaps in creditLogData and ends the matching refresh or load indicator.
        if (baoLogAdapter == null) {
            View viewEmpty = View.inflate(this, R.layout.common_empty, null);
            viewEmpty.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            ((ViewGroup) baoList.getParent()).addView(viewEmpty);
            baoList.setEmptyView(viewEmpty);
            View viewHead = View.inflate(this, R.layout.list_header_bao_log, null);
            baoList.addHeaderView(viewHead);
            baoLogAdapter = new BaoLogAdapter(this, bankBao.getLogs());
            baoList.setAdapter(baoLogAdapter);
        } else {
            baoLogAdapter.updateAdapter(creditLogData);
            if (isLoad) {
                baoList.setLoadComplete();
            } else {
                baoList.setRefreshComplete();
            }
        }
    }

}
