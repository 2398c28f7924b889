/*
 * Lists the user's published tasks for one status tab, named by the title argument, with
 * pull-to-refresh and paged loading through MyListView. getData posts the mapped mode and the page
 * counter, then replaces or extends the shared taskData list. It hands that list to setAdapter,
 * which builds the adapter and empty view on first use and later refreshes them and ends the
 * list's refresh or load state. Tapping a row leads to a selection callback, a progress view or a
 * management screen, depending on mode and status. Results from the management screen are patched
 * into the row held in realPosition.
 */
package com.telsalia.task.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.telsalia.task.R;
import com.telsalia.task.activity.ManageTaskActivity;
import com.telsalia.task.activity.ManageViewActivity;
import com.telsalia.task.activity.TaskViewActivity;
import com.telsalia.task.adapter.ManageTaskAdapter;
import com.telsalia.task.base.ApiError;
import com.telsalia.task.base.ApiUtils;
import com.telsalia.task.data.TaskRewardData;
import com.telsalia.task.entity.MessageEntity;
import com.telsalia.task.view.MyListView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Fragment - 任务发布
 */

public class TaskManageFragment extends Fragment {
    private Context mContext;

    /**
     * mode holds the tab title and decides both the server mode and the click behavior; error goes
     * with each request and becomes "yes" after the first JSON parse failure.
     */
    private String mode = "进行中", error = "no";
    /**
     * page is the 1-based page number put in the URL; realPosition remembers the tapped row so
     * onActivityResult can update it.
     */
    private int page = 1, realPosition;
    private boolean onResumeRefresh = false;

    private MyListView manageList;
    private ManageTaskAdapter manageTaskAdapter;

    private List<TaskRewardData> taskData;

