/*
 * Shows a paged task list in two modes: "reward" posts the sort order and type filter to the list
 * endpoint, and "follow" fetches followed users together with their tasks. The radio group, the
 * type popup and the launch intent set mode, orderType, taskType and page, then call getListData
 * or getFollowData. Both callbacks replace or extend the shared taskListData and pass it to
 * setAdapter, which builds the list on its first call and updates it afterwards. Tapping a task
 * opens the detail screen for a result, which can lead to the low-credit dialog or to removing a
 * followed task at the remembered position.
 */
package com.telsalia.task.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.telsalia.task.R;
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

/* 任务列表页面 */

public class TaskListActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * The title acts as a button that opens the task-type popup, and it also shows the label of
     * the chosen type.
     */
    private TextView titleName;

    /**
     * Built on the first title tap and reused after that, so every later tap only shows or
     * dismisses it.
     */
    private PopupWindow searchTypeWindow;
    private View popupView;
    /**
     * Both are built once in showConfirmDialog; each show only replaces the text in dialogContent.
     */
    private AlertDialog confirmDialog;
    private TextView dialogContent;
    /**
     * Kept as a field so the dialog's confirm button can check it and trigger the simple-task
     * reload.
     */
    private RadioButton orderSimple;

    private MyListView taskList;
    /**
     * Both modes share this list: a refresh replaces the reference and load-more appends to it. It
     * stays null until the first successful response.
     */
    private List<TaskRewardData> taskListData;
    private TaskListAdapter taskListAdapter;
    /**
     * mode chooses which loader runs and is passed to the adapter; orderType and taskType are sent
     * as form fields, and an empty string applies no sort or filter.
     */
    private String mode = "reward", taskType = "", orderType = "";
    /**
     * A 1-based page number appended to both request URLs.
     */
    private int page = 1;

    // 关注数据
    private List<FollowData.VariablesBean.FollowBean> followUserData;
    private RecyclerView followBox;
    private FollowUserAdapter followUserAdapter;

    private UserProfileData userProfileData;
    private View headerView;
    /**
     * Index into taskListData of the last tapped task, kept so onActivityResult can unfollow that
     * entry after the detail screen returns.
     */
    private int realPosition;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_list);

        ImageView goBack = findViewById(R.id.goBack);
        final TextView titleMore = findViewById(R.id.titleMore);
        titleMore.setOnClickListener(this);
        goBack.setOnClickListener(this);
        titleName = findViewById(R.id.titleName);
        titleName.setText("全部任务");
        titleName.setOnClickListener(this);

        MyApplication application = (MyApplication) getApplication();
        userProfileData = application.getUserProfileData();

        // Inflated here, but the header is attached to the list only when setAdapter runs for the
        // first time.
        headerView = View.inflate(this, R.layout.list_header_task_follow, null);
        followBox = headerView.findViewById(R.id.followBox);

        RadioGroup taskOrderGroup = findViewById(R.id.taskOrderGroup);
        taskList = findViewById(R.id.taskList);
        taskList.setOnRefreshListener(new MyListView.OnRefreshListener() {
            @Override
            public void setRefreshing() {
                // Pull-to-refresh always starts again from page 1 in whichever mode is active.
                page = 1;
                if (mode.equals("reward")) {
                    getListData(false);
                } else {
                    getFollowData(false);
                }
            }

            @Override
            public void setLoading() {
                // The page is increased before the request; both onError callbacks decrease it
                // again, so a failed load-more retries the same page.
                page++;
                if (mode.equals("reward")) {
                    getListData(true);
                } else {
                    getFollowData(true);
                }
            }
        });

        taskList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 点击item跳转到详情页
                realPosition = position - 2;
                // Two rows come before the data, so the list position is shifted to a data index;
                // for example, position 2 becomes index 0, the first task.
                String json = JSON.toJSONString(taskListData.get(realPosition));
                // 删除的时候需要真实的ListView position
                Intent intent = new Intent(TaskListActivity.this, TaskViewActivity.class);
                intent.putExtra("taskJson", json);
                // Request code 0 is the only one onActivityResult acts on.
                startActivityForResult(intent, 0);
            }
        });

        taskOrderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            // 点击修改排序规则
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int i) {
                // Any order change restarts paging and scrolls back to the top before loading.
                page = 1;
                taskList.setSelection(0);
                // Follow mode shows the header strip and uses the follow endpoint instead of the
                // filtered list.
                if (i == R.id.orderByFollow) {
                    // 因为和其它逻辑不同所以剥离出来
                    mode = "follow";
                    followBox.setVisibility(View.VISIBLE);
                    getFollowData(false);
                } else {
                    mode = "reward";
                    followBox.setVisibility(View.GONE);
                    switch (i) {
                        // This choice clears both the sort and the type filter and resets the
                        // title, so the full unfiltered list loads.
                        case R.id.orderByType:
                            titleName.setText("全部任务");
                            orderType = "";
                            taskType = "";
                            break;
                        case R.id.orderByTime:
                            orderType = "time";
                            break;
                        case R.id.orderByCredit:
                            orderType = "credit";
                            break;
                        case R.id.orderByReward:
                            orderType = "reward";
                            break;
                        case R.id.orderSimple:
                            orderType = "simple";
                            break;
                    }
                    // Every non-follow choice reloads page 1 and replaces the list.
                    getListData(false);
                }
            }
        });

        orderSimple = findViewById(R.id.orderSimple);
        RadioButton orderByType = findViewById(R.id.orderByType);
        RadioButton orderByFollow = findViewById(R.id.orderByFollow);
        // The check-change listener is registered above before any button is checked, so checking
        // one here performs the first load. "simple" and "follow" preselect those orders, and a
        // missing extra selects the all-types order. Any other value checks nothing, so no initial
        // request is sent.
        String order = getIntent().getStringExtra("order");

        if (order != null) {
            switch (order) {
                case "simple":
                    orderSimple.setChecked(true);
                    break;
                case "follow":
                    orderByFollow.setChecked(true);
                    break;
            }
        } else {
            orderByType.setChecked(true);
        }
    }

    /**
     * Loads one page in reward mode; loadMore decides whether the result is appended or replaces
     * the list.
     */
    private void getListData(final boolean loadMore) {
        // 获取任务列表
        FormBody postBody = new FormBody.Builder()
                .add("order", orderType)
                .add("taskType", taskType)
                .build();
        // The page number goes in the URL and the two filters go in the POST body, so an empty
        // orderType or taskType is still sent as an empty field.
        HTTP.onRequest(new Request.Builder()
                .url("https://api.taskhub.example/plugin.php?id=yz_task:index&ac=list&mobile=2&page=" + page)
                .post(postBody).build(), new HTTP.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                // 没有数据也启动设置adapter方法，内部会进行判断
                if (loadMore) page--;
                // Called on failure as well, so the list still gets an adapter or has its
                // indicator finished.
                setAdapter(loadMore);
                Toast.makeText(TaskListActivity.this, "网络链接失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String json) throws IOException {
                if (loadMore) {
                    // Load-more appends the parsed page; a refresh swaps in a new list object,
                    // which setAdapter then passes to the adapter.
                    taskListData.addAll(JSON.parseArray(json, TaskRewardData.class));
                } else {
                    taskListData = JSON.parseArray(json, TaskRewardData.class);
                }
                setAdapter(loadMore);
            }
        });
    }

    /**
     * Loads one page of follow data with a GET that carries only the page number; the sort and
     * type filters play no part here.
     */
    private void getFollowData(final boolean loadMore) {
        // 获取关注数据
        HTTP.onRequest(new Request.Builder()
                .url("https://api.taskhub.example/api/mobile/index.php?version=5&module=follow&page=" + page)
                .build(), new HTTP.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                // 没有数据也启动设置adapter方法，内部会进行判断
                if (loadMore) page--;
                setAdapter(loadMore);
                Toast.makeText(TaskListActivity.this, "网络链接失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String json) throws IOException {
                // When the parse yields null, nothing is updated and setAdapter is not called.
                FollowData followData = JSON.parseObject(json, FollowData.class);
                if (followData != null) {
                    // The user strip changes only when the response includes a user list;
                    // otherwise the previous users stay shown.
                    if (followData.getVariables().getFollowUser() != null) {
                        followUserData = followData.getVariables().getFollowUser();
                        setUserAdapter();
                    }
                    if (loadMore) {
                        // Followed tasks fill the same taskListData used by reward mode, with the
                        // same append-or-replace rule.
                        taskListData.addAll(followData.getVariables().getFollowTask());
                    } else {
                        taskListData = followData.getVariables().getFollowTask();
                    }
                    setAdapter(loadMore);
                }
            }
        });
    }

    /**
     * Fills the horizontal strip of followed users inside the list header, and only when the list
     * has at least one user.
     */
    private void setUserAdapter() {
        // 设置顶部关注用户列表
        if (followUserData != null && followUserData.size() > 0) {
            // 有关注用户的时候才显示
            followBox.setVisibility(View.VISIBLE);
            // The first call creates the adapter and a horizontal layout manager; later calls only
            // pass the new user list to the existing adapter.
            if (followUserAdapter == null) {
                followUserAdapter = new FollowUserAdapter(this, followUserData);

                // 把默认的垂直LayoutManager改成水平的
                LinearLayoutManager manager = new LinearLayoutManager(this);
                manager.setOrientation(LinearLayoutManager.HORIZONTAL);

                followBox.setLayoutManager(manager);
                followBox.setAdapter(followUserAdapter);
            } else {
                followUserAdapter.updateRecycler(followUserData);
            }
        }
    }

    /**
     * The first call attaches the empty-state view, the header and a new adapter; later calls
     * update that adapter with the current data and mode.
     */
    private void setAdapter(boolean loadMore) {
        if (taskListAdapter == null) {
            // 把空白提示布局加进viewGroup，然后设置好大小，再把listView使用这个空白提示布局，并且添加headerView
            View emptyLayout = View.inflate(this, R.layout.common_empty, null);
            emptyLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            ((ViewGroup) taskList.getParent()).addView(emptyLayout);
            taskList.setEmptyView(emptyLayout);
            // The header is added as a non-selectable row before the adapter is set.
            taskList.addHeaderView(headerView, null, false);
            taskListAdapter = new TaskListAdapter(this, taskListData, mode);
            taskList.setAdapter(taskListAdapter);
        } else {
            // 已经有的Adapter进行更新
            taskListAdapter.updateAdapter(taskListData, mode);
            // Only later calls finish the load-more or refresh indicator; the first call ends
            // neither.
            if (loadMore) {
                taskList.setLoadComplete();
            } else {
                taskList.setRefreshComplete();
            }
        }
    }

    /**
     * Explains that the user's current credit allows only simple tasks and gives failCredit as the
     * level needed for higher-paid ones.
     */
    private void showConfirmDialog(final String failCredit) {
        if (confirmDialog == null) {
            // 创建一个新的Dialog提示信息
            View dialogView = View.inflate(this, R.layout.common_dialog_confirm, null);
            TextView negativeButton = dialogView.findViewById(R.id.negativeButton);
            TextView positiveButton = dialogView.findViewById(R.id.positiveButton);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    confirmDialog.dismiss();
                }
            });
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Checking the simple order fires the radio listener, which switches to reward
                    // mode and reloads page 1 sorted as simple tasks.
                    orderSimple.setChecked(true);
                    taskList.setSelection(0);
                    confirmDialog.dismiss();
                }
            });

            // 这个Dialog比较特殊严格不开提示头
            dialogView.findViewById(R.id.payTips).setVisibility(View.GONE);

            dialogContent = dialogView.findViewById(R.id.dialogContent);

            // Not cancelable, so only the two buttons close it.
            confirmDialog = new AlertDialog.Builder(this).setView(dialogView).setCancelable(false).create();
        }
        // 填充dialog内容
        String down = "<font color='#fc7946'>当前信誉" + userProfileData.getVariables().getSpace().get(0).getCredits() + "只能做简单任务。" + "<br><br>";
        down += "信誉达到" + failCredit + "后可做高价任务。<br><br>";
        down += "点击确认为你筛选简单任务？</font>";
        dialogContent.setText(Html.fromHtml(down));
        confirmDialog.show();
    }

    /**
     * Builds the type popup once, then each call toggles it open or closed below the given view.
     */
    private void showSearchWindow(View parent) {
        if (searchTypeWindow == null) {
            // 初始化所有View
            popupView = View.inflate(this, R.layout.popup_task_search_type, null);
            LinearLayout download = popupView.findViewById(R.id.download);
            LinearLayout register = popupView.findViewById(R.id.register);
            LinearLayout verify = popupView.findViewById(R.id.verify);
            LinearLayout business = popupView.findViewById(R.id.business);
            LinearLayout follow = popupView.findViewById(R.id.follow);
            LinearLayout share = popupView.findViewById(R.id.share);
            LinearLayout vote = popupView.findViewById(R.id.vote);
            LinearLayout collect = popupView.findViewById(R.id.collect);

            // 添加所有控件监听
            download.setOnClickListener(this);
            register.setOnClickListener(this);
            verify.setOnClickListener(this);
            business.setOnClickListener(this);
            follow.setOnClickListener(this);
            share.setOnClickListener(this);
            vote.setOnClickListener(this);
            collect.setOnClickListener(this);

            searchTypeWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        }
        // A second tap on the title closes the open popup.
        if (searchTypeWindow.isShowing()) {
            searchTypeWindow.dismiss();
        } else {
            searchTypeWindow.showAsDropDown(parent, 0, 0);
        }
    }

    @Override
    public void onClick(View view) {
        // One handler serves the title bar and the popup rows; each popup row uses its label both
        // as the taskType filter and as the new title text.
        switch (view.getId()) {
            case R.id.goBack:
                finish();
                break;
            case R.id.titleName:
                // 点击任务类型
                showSearchWindow(view);
                break;
            case R.id.titleMore:
                // 点击三点
                Intent intent = new Intent(this, TaskTypeActivity.class);
                startActivity(intent);
                break;

            case R.id.download:
                searchTypeClick("下载APP");
                titleName.setText("下载APP");
                break;
            case R.id.register:
                searchTypeClick("账号注册");
                titleName.setText("账号注册");
                break;
            case R.id.verify:
                searchTypeClick("认证绑卡");
                titleName.setText("认证绑卡");
                break;
            case R.id.business:
                searchTypeClick("电商相关");
                titleName.setText("电商相关");
                break;
            case R.id.follow:
                searchTypeClick("简单关注");
                titleName.setText("简单关注");
                break;
            case R.id.share:
                searchTypeClick("简单转发");
                titleName.setText("简单转发");
                break;
            case R.id.vote:
                searchTypeClick("简单投票");
                titleName.setText("简单投票");
                break;
            case R.id.collect:
                searchTypeClick("简单采集");
                titleName.setText("简单采集");
                break;
        }
    }

    /**
     * Forces reward mode with the chosen type while keeping the current orderType, hides the
     * follow strip, closes the popup and reloads page 1. The radio group selection is left
     * unchanged.
     */
    private void searchTypeClick(String type) {
        taskList.setSelection(0);
        page = 1;
        mode = "reward";
        taskType = type;
        followBox.setVisibility(View.GONE);
        searchTypeWindow.dismiss();
        getListData(false);
    }

    // 如果失效了则直接启动取消关注的方法
    private void followDelete(final int position) {
        // With no user profile, control is handed to Function.openPattern and no request is sent.
        if (userProfileData == null) {
            Function.openPattern(this);
        } else {
            // Post参数
            FormBody formBody = new FormBody.Builder()
                    .add("feedid", taskListData.get(position).getFeedid())
                    .add("deletesubmit", "true")
                    .add("formhash", userProfileData.getVariables().getFormhash())
                    .build();

            // 开始取消关注任务
            HTTP.onRequest(new Request.Builder()
                    .url("https://api.taskhub.example/api/mobile/index.php?version=5&module=followaction&op=delete")
                    .post(formBody).build(), new HTTP.OnCallBack() {
                @Override
                public void onSuccess(Call call, String json) throws IOException {
                    UserProfileData profileData = JSON.parseObject(json, UserProfileData.class);
                    // The row is removed only on a "do_success" message, by index, so position
                    // must still point at the same task as when it was tapped.
                    if (profileData.getMessage().getMessageval().equals("do_success")) {
                        taskListData.remove(position);
                        taskListAdapter.updateAdapter(taskListData, mode);
                    }
                }

                @Override
                public void onError(Call call, IOException e) {

                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Handles only results from the task detail screen opened with request code 0 that carry
        // data.
        if (requestCode == 0 && resultCode == RESULT_OK && data != null) {
            // 有可能是Simple失败了，或者是Follow任务失效了
            String failCredit = data.getStringExtra("failCredit");
            // A failCredit value means the task needs more credit, so the dialog offers to switch
            // to simple tasks.
            if (failCredit != null) {
                showConfirmDialog(failCredit);
            }
            String status = data.getStringExtra("status");
            // A status of "0" or "3" removes the follow entry for the last tapped task.
            if (status != null && (status.equals("0") || status.equals("3"))) {
                // 是关注相关的任务，而且已经失效了，所以需要去掉关注记录
                followDelete(realPosition);
            }
        }
    }
}
