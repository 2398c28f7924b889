/*
 * Shows a paged, pull-to-refresh task list that holds either the followed-task feed (when toUid is
 * "all") or the tasks of one shop user. newInstance stores toUid in the arguments, onCreateView
 * reads it back and inflates the views, and onActivityCreated wires the listeners and loads the
 * first page. getShopTask picks the endpoint from toUid and hands the parsed tasks to setAdapter,
 * which creates, replaces or extends the list depending on page. A tap opens TaskViewActivity for
 * a result, and some returned statuses delete the tapped followed entry. page, taskListData,
 * taskListAdapter and realPosition are shared by these callbacks.
 */
package com.telsalia.task.activity.shop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.telsalia.task.R;
import com.telsalia.task.activity.TaskViewActivity;
import com.telsalia.task.activity.tasklist.TaskListAdapter;
import com.telsalia.task.base.ApiError;
import com.telsalia.task.base.ApiUtils;
import com.telsalia.task.base.Function;
import com.telsalia.task.base.Jump;
import com.telsalia.task.data.FollowData;
import com.telsalia.task.data.TaskRewardData;
import com.telsalia.task.data.UserProfileData;
import com.telsalia.task.view.SwipeRefreshView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopTaskFragment extends Fragment {

    private ListView taskList;
    private SwipeRefreshView swipeRefresh;
    private Context mContext;

    /**
     * 1-based page sent to the server: load-more raises it before the request, refresh resets it
     * to 1, and setAdapter lowers it again when a later page comes back empty.
     */
    private int page = 1;
    /**
     * "all" selects the follow feed; any other value is used as the uid of the shop whose tasks
     * are listed.
     */
    private String toUid = "all";

    /**
     * toUid travels in the fragment arguments, which the framework keeps when it recreates the
     * fragment.
     */
    public static ShopTaskFragment newInstance(String toUid) {
        Bundle bundle = new Bundle();
        bundle.putString("title","");
        bundle.putString("toUid",toUid);

        ShopTaskFragment fragment = new ShopTaskFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            toUid = args.getString("toUid");
        }

        mContext = getActivity();

        View taskView = View.inflate(getActivity(), R.layout.fragment_shop_task, null);
        taskList = taskView.findViewById(R.id.taskList);
        swipeRefresh = taskView.findViewById(R.id.swipeRefresh);
        return taskView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // 列表点击事件
        taskList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Kept so onActivityResult knows which entry the returned result refers to.
                realPosition = position;
                // The whole task is serialized to a JSON string so it can travel as an Intent
                // extra.
                String taskJson = JSON.toJSONString(taskListData.get(realPosition));
                Intent intent = new Intent(mContext, TaskViewActivity.class);
                intent.putExtra("taskJson", taskJson);
                // Request code 0 is the only one onActivityResult accepts.
                startActivityForResult(intent, 0);
            }
        });

        // 下拉刷新
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Going back to page 1 makes setAdapter replace the list instead of appending to
                // it.
                page = 1;
                getShopTask();
            }
        });

        // 上拉加载更多
        swipeRefresh.setOnLoadMoreListener(new SwipeRefreshView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // If this page turns out empty, setAdapter steps page back so the next load-more
                // asks for the same page again.
                page ++;
                getShopTask();
                swipeRefresh.setFooterTips("没有更多数据了");
            }
        });

        if (!toUid.equals("all")) {
            // In shop mode the host activity is cast to UserShopActivity.
            if (((UserShopActivity)mContext).getMyself()) {
                swipeRefresh.setFooterTips("商家没有发布任务");
            } else {
                swipeRefresh.setFooterTips("商家没有发布任务");
            }
        }

        swipeRefresh.setFooterBackground("#ffffff");

        // The adapter field outlives the fragment's view, so a recreated view reattaches the
        // loaded list instead of fetching page 1 again; an empty list is marked as load end
        // straight away.
        if (taskListAdapter == null) {
            getShopTask();
        } else {
            taskList.setAdapter(taskListAdapter);
            if (taskListData == null || taskListData.size() == 0) {
                swipeRefresh.setLoadEnd(true);
            }
        }
    }

    private void getShopTask() {
        Map<String, String> params = new HashMap<>();
        // The follow feed is a GET with page as a parameter; the shop list is a POST with page in
        // the URL and order and uid in the body.
        if (toUid.equals("all")) {
            params.put("page",String.valueOf(page));
            ApiUtils.get("https://api.taskapp.example/api/mobile/index.php?version=5&module=follow&v=320", params, new ApiUtils.onDisposeListener() {
                @Override
                public void onBefore(String url) {

                }

                @Override
                public void onFailure(int code) {
                    ApiError.showError(mContext,code);
                    // With no adapter yet, an adapter is built with no data so setAdapter marks
                    // the load end; otherwise page is replaced by what stopAfterFailure returns
                    // for it.
                    if (taskListAdapter == null) {
                        setAdapter(null);
                    } else {
                        page = swipeRefresh.stopAfterFailure(page);
                    }
                }

                @Override
                public void onSuccess(String json) {
                    FollowData followData = JSON.parseObject(json,FollowData.class);
                    if (followData != null) {
                        // The follow response carries users and tasks; only the tasks fill the
                        // list.
                        setUserAdapter(followData.getVariables().getFollowUser());
                        setAdapter(followData.getVariables().getFollowTask());
                    }
                }
            });
        } else {
            params.put("order","shop");
            params.put("uid",toUid);
            ApiUtils.post("https://api.taskapp.example/plugin.php?id=yz_task:index&ac=list&mobile=2&page=" + page, params, new ApiUtils.onDisposeListener() {
                @Override
                public void onBefore(String url) {

                }

                @Override
                public void onFailure(int code) {
                    ApiError.showError(mContext,code);
                    if (taskListAdapter == null) {
                        setAdapter(null);
                    } else {
                        page = swipeRefresh.stopAfterFailure(page);
                    }
                }

                @Override
                public void onSuccess(String json) {
                    // The shop endpoint answers with a bare JSON array of tasks.
                    List<TaskRewardData> taskRewardData =  JSON.parseArray(json,TaskRewardData.class);
                    setAdapter(taskRewardData);
                }
            });
        }
    }

    private void setUserAdapter(List<FollowData.VariablesBean.FollowBean> followUserList) {

    }


    // 更新适配器
    private List<TaskRewardData> taskListData;
    private TaskListAdapter taskListAdapter;
    /**
     * Three cases: first response builds the adapter, page 1 replaces the data and ends the
     * refresh spinner, later pages append and end the load-more spinner. Example: page is 3 and
     * the response is empty, so page drops to 2, load end is set and loading stops.
     */
    private void setAdapter(List<TaskRewardData> taskRewardData) {
        if (taskListAdapter == null) {
            taskListData = taskRewardData;
            taskListAdapter = new TaskListAdapter(mContext, taskListData,"follow");
            taskList.setAdapter(taskListAdapter);

            if (taskRewardData == null || taskRewardData.size() == 0) {
                swipeRefresh.setLoadEnd(true);
            }
        } else {
            // Page 1 here means a pull-to-refresh, since the first load is handled by the branch
            // above.
            if (page == 1) {
                taskListData = taskRewardData;
                taskListAdapter.updateAdapter(taskListData,"follow");
                // A non-empty first page clears any earlier load-end state so load-more works
                // again.
                if (taskRewardData != null && taskRewardData.size() > 0) {
                    swipeRefresh.setLoadEnd(false);
                } else {
                    swipeRefresh.setLoadEnd(true);
                }
                swipeRefresh.setRefreshing(false);
            } else {
                if (taskRewardData != null && taskRewardData.size() > 0) {
                    taskListData.addAll(taskRewardData);
                    taskListAdapter.updateAdapter(taskListData,"follow");
                    swipeRefresh.setLoadEnd(false);
                } else {
                    page --;
                    swipeRefresh.setLoadEnd(true);
                }
                swipeRefresh.setLoading(false);
            }
        }
    }



    /**
     * Needs the logged-in profile for its formhash; without one the user is sent to the login
     * check and nothing is deleted.
     */
    private void followTaskDelete(final int position) {
        UserProfileData userProfileData = Function.getUserProfile(mContext);
        if (userProfileData != null) {
            String api = "https://api.taskapp.example/api/mobile/index.php?version=5&module=followaction&op=delete";
            Map<String,String> params = new HashMap<>();
            // position comes from realPosition at the time of the call, so the list must not have
            // changed since the tap.
            params.put("feedid",taskListData.get(position).getFeedid());
            params.put("deletesubmit","true");
            params.put("formhash",userProfileData.getVariables().getFormhash());
            ApiUtils.post(api, params, new ApiUtils.onDisposeListener() {
                @Override
                public void onBefore(String url) {

                }

                @Override
                public void onFailure(int code) {
                    ApiError.showError(mContext,code);
                }

                @Override
                public void onSuccess(String json) {
                    UserProfileData delData = JSON.parseObject(json,UserProfileData.class);
                    // The entry is removed locally only when the server reports "do_success".
                    if (delData.getMessage().getMessageval().equals("do_success")) {
                        taskListData.remove(position);
                        taskListAdapter.updateAdapter(taskListData,"follow");
                    }
                }
            });
        } else {
            Jump.loginVerify(mContext);
        }
    }

    // 列表项在ListView的Position
    private int realPosition;

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only results for request code 0, with RESULT_OK and an Intent, are handled.
        if (requestCode != 0 || resultCode != Activity.RESULT_OK || data == null) {
            return;
        }

        String status = data.getStringExtra("status");
        if (status != null) {
            // Status values "0" and "3" both delete the tapped entry; entries without a feedid are
            // only logged.
            if (status.equals("0") || status.equals("3")) {
                if (taskListData != null && taskListData.get(realPosition).getFeedid() != null) {
                    followTaskDelete(realPosition);
                } else {
                    Log.d("tips","ShopTaskFragment: feedid is null");
                }
            }
        }
    }
}