    public static TaskManageFragment newInstance(String title) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);

        TaskManageFragment fragment = new TaskManageFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        Bundle bundle = getArguments();
        if (bundle != null) {
            // mode takes the title given to newInstance, replacing the default.
            mode = bundle.getString("title");
        }

        View view = View.inflate(mContext, R.layout.fragment_task_manage, null);
        manageList = view.findViewById(R.id.manageList);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        manageList.setOnRefreshListener(new MyListView.OnRefreshListener() {
            @Override
            public void setRefreshing() { // 刷新操作
                // A refresh restarts at page 1 and replaces the list.
                page = 1;
                getData(false);
            }

            @Override
            public void setLoading() { // 加载操作
                // Load-more advances the page first; the failure path in getData steps it back, so
                // the next attempt asks for the same page.
                page++;
                getData(true);
            }
        });
        manageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row positions run one ahead of taskData, so tapping position 1 reads taskData
                // index 0.
                realPosition = position - 1;

                String itemDataJson = JSON.toJSONString(taskData.get(realPosition));
                // In the selectable mode the row's JSON goes back to the hosting activity, which
                // must be a ManageTaskActivity for this cast to hold.
                if (mode.equals("可选择")) {
                    ((ManageTaskActivity) mContext).toSelectTask(itemDataJson);
                } else { //其它任务，都到管理面板
                    // Rows in status "2" open the progress view by tid; the others open the
                    // management screen for a result with request code 0, which onActivityResult
                    // handles.
                    if (taskData.get(realPosition).getStatus().equals("2")) { // 进行中的任务需要查看进度
                        Intent intent = new Intent(mContext, TaskViewActivity.class);
                        intent.putExtra("tid", taskData.get(realPosition).getTid());
                        startActivity(intent);
                    } else {
                        Intent intent = new Intent(mContext, ManageViewActivity.class);
                        intent.putExtra("taskDataJson", itemDataJson);
                        startActivityForResult(intent, 0);
                    }
                }
            }
        });

        // When the view is recreated, a surviving adapter is reattached instead of fetching again,
        // so only the first creation loads data.
        if (manageTaskAdapter == null) getData(false);
        else manageList.setAdapter(manageTaskAdapter);

        // 进行中的任务才需要到时处置
        if (mode.equals("进行中")) overtimeAction();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (onResumeRefresh) {
            onResumeRefresh = false;
            getData(false);
        }
    }

    /**
     * 请求网络数据
     */
    public void getData(final boolean loadMore) {
        Map<String, String> map = new HashMap<>();
        map.put("version", "310");
        map.put("error", error);
        // Any title other than these three, including the default and the selectable mode, is sent
        // as ING.
        switch (mode) {
            case "待审核":
                map.put("mode", "AUDIT");
                break;
            case "已暂停":
                map.put("mode", "PAUSE");
                break;
            case "已结束":
                map.put("mode", "END");
                break;
            default:
                map.put("mode", "ING");
                break;
        }

        String url = "https://api.taskhub.example/plugin.php?id=yz_task:manage&ac=list&mobile=2&page=" + page;
        ApiUtils.post(url, map, new ApiUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onSuccess(String data) {
                // Load-more appends the parsed page to the existing list; otherwise the list is
                // replaced.
                if (loadMore) taskData.addAll(JSON.parseArray(data, TaskRewardData.class));
                else taskData = JSON.parseArray(data, TaskRewardData.class);
                setAdapter(loadMore);
            }

            @Override
            public void onFailure(int code) {
                // The first JSON error shows a warning, sets error to "yes" and repeats the same
                // request once; because error stays "yes", a second JSON error, like any other
                // code, takes the else branch.
                if (code == ApiError.JSON_ERROR && error.equals("no")) {
                    Toast toast = Toast.makeText(mContext, "请勿使用繁体字，特殊符号等！", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    error = "yes";
                    getData(loadMore);
                } else {
                    if (loadMore) page--; // 分页错误，则回归上一页
                    setAdapter(loadMore); // 主要目的是清除加载进度
                    ApiError.showError(mContext, code);
                }
            }
        });
    }

    private void setAdapter(boolean loadMore) {
        // The first call adds the empty view as a sibling of the list in its parent and binds the
        // adapter; this path does not end the list's refresh or load state.
        if (manageTaskAdapter == null) {
            View emptyView = View.inflate(mContext, R.layout.common_empty, null);
            emptyView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            ((ViewGroup) manageList.getParent()).addView(emptyView);
            manageList.setEmptyView(emptyView);

            manageTaskAdapter = new ManageTaskAdapter(mContext, taskData, this);
            manageList.setAdapter(manageTaskAdapter);
        } else {
            manageTaskAdapter.updateAdapter(taskData);
            if (loadMore) manageList.setLoadComplete(); // 设置到底部
            else manageList.setRefreshComplete(); // 刷新数据
        }
    }

    // 任务到时处置机制
    private void overtimeAction() {
        // Asks the server to handle overdue tasks and only logs its message, so the list is not
        // changed; it is called only for the in-progress tab.
        String url = "https://api.taskhub.example/plugin.php?id=yz_task:manage&ac=over&mobile=2";
        ApiUtils.get(url, null, new ApiUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onSuccess(String data) {
                MessageEntity messageEntity = JSON.parseObject(data, MessageEntity.class);
                if (messageEntity != null) {
                    Log.d("tag", "overtimeAction: " + messageEntity.getMessagestr());
                }
            }

            @Override
            public void onFailure(int code) {

            }
        });
    }

    /**
     * Public so holders of this fragment, such as the adapter built in setAdapter, can read the
     * tab title.
     */
    public String getMode() {
        return mode;
    }

    // 返回结果更改数据
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Applies only results that come back from the management screen (request code 0) with
        // RESULT_OK and data.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK && data != null) {
            // 增加份数 / 注入预算 / 保证金数量
            String addNum = data.getStringExtra("addNum");
            String addReward = data.getStringExtra("addReward");
            String addDeposit = data.getStringExtra("addDeposit");

            if (addNum != null && taskData != null) {
                // Adds the extra count to the stored one as integers: "10" plus "5" stores "15".
                int newNum = Integer.valueOf(taskData.get(realPosition).getNum()) + Integer.valueOf(addNum);
                taskData.get(realPosition).setNum(String.valueOf(newNum));
                manageTaskAdapter.updateAdapter(taskData);
            }

            if (addReward != null && taskData != null) {
                float newReward = Float.valueOf(taskData.get(realPosition).getReward()) + Float.valueOf(addReward);
                // The sum is stored with three decimals: 1.5 plus 0.25 stores "1.750".
                taskData.get(realPosition).setReward(String.format("%.3f", newReward));
                manageTaskAdapter.updateAdapter(taskData);
            }

            if (addDeposit != null && taskData != null) {
                // The deposit is replaced, not added; a row in status "1" becomes "2", so its next
                // tap opens the progress view.
                taskData.get(realPosition).setDeposit(addDeposit);
                if (taskData.get(realPosition).getStatus().equals("1")) {
                    taskData.get(realPosition).setStatus("2");
                }
                manageTaskAdapter.updateAdapter(taskData);
            }

            Log.d("tag", "onActivityResult: refresh");
            // 刷新
            if (data.getStringExtra("refresh") != null) {
                // A refresh extra with any value reloads and replaces the list, using the current
                // page value.
                getData(false);
            }
        }
    }
}
