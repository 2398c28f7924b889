/*
 * Shows a list of daily tasks filtered by a four-way tab group. It fetches the chosen list by POST
 * and rebuilds the row views on every reply. The tab listener stores the filter key in
 * taskListItem and calls getTask. getTask fills the shared taskListData, and initView renders up
 * to 20 rows from it, wiring each row button to applyTask or drawTask according to the same key.
 * Those two calls react by checking another tab, which loops back through the listener to reload.
 * A banner ad is loaded into adContainer once the activity exists and is destroyed with the
 * fragment.
 */
package com.telsalia.task.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.qq.e.o.ads.v2.ads.banner.BannerAD;
import com.qq.e.o.ads.v2.ads.banner.BannerADListener;
import com.squareup.picasso.Picasso;
import com.telsalia.task.R;
import com.telsalia.task.activity.packet.PackageLogActivity;
import com.telsalia.task.base.ApiError;
import com.telsalia.task.base.ApiUtils;
import com.telsalia.task.base.Function;
import com.telsalia.task.base.Jump;
import com.telsalia.task.data.TaskSystemData;
import com.telsalia.task.entity.MessageEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TaskEverydayFragment extends Fragment {

    private Context mContext;
    private View root;
    private RadioButton taskDoing, taskDone;
    private LinearLayout taskListBox;
    /**
     * Filter key sent as the "item" parameter, one of "new", "doing", "done" or "failed"; the tab
     * listener sets it, and initView and the row buttons read it to choose styling and action.
     */
    private String taskListItem;
    private TaskSystemData taskSystemData;
    /**
     * Rows of the latest task response, replaced on each getTask success; row click listeners
     * index this field when they fire, so a click reads whatever list is current at that moment.
     */
    private List<TaskSystemData.VariablesBean.TasklistBean> taskListData;

    private BannerAD mBannerAD;
    private FrameLayout adContainer;

    /**
     * Puts the title into the arguments bundle so it survives recreation of the fragment by the
     * framework.
     */
    public static TaskEverydayFragment newInstance(String title) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);

        TaskEverydayFragment fragment = new TaskEverydayFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContext = getActivity();
        // Inflated without a parent, so the view is returned unattached and the framework adds it
        // to the container.
        root = View.inflate(getActivity(), R.layout.fragment_task_everyday, null);

        adContainer = root.findViewById(R.id.adContainer);
        return root;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // These lookups rely on root, which onCreateView has already set because it runs first.
        taskDoing = root.findViewById(R.id.taskDoing);
        taskDone = root.findViewById(R.id.taskDone);
        taskListBox = root.findViewById(R.id.taskListBox);

        RadioGroup tabTaskGroup = root.findViewById(R.id.tabTaskGroup);
        tabTaskGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // Maps the checked tab id to the filter key; an id outside these four keeps the
                // previous key and still reloads.
                switch (checkedId) {
                    case R.id.taskList:
                        taskListItem = "new";
                        break;
                    case R.id.taskDoing:
                        taskListItem = "doing";
                        break;
                    case R.id.taskDone:
                        taskListItem = "done";
                        break;
                    case R.id.taskFailed:
                        taskListItem = "failed";
                        break;
                }
                // Every tab change reloads from the server, including changes made in code by
                // applyTask, drawTask or an empty new list.
                getTask();
            }
        });

        RadioButton taskList = root.findViewById(R.id.taskList);
        // Checking the first tab fires the listener above, which sets the key to "new" and sends
        // the first request, so the listener must be attached before this line.
        taskList.setChecked(true);

        // No listener is passed, so banner load results are not observed here.
        fetchBannerAD(getActivity(), adContainer, null);
    }

    private void getTask() {
        Map<String, String> map = new HashMap<>();
        map.put("item", taskListItem);

        String url = "https://api.taskhub.example/api/mobile/index.php?version=5&module=task";
        ApiUtils.post(url, map, new ApiUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onSuccess(String data) {
                // A null parse result skips rendering and leaves the current rows on screen.
                taskSystemData = JSON.parseObject(data, TaskSystemData.class);
                if (taskSystemData != null) {
                    taskListData = taskSystemData.getVariables().getTasklist();
                    // An empty "new" list switches to the doing tab instead of showing the empty
                    // view, and that switch triggers another getTask; on any other tab an empty
                    // list reaches initView, which shows the empty placeholder.
                    if (taskListData == null || taskListData.size() <= 0) {
                        if (taskListItem.equals("new")) taskDoing.setChecked(true);
                        else initView();
                    } else initView();
                }
            }

            @Override
            public void onFailure(int code) {
                ApiError.showError(mContext, code);
            }
        });
    }

    private void initView() {
        // Clears earlier rows so each response replaces the list rather than appending to it.
        taskListBox.removeAllViews();

        if (taskListData != null && taskListData.size() > 0) {
            int displayNum = taskListData.size();
            // Caps rendering at 20 rows; with 35 tasks only indices 0 to 19 are shown.
            displayNum = displayNum > 20 ? 20 : displayNum;
            for (int i = 0; i < displayNum; i++) {
                View ea = View.inflate(mContext, R.layout.item_everyday_list, null);
                ImageView taskIcon = ea.findViewById(R.id.taskIcon);
                TextView taskNumber = ea.findViewById(R.id.taskNumber);
                TextView taskName = ea.findViewById(R.id.taskName);
                TextView taskBonus = ea.findViewById(R.id.taskBonus);
                TextView taskButton = ea.findViewById(R.id.taskButton);

                LinearLayout progressBox = ea.findViewById(R.id.progressBox);
                ProgressBar progressBar = ea.findViewById(R.id.progressBar);
                TextView progressTips = ea.findViewById(R.id.progressTips);
                if (taskListItem.equals("doing")) {
                    progressBox.setVisibility(View.VISIBLE);
                    // On the doing tab csc is parsed as an integer percentage for the bar and also
                    // shown as text; "40" gives a 40 percent bar and the label "40 %".
                    progressBar.setProgress(Integer.valueOf(taskListData.get(i).getCsc()));
                    progressTips.setText(taskListData.get(i).getCsc() + " %");
                } else {
                    progressBox.setVisibility(View.GONE);
                }

                // A task whose icon equals this default path shows its 1-based position instead
                // (the third row shows "3"); any other icon is loaded by Picasso from the site
                // root plus the relative path.
                if (taskListData.get(i).getIcon().equals("static/image/task/task.gif")) {
                    taskIcon.setVisibility(View.GONE);
                    taskNumber.setVisibility(View.VISIBLE);
                    taskNumber.setText(String.valueOf(i + 1));
                } else {
                    taskNumber.setVisibility(View.GONE);
                    taskIcon.setVisibility(View.VISIBLE);
                    Picasso.with(mContext).load("https://task.taskhub.example/" + taskListData.get(i).getIcon()).into(taskIcon);
                }
                taskName.setText(taskListData.get(i).getName());
                // The bonus amount sits inside a font tag, so Html.fromHtml colors only the number
                // and the sign.
                taskBonus.setText(Html.fromHtml("额外奖励 <font color='#fc7946'>+" + taskListData.get(i).getBonus() + "</font>元"));

                // Style and label follow the current tab; only new and doing get an action in the
                // click handler below, so done and failed rows are display-only.
                switch (taskListItem) {
                    case "new":
                        taskButton.setBackgroundResource(R.drawable.app_style_button_blue);
                        taskButton.setTextColor(Color.parseColor("#ffffff"));
                        taskButton.setText("领取任务");
                        break;
                    case "doing":
                        taskButton.setBackgroundResource(R.drawable.app_style_border_blue);
                        taskButton.setTextColor(Color.parseColor("#5586fe"));
                        taskButton.setText("领取奖励");
                        break;
                    case "done":
                        taskButton.setBackgroundResource(R.drawable.border_gray1_radius20);
                        taskButton.setTextColor(Color.parseColor("#a2a2a2"));
                        taskButton.setText("已经领取");
                        break;
                    case "failed":
                        taskButton.setBackgroundResource(R.drawable.border_gray1_radius20);
                        taskButton.setTextColor(Color.parseColor("#a2a2a2"));
                        taskButton.setText("任务失败");
                        break;
                }

                // Copy of the loop index for the anonymous listener, which may capture only
                // effectively final locals.
                final int finalI = i;
                taskButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (taskListItem.equals("new"))
                            applyTask(taskListData.get(finalI).getTaskid());
                        else if (taskListItem.equals("doing"))
                            drawTask(taskListData.get(finalI).getTaskid());
                    }
                });

                taskListBox.addView(ea);
            }
        } else {
            View empty = View.inflate(mContext, R.layout.common_empty, null);
            taskListBox.addView(empty);
        }

        // Runs after every render, empty or not: it rounds the bottom background and reveals the
        // packet log entry, which opens with pid "1".
        LinearLayout bgBottom = root.findViewById(R.id.bgBottom);
        LinearLayout packetBox = root.findViewById(R.id.packetBox);
        bgBottom.setBackgroundResource(R.drawable.gray_radius_bottom3);
        packetBox.setVisibility(View.VISIBLE);
        packetBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(mContext, PackageLogActivity.class);
                intent.putExtra("pid", "1");
                startActivity(intent);
            }
        });
    }

    /**
     * Asks to take task tid. A task_applied reply checks the doing tab, which reloads through the
     * tab listener. A task_relatedtask reply shows a fixed toast, to_login opens the login screen,
     * and any other value toasts the server's text.
     */
    private void applyTask(String tid) {
        Map<String, String> map = new HashMap<>();
        map.put("do", "apply");
        map.put("id", tid);

        String url = "https://api.taskhub.example/api/mobile/index.php?version=5&module=task";
        ApiUtils.post(url, map, new ApiUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onSuccess(String data) {
                taskSystemData = JSON.parseObject(data, TaskSystemData.class);
                MessageEntity messageEntity = taskSystemData != null ? taskSystemData.getMessage() : null;
                if (messageEntity != null) {
                    switch (messageEntity.getMessageval()) {
                        case "task_applied":
                            taskDoing.setChecked(true);
                            break;
                        case "task_relatedtask":
                            Function.toast(mContext, "完成前面的任务，才能继续申请！");
                            break;
                        case "to_login":
                            Jump.login(mContext);
                            break;
                        default:
                            Function.toast(mContext, messageEntity.getMessagestr());
                            break;
                    }
                }
            }

            @Override
            public void onFailure(int code) {
                ApiError.showError(mContext, code);
            }
        });
    }

    /**
     * Asks for the reward of task tid. task_completed moves to the done tab, task_waiting and
     * task_doing reload the current tab, and to_login opens login. Unlike applyTask, the server
     * message is then toasted for every value.
     */
    private void drawTask(String tid) {
        Map<String, String> map = new HashMap<>();
        map.put("do", "draw");
        map.put("id", tid);

        String url = "https://api.taskhub.example/api/mobile/index.php?version=5&module=task";
        ApiUtils.post(url, map, new ApiUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onSuccess(String data) {
                // Overwrites the shared taskSystemData but not taskListData, so the rendered rows
                // keep using the list from the last getTask.
                taskSystemData = JSON.parseObject(data, TaskSystemData.class);
                MessageEntity messageEntity = taskSystemData != null ? taskSystemData.getMessage() : null;
                if (messageEntity != null) {
                    switch (messageEntity.getMessageval()) {
                        case "task_completed":
                            taskDone.setChecked(true);
                            break;
                        case "task_waiting":
                        case "task_doing":
                            getTask();
                            break;
                        case "to_login":
                            Jump.login(mContext);
                            break;
                    }
                    Toast.makeText(mContext, messageEntity.getMessagestr(), Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onFailure(int code) {
                ApiError.showError(mContext, code);
            }
        });
    }

    private void fetchBannerAD(Activity activity, ViewGroup container, BannerADListener adListener) {
        // Destroys any earlier banner before creating a new one, so repeated calls leave a single
        // live instance.
        if (mBannerAD != null) mBannerAD.destroy();
        mBannerAD = new BannerAD(activity, container, 0, adListener);
        mBannerAD.loadAD();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // mBannerAD is still null if onActivityCreated never ran, hence the check.
        if (mBannerAD != null) {
            mBannerAD.destroy();
        }
    }
}
