/*
 * Shows a member's followed users and their tasks: a horizontal strip of users sits in a list
 * header above a paged task list. onActivityCreated wires pull-to-refresh and load-more to
 * getFollowData, which fetches one page of the follow module and passes the users to
 * setUserAdapter and the tasks to setAdapter. page and taskListData are shared by these callbacks,
 * so a refresh resets page to 1 and replaces the list, while a load-more advances page and
 * appends. Opening a task stores its index in realPosition, so that onActivityResult can pass it
 * to followDelete, which posts a delete and drops that row on success.
 */
package com.telsalia.task.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.telsalia.task.R;
import com.telsalia.task.activity.TaskViewActivity;
import com.telsalia.task.adapter.FollowUserAdapter;
import com.telsalia.task.adapter.TaskListAdapter;
import com.telsalia.task.base.Function;
import com.telsalia.task.base.HTTP;
import com.telsalia.task.base.MyApplication;
import com.telsalia.task.data.FollowData;
import com.telsalia.task.data.TaskRewardData;
import com.telsalia.task.data.UserProfileData;
import com.telsalia.task.view.MyListView;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;

public class TaskFollowFragment extends Fragment
{
    private Context mContext;
    /**
     * Holds the followBox strip. It is inflated in onActivityCreated but attached to taskList only
     * when the task adapter is first created.
     */
    private View headerView;
    private RecyclerView followBox;
    private MyListView taskList;
    private FollowUserAdapter followUserAdapter;
    private TaskListAdapter taskListAdapter;
    private List<FollowData.VariablesBean.FollowBean> followUserData;
    private List<TaskRewardData> taskListData;
    /**
     * Page number sent with the next request. It starts at 1, is reset to 1 on refresh and
     * incremented before a load-more, and is stepped back when a load-more fails or cannot run.
     */
    private int page = 1;
    /**
     * Index into taskListData of the task last opened, kept so onActivityResult knows which row to
     * delete after TaskViewActivity returns.
     */
    private int realPosition;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        mContext = getActivity();
        View view = View.inflate(getActivity(), R.layout.fragment_follow, null);
        taskList = (MyListView) view.findViewById(R.id.taskList);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        headerView = View.inflate(mContext, R.layout.list_header_task_follow, null); //视图顶部区域
        followBox = (RecyclerView) headerView.findViewById(R.id.followBox);
        taskList.setOnRefreshListener(new MyListView.OnRefreshListener()
        {
            @Override
            public void setRefreshing()
            {
                // A refresh always restarts from the first page and, with loadMore false, replaces
                // the task list rather than appending to it.
                page = 1;
                getFollowData(false);
            }

            @Override
            public void setLoading()
            {
                // The page is advanced before the request is sent; getFollowData undoes this on
                // failure, so the next attempt asks for the same page again.
                page++;
                getFollowData(true);
            }
        });

