/*
 * Lists tasks waiting for audit, filtered by a tab (all, even, fast or odd), with pull-to-refresh
 * and load-more paging. The toolbar title shows how many tasks are pending and how long the first
 * listed task has waited. getListData fetches a page by GET, with the page, order=audit and the
 * current mode in the query, and then setAdapter creates or updates the adapter. Each successful
 * fetch also calls getDataCount, which queries the same endpoint with t=count. Tapping a row opens
 * the audit detail screen, and an OK result removes that row locally. page, mode, realPosition and
 * taskListData are shared by the listeners, the network callbacks and onActivityResult.
 */
package com.telsalia.task.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.telsalia.task.R;
import com.telsalia.task.activity.tasklist.TaskListAdapter;
import com.telsalia.task.base.ApiUtils;
import com.telsalia.task.base.Function;
import com.telsalia.task.data.TaskRewardData;
import com.telsalia.task.entity.MessageEntity;
import com.telsalia.task.view.CommonToolbar;
import com.telsalia.task.view.MyListView;

import java.io.IOException;
import java.util.Calendar;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

public class AdminTaskActivity extends AppCompatActivity implements View.OnClickListener {

    private CommonToolbar toolbar;
    private MyListView taskList;
    private TaskListAdapter taskListAdapter;
    private List<TaskRewardData> taskListData;

    /**
     * Page sent in the query. It is reset to 1 on refresh or tab change, raised before load-more
     * and lowered again if that request fails.
     */
    private int page = 1;
    /**
     * Index of the tapped row; onActivityResult removes the entry at this index.
     */
    private int realPosition;
    /**
     * Value sent as the mode query parameter, set by the radio tabs and starting as "all".
     */
    private String mode = "all";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_task);
        Function.setStatusBarColor(this, "FULLSCREEN");
        toolbar = findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "");
        toolbar.setTitle("审核列表");
        taskList = findViewById(R.id.taskList);
        taskList.setOnRefreshListener(new MyListView.OnRefreshListener() {
            @Override
            public void setRefreshing() {
                page = 1;
                // 刷新审核任务的剩余数量
                getListData(false);
                getDataCount();
            }

            // Raises the page and appends, so a second load after the first page asks for page 2.
            @Override
            public void setLoading() {
                page++;
                getListData(true);
            }
        });
        taskList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 减去头部的1个控件
                realPosition = position - 1;
                // Only the tid is passed, with openType "audit", and the screen is started with
                // request code 0, which onActivityResult checks for.
                Intent viewIntent = new Intent(AdminTaskActivity.this, AdminViewActivity.class);
                viewIntent.putExtra("openType", "audit");
                viewIntent.putExtra("tid", taskListData.get(realPosition).getTid());
                startActivityForResult(viewIntent, 0);
            }
        });

        RadioGroup mGroup = findViewById(R.id.tabAuditGroup);
        // Each tab change sets mode and reloads page 1 in replace mode. A checkedId outside the
        // four tabs leaves mode unchanged but still reloads.
        mGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                switch (checkedId) {
                    case R.id.tabAll:
                        mode = "all";
                        break;
                    case R.id.tabEven:
                        mode = "even";
                        break;
                    case R.id.tabFast:
                        mode = "fast";
                        break;
                    case R.id.tabOdd:
                        mode = "odd";
                        break;
                }
                page = 1;
                getListData(false);
            }
        });

        // Checking the All tab fires the group listener above if the tab was not already checked,
        // and that listener makes the first load; onCreate makes no other request.
        RadioButton tabAll = findViewById(R.id.tabAll);
        tabAll.setChecked(true);
    }

    /**
     * 获取审核任务列表
     */
    private void getListData(final boolean isMore) {

        // GET with no body, so the page and the filter are sent entirely in the query string.
        Request request = new Request.Builder()
                .url("https://api.taskhub.example/plugin.php?id=yz_task:index&ac=list&mobile=2&page="
                        + page + "&order=audit&mode=" + mode)
                .build();

        ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                // Undoes the increment from setLoading so the next load-more asks for the same
                // page again.
                if (isMore) {
                    page -= 1;
                }
                setAdapter(isMore);
                Toast.makeText(AdminTaskActivity.this, "网络链接失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String response) throws IOException {
                // 顺便刷新待审和等待时长
                getDataCount();

                // Load-more appends the parsed page; refresh and tab changes replace the list
                // reference.
                if (isMore) {
                    taskListData.addAll(JSON.parseArray(response, TaskRewardData.class));
                } else {
                    taskListData = JSON.parseArray(response, TaskRewardData.class);
                }
                setAdapter(isMore);
            }
        });
    }

    /**
     * 获取待审核任务的数量和等待时长
     */
    private void getDataCount() {
        // Same query as the list with t=count added; the reply is parsed as a message whose string
        // is shown as the pending count.
        Request request = new Request.Builder()
                .url("https://api.taskhub.example/plugin.php?id=yz_task:index&ac=list&mobile=2&page="
                        + page + "&order=audit&mode=" + mode + "&t=count")
                .build();

        ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {
            // Failures are ignored, so the title keeps its previous text.
            @Override
            public void onError(Call call, IOException e) {

            }

            @Override
            public void onSuccess(Call call, String response) throws IOException {
                MessageEntity messageData = JSON.parseObject(response, MessageEntity.class);
                // The title changes only when the reply says "success" and at least one row is
                // loaded, because the wait time is taken from the first row.
                if (messageData.getMessageval().equals("success")) {
                    if (taskListData != null && taskListData.size() > 0) {
                        // The wait is the current time in seconds minus the first row's dateline
                        // parsed as an integer. For example, a current time of 1000 and a dateline
                        // of 400 give 600 seconds, shown as 10 minutes by integer division by 60.
                        long currentTimestamp = Calendar.getInstance().getTimeInMillis() / 1000;
                        long time = currentTimestamp
                                - Integer.valueOf(taskListData.get(0).getDateline());
                        toolbar.setTitle("待审" + "(" + messageData.getMessagestr() + "个)，"
                                + "已等待" + "(" + time / 60 + "分)");
                    } else {
                        Log.d("tag", "onSuccess: ?");
                    }
                }
            }
        });
    }

    private void setAdapter(boolean isMore) {
        // First call only: a full-size empty view is added to the list's parent and registered,
        // then the adapter is built. Later calls update the adapter and end the indicator that
        // matches isMore.
        if (taskListAdapter == null) {
            View emptyView = View.inflate(this, R.layout.common_empty, null);
            ViewGroup.LayoutParams emptyParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            emptyView.setLayoutParams(emptyParams);
            ((ViewGroup) taskList.getParent()).addView(emptyView);
            taskList.setEmptyView(emptyView);
            taskListAdapter = new TaskListAdapter(AdminTaskActivity.this, taskListData, "reward");
            taskList.setAdapter(taskListAdapter);
        } else {
            taskListAdapter.updateAdapter(taskListData, "reward");
            if (isMore) {
                taskList.setLoadComplete();
            } else {
                taskList.setRefreshComplete();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // On an OK result from the detail screen, the audited row is removed at realPosition and
        // the adapter is redrawn without fetching again; the returned intent is not read.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            // 处理后删除数据并刷新页面
            taskListData.remove(realPosition);
            taskListAdapter.updateAdapter(taskListData, "reward");
        }
    }

    @Override
    public void onClick(View view) {
        // Only the goBack view is handled, and it closes the screen; other ids are ignored.
        switch (view.getId()) {
            case R.id.goBack:
                finish();
                break;
        }
    }
}
