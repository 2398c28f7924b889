/*
 * Shows one or more task submissions in a pager so a reviewer can approve or reject each one, or
 * only view them when the mode extra is "only". Data arrives in one of two ways: as a single JSON
 * record in the taskDataJson extra, or from an audits request keyed by tid. Both paths build the
 * adapter and set the buttons from the current record's status. Approving or rejecting opens a
 * dialog and posts the decision for the current record's lid. On success it updates the local
 * status, sets an OK result carrying the new status, and sends an IM text to the submitter.
 * currentPosition is shared by the pager, arrows, dialogs and callbacks, so every action applies
 * to the visible record.
 */
package com.telsalia.task.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;
import com.telsalia.task.R;
import com.telsalia.task.adapter.TaskAuditAdapter;
import com.telsalia.task.base.ApiError;
import com.telsalia.task.base.ApiUtils;
import com.telsalia.task.base.Function;
import com.telsalia.task.base.IMUtils;
import com.telsalia.task.base.Jump;
import com.telsalia.task.data.TaskRewardData;
import com.telsalia.task.data.TaskStepData;
import com.telsalia.task.entity.MessageEntity;
import com.telsalia.task.view.CommonToolbar;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;

public class TaskAuditActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Both dialogs are built on first use and reused afterwards; their views are kept so later
     * shows can refresh the reward text, the image preview and the selection.
     */
    private AlertDialog successDialog, failureDialog;
    private View successView, failureView;
    private ViewPager auditPager;
    private TextView auditYes, auditNo;
    private TaskAuditAdapter auditAdapter;
    /**
     * Index into taskAuditData of the record on screen, kept in step with the pager by
     * onPageSelected and the arrow handlers.
     */
    private int currentPosition = 0;
    private List<TaskRewardData> taskAuditData;
    /**
     * A missing extra becomes "audit" and "only" hides the button box; the value is also sent as
     * the mode field of the audits request.
     */
    private String auditMode;
    /**
     * Local URI of the image chosen for a rejection; it is reset to an empty URI each time the
     * failure dialog opens, so a fresh pick is required before sending.
     */
    private Uri imageUri;
    /**
     * Uploaded image address returned with the pick, sent as pic only for rejections.
     */
    private String imageOss;
    /**
     * Arrow container, made visible only when records come from the audits request.
     */
    private RelativeLayout leftAndRight;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_audit);
        Function.setStatusBarColor(TaskAuditActivity.this, "FULLSCREEN");

        CommonToolbar toolbar = (CommonToolbar) findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "");
        toolbar.setTitle("任务审核");

        ImageView toLeftView = (ImageView) findViewById(R.id.toLeft);
        ImageView toRightView = (ImageView) findViewById(R.id.toRight);
        leftAndRight = (RelativeLayout) findViewById(R.id.leftAndRight);
        auditPager = (ViewPager) findViewById(R.id.auditPager);
        auditYes = (TextView) findViewById(R.id.auditYes);
        auditNo = (TextView) findViewById(R.id.auditNo);

        auditPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the arrows and dialogs pointing at the page the user swiped to, and
                // redraws the buttons for that record's status.
                currentPosition = position;
                String auditStatus = taskAuditData.get(position).getStatus();
                setButtonStatus(auditStatus);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        toLeftView.setOnClickListener(this);
        toRightView.setOnClickListener(this);
        auditYes.setOnClickListener(this);
        auditNo.setOnClickListener(this);

        auditMode = getIntent().getStringExtra("mode");
        if (auditMode == null) {
            auditMode = "audit";
        } else if (auditMode.equals("only")) {
            LinearLayout auditBox = (LinearLayout) findViewById(R.id.auditBox);
            // Read-only viewing: the approve and reject buttons are hidden entirely, so no dialog
            // can be opened.
            auditBox.setVisibility(View.GONE);
        }

        // 兼容跳转这里
        String jsonData = getIntent().getStringExtra("taskDataJson");
        // A single record passed by the caller takes precedence over tid; the pager then holds one
        // page and the arrows stay hidden.
        if (jsonData != null) {
            taskAuditData = new ArrayList<>();
            taskAuditData.add(JSON.parseObject(jsonData, TaskRewardData.class));

            if (auditAdapter == null) {
                // step 为空时用占位步骤展示
                if (taskAuditData.get(0).getStep() == null) {
                    // The placeholder is one image step whose title tells the reviewer the content
                    // could not be shown, so the adapter still has a page to render.
                    List<TaskStepData> steps = new ArrayList<>();
                    TaskStepData step = new TaskStepData();
                    step.setStep("0");
                    step.setStepType("collectPic");
                    step.setTitle("提交异常，内容无法展示。\n审核失败后联系对方重新提交。\n多为提交内容包含特殊字符，图标导致。");
                    step.setCollectPic("source/plugin/yz_base/images/no_image.png");
                    steps.add(step);
                    taskAuditData.get(0).setStep(steps);
                }

                auditAdapter = new TaskAuditAdapter(TaskAuditActivity.this, taskAuditData);
                auditPager.setAdapter(auditAdapter);
            }

            // Position is still 0 here, so the first and only record drives the buttons.
            setButtonStatus(taskAuditData.get(0).getStatus());
        } else {
            // Without either extra nothing loads; only the toast is shown and the pager stays
            // empty.
            String tid = getIntent().getStringExtra("tid");
            if (tid == null) {
                Toast.makeText(this, "任务ID不存在！", Toast.LENGTH_SHORT).show();
            } else {
                getAuditData(tid);
            }
        }
    }

    /**
     * Maps a record's status code to the two buttons. "0" shows a disabled approved label, "1" and
     * "-1" a disabled failed label, "2" a disabled timed-out label, and "4" a disabled
     * waiting-for-submission label. Only "3" shows both buttons enabled for a decision; any other
     * code leaves the buttons as they were.
     */
    private void setButtonStatus(String auditStatus) {
        switch (auditStatus) {
            case "0":
                auditYes.setText("已审核为通过！");
                auditYes.setVisibility(View.VISIBLE);
                auditYes.setEnabled(false);
                auditNo.setVisibility(View.GONE);
                break;
            case "1":
            case "-1":
                auditNo.setText("已审核为失败！");
                auditNo.setVisibility(View.VISIBLE);
                auditNo.setEnabled(false);
                auditYes.setVisibility(View.GONE);
                break;
            case "2":
                auditNo.setText("超时未提交！");
                auditNo.setVisibility(View.VISIBLE);
                auditNo.setEnabled(false);
                auditYes.setVisibility(View.GONE);
                break;
            case "3":
                auditYes.setText("审核通过");
                auditYes.setVisibility(View.VISIBLE);
                auditYes.setEnabled(true);
                auditNo.setText("审核失败");
                auditNo.setVisibility(View.VISIBLE);
                auditNo.setEnabled(true);
                break;
            case "4":
                auditNo.setText("已报名，等待提交！");
                auditNo.setVisibility(View.VISIBLE);
                auditNo.setEnabled(false);
                auditYes.setVisibility(View.GONE);
                break;
        }
    }

    private void getAuditData(String tid) {
        // The tid goes both into the form body and the query string, together with the current
        // mode.
        FormBody.Builder builder = new FormBody.Builder()
                .add("mode", auditMode)
                .add("tid", tid);
        FormBody formBody = builder.build();
        String url = "https://api.taskapp.example/plugin.php?id=yz_task:index&ac=audits&mobile=2&tid=" + tid;
        Request.Builder requestBuilder = new Request.Builder()
                .url(url)
                .post(formBody);
        Request request = requestBuilder.build();
        ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                Toast.makeText(TaskAuditActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String result) throws IOException {
                // The response is parsed as a JSON array of records and replaces any earlier list
                // held in the field.
                taskAuditData = JSON.parseArray(result, TaskRewardData.class);
                if (taskAuditData == null || taskAuditData.isEmpty()) {
                    Toast.makeText(TaskAuditActivity.this, "暂无审核！", Toast.LENGTH_SHORT).show();
                } else {
                    // The adapter and the arrows are set up only on the first non-empty response.
                    if (auditAdapter == null) {
                        auditAdapter = new TaskAuditAdapter(TaskAuditActivity.this, taskAuditData);
                        auditPager.setAdapter(auditAdapter);
                        leftAndRight.setVisibility(View.VISIBLE);
                    }
                    // currentPosition is 0 on first load, so the first record sets the buttons;
                    // with three records, for example, the arrows then move between indices 0 and
                    // 2.
                    setButtonStatus(taskAuditData.get(currentPosition).getStatus());
                }
            }
        });
    }

    /**
     * Approval dialog: reuses the manage layout with its reason field hidden, so the decision is
     * sent with an empty reason.
     */
    private void showSuccessDialog() {
        if (successDialog == null) {
            successView = View.inflate(TaskAuditActivity.this, R.layout.dialog_task_manage, null);
            TextView negativeButton = (TextView) successView.findViewById(R.id.negativeButton);
            TextView positiveButton = (TextView) successView.findViewById(R.id.positiveButton);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    successDialog.dismiss();
                }
            });
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The dialog stays open while the request runs; only the success branch of
                    // auditAction dismisses it.
                    auditAction("TYPE_YES", "");
                }
            });

            TextView dialogTitle = (TextView) successView.findViewById(R.id.dialogTitle);
            dialogTitle.setText("审核通过");
            EditText auditReason = (EditText) successView.findViewById(R.id.auditReason);
            auditReason.setVisibility(View.GONE);

            successDialog = new AlertDialog
                    .Builder(TaskAuditActivity.this)
                    .setView(successView)
                    .setCancelable(false)
                    .create();
        }

        // The reward text is refreshed on every show because the current record may have changed
        // since the dialog was last opened.
        TextView auditTips = (TextView) successView.findViewById(R.id.auditTips);
        String rewardTips = "发放赏金：" + taskAuditData.get(currentPosition).getReward() + " 元";
        auditTips.setText(rewardTips);

        successDialog.show();
    }

    /**
     * Rejection dialog: sending requires a non-empty reason and an image picked since the dialog
     * was opened.
     */
    private void showFailureDialog() {
        if (failureDialog == null) {
            failureView = View.inflate(TaskAuditActivity.this, R.layout.dialog_task_audit_failed, null);
            TextView negativeButton = (TextView) failureView.findViewById(R.id.negativeButton);
            TextView positiveButton = (TextView) failureView.findViewById(R.id.positiveButton);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    failureDialog.dismiss();
                }
            });
            final EditText auditReason = (EditText) failureView.findViewById(R.id.auditReason);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Clears any earlier error so it reappears only if the reason is still empty.
                    auditReason.setError(null);
                    if (auditReason.getText().toString().isEmpty()) {
                        auditReason.setError("失败理由不能为空");
                        auditReason.requestFocus();
                    } else if (imageUri == null || imageUri.toString().isEmpty()) {
                        Toast toast = Toast.makeText(TaskAuditActivity.this, "后台数据，图片不能为空", Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    } else {
                        auditAction("TYPE_NO", auditReason.getText().toString());
                    }
                }
            });

            LinearLayout selectImage = (LinearLayout) failureView.findViewById(R.id.selectImage);
            selectImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Request code 0 routes the result to onActivityResult, which stores the image
                    // and previews it in this dialog.
                    Intent imageIntent = new Intent(TaskAuditActivity.this, SelectImageActivity.class);
                    imageIntent.putExtra("mode", "report");
                    startActivityForResult(imageIntent, 0);
                }
            });

            failureDialog = new AlertDialog
                    .Builder(TaskAuditActivity.this)
                    .setView(failureView)
                    .setCancelable(false)
                    .create();
        }
        // Clearing the pick and hiding the preview on each show forces a new pick before the next
        // rejection can be sent, since the positive button checks imageUri.
        imageUri = Uri.parse("");
        ImageView showPic = (ImageView) failureView.findViewById(R.id.showPic);
        showPic.setVisibility(View.GONE);

        failureDialog.show();
    }

    /**
     * Posts the decision for the current record's lid. auditType is "TYPE_YES" or "TYPE_NO", and
     * the reason field is always sent, empty for approvals.
     */
    private void auditAction(final String auditType, final String auditReason) {
        FormBody.Builder builder = new FormBody.Builder();
        builder.add("auditType", auditType);
        builder.add("reason", auditReason);

        // TYPE_NO 失败才有图片
        if (auditType.equals("TYPE_NO")) {
            // imageOss stays null if no pick returned it, in which case the pic field is omitted.
            if (imageOss != null) {
                builder.add("pic", imageOss);
            }
        }
        FormBody formBody = builder.build();
        // The record is chosen when the request is built, while the success callback reads
        // currentPosition again when updating state, so both must refer to the same page.
        String url = "https://api.taskapp.example/plugin.php?id=yz_task:manage&ac=audit&mobile=2&lid=" + taskAuditData.get(currentPosition).getLid();
        Request.Builder requestBuilder = new Request.Builder()
                .url(url)
                .post(formBody);
        Request request = requestBuilder.build();
        ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                Toast.makeText(TaskAuditActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String result) throws IOException {
                MessageEntity messageEntity = JSON.parseObject(result, MessageEntity.class);
                // A messageval of "login" sends the user to log in and skips the toast.
                if (messageEntity.getMessageval().equals("login")) {
                    Jump.login(TaskAuditActivity.this);
                } else {
                    // Any value other than success only shows the server's message; the buttons
                    // and local status stay unchanged.
                    if (messageEntity.getMessageval().equals("success")) {
                        // 返回
                        Intent intent = new Intent(TaskAuditActivity.this, TaskAuditLogActivity.class);
                        // Approval notifies the submitter and locks the buttons into the approved
                        // state. It also stores status "0" locally, so swiping back shows it, and
                        // reports "0" to the caller.
                        if (auditType.equals("TYPE_YES")) {
                            IMGetToken("任务审核通过，赏金已发放到账户！（标题：" + taskAuditData.get(currentPosition).getTitle() + "）");
                            auditYes.setText("已审核为通过！");
                            auditYes.setEnabled(false);
                            auditNo.setVisibility(View.GONE);
                            taskAuditData.get(currentPosition).setStatus("0");
                            // 关闭 dialog
                            successDialog.dismiss();
                            intent.putExtra("status", "0");
                        } else {
                            // Rejection mirrors approval with status "1", and the message includes
                            // the reason.
                            IMGetToken("任务审核失败，请及时修改提交！（标题：" + taskAuditData.get(currentPosition).getTitle() + "；理由：" + auditReason + "）");
                            auditNo.setText("已审核为失败！");
                            auditNo.setEnabled(false);
                            auditYes.setVisibility(View.GONE);
                            taskAuditData.get(currentPosition).setStatus("1");
                            // 关闭 dialog
                            failureDialog.dismiss();
                            intent.putExtra("status", "1");
                        }

                        // The result intent carries only the new status, so when several records
                        // are decided, the last decision made is the one returned.
                        setResult(RESULT_OK, intent);
                    }

                    Toast.makeText(TaskAuditActivity.this, messageEntity.getMessagestr(), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * 向被审核对人发消息
     */
    private void IMGetToken(final String msgStr) {
        // Messages are sent only when the IM client reports a logged-in state; otherwise the
        // notice is dropped with no feedback.
        StatusCode status = NIMClient.getStatus();

        if (status == StatusCode.LOGINED) {
            Map<String, String> map = new HashMap<>();
            map.put("uid", taskAuditData.get(currentPosition).getUid());
            // Queries the token endpoint with the submitter's uid and sends the text only on a
            // success messageval; request failures are reported through ApiError.
            ApiUtils.get("https://api.taskapp.example/plugin.php?id=yz_base:apiim&ac=token&mobile=2", map, new ApiUtils.onDisposeListener() {
                @Override
                public void onBefore(String url) {

                }

                @Override
                public void onFailure(int code) {
                    ApiError.showError(TaskAuditActivity.this, code);
                }

                @Override
                public void onSuccess(String response) {
                    MessageEntity messageEntity = JSON.parseObject(response, MessageEntity.class);
                    if (messageEntity != null && messageEntity.getMessageval().equals("success")) {
                        // currentPosition is read when the response arrives, not when the request
                        // was made.
                        IMUtils.sendText(taskAuditData.get(currentPosition).getUid(), msgStr, "audit");
                    }
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Arrows move one page at a time and stop at both ends with a toast; setCurrentItem also
        // triggers onPageSelected, which refreshes the buttons.
        switch (v.getId()) {
            case R.id.toLeft:
                if (currentPosition > 0) {
                    currentPosition--;
                    auditPager.setCurrentItem(currentPosition);
                } else {
                    Toast.makeText(TaskAuditActivity.this, "已到第一条", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.toRight:
                if (currentPosition < taskAuditData.size() - 1) {
                    currentPosition++;
                    auditPager.setCurrentItem(currentPosition);
                } else {
                    Toast.makeText(TaskAuditActivity.this, "已到最后一条", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.auditYes:
                // Guards against tapping before any records have loaded.
                if (taskAuditData == null || taskAuditData.isEmpty()) {
                    Toast.makeText(TaskAuditActivity.this, "暂无任务审核！", Toast.LENGTH_SHORT).show();
                } else {
                    showSuccessDialog();
                }
                break;
            case R.id.auditNo:
                if (taskAuditData == null || taskAuditData.isEmpty()) {
                    Toast.makeText(TaskAuditActivity.this, "暂无任务审核！", Toast.LENGTH_SHORT).show();
                } else {
                    showFailureDialog();
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            case 0:
                // Only a successful pick with data is handled; cancelling leaves the earlier
                // choice as it was.
                if (resultCode == RESULT_OK && data != null) {
                    String imageUrl = data.getStringExtra("imageUrl");
                    if (imageUrl != null) {
                        // oss图片地址
                        imageOss = data.getStringExtra("imageOss");

                        imageUri = Uri.parse(imageUrl);
                        try {
                            // Decodes the picked image for the preview; the stream is closed right
                            // after decoding.
                            InputStream inputStream = getContentResolver().openInputStream(imageUri);
                            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
                            if (inputStream != null) {
                                inputStream.close();
                            }
                            // A null bitmap means the URI could not be decoded; the preview stays
                            // hidden, but imageUri is already set, so the rejection can still be
                            // sent.
                            if (bitmap == null) {
                                Toast.makeText(this, "图像没有存储到sd卡根目录", Toast.LENGTH_SHORT).show();
                            } else {
                                ImageView showPic = (ImageView) failureView.findViewById(R.id.showPic);
                                showPic.setVisibility(View.VISIBLE);
                                showPic.setImageBitmap(bitmap);
                            }
                        } catch (IOException e) {
                            // Open or decode errors are only logged, and imageUri keeps the parsed
                            // value.
                            e.printStackTrace();
                        }
                    } else {
                        Toast.makeText(this, "图片选取失败", Toast.LENGTH_SHORT).show();
                    }

                }
                break;
        }
    }
}
