/*
 * Edits the basic settings of an existing task, which arrives as JSON in the launching intent and
 * is parsed into taskData. The form is filled from taskData, and taskData is then changed in place
 * by the repeat radio group and the two hour-picker dialogs. Pressing next checks the title and
 * opens a confirmation dialog. Its positive button copies the title and a type code into taskData,
 * passes the task as JSON to the step editor, returns a refresh result to the caller and finishes.
 * The toolbar menu opens rule pages in the in-app browser, using URLs held by the application's
 * shared CommonData.
 */
package com.telsalia.task.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.telsalia.task.R;
import com.telsalia.task.base.Function;
import com.telsalia.task.base.MyApplication;
import com.telsalia.task.data.CommonData;
import com.telsalia.task.data.TaskRewardData;
import com.telsalia.task.view.CommonToolbar;

import java.util.Arrays;
import java.util.List;

public class EditTaskBaseActivity extends AppCompatActivity implements OnClickListener {

    /**
     * Title, submit-hours and audit-hours views are looked up only when taskData was parsed, so
     * every click handler that reads them runs only after that branch of onCreate.
     */
    private EditText taskTitle;
    private TextView taskSubmitLimit;
    private TextView taskAuditLimit;

    /**
     * Each dialog is built on first use and kept, so later calls show the same instance with its
     * earlier state.
     */
    private AlertDialog numberSubmitDialog;
    private AlertDialog numberAuditDialog;
    private AlertDialog tipsDialog;
    /**
     * Kept so showTipsDialog can rewire the negative button and texts on every call while the
     * inflated layout is reused.
     */
    private View tipsDialogView;

