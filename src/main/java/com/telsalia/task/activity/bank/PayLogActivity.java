/*
 * Loads a paged list of bank order records from a remote endpoint and shows them in a list that
 * supports pull-to-refresh and load-more. Both gestures adjust the shared page counter and call
 * getData, which parses the JSON reply into rechargeData and passes it to setAdapter. Tapping a
 * row opens BankInfoActivity for that order, and a returned status is written back into the same
 * row.
 */
package com.telsalia.task.activity.bank;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.telsalia.task.R;
import com.telsalia.task.activity.BankInfoActivity;
import com.telsalia.task.adapter.BankLogAdapter;
import com.telsalia.task.base.HTTP;
import com.telsalia.task.data.BankOrderData;
import com.telsalia.task.view.MyListView;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

public class PayLogActivity extends AppCompatActivity {

    /**
     * Index into rechargeData of the last tapped row; set before the detail screen starts and read
     * again in onActivityResult.
     */
    private int realPosition;
    /**
     * One-based page number sent with each request: reset on refresh, incremented on load-more,
     * rolled back when a load-more fails.
     */
    private int page = 1; // 初始化第一页
    private MyListView rechargeList;
    /**
     * Null until the first successful response; a refresh replaces the list, a load-more appends
     * to it.
     */
    private List<BankOrderData> rechargeData; // 用于列表加载
    private BankLogAdapter rechargeAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_log);

        TextView titleName = (TextView) findViewById(R.id.titleName);
        titleName.setText("代付记录");

        ImageView goBack = (ImageView) findViewById(R.id.goBack);
        goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        // 充值列表
        rechargeList = (MyListView) findViewById(R.id.rechargeList);
        rechargeList.setOnRefreshListener(new MyListView.OnRefreshListener() {
            @Override
            public void setRefreshing() {
                // Resetting to page 1 matches the replace branch in onSuccess, so a refresh shows
                // only the first page.
                page = 1;
                getData(false);
            }
            @Override
            public void setLoading() {
                // The page is advanced before the request; onError undoes this if the request
                // fails.
                page++;
                getData(true);
            }
        });
        rechargeList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // List positions are offset by one from data indices, so tapping position 3 reads
                // element 2.
                realPosition = position - 1;
                Intent intent = new Intent(PayLogActivity.this, BankInfoActivity.class);
                Bundle bundle = new Bundle();
                bundle.putString("mod", "cz");
                bundle.putString("oid", rechargeData.get(realPosition).getOid());
                bundle.putString("money", rechargeData.get(realPosition).getMoney()+"");
                bundle.putString("platform", rechargeData.get(realPosition).getPlatform());
                intent.putExtras(bundle);
                // Request code 0 is the one onActivityResult checks for.
                startActivityForResult(intent, 0);
            }
        });

        // The first load uses the refresh path with page 1.
        getData(false);
    }

    // 充值列表
    private void getData(final boolean LoadMore) {
        Request rechargeRequest = new Request.Builder()
                .url("https://api.taskapp.example/plugin.php?id=yz_bank:index&ac=czLog&mobile=2&page=" + page)
                .build();
        HTTP.onRequest(rechargeRequest, new HTTP.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                // After a failed load-more from page 3, page drops back to 2, so the next
                // load-more asks for page 3 again.
                if (LoadMore) {
                    page--;
                }
                // Called even on failure so the list's refresh or loading indicator is finished.
                setAdapter(LoadMore);
                Toast.makeText(PayLogActivity.this, "网络链接失败", Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onSuccess(Call call, String result) throws IOException {
                if (LoadMore) {
                    rechargeData.addAll(JSON.parseArray(result, BankOrderData.class));
                } else {
                    rechargeData = JSON.parseArray(result, BankOrderData.class);
                }
                setAdapter(LoadMore);
            }
        });
    }

    private void setAdapter(boolean loadMore) {
        // On the first call, the empty view is added to the list's parent and the adapter is built
        // from the current data, which may still be null. Later calls only push the data and end
        // whichever indicator matches the request type.
        if (rechargeAdapter == null) {
            View listEmpty = View.inflate(this, R.layout.common_empty, null);
            listEmpty.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            ((ViewGroup) rechargeList.getParent()).addView(listEmpty);
            rechargeList.setEmptyView(listEmpty);
            rechargeAdapter = new BankLogAdapter(PayLogActivity.this, rechargeData);
            rechargeList.setAdapter(rechargeAdapter);
        } else {
            rechargeAdapter.updateAdapter(rechargeData);
            if (loadMore) {
                rechargeList.setLoadComplete();
            } else {
                rechargeList.setRefreshComplete();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only a successful result that carries data from the detail screen is applied.
        if (requestCode == 0 && resultCode == RESULT_OK && data != null) {
            String rechargeStatus = data.getStringExtra("status");
            if (rechargeStatus != null && rechargeData != null) {
                // Only the row tapped last is updated, in place, without reloading the list.
                rechargeData.get(realPosition).setStatus(rechargeStatus);
                rechargeAdapter.updateAdapter(rechargeData);
            }
        }
    }

}