        taskList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                realPosition = position - 2; //考虑头部项目的影响
                // Worked example: the first task row, reported at position 2, maps to taskListData
                // index 0. The whole task is serialized to JSON for TaskViewActivity, and
                // startActivityForResult lets onActivityResult see the outcome.
                String jsonString = JSON.toJSONString(taskListData.get(realPosition));
                Intent intent = new Intent(mContext, TaskViewActivity.class);
                intent.putExtra("taskJson", jsonString);
                startActivityForResult(intent, 0);
            }
        });

        getFollowData(false);
    }

    /**
     * loadMore decides whether the returned tasks are appended to taskListData or replace it, and
     * which completion call on taskList closes the refresh or load-more indicator.
     */
    private void getFollowData(final boolean loadMore)
    {
        UserProfileData userProfileData = ((MyApplication) ((Activity) mContext).getApplication()).getUserProfileData();
        // With no profile, or a member uid of "0", no request is sent. The pending indicator is
        // closed, and a load-more's page increment is undone, so the list keeps its current
        // contents.
        if (userProfileData == null || userProfileData.getVariables().getMember_uid().equals("0")) {
            if (loadMore) {
                page--;
                taskList.setLoadComplete();
            } else
                taskList.setRefreshComplete();
            return;
        }

        // page is read when the URL is built, so it reflects the reset or increment the listener
        // made just before the call.
        HTTP.onRequest(
                new Request.Builder().url("https://api.taskhall.example/api/mobile/index.php?version=5&module=follow&page=" + page).build(),
                new HTTP.OnCallBack() {
                    @Override
                    public void onSuccess(Call call, String responseString) throws IOException
                    {
                        FollowData followData = JSON.parseObject(responseString, FollowData.class);
                        if (followData != null) {
                            // The user strip is updated only when the response carries a
                            // followUser list; otherwise the previous strip stays as it was.
                            if (followData.getVariables().getFollowUser() != null) {
                                followUserData = followData.getVariables().getFollowUser();
                                setUserAdapter();
                            }

                            List<TaskRewardData> followTask = followData.getVariables().getFollowTask();
                            // Tasks are appended only for a load-more on top of an existing list.
                            // A refresh, or a load-more before any list exists, replaces
                            // taskListData with whatever followTask holds.
                            if (loadMore && taskListData != null) {
                                if (followTask != null)
                                    taskListData.addAll(followTask);
                            } else
                                taskListData = followTask;

                            setAdapter(loadMore);
                        }
                    }

                    @Override
                    public void onError(Call call, IOException e)
                    {
                        // A failed load-more rolls page back so the next attempt repeats it.
                        // setAdapter still runs, so it either closes the indicator or builds the
                        // adapter on the first load.
                        if (loadMore)
                            page--;

                        setAdapter(loadMore);
                        Toast.makeText(mContext, "网络链接失败！", Toast.LENGTH_SHORT).show();
                    }
                }
        );
    }

    //设置用户列表适配器
    private void setUserAdapter()
    {
        // An empty or missing user list leaves followBox untouched, so this method only ever shows
        // the strip and never hides it.
        if (followUserData != null && followUserData.size() > 0) {
            followBox.setVisibility(View.VISIBLE);
            // The adapter and the horizontal layout manager are set up once; later responses only
            // pass the new list to updateRecycler.
            if (followUserAdapter == null) {
                followUserAdapter = new FollowUserAdapter(mContext, followUserData);
                LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
                layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
                followBox.setLayoutManager(layoutManager);
                followBox.setAdapter(followUserAdapter);
            } else {
                followUserAdapter.updateRecycler(followUserData);
            }
        }
    }

    //设置任务列表数据适配器
    private void setAdapter(boolean loadMore)
    {
        // On the first call, the empty view is added to taskList's parent and registered, and the
        // header is attached before setAdapter. The completion calls run only on later updates, in
        // the else branch.
        if (taskListAdapter == null) {
            View emptyView = View.inflate(mContext, R.layout.common_empty, null);
            emptyView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT
            ));
            ((ViewGroup) taskList.getParent()).addView(emptyView);
            taskList.setEmptyView(emptyView);

            // Passing false for isSelectable keeps the header row from being selected or clicked
            // as a list item.
            taskList.addHeaderView(headerView, null, false);
            taskListAdapter = new TaskListAdapter(mContext, taskListData, "follow");
            taskList.setAdapter(taskListAdapter);
        } else {
            taskListAdapter.updateAdapter(taskListData, "follow");
            if (loadMore)
                taskList.setLoadComplete();
            else
                taskList.setRefreshComplete();
        }
    }

    /**
     * Posts a delete for the feed of the task at position, using the member's formhash. When there
     * is no profile, it calls Function.openPattern instead and sends nothing.
     */
    private void followDelete(final int position)
    {
        UserProfileData userProfileData = ((MyApplication) ((Activity) mContext).getApplication()).getUserProfileData();
        if (userProfileData == null) {
            Function.openPattern(mContext);
            return;
        }
        // feedid is read from taskListData before the request is sent, so position must be a valid
        // index at this point.
        FormBody formBody = new FormBody.Builder()
                .add("feedid", taskListData.get(position).getFeedid())
                .add("deletesubmit", "true")
                .add("formhash", userProfileData.getVariables().getFormhash())
                .build();

        HTTP.onRequest(
                new Request.Builder()
                        .url("https://api.taskhall.example/api/mobile/index.php?version=5&module=followaction&op=delete")
                        .post(formBody)
                        .build(),
                new HTTP.OnCallBack() {
                    @Override
                    public void onSuccess(Call call, String responseString) throws IOException
                    {
                        UserProfileData userProfileData = JSON.parseObject(responseString, UserProfileData.class);
                        // Only a messageval of "do_success" removes the row at position and pushes
                        // the shorter list to the adapter; any other reply leaves the list as it
                        // is.
                        if (userProfileData.getMessage().getMessageval().equals("do_success")) {
                            taskListData.remove(position);
                            taskListAdapter.updateAdapter(taskListData, "follow");
                        }
                    }

                    @Override
                    public void onError(Call call, IOException e) { }
                }
        );
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        // Request code 0 matches the startActivityForResult call in the item click listener; only
        // an OK result that carries data is inspected.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK && data != null) {
            String status = data.getStringExtra("status");
            // A status of "0" or "3" deletes the follow entry for the task last opened. Any other
            // status, or none, leaves the list unchanged.
            if (status != null && (status.equals("0") || status.equals("3")))
                followDelete(realPosition);
        }
    }
}
