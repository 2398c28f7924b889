/*
 * Shows one task to an administrator and sends the admin's decision about it to the server.
 * onCreate reads the openType extra and picks a mode. In "audit" mode getTaskData loads the task
 * by tid. In "report" mode, and for any other non-null value, getTaskSubmitData loads a submission
 * record by tid and lid. Either loader stores the parsed TaskRewardData in taskData and fills the
 * RecyclerView. onClick checks for group id "1" and then opens one of three dialogs, each built on
 * first use; their confirm buttons call auditAction or one of the three report actions, which
 * store an outcome code in refresh on success and call finish, where that code becomes the
 * activity result.
 */
package com.telsalia.task.activity;

import android.animation.AnimatorInflater;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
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
import com.telsalia.task.base.Function;
import com.telsalia.task.base.HTTP;
import com.telsalia.task.base.MyApplication;
import com.telsalia.task.data.CommonData;
import com.telsalia.task.data.TaskRewardData;
import com.telsalia.task.data.UserProfileData;
import com.telsalia.task.entity.MessageEntity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * One onClick dispatches by view id for the four action buttons and the auditView link.
 */
public class TaskAdminViewActivity extends AppCompatActivity implements View.OnClickListener{

    private RecyclerView taskRecycle;
    /**
     * Created on the first successful load and then kept; later loads call updateRecycler on it
     * instead of building a new adapter.
     */
    private TaskViewAdapter mTaskViewAdapter;
    /**
     * Mode taken from the openType extra: "audit", "report" or anything else. It also picks the
     * rejection dialog's wording and whether a rejection is sent as "fail" or "close".
     */
    private String openType;

    //任务详情数据
    private TaskRewardData taskData;
    /**
     * Read once in onCreate from the application object; group id "1" is the admin check made in
     * onCreate and again on every click.
     */
    private UserProfileData userProfileData;
    private Button auditYes;
    private Button auditNo;

    /**
     * View of the rejection dialog, inflated once and kept so each later showAuditFailureDialog
     * call can rebind its list and confirm button.
     */
    private View dialogView;
    private AlertDialog auditFailureDialog;
    private AlertDialog auditSuccessDialog;
    /**
     * Stays null when common data or its reason list is absent, which leaves the dialog's list
     * empty.
     */
    private SimpleAdapter reasonAdapter;
    private AlertDialog confirmDialog;
    /**
     * Inflated once together with confirmDialog; its confirm button and text are reset on every
     * showConfirmDialog call.
     */
    private View confirmView;
    /**
     * Outcome code, set only after a server reply of "success": "pass", "fail" or "close" from
     * auditAction, and "2", "3" or "4" from the report actions. finish reads it to build the
     * activity result.
     */
    private String refresh;

