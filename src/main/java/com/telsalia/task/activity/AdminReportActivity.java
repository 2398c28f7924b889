/*
 * Shows a paged list of reported disputes and opens a detail screen for a tapped entry.
 * Pull-to-refresh reloads page 1 and scroll loading appends the next page. getData builds a POST
 * body from the launching intent's "mode" and "who" extras, or sends mode "all" alone, requests
 * the current page, and passes the parsed list to setAdapter. setAdapter creates the adapter and
 * empty view on its first call; on later calls it updates the adapter and ends the list's refresh
 * or load state. The page counter, the data list and realPosition are shared by the listeners, the
 * network callbacks and onActivityResult, which either reloads from page 1 or updates the tapped
 * row.
 */
package com.telsalia.task.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.telsalia.task.R;
import com.telsalia.task.adapter.TaskReportAdapter;
import com.telsalia.task.base.ApiUtils;
import com.telsalia.task.base.Function;
import com.telsalia.task.base.MyApplication;
import com.telsalia.task.data.TaskRewardData;
import com.telsalia.task.data.UserProfileData;
import com.telsalia.task.view.CommonToolbar;
import com.telsalia.task.view.MyListView;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;

public class AdminReportActivity extends AppCompatActivity {

    /**
     * Page number sent in the query string. It starts at 1, is reset to 1 on refresh, is raised
     * before a load-more request and is lowered again if that request fails.
     */
    private int page = 1;
    private MyListView adminReportList;
    private List<TaskRewardData> adminReportData;
    private TaskReportAdapter adminReportAdapter;
    private UserProfileData userProfileData;
    /**
     * Index into adminReportData of the last tapped row, kept so onActivityResult can change the
     * same entry when the detail screen returns.
     */
    private int realPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_report);
        Function.setStatusBarColor(this, "FULLSCREEN");
        CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "");
        toolbar.setTitle("纠纷现场");
        adminReportList = findViewById(R.id.adminReportList);
        // Refresh resets to page 1 and replaces the list, while loading raises the page and
        // appends to it, so after two loads page is 3 and the third page is fetched.
        adminReportList.setOnRefreshListener(new MyListView.OnRefreshListener() {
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
        adminReportList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 减去头部的1个控件
                realPosition = position - 1;
                // The detail screen gets the row's reason, tid and lid and is started with request
                // code 0, which onActivityResult checks for.
                Intent viewIntent = new Intent(AdminReportActivity.this, AdminViewActivity.class);
                viewIntent.putExtra("openType", "report");
                viewIntent.putExtra("reason", adminReportData.get(realPosition).getReason());
                viewIntent.putExtra("tid", adminReportData.get(realPosition).getTid());
                viewIntent.putExtra("lid", adminReportData.get(realPosition).getLid());
                startActivityForResult(viewIntent, 0);
            }
        });
        // First load of page 1 in replace mode; setAdapter builds the adapter when this response
        // arrives.
        getData(false);
    }

    public void getData(final boolean isMore) {
        // The filter is read from the starting intent on every request; "who" is added only when
        // "mode" is present.
        String mode = getIntent().getStringExtra("mode");

        FormBody body;
        if (mode != null) {
            String who = getIntent().getStringExtra("who");
            body = new FormBody.Builder()
                    .add("mode", mode)
                    .add("who", who)
                    .build();
        } else {
            body = new FormBody.Builder()
                    .add("mode", "all")
                    .build();
        }

        // The page goes in the query string and the filter goes in the POST body.
        Request request = new Request.Builder()
                .url("https://api.taskhub.example/plugin.php?id=yz_task:index&ac=reports&mobile=2&page=" + page)
                .post(body)
                .build();

        ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                // Undoes the increment made in setLoading so the next load-more asks for the same
                // page again; a failed refresh leaves page at 1.
                if (isMore) {
                    page -= 1;
                }
                // setAdapter also runs on failure so the list leaves its loading or refreshing
                // state.
                setAdapter(isMore);
                Toast.makeText(AdminReportActivity.this, "网络链接失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String response) throws IOException {
                // Load-more appends the parsed page to the current list; a refresh replaces the
                // list reference with the newly parsed one.
                if (isMore) {
                    adminReportData.addAll(JSON.parseArray(response, TaskRewardData.class));
                } else {
                    adminReportData = JSON.parseArray(response, TaskRewardData.class);
                }
                setAdapter(isMore);
            }
        });
    }

    private void setAdapter(boolean isMore) {

        // The profile is read from the application on each call and passed to the adapter with
        // every update.
        userProfileData = ((MyApplication) getApplication()).getUserProfile();

        // First call only: the empty layout is inflated, added to the list's parent at full size
        // and set as the empty view, then the adapter is built. Later calls reuse the adapter and
        // end the load or refresh indicator that matches isMore.
        if (adminReportAdapter == null) {
            View emptyView = View.inflate(this, R.layout.common_empty, null);
            ViewGroup.LayoutParams emptyParams = new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            ((ViewGroup) adminReportList.getParent()).addView(emptyView, emptyParams);
            adminReportList.setEmptyView(emptyView);
            adminReportAdapter = new TaskReportAdapter(AdminReportActivity.this,
                    adminReportData, userProfileData, "all");
            adminReportList.setAdapter(adminReportAdapter);
        } else {
            adminReportAdapter.updateAdapter(adminReportData, userProfileData, "all");
            if (isMore) {
                adminReportList.setLoadComplete();
            } else {
                adminReportList.setRefreshComplete();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only results from the detail screen (request 0) that are RESULT_OK and carry data are
        // handled.
        if (requestCode == 0 && resultCode == RESULT_OK && data != null) {
            String refresh = data.getStringExtra("refresh");
            if (refresh != null) {
                // "close" reloads from page 1. Any other value is stored as the tapped row's
                // service field and the adapter is redrawn without a network request.
                if (refresh.equals("close")) {
                    page = 1;
                    getData(false);
                } else {
                    if (adminReportData != null) {
                        adminReportData.get(realPosition).setService(refresh);
                        adminReportAdapter.updateAdapter(adminReportData, userProfileData, "all");
                    }
                }
            }
        }
    }
}
