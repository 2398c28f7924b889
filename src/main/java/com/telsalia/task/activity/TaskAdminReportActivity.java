/*
 * Lists dispute reports in a pull-to-refresh list with load-more paging, and opens each report in
 * TaskAdminViewActivity. getData posts the current page with a filter and either replaces or
 * extends adminReportData. The filter is mode and who from the launching intent, or mode "all"
 * when no mode was passed. setAdapter then creates the adapter on the first call, or updates it
 * and ends the pending refresh or load indicator. The item click stores realPosition before
 * opening the detail screen, so onActivityResult can either patch that one row or reload from page
 * 1.
 */
package com.telsalia.task.activity;

import android.animation.AnimatorInflater;
import android.animation.StateListAnimator;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.telsalia.task.R;
import com.telsalia.task.adapter.TaskReportAdapter;
import com.telsalia.task.base.Function;
import com.telsalia.task.base.HTTP;
import com.telsalia.task.base.MyApplication;
import com.telsalia.task.data.TaskRewardData;
import com.telsalia.task.data.UserProfileData;
import com.telsalia.task.view.MyListView;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class TaskAdminReportActivity extends AppCompatActivity {

    private MyListView adminReportList;
    private TaskReportAdapter adminReportAdapter;
    private List<TaskRewardData> adminReportData;

    private UserProfileData userProfileData;

    /**
     * A 1-based page number read into the URL when the request is built. A refresh resets it to 1,
     * load-more increments it before the request, and a failed load-more rolls it back.
     */
    private int page = 1;
    /**
     * Index into adminReportData of the row last opened, read by onActivityResult to update that
     * row.
     */
    private int realPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_admin_report);
        Function.setStatusBarColor(this, "#7d96ff");

        AppBarLayout mAppBar = (AppBarLayout) findViewById(R.id.mAppBar);
        // StateListAnimator exists only from API 21, so older devices keep the default app bar
        // elevation.
        if (Build.VERSION.SDK_INT >= 21) {
            StateListAnimator stateListAnimator =
                    AnimatorInflater.loadStateListAnimator(this, R.animator.appbar_elevation);
            mAppBar.setStateListAnimator(stateListAnimator);
        }
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // Not null here, because setSupportActionBar was just given the toolbar.
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        TextView titleName = (TextView) findViewById(R.id.titleName);
        titleName.setText("纠纷现场");

        adminReportList = (MyListView) findViewById(R.id.adminReportList);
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
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // the list has a header row before the data items
                realPosition = position - 1;
                // For example, tapping position 1, the first data row, reads adminReportData index
                // 0.
                Intent intent = new Intent(TaskAdminReportActivity.this,
                        TaskAdminViewActivity.class);
                intent.putExtra("openType", "report");
                intent.putExtra("reason", adminReportData.get(realPosition).getReason());
                intent.putExtra("tid", adminReportData.get(realPosition).getTid());
                intent.putExtra("lid", adminReportData.get(realPosition).getLid());
                // Request code 0 is the one onActivityResult checks.
                startActivityForResult(intent, 0);
            }
        });

        getData(false);
    }

    public void getData(final boolean isLoadMore) {
        RequestBody formBody;
        String mode = getIntent().getStringExtra("mode");
        // A mode extra from the launching intent narrows the list and is sent together with the
        // who extra. Without it, all reports are requested.
        if (mode != null) {
            String who = getIntent().getStringExtra("who");
            formBody = new FormBody.Builder()
                    .add("mode", mode)
                    .add("who", who)
                    .build();
        } else {
            formBody = new FormBody.Builder()
                    .add("mode", "all")
                    .build();
        }
        final Request request = new Request.Builder()
                .url("https://api.service.example/plugin.php?id=yz_task:index&ac=reports&mobile=2&page=" + page)
                .post(formBody)
                .build();
        HTTP.onRequest(request, new HTTP.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                if (isLoadMore) {
                    // Undoes the increment from setLoading so the next scroll asks for the same
                    // page again. For example, if page 3 fails, page goes back to 2 and the next
                    // load-more requests 3.
                    page--;
                }
                // setAdapter is still called on failure so the list's refresh or loading indicator
                // is ended.
                setAdapter(isLoadMore);
                Toast.makeText(TaskAdminReportActivity.this, "网络链接失败！", Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onSuccess(Call call, String data) throws IOException {
                if (isLoadMore) {
                    // Appending needs a list already set by an earlier non-load-more success.
                    adminReportData.addAll(JSON.parseArray(data, TaskRewardData.class));
                } else {
                    // A refresh replaces the whole list with the first page.
                    adminReportData = JSON.parseArray(data, TaskRewardData.class);
                }
                setAdapter(isLoadMore);
            }
        });
    }

    private void setAdapter(boolean isLoadMore) {
        // Read again on every call, so the adapter gets the profile the application holds now.
        userProfileData = ((MyApplication) getApplication()).getUserProfileData();
        // The first call attaches an empty-state view to the list's parent and creates the
        // adapter. Later calls update the adapter and end whichever indicator isLoadMore names.
        if (adminReportAdapter == null) {
            @SuppressLint("InflateParams")
            View emptyView = View.inflate(this, R.layout.common_empty, null);
            LinearLayout.LayoutParams emptyParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            ((ViewGroup) adminReportList.getParent()).addView(emptyView, emptyParams);
            adminReportList.setEmptyView(emptyView);
            adminReportAdapter = new TaskReportAdapter(this, adminReportData, userProfileData, "all");
            adminReportList.setAdapter(adminReportAdapter);
        } else {
            adminReportAdapter.updateAdapter(adminReportData, userProfileData, "all");
            if (isLoadMore) {
                adminReportList.setLoadComplete();
            } else {
                adminReportList.setRefreshComplete();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode == 0) {
            if (resultCode == RESULT_OK && data != null) {
                String refresh = data.getStringExtra("refresh");
                if (refresh != null) {
                    // "close" reloads everything from page 1. Any other non-null value becomes the
                    // service value of the row that was opened, and only that row changes before
                    // the adapter redraws.
                    if (refresh.equals("close")) {
                        page = 1;
                        getData(false);
                    } else {
                        if (adminReportData != null) {
                            adminReportData.get(realPosition).setService(refresh);
                            adminReportAdapter.updateAdapter(adminReportData, userProfileData,
                                    "all");
                        }
                    }
                }
            }
        }
    }

}
