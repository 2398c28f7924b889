/*
 * Lists tasks from a paged search request so the user can pick one to take down, and opens the
 * task's detail screen on tap. getSearchData builds the request from three inputs: the page
 * counter, the fuzzySearch flag, and an optional "taskID" extra. setAdapter merges each response
 * into the list. Refresh, load-more, the search button and the first load all go through
 * getSearchData. They share page, fuzzySearch and taskData, which setAdapter and the failure
 * callback adjust afterwards.
 */
package com.telsalia.task.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.telsalia.task.R;
import com.telsalia.task.adapter.TaskCloseAdapter;
import com.telsalia.task.base.ApiError;
import com.telsalia.task.base.ApiUtils;
import com.telsalia.task.base.Function;
import com.telsalia.task.base.Jump;
import com.telsalia.task.base.MyApplication;
import com.telsalia.task.data.TaskRewardData;
import com.telsalia.task.data.UserProfileData;
import com.telsalia.task.view.CommonToolbar;
import com.telsalia.task.view.SwipeRefreshView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskCloseActivity extends AppCompatActivity implements View.OnClickListener {

    private ListView auditList;
    private TaskCloseAdapter taskCloseAdapter;

    private String riskUser;
    /**
     * 1-based page number sent with each request. Load-more raises it before the request, and
     * setAdapter lowers it again when that page comes back empty.
     */
    private int page = 1;
    /**
     * Rows currently shown, indexed by list position on item click. Once the adapter exists, later
     * pages are appended to this list and the whole list is handed back to the adapter.
     */
    private List<TaskRewardData> taskData;
    private EditText searchText;
    /**
     * True only after a search-button query. Refresh clears it and load-more keeps it, so later
     * pages repeat the same fuzzy query.
     */
    private Boolean fuzzySearch = false;
    private SwipeRefreshView swipeRefresh;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_close);
        Function.setStatusBarColor(this, "FULLSCREEN");

        CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "");
        toolbar.setTitle("任务下架");

        searchText = findViewById(R.id.searchText);
        TextView searchBtn = findViewById(R.id.searchBtn);
        searchBtn.setOnClickListener(this);

        auditList = findViewById(R.id.auditList);
        auditList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(TaskCloseActivity.this, TaskViewActivity.class);
                // The tapped position indexes taskData, so taskData must hold the same rows, in
                // the same order, as the adapter.
                intent.putExtra("tid", taskData.get(position).getTid());
                startActivity(intent);
            }
        });

        swipeRefresh = findViewById(R.id.swipeRefresh);
        // 刷新
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull-to-refresh drops the typed search and goes back to the intent's task ID,
                // or to the deposit listing if there is none.
                page = 1;
                fuzzySearch = false;
                getSearchData();
            }
        });
        // 加载更多
        swipeRefresh.setOnLoadMoreListener(new SwipeRefreshView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The page is raised before the request, so an empty response has to undo it in
                // setAdapter.
                page += 1;
                getSearchData();
            }
        });

        // The first load runs at page 1 with fuzzySearch false.
        getSearchData();
    }

    /**
     * 获取用户搜索任务结果
     **/
    private void getSearchData() {
        MyApplication myApplication = (MyApplication) getApplication();
        UserProfileData userProfileData = myApplication.getUserProfile();
        // With no profile, or a member uid of "0", the login check is shown and no request is
        // sent.
        if(userProfileData == null || userProfileData.getVariables().getMember_uid().equals("0")){
            Jump.loginVerify(TaskCloseActivity.this);
            return;
        }

        Map<String, String> postParams = new HashMap<>();
        postParams.put("page", String.valueOf(page));

        // 处理搜索类型
        String taskID = getIntent().getStringExtra("taskID");
        // Picks the query mode. A button search sends m=byTaskId with fuzzySearch=like and the box
        // text. No fuzzy flag and no taskID extra sends m=byDeposit. Otherwise an exact m=byTaskId
        // query uses the extra.
        if(fuzzySearch || taskID == null || taskID.isEmpty()) {
            if (fuzzySearch) {
                postParams.put("m", "byTaskId");
                postParams.put("fuzzySearch", "like");
                postParams.put("text", searchText.getText().toString());
            } else {
                postParams.put("m", "byDeposit");
            }
        } else {
            // Shows the intent's task ID in the search box so it matches the results on screen.
            // The query has no "like" parameter here.
            searchText.setText(taskID);
            postParams.put("m", "byTaskId");
            postParams.put("text", taskID);
        }

        // 程序签名
        String signUrl = userProfileData.getVariables().getMember_uid() + "YOUR_SEARCH_SALT";
        String signStr = Function.getMd5(signUrl);
        postParams.put("version", "340");
        postParams.put("token", signStr);

        ApiUtils.post("https://api.taskapp.example/plugin.php?id=yz_task:index&ac=search&mobile=2",
                postParams, new ApiUtils.onDisposeListener() {
                    @Override
                    public void onBefore(String url) {

                    }

                    @Override
                    public void onSuccess(String response) {
                        // The parsed list may be null or empty. setAdapter handles both cases.
                        List<TaskRewardData> taskRewardData = JSON.parseArray(response, TaskRewardData.class);
                        if(taskRewardData != null && fuzzySearch) {
                            Toast.makeText(TaskCloseActivity.this, "搜索到" + taskRewardData.size() + "条内容", Toast.LENGTH_SHORT).show();
                        }
                        setAdapter(taskRewardData);
                    }

                    @Override
                    public void onFailure(int error) {
                        // If the request fails before any adapter exists, an empty adapter is
                        // built so the list still has one. Later failures hand the page counter to
                        // the refresh view and keep the value it returns.
                        if (taskCloseAdapter == null) {
                            setAdapter(null);
                        } else {
                            page = swipeRefresh.stopAfterFailure(page);
                        }
                        ApiError.showError(TaskCloseActivity.this, error);
                    }
                });
    }

    /**
     * 设置APP ListView
     * */
    private void setAdapter(List<TaskRewardData> taskRewardData){
        // The first response creates the adapter whatever the page, and an empty first result
        // marks loading as finished.
        if(taskCloseAdapter == null){
            taskData = taskRewardData;
            taskCloseAdapter = new TaskCloseAdapter(TaskCloseActivity.this, taskRewardData);
            auditList.setAdapter(taskCloseAdapter);

            if(taskRewardData == null || taskRewardData.size() == 0) {
                swipeRefresh.setLoadEnd(true);
            }
        }else{
            // Page 1 means a refresh or a new search, so the rows are replaced rather than
            // appended.
            if(page == 1) {
                taskData = taskRewardData;
                taskCloseAdapter.updateAdapter(taskRewardData);

                if (taskRewardData != null && taskRewardData.size() > 0) {
                    swipeRefresh.setLoadEnd(false);
                } else {
                    swipeRefresh.setLoadEnd(true);
                }

                // Stops the pull-to-refresh spinner only on the page-1 path. Load-more results
                // stop the loading footer instead.
                swipeRefresh.setRefreshing(false);
            }else{
                if(taskRewardData != null && taskRewardData.size() > 0) {
                    taskData.addAll(taskRewardData);
                    taskCloseAdapter.updateAdapter(taskData);
                    swipeRefresh.setLoadEnd(false);
                } else {
                    // An empty page is undone. If page 3 comes back empty, page returns to 2 and
                    // load-more is marked finished.
                    page -= 1;
                    swipeRefresh.setLoadEnd(true);
                }

                swipeRefresh.setLoading(false);
            }
        }
    }

    /**
     * 获取风险用户
     * */
    public String getRiskUser(){
        Intent intent = getIntent();
        return intent.getStringExtra("riskUser");
    }

    /**
     * 按钮点击事件
     * */
    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.searchBtn:
                // An empty box shows a toast and sends no request.
                if(searchText.getText().toString().isEmpty()){
                    Toast.makeText(TaskCloseActivity.this, "搜索ID不能为空", Toast.LENGTH_SHORT).show();
                }else{
                    // A new search restarts at page 1 and switches on fuzzy mode for this and
                    // later pages.
                    page = 1;
                    fuzzySearch = true;
                    getSearchData();
                }
                break;
        }
    }
}
