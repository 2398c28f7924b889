/*
 * Collects the ordered steps of a reward task whose base data arrives as JSON in the launching
 * intent, previews them, and posts them to the server. New steps start from a type picked in a
 * popup, existing rows reopen for editing, and both go through one shared dialog whose image comes
 * back from SelectImageActivity in onActivityResult. The fields stepType, imageUri, imageOss,
 * cropPictureTimes and step tie the dialog, the image result and addStep together, so
 * showAddDialog must reset them before each use. Each tap on post also saves the step list as JSON
 * in shared preferences, and onCreate restores it. A successful post opens the task management
 * page, and a "follow" reply first sends a second request that creates a forum thread.
 */
package com.telsalia.task.activity;

import android.content.ContentResolver;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.squareup.picasso.Picasso;
import com.telsalia.task.R;
import com.telsalia.task.activity.bank.AssetsActivity;
import com.telsalia.task.adapter.TaskStepAdapter;
import com.telsalia.task.base.ApiError;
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

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements OnClickListener so the page buttons and the six popup options all go through the one
 * switch in onClick.
 */
public class PostTaskStepActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView btnPost;

    /**
     * Assigned only in onCreate when base data is present; the post button writes the draft step
     * list through it.
     */
    private SharedPreferences sp;
    /**
     * Built on first use in showSelectWindow and then reused, so its option listeners are set only
     * once.
     */
    private PopupWindow selectStepWindow;
    private TaskStepAdapter stepAdapter;
    /**
     * Steps in display order; a step's index here becomes its number in the posted parameter
     * names. Replaced by the saved list when the preferences hold one.
     */
    private List<TaskStepData> mapList = new ArrayList<>();
    private UserProfileData userProfileData;
    /**
     * Stays null when the intent has no "taskBaseJson" extra, and then none of the page buttons
     * get listeners.
     */
    private TaskRewardData taskBaseData;

    /**
     * Counts confirmed adds and edits since this activity started, not the list size. It is
     * compared with cropPictureTimes to tell whether an image was picked while the current dialog
     * was open.
     */
    private int step = 0;
    /**
     * Set to 0 each time the dialog opens and to step + 1 when an image result arrives, so it
     * exceeds step only after a pick in the current dialog.
     */
    private int cropPictureTimes = 0;
    /**
     * Type of the step being added or edited; set by the popup choice or, when editing, from the
     * tapped row, and read by the dialog's confirm button.
     */
    private String stepType;
    /**
     * Image reference returned by the picker; a value not starting with "http" is loaded relative
     * to the task host.
     */
    private String imageOss;
    /**
     * Local image returned by the picker; preferred over imageOss for display and stored on the
     * step when present.
     */
    private Uri imageUri;

    /**
     * Built once in showAddDialog; the view fields below are looked up from that one inflated
     * layout and reused for every step type.
     */
    private AlertDialog addStepDialog;
    private TextView stepName, positiveBtn;
    private TextView titleTips;
    private EditText setTitle;
    private LinearLayout stepUrl;
    private TextView urlTips;
    private EditText setUrl;
    private LinearLayout stepPic;
    private TextView picTips;
    private ImageView showPic;
    private LinearLayout selectImage;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_task_step);

        // 设置状态栏透明
        Function.setStatusBarColor(this, "FULLSCREEN");

        // 设置导航栏属性
        CommonToolbar mToolbar = findViewById(R.id.toolbar);
        mToolbar.setFitsWindows(true);
        mToolbar.setStyle("white", "");
        mToolbar.setTitle("发布悬赏");

        // 右上角菜单
        final List<String> menuTitles = Arrays.asList("发布规则", "接单规则", "信誉规则");
        mToolbar.setMenu(menuTitles, 0);
        // Positions 0–2 match the three menu titles; the rule path comes from common data the
        // application has already loaded.
        mToolbar.setMenuItemClickListener(new CommonToolbar.MenuItemClickListener() {
            @Override
            public void menuItemClick(int position) {
                // 加载公共数据
                CommonData commonData = ((MyApplication) getApplication()).getCommonData();
                if (commonData != null) {
                    String url = "";
                    switch (position) {
                        case 0:
                            url = commonData.getCommonUrl().getRulePost();
                            break;
                        case 1:
                            url = commonData.getCommonUrl().getRuleJoin();
                            break;
                        case 2:
                            url = commonData.getCommonUrl().getRuleCredit();
                            break;
                        default:
                            break;
                    }
                    // The rule path is appended to the task host; if the common data is not ready
                    // yet, only a toast is shown.
                    Jump.browser(PostTaskStepActivity.this, menuTitles.get(position), "https://task.example/" + url, null);
                } else {
                    Toast.makeText(PostTaskStepActivity.this, "菜单数据加载中...", Toast.LENGTH_SHORT).show();
                }
            }
        });

        // 接收意图的数据
        String taskBaseJson = getIntent().getStringExtra("taskBaseJson");
        if (taskBaseJson != null) {
            taskBaseData = JSON.parseObject(taskBaseJson, TaskRewardData.class);
        }

        // 初始化布局
        if (taskBaseData != null) {
            mToolbar.setTitle("发布悬赏(" + taskBaseData.getType() + ")");
            ListView stepList = findViewById(R.id.stepList);
            // Tapping a row reopens the dialog in edit mode with that row's type and index.
            stepList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    showAddDialog(mapList.get(position).getStepType(), true, position);
                }
            });
            // The adapter is created here once and shares mapList, so later changes reach the list
            // through updateAdapter.
            if (stepAdapter == null) {
                sp = getSharedPreferences("Task_Step_Prefs", MODE_PRIVATE);
                String stepListJson = sp.getString("stepListJson", null);
                // A draft saved by an earlier tap on post is restored here; without the key the
                // empty list is kept.
                if (stepListJson != null) {
                    mapList = JSON.parseArray(stepListJson, TaskStepData.class);
                }
                stepAdapter = new TaskStepAdapter(this, mapList);
                stepList.setAdapter(stepAdapter);
            }

            LinearLayout addStep = findViewById(R.id.addStep);
            TextView btnDemo = findViewById(R.id.btnDemo);
            addStep.setOnClickListener(this);
            btnDemo.setOnClickListener(this);

            btnPost = findViewById(R.id.btnPost);
            btnPost.setOnClickListener(this);
        } else {
            Toast.makeText(this, "基本信息遗漏，返回上一步重试！", Toast.LENGTH_SHORT).show();
        }
    }

    // 显示选项弹出框
    private void showSelectWindow(View anchor) {
        if (selectStepWindow == null) {
            View contentView = View.inflate(this, R.layout.popup_task_step_select, null);
            LinearLayout addSetUrl = contentView.findViewById(R.id.addSetUrl);
            LinearLayout addCopyData = contentView.findViewById(R.id.addCopyData);
            LinearLayout addSetPic = contentView.findViewById(R.id.addSetPic);
            LinearLayout addSetCode = contentView.findViewById(R.id.addSetCode);
            LinearLayout addCollectPic = contentView.findViewById(R.id.addCollectPic);
            LinearLayout addCollectInfo = contentView.findViewById(R.id.addCollectInfo);
            addSetUrl.setOnClickListener(this);
            addCopyData.setOnClickListener(this);
            addSetPic.setOnClickListener(this);
            addSetCode.setOnClickListener(this);
            addCollectPic.setOnClickListener(this);
            addCollectInfo.setOnClickListener(this);

            selectStepWindow = new PopupWindow(contentView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        }

        // Tapping the add button again while the popup is open closes it instead of opening it
        // twice.
        if (selectStepWindow.isShowing()) {
            selectStepWindow.dismiss();
        } else {
            int margin = Function.dpToPx(this, 10.0F);
            // The negative y offset pulls the popup up by 10dp so it overlaps the bottom of the
            // anchor.
            selectStepWindow.showAsDropDown(anchor, 0, -margin);
        }
    }

    // 显示添加步骤窗口
    private void showAddDialog(String stepType, final boolean isEdit, final int position) {
        // 加载对话框视图
        if (addStepDialog == null) {
            // The dialog cannot be cancelled by back or outside taps; only the cancel and confirm
            // buttons close it.
            View dialogView = View.inflate(this, R.layout.dialog_task_step_add, null);
            addStepDialog = new AlertDialog.Builder(this)
                    .setView(dialogView)
                    .setCancelable(false)
                    .create();

            stepName = dialogView.findViewById(R.id.stepName);
            titleTips = dialogView.findViewById(R.id.titleTips);
            setTitle = dialogView.findViewById(R.id.setTitle);
            stepUrl = dialogView.findViewById(R.id.stepUrl);
            urlTips = dialogView.findViewById(R.id.urlTips);
            setUrl = dialogView.findViewById(R.id.setUrl);
            stepPic = dialogView.findViewById(R.id.stepPic);
            picTips = dialogView.findViewById(R.id.picTips);
            selectImage = dialogView.findViewById(R.id.selectImage);
            showPic = dialogView.findViewById(R.id.showPic);

            positiveBtn = dialogView.findViewById(R.id.positiveButton);
            TextView cancelBtn = dialogView.findViewById(R.id.negativeButton);
            cancelBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Cancelling leaves mapList untouched; any picked image is dropped when the
                    // dialog next opens.
                    addStepDialog.dismiss();
                }
            });
        }

        // Both listeners are bound again on every call because they capture this call's isEdit and
        // position.
        selectImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 选择图片窗口
                Intent selectImage = new Intent(PostTaskStepActivity.this, SelectImageActivity.class);
                selectImage.putExtra("mode", "task");
                // Passes the current step counter to the picker along with the "task" mode.
                selectImage.putExtra("step", step);
                startActivityForResult(selectImage, 0);
            }
        });

        positiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 添加步骤
                addStep(PostTaskStepActivity.this.stepType, isEdit, position);
            }
        });

        // Both optional sections start hidden, and the switch shows the one the step type needs.
        stepUrl.setVisibility(View.GONE);
        stepPic.setVisibility(View.GONE);

        switch (stepType) {
            case "setUrl":
                stepName.setText("输入网址");
                titleTips.setText("步骤说明：");
                setTitle.setHint("适用于需要点击链接，访问网页的操作。输入内容，提示打开网址相关操作注意事项！");
                urlTips.setText("填写网址：");
                setUrl.setHint("链接");
                stepUrl.setVisibility(View.VISIBLE);
                break;
            case "copyData":
                stepName.setText("复制数据");
                titleTips.setText("步骤说明：");
                setTitle.setHint("适用于需要复制数据，如填写邀请码。输入内容，提示会员复制数据，方便填写！");
                urlTips.setText("填写数据：");
                setUrl.setHint("如邀请码，钱包地址之类");
                stepUrl.setVisibility(View.VISIBLE);
                break;
            case "setPic":
                stepName.setText("图文说明");
                titleTips.setText("步骤说明：");
                setTitle.setHint("适用于需要图片说明，引导悬赏人的操作。输入内容，详细说明需要注意哪些事项等!");
                picTips.setText("图片说明：");
                stepPic.setVisibility(View.VISIBLE);
                break;
            case "setCode":
                stepName.setText("传二维码");
                titleTips.setText("步骤说明：");
                setTitle.setHint("适用于需要扫描二维码的操作。输入内容，详细说明需要用什么设备，如何扫描等。并且上传二维码！");
                picTips.setText("二维码图：");
                stepPic.setVisibility(View.VISIBLE);
                break;
            case "collectPic":
                stepName.setText("收集截图");
                titleTips.setText("步骤说明：");
                setTitle.setHint("适用于收集截图结果。输入内容，详细说明需要截取哪个界面，符合什么要求等。并且上传图片演示！");
                picTips.setText("图片示例：");
                stepPic.setVisibility(View.VISIBLE);
                break;
            // This type shows neither section, so the title field itself holds what to collect and
            // its label changes to match.
            case "collectInfo":
                stepName.setText("收集信息");
                setTitle.setHint("适用于收集手机号，用户名，姓名，ID等。输入内容，详细说明你需要收集什么！");
                titleTips.setText("收集信息：");
                break;
            default:
                break;
        }

        if (isEdit) {
            // Fills the dialog from the stored step so the user edits its current values.
            if (mapList != null && mapList.size() > 0) {
                this.stepType = mapList.get(position).getStepType();
                setTitle.setText(mapList.get(position).getTitle());
                setTitle.setSelection(mapList.get(position).getTitle().length());
                switch (stepType) {
                    case "setUrl":
                        setUrl.setText(mapList.get(position).getUrl());
                        break;
                    case "copyData":
                        setUrl.setText(mapList.get(position).getData());
                        break;
                    case "collectInfo":
                        break;
                    default:
                        // A stored local image is decoded and shown; otherwise the stored pic is
                        // loaded, with a relative path prefixed by the task host.
                        if (mapList.get(position).getImageUri() != null && !mapList.get(position).getImageUri().toString().isEmpty()) {
                            setTaskPicture(mapList.get(position).getImageUri());
                        } else {
                            if (mapList.get(position).getPic().startsWith("http")) {
                                Picasso.with(this).load(mapList.get(position).getPic()).into(showPic);
                            } else {
                                Picasso.with(this).load("https://task.example/" + mapList.get(position).getPic()).into(showPic);
                            }
                        }
                        break;
                }
            }

            // The image view is always shown when editing, even for types whose picture section
            // stays hidden.
            showPic.setVisibility(View.VISIBLE);
            positiveBtn.setText("修 改");
        } else {
            showPic.setVisibility(View.GONE);
            positiveBtn.setText("添 加");
            // A new step starts with empty fields rather than the text left from the last dialog.
            this.setTitle.setText("");
            this.setUrl.setText("");
        }

        // Runs after the edit preview, so the stored image is shown but no earlier pick counts as
        // a new one for this dialog.
        imageUri = Uri.parse("");
        imageOss = null;
        cropPictureTimes = 0;
        addStepDialog.show();
    }

    // 添加步骤
    private void addStep(String stepType, boolean isEdit, int position) {
        View focusView = null;
        boolean isInvalid = false;

        // 重置错误
        setTitle.setError(null);

        // 验证步骤输入数据
        if (stepType.equals("setUrl")) {
            // Checks only the field this type uses; the other types leave setUrl unvalidated.
            setUrl.setError(null);
            String url = setUrl.getText().toString();
            if (TextUtils.isEmpty(url)) {
                setUrl.setError("网址不能为空");
                focusView = setUrl;
                isInvalid = true;
            }
        } else if (stepType.equals("copyData")) {
            setUrl.setError(null);
            String data = setUrl.getText().toString();
            if (TextUtils.isEmpty(data)) {
                setUrl.setError("复制数据不能为空");
                focusView = setUrl;
                isInvalid = true;
            }
        } else if (!stepType.equals("collectInfo") && !isEdit) {
            if (imageUri == null || imageUri.toString().isEmpty()) {
                if (imageOss == null || imageOss.isEmpty()) {
                    Toast.makeText(this, "图片不能为空", Toast.LENGTH_SHORT).show();
                    // There is no field for the image, so focus goes to the title while a toast
                    // reports the missing image.
                    focusView = setTitle;
                    isInvalid = true;
                }
            }
        }

        // 验证步骤说明
        String title = setTitle.getText().toString();
        // Checked last, so its focus target wins: with an empty url and an empty title, focus
        // lands on the title.
        if (TextUtils.isEmpty(title)) {
            if (stepType.equals("collectInfo")) {
                setTitle.setError("收集信息不能为空");
            } else {
                setTitle.setError("步骤说明不能为空");
            }
            focusView = setTitle;
            isInvalid = true;
        }

        // 验证不通过，停留在当前页面
        if (isInvalid) {
            focusView.requestFocus();
        } else {
            String url = setUrl.getText().toString();
            if (!url.startsWith("http")) {
                url = "http://" + url;
            }

            // Editing changes the existing TaskStepData in place; its type and step name stay as
            // first created.
            if (isEdit) {
                mapList.get(position).setTitle(setTitle.getText().toString());
                if (stepType.equals("setUrl")) {
                    mapList.get(position).setUrl(url);
                } else if (stepType.equals("copyData")) {
                    mapList.get(position).setData(setUrl.getText().toString());
                } else if (!stepType.equals("collectInfo")) {
                    // Updates the image only if one was picked in this dialog: with step 2, a pick
                    // sets cropPictureTimes to 3, and 3 > 2 passes; without a pick it stays 0 and
                    // fails.
                    if (cropPictureTimes > step) {
                        // Marks the step as having a new image; the local uri is replaced only
                        // when the picker returned one.
                        mapList.get(position).setIsEdit("1");
                        mapList.get(position).setPic(imageOss);
                        if (imageUri != null && !imageUri.toString().isEmpty()) {
                            mapList.get(position).setImageUri(imageUri);
                        }
                    }
                }
            } else {
                // A new step takes its displayed name from the dialog header set in showAddDialog.
                TaskStepData taskStep = new TaskStepData();
                taskStep.setStepType(stepType);
                taskStep.setStepName(stepName.getText().toString());
                taskStep.setTitle(setTitle.getText().toString());

                if (stepType.equals("setUrl")) {
                    taskStep.setUrl(url);
                } else if (stepType.equals("copyData")) {
                    taskStep.setData(setUrl.getText().toString());
                } else if (!stepType.equals("collectInfo")) {
                    taskStep.setPic(imageOss);
                    if (imageUri != null && !imageUri.toString().isEmpty()) {
                        taskStep.setImageUri(imageUri);
                    }
                }
                mapList.add(taskStep);
            }

            // Incremented after every confirmed add or edit, so a pick made in a later dialog
            // yields a cropPictureTimes above the new value.
            step++;
            stepAdapter.updateAdapter(mapList);
            addStepDialog.dismiss();
        }
    }

    // 发布任务
    private void stepPostAction() {
        // The profile is read again on each post; postFollowTask later relies on this same field.
        userProfileData = ((MyApplication) this.getApplication()).getUserProfile();

        // A member uid of "0" is handled as not logged in and sends the user to login
        // verification.
        if (userProfileData == null || userProfileData.getVariables().getMember_uid().equals("0")) {
            Jump.loginVerify(this);
            return;
        }

        Map<String, String> params = new HashMap<>();
        if (mapList != null && !mapList.isEmpty()) {
            boolean isSetPic = false, isCollectPic = false;
            // Flattens steps into indexed keys: two steps give stepType0, stepName0, title0,
            // stepType1 and so on, plus url, data or pic keys for their types.
            for (int i = 0; i < mapList.size(); i++) {
                params.put("stepType" + i, mapList.get(i).getStepType());
                params.put("stepName" + i, mapList.get(i).getStepName());
                params.put("title" + i, mapList.get(i).getTitle());

                switch (mapList.get(i).getStepType()) {
                    case "setUrl":
                        params.put("url" + i, mapList.get(i).getUrl());
                        break;
                    case "copyData":
                        params.put("data" + i, mapList.get(i).getData());
                        break;
                    case "setPic":
                    case "setCode":
                    case "collectPic":
                        params.put("pic" + i, mapList.get(i).getPic());
                        if (mapList.get(i).getStepType().equals("setPic")) {
                            isSetPic = true;
                        }
                        if (mapList.get(i).getStepType().equals("collectPic")) {
                            isCollectPic = true;
                        }
                        break;
                    default:
                        break;
                }
            }

            // The type number is parsed as an int: for 3 a setPic step is required, for 6 this
            // check is skipped.
            if (Integer.valueOf(taskBaseData.getTaskTypeNumber()) <= 5 && !isSetPic) {
                Toast.makeText(this, "必须设置一步图文说明！", Toast.LENGTH_SHORT).show();
                return;
            }

            // A collectPic step is required for every task type.
            if (!isCollectPic) {
                Toast.makeText(this, "必须收集一张截图！", Toast.LENGTH_SHORT).show();
                return;
            }

            // Base task fields from the previous screen are sent along with the step count.
            params.put("version", "3.0");
            params.put("stepCount", String.valueOf(mapList.size()));
            params.put("taskType", taskBaseData.getType());
            params.put("taskTypeNumber", taskBaseData.getTaskTypeNumber());
            params.put("className", taskBaseData.getClassName());
            params.put("title", taskBaseData.getTitle());
            params.put("isRepeat", taskBaseData.getIsRepeat());
            params.put("auditLimit", taskBaseData.getAuditLimit());
            params.put("submitLimit", taskBaseData.getSubmitLimit());
            params.put("endTime", taskBaseData.getEndTime());
            params.put("reward", taskBaseData.getReward());
            params.put("num", taskBaseData.getNum());
            params.put("deposit", taskBaseData.getDeposit());
            params.put("subpost", "true");
            params.put("formhash", userProfileData.getVariables().getFormhash());

            final String postUrl = "https://api.example/plugin.php?id=yz_task:index&ac=post&mobile=2";
            ApiUtils.post(postUrl, params, new ApiUtils.onDisposeListener() {
                @Override
                public void onBefore(String url) {
                    // The button stays disabled while the request runs; it is enabled again on
                    // failure and on every reply except success, follow and login.
                    btnPost.setEnabled(false);
                    Function.toast(PostTaskStepActivity.this, "任务发布中...");
                }

                @Override
                public void onSuccess(String result) {
                    MessageEntity messageEntity = JSON.parseObject(result, MessageEntity.class);
                    // A "login" reply sends the user to login, with the post button left disabled.
                    if (messageEntity.getMessageval().equals("login")) {
                        Jump.login(PostTaskStepActivity.this);
                    } else {
                        switch (messageEntity.getMessageval()) {
                            case "success":
                                Function.toast(PostTaskStepActivity.this, messageEntity.getMessagestr());
                                // On success the management page opens, but this activity is not
                                // finished.
                                Intent postSuccess = new Intent(PostTaskStepActivity.this, ManageTaskActivity.class);
                                startActivity(postSuccess);
                                break;
                            case "credit":
                                btnPost.setEnabled(true);
                                Function.toast(PostTaskStepActivity.this, messageEntity.getMessagestr());
                                Intent creditError = new Intent(PostTaskStepActivity.this, UserGroupActivity.class);
                                startActivity(creditError);
                                break;
                            case "money":
                                btnPost.setEnabled(true);
                                Function.toast(PostTaskStepActivity.this, messageEntity.getMessagestr());
                                Intent moneyError = new Intent(PostTaskStepActivity.this, AssetsActivity.class);
                                startActivity(moneyError);
                                break;
                            case "follow":
                                Function.toast(PostTaskStepActivity.this, "发布成功，等待审核！");
                                // For a "follow" reply the message text is the task id, which is
                                // passed to postFollowTask.
                                postFollowTask(messageEntity.getMessagestr());
                                break;
                            default:
                                btnPost.setEnabled(true);
                                Function.toast(PostTaskStepActivity.this, messageEntity.getMessagestr());
                                break;
                        }
                    }
                }

                @Override
                public void onFailure(int code) {
                    btnPost.setEnabled(true);
                    ApiError.showError(PostTaskStepActivity.this, code);
                }
            });

        } else {
            Toast.makeText(this, "没有添加步骤！", Toast.LENGTH_SHORT).show();
        }
    }

    // 发布跟贴
    private void postFollowTask(String taskId) {
        // Skips the request when the profile is missing or the uid is "0"; the profile comes from
        // stepPostAction.
        if (userProfileData != null && !userProfileData.getVariables().getMember_uid().equals("0")) {
            Map<String, String> params2 = new HashMap<>();
            params2.put("op", "newthread");
            params2.put("taskid", taskId);
            params2.put("syncbbs", "1");
            params2.put("fid", "45");
            params2.put("adddynamic", "1");
            params2.put("addfeed", "1");
            params2.put("topicsubmit", "true");
            params2.put("formhash", userProfileData.getVariables().getFormhash());
            final String api2 = "https://api.example/api/mobile/index.php?version=5&module=followaction";
            // Both outcomes open the management page and finish this activity, so the thread
            // request never blocks leaving.
            ApiUtils.post(api2, params2, new ApiUtils.onDisposeListener() {
                @Override
                public void onBefore(String url) {

                }

                @Override
                public void onSuccess(String result) {
                    Intent viewTask = new Intent(PostTaskStepActivity.this, ManageTaskActivity.class);
                    startActivity(viewTask);
                    finish();
                }

                @Override
                public void onFailure(int code) {
                    Intent viewTask = new Intent(PostTaskStepActivity.this, ManageTaskActivity.class);
                    startActivity(viewTask);
                    finish();
                }
            });
        }
    }

    // 显示图片
    private void setTaskPicture(Uri imageUri) {
        // 获取ContentResolver对象，来操作指定的应用程序ContentProvider
        ContentResolver cr = getContentResolver();
        try {
            // openInputStream throws FileNotFoundException, an IOException, when the uri cannot be
            // opened, and the catch below handles it.
            InputStream inputStream = cr.openInputStream(imageUri);
            Bitmap bitmap;
            try {
                // Decodes the whole image at full size; the stream is closed in finally even if
                // decoding throws.
                bitmap = BitmapFactory.decodeStream(inputStream);
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }
            }
            // decodeStream returns null when the data is not a decodable image, and the preview
            // then stays unchanged.
            if (bitmap == null) {
                Toast.makeText(this, "图像没有存储到sd卡根目录", Toast.LENGTH_SHORT).show();
            } else {
                showPic.setVisibility(View.VISIBLE);
                showPic.setImageBitmap(bitmap);
            }
        } catch (IOException e) {
            // Failures are only logged, so the preview simply is not updated.
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View view) {
        // Ids from the page and from the popup's inflated view are all handled in this one switch.
        switch (view.getId()) {
            case R.id.addStep:
                showSelectWindow(view);
                break;
            case R.id.btnPost:
                // The post request is asynchronous, so the draft is saved right after it is sent,
                // whatever the validation or server outcome.
                stepPostAction();
                // 保存数据
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("stepListJson", JSON.toJSONString(mapList));
                editor.apply();
                break;
            case R.id.btnDemo:
                if (taskBaseData != null) {
                    // Fills fields the detail page expects with fixed values so it can show a
                    // preview of a task that does not exist on the server yet.
                    taskBaseData.setTid("0");
                    taskBaseData.setUid("0");
                    taskBaseData.setUsername("0");
                    taskBaseData.setViper("1");
                    taskBaseData.setDateline("0");
                    taskBaseData.setPass("0");
                    taskBaseData.setFailed("0");
                    taskBaseData.setBrowse("0");
                    taskBaseData.setAuditCount("0");
                    taskBaseData.setLid("0");
                    taskBaseData.setStatus("5"); // 标示演示数据
                    taskBaseData.setAlreadyJoin(false);
                    // The preview includes the current, unposted steps.
                    taskBaseData.setStep(mapList);
                    String taskJson = JSON.toJSONString(taskBaseData);
                    Intent stepDemo = new Intent(this, TaskViewActivity.class);
                    stepDemo.putExtra("taskJson", taskJson);
                    startActivity(stepDemo);
                } else {
                    Toast.makeText(this, "基本信息遗漏，返回上一步重试！", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.addSetUrl:
                // The popup closes first; position 0 is ignored because these calls are not edits.
                selectStepWindow.dismiss();
                stepType = "setUrl";
                showAddDialog(stepType, false, 0);
                break;
            case R.id.addCopyData:
                selectStepWindow.dismiss();
                stepType = "copyData";
                showAddDialog(stepType, false, 0);
                break;
            case R.id.addSetPic:
                selectStepWindow.dismiss();
                stepType = "setPic";
                showAddDialog(stepType, false, 0);
                break;
            case R.id.addSetCode:
                selectStepWindow.dismiss();
                stepType = "setCode";
                showAddDialog(stepType, false, 0);
                break;
            case R.id.addCollectPic:
                selectStepWindow.dismiss();
                stepType = "collectPic";
                showAddDialog(stepType, false, 0);
                break;
            case R.id.addCollectInfo:
                selectStepWindow.dismiss();
                stepType = "collectInfo";
                showAddDialog(stepType, false, 0);
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 0 matches the picker launch in showAddDialog; a cancelled pick leaves the
        // image state as it was.
        if (requestCode == 0 && resultCode == RESULT_OK && data != null) {
            // Marks the pick against the current step value so addStep treats the image as new in
            // edit mode.
            cropPictureTimes = step + 1;
            imageOss = data.getStringExtra("imageOss");

            // 加载图像
            String imageUrl = data.getStringExtra("imageUrl");
            // A local image is preferred; the reference is used for display only when no local
            // image was returned.
            if (imageUrl != null && !imageUrl.isEmpty()) {
                imageUri = Uri.parse(imageUrl);
                setTaskPicture(imageUri);
            } else if (imageOss != null && !imageOss.isEmpty()) {
                showPic.setVisibility(View.VISIBLE);
                if (imageOss.startsWith("http")) {
                    Picasso.with(this).load(imageOss).into(showPic);
                } else {
                    Picasso.with(this).load("https://task.example/" + imageOss).into(showPic);
                }
            } else {
                Toast.makeText(this, "图片选取失败", Toast.LENGTH_SHORT).show();
            }
        }
    }

}
