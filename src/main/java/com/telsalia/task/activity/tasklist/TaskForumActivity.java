/*
 * Lists forum promotion tasks in a pull-to-refresh ListView that loads more pages on demand. A
 * header of forum category blocks is built once from the first response. getListData requests the
 * current page and hands the task rows to setAdapter, which builds the list or replaces or appends
 * rows depending on page. Tapping a task opens TaskViewActivity for a result. If that result
 * carries a credit requirement, a confirm dialog offers to switch to simple tasks in
 * TaskListActivity.
 */
package com.telsalia.task.activity.tasklist;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.telsalia.task.R;
import com.telsalia.task.activity.TaskViewActivity;
import com.telsalia.task.base.ApiError;
import com.telsalia.task.base.ApiUtils;
import com.telsalia.task.base.Function;
import com.telsalia.task.base.MyApplication;
import com.telsalia.task.data.TaskRewardData;
import com.telsalia.task.data.UserProfileData;
import com.telsalia.task.view.CommonToolbar;
import com.telsalia.task.view.SwipeRefreshView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskForumActivity extends AppCompatActivity {

    private SwipeRefreshView swipeRefresh;
    private ListView taskList;
    private AlertDialog confirmDialog;
    private TextView confirmDialogContent;

    private int page = 1;
    /**
     * The rows currently shown. List position minus 1 is the index, because the header takes
     * position 0.
     */
    private List<TaskRewardData> taskListData;
    /**
     * The last parsed response. setAdapter reads its forum list only when it builds the header for
     * the first time.
     */
    private TaskForumData taskForumData;

    private TaskListAdapter taskListAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_forum);

        Function.setStatusBarColor(this, "FULLSCREEN");

        CommonToolbar toolbar = (CommonToolbar) findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "");
        toolbar.setTitle("论坛推广");

        taskList = (ListView) findViewById(R.id.taskList);

        taskList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The header is row 0, so tapping the first task gives index 0. Request code 0 is
                // the code onActivityResult checks for.
                String taskJson = JSON.toJSONString(taskListData.get(position - 1));
                Intent intent = new Intent(TaskForumActivity.this, TaskViewActivity.class);
                intent.putExtra("taskJson", taskJson);
                startActivityForResult(intent, 0);
            }
        });

        swipeRefresh = (SwipeRefreshView) findViewById(R.id.swipeRefresh);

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
                page++;
                getListData();
            }
        });

        // First load with page 1. It ends up in the branch of setAdapter that builds the header
        // and adapter.
        getListData();
    }

    private void getListData() {
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        String url = "https://api.taskapp.example/plugin.php?id=yz_task:list&ac=forum&mobile=2";
        ApiUtils.get(url, params, new ApiUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onSuccess(String result) {
                // Each response overwrites the stored data. A null parse result leaves the list
                // untouched.
                taskForumData = JSON.parseObject(result, TaskForumData.class);
                if (taskForumData != null) {
                    setAdapter(taskForumData.getTask());
                }
            }

            @Override
            public void onFailure(int code) {
                ApiError.showError(TaskForumActivity.this, code);
                // A failure on the first load still builds the list and header with no rows and
                // marks the end. Later failures pass page to stopAfterFailure and keep the value
                // it returns.
                if (taskListAdapter == null) {
                    setAdapter(null);
                } else {
                    page = swipeRefresh.stopAfterFailure(page);
                }
            }
        });
    }


    /**
     * The first call builds the header and adapter, and later calls with page 1 replace the rows.
     * Later calls with higher pages append rows, or roll page back when nothing comes back. The
     * header is not rebuilt on later refreshes.
     */
    private void setAdapter(List<TaskRewardData> dataListData) {
        if (taskListAdapter == null) {

            View headerView = View.inflate(this, R.layout.list_header_task_forum, null);
            RecyclerView forumRecycler = (RecyclerView) headerView.findViewById(R.id.forumRecycler);
            forumRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
            // the first request may have failed, leaving no forum data
            forumRecycler.setAdapter(new TaskForumAdapter(this, taskForumData != null ? taskForumData.getForum() : null));
            taskList.addHeaderView(headerView, null, false);

            // This list reference is later extended in place by load-more, then handed back to the
            // adapter.
            this.taskListData = dataListData;
            taskListAdapter = new TaskListAdapter(this, dataListData, "task");
            taskList.setAdapter(taskListAdapter);

            if (dataListData == null || dataListData.size() == 0) {
                swipeRefresh.setLoadEnd(true);
            }

        } else {
            // Page 1 with an existing adapter means a refresh. Rows are replaced, load-end follows
            // whether the list is empty, and the refresh spinner stops.
            if (page == 1) {
                this.taskListData = dataListData;
                taskListAdapter.updateAdapter(dataListData, "task");
                if (dataListData != null && dataListData.size() > 0) {
                    swipeRefresh.setLoadEnd(false);
                } else {
                    swipeRefresh.setLoadEnd(true);
                }
                swipeRefresh.setRefreshing(false);
            } else {
                if (dataListData != null && dataListData.size() > 0) {
                    taskListData.addAll(dataListData);
                    taskListAdapter.updateAdapter(taskListData, "task");
                    swipeRefresh.setLoadEnd(false);
                } else {
                    // Example: if page 4 returns nothing, page goes back to 3, so the next
                    // load-more asks for page 4 again.
                    page--;
                    swipeRefresh.setLoadEnd(true);
                }
                // The load-more indicator stops in both outcomes.
                swipeRefresh.setLoading(false);
            }
        }
    }

    /**
     * The dialog is built once and reused, and only its text is refreshed on each call. It cannot
     * be cancelled, so it closes only through its two buttons. The positive button opens
     * TaskListActivity with order "simple".
     */
    private void showConfirmDialog(String requestCredit) {
        if (confirmDialog == null) {
            View confirmDialogView = View.inflate(this, R.layout.common_dialog_confirm, null);
            TextView negativeButton = (TextView) confirmDialogView.findViewById(R.id.negativeButton);
            TextView positiveButton = (TextView) confirmDialogView.findViewById(R.id.positiveButton);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDialog.dismiss();
                }
            });
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDialog.dismiss();
                    Intent intent = new Intent(TaskForumActivity.this, TaskListActivity.class);
                    intent.putExtra("order", "simple");
                    startActivity(intent);
                }
            });
            LinearLayout payTips = (LinearLayout) confirmDialogView.findViewById(R.id.payTips);
            // This dialog layout is shared, and the payment tips section is hidden here.
            payTips.setVisibility(View.GONE);
            confirmDialogContent = (TextView) confirmDialogView.findViewById(R.id.dialogContent);
            confirmDialog = new AlertDialog.Builder(this)
                    .setView(confirmDialogView)
                    .setCancelable(false)
                    .create();
        }
        // Takes the credit value from the first space entry of the profile the application holds.
        // A loaded profile with a non-empty space list is required.
        UserProfileData userProfile = ((MyApplication) getApplication()).getUserProfile();
        confirmDialogContent.setText(Html.fromHtml("<font color='#fc7946'>当前信誉" + userProfile.getVariables().getSpace().get(0).getCredits()
                + "只能做简单任务。<br><br>信誉达到" + requestCredit + "后可做高价任务。<br><br>点击确认为你筛选简单任务？</font>"));
        confirmDialog.show();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only an OK result for request code 0 that carries "failCredit" shows the dialog, and
        // that value is shown as the required credit.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            if (data != null) {
                String failCredit = data.getStringExtra("failCredit");
                if (failCredit != null) {
                    showConfirmDialog(failCredit);
                }
            }
        }
    }

}
