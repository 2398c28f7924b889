/*
 * Lets the user revise the basic fields of an existing task before moving on to the step editor:
 * title, description, whether it can be repeated, and the submit and audit hour limits. The task
 * arrives as a JSON extra and is parsed into one TaskRewardData held in taskData. While the form
 * is open, the repeat radio group and the two hour-picker dialogs change that object in place.
 * Pressing next checks the description and shows a confirmation dialog. Its positive button copies
 * the title and text into taskData, sends the serialised task to TaskEditStepActivity, and returns
 * a refresh result before finishing. Reward and head-count appear only as hints and are never read
 * back.
 */
package com.telsalia.task.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.telsalia.task.R;
import com.telsalia.task.base.Function;
import com.telsalia.task.base.MyApplication;
import com.telsalia.task.data.CommonData;
import com.telsalia.task.data.TaskRewardData;

/**
 * 任务修改-基础内容
 */
public class TaskEditBaseActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Outer scroll container; the description field's touch listener switches off its touch
     * interception so the multi-line text can scroll by itself.
     */
    private ScrollView mScrollView;
    private TextView taskClass;
    private EditText taskTitle;
    private EditText taskText;
    private RadioButton repeatYes;
    private RadioButton repeatNo;
    private TextView taskSubmitLimit;
    private TextView taskAuditLimit;
    private EditText taskReward;
    private EditText taskNum;
    /**
     * The single task object edited in place; every listener writes into it. After onCreate it is
     * never null, because an empty object is substituted when nothing was parsed.
     */
    private TaskRewardData taskData;
    /**
     * Built lazily on first use and then reused, so their listeners are attached once and the same
     * radio views persist between openings.
     */
    private AlertDialog numberSubmitDialog, numberAuditDialog;
    private AlertDialog tipsDialog;
    /**
     * Kept as a field so each showTipsDialog call can look up the title, tips and negative button
     * again and restyle them after the dialog already exists.
     */
    private View tipsDialogView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_edit_base);

        // 设置导航栏
        Toolbar toolbar = (Toolbar) this.findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The back arrow finishes without calling setResult, so the caller gets no refresh extra
        // on this path.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(R.id.titleName)).setText("修改任务");

        // 初始化控件对象
        ((Button) findViewById(R.id.nextStep)).setOnClickListener(this);
        mScrollView = (ScrollView) findViewById(R.id.mScrollView);
        taskClass = (TextView) findViewById(R.id.taskClass);
        taskTitle = (EditText) findViewById(R.id.taskTitle);
        taskText = (EditText) findViewById(R.id.taskText);
        repeatYes = (RadioButton) findViewById(R.id.repeatYes);
        repeatNo = (RadioButton) findViewById(R.id.repeatNo);
        taskSubmitLimit = (TextView) findViewById(R.id.taskSubmitLimit);
        taskAuditLimit = (TextView) findViewById(R.id.taskAuditLimit);
        taskReward = (EditText) findViewById(R.id.taskReward);
        taskNum = (EditText) findViewById(R.id.taskNum);
        taskSubmitLimit.setOnClickListener(this);
        taskAuditLimit.setOnClickListener(this);
        // Clicking the description only installs the scroll-handling touch listener (see onClick),
        // so that behaviour starts after the first click on the field.
        taskText.setOnClickListener(this);

        // 获取Intent参数
        Intent intent = getIntent();
        String taskDataJson = intent.getStringExtra("taskDataJson");
        // The task arrives as JSON. When the extra is empty, all the fields below are left blank
        // and an empty task is used.
        if (!taskDataJson.isEmpty()) {
            taskData = JSON.parseObject(taskDataJson, TaskRewardData.class);
        }

        // 填充默认数据
        if (taskData != null) {
            taskClass.setText(taskData.getClassName() + "(不可修改)");
            taskTitle.setText(taskData.getTitle());
            taskText.setText(taskData.getText());
            // Moves the cursor to the end of the existing description and focuses the field. For
            // example, a 12-character text puts the cursor at index 12.
            taskText.setSelection(taskData.getText().length());
            taskText.requestFocus();

            // 是否可以重复提交任务
            if (taskData.getIsRepeat().equals("1")) {
                repeatYes.setChecked(true);
            } else {
                repeatNo.setChecked(true);
            }

            // 任务限制时间，将在多久内审核
            taskSubmitLimit.setText(Html.fromHtml("限制 <font color='#72a6ff'>"+ Integer.valueOf(taskData.getSubmitLimit()) +"</font> 小时内提交"));
            taskAuditLimit.setText(Html.fromHtml("将在 <font color='#72a6ff'>"+ Integer.valueOf(taskData.getAuditLimit()) +"</font> 小时内审核"));

            // 任务赏金和数量
            taskReward.setHint(taskData.getReward() + "元 / 人（管理中心可增加赏金）");
            taskNum.setHint(taskData.getNum() + "人（管理中心可增加名额）");

            //设置是否可重复接任务的监听器
            RadioGroup repeatGroup = (RadioGroup) findViewById(R.id.repeatGroup);
            // Attached after the initial setChecked calls above, so prefilling writes nothing
            // back; only a later user change stores "1" or "0" in taskData.
            repeatGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (checkedId) {
                        case R.id.repeatYes:
                            taskData.setIsRepeat("1");
                            break;
                        case R.id.repeatNo:
                            taskData.setIsRepeat("0");
                            break;
                    }
                }
            });
        }
        // Guarantees a non-null task, so the dialogs and the confirm handler can call setters
        // without null checks.
        if (taskData == null) {
            taskData = JSON.parseObject("{}", TaskRewardData.class);
        }
    }

    /**
     * 显示任务限制提交小时数的弹窗
     */
    private void showNumberSubmitDialog() {
        // The dialog is non-cancelable, so only the cancel text or picking a value closes it.
        if (numberSubmitDialog == null) {
            View dialogView = View.inflate(this, R.layout.dialog_select_number, null);
            numberSubmitDialog = new AlertDialog.Builder(this).setView(dialogView).setCancelable(false).create();
            RadioGroup numberGroup = (RadioGroup) dialogView.findViewById(R.id.numberGroup);
            TextView btnCancel = (TextView) dialogView.findViewById(R.id.btnCancel);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    numberSubmitDialog.dismiss();
                }
            });
            // Each radio maps to an hour count stored as a string. A choice updates both taskData
            // and the visible text, then closes the dialog. The labels set below show the same
            // values in days: number4 is labelled 3 days and stores "72" (3 × 24).
            numberGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (checkedId) {
                        case R.id.number1:
                            taskData.setSubmitLimit("1");
                            taskSubmitLimit.setText(Html.fromHtml("限制 <font color='#72a6ff'>1</font> 小时内提交"));
                            break;
                        case R.id.number2:
                            taskData.setSubmitLimit("6");
                            taskSubmitLimit.setText(Html.fromHtml("限制 <font color='#72a6ff'>6</font> 小时内提交"));
                            break;
                        case R.id.number3:
                            taskData.setSubmitLimit("24");
                            taskSubmitLimit.setText(Html.fromHtml("限制 <font color='#72a6ff'>24</font> 小时内提交"));
                            break;
                        case R.id.number4:
                            taskData.setSubmitLimit("72");
                            taskSubmitLimit.setText(Html.fromHtml("限制 <font color='#72a6ff'>72</font> 小时内提交"));
                            break;
                        case R.id.number5:
                            taskData.setSubmitLimit("120");
                            taskSubmitLimit.setText(Html.fromHtml("限制 <font color='#72a6ff'>120</font> 小时内提交"));
                            break;
                    }
                    numberSubmitDialog.dismiss();
                }
            });
            // 设置按钮的默认显示值
            RadioButton rb1 = (RadioButton) dialogView.findViewById(R.id.number1);
            RadioButton rb2 = (RadioButton) dialogView.findViewById(R.id.number2);
            RadioButton rb3 = (RadioButton) dialogView.findViewById(R.id.number3);
            RadioButton rb4 = (RadioButton) dialogView.findViewById(R.id.number4);
            RadioButton rb5 = (RadioButton) dialogView.findViewById(R.id.number5);
            rb1.setText("1小时");
            rb2.setText("6小时");
            rb3.setText("1天");
            rb4.setText("3天");
            rb5.setText("5天");
        }
        numberSubmitDialog.show();
        Function.dialogFullWidth(this, numberSubmitDialog);
    }

    /**
     * 显示任务审核时间的弹窗
     */
    private void showNumberAuditDialog() {
        // Uses the same layout as the submit dialog but sets no labels, so the radios show the
        // layout's own text while mapping to 3, 24, 48, 72 and 120 hours.
        if (numberAuditDialog == null) {
            View dialogView = View.inflate(this, R.layout.dialog_select_number, null);
            numberAuditDialog = new AlertDialog.Builder(this).setView(dialogView).setCancelable(false).create();
            RadioGroup numberGroup = (RadioGroup) dialogView.findViewById(R.id.numberGroup);
            TextView btnCancel = (TextView) dialogView.findViewById(R.id.btnCancel);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    numberAuditDialog.dismiss();
                }
            });
            numberGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (checkedId) {
                        case R.id.number1:
                            taskData.setAuditLimit("3");
                            taskAuditLimit.setText(Html.fromHtml("将在 <font color='#72a6ff'>3</font> 小时内审核"));
                            break;
                        case R.id.number2:
                            taskData.setAuditLimit("24");
                            taskAuditLimit.setText(Html.fromHtml("将在 <font color='#72a6ff'>24</font> 小时内审核"));
                            break;
                        case R.id.number3:
                            taskData.setAuditLimit("48");
                            taskAuditLimit.setText(Html.fromHtml("将在 <font color='#72a6ff'>48</font> 小时内审核"));
                            break;
                        case R.id.number4:
                            taskData.setAuditLimit("72");
                            taskAuditLimit.setText(Html.fromHtml("将在 <font color='#72a6ff'>72</font> 小时内审核"));
                            break;
                        case R.id.number5:
                            taskData.setAuditLimit("120");
                            taskAuditLimit.setText(Html.fromHtml("将在 <font color='#72a6ff'>120</font> 小时内审核"));
                            break;
                    }
                    numberAuditDialog.dismiss();
                }
            });
        }
        numberAuditDialog.show();
        Function.dialogFullWidth(this, numberAuditDialog);
    }

    /**
     * 检测表单
     */
    private void attemptNext() {
        // Clears the previous error before rechecking, so a description that has since been filled
        // no longer shows the old message.
        taskText.setError(null);
        View focusView = null;
        boolean cancel = false;

        // 必填：任务描述
        if (TextUtils.isEmpty(taskText.getText().toString())) {
            taskText.setError("任务描述不能为空");
            focusView = taskText;
            cancel = true;
        }

        // focusView is assigned whenever cancel becomes true, so it is set before requestFocus
        // runs.
        if (cancel) {
            focusView.requestFocus();
        } else {
            showTipsDialog();
        }
    }

    /**
     * 显示操作提示的弹窗
     */
    private void showTipsDialog() {
        // The positive button and the hidden reason field are set up only on first build. The
        // negative button and the texts below are refreshed on every call.
        if (tipsDialog == null) {
            tipsDialogView = View.inflate(this, R.layout.dialog_task_manage, null);
            Button positiveButton = (Button) tipsDialogView.findViewById(R.id.positiveButton);
            positiveButton.setBackgroundResource(R.drawable.button_orange_radius_gradient);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 设置任务分类编号、标题和描述
                    taskData.setTaskTypeNumber(getTaskTypeNumber(taskData.getType()));
                    taskData.setTitle(taskTitle.getText().toString());
                    taskData.setText(taskText.getText().toString());

                    // 跳转到任务步骤编辑
                    Intent intent = new Intent(TaskEditBaseActivity.this, TaskEditStepActivity.class);
                    // The step editor receives the whole updated task, including the repeat flag
                    // and hour limits chosen on this screen.
                    intent.putExtra("taskDataJson", JSON.toJSONString(taskData));
                    startActivity(intent);

                    // 返回结果给任务管理界面
                    Intent resultIntent = new Intent(TaskEditBaseActivity.this, TaskManageViewActivity.class);
                    resultIntent.putExtra("title", taskTitle.getText().toString());
                    resultIntent.putExtra("text", taskText.getText().toString());
                    resultIntent.putExtra("refresh", "refresh");
                    setResult(RESULT_OK, resultIntent);
                    finish();
                }
            });
            // 隐藏审核理由输入框
            EditText editText = (EditText) tipsDialogView.findViewById(R.id.auditReason);
            editText.setVisibility(View.GONE);

            tipsDialog = new AlertDialog.Builder(this).setView(tipsDialogView).create();
        }

        // 底部按钮
        Button negativeButton = (Button) tipsDialogView.findViewById(R.id.negativeButton);
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (taskData.getReason()==null || taskData.getReason().isEmpty()) {
                    // If the application's common data is null, no page is opened and the dialog
                    // simply closes.
                    CommonData commonData = ((MyApplication) getApplication()).getCommonData();
                    if (commonData != null) {
                        Intent intent = new Intent(TaskEditBaseActivity.this, WebBrowserActivity.class);
                        intent.putExtra("browserType", "default");
                        intent.putExtra("browserTitle", "排序规则");
                        intent.putExtra("browserAddress", "https://service.example/" + commonData.getCommonUrl().getRuleOrder());
                        startActivity(intent);
                    }
                }
                tipsDialog.dismiss();
            }
        });

        // 标题文字和排序提示文字
        TextView dialogTitle = (TextView) tipsDialogView.findViewById(R.id.dialogTitle);
        TextView auditTips = (TextView) tipsDialogView.findViewById(R.id.auditTips);
        dialogTitle.setText("修改提示");

        //没有审核理由，正常提示，有就提示需要复审
        if (taskData.getReason()==null || taskData.getReason().isEmpty()) {
            auditTips.setText("1，严禁反复修改，增加审核工作量。\n\n2，修改复审需要支付0.5元服务费。\n\n3，需要刷新任务排序？点击排序按钮了解！");
            negativeButton.setBackgroundResource(R.drawable.button_blue_radius20);
            negativeButton.setText("排 序");
        } else {
            auditTips.setText("1，请按审核理由认真修改任务。\n\n2，严禁反复提交，增加审核工作量。\n\n3，修改复审需支付0.5元服务费。");
            negativeButton.setBackgroundResource(R.drawable.button_gray_radius20);
            negativeButton.setText("取 消");
        }

        tipsDialog.show();
    }

    /**
     * 根据任务类型来获取任务类型的编号
     */
    private String getTaskTypeNumber(String taskType) {
        // Maps each of the eight category names to "1" through "8"; any other name yields "0".
        String taskTypeNumber;
        switch (taskType) {
            case "下载APP" :
                taskTypeNumber = "1"; break;
            case "账号注册" :
                taskTypeNumber = "2"; break;
            case "认证绑卡" :
                taskTypeNumber = "3"; break;
            case "电商相关" :
                taskTypeNumber = "4"; break;
            case "简单关注" :
                taskTypeNumber = "5"; break;
            case "简单转发" :
                taskTypeNumber = "6"; break;
            case "简单投票" :
                taskTypeNumber = "7"; break;
            case "简单采集" :
                taskTypeNumber = "8"; break;
            default:
                taskTypeNumber = "0";
        }
        return taskTypeNumber;
    }

    /**
     * 点击事件处理
     */
    @Override
    @SuppressLint("ClickableViewAccessibility")
    public void onClick(View v) {
        // Routes clicks from the next button, the two limit labels and the description field
        // registered in onCreate.
        switch (v.getId()) {
            case R.id.goBack:
                finish(); break;
            case R.id.nextStep:
                attemptNext(); break;
            case R.id.taskSubmitLimit:
                showNumberSubmitDialog(); break;
            case R.id.taskAuditLimit:
                showNumberAuditDialog(); break;
            case R.id.taskText:
                //设置控件可以处理滑动事件的监听器
                taskText.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            mScrollView.requestDisallowInterceptTouchEvent(false);
                        }else {
                            mScrollView.requestDisallowInterceptTouchEvent(true);
                        }
                        return false;
                    }
                });
                break;
        }
    }

}
