/*
 * Shows one page-able list of tasks fetched from the server through TaskListAdapter, with
 * pull-to-refresh and load-more. The "title" argument from newInstance is mapped in onCreateView
 * to an order key, which is sent with taskType on every list request. getListData posts the
 * current page, and setAdapter then creates the adapter, replaces the list for page 1, or appends
 * later pages. Tapping a row opens TaskViewActivity for a result. onActivityResult may then show a
 * credit-limit dialog or delete the followed task that was tapped.
 */
package com.telsalia.task.activity.tasklist;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.telsalia.task.R;
import com.telsalia.task.activity.TaskViewActivity;
import com.telsalia.task.base.ApiError;
import com.telsalia.task.base.ApiUtils;
import com.telsalia.task.base.Function;
import com.telsalia.task.base.Jump;
import com.telsalia.task.data.TaskRewardData;
import com.telsalia.task.data.UserProfileData;
import com.telsalia.task.view.SwipeRefreshView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskListFragment extends Fragment {
    private Context mContext;

    /**
     * Sent as the taskType form field. setTaskType changes it and reloads from page 1.
     */
    private String taskType = "";
    /**
     * One-based page number sent in the list URL. Load-more raises it before the request; an empty
     * later page or a failure sets it back.
     */
    private int page = 1;

    // view
    private ListView taskList;
    private TaskListAdapter taskListAdapter;
    private SwipeRefreshView swipeRefresh;
    private AlertDialog confirmDialog;

    // variable
    private String taskOrder = "";
    /**
     * Not reassigned in this class, so rows always use the adapter's non-follow layout.
     */
    private String mode = "reward";
    /**
     * After the adapter is built this is the same list object the adapter holds, so appends and
     * removals here change the adapter's data as well.
     */
    private List<TaskRewardData> taskListData;
    /**
     * Position of the last tapped row, used in onActivityResult to know which task the returned
     * result refers to.
     */
    private int realPosition;
    private UserProfileData userProfile;

    public static TaskListFragment newInstance(String title) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        TaskListFragment fragment = new TaskListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    public String getTaskType() {
        return taskType;
    }

    /**
     * The response handler touches the list and refresh views, so this should only be called after
     * onCreateView has run.
     */
    public void setTaskType(String taskType) {
        Log.d("tips", "TaskListFragment: 555");
        this.taskType = taskType;
        page = 1;
        getListData();
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContext = getActivity();

        // task order
        Bundle bundle = getArguments();
        // Tab titles become server order keys, and any unknown title becomes "default". Without
        // arguments the key stays as the empty string.
        if (bundle != null) {
            taskOrder = bundle.getString("title");
            if (taskOrder != null) {
                switch (taskOrder) {
                    case "最 新":
                        taskOrder = "time";
                        break;
                    case "高 价":
                        taskOrder = "reward";
                        break;
                    case "简 单":
                        taskOrder = "simple";
                        break;
                    case "引 流":
                        taskOrder = "flow";
                        break;
                    case "信 誉":
                        taskOrder = "credit";
                        break;
                    case "每日重复":
                        taskOrder = "repeat";
                        break;
                    case "提 现":
                        taskOrder = "bank";
                        break;
                    case "转 发":
                        taskOrder = "share";
                        break;
                    default:
                        taskOrder = "default";
                        break;
                }
            }
        }

        View view = View.inflate(mContext, R.layout.fragment_task_list, null);
        taskList = view.findViewById(R.id.taskList);
        swipeRefresh = view.findViewById(R.id.swipeRefresh);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // user profile
        userProfile = Function.getUserProfile(mContext);

        // task list item event
        taskList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                realPosition = position;

                // The whole task goes to the detail screen as JSON. Request code 0 is the one
                // onActivityResult checks for.
                String taskJson = JSON.toJSONString(taskListData.get(position));
                Intent intent = new Intent(mContext, TaskViewActivity.class);
                intent.putExtra("taskJson", taskJson);
                startActivityForResult(intent,0);
            }
        });

        // refresh event
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Page 1 makes setAdapter replace the list instead of appending to it.
                page = 1;
                getListData();
            }
        });

        // load more event
        swipeRefresh.setOnLoadMoreListener(new SwipeRefreshView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // If this page turns out empty, setAdapter decrements the page again, so the next
                // load-more asks for the same page.
                page++;
                getListData();
            }
        });

        // setting task list
        if (taskListAdapter == null) {
            // On first creation only these orders load at once; the others wait for setTaskType.
            // When the adapter already exists after a view rebuild, it is reattached instead of
            // reloaded.
            if (taskOrder.equals("default") || taskOrder.equals("repeat") || taskOrder.equals("bank") || taskOrder.equals("share")) {
                getListData();
            }
        } else {
            taskList.setAdapter(taskListAdapter);
            if (taskListData == null || taskListData.size() == 0) {
                swipeRefresh.setLoadEnd(true);
            }
        }
    }

    private void getListData() {
        Log.d("tips", "TaskListFragment: order=" + taskOrder);
        Log.d("tips", "TaskListFragment: taskType=" + taskType);

        Map<String, String> formData = new HashMap<>();
        formData.put("order", taskOrder);
        formData.put("taskType", taskType);

        // The page goes in the query string, while order and type go in the form body.
        ApiUtils.post("https://api.taskhub.example/plugin.php?id=yz_task:index&ac=list&mobile=2&page=" + page, formData, new ApiUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onFailure(int status) {
                ApiError.showError(mContext, status);
                // A failure before any adapter exists still builds one with no data, so the list
                // shows empty and load-more is switched off.
                if (taskListAdapter == null) {
                    setAdapter(null);
                } else {
                    page = swipeRefresh.stopAfterFailure(page);
                }
            }

            @Override
            public void onSuccess(String response) {
                List<TaskRewardData> taskListData = JSON.parseArray(response, TaskRewardData.class);
                setAdapter(taskListData);
            }
        });
        
        // Started right after the list request, with the same page value.
        autoRefreshAction();
    }

    private void setAdapter(List<TaskRewardData> taskListData) {
        // First result: the adapter is created around this list, and an empty result marks the end
        // so load-more stops.
        if (taskListAdapter == null) {
            this.taskListData = taskListData;
            taskListAdapter = new TaskListAdapter(mContext, this.taskListData, mode);
            taskList.setAdapter(taskListAdapter);
            if (taskListData == null || taskListData.size() == 0) {
                swipeRefresh.setLoadEnd(true);
            }
            swipeRefresh.setRefreshing(false);
        } else {
            // Page 1 comes from a refresh or a type change, so the old rows are dropped, and
            // load-more is enabled again only if rows arrived.
            if (page == 1) {
                this.taskListData = taskListData;
                taskListAdapter.updateAdapter(this.taskListData, mode);
                if (taskListData != null && taskListData.size() > 0) {
                    swipeRefresh.setLoadEnd(false);
                } else {
                    swipeRefresh.setLoadEnd(true);
                }
                swipeRefresh.setRefreshing(false);
            } else {
                // An empty later page undoes the increment. For example, if page 3 comes back
                // empty the page goes back to 2, and load end is set.
                if (taskListData != null && taskListData.size() > 0) {
                    this.taskListData.addAll(taskListData);
                    taskListAdapter.updateAdapter(this.taskListData, mode);
                    swipeRefresh.setLoadEnd(false);
                } else {
                    page--;
                    swipeRefresh.setLoadEnd(true);
                }
                // Later pages end the load-more indicator, not the refresh one.
                swipeRefresh.setLoading(false);
            }
        }
    }

    // =============================================================================================
    // Event
    // =============================================================================================

    private void showConfirmDialog(String failCredit) {
        // The dialog is built once and reused; only its text is set again on each call.
        if (confirmDialog == null) {
            View view = View.inflate(mContext, R.layout.common_dialog_confirm, null);
            TextView negativeButton = (TextView) view.findViewById(R.id.negativeButton);
            TextView positiveButton = (TextView) view.findViewById(R.id.positiveButton);

            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    confirmDialog.dismiss();
                }
            });
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    confirmDialog.dismiss();
                    // The "repeat" order opens a new task list screen ordered by "simple". Every
                    // other order casts mContext to TaskListActivity, so the fragment must be
                    // hosted there.
                    if(taskOrder.equals("repeat")) {
                        Intent intent = new Intent(mContext, TaskListActivity.class);
                        intent.putExtra("order", "simple");
                        startActivity(intent);
                    } else {
                        ((TaskListActivity)mContext).toPage(3);
                    }
                }
            });
            view.findViewById(R.id.payTips).setVisibility(View.GONE);

            confirmDialog = new AlertDialog.Builder(mContext)
                    .setView(view)
                    .setCancelable(false)
                    .create();
        }

        confirmDialog.show();
        // The profile is read again so the credit shown is current. The space list needs at least
        // one entry.
        userProfile = Function.getUserProfile(mContext);
        TextView dialogContent = (TextView) confirmDialog.findViewById(R.id.dialogContent);
        dialogContent.setText(Html.fromHtml("<font color='#fc7946'>当前信誉" + userProfile.getVariables().getSpace().get(0).getCredits() + "只能做简单任务。<br><br>信誉达到" + failCredit + "后可做高价任务。<br><br>点击确认为你筛选简单任务？</font>"));
    }

    /**
     * Sends the current page number. All three handlers are empty, so this request never changes
     * the list.
     */
    private void autoRefreshAction() {
        Map<String, String> formData = new HashMap<>();
        formData.put("page", String.valueOf(page));

        ApiUtils.post("https://api.taskhub.example/plugin.php?id=yz_task:index&ac=auto&mobile=2", formData, new ApiUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onFailure(int status) {

            }

            @Override
            public void onSuccess(String response) {

            }
        });
    }
    
    /**
     * A null profile, or a member uid of "0", is sent to login instead of making the request.
     */
    private void followTaskDelete(final int position) {
        // verify login
        if(userProfile == null || userProfile.getVariables().getMember_uid().equals("0")) {
            Jump.loginVerify(mContext);
            return;
        }

        Map<String, String> formData = new HashMap<>();
        formData.put("feedid", taskListData.get(position).getFeedid());
        formData.put("deletesubmit", "true");
        formData.put("formhash", userProfile.getVariables().getFormhash());

        ApiUtils.post("https://api.taskhub.example/api/mobile/index.php?version=5&module=followaction&op=delete", formData, new ApiUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onFailure(int status) {

            }

            @Override
            public void onSuccess(String response) {
                UserProfileData userProfileData = JSON.parseObject(response, UserProfileData.class);
                // Only "do_success" removes the row. The removal changes the list shared with the
                // adapter, and the update redraws it.
                if(userProfileData != null && userProfileData.getMessage().getMessageval().equals("do_success")) {
                    taskListData.remove(position);
                    taskListAdapter.updateAdapter(taskListData, mode);
                }
            }
        });
    }

    // =============================================================================================
    // Override
    // =============================================================================================

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 is the one used when a row is tapped. Both checks below can act on the
        // same result.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK && data != null) {
            // filter task
            String failCredit = data.getStringExtra("failCredit");
            if (failCredit != null) {
                showConfirmDialog(failCredit);
            }

            // follow task look delete
            String status = data.getStringExtra("status");
            // A status of "0" or "3" deletes the tapped task, but only in the "follow" order and
            // only when its feed id is not "0".
            if(status != null && (status.equals("0") || status.equals("3"))) {
                if(taskOrder.equals("follow") && !taskListData.get(realPosition).getFeedid().equals("0")) {
                    followTaskDelete(realPosition);
                }
            }
        }
    }

}
