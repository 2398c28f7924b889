/*
 * Shows the queue of tasks waiting for audit, split into normal and fast tabs, with
 * pull-to-refresh and load-more paging. Each row opens the task in TaskAdminViewActivity in audit
 * mode. getListData fetches a page for the current mode, replaces or extends taskListData, and
 * hands it to setAdapter. Each successful fetch also calls getDataCount, which puts the pending
 * count and the oldest task's wait in minutes into the title. When a task comes back from audit
 * with RESULT_OK, it is removed from the local list instead of reloading. mode, page, realPosition
 * and taskListData are shared by the tab listener, the list listeners and the result handler.
 */
package com.telsalia.task.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.telsalia.task.R;
import com.telsalia.task.adapter.TaskListAdapter;
import com.telsalia.task.base.HTTP;
import com.telsalia.task.data.TaskRewardData;
import com.telsalia.task.entity.MessageEntity;
import com.telsalia.task.view.MyListView;

import java.io.IOException;
import java.util.Calendar;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

public class TaskAdminTaskActivity extends AppCompatActivity
        implements View.OnClickListener {

    private TextView titleName;
    private MyListView taskList;
    private TaskListAdapter taskListAdapter;
    private List<TaskRewardData> taskListData;
    private RadioGroup tabAuditGroup;
    /**
     * The two radio tabs; the selected one gets a rounded white background.
     */
    private RadioButton tabNormal, tabFast;

    private int realPosition;
    /**
     * Sent as the mode parameter in both the list and count requests. It is changed only by the
     * tab listener.
     */
    private String mode = "normal";
    /**
     * A 1-based page: reset to 1 on refresh or tab change, incremented before load-more, and
     * decremented again if that load fails.
     */
    private int page = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_admin_task);

        titleName = (TextView) findViewById(R.id.titleName);
        titleName.setText("审核列表");
        ImageView goBack = (ImageView) findViewById(R.id.goBack);
        goBack.setOnClickListener(TaskAdminTaskActivity.this);

        taskList = (MyListView) findViewById(R.id.taskList);
        taskList.setOnRefreshListener(new MyListView.OnRefreshListener() {
            @Override
            public void setRefreshing() {
                page = 1;
                getListData(false);
                // Requests the count right away. getListData's success path requests it again once
                // the new list has arrived.
                getDataCount();
            }
            @Override
            public void setLoading() {
                page++;
                getListData(true);
            }
        });
        taskList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // the list has a header row before the data items
                realPosition = position - 1;
                // For example, position 1, the first data row, opens taskListData index 0.
                Intent intent = new Intent(TaskAdminTaskActivity.this,
                        TaskAdminViewActivity.class);
                intent.putExtra("openType", "audit");
                intent.putExtra("tid", taskListData.get(realPosition).getTid());
                startActivityForResult(intent, 0);
            }
        });

        tabAuditGroup = (RadioGroup) findViewById(R.id.tabAuditGroup);
        tabNormal = (RadioButton) findViewById(R.id.tabNormal);
        tabFast = (RadioButton) findViewById(R.id.tabFast);
        tabAuditGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, @IdRes int id) {
                // A tab change sets mode, swaps the highlight and reloads from page 1, replacing
                // the list with the other mode's tasks. Background resource 0 clears the
                // unselected tab.
                switch (id) {
                    case R.id.tabNormal:
                        mode = "normal";
                        tabNormal.setBackgroundResource(R.drawable.radius_white_5);
                        tabFast.setBackgroundResource(0);
                        page = 1;
                        getListData(false);
                        break;
                    case R.id.tabFast:
                        mode = "fast";
                        tabNormal.setBackgroundResource(0);
                        tabFast.setBackgroundResource(R.drawable.radius_white_5);
                        page = 1;
                        getListData(false);
                        break;
                }
            }
        });
        // Checking the normal tab fires the listener above, which makes the first list request.
        // onCreate starts no other load.
        tabNormal.setChecked(true);

    }

    private void getListData(final boolean isLoadMore) {
        final Request request = new Request.Builder()
                .url("https://api.service.example/plugin.php?id=yz_task:index&ac=list&mobile=2" +
                        "&page=" + page + "&order=audit&mode=" + mode)
                .build();
        HTTP.onRequest(request, new HTTP.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                if (isLoadMore) {
                    page--;
                }
                setAdapter(isLoadMore);
                Toast.makeText(TaskAdminTaskActivity.this, "网络链接失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String data) throws IOException {
                // The title count is refreshed after every successful page, including load-more
                // pages.
                getDataCount();
                if (isLoadMore) {
                    taskListData.addAll(JSON.parseArray(data, TaskRewardData.class));
                } else {
                    taskListData = JSON.parseArray(data, TaskRewardData.class);
                }
                setAdapter(isLoadMore);
            }
        });
    }

    private void getDataCount() {
        final Request request = new Request.Builder()
                .url("https://api.service.example/plugin.php?id=yz_task:index&ac=list&mobile=2" +
                        "&page=" + page + "&order=audit&mode=" + mode + "&t=count")
                .build();
        HTTP.onRequest(request, new HTTP.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {}
            @Override
            public void onSuccess(Call call, String data) throws IOException {
                MessageEntity entity = JSON.parseObject(data, MessageEntity.class);
                // The title changes only when the reply is "success" and at least one task is
                // loaded. Otherwise it is left as it was and only a debug line is logged.
                if (entity.getMessageval().equals("success")) {
                    if (taskListData != null && taskListData.size() > 0) {
                        // minutes the oldest pending task has been waiting
                        long startTime = Integer.valueOf(taskListData.get(0).getDateline());
                        long nowTime = Calendar.getInstance().getTimeInMillis() / 1000;
                        long min = (nowTime - startTime) / 60;
                        titleName.setText("审核列表("+ entity.getMessagestr() +"个)，最长等待("+ min
                                +"分)");
                    } else {
                        Log.d("tag", "onSuccess: ?");
                    }
                }
            }
        });
    }

    private void setAdapter(boolean isLoadMore) {
        if (taskListAdapter == null) {
            @SuppressLint("InflateParams")
            View emptyView = View.inflate(this, R.layout.common_empty, null);
            // The layout params are set on the view itself because addView is called without
            // params.
            emptyView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            ((ViewGroup) taskList.getParent()).addView(emptyView);
            taskList.setEmptyView(emptyView);
            // "reward" is passed the same way when the adapter is created and when it is updated.
            taskListAdapter = new TaskListAdapter(this, taskListData, "reward");
            taskList.setAdapter(taskListAdapter);
        } else {
            taskListAdapter.updateAdapter(taskListData, "reward");
            if (isLoadMore) {
                taskList.setLoadComplete();
            } else {
                taskList.setRefreshComplete();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode == 0) {
            // RESULT_OK means the opened task was handled, so the row at realPosition from the
            // last click is dropped and the list redrawn without a new request.
            if (resultCode == RESULT_OK) {
                taskListData.remove(realPosition);
                taskListAdapter.updateAdapter(taskListData, "reward");
            }
        }
    }

    @Override
    public void onClick(View view) {
        // Only the back arrow is registered with this listener.
        switch (view.getId()) {
            case R.id.goBack:
                finish();
                break;
        }
    }

}
