/*
 * Lists the user's deposit records page by page and lets the user withdraw one. Pull-to-refresh
 * resets page to 1 and load-more increments it. setAdapter builds the adapter on the first
 * response, replaces the list on page 1, or appends later pages, rolling page back when a later
 * page comes back empty. Tapping a row opens a withdrawal dialog for that index. On success the
 * record is marked withdrawn in place and the list redraws without a refetch.
 */
package com.telsalia.task.activity.bank;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.telsalia.task.R;
import com.telsalia.task.base.ApiError;
import com.telsalia.task.base.ApiUtils;
import com.telsalia.task.base.Function;
import com.telsalia.task.base.Jump;
import com.telsalia.task.data.UserProfileData;
import com.telsalia.task.entity.MsgBean;
import com.telsalia.task.view.CommonToolbar;
import com.telsalia.task.view.SwipeRefreshView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BankLogActivity extends AppCompatActivity {

    private ListView logList;
    private SwipeRefreshView swipeRefresh;
    private BankAdapter logAdapter;
    private List<BankData> logData;
    /**
     * The 1-based page number most recently requested from the server.
     */
    private int page = 1;
    private AlertDialog outDialog;
    private View outView;
    /**
     * Index of the last tapped row. showOutDialog and outAction receive it as their own parameter.
     */
    private int realPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_log);
        Function.setStatusBarColor(this, "FULLSCREEN");

        CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "#1c180f");
        toolbar.setTitle("理财列表");

        logList = findViewById(R.id.logList);
        logList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                realPosition = i;
                showOutDialog(realPosition);
            }
        });
        swipeRefresh = findViewById(R.id.swipeRefresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                getListData();
            }
        });
        swipeRefresh.setOnLoadMoreListener(new SwipeRefreshView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Incremented before the request. setAdapter or stopAfterFailure adjusts it when
                // the page yields nothing.
                page++;
                getListData();
            }
        });

        getListData();
    }

    private void getListData() {
        Map<String, String> map = new HashMap<>();
        map.put("ac", "list");
        map.put("page", String.valueOf(page));

        ApiUtils.post("https://api.example/plugin.php?id=yz_bank:deposit&mobile=2", map, new ApiUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {}

            @Override
            public void onSuccess(String jsonString) {
                List<BankData> bankData = JSON.parseArray(jsonString, BankData.class);
                setAdapter(bankData);
            }

            @Override
            public void onFailure(int errorCode) {
                ApiError.showError(BankLogActivity.this, errorCode);
                // A failure before any adapter exists still installs one, with an empty list, and
                // marks loading as ended.
                if (logAdapter == null) {
                    setAdapter(null);
                } else {
                    // The returned value replaces page, so the refresh view decides which page to
                    // keep after the failed load.
                    page = swipeRefresh.stopAfterFailure(page);
                }
            }
        });
    }

    private void setAdapter(List<BankData> data) {
        if (logAdapter == null) {
            // On the first response the adapter is built from this list, and logData refers to the
            // same list object.
            logData = data;
            logAdapter = new BankAdapter(this, logData);
            logList.setAdapter(logAdapter);
            if (data == null || data.size() == 0) {
                swipeRefresh.setLoadEnd(true);
            }
        } else {
            // Page 1 with an existing adapter means a refresh. The list is replaced, load-more is
            // re-enabled only if rows came back, and the refresh spinner stops.
            if (page == 1) {
                logData = data;
                logAdapter.updateAdapter(data);
                if (data != null && data.size() > 0) {
                    swipeRefresh.setLoadEnd(false);
                } else {
                    swipeRefresh.setLoadEnd(true);
                }
                swipeRefresh.setRefreshing(false);
            } else {
                if (data != null && data.size() > 0) {
                    // Appends to logData, the list passed to the adapter earlier, then hands it
                    // back to force a redraw.
                    logData.addAll(data);
                    logAdapter.updateAdapter(logData);
                    swipeRefresh.setLoadEnd(false);
                } else {
                    // An empty later page undoes the increment. For example, an empty page 3 sets
                    // page back to 2, so the next load-more asks for page 3 again. It also marks
                    // the end of the data.
                    page--;
                    swipeRefresh.setLoadEnd(true);
                }
                swipeRefresh.setLoading(false);
            }
        }
    }

    private void showOutDialog(final int position) {
        if (outDialog == null) {
            // Reuses the deposit dialog layout, retitled for withdrawal. It is built once,
            // together with its close button.
            outView = View.inflate(this, R.layout.dialog_bank_despoit, null);
            TextView title = outView.findViewById(R.id.title);
            title.setText("定期取出");
            ImageView btnClose = outView.findViewById(R.id.btnClose);
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    outDialog.dismiss();
                }
            });
            outDialog = new AlertDialog.Builder(this).setView(outView).create();
        }

        EditText outMoney = outView.findViewById(R.id.putMoney);
        outMoney.setEnabled(false);
        // The amount field is disabled and its hint shows the payout: the deposit money plus the
        // total income, as floats. For example, "100" and "2.5" give 102.5.
        outMoney.setHint("取出可获得" + (Float.valueOf(logData.get(position).getMoney()) + Float.valueOf(logData.get(position).getAllIncome())) + "元");
        TextView btnConfirm = outView.findViewById(R.id.btnConfirm);
        btnConfirm.setText("确认取出");
        // Replaced each time the dialog is shown so the confirm button acts on the row tapped this
        // time.
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                outAction(position);
            }
        });

        outDialog.show();
    }

    private void outAction(final int position) {
        UserProfileData userProfile = Function.getUserProfile(this);
        // Same login check as for deposits: no profile, or a member_uid of "0", leads to login
        // verification.
        if (userProfile != null && !userProfile.getVariables().getMember_uid().equals("0")) {
            Map<String, String> map = new HashMap<>();
            map.put("ac", "out");
            map.put("orderid", logData.get(position).getId());
            map.put("formhash", userProfile.getVariables().getFormhash());
            map.put("subout", "true");

            ApiUtils.post("https://api.example/plugin.php?id=yz_bank:deposit&mobile=2", map, new ApiUtils.onDisposeListener() {
                @Override
                public void onBefore(String url) {}

                @Override
                public void onSuccess(String jsonString) {
                    MsgBean msgBean = JSON.parseObject(jsonString, MsgBean.class);
                    if (msgBean.getCode().equals("success")) {
                        Function.toast(BankLogActivity.this, msgBean.getMsg());
                        // Marks the record withdrawn locally so BankAdapter draws it in the
                        // withdrawn style without a new list request.
                        logData.get(position).setUlock("1");
                        logAdapter.updateAdapter(logData);
                        outDialog.dismiss();
                    } else {
                        ApiError.showMsg(BankLogActivity.this, msgBean.getCode(), msgBean.getMsg());
                    }
                }

                @Override
                public void onFailure(int errorCode) {
                    ApiError.showError(BankLogActivity.this, errorCode);
                }
            });
        } else {
            Jump.loginVerify(this);
        }
    }
}
