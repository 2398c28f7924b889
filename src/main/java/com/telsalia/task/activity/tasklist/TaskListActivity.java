/*
 * Hosts a ViewPager of TaskListFragment tabs whose set depends on the "order" intent extra. Null,
 * "credit" or "simple" give six tabs, with "credit" opening on tab 4 and "simple" on tab 3. Any
 * other value gives one tab: "bank" shows withdrawal labels, and every other value shows the
 * forwarding hall plus a first-use tip. Tapping the title opens a popup of task types, and a pick
 * sets that type on the fragment at currentPosition. In forwarding mode, the right title button
 * lets the user pick a task in ManageTaskActivity. Its result opens a confirm dialog whose
 * positive button calls the share endpoint. currentPosition, kept by the page listener, decides
 * which fragment each action reaches.
 */
package com.telsalia.task.activity.tasklist;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.telsalia.task.R;
import com.telsalia.task.activity.ManageTaskActivity;
import com.telsalia.task.activity.PostOrderActivity;
import com.telsalia.task.activity.TaskTypeActivity;
import com.telsalia.task.adapter.AddFragmentAdapter;
import com.telsalia.task.base.ApiError;
import com.telsalia.task.base.ApiUtils;
import com.telsalia.task.base.Function;
import com.telsalia.task.entity.MsgBean;
import com.telsalia.task.view.ViewPagerIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class TaskListActivity extends AppCompatActivity implements View.OnClickListener {

    private ViewPager taskListPager;
    /**
     * Holds the type last chosen or read from the selected fragment, mirroring the title label.
     */
    private String taskType = "";
    private TextView titleName;
    private PopupWindow typeWindow;

    /**
     * Index into mFragments, updated in onPageSelected and used by selectByTaskType and
     * toShareAction to reach the visible fragment.
     */
    private int currentPosition = 0;
    private List<Fragment> mFragments = new ArrayList<>();
    private AlertDialog shareDialog;
    private View shareView;
    private AlertDialog warningDialog;
    /**
     * Launch mode from the intent. It is null for the default six-tab view and is checked again in
     * onClick to choose the right button's target.
     */
    private String order;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_list);
        Function.setStatusBarColor(this, "FULLSCREEN");
        ImageView goBack = findViewById(R.id.goBack);
        TextView titleMore = findViewById(R.id.titleMore);
        LinearLayout titleBox = findViewById(R.id.titleBox);
        goBack.setOnClickListener(this);
        titleBox.setOnClickListener(this);
        titleMore.setOnClickListener(this);
        titleName = findViewById(R.id.titleName);
        titleName.setText("全部任务");
        ViewPagerIndicator indicator = findViewById(R.id.indicator);

        order = getIntent().getStringExtra("order");
        List<String> mTitles;
        // Single-tab mode covers any non-null order other than "credit" or "simple". The title's
        // drawable is removed and the indicator hidden, since there is nothing to switch between.
        if(order != null && !order.equals("credit") && !order.equals("simple")) {
            titleName.setCompoundDrawables(null, null, null, null);
            indicator.setVisibility(View.GONE);
            if(order.equals("bank")) {
                titleName.setText("悬赏提现");
                titleMore.setText("去提现");
                mTitles = Arrays.asList("提 现");
            } else {
                titleName.setText("转发大厅");
                titleMore.setText("添 加");
                mTitles = Arrays.asList("转 发");
                setTipsAction();
            }
        } else {
            titleMore.setText("发悬赏");
            mTitles = Arrays.asList("默 认", "最 新", "高 价", "简 单", "引 流", "信 誉");
        }
        // One fragment per title, in the same order as mTitles, so pager index, indicator title
        // and fragment index all line up.
        for (String mTitle : mTitles) {
            TaskListFragment tf = TaskListFragment.newInstance(mTitle);
            mFragments.add(tf);
        }
        indicator.setTitles(mTitles);
        taskListPager = findViewById(R.id.taskListPager);
        taskListPager.setAdapter(new AddFragmentAdapter(getSupportFragmentManager(), mFragments));
        taskListPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                currentPosition = position;
                // Index 4 exists only in the six-tab layout, so the warning dialog can never
                // appear in single-tab mode.
                if(currentPosition == 4) {
                    showWarningDialog();
                }
                // The title follows the type stored in the newly selected fragment, falling back
                // to the all-tasks label when it is null or empty.
                taskType = ((TaskListFragment) mFragments.get(currentPosition)).getTaskType();
                if(taskType != null && !taskType.equals("")) {
                    titleName.setText(taskType);
                } else {
                    titleName.setText("全部任务");
                }
                Log.d("tips", "TaskListActivity: p=" + position);
                // For every page except 0, the title is set from the fragment's type first and the
                // type is cleared after. Page 0 keeps its filter.
                if(position != 0){
                    ((TaskListFragment) mFragments.get(currentPosition)).setTaskType("");
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Chooses the starting tab: "credit" gives 4, "simple" gives 3, and everything else,
        // including single-tab modes, gives 0.
        if(order != null) {
            switch (order) {
                case "credit":
                    indicator.setViewPager(taskListPager, 4);
                    break;
                case "simple":
                    indicator.setViewPager(taskListPager, 3);
                    break;
                default:
                    indicator.setViewPager(taskListPager, 0);
                    break;
            }
        } else {
            indicator.setViewPager(taskListPager, 0);
        }
    }

    /**
     * The tip stays visible until tipsView1 is tapped, which stores "addShare"="yes". A missing or
     * any other stored value shows it again on the next launch.
     */
    private void setTipsAction() {
        final RelativeLayout tipsBox = findViewById(R.id.tipsBox);
        final SharedPreferences sp = this.getSharedPreferences("NewUserTips_Prefs", Context.MODE_PRIVATE);
        String addShare = sp.getString("addShare", null);
        if(addShare == null || !addShare.equals("yes")) {
            tipsBox.setVisibility(View.VISIBLE);
            LinearLayout tipsView1 = findViewById(R.id.tipsView1);
            tipsView1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    tipsBox.setVisibility(View.GONE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("addShare", "yes");
                    editor.apply();
                }
            });
        } else {
            tipsBox.setVisibility(View.GONE);
        }
    }

    private void showShareDialog(String className, final String taskID) {
        // The dialog and its view are built once and reused. Only the tip text and the positive
        // listener are refreshed on each call.
        if(shareDialog == null) {
            shareView = View.inflate(this, R.layout.dialog_task_manage, null);
            TextView negativeButton = shareView.findViewById(R.id.negativeButton);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareDialog.dismiss();
                }
            });
            EditText auditReason = shareView.findViewById(R.id.auditReason);
            auditReason.setVisibility(View.GONE);
            TextView dialogTitle = shareView.findViewById(R.id.dialogTitle);
            dialogTitle.setBackgroundResource(R.drawable.app_style_border2);
            dialogTitle.setGravity(Gravity.CENTER);
            dialogTitle.setTextColor(Color.parseColor("#13334d"));
            dialogTitle.setText("添加转发任务");

            LinearLayout actionBox = shareView.findViewById(R.id.actionBox);
            actionBox.setGravity(Gravity.CENTER);

            shareDialog = new AlertDialog.Builder(this)
                    .setView(shareView)
                    .setCancelable(false)
                    .create();
        }
        // The text goes through Html.fromHtml, so the br tags become line breaks; className is
        // inserted as-is.
        String auditTips = "任务名称：" + className +
                "<br><br>添加价格：10元" +
                "<br><br>添加之后，置顶到转发大厅。" +
                "用户进行转发可以获得奖励，从而提高任务曝光量！";
        TextView shareTips = shareView.findViewById(R.id.auditTips);
        shareTips.setText(Html.fromHtml(auditTips));

        // The listener is replaced on every call so it captures the current taskID. Otherwise a
        // reused dialog would keep the first task's id.
        TextView positiveButton = shareView.findViewById(R.id.positiveButton);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toShareAction(taskID);
            }
        });

        shareDialog.show();
    }

    private void toShareAction(String taskID) {
        String url = "https://api.taskapp.example/plugin.php?id=yz_task:manage&ac=share&mobile=2" +
                "&tid=" + taskID;

        ApiUtils.get(url, null, new ApiUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
            }

            @Override
            public void onFailure(int code) {
                ApiError.showError(TaskListActivity.this, code);
            }

            @Override
            public void onSuccess(String response) {
                MsgBean msg = JSON.parseObject(response, MsgBean.class);
                // On a "success" code the dialog closes, the server message is shown, and the
                // current fragment's type is reset. Any other code goes to ApiError.showMsg, which
                // leaves the dialog open.
                if(msg.getCode().equals("success")) {
                    shareDialog.dismiss();
                    Function.toast(TaskListActivity.this, msg.getMsg());
                    ((TaskListFragment) mFragments.get(currentPosition)).setTaskType("");
                } else {
                    ApiError.showMsg(TaskListActivity.this, msg.getCode(), msg.getMsg());
                }
            }
        });
    }

    private void showWarningDialog() {
        // Built once on first use and reused; the tip text in the layout is hidden.
        if (warningDialog == null) {
            View view = View.inflate(this, R.layout.dialog_warning, null);
            TextView btnClose = view.findViewById(R.id.btnClose);
            TextView warningTips = view.findViewById(R.id.warningTips);
            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    warningDialog.dismiss();
                }
            });
            warningTips.setVisibility(View.GONE);
            warningDialog = new AlertDialog.Builder(this)
                    .setView(view)
                    .create();
        }
        warningDialog.show();
    }

    private void showTypeWindow(View view) {
        // The popup is built once. All ten type rows route their clicks to this activity's
        // onClick, which maps each id to a type label.
        if(typeWindow == null) {
            @SuppressLint("InflateParams") View v = View.inflate(this, R.layout.popup_task_search_type, null);
            LinearLayout download = v.findViewById(R.id.download);
            LinearLayout register = v.findViewById(R.id.register);
            LinearLayout verify = v.findViewById(R.id.verify);
            LinearLayout business = v.findViewById(R.id.business);
            LinearLayout follow = v.findViewById(R.id.follow);
            LinearLayout share = v.findViewById(R.id.share);
            LinearLayout vote = v.findViewById(R.id.vote);
            LinearLayout collect = v.findViewById(R.id.collect);
            LinearLayout deposit = v.findViewById(R.id.deposit);
            LinearLayout other = v.findViewById(R.id.other);

            download.setOnClickListener(this);
            register.setOnClickListener(this);
            verify.setOnClickListener(this);
            business.setOnClickListener(this);
            follow.setOnClickListener(this);
            share.setOnClickListener(this);
            vote.setOnClickListener(this);
            collect.setOnClickListener(this);
            deposit.setOnClickListener(this);
            other.setOnClickListener(this);

            typeWindow = new PopupWindow(v, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        }

        // A tap on the title toggles the popup: it closes if open and otherwise drops down under
        // the tapped view.
        if(typeWindow.isShowing()) {
            typeWindow.dismiss();
        } else {
            typeWindow.showAsDropDown(view, 0, 0);
        }
    }

    public void toPage(int position) {
        // Changing the pager's item fires the page listener, which updates currentPosition and the
        // title.
        taskListPager.setCurrentItem(position);
    }

    @Override
    public void onClick(View v) {
        Intent intent;
        // One handler serves the back button, both title controls and every popup row.
        switch (v.getId()) {
            case R.id.goBack:
                this.finish();
                break;
            case R.id.titleBox:
                showTypeWindow(v);
                break;
            case R.id.titleMore:
                // The right button depends on mode. "bank" opens PostOrderActivity and closes this
                // screen. "share" asks ManageTaskActivity to select a task under request code 1.
                // Every other mode opens TaskTypeActivity.
                if(order != null && order.equals("bank")) {
                    intent = new Intent(this, PostOrderActivity.class);
                    startActivity(intent);
                    this.finish();
                } else if(order != null && order.equals("share")) {
                    intent = new Intent(this, ManageTaskActivity.class);
                    intent.putExtra("mode", "selectTask");
                    intent.putExtra("from", "share");
                    startActivityForResult(intent, 1);
                } else {
                    intent = new Intent(this, TaskTypeActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.download:
                selectByTaskType("下载APP");
                break;
            case R.id.register:
                selectByTaskType("账号注册");
                break;
            case R.id.verify:
                selectByTaskType("认证绑卡");
                break;
            case R.id.business:
                selectByTaskType("电商相关");
                break;
            case R.id.follow:
                selectByTaskType("简单关注");
                break;
            case R.id.share:
                selectByTaskType("简单转发");
                break;
            case R.id.vote:
                selectByTaskType("简单投票");
                break;
            case R.id.collect:
                selectByTaskType("简单采集");
                break;
            case R.id.deposit:
                selectByTaskType("担保任务");
                break;
            case R.id.other:
                selectByTaskType("其它任务");
                break;
        }
    }

    /**
     * Called only from popup rows, which exist only after showTypeWindow has created typeWindow,
     * so it is non-null here.
     */
    private void selectByTaskType(String type) {
        typeWindow.dismiss();
        taskType = type;
        titleName.setText(taskType);
        ((TaskListFragment) mFragments.get(currentPosition)).setTaskType(taskType);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only a successful request-1 result carrying data opens the share dialog. Its className
        // and taskID extras fill the dialog text and the share request.
        if(requestCode == 1 && resultCode == RESULT_OK && data != null) {
            String className = data.getStringExtra("className");
            String taskID = data.getStringExtra("taskID");
            showShareDialog(className, taskID);
        }
    }
}
