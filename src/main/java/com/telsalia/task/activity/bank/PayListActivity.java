/*
 * Shows a paged list of bank payout orders fetched from the server, with pull-to-refresh,
 * load-more and a detail screen for each order. getData fetches the current page and either
 * replaces or extends bankOrderData, then setAdapter builds the adapter on the first result or
 * updates it afterwards. getDataCount runs separately and only changes the title. The page counter
 * is shared state: refresh resets it, load-more advances it, and a failed load-more rolls it back.
 * realPosition remembers the tapped order so the status returned by the detail screen is written
 * to that same entry.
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
import com.telsalia.task.activity.BankExtractLogActivity;
import com.telsalia.task.adapter.BankAdapter;
import com.telsalia.task.base.HTTP;
import com.telsalia.task.data.BankOrderData;
import com.telsalia.task.entity.MessageEntity;
import com.telsalia.task.view.MyListView;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

public class PayListActivity extends AppCompatActivity {

    private TextView titleName;
    private MyListView bankList;

    /**
     * Holds the orders on screen. A refresh replaces the object and a load-more appends to it, so
     * the adapter is handed the current list on every update.
     */
    private List<BankOrderData> bankOrderData = new ArrayList<>();
    private BankAdapter bankAdapter;
    /**
     * One-based page sent in the request's page parameter; for example, after two load-mores from
     * a refresh it is 3 and the request asks for page=3.
     */
    private int page = 1;

    /**
     * Index into bankOrderData of the last tapped order, read again in onActivityResult.
     */
    private int realPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_list);

        titleName = (TextView) findViewById(R.id.titleName);
        titleName.setText("代付任务");

        ImageView goBack = (ImageView) findViewById(R.id.goBack);
        goBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        bankList = (MyListView) findViewById(R.id.bankList);
        bankList.setOnRefreshListener(new MyListView.OnRefreshListener() {
            @Override
            public void setRefreshing() {
                // Refresh restarts at page 1 and also reloads the count shown in the title.
                page = 1;
                getData(false);
                getDataCount();
            }

            @Override
            public void setLoading() {
                // Advanced before the request; getData's error path decrements it so the same page
                // is requested on the next attempt.
                page++;
                getData(true);
            }
        });
        bankList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // skip the list's header rows
                realPosition = position - 2;

                Intent intent = new Intent(PayListActivity.this, BankExtractLogActivity.class);
                intent.putExtra("adminView", bankOrderData.get(realPosition).getUid());
                intent.putExtra("oid", bankOrderData.get(realPosition).getOid());
                // Request code 0 is the only code onActivityResult acts on.
                startActivityForResult(intent, 0);
            }
        });

        getData(false);
        getDataCount();
    }

    private void getData(final boolean isLoadMore) {
        HTTP.onRequest(new Request.Builder()
                .url("https://api.taskapp.example/plugin.php?id=yz_bank:index&mobile=2&page=" + page)
                .build(), new HTTP.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                // Undo the load-more page increment and stop whichever indicator this request
                // started.
                if (isLoadMore) page--;
                if (isLoadMore) bankList.setLoadComplete();
                else bankList.setRefreshComplete();
                Toast.makeText(PayListActivity.this, "网络链接失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String s) throws IOException {
                if (isLoadMore) {
                    // Appending keeps earlier pages; a refresh instead swaps in the newly parsed
                    // first page.
                    bankOrderData.addAll(JSON.parseArray(s, BankOrderData.class));
                } else {
                    bankOrderData = JSON.parseArray(s, BankOrderData.class);
                }

                setAdapter(isLoadMore);
            }
        });
    }

    private void getDataCount() {
        HTTP.onRequest(new Request.Builder()
                .url("https://api.taskapp.example/plugin.php?id=yz_bank:index&ac=count&mobile=2")
                .build(), new HTTP.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {

            }

            @Override
            public void onSuccess(Call call, String s) throws IOException {
                MessageEntity messageEntity = JSON.parseObject(s, MessageEntity.class);

                // The title gains a count only on a "success" reply, with messagestr in
                // parentheses, e.g. a messagestr of 5 appends "(5)"; failures leave the title
                // unchanged.
                if (messageEntity.getMessageval().equals("success")) {
                    titleName.setText(
                            "代付任务" + "(" + messageEntity.getMessagestr() + ")"
                    );
                }
            }
        });
    }

    private void setAdapter(boolean isLoadMore) {
        // The first result sets up the empty view, header and adapter; later results only update
        // the data and end the refresh or load indicator.
        if (bankAdapter == null) {
            // The empty view is added to the list's parent so it can stand in for the list when
            // there are no orders.
            View view = View.inflate(this, R.layout.common_empty, null);
            view.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT
            ));
            ((ViewGroup) bankList.getParent()).addView(view);
            bankList.setEmptyView(view);

            View header = View.inflate(this, R.layout.list_header_bank, null);
            // Passing false makes the header non-selectable.
            bankList.addHeaderView(header, null, false);

            bankAdapter = new BankAdapter(this, bankOrderData);
            bankList.setAdapter(bankAdapter);
        } else {
            bankAdapter.updateAdapter(bankOrderData);

            if (isLoadMore) bankList.setLoadComplete();
            else bankList.setRefreshComplete();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {

        // Only an OK result carrying data from the detail screen updates the list.
        if (requestCode == 0 && resultCode == RESULT_OK && data != null) {
            String status = data.getStringExtra("status");

            if (status != null && bankOrderData != null) {
                // The returned status is written to the order tapped last, then the adapter
                // redraws.
                bankOrderData.get(realPosition).setStatus(status);
                bankAdapter.updateAdapter(bankOrderData);
            }
        }
    }
}
