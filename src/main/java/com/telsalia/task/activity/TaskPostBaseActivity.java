/*
 * Collects the first page of a paid-task posting: the activity reads a task type from the
 * launching intent, refills the form from a JSON draft kept in shared preferences, and fetches
 * per-type minimums and fee rates from the server. Text watchers on the reward, headcount and
 * deposit fields recompute the displayed total through setMoneyTotal, which switches to a colored
 * format with a fee line once the server data arrives. Two radio dialogs, each built on first use,
 * set the submit and audit hour limits. A date-time dialog sets the end time, which must lie
 * beyond the audit window. attemptNext validates the form, saves it as the draft and hands the
 * same JSON to the next step activity.
 */
package com.telsalia.task.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Editable;
import android.text.Html;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.telsalia.task.R;
import com.telsalia.task.base.DateTimePickDialog;
import com.telsalia.task.base.Function;
import com.telsalia.task.base.HTTP;
import com.telsalia.task.base.MyApplication;
import com.telsalia.task.data.CommonData;
import com.telsalia.task.data.TaskRewardData;

import java.io.IOException;
import java.util.Calendar;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 悬赏接口：任务发布前的基本信息输入
 */
public class TaskPostBaseActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Outer scroll view; the description box's touch listener toggles its interception so the box
     * can scroll its own text.
     */
    private ScrollView mScrollView;

    // 全局变量：任务类型，任务名称，重复悬赏，提交限额，审核期限，自动通过，结束时间，任务单价，悬赏人数，保障金额，总价，服务费等
    private String taskTypeNumber = "0", taskType, isRepeat = "0", submitLimit = "1", auditLimit = "3";
    private TextView clearCache, taskSubmitLimit, taskAuditLimit, taskAuditAuto, taskEndTime, moneyTotal, moneyTax;
    private EditText taskClass, taskTitle, taskText, taskReward, taskNum, taskDeposit;
    private RadioButton repeatYes, repeatNo;
    /**
     * Chosen end time in epoch milliseconds; it stays 0 until a valid time is picked, and 0 is
     * what gets saved if none is.
     */
    private long endTime = 0;
    /**
     * Server-supplied minimums and fee rates for this type; null until getTaskVar succeeds, and
     * while null the validation falls back to 10 people and 0.1 yuan and the total leaves out the
     * deposit.
     */
    private TaskRewardData taskVar;

    // 对话框：设置提交限额和审核期限的时间选项
    private AlertDialog numberSubmitDialog;
    private AlertDialog numberAuditDialog;

    /** 保存草稿 */
    private TaskRewardData taskBaseData;
    /**
     * Opened in initTaskBaseInfo; attemptNext and the clear button write through it, so both rely
     * on onCreate having taken the task-type branch.
     */
    private SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_post_base);

        // 工具栏
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");     //标题的文字需在setSupportActionBar之前，不然会无效
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);  //添加默认的返回图标
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {   //设置返回键监听事件
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        TextView titleName = (TextView) findViewById(R.id.titleName);
        titleName.setText("发布悬赏");

        // Without a task type none of the views below are bound or given listeners; only the toast
        // is shown and the activity stays open.
        taskType = getIntent().getStringExtra("taskType");
        if (taskType != null) {
            //视图
            mScrollView = findViewById(R.id.mScrollView);
            clearCache = findViewById(R.id.clearCache);
            taskClass = (EditText) findViewById(R.id.taskClass);
            taskTitle = (EditText) findViewById(R.id.taskTitle);
            taskText = (EditText) findViewById(R.id.taskText);
            repeatYes = findViewById(R.id.repeatYes);
            repeatNo = findViewById(R.id.repeatNo);
            RadioGroup repeatGroup = findViewById(R.id.repeatGroup);
            // Keeps isRepeat in step with the radio buttons; the draft restore also assigns
            // isRepeat directly next to its setChecked calls.
            repeatGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (checkedId) {
                        case R.id.repeatNo:
                            isRepeat = "0";
                            break;
                        case R.id.repeatYes:
                            isRepeat = "1";
                            break;
                    }
                }
            });
            taskSubmitLimit = (TextView) findViewById(R.id.taskSubmitLimit);
            taskAuditLimit = (TextView) findViewById(R.id.taskAuditLimit);
            taskAuditAuto = (TextView) findViewById(R.id.taskAuditAuto);
            taskEndTime = (TextView) findViewById(R.id.taskEndTime);
            taskReward = (EditText) findViewById(R.id.taskReward);
            taskDeposit = (EditText) findViewById(R.id.taskDeposit);
            taskNum = (EditText) findViewById(R.id.taskNum);
            moneyTotal = (TextView) findViewById(R.id.moneyTotal);
            moneyTax = (TextView) findViewById(R.id.moneyTax);

            taskClass.requestFocus();
            clearCache.setOnClickListener(this);
            taskText.setOnClickListener(this);
            taskSubmitLimit.setOnClickListener(this);
            taskAuditLimit.setOnClickListener(this);
            taskAuditAuto.setOnClickListener(this);
            taskEndTime.setOnClickListener(this);
            // 判断任务类型，是否显示保证金
            LinearLayout depositBox = (LinearLayout) findViewById(R.id.depositBox);
            // Only the guarantee type shows the deposit box; for other types the deposit stays
            // empty, so it adds nothing to the total and skips the empty check in attemptNext.
            if (taskType.equals("担保任务")) {
                depositBox.setVisibility(View.VISIBLE);
            } else {
                depositBox.setVisibility(View.GONE);
            }
            // 数据绑定
            textChangeAction();
            // 稿件载入
            initTaskBaseInfo();
            // 任务类型
            titleName.setText("发布悬赏(" + taskType + ")");
            // The watchers were attached before the draft restore, so the restored numbers already
            // produced a plain total; this code must be set before getTaskVar, which puts it in
            // the request URL.
            taskTypeNumber = getTaskTypeNumber(taskType);   // 任务类型数字
            // Unlisted types map to 0 and so also get 24 hours; for example 电商相关 (4) gets 24 while
            // 简单转发 (7) gets 3.
            if (Integer.valueOf(taskTypeNumber) <= 5) {       // 类型编号不大于5时审核期限24小时
                auditLimit = "24";
                if (Integer.valueOf(taskTypeNumber) == 3) {// 认证绑卡提交限额24小时
                    submitLimit = "24";
                }
            } else {
                auditLimit = "3";                            // 其余类型审核期限3小时
            }
            // These labels must match the dialog defaults, because the first opening of each
            // dialog checks its default option and rewrites the value through the listener.
            taskSubmitLimit.setText(Html.fromHtml("限制 <font color='#72a6ff'>" + submitLimit + "</font> 小时内提交"));
            taskAuditLimit.setText(Html.fromHtml("将在 <font color='#72a6ff'>" + auditLimit + "</font> 小时内审核"));
            // 按钮事件
            Button nextStep = (Button) findViewById(R.id.nextStep);
            nextStep.setOnClickListener(this);
            // 获取接口变量
            getTaskVar();
        } else {
            Toast.makeText(this, "任务类型数据丢失，返回重试！", Toast.LENGTH_SHORT).show();
        }
    }

    /** 数字改变事件 */
    private void textChangeAction() {
        // Each watcher recomputes on every change; setMoneyTotal rereads all three fields, so the
        // order of edits does not matter.
        taskDeposit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setMoneyTotal();
            }
            @Override
            public void afterTextChanged(Editable s) {}
        });
        taskReward.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setMoneyTotal();
            }
            @Override
            public void afterTextChanged(Editable s) {}
        });
        taskNum.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                setMoneyTotal();
            }
            @Override
            public void afterTextChanged(Editable s) {}
        });
    }

    /** 重新载入保存草稿 */
    private void initTaskBaseInfo() {
        // Private preferences file holding one JSON draft under taskBaseJson; a missing key means
        // no draft and leaves the form blank.
        sp = getSharedPreferences("Task_Base_Prefs", MODE_PRIVATE);
        String taskBaseJson = sp.getString("taskBaseJson", null);
        if (taskBaseJson != null) {
            // A draft that parses to null is ignored the same way. Only the text fields and the
            // repeat choice are restored; the submit limit, audit limit and end time keep the
            // onCreate defaults.
            taskBaseData = JSON.parseObject(taskBaseJson, TaskRewardData.class);
            if (taskBaseData != null) {
                // The clear button appears only when a draft was loaded.
                clearCache.setVisibility(View.VISIBLE);
                if (taskType == null) taskType = taskBaseData.getType();
                taskClass.setText(taskBaseData.getClassName());
                // Moves the cursor to the end of the restored project name, which already has
                // focus from onCreate.
                taskClass.setSelection(taskBaseData.getClassName().length());
                taskTitle.setText(taskBaseData.getTitle());
                taskText.setText(taskBaseData.getText());
                if (taskBaseData.getIsRepeat().equals("1")) {
                    repeatYes.setChecked(true);
                    isRepeat = "1";
                } else {
                    repeatNo.setChecked(true);
                    isRepeat = "0";
                }
                // A deposit saved under the guarantee type is not restored for other types,
                // keeping the hidden field empty.
                if (taskType.equals("担保任务")) {
                    taskDeposit.setText(taskBaseData.getDeposit());
                }
                taskReward.setText(taskBaseData.getReward());
                taskNum.setText(taskBaseData.getNum());
            }
        }
    }

    // 任务类型对应数字
    private String getTaskTypeNumber(String taskType) {
        // Maps the display name to the numeric code sent as the type parameter; any unlisted name
        // gives 0, which the callers treat as a type no greater than 5.
        String number;
        switch (taskType) {
            case "简单关注":
                number = "6";
                break;
            case "简单转发":
                number = "7";
                break;
            case "简单投票":
                number = "8";
                break;
            case "简单采集":
                number = "9";
                break;
            case "下载APP":
                number = "1";
                break;
            case "账号注册":
                number = "2";
                break;
            case "认证绑卡":
                number = "3";
                break;
            case "担保任务":
                number = "5";
                break;
            case "电商相关":
                number = "4";
                break;
            default:
                number = "0";
                break;
        }
        return number;
    }

    // 捕获类型接口变量
    private void getTaskVar() {
        // Asks the server for this type's minimums and fee rates, with the type code appended as
        // the type query parameter.
        Request request = new Request.Builder()
                .url("https://api.rewardtask.example/plugin.php?id=yz_task:index&ac=var&mobile=2" + "&type=" + taskTypeNumber)
                .build();
        HTTP.onRequest(request, new HTTP.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                // On failure taskVar stays null, so the local fallbacks of 10 people and 0.1 yuan
                // keep applying.
                Toast.makeText(TaskPostBaseActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onSuccess(Call call, String result) throws IOException {
                // The parsed object supplies the minimum unit price and headcount shown as hints
                // and enforced later by attemptNext; recomputing the total here switches it to the
                // colored format with the fee line.
                taskVar = JSON.parseObject(result, TaskRewardData.class);
                taskReward.setHint(taskVar.getReward() + " 元 / 人");
                taskNum.setHint("最少 " + taskVar.getNum() + " 人");
                setMoneyTotal();
            }
        });
    }

    // 计算费用
    private void setMoneyTotal() {
        // Empty or unparsable input counts as 0.
        float deposit = 0;
        float reward = 0;
        float num = 0;
        try {deposit = Float.valueOf(taskDeposit.getText().toString());} catch (Exception e) {}
        // Reward and headcount share one try, so a bad reward also leaves the headcount at 0; the
        // headcount is read as an integer, so a value like 2.5 makes the total 0.
        try {
            reward = Float.valueOf(taskReward.getText().toString());
            num = Integer.valueOf(taskNum.getText().toString());
        } catch (Exception e) {}
        String totalMoney;
        // Before server data arrives the deposit is not added; reward 0.5 and 20 people give 共计
        // 10.0 元.
        if (taskVar == null) {
            totalMoney = "共计 " + String.valueOf(reward * num) + " 元";
        } else {
            // Once taskVar exists the deposit is added per person: reward 0.5, deposit 10 and 20
            // people give (0.5 + 10) × 20 = 210.0.
            if (!taskDeposit.getText().toString().isEmpty()) reward += deposit;
            totalMoney = "共计 <font color='#72a6ff'>" + String.valueOf(reward * num) + "</font> 元";
            moneyTax.setVisibility(View.VISIBLE);
            // The rates are only displayed as received; they are not applied to the total.
            moneyTax.setText("服务费 " + taskVar.getService() + "%，VIP " + taskVar.getViper() + "%");
        }
        moneyTotal.setText(Html.fromHtml(totalMoney));
    }

    /** 设置提交限额的时间选择框 */
    private void showNumberSubmitDialog() {
        // The dialog and its listeners are built once; later calls go straight to show and keep
        // the last chosen option checked.
        if (numberSubmitDialog == null) {
            View view = View.inflate(this, R.layout.dialog_select_number, null);
            // Not cancelable, so it closes only through the cancel text or a new selection.
            numberSubmitDialog = new AlertDialog.Builder(this)
                    .setView(view)
                    .setCancelable(false)
                    .create();
            RadioGroup numberGroup = (RadioGroup) view.findViewById(R.id.numberGroup);
            TextView btnCancel = (TextView) view.findViewById(R.id.btnCancel);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    numberSubmitDialog.dismiss();
                }
            });
            // Fires only when the checked option changes, so tapping the option already chosen
            // leaves the dialog open.
            numberGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    // Option ids map to hours 1, 6, 24, 72 and 120.
                    switch (checkedId) {
                        case R.id.number1:
                            submitLimit = "1";
                            break;
                        case R.id.number2:
                            submitLimit = "6";
                            break;
                        case R.id.number3:
                            submitLimit = "24";
                            break;
                        case R.id.number4:
                            submitLimit = "72";
                            break;
                        case R.id.number5:
                            submitLimit = "120";
                            break;
                    }
                    taskSubmitLimit.setText(Html.fromHtml("限制 <font color='#72a6ff'>" + submitLimit + "</font> 小时内提交"));
                    // 选项修改完，关闭窗口!
                    numberSubmitDialog.dismiss();
                }
            });
            RadioButton number1 = view.findViewById(R.id.number1);
            RadioButton number2 = view.findViewById(R.id.number2);
            RadioButton number3 = view.findViewById(R.id.number3);
            RadioButton number4 = view.findViewById(R.id.number4);
            RadioButton number5 = view.findViewById(R.id.number5);
            number1.setText("1小时");
            number2.setText("6小时");
            number3.setText("1天");
            number4.setText("3天");
            number5.setText("5天");
            // The listener is already attached, so this check runs it: submitLimit becomes 24 for
            // type 3 and 1 otherwise, matching onCreate, and dismiss runs on the dialog before it
            // is first shown below.
            if (Integer.valueOf(taskTypeNumber) == 3) {
                number3.setChecked(true);
            } else {
                number1.setChecked(true);
            }
        }
        numberSubmitDialog.show();
        Function.dialogFullWidth(this, numberSubmitDialog); // 窗口宽度全屏
    }

    /** 设置审核期限的时间选择框 */
    private void showNumberAuditDialog() {
        // Built once like the submit dialog from the same layout, but with its own hour table: 3,
        // 24, 48, 72 and 120.
        if (numberAuditDialog == null) {
            View view = View.inflate(this, R.layout.dialog_select_number, null);
            numberAuditDialog = new AlertDialog.Builder(this)
                    .setView(view)
                    .setCancelable(false)
                    .create();
            RadioGroup numberGroup = (RadioGroup) view.findViewById(R.id.numberGroup);
            TextView btnCancel = (TextView) view.findViewById(R.id.btnCancel);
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
                            auditLimit = "3";
                            break;
                        case R.id.number2:
                            auditLimit = "24";
                            break;
                        case R.id.number3:
                            auditLimit = "48";
                            break;
                        case R.id.number4:
                            auditLimit = "72";
                            break;
                        case R.id.number5:
                            auditLimit = "120";
                            break;
                    }
                    taskAuditLimit.setText(Html.fromHtml("将在 <font color='#72a6ff'>" + auditLimit + "</font> 小时内审核"));
                    // 选项修改完，关闭窗口!
                    numberAuditDialog.dismiss();
                }
            });
            RadioButton number1 = view.findViewById(R.id.number1);
            // Only the first option's label is replaced here; the others keep the layout's text.
            number1.setText("3小时");
            // As in the submit dialog, this check fires the listener. The first opening therefore
            // sets auditLimit to 24 for types up to 5 and to 3 for all others, matching the value
            // chosen in onCreate.
            if (Integer.valueOf(taskTypeNumber) <= 5) {
                RadioButton number2 = view.findViewById(R.id.number2);
                number2.setChecked(true);
            } else {
                number1.setChecked(true);
            }
        }
        numberAuditDialog.show();
        Function.dialogFullWidth(this, numberAuditDialog); // 窗口宽度全屏
    }

    // 到第二页
    private void attemptNext() {
        // Reset errors.
        taskNum.setError(null);
        taskReward.setError(null);
        taskDeposit.setError(null);
        taskText.setError(null);
        taskTitle.setError(null);
        taskClass.setError(null);

        // Every check runs even after a failure, so all errors show at once; each failure
        // overwrites focusView, so focus lands on the last failing field in this order, e.g. an
        // empty project name outranks an empty headcount.
        View focusView = null;
        boolean cancel = false;
        // 悬赏人数最小值：接口未返回时默认10人
        if (TextUtils.isEmpty(taskNum.getText().toString())) {
            taskNum.setError("悬赏名额不能为空");
            focusView = taskNum;
            cancel = true;
        } else {
            // Non-numeric text leaves the value 0, below any positive minimum; with a server
            // minimum of, say, 5, entering 3 shows 悬赏名额最少5人.
            int minNum = 10;
            int taskNumValue = 0;
            try {taskNumValue = Integer.valueOf(taskNum.getText().toString());} catch (Exception e) {}
            if (taskVar != null) {
                minNum = Integer.valueOf(taskVar.getNum());
            }
            if (taskNumValue < minNum) {
                taskNum.setError("悬赏名额最少" + minNum + "人");
                focusView = taskNum;
                cancel = true;
            }
        }
        if (TextUtils.isEmpty(taskReward.getText().toString())) {
            taskReward.setError("悬赏单价不能为空");
            focusView = taskReward;
            cancel = true;
        } else {
            // Fallback minimum of 0.1 yuan; a reward of 0.05 fails with 悬赏单价最少0.1元.
            float minNum = (float) 0.1;
            float reward = 0;
            try {reward = Float.valueOf(taskReward.getText().toString());} catch (Exception e) {}
            if (taskVar != null) {
                minNum = Float.valueOf(taskVar.getReward());
            }
            if (reward < minNum) {
                taskReward.setError("悬赏单价最少" + minNum + "元");
                focusView = taskReward;
                cancel = true;
            }
        }
        if (TextUtils.isEmpty(taskText.getText().toString())) {
            taskText.setError("任务描述不能为空");
            focusView = taskText;
            cancel = true;
        }
        if (TextUtils.isEmpty(taskTitle.getText().toString())) {
            taskTitle.setError("悬赏标题不能为空");
            focusView = taskTitle;
            cancel = true;
        }
        if (TextUtils.isEmpty(taskClass.getText().toString())) {
            taskClass.setError("项目名称不能为空");
            focusView = taskClass;
            cancel = true;
        }
        // An empty deposit fails only for the guarantee type; a filled one is checked for every
        // type, and values from 0 up to but not including 10, such as 9.5, are rejected.
        if (TextUtils.isEmpty(taskDeposit.getText().toString())) {
            if (taskType.equals("担保任务")) {
                taskDeposit.setError("保证金额不能为空");
                focusView = taskDeposit;
                cancel = true;
            }
        } else if (Float.valueOf(taskDeposit.getText().toString()) < 10 && Float.valueOf(taskDeposit.getText().toString()) >= 0) {
            taskDeposit.setError("保证金，每个任务10元起！");
            focusView = taskDeposit;
            cancel = true;
        }
        if (cancel) {
            focusView.requestFocus();
        } else {
            // 保存对象
            if (taskBaseData == null) taskBaseData = new TaskRewardData();
            // The loaded draft object is reused when there is one, so any of its fields this page
            // does not set carry through into the saved JSON.
            taskBaseData.setType(taskType);
            taskBaseData.setTaskTypeNumber(taskTypeNumber);
            taskBaseData.setClassName(taskClass.getText().toString());
            taskBaseData.setTitle(taskTitle.getText().toString());
            taskBaseData.setText(taskText.getText().toString());
            taskBaseData.setIsRepeat(isRepeat);
            taskBaseData.setSubmitLimit(submitLimit);
            taskBaseData.setAuditLimit(auditLimit);
            taskBaseData.setEndTime(String.valueOf(endTime));
            taskBaseData.setReward(taskReward.getText().toString());
            taskBaseData.setNum(taskNum.getText().toString());
            taskBaseData.setDeposit(taskDeposit.getText().toString());
            // 保存草稿
            String taskBaseJson = JSON.toJSONString(taskBaseData);
            // The same JSON string goes to preferences as the draft and to the next activity, so
            // the two match; apply writes in the background.
            SharedPreferences.Editor editor = sp.edit();
            editor.putString("taskBaseJson", taskBaseJson);
            editor.apply();
            // 转到发布第二页
            Intent intent = new Intent(this, TaskPostStepActivity.class);
            intent.putExtra("taskBaseJson", taskBaseJson);
            startActivity(intent);
            // Finishing removes this form from the back stack, so Back from the next page does not
            // return to it.
            finish();
        }
    }

    /** 菜单点击事件 */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.task_rule, menu);
        return true;
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Link data held by the application object; until it is present, menu taps only show a
        // loading toast.
        CommonData commonData = ((MyApplication) getApplication()).getCommonData();
        if (commonData != null) {
            // An item id outside the switch keeps the empty path and the 其 它 title, opening the
            // bare site address.
            String ruleUrl = "";
            String title = "其 它";
            switch (item.getItemId()) {
                case R.id.ruleCredit:
                    ruleUrl = commonData.getCommonUrl().getRuleCredit();
                    title = "信誉规则";
                    break;
                case R.id.ruleJoin:
                    ruleUrl = commonData.getCommonUrl().getRuleJoin();
                    title = "接单规则";
                    break;
                case R.id.rulePost:
                    ruleUrl = commonData.getCommonUrl().getRulePost();
                    title = "发布规则";
                    break;
            }
            Intent intent = new Intent(this, WebBrowserActivity.class);
            intent.putExtra("browserType", "default");
            intent.putExtra("browserTitle", title);
            // The rule path from CommonData is appended to the fixed site address.
            intent.putExtra("browserAddress", "https://task.rewardtask.example/" + ruleUrl);
            startActivity(intent);
        } else {
            Toast.makeText(this, "菜单数据加载中...", Toast.LENGTH_SHORT).show();
        }
        return true;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.goBack:       // 返回按钮
                finish();
                break;
            // 按钮
            case R.id.clearCache:  // 清除缓存
                // The text fields and the saved draft in Task_Base_Prefs are cleared. The repeat
                // choice, limits and end time are kept.
                sp.edit().remove("taskBaseJson").apply();
                // Clearing the number fields also fires their watchers, so the total drops to 0.0.
                taskClass.setText("");
                taskTitle.setText("");
                taskText.setText("");
                taskReward.setText("");
                taskNum.setText("");
                taskDeposit.setText("");
                break;
            case R.id.nextStep:     // 下一步
                attemptNext();
                break;
            case R.id.taskSubmitLimit:      // 提交限额
                showNumberSubmitDialog();
                break;
            case R.id.taskAuditLimit:       // 审核期限
            // The audit limit and auto-approve labels open the same audit dialog.
            case R.id.taskAuditAuto:        // 自动通过
                showNumberAuditDialog();
                break;
            case R.id.taskEndTime:      // 结束时间
                Calendar c = Calendar.getInstance();
                // The audit window is measured from the moment the picker opens, not from when a
                // time is chosen.
                final long startMillis = c.getTimeInMillis();
                Log.d("tag", "onClick: c.timeInMillis:" + startMillis);
                DateTimePickDialog dialog = new DateTimePickDialog(this, c);
                dialog.setOnDateTimeSetListener(new DateTimePickDialog.OnDateTimeSetListener() {
                    @Override
                    public void onDateTimeSet(DatePicker datePicker, TimePicker timePicker, int year, int monthOfYear, int dayOfMonth, int hourOfDay, int minute) {
                        c.set(Calendar.YEAR, year);
                        c.set(Calendar.MONTH, monthOfYear);
                        c.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                        c.set(Calendar.HOUR_OF_DAY, hourOfDay);
                        c.set(Calendar.MINUTE, minute);
                        // Int arithmetic; the largest option, 120 hours, is 432,000,000 ms and
                        // fits an int. With auditLimit 24 the chosen time must be more than
                        // 86,400,000 ms after opening.
                        if (c.getTimeInMillis() > startMillis + Integer.valueOf(auditLimit) * 60 * 60 * 1000) {
                            // Picker months start at 0, hence the +1; minutes are not padded, so
                            // 9:05 shows as 9:5.
                            taskEndTime.setText(year + "-" + (monthOfYear + 1) + "-" + dayOfMonth + " " + hourOfDay + ":" + minute);
                            endTime = c.getTimeInMillis();
                            Log.d("tag", "onClick: endTime:" + endTime);
                        } else {
                            // A rejected choice leaves endTime at its previous value while the
                            // label shows the warning.
                            taskEndTime.setText("悬赏结束时间需大于审核周期！");
                        }
                    }
                });
                break;
            // 滚动组件
            case R.id.taskText:     // 输入框
                // The touch listener is attached on the first tap and replaced on each later tap.
                taskText.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        // While the finger is down or moving, the scroll view is told not to
                        // intercept, so the description box scrolls its own text; lifting the
                        // finger hands scrolling back.
                        if (event.getAction() == MotionEvent.ACTION_UP) {
                            mScrollView.requestDisallowInterceptTouchEvent(false);
                        } else {
                            mScrollView.requestDisallowInterceptTouchEvent(true);
                        }
                        // Returning false lets the EditText still handle the touch for cursor and
                        // focus.
                        return false;
                    }
                });
                break;
        }
    }
}