    /**
     * Shared edit state: the radio listeners, both dialogs and the confirm button all write into
     * this object before it is serialized onward.
     */
    private TaskRewardData taskData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_task_base);
        Function.setStatusBarColor(this, "FULLSCREEN");

        CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "#00ffffff");
        toolbar.setTitle("修改任务");

        // commonData is read on every menu tap, so the rule pages open once the data has arrived.
        final List<String> menuTitles = Arrays.asList("发布规则", "接单规则", "信誉规则");
        toolbar.setMenu(menuTitles, 0);
        toolbar.setMenuItemClickListener(new CommonToolbar.MenuItemClickListener() {
            @Override
            public void menuItemClick(int which) {
                CommonData commonData = ((MyApplication) getApplication()).getCommonData();
                if (commonData != null) {
                    String url = "";
                    switch (which) {
                        case 0:
                            url = commonData.getCommonUrl().getRulePost();
                            break;
                        case 1:
                            url = commonData.getCommonUrl().getRuleJoin();
                            break;
                        case 2:
                            url = commonData.getCommonUrl().getRuleCredit();
                            break;
                    }
                    Intent intent = new Intent(EditTaskBaseActivity.this, WebBrowserActivity.class);
                    intent.putExtra("browserType", "default");
                    intent.putExtra("browserTitle", menuTitles.get(which));
                    // The chosen rule path is appended to a fixed base address; with no matching
                    // case url stays empty and the base page opens.
                    intent.putExtra("browserAddress", "https://portal.example/" + url);
                    startActivity(intent);
                } else {
                    Toast.makeText(EditTaskBaseActivity.this, "菜单数据加载中...", Toast.LENGTH_SHORT).show();
                }
            }
        });

        String taskDataJson = getIntent().getStringExtra("taskDataJson");
        // Form setup below runs only when JSON was supplied and parsed; with an empty extra,
        // taskData stays null and the views keep no listeners.
        if (!taskDataJson.isEmpty()) {
            taskData = JSON.parseObject(taskDataJson, TaskRewardData.class);
        }

        if (taskData != null) {
            taskTitle = findViewById(R.id.taskTitle);
            taskSubmitLimit = findViewById(R.id.taskSubmitLimit);
            taskAuditLimit = findViewById(R.id.taskAuditLimit);

            taskSubmitLimit.setOnClickListener(this);
            taskAuditLimit.setOnClickListener(this);

            taskTitle.setText(taskData.getTitle());
            // Puts the cursor after the existing title so typing continues at its end.
            taskTitle.setSelection(taskData.getTitle().length());
            taskTitle.requestFocus();

            // The stored hour counts are shown inside a colored font tag, which Html.fromHtml
            // renders as a highlighted number; the dialogs later rewrite these texts in the same
            // form.
            taskSubmitLimit.setText(Html.fromHtml("限制 <font color='#72a6ff'>" + Integer.valueOf(taskData.getSubmitLimit()) + "</font> 小时内提交"));
            taskAuditLimit.setText(Html.fromHtml("将在 <font color='#72a6ff'>" + Integer.valueOf(taskData.getAuditLimit()) + "</font> 小时内审核"));

            TextView taskClass = findViewById(R.id.taskClass);
            EditText taskReward = findViewById(R.id.taskReward);
            EditText taskNum = findViewById(R.id.taskNum);

            // Category, reward and headcount are shown for reference only: reward and headcount
            // appear as hints, and the category label gets a suffix marking it as not editable.
            taskClass.setText(taskData.getClassName() + "(不可修改)");
            taskReward.setHint("管理中心可增加赏金（" + taskData.getReward() + "元 / 人）");
            taskNum.setHint("管理中心可增加名额（" + taskData.getNum() + "人）");


            RadioButton repeatYes = findViewById(R.id.repeatYes);
            RadioButton repeatNo = findViewById(R.id.repeatNo);

            // Only the exact string "1" selects yes; any other value selects no.
            if (taskData.getIsRepeat().equals("1")) {
                repeatYes.setChecked(true);
            } else {
                repeatNo.setChecked(true);
            }

            RadioGroup repeatGroup = findViewById(R.id.repeatGroup);
            // Keeps taskData's repeat flag in step with the selection as "1" or "0", so no reading
            // is needed at confirm time.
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

            TextView nextStep = findViewById(R.id.nextStep);
            nextStep.setOnClickListener(this);
        }
    }

    private void showNumberSubmitDialog() {
        if (numberSubmitDialog == null) {
            final View view = View.inflate(this, R.layout.dialog_select_number, null);
            // Not cancelable, so back and outside taps leave it open; it closes only through the
            // cancel button or by picking an option.
            numberSubmitDialog = new AlertDialog.Builder(this).setView(view).setCancelable(false).create();
            RadioGroup group = view.findViewById(R.id.numberGroup);
            TextView btnCancel = view.findViewById(R.id.btnCancel);
            btnCancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    numberSubmitDialog.dismiss();
                }
            });
            // The five buttons map to 1, 6, 24, 72 and 120 hours; for example, number3 stores "24"
            // and shows 24 in the label. Because the dialog is reused, the last choice stays
            // checked, and picking it again raises no change event, so the dialog then stays open
            // until cancel.
            group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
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

            RadioButton number1 = view.findViewById(R.id.number1);
            RadioButton number2 = view.findViewById(R.id.number2);
            RadioButton number3 = view.findViewById(R.id.number3);
            RadioButton number4 = view.findViewById(R.id.number4);
            RadioButton number5 = view.findViewById(R.id.number5);

            // Labels are given in days from 24 hours up, so "1天" stands for the stored 24, "3天"
            // for 72 and "5天" for 120.
            number1.setText("1小时");
            number2.setText("6小时");
            number3.setText("1天");
            number4.setText("3天");
            number5.setText("5天");
        }
        numberSubmitDialog.show();
        // Full width is applied after show, once the dialog window exists.
        Function.dialogFullWidth(this, numberSubmitDialog);
    }

    /**
     * Shares the number layout with the submit dialog, but it maps the buttons to audit hours 3,
     * 24, 48, 72 and 120, and labels them so.
     */
    private void showNumberAuditDialog() {
        if (numberAuditDialog == null) {
            final View view = View.inflate(this, R.layout.dialog_select_number, null);
            numberAuditDialog = new AlertDialog.Builder(this).setView(view).setCancelable(false).create();
            RadioGroup group = view.findViewById(R.id.numberGroup);
            TextView btnCancel = view.findViewById(R.id.btnCancel);
            btnCancel.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    numberAuditDialog.dismiss();
                }
            });
            group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (checkedId) {
                        case R.id.number1:
                            // Like the submit picker, taskData and the visible label are updated
                            // together before the dialog is dismissed.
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

            ((RadioButton) view.findViewById(R.id.number1)).setText("3小时");
            ((RadioButton) view.findViewById(R.id.number2)).setText("1天");
            ((RadioButton) view.findViewById(R.id.number3)).setText("2天");
            ((RadioButton) view.findViewById(R.id.number4)).setText("3天");
            ((RadioButton) view.findViewById(R.id.number5)).setText("5天");
        }
        numberAuditDialog.show();
        Function.dialogFullWidth(this, numberAuditDialog);
    }

    /**
     * Only the title is validated; an empty title sets an inline error and moves focus there
     * instead of opening the confirmation dialog.
     */
    private void attemptNext() {
        // Reset errors.
        taskTitle.setError(null);

        String title = taskTitle.getText().toString();

        boolean cancel = false;
        View focusView = null;

        if (TextUtils.isEmpty(title)) {
            taskTitle.setError("任务标题不能为空");
            focusView = taskTitle;
            cancel = true;
        }

        if (cancel) {
            focusView.requestFocus();
        } else {
            showTipsDialog();
        }
    }

    private void showTipsDialog() {
        // The layout, the positive button and the dialog are created once; only the negative
        // button and texts are set again on each call.
        if (tipsDialog == null) {
            tipsDialogView = View.inflate(this, R.layout.dialog_task_manage, null);

            TextView positiveButton = tipsDialogView.findViewById(R.id.positiveButton);
            positiveButton.setTextColor(Color.parseColor("#ffffff"));
            positiveButton.setBackgroundResource(R.drawable.orange_radius20_gradient);
            positiveButton.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The category label is turned into its numeric code and the edited title is
                    // copied in just before serialization, so the step editor receives the current
                    // form state.
                    taskData.setTaskTypeNumber(getTaskTypeNumber(taskData.getType()));
                    taskData.setTitle(taskTitle.getText().toString());
                    Intent intent = new Intent(EditTaskBaseActivity.this, TaskEditStepActivity.class);
                    intent.putExtra("taskDataJson", JSON.toJSONString(taskData));
                    startActivity(intent);

                    // The result intent carries the new title and a refresh flag back to the
                    // caller, and finish closes this screen so going back skips it.
                    Intent intent1 = new Intent(EditTaskBaseActivity.this, ManageViewActivity.class);
                    intent1.putExtra("title", taskTitle.getText().toString());
                    intent1.putExtra("refresh", "refresh");
                    setResult(RESULT_OK, intent1);
                    finish();
                }
            });
            EditText auditReason = tipsDialogView.findViewById(R.id.auditReason);
            // The reason input in the shared dialog layout is hidden here; this screen only shows
            // tips.
            auditReason.setVisibility(View.GONE);

            tipsDialog = new AlertDialog.Builder(this).setView(tipsDialogView).create();
        }

        final TextView negativeButton = tipsDialogView.findViewById(R.id.negativeButton);
        negativeButton.setTextColor(Color.parseColor("#ffffff"));
        negativeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // With no audit reason, the negative button opens the ordering-rule page, but only
                // once CommonData is loaded; in every case the dialog then closes.
                if (taskData.getReason() == null || taskData.getReason().isEmpty()) {
                    CommonData commonData = ((MyApplication) getApplication()).getCommonData();
                    if (commonData != null) {
                        Intent intent = new Intent(EditTaskBaseActivity.this, WebBrowserActivity.class);
                        intent.putExtra("browserType", "default");
                        intent.putExtra("browserTitle", "排序规则");
                        intent.putExtra("browserAddress", "https://portal.example/" + commonData.getCommonUrl().getRuleOrder());
                        startActivity(intent);
                    }
                }
                tipsDialog.dismiss();
            }
        });
        TextView dialogTitle = tipsDialogView.findViewById(R.id.dialogTitle);
        TextView auditTips = tipsDialogView.findViewById(R.id.auditTips);

        dialogTitle.setText("修改提示");

        // An empty or null reason picks the plain edit tips and a blue sort button; a non-empty
        // reason means the task came back from review, so revision tips and a gray cancel button
        // are shown instead.
        if (taskData.getReason() == null || taskData.getReason().isEmpty()) {
            auditTips.setText("1，严禁反复修改，增加审核工作量。\n\n2，修改复审需要支付0.5元服务费。\n\n3，需要刷新任务排序？点击排序按钮了解！");
            negativeButton.setBackgroundResource(R.drawable.app_style_button_blue);
            negativeButton.setText("排 序");
        } else {
            auditTips.setText("1，请按审核理由认真修改任务。\n\n2，严禁反复提交，增加审核工作量。\n\n3，修改复审需支付0.5元服务费。");
            negativeButton.setBackgroundResource(R.drawable.gray_radius_gradient20);
            negativeButton.setText("取 消");
        }

        tipsDialog.show();
    }

    /**
     * Maps the eight known category labels to codes "1" to "8", for example "账号注册" gives "2"; any
     * other label falls to default and returns "0".
     */
    private String getTaskTypeNumber(String taskType) {
        String num = "0";
        switch (taskType) {
            case "下载APP":
                num = "1";
                break;
            case "账号注册":
                num = "2";
                break;
            case "认证绑卡":
                num = "3";
                break;
            case "电商相关":
                num = "4";
                break;
            case "简单关注":
                num = "5";
                break;
            case "简单转发":
                num = "6";
                break;
            case "简单投票":
                num = "7";
                break;
            case "简单采集":
                num = "8";
                break;
            default:
                break;
        }
        return num;
    }

    @Override
    public void onClick(View view) {
        // Single dispatcher for the three clickable views registered in onCreate, chosen by view
        // id.
        switch (view.getId()) {
            case R.id.taskSubmitLimit:
                showNumberSubmitDialog();
                break;
            case R.id.taskAuditLimit:
                showNumberAuditDialog();
                break;
            case R.id.nextStep:
                attemptNext();
                break;
        }
    }
}
