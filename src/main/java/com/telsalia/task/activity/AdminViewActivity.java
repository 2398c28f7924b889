/*
 * Shows one task to an admin and lets them act on it: auditing a newly published task when the
 * intent's openType is "audit", or settling a report against a member's submission when it is
 * "report"; any other openType only displays the task. onCreate picks the mode and loads data
 * through getTaskData or getTaskSubmitData into the shared taskData field, which setAdapter
 * renders. Button clicks go through onClick, which requires group id "1" and then opens a dialog
 * that calls auditAction, userWinAction, businessWinAction or invalidReportAction. When the server
 * reports success, the action stores a code in refresh and calls finish, which turns that code
 * into the activity result.
 */
package com.telsalia.task.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.InputType;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.telsalia.task.R;
import com.telsalia.task.adapter.TaskViewAdapter;
import com.telsalia.task.base.ApiUtils;
import com.telsalia.task.base.Function;
import com.telsalia.task.base.Jump;
import com.telsalia.task.base.MyApplication;
import com.telsalia.task.data.CommonData;
import com.telsalia.task.data.TaskRewardData;
import com.telsalia.task.data.TaskStepData;
import com.telsalia.task.data.UserProfileData;
import com.telsalia.task.entity.MessageEntity;
import com.telsalia.task.view.CommonToolbar;