    @SuppressLint("CutPasteId")
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_admin_view);

        Function.setStatusBarColor(this,"#7d96ff");

        AppBarLayout mAppBar = findViewById(R.id.mAppBar);
        // setStateListAnimator exists only from API 21, so older devices keep the default app bar
        // elevation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mAppBar.setStateListAnimator(AnimatorInflater.loadStateListAnimator(this, R.animator.appbar_elevation));
        }

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        // getSupportActionBar is non-null here because setSupportActionBar has just been given the
        // toolbar.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The up arrow goes through the overridden finish, so the result built from refresh is
        // also set on this path.
        toolbar.setNavigationOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View view){
                finish();
            }
        });

        TextView titleName = findViewById(R.id.titleName);
        titleName.setText("任务详情 ");

        taskRecycle = findViewById(R.id.taskRecycle);
        LinearLayout actionBox = findViewById(R.id.actionBox);
        auditYes = findViewById(R.id.auditYes);
        auditNo = findViewById(R.id.auditNo);
        // The report-only buttons: audit mode hides them, and the default mode hides the whole
        // action box that holds them.
        Button invalidReport = findViewById(R.id.invalidReport);
        Button businessWin = findViewById(R.id.businessWin);

        auditYes.setOnClickListener(this);
        auditNo.setOnClickListener(this);
        invalidReport.setOnClickListener(this);
        businessWin.setOnClickListener(this);

        userProfileData = ((MyApplication) getApplication()).getUserProfileData();
        openType = getIntent().getStringExtra("openType");

        // Without an openType no data request is made, so taskData stays null.
        if(openType == null){
            Toast.makeText(this,"打开方式不正确！",Toast.LENGTH_SHORT).show();
        }else{
            switch (openType){
                case "audit":
                    // Admin check: a profile must exist and its group id must equal "1" exactly.
                    if (userProfileData != null && userProfileData.getVariables().getGroupid().equals("1")) {
                        actionBox.setVisibility(View.VISIBLE);
                        // Audit mode offers only approve and reject.
                        invalidReport.setVisibility(View.GONE);
                        businessWin.setVisibility(View.GONE);
                        getTaskData();
                    }else {
                        actionBox.setVisibility(View.GONE);
                        Toast.makeText(this,"没有管理权限！",Toast.LENGTH_SHORT).show();
                    }
                    break;

                case "report": {
                    // Optional text from the caller, shown once as a long toast centred on screen
                    // before the data loads.
                    String reason = getIntent().getStringExtra("reason");
                    if (reason != null) {
                        final Toast toast = Toast.makeText(this, "<<商家审核理由>>\n" + reason, Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }

                    if (userProfileData != null && userProfileData.getVariables().getGroupid().equals("1")) {
                        actionBox.setVisibility(View.VISIBLE);
                        // In report mode the two shared buttons are relabelled: auditNo takes the
                        // task down and auditYes rules for the member, and onClick routes them the
                        // same way.
                        auditNo.setText("下架任务");
                        auditYes.setText("会员胜诉");
                       getTaskSubmitData();
                    }else {
                        actionBox.setVisibility(View.GONE);
                        Toast.makeText(this,"没有管理权限！",Toast.LENGTH_SHORT).show();
                    }
                    // The auditView link is wired even for non-admins, but onClick's group check
                    // turns their tap into a toast.
                    TextView auditView = findViewById(R.id.auditView);
                    auditView.setOnClickListener(this);
                }
                break;

                // Any other mode is read-only: the action box is hidden, but the record is still
                // loaded by tid and lid.
                default:
                    actionBox.setVisibility(View.GONE);
                    getTaskSubmitData();
                    break;
            }
        }
    }

    /**
     * Fetches the task with a GET request keyed by the tid extra. When the parsed reply carries a
     * tid, the task is shown in the list. Used only in audit mode.
     */
    private void getTaskData() {
        String tid = getIntent().getStringExtra("tid");
        if (tid != null) {
            // The tid is appended to the query string unchanged.
            HTTP.onRequest(new Request.Builder().url("https://api.taskapp.example/plugin.php?id=yz_task:index&ac=view&mobile=2&tid=" + tid).build(), new HTTP.OnCallBack() {
                @Override
                public void onError(Call call, IOException e) {
                    Toast.makeText(TaskAdminViewActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(Call call, String resultData) throws IOException {
                    try {
                        // taskData is assigned before the tid check, so a reply without a tid
                        // still replaces any earlier data, and onClick then reports the load as
                        // failed.
                        taskData = JSON.parseObject(resultData, TaskRewardData.class);
                        if (taskData.getTid() != null) {
                            if (mTaskViewAdapter == null) {
                                mTaskViewAdapter = new TaskViewAdapter(TaskAdminViewActivity.this, taskData);
                                // Span count 1 makes the grid a single column.
                                taskRecycle.setLayoutManager(new GridLayoutManager(TaskAdminViewActivity.this, 1));
                                taskRecycle.setAdapter(mTaskViewAdapter);
                            } else {
                                mTaskViewAdapter.updateRecycler(taskData);
                            }
                        }else {
                            Toast.makeText(TaskAdminViewActivity.this,"任务查询不存在！",Toast.LENGTH_SHORT).show();
                        }
                    }catch (Exception e){
                        // A reply that fails to parse leaves taskData as it was (null on a first
                        // load) and hides approve, so only rejection remains; auditAction then
                        // falls back to the tid extra.
                        auditYes.setVisibility(View.GONE);
                        Toast.makeText(TaskAdminViewActivity.this,"特殊符号导致显示不全，请直接打回！",Toast.LENGTH_SHORT).show();
                    }
                }
            });
        } else {
            Toast.makeText(this, "任务ID为空!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Loads one submission record with a POST that needs both the tid and the lid extras. If
     * either is missing, a toast names it and nothing is sent.
     */
    private void getTaskSubmitData(){
        String mTaskId = getIntent().getStringExtra("tid");
        Log.d("tag","getTaskSubmitData: tid" + mTaskId);
        if (mTaskId != null){
            String lid = getIntent().getStringExtra("lid");
            Log.d("tag","getTaskSubmitData: lid" + lid);
            if (lid != null) {
                // tid and lid go in the form body, not in the query string.
                RequestBody requestBody = new FormBody.Builder()
                        .add("tid", mTaskId)
                        .add("lid", lid)
                        .build();

                HTTP.onRequest(new Request.Builder().url("https://api.taskapp.example/plugin.php?id=yz_task:admin&ac=auditView&mobile=2").post(requestBody).build(), new HTTP.OnCallBack() {
                    @Override
                    public void onError(Call call, IOException e) {
                        Toast.makeText(TaskAdminViewActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(Call call, String resultData) throws IOException {
                        taskData = JSON.parseObject(resultData, TaskRewardData.class);
                        if (taskData.getTid() != null) {

                            // Service "1" marks the task as already taken down; onClick makes the
                            // same check before opening the take-down dialog.
                            if(taskData.getService().equals("1")){
                                auditNo.setText("已经下架");
                            }else{
                                auditNo.setText("下架任务");
                            }

                            // Same adapter handling as in getTaskData: build the adapter on the
                            // first load, update it afterwards.
                            if (mTaskViewAdapter == null) {
                                mTaskViewAdapter = new TaskViewAdapter(TaskAdminViewActivity.this, taskData);
                                taskRecycle.setLayoutManager(new GridLayoutManager(TaskAdminViewActivity.this, 1));
                                taskRecycle.setAdapter(mTaskViewAdapter);
                            } else {
                                mTaskViewAdapter.updateRecycler(taskData);
                            }
                        }else {
                            Toast.makeText(TaskAdminViewActivity.this,"任务查询不存在！",Toast.LENGTH_SHORT).show();
                        }
                    }
                });

            }else {
                Toast.makeText(this,"任务记录ID为空!", Toast.LENGTH_SHORT).show();
            }
        }else {
            Toast.makeText(this,"任务ID为空!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Asks for a rejection reason: a failed audit in audit mode, a take-down in any other mode.
     * The view, dialog and reason adapter are built only on the first call; the list binding and
     * the button listeners are set again on every call.
     */
    private void showAuditFailureDialog() {
        // Fetched on each call; the item-click listener below uses this call's value.
        final CommonData commonData = ((MyApplication) getApplication()).getCommonData();

        if (auditFailureDialog == null) {
            dialogView = View.inflate(this, R.layout.dialog_task_audit_reason, null);

            Button negativeBtn = dialogView.findViewById(R.id.negativeButton);
            negativeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    auditFailureDialog.dismiss();
                }
            });

            // Stores the text field in the shared auditReason field, which the confirm handler
            // reads; only this build step assigns it.
            auditReason = dialogView.findViewById(R.id.auditReason);

            if(openType.equals("audit")){
                auditReason.setHint("输入失败原因，有助于会员修改任务。");
            }else{
                TextView dialogTitle = dialogView.findViewById(R.id.dialogTitle);
                dialogTitle.setText("下架原因");
                auditReason.setHint("输入下架原因，提醒会员遵守发布规则。");
            }

            // Not cancelable, so the dialog closes only through its cancel button or a successful
            // auditAction.
            auditFailureDialog = new AlertDialog.Builder(this)
                    .setView(dialogView)
                    .setCancelable(false)
                    .create();

            if (commonData != null) {
                if (commonData.getReason() != null) {
                    // Each reason becomes a one-entry map under the key "reason", which
                    // SimpleAdapter binds to the R.id.reason text of one row; two reasons give two
                    // rows.
                    List<Map<String, Object>> lst = new ArrayList<>();
                    for (int i = 0; i < commonData.getReason().size(); i++) {
                        Map<String, Object> item = new HashMap<>();
                        item.put("reason", commonData.getReason().get(i).getReason());
                        lst.add(item);
                    }

                    reasonAdapter = new SimpleAdapter(TaskAdminViewActivity.this,
                            lst,
                            R.layout.item_task_audit_reason,
                            new String[]{"reason"},
                            new int[]{R.id.reason});
                }
            }
        }

        ListView reasonList = dialogView.findViewById(R.id.reasonList);
        reasonList.setAdapter(reasonAdapter);
        reasonList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Tapping row i copies the i-th common reason into the text field, which relies on
                // the rows being in the same order as getReason().
                if (commonData != null) {
                    auditReason.setText(commonData.getReason().get(i).getReason());
                }

            }
        });

        Button positiveButton = dialogView.findViewById(R.id.positiveButton);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 重置错误
                auditReason.setError(null);
                // 验证输入
                String auditReasonResult = auditReason.getText().toString();
                // Blank input only shows an inline error and keeps the dialog open; no request is
                // sent.
                if (auditReasonResult.isEmpty()) {
                    auditReason.setError("失败原因不能为空");
                    auditReason.requestFocus();
                }else {
                    // Audit mode sends result "fail" and every other mode sends "close"; type is
                    // empty in both cases.
                    if (openType.equals("audit")){
                        auditAction("fail",auditReason.getText().toString(),"");
                    }else{
                        auditAction("close",auditReason.getText().toString(),"");
                    }
                }
            }
        });

        auditFailureDialog.show();

    }

    /**
     * Text field of the rejection dialog, shared between the dialog's build step and its confirm
     * handler.
     */
    private EditText auditReason;

    //审核成功
    private void showAuditSuccessDialog() {
        // Built once and reused, so the prefilled values come from taskData as it was at the first
        // call.
        if (auditSuccessDialog == null) {
            // Reuses the rejection layout: the reason list is hidden, the auditTaskId field
            // becomes the project name input and the auditReason field becomes the task type
            // input.
            View view = View.inflate(this, R.layout.dialog_task_audit_reason, null);
            TextView dialogTitle = view.findViewById(R.id.dialogTitle);
            final ListView reasonList = view.findViewById(R.id.reasonList);
            final EditText projectName = view.findViewById(R.id.auditTaskId);
            // Local to this dialog's view; it is not the shared auditReason field.
            final EditText taskType = view.findViewById(R.id.auditReason);
            Button negativeButton = view.findViewById(R.id.negativeButton);
            Button positiveButton = view.findViewById(R.id.positiveButton);

            dialogTitle.setBackgroundColor(Color.parseColor("#ffffff"));
            dialogTitle.setTextColor(Color.parseColor("#697d91"));
            dialogTitle.setText("确认操作");

            reasonList.setVisibility(View.GONE);
            projectName.setVisibility(View.VISIBLE);
            projectName.setInputType(InputType.TYPE_CLASS_TEXT);
            projectName.setHint("输入正确项目名");
            projectName.setText(taskData.getClassName());
            // Puts the cursor at the end of the prefilled project name; a 6-character name gives
            // selection index 6.
            projectName.setSelection(taskData.getClassName().length());
            taskType.setHint("输入正确任务类型");
            taskType.setText(taskData.getType());

            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    auditSuccessDialog.dismiss();
                }
            });

            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // 重置错误
                    projectName.setError(null);
                    taskType.setError(null);
                    // 验证输入
                    String projectNameResult = projectName.getText().toString();
                    String taskTypeResult = taskType.getText().toString();
                    // The project name is checked first, and the task type only once the name is
                    // filled, so at most one error shows.
                    if (projectNameResult.isEmpty()) {
                        projectName.setError("项目名不能为空");
                        projectName.requestFocus();
                    } else if (taskTypeResult.isEmpty()) {
                        taskType.setError("任务类型不能为空");
                        taskType.requestFocus();
                    } else {
                         // The project name travels in auditAction's reason parameter and the task
                         // type in its type parameter.
                         auditAction("pass",projectName.getText().toString(),taskType.getText().toString());
                    }
                }
            });

            auditSuccessDialog = new AlertDialog.Builder(this)
                    .setView(view)
                    .setCancelable(false)
                    .create();
        }
        auditSuccessDialog.show();
    }

    /**
     * Posts the admin decision with result, reason and type as form fields. The tid comes from
     * taskData when it is loaded, otherwise from the intent extra, which covers a rejection sent
     * after a failed parse.
     */
    private void auditAction(final String result, final String reason, String type) {
        String tid;
        if (taskData != null) {
            tid = taskData.getTid();
        } else {
            tid = getIntent().getStringExtra("tid");
        }
        RequestBody requestBody = new FormBody.Builder()
                .add("result", result)
                .add("reason", reason)
                .add("type", type)
                .build();

        HTTP.onRequest(new Request.Builder().url("https://api.taskapp.example/plugin.php?id=yz_task:admin&ac=adminAudit&mobile=2&tid=" + tid).post(requestBody).build(), new HTTP.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                Toast.makeText(TaskAdminViewActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String resultData) throws IOException {
                MessageEntity messageEntity = JSON.parseObject(resultData, MessageEntity.class);
                // A messageval of "login" hands off to Function.login instead of showing the
                // server message.
                if (messageEntity != null) {
                    if (messageEntity.getMessageval().equals("login")) {
                        Function.login(TaskAdminViewActivity.this);
                    } else {
                        // The server's message text is shown for every other reply, whether it
                        // succeeded or not.
                        final Toast toast = Toast.makeText(TaskAdminViewActivity.this, messageEntity.getMessagestr(), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();

                        // Only on "success" are refresh set and the screen closed; any other value
                        // leaves the dialog open for another try.
                        if (messageEntity.getMessageval().equals("success")) {
                            // Copies result into refresh for the three known values; for example
                            // "close" gives refresh "close", which finish turns into a result
                            // intent.
                            switch (result){
                                case "pass":
                                    refresh = "pass" ;
                                    break;
                                case "close":
                                    refresh = "close" ;
                                    break;
                                case "fail":
                                    refresh = "fail" ;
                                    break;
                            }
                            // Both dialogs are dismissed before finish, each only if it was ever
                            // built.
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
                    Toast.makeText(TaskAdminViewActivity.this, "返回数据为空！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    //TYPE_YES
    // TYPE_USER_WIN
    // TYPE_BUSINESS_WIN
    // TYPE_INVALID

    private void showConfirmDialog(final String type) {

        // Shows a yes/no dialog for one of the type strings listed above. The view and dialog are
        // created once, while the confirm action and the text are set again on each call so they
        // follow the latest type.
        if (confirmDialog == null) {

            confirmView = View.inflate(this, R.layout.common_dialog_confirm, null);

            TextView cancel = confirmView.findViewById(R.id.negativeButton);
            cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDialog.dismiss();
                }
            });

            LinearLayout payTips = confirmView.findViewById(R.id.payTips);
            // The payment tips section of the shared confirm layout is hidden for these admin
            // actions.
            payTips.setVisibility(View.GONE);

            confirmDialog = new AlertDialog.Builder(TaskAdminViewActivity.this).setView(confirmView).setCancelable(false).create();

        }

        TextView confirm = confirmView.findViewById(R.id.positiveButton);
        // TYPE_YES and any unknown type fall to default, so confirming them sends nothing and the
        // dialog stays open.
        confirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                 switch (type){
                     case "TYPE_BUSINESS_WIN":
                         businessWinAction();
                         break;

                     case "TYPE_INVALID":
                        invalidReportAction();
                         break;

                     case "TYPE_USER_WIN":
                         userWinAction();
                         break;

                     default:
                         break;
                 }
            }
        });

        TextView dialogContent = confirmView.findViewById(R.id.dialogContent);
        // An unknown type leaves whatever text the previous call set.
        switch (type) {
            case "TYPE_BUSINESS_WIN":
                dialogContent.setText("确认商家胜诉？");
                break;

            case "TYPE_INVALID":
                dialogContent.setText("确认举报无效？");
                break;

            case "TYPE_USER_WIN":
                dialogContent.setText("确认会员胜诉？");
                break;

            case "TYPE_YES":
                dialogContent.setText("确认审核通过？");
                break;

        }

        confirmDialog.show();

    }

    /**
     * Rules for the member on a reported record: posts auditType "TYPE_YES" for the record's lid,
     * and a successful reply sets refresh to "3".
     */
    private void userWinAction(){
        RequestBody requestBody = new FormBody.Builder()
                .add("auditType", "TYPE_YES")
                .build();

        HTTP.onRequest(new Request.Builder().url("https://task.taskapp.example/plugin.php?id=yz_task:admin&ac=audit&mobile=2&lid=" + taskData.getLid()).post(requestBody).build(), new HTTP.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                Toast.makeText(TaskAdminViewActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String resultData) throws IOException {
                MessageEntity messageEntity = JSON.parseObject(resultData, MessageEntity.class);
                if (messageEntity.getMessageval().equals("login")) {
                    Function.login(TaskAdminViewActivity.this);
                }else {
                    // finish is called before the toast, so the server message is still shown as
                    // the screen closes; replies other than success only show the message.
                    if (messageEntity.getMessageval().equals("success")) {
                        refresh = "3";
                        finish();
                    }
                    final Toast toast = Toast.makeText(TaskAdminViewActivity.this, messageEntity.getMessagestr(), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }

            }
        });
    }

    /**
     * Rules for the business with a GET keyed by lid and no body; a successful reply stores "2" in
     * refresh.
     */
    private void businessWinAction(){
        HTTP.onRequest(new Request.Builder().url("https://api.taskapp.example/plugin.php?id=yz_task:admin&ac=win&mobile=2&lid=" + taskData.getLid()).build(), new HTTP.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                Toast.makeText(TaskAdminViewActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String resultData) throws IOException {
                  MessageEntity  messageEntity = JSON.parseObject(resultData, MessageEntity.class);
                if (messageEntity.getMessageval().equals("login")) {
                    Function.login(TaskAdminViewActivity.this);
                }else{
                    if (messageEntity.getMessageval().equals("success")) {
                        refresh = "2";
                        finish();
                    }
                    final Toast toast = Toast.makeText(TaskAdminViewActivity.this, messageEntity.getMessagestr(), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });
    }

    /**
     * Marks the report invalid with a GET keyed by lid; a successful reply stores "4" in refresh.
     */
    private void invalidReportAction(){
        HTTP.onRequest(new Request.Builder().url("https://api.taskapp.example/plugin.php?id=yz_task:admin&ac=invalid&mobile=2&lid=" + taskData.getLid()).build(), new HTTP.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                Toast.makeText(TaskAdminViewActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String resultData) throws IOException {
                MessageEntity messageEntity = JSON.parseObject(resultData, MessageEntity.class);
                if (messageEntity.getMessageval().equals("login")) {
                    Function.login(TaskAdminViewActivity.this);
                }else {
                    if (messageEntity.getMessageval().equals("success")) {
                        refresh = "4";
                        finish();
                    }
                    final Toast toast = Toast.makeText(TaskAdminViewActivity.this, messageEntity.getMessagestr(), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });
    }

    /**
     * Non-admins get only a toast. Before any task is loaded, only auditNo reacts. Once taskData
     * has a tid, the view id picks the dialog. Loaded data without a tid gives a failure toast.
     */
    @Override
    public void onClick(View view){

        if (userProfileData != null && userProfileData.getVariables().getGroupid().equals("1")) {
            if(taskData == null){
                // With no data, for example after a parse failure, only rejection stays possible,
                // because auditAction can still use the tid extra.
                if (view.getId() == R.id.auditNo) {
                    showAuditFailureDialog();
                }
            }else if (taskData.getTid() != null) {
                switch (view.getId()) {
                    case R.id.auditYes:
                        // auditYes means approve in audit mode and "member wins" in every other
                        // mode.
                        if(openType.equals("audit")){
                            showAuditSuccessDialog();
                        }else{
                            showConfirmDialog("TYPE_USER_WIN");
                        }
                        break;

                    case R.id.auditNo:
                        // In report mode a take-down is refused when service is already "1".
                        if (openType.equals("report")) {
                            if(taskData.getService().equals("1")){
                                Toast.makeText(this,"已经下架了",Toast.LENGTH_SHORT).show();
                            }else{
                                showAuditFailureDialog();
                            }
                        }else{
                            showAuditFailureDialog();
                        }
                        break;

                    case R.id.auditView:

                        if (taskData != null) {
                            // Opens the audit screen with mode "only"; its "tid" extra is filled
                            // with this record's lid.
                            Intent intent = new Intent(this, TaskAuditActivity.class);
                            intent.putExtra("mode", "only");
                            intent.putExtra("tid", taskData.getLid());
                            startActivityForResult(intent, 0);
                        }else {
                            Toast.makeText(this, "数据加载中...", Toast.LENGTH_SHORT).show();
                        }

                        break;

                    case R.id.businessWin:
                          // Business-win and invalid-report can be tapped only in report mode,
                          // where those buttons are visible.
                          showConfirmDialog("TYPE_BUSINESS_WIN");
                        break;

                    case R.id.invalidReport:
                          showConfirmDialog("TYPE_INVALID");
                        break;
                }
            } else {
                Toast.makeText(this, "任务获取失败！", Toast.LENGTH_SHORT).show();
            }
        }else {
            Toast.makeText(this,"没有管理权限！",Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Sets the activity result from refresh just before closing, so every exit path, the toolbar
     * up arrow included, reports the outcome.
     */
    @Override
    public void finish(){
        // When refresh is null no result is set, so the caller gets the default RESULT_CANCELED.
        if (refresh != null) {
            switch (refresh){
                // Approve and reject in audit mode return RESULT_OK with no data.
                case "pass":
                case "fail":
                    setResult(RESULT_OK, null);
                    break;

                // A take-down and the three report outcomes return RESULT_OK with the code in a
                // "refresh" extra; an invalid report, for example, gives refresh "4". The intent's
                // target class only carries the extra.
                case "close":
                case "2":
                case "3":
                case "4":
                    Intent intent2 = new Intent(TaskAdminViewActivity.this, TaskAdminReportActivity.class);
                    intent2.putExtra("refresh", refresh);
                    setResult(RESULT_OK, intent2);
                    break;
            }
        }
        super.finish();
    }

}
