/*
 * Shows a paged list of past task entries fetched from the server, where pull-to-refresh reloads
 * from page 1 and load-more asks for the next page. getListData posts the user id (when a profile
 * exists), "ac"=list and the current page, then parses the JSON array reply and hands it to
 * setAdapter. setAdapter builds the adapter on the first reply, replaces the data on page 1, or
 * appends on later pages. The page field and taskListData are shared between the listeners and
 * these callbacks, and tapping a row opens TaskViewActivity with that entry serialized as JSON.
 */
package com.telsalia.task.activity.tasklist;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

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

public class TaskHistoryActivity extends AppCompatActivity {

    private SwipeRefreshView swipeRefresh;
    private ListView taskList;
    private TaskListAdapter taskListAdapter;

    /**
     * One-based page counter. Refresh resets it, load-more raises it before the request, and an
     * empty later page rolls it back.
     */
    private int page = 1;
    private List<TaskRewardData> taskListData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_history);
        Function.setStatusBarColor(this, "FULLSCREEN");
        CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "");
        toolbar.setTitle("历史浏览");

        taskList = findViewById(R.id.taskList);
        taskList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes taskListData, the list last handed to the adapter, so the
                // tapped row and the serialized entry match.
                String taskReward = JSON.toJSONString(taskListData.get(position));
                Intent intent = new Intent(TaskHistoryActivity.this, TaskViewActivity.class);
                intent.putExtra("taskJson", taskReward);
                startActivityForResult(intent, 0);
            }
        });
        swipeRefresh = findViewById(R.id.swipeRefresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting before the request makes setAdapter treat the reply as a replacement
                // rather than an append.
                page = 1;
                getListData();
            }
        });
        swipeRefresh.setOnLoadMoreListener(new SwipeRefreshView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The page is raised before the request. If that page comes back empty, setAdapter
                // lowers it again, so page 3 returning nothing leaves page at 2.
                page++;
                getListData();
            }
        });
        getListData();
    }

    private void getListData() {
        Map<String, String> data = new HashMap<>();
        UserProfileData userProfile = ((MyApplication)getApplication()).getUserProfile();
        // Without a profile the request is still sent, just with no "uid" field.
        if(userProfile != null) {
            data.put("uid", userProfile.getVariables().getMember_uid());
        }
        data.put("ac", "list");
        data.put("page", String.valueOf(page));
        ApiUtils.post("https://union.taskapp.example/plugin.php?id=yz_task:history&appid=2&mobile=2", data, new ApiUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onFailure(int code) {
                ApiError.showError(TaskHistoryActivity.this, code);
                // If the very first load fails, an adapter is still created from a null list,
                // which also marks loading as ended.
                if (taskListAdapter == null) {
                    setAdapter(null);
                } else {
                    // The refresh view decides which page value to keep after the failure, and
                    // that result overwrites the counter.
                    page = swipeRefresh.stopAfterFailure(page);
                }
            }

            @Override
            public void onSuccess(String response) {
                List<TaskRewardData> rewardList = JSON.parseArray(response, TaskRewardData.class);
                setAdapter(rewardList);
            }
        });
    }

    private void setAdapter(List<TaskRewardData> rewardList) {
        // The first reply always creates the adapter, whatever the page value. A null or empty
        // reply marks the list as fully loaded.
        if(taskListAdapter == null) {
            taskListData = rewardList;
            taskListAdapter = new TaskListAdapter(this, taskListData, "history");
            taskList.setAdapter(taskListAdapter);
            if(rewardList == null || rewardList.size() == 0) swipeRefresh.setLoadEnd(true);
        } else {
            // Page 1 with an existing adapter means a refresh: the list is replaced, and loading
            // is reopened only if data came back.
            if(page == 1) {
                taskListData = rewardList;
                taskListAdapter.updateAdapter(taskListData, "history");
                if(rewardList != null && rewardList.size() > 0) {
                    swipeRefresh.setLoadEnd(false);
                }
                else {
                    swipeRefresh.setLoadEnd(true);
                }
                // Only the refresh spinner is stopped here; the load-more branch below stops the
                // loading footer instead.
                swipeRefresh.setRefreshing(false);
            } else {
                if(rewardList != null && rewardList.size() > 0) {
                    taskListData.addAll(rewardList);
                    taskListAdapter.updateAdapter(taskListData, "history");
                    swipeRefresh.setLoadEnd(false);
                }
                else {
                    // Undoes the increment from onLoadMore, so the next load-more asks for the
                    // same page again.
                    page--;
                    swipeRefresh.setLoadEnd(true);
                }
                swipeRefresh.setLoading(false);
            }
        }
    }
}