import java.io.IOException;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class AdminViewActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Profile of the signed-in user taken from the application. onCreate and onClick only allow
     * actions when it is non-null and its group id is "1".
     */
    private UserProfileData userProfileData;
    private RecyclerView taskRecycle;
    private Button auditYes;
    private Button auditNo;
    private EditText auditReason;
    /**
     * Each of the three dialogs is built on first use and then reused, so later calls only show it
     * again or re-wire its buttons.
     */
    private AlertDialog auditFailureDialog;
    private AlertDialog auditSuccessDialog;
    private AlertDialog confirmDialog;
    /**
     * Kept so every showConfirmDialog call can replace the positive button's listener and the
     * message on the same inflated view.
     */
    private View confirmView;
    /**
     * Inflated view of the failure dialog, kept so later calls can re-bind its reason list and
     * confirm button.
     */
    private View dialogView;
    private TaskViewAdapter mTaskViewAdapter;
    /**
     * Last parsed task response. It is null until a load succeeds, and onClick, the dialogs and
     * every action method read it.
     */
    private TaskRewardData taskData;
    /**
     * Stays null when the common data has no reason list, and the dialog's list then shows no
     * preset reasons.
     */
    private SimpleAdapter reasonAdapter;

    /**
     * Code set only after a successful server action and read by finish: "pass" or "fail" from
     * auditAction, "close" for a take-down, "2" business wins, "3" member wins, "4" invalid
     * report. It stays null when the screen is left without a successful action.
     */
    private String refresh;
    private String openType;

    /**
     * Sent as the "error" form field by getTaskSubmitData. It starts as "no" and is switched to
     * "yes" once after a failed parse, and nothing sets it back, so the retry response is read as
     * URL-encoded step text.
     */
    private String error = "no";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_admin_view);
        Function.setStatusBarColor(this, "FULLSCREEN");
        final CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        // The background colour has zero alpha, so the toolbar starts transparent over the content
        // and the scroll listener below fades it in.
        toolbar.setStyle("white", "#00ffffff");
        toolbar.setTitle("任务详情");

        auditYes = findViewById(R.id.auditYes);
        auditNo = findViewById(R.id.auditNo);
        auditYes.setOnClickListener(this);
        auditNo.setOnClickListener(this);

        Button invalidReport = findViewById(R.id.invalidReport);
        Button businessWin = findViewById(R.id.businessWin);
        invalidReport.setOnClickListener(this);
        businessWin.setOnClickListener(this);

        final LinearLayout actionBox = findViewById(R.id.actionBox);
        userProfileData = ((MyApplication) getApplication()).getUserProfile();

        // Without an openType nothing is loaded and taskRecycle is never looked up, so this screen
        // must always be started with that extra.
        openType = getIntent().getStringExtra("openType");
        if (openType != null) {
            final int toolBarHeight = (int) getResources().getDimension(R.dimen.actionBarSize);
            taskRecycle = findViewById(R.id.taskRecycle);
            taskRecycle.addOnScrollListener(new RecyclerView.OnScrollListener() {
                // Lives in this listener instance and adds up every dy, so it tracks the absolute
                // scroll offset from the top for as long as the list exists. It is not reset when
                // setAdapter swaps in new data.
                private int totalDy = 0;

                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    totalDy += dy;
                    // fade the toolbar background in over the first 510px after the toolbar height
                    if (totalDy < toolBarHeight) {
                        // mutate() gives this toolbar its own copy of the drawable's state, so
                        // changing the alpha does not affect other views that share the same
                        // background resource.
                        toolbar.getBackground().mutate().setAlpha(0);
                    } else if (totalDy > (toolBarHeight + 510)) {
                        toolbar.getBackground().mutate().setAlpha(255);
                    } else {
                        // Alpha climbs by one per two pixels. With a 112px toolbar and totalDy 312
                        // the alpha is (312 - 112) / 2 = 100. At 510px past the toolbar it reaches
                        // 255, which the branch above then holds.
                        toolbar.getBackground().mutate().setAlpha((totalDy - toolBarHeight) / 2);
                    }
                }

                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }
            });

            // A single-column grid lays the task's items out as a plain vertical list.
            taskRecycle.setLayoutManager(new GridLayoutManager(this, 1));

            // Audit mode hides the two report buttons and loads the task itself by tid. A user
            // without group id "1" gets only a toast and no data.
            if (openType.equals("audit")) {
                if (userProfileData != null && userProfileData.getVariables().getGroupid().equals("1")) {
                    actionBox.setVisibility(View.VISIBLE);
                    invalidReport.setVisibility(View.GONE);
                    businessWin.setVisibility(View.GONE);
                    getTaskData();
                } else {
                    actionBox.setVisibility(View.GONE);
                    Toast.makeText(AdminViewActivity.this, "没有管理权限！", Toast.LENGTH_SHORT).show();
                }
            } else if (openType.equals("report")) {
                String auditReason = getIntent().getStringExtra("reason");
                if (auditReason != null) {
                    Toast toast = Toast.makeText(AdminViewActivity.this, "<<商家审核理由>>\n" + auditReason, Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
                TextView auditBtn = findViewById(R.id.auditView);
                // The listener is attached only in report mode. In onClick it opens the
                // submission's audit record.
                auditBtn.setOnClickListener(this);

                if (userProfileData != null && userProfileData.getVariables().getGroupid().equals("1")) {
                    actionBox.setVisibility(View.VISIBLE);
                    auditNo.setText("下架任务");
                    auditYes.setText("会员胜诉");
                    getTaskSubmitData();
                } else {
                    actionBox.setVisibility(View.GONE);
                    Toast.makeText(AdminViewActivity.this, "没有管理权限！", Toast.LENGTH_SHORT).show();
                }
            } else {
                // Any other open type is read-only: the action box is hidden, but the submission
                // is still loaded for display.
                actionBox.setVisibility(View.GONE);
                getTaskSubmitData();
            }
        } else {
            Toast.makeText(AdminViewActivity.this, "打开方式不正确！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Fetches the task by the "tid" extra with a GET. A response without a tid counts as "task not
     * found". Otherwise it is stored in taskData and rendered.
     */
    private void getTaskData() {
        String tid = getIntent().getStringExtra("tid");
        if (tid != null) {
            Request request = new Request.Builder()
                    .url("https://api.taskhub.example/plugin.php?id=yz_task:index&ac=view&mobile=2&tid=" + tid)
                    .build();
            ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {
                @Override
                public void onError(Call call, IOException e) {
                    Toast.makeText(AdminViewActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(Call call, String response) throws IOException {
                    try {
                        taskData = JSON.parseObject(response, TaskRewardData.class);
                        if (taskData.getTid() != null) {
                            setAdapter();
                        } else {
                            Toast.makeText(AdminViewActivity.this, "任务查询不存在！", Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        auditYes.setVisibility(View.GONE);
                        Toast.makeText(AdminViewActivity.this, "特殊符号导致显示不全，请直接打回！", Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            Toast.makeText(AdminViewActivity.this, "任务ID为空!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * POSTs the error flag with the "tid" and "lid" extras. Both extras are required, and each
     * missing one gets its own toast.
     */
    private void getTaskSubmitData() {
        String tid = getIntent().getStringExtra("tid");
        Log.d("tag", "getTaskSubmitData: " + "tid" + tid);
        if (tid != null) {
            String lid = getIntent().getStringExtra("lid");
            Log.d("tag", "getTaskSubmitData: " + "lid" + lid);
            if (lid != null) {
                RequestBody requestBody = new FormBody.Builder()
                        .add("error", error)
                        .add("tid", tid)
                        .add("lid", lid)
                        .build();

                Request request = new Request.Builder()
                        .url("https://api.taskhub.example/plugin.php?id=yz_task:manage&ac=auditView&mobile=2")
                        .post(requestBody)
                        .build();

                ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {
                    @Override
                    public void onError(Call call, IOException e) {
                        Toast.makeText(AdminViewActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(Call call, String response) throws IOException {
                        try {
                            taskData = JSON.parseObject(response, TaskRewardData.class);

                            // On the retry the server's step texts are treated as percent-encoded
                            // GBK bytes and decoded in place. The title is always decoded, while
                            // collectInfo is decoded only when present. A warning toast then asks
                            // the member not to submit traditional characters or special symbols.
                            if (error.equals("yes")) {
                                List<TaskStepData> stepList = taskData.getStep();
                                if (stepList != null && stepList.size() > 0) {
                                    for (int i = 0; i < stepList.size(); i++) {
                                        // taskData.getStep() returns the same list as stepList, so
                                        // each decoded value overwrites the raw one before
                                        // setAdapter renders it.
                                        taskData.getStep().get(i).setTitle(URLDecoder.decode(stepList.get(i).getTitle(), "GBK"));
                                        if (stepList.get(i).getCollectInfo() != null) {
                                            taskData.getStep().get(i).setCollectInfo(URLDecoder.decode(stepList.get(i).getCollectInfo(), "GBK"));
                                        }
                                    }
                                }
                                Toast toast = Toast.makeText(AdminViewActivity.this, "请勿提交繁体字，特殊符号等！", Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }

                            if (taskData.getTid() != null) {
                                // A service value of "1" marks the task as already taken down. The
                                // reject button then reads "already taken down", and onClick
                                // refuses a second take-down in report mode.
                                if (taskData.getService().equals("1")) {
                                    auditNo.setText("已经下架");
                                } else {
                                    auditNo.setText("下架任务");
                                }
                                setAdapter();
                            } else {
                                Toast.makeText(AdminViewActivity.this, "任务查询不存在！", Toast.LENGTH_SHORT).show();
                            }
                        } catch (Exception e) {
                            // retry once, asking the server for URL-encoded step texts
                            if (error.equals("no")) {
                                // Because the flag stays "yes", a second failure ends in the
                                // parse-failure toast, so there is at most one retry for each
                                // activity instance.
                                error = "yes";
                                getTaskSubmitData();
                            } else {
                                Toast.makeText(AdminViewActivity.this, "任务数据解析失败！", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                });
            } else {
                Toast.makeText(AdminViewActivity.this, "任务记录ID为空!", Toast.LENGTH_SHORT).show();
            }
        } else {
            Toast.makeText(AdminViewActivity.this, "任务ID为空!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * The first call creates the adapter bound to taskData. Later calls push the new data into the
     * existing adapter so the list is not replaced. It relies on taskRecycle, which onCreate only
     * sets in the branch that also starts the loads.
     */
    private void setAdapter() {
        if (mTaskViewAdapter == null) {
            mTaskViewAdapter = new TaskViewAdapter(AdminViewActivity.this, taskData);
            taskRecycle.setAdapter(mTaskViewAdapter);
        } else {
            mTaskViewAdapter.updateRecycler(taskData);
        }
    }

    /**
     * Collects a reason for rejecting (audit mode) or taking down (other modes). The view, hint,
     * title and reason adapter are set up once. Each call re-binds the list and confirm listeners
     * on the cached view before showing it.
     */
    private void showAuditFailureDialog() {
        // Read on every call and captured by the item listener below. A tap indexes this call's
        // reason list by position, so that list must match the one the adapter was built from on
        // the first call.
        final CommonData commonData = ((MyApplication) getApplication()).getCommonData();
        if (auditFailureDialog == null) {
            dialogView = View.inflate(AdminViewActivity.this, R.layout.dialog_task_audit_reason, null);

            TextView closeBtn = dialogView.findViewById(R.id.negativeButton);
            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    auditFailureDialog.dismiss();
                }
            });
            auditReason = dialogView.findViewById(R.id.auditReason);
            if (openType.equals("audit")) {
                auditReason.setHint("输入失败原因，有助于会员修改任务。");
            } else {
                TextView title = dialogView.findViewById(R.id.dialogTitle);
                title.setText("下架原因");
                auditReason.setHint("输入下架原因，提醒会员遵守发布规则。");
            }
            auditFailureDialog = new AlertDialog.Builder(AdminViewActivity.this)
                    .setView(dialogView)
                    .setCancelable(false)
                    .create();

            // Each reason becomes a one-entry map under the key "reason", which SimpleAdapter
            // binds to the R.id.reason text view in every row.
            if (commonData != null && commonData.getReason() != null) {
                List<Map<String, Object>> data = new ArrayList<>();
                for (int i = 0; i < commonData.getReason().size(); i++) {
                    Map<String, Object> map = new HashMap<>();
                    map.put("reason", commonData.getReason().get(i).getReason());
                    data.add(map);
                }
                reasonAdapter = new SimpleAdapter(AdminViewActivity.this, data, R.layout.item_task_audit_reason,
                        new String[]{"reason"}, new int[]{R.id.reason});
            }
        }
        ListView reasonList = dialogView.findViewById(R.id.reasonList);
        reasonList.setAdapter(reasonAdapter);
        reasonList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (commonData != null) {
                    // A preset only fills the text box, so the admin can still edit it before
                    // confirming.
                    auditReason.setText(commonData.getReason().get(i).getReason());
                }
            }
        });
        TextView confirmBtn = dialogView.findViewById(R.id.positiveButton);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clears any earlier error before validating. An empty reason shows an error on
                // the field and keeps the dialog open, while a non-empty one is sent with an empty
                // type: "fail" in audit mode, "close" otherwise.
                auditReason.setError(null);
                if (auditReason.getText().toString().isEmpty()) {
                    auditReason.setError("失败原因不能为空");
                    auditReason.requestFocus();
                } else {
                    if (openType.equals("audit")) {
                        auditAction("fail", auditReason.getText().toString(), "");
                    } else {
                        auditAction("close", auditReason.getText().toString(), "");
                    }
                }
            }
        });
        auditFailureDialog.show();
    }

    /**
     * Confirms an audit pass. It reuses the reason layout: the reason list is hidden and the two
     * text fields become the project name and the task type, both pre-filled from taskData. The
     * dialog is built once, so the pre-filled values come from taskData as it was on first open.
     */
    private void showAuditSuccessDialog() {
        if (auditSuccessDialog == null) {
            final View view = View.inflate(AdminViewActivity.this, R.layout.dialog_task_audit_reason, null);

            TextView title = view.findViewById(R.id.dialogTitle);
            ListView reasonList = view.findViewById(R.id.reasonList);
            final EditText classNameEdit = view.findViewById(R.id.auditTaskId);
            final EditText typeEdit = view.findViewById(R.id.auditReason);
            TextView negativeButton = view.findViewById(R.id.negativeButton);
            TextView positiveButton = view.findViewById(R.id.positiveButton);

            title.setBackgroundColor(Color.parseColor("#ffffff"));
            title.setTextColor(Color.parseColor("#697d91"));
            title.setText("确认操作");
            reasonList.setVisibility(View.GONE);
            classNameEdit.setVisibility(View.VISIBLE);
            classNameEdit.setInputType(InputType.TYPE_CLASS_TEXT);
            classNameEdit.setHint("输入正确项目名");
            classNameEdit.setText(taskData.getClassName());
            // Puts the cursor after the pre-filled name so the admin can correct it by typing at
            // the end.
            classNameEdit.setSelection(taskData.getClassName().length());
            typeEdit.setHint("输入正确任务类型");
            typeEdit.setText(taskData.getType());

            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    auditSuccessDialog.dismiss();
                }
            });
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View clickView) {
                    classNameEdit.setError(null);
                    typeEdit.setError(null);
                    // Both fields must be non-empty. The first empty one gets the error and the
                    // focus, and the request is sent only when both pass.
                    if (classNameEdit.getText().toString().isEmpty()) {
                        classNameEdit.setError("项目名不能为空");
                        classNameEdit.requestFocus();
                    } else if (typeEdit.getText().toString().isEmpty()) {
                        typeEdit.setError("任务类型不能为空");
                        typeEdit.requestFocus();
                    } else {
                        // auditAction's reason parameter carries the corrected project name here,
                        // and the type parameter carries the corrected task type.
                        auditAction("pass", classNameEdit.getText().toString(), typeEdit.getText().toString());
                    }
                }
            });

            auditSuccessDialog = new AlertDialog.Builder(AdminViewActivity.this)
                    .setView(view)
                    .setCancelable(false)
                    .create();

        }
        auditSuccessDialog.show();
    }

    /**
     * Posts the admin's decision for the task. It uses taskData's tid when data has loaded, and
     * otherwise the intent's "tid", which is the case when onClick opens the failure dialog before
     * any data arrived.
     */
    private void auditAction(final String result, String reason, String taskType) {
        String tid;
        if (taskData != null) {
            tid = taskData.getTid();
        } else {
            tid = getIntent().getStringExtra("tid");
        }
        RequestBody reqBody = new FormBody.Builder()
                .add("result", result)
                .add("reason", reason)
                .add("type", taskType)
                .build();
        Request request = new Request.Builder()
                .url("https://api.taskhub.example/plugin.php?id=yz_task:admin&ac=adminAudit&mobile=2&tid=" + tid)
                .post(reqBody)
                .build();
        ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                Toast.makeText(AdminViewActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String response) throws IOException {
                // A null entity gets an "empty response" toast. A messageval of "login" sends the
                // user to sign in. Any other reply shows the server's message, and only "success"
                // closes the screen.
                MessageEntity entity = JSON.parseObject(response, MessageEntity.class);
                if (entity != null) {
                    if (entity.getMessageval().equals("login")) {
                        Jump.login(AdminViewActivity.this);
                    } else {
                        Toast toast = Toast.makeText(AdminViewActivity.this, entity.getMessagestr(), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        if (entity.getMessageval().equals("success")) {
                            // result is always "pass", "fail" or "close" from the two dialogs, and
                            // each value is copied into refresh for finish to report.
                            switch (result) {
                                case "pass":
                                    refresh = "pass";
                                    break;
                                case "fail":
                                    refresh = "fail";
                                    break;
                                case "close":
                                    refresh = "close";
                                    break;
                            }
                            // Both dialogs are dismissed before finish so no dialog window stays
                            // attached to a closing activity. When the reply is not a success the
                            // open dialog stays up so the admin can retry.
                            if (auditFailureDialog != null) {
                                auditFailureDialog.dismiss();
                            }
                            if (auditSuccessDialog != null) {
                                auditSuccessDialog.dismiss();
                            }
                            finish();
                        }
                    }
                } else {
                    Toast.makeText(AdminViewActivity.this, "返回数据为空！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * One confirm dialog serves every report action. It is built once with the payment tips
     * hidden. Each call replaces the positive button's listener and the message for the requested
     * type. The positive button does not dismiss the dialog, and a successful action closes the
     * whole screen instead.
     */
    private void showConfirmDialog(final String confirmType) {
        if (confirmDialog == null) {
            confirmView = View.inflate(AdminViewActivity.this, R.layout.common_dialog_confirm, null);
            TextView closeBtn = confirmView.findViewById(R.id.negativeButton);
            closeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    confirmDialog.dismiss();
                }
            });

            LinearLayout payTipsBox = confirmView.findViewById(R.id.payTips);
            payTipsBox.setVisibility(View.GONE);
            confirmDialog = new AlertDialog.Builder(AdminViewActivity.this)
                    .setView(confirmView)
                    .setCancelable(false)
                    .create();
        }
        TextView confirmBtn = confirmView.findViewById(R.id.positiveButton);
        confirmBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // confirmType is captured by this call's listener, and the listener is replaced on
                // every call, so the most recently requested type is the one that runs.
                switch (confirmType) {
                    case "TYPE_YES":
                        break;
                    case "TYPE_USER_WIN":
                        userWinAction();
                        break;
                    case "TYPE_BUSINESS_WIN":
                        businessWinAction();
                        break;
                    case "TYPE_INVALID":
                        invalidReportAction();
                        break;
                    default:
                        break;
                }
            }
        });

        TextView tips = confirmView.findViewById(R.id.dialogContent);
        switch (confirmType) {
            case "TYPE_YES":
                tips.setText("确认审核通过？");
                break;
            case "TYPE_USER_WIN":
                tips.setText("确认会员胜诉？");
                break;
            case "TYPE_BUSINESS_WIN":
                tips.setText("确认商家胜诉？");
                break;
            case "TYPE_INVALID":
                tips.setText("确认举报无效？");
                break;
        }
        confirmDialog.show();
    }

    /**
     * Rules the report in the member's favour by POSTing auditType "TYPE_YES" for the submission's
     * lid. On success it records "3" and finishes. The server's message is shown in either case,
     * because the code after finish() still runs.
     */
    private void userWinAction() {
        RequestBody requestBody = new FormBody.Builder()
                .add("auditType", "TYPE_YES")
                .build();
        Request request = new Request.Builder()
                .url("https://api.taskhub.example/plugin.php?id=yz_task:manage&ac=audit&mobile=2&lid=" + taskData.getLid())
                .post(requestBody)
                .build();
        ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                Toast.makeText(AdminViewActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String response) throws IOException {
                MessageEntity entity = JSON.parseObject(response, MessageEntity.class);
                if (entity.getMessageval().equals("login")) {
                    Jump.login(AdminViewActivity.this);
                } else {
                    if (entity.getMessageval().equals("success")) {
                        refresh = "3";
                        finish();
                    }
                    Toast toast = Toast.makeText(AdminViewActivity.this, entity.getMessagestr(), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });
    }

    /**
     * Rules for the merchant with a GET on the submission's lid. It records "2" on success and
     * shows the server's message either way.
     */
    private void businessWinAction() {
        Request request = new Request.Builder()
                .url("https://api.taskhub.example/plugin.php?id=yz_task:admin&ac=win&mobile=2&lid=" + taskData.getLid())
                .build();
        ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                Toast.makeText(AdminViewActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String response) throws IOException {
                MessageEntity entity = JSON.parseObject(response, MessageEntity.class);
                if (entity.getMessageval().equals("login")) {
                    Jump.login(AdminViewActivity.this);
                } else {
                    if (entity.getMessageval().equals("success")) {
                        refresh = "2";
                        finish();
                    }
                    Toast toast = Toast.makeText(AdminViewActivity.this, entity.getMessagestr(), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });
    }

    /**
     * Marks the report as invalid with a GET on the submission's lid. It records "4" on success
     * and shows the server's message either way.
     */
    private void invalidReportAction() {
        Request request = new Request.Builder()
                .url("https://api.taskhub.example/plugin.php?id=yz_task:admin&ac=invalid&mobile=2&lid=" + taskData.getLid())
                .build();
        ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                Toast.makeText(AdminViewActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String response) throws IOException {
                MessageEntity entity = JSON.parseObject(response, MessageEntity.class);
                if (entity.getMessageval().equals("login")) {
                    Jump.login(AdminViewActivity.this);
                } else {
                    if (entity.getMessageval().equals("success")) {
                        refresh = "4";
                        finish();
                    }
                    Toast toast = Toast.makeText(AdminViewActivity.this, entity.getMessagestr(), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });
    }

    @Override
    public void onClick(View view) {
        // Every button first needs group id "1". With loaded data that has a tid the click is
        // dispatched by view id. With no data at all, only the reject button works, so a task that
        // failed to load can still be sent back.
        if (userProfileData != null && userProfileData.getVariables().getGroupid().equals("1")) {
            if (taskData != null) {
                if (taskData.getTid() != null) {
                    switch (view.getId()) {
                        case R.id.auditYes:
                            // In audit mode the accept button opens the pass dialog. In report
                            // mode the same button asks to confirm a member win.
                            if (openType.equals("audit")) {
                                showAuditSuccessDialog();
                            } else {
                                showConfirmDialog("TYPE_USER_WIN");
                            }
                            break;
                        case R.id.auditNo:
                            // A task whose service is "1" is already taken down, so in report mode
                            // the take-down dialog is skipped.
                            if (openType.equals("report") && taskData.getService().equals("1")) {
                                Toast.makeText(AdminViewActivity.this, "已经下架了", Toast.LENGTH_SHORT).show();
                                return;
                            }
                            showAuditFailureDialog();
                            break;
                        case R.id.auditView:
                            // The submission's lid is passed under the extra name "tid", and mode
                            // "only" is passed with it, to the audit screen.
                            if (taskData != null) {
                                Intent intent = new Intent(AdminViewActivity.this, TaskAuditActivity.class);
                                intent.putExtra("mode", "only");
                                intent.putExtra("tid", taskData.getLid());
                                startActivityForResult(intent, 0);
                            } else {
                                Toast.makeText(AdminViewActivity.this, "数据加载中...", Toast.LENGTH_SHORT).show();
                            }
                            break;
                        case R.id.businessWin:
                            showConfirmDialog("TYPE_BUSINESS_WIN");
                            break;
                        case R.id.invalidReport:
                            showConfirmDialog("TYPE_INVALID");
                            break;
                        default:
                            break;
                    }
                } else {
                    // Data arrived but had no tid, so no action is offered.
                    Toast.makeText(AdminViewActivity.this, "任务获取失败！", Toast.LENGTH_SHORT).show();
                }
            } else {
                // Reached when taskData is null, for example after getTaskData's catch block.
                // auditAction then falls back to the intent's tid.
                if (view.getId() == R.id.auditNo) {
                    showAuditFailureDialog();
                }
            }
        } else {
            Toast.makeText(AdminViewActivity.this, "没有管理权限！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Turns refresh into the activity result before closing. "pass" and "fail" return RESULT_OK
     * with no data. "2", "3", "4" and "close" also return the code in a "refresh" extra. When
     * refresh is null no result is set, so the caller gets Android's default cancelled result.
     */
    @Override
    public void finish() {
        if (refresh != null) {
            switch (refresh) {
                case "fail":
                    setResult(RESULT_OK, null);
                    break;
                case "pass":
                    setResult(RESULT_OK, null);
                    break;
                case "2":
                case "3":
                case "4":
                case "close":
                    Intent data = new Intent(AdminViewActivity.this, AdminReportActivity.class);
                    data.putExtra("refresh", refresh);
                    setResult(RESULT_OK, data);
                    break;
            }
        }
        super.finish();
    }
}
