/*
 * Lets a user build the ordered list of steps for a reward task whose base details arrive as JSON
 * in the launching intent, then posts the steps and those details together as one form. A popup
 * picks a step type. One reused dialog adds or edits that step, and picture steps fetch their
 * image through SelectImageActivity and receive it back in onActivityResult. The list in mapList
 * is shared by the adapter, the dialog, the post, the demo preview and SharedPreferences; it is
 * saved each time the post button is pressed and restored in onCreate. The fields stepType,
 * imageUri, imageOss, step and cropPictureTimes carry one dialog session's state between
 * showAddDialog, onActivityResult and addStep.
 */
package com.telsalia.task.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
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
import com.telsalia.task.adapter.TaskStepAdapter;
import com.telsalia.task.base.Function;
import com.telsalia.task.base.HTTP;
import com.telsalia.task.base.MyApplication;
import com.telsalia.task.data.CommonData;
import com.telsalia.task.data.TaskRewardData;
import com.telsalia.task.data.UserProfileData;
import com.telsalia.task.entity.MessageEntity;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;

/**
 * Serves as its own click listener, so onClick dispatches by view id for the post, demo and add
 * buttons and for the six entries of the step-type popup.
 */
public class TaskPostStepActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Type of the step in the currently open dialog. It is set by the popup entry before an add,
     * or from the list row on edit, and the confirm button reads this field rather than the type
     * passed to showAddDialog.
     */
    private String stepType;
    private TextView stepName, titleTips, urlTips, picTips;
    private EditText setTitle, setUrl;
    private LinearLayout stepUrl, stepPic, selectImage;
    private ImageView showPic;
    /**
     * Picture reference returned by SelectImageActivity under imageOss. A value starting with http
     * is loaded as is, and any other value is appended to the site base address. It is cleared to
     * null each time the dialog opens.
     */
    private String imageOss;
    /**
     * Local picture chosen in the current dialog session. It is reset to an empty Uri rather than
     * null when the dialog opens, so the checks below test for both null and an empty string.
     */
    private Uri imageUri;
    private PopupWindow selectStepWindow;
    private AlertDialog addStepDialog;
    private Button positiveBtn,btnPost;

    /**
     * Steps in display and posting order. The list is replaced by the one restored from
     * preferences in onCreate and is handed to the adapter again after each add or edit.
     */
    private List<TaskRewardData.StepBean> mapList = new ArrayList<>();
    private TaskStepAdapter stepAdapter;
    private TaskRewardData taskBaseData;
    /**
     * step counts confirmed adds and edits. cropPictureTimes is set to step + 1 when a picture
     * comes back and to 0 when the dialog opens, so cropPictureTimes > step holds only if a
     * picture was picked in this session. Example: with step 2, picking a picture gives 3 > 2;
     * picking none leaves 0 > 2, which is false.
     */
    private int step = 0, cropPictureTimes = 0;
    /**
     * Holds the saved step list. It is assigned only in onCreate's adapter block and written in
     * onClick for the post button.
     */
    private SharedPreferences sp;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_post_step);
        // Base details from the previous screen, serialized with fastjson and parsed here into a
        // TaskRewardData.
        String taskBaseJson = getIntent().getStringExtra("taskBaseJson");
        if (taskBaseJson != null) {
            taskBaseData = JSON.parseObject(taskBaseJson, TaskRewardData.class);
        }
        // Without the extra, or when parsing yields null, the screen only shows a toast and no
        // button or list listener is wired.
        if (taskBaseData != null) {
            Toolbar toolbar = findViewById(R.id.toolbar);
            toolbar.setTitle("");
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            // The navigation arrow only closes the screen; the step list is saved when posting,
            // not here.
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    finish();
                }
            });
            TextView titleName = findViewById(R.id.titleName);
            // The heading shows the task type from the base data in parentheses.
            titleName.setText("发布悬赏(" + taskBaseData.getType() + ")");
            ((LinearLayout) findViewById(R.id.addStep)).setOnClickListener(this);
            final ListView stepListView = findViewById(R.id.stepList);
            stepListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                    // Tapping a row reopens the shared dialog in edit mode for that row, using the
                    // row's own step type.
                    showAddDialog(mapList.get(i).getStepType(), true, i);
                }
            });
            // stepAdapter is still null on first creation, so this block runs in onCreate and
            // restores any list stored under stepListJson by an earlier post press.
            if (stepAdapter == null) {
                sp = getSharedPreferences("Task_Step_Prefs", MODE_PRIVATE);
                String stepListJson = sp.getString("stepListJson", null);
                if (stepListJson != null) {
                    mapList = JSON.parseArray(stepListJson, TaskRewardData.StepBean.class);
                }
                stepAdapter = new TaskStepAdapter(TaskPostStepActivity.this, mapList);
                stepListView.setAdapter(stepAdapter);
            }
            ((Button) findViewById(R.id.btnDemo)).setOnClickListener(this);
            btnPost = findViewById(R.id.btnPost);
            btnPost.setOnClickListener(this);
        } else {
            Toast.makeText(this, "基本信息遗漏，返回上一步重试！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Builds the step-type popup once and reuses it. Each call toggles it, so a second tap on the
     * add button closes it.
     */
    private void showSelectWindow(View clickView) {
        if (selectStepWindow == null) {
            View view = View.inflate(this, R.layout.popup_task_step_select, null);
            LinearLayout addSetUrl = view.findViewById(R.id.addSetUrl);
            LinearLayout addCopyData = view.findViewById(R.id.addCopyData);
            LinearLayout addSetPic = view.findViewById(R.id.addSetPic);
            LinearLayout addSetCode = view.findViewById(R.id.addSetCode);
            LinearLayout addCollectPic = view.findViewById(R.id.addCollectPic);
            LinearLayout addCollectInfo = view.findViewById(R.id.addCollectInfo);
            //添加点击事件
            addSetUrl.setOnClickListener(this);
            addCopyData.setOnClickListener(this);
            addSetPic.setOnClickListener(this);
            addSetCode.setOnClickListener(this);
            addCollectPic.setOnClickListener(this);
            addCollectInfo.setOnClickListener(this);
            // A focusable popup that spans the full width and is as tall as its content.
            selectStepWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
        }
        if (selectStepWindow.isShowing()) {
            selectStepWindow.dismiss();
        } else {
            // The 10 dp value is converted through Function.dpToPx and used as a negative vertical
            // offset, which lifts the popup over the anchor's lower edge.
            int padding = Function.dpToPx(this, 10.0F);
            selectStepWindow.showAsDropDown(clickView,0, -padding);
        }
    }

    /**
     * Opens the one add/edit dialog; the dialog and its views are built and cached on first use.
     * Both listeners below are set again on every call, so the confirm button captures this call's
     * isEdit and position. position is read only in edit mode, and add calls pass 0.
     */
    private void showAddDialog(String type, final boolean isEdit, final int position) {
        if (addStepDialog == null) {
            View view = View.inflate(this, R.layout.dialog_task_step_add, null);
            addStepDialog = new AlertDialog.Builder(this).setView(view).setCancelable(false).create();
            //初始化布局元素
            stepName = view.findViewById(R.id.stepName);
            titleTips = view.findViewById(R.id.titleTips);
            setTitle = view.findViewById(R.id.setTitle);
            stepUrl = view.findViewById(R.id.stepUrl);
            urlTips = view.findViewById(R.id.urlTips);
            setUrl = view.findViewById(R.id.setUrl);
            stepPic = view.findViewById(R.id.stepPic);
            picTips = view.findViewById(R.id.picTips);
            selectImage = view.findViewById(R.id.selectImage);
            showPic = view.findViewById(R.id.showPic);
            positiveBtn = view.findViewById(R.id.positiveButton);
            Button negativeButton = view.findViewById(R.id.negativeButton);
            //添加取消事件
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    addStepDialog.dismiss();
                }
            });
        }
        //为选择图片添加事件
        selectImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //选择图片
                Intent intent01 = new Intent(TaskPostStepActivity.this, SelectImageActivity.class);
                intent01.putExtra("mode","task");
                intent01.putExtra("step", TaskPostStepActivity.this.step);
                startActivityForResult(intent01, 0);
            }
        });
        //为确认添加事件
        positiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addStep(stepType, isEdit, position);
            }
        });
        // Both optional sections start hidden, and each case shows the one its type needs. setUrl
        // and copyData use the text section; setPic, setCode and collectPic use the picture
        // section; collectInfo uses neither. An unmatched type leaves both hidden and the previous
        // texts in place.
        stepUrl.setVisibility(View.GONE);
        stepPic.setVisibility(View.GONE);
        switch (type) {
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
            case "collectInfo":
                stepName.setText("收集信息");
                setTitle.setHint("适用于收集手机号，用户名，姓名，ID等。输入内容，详细说明你需要收集什么！");
                titleTips.setText("收集信息：");
                break;
        }
        //如果是编辑模式
        if (isEdit) {
            if (mapList != null && mapList.size() > 0) {
                stepType = mapList.get(position).getStepType();
                setTitle.setText(mapList.get(position).getTitle());
                // Places the cursor at the end of the existing text.
                setTitle.setSelection(mapList.get(position).getTitle().length());
                switch (type) {
                    case "setUrl":
                        setUrl.setText(mapList.get(position).getUrl());
                        break;
                    case "copyData":
                        setUrl.setText(mapList.get(position).getData());
                        break;
                    default:
                        // Picture steps show the step's local Uri if it kept one. Otherwise
                        // Picasso loads the stored pic, with the site base address put in front
                        // unless the value begins with http.
                        if (!type.equals("collectInfo")) {
                            if (mapList.get(position).getImageUri() != null && !mapList.get(position).getImageUri().toString().isEmpty()) {
                                setTaskPicture(mapList.get(position).getImageUri());
                            } else {
                                if(mapList.get(position).getPic().startsWith("http")){
                                    Picasso.with(TaskPostStepActivity.this).load(mapList.get(position).getPic()).into(showPic);
                                }else{
                                    Picasso.with(TaskPostStepActivity.this).load("https://task.example/" + mapList.get(position).getPic()).into(showPic);
                                }
                            }
                        }
                        break;
                }
            }
            // In edit mode the picture view is shown even for steps without a picture. In add mode
            // it stays hidden until a picture is picked.
            showPic.setVisibility(View.VISIBLE);
            positiveBtn.setText("修 改");
        } else {
            showPic.setVisibility(View.GONE);
            positiveBtn.setText("添 加");
            // Add mode clears any text left from the dialog's previous use.
            setTitle.setText("");
            setUrl.setText("");
        }
        // Per-session picture state is reset after any stored picture is displayed. As a result,
        // addStep treats a picture as new only when onActivityResult sets these values again
        // during this session.
        imageUri = Uri.parse("");
        imageOss = null;
        cropPictureTimes = 0;
        addStepDialog.show();
    }

    /**
     * Validates the dialog fields for stepType, then either updates the row at position or appends
     * a new step. Errors are collected rather than returned at once. The title check runs last, so
     * an empty title always takes the focus.
     */
    private void addStep(String stepType, boolean isEdit, int position) {
        setTitle.setError(null);
        View cancelView = null;
        boolean cancel = false;
        if (stepType.equals("setUrl")) {
            setUrl.setError(null);
            if (TextUtils.isEmpty(setUrl.getText().toString())) {
                setUrl.setError("网址不能为空");
                cancelView = setUrl;
                cancel = true;
            }
        } else if (stepType.equals("copyData")) {
            setUrl.setError(null);
            if (TextUtils.isEmpty(setUrl.getText().toString())) {
                setUrl.setError("复制数据不能为空");
                cancelView = setUrl;
                cancel = true;
            }
        } else {
            // A picture is required only when adding a picture step; in edit mode the stored
            // picture is kept if none was picked. Either a local Uri or a remote reference
            // satisfies the check.
            if (!stepType.equals("collectInfo") && !isEdit) {
                if ((imageUri == null || imageUri.toString().isEmpty()) && (imageOss == null || imageOss.isEmpty())) {
                    Toast.makeText(this, "图片不能为空", Toast.LENGTH_SHORT).show();
                    cancelView = setTitle;
                    cancel = true;
                }
            }
        }
        if (TextUtils.isEmpty(setTitle.getText().toString())) {
            if (stepType.equals("collectInfo")){
                setTitle.setError("收集信息不能为空");
            }else {
                setTitle.setError("步骤说明不能为空");
            }
            cancelView = setTitle;
            cancel = true;
        }
        // cancelView is set on every path that sets cancel, so focus goes to the last field that
        // failed.
        if (cancel) {
            cancelView.requestFocus();
        } else {
            String url = setUrl.getText().toString();
            if (!url.startsWith("http")) {
                url = "http://" + url;
            }
            if (isEdit) {
                mapList.get(position).setTitle(setTitle.getText().toString());
                if (stepType.equals("setUrl")) {
                    mapList.get(position).setUrl(url);
                } else if (stepType.equals("copyData")) {
                    mapList.get(position).setData(setUrl.getText().toString());
                } else if(!stepType.equals("collectInfo")){
                    // When a new picture was picked, isEdit "1" marks the row's picture as
                    // replaced and pic takes imageOss. A local Uri is stored only when one was
                    // picked.
                    if(cropPictureTimes > step){//表示重新上传了图片
                        mapList.get(position).setIsEdit("1");
                        mapList.get(position).setPic(imageOss);
                        if(imageUri != null && !imageUri.toString().isEmpty()){
                            mapList.get(position).setImageUri(imageUri);
                        }
                    }
                }
            } else {
                // A new step keeps the dialog's heading text as its step name, which the post
                // later sends as stepName.
                TaskRewardData.StepBean newTaskStep = new TaskRewardData.StepBean();
                newTaskStep.setStepType(stepType);
                newTaskStep.setStepName(stepName.getText().toString());
                newTaskStep.setTitle(setTitle.getText().toString());
                if (stepType.equals("setUrl")) {
                    newTaskStep.setUrl(url);
                } else if (stepType.equals("copyData")) {
                    newTaskStep.setData(setUrl.getText().toString());
                } else if(!stepType.equals("collectInfo")){
                    newTaskStep.setPic(imageOss);
                    if(imageUri !=null && !imageUri.toString().isEmpty()){
                        newTaskStep.setImageUri(imageUri);
                    }
                }
                mapList.add(newTaskStep);
            }
            // Raising step here means a cropPictureTimes of 0, or an older step + 1, no longer
            // exceeds it in the next session.
            step ++;
            // The adapter receives the whole list again after every change.
            stepAdapter.updateAdapter(mapList);
            addStepDialog.dismiss();
        }
    }

    /**
     * Set in stepPostAction and read again by postFollow after the server replies.
     */
    private UserProfileData userProfileData;

    /**
     * Requires a profile whose member uid is not "0"; otherwise Function.openPattern is called
     * instead. The steps become indexed form fields and two rules on step types are checked. Only
     * then are the base details added and the form posted.
     */
    private void stepPostAction() {
        userProfileData = ((MyApplication)getApplication()).getUserProfileData();
        if (userProfileData != null && !userProfileData.getVariables().getMember_uid().equals("0")) {
            if (mapList != null && !mapList.isEmpty()) {
                FormBody.Builder builder = new FormBody.Builder();
                boolean setPic = false, collectPic = false;
                // Field names carry the step index, so the first step sends stepType0, stepName0
                // and title0, plus url0, data0 or pic0 depending on its type. collectInfo steps
                // add nothing beyond the three shared fields.
                for (int i = 0; i < mapList.size(); i++) {
                    builder.add("stepType" + i, mapList.get(i).getStepType());
                    builder.add("stepName" + i, mapList.get(i).getStepName());
                    builder.add("title" + i, mapList.get(i).getTitle());
                    switch (mapList.get(i).getStepType()) {
                        case "setUrl":
                            builder.add("url" + i, mapList.get(i).getUrl());
                            break;
                        case "copyData":
                            builder.add("data" + i, mapList.get(i).getData());
                            break;
                        case "setPic":case "setCode":case "collectPic":
                            builder.add("pic" + i, mapList.get(i).getPic());
                            if (mapList.get(i).getStepType().equals("setPic")) {
                                setPic = true;
                            }
                            if (mapList.get(i).getStepType().equals("collectPic")) {
                                collectPic = true;
                            }
                            break;
                    }
                }
                // Integer.valueOf throws NumberFormatException if taskTypeNumber is not numeric. A
                // type number of 5 or less needs a setPic step, and every task needs a collectPic
                // step. Example: number 3 with steps setUrl and collectPic fails the first check,
                // while number 7 with the same steps passes.
                if (Integer.valueOf(taskBaseData.getTaskTypeNumber()) <= 5 && !setPic) {
                    Toast.makeText(this, "必须设置一步图文说明！", Toast.LENGTH_SHORT).show();
                } else if (!collectPic) {
                    Toast.makeText(this, "必须收集一张截图！", Toast.LENGTH_SHORT).show();
                } else {
                    builder.add("version", "3.0");
                    builder.add("stepCount", String.valueOf(mapList.size()));
                    builder.add("taskType", taskBaseData.getType());
                    builder.add("taskTypeNumber", taskBaseData.getTaskTypeNumber());
                    builder.add("className", taskBaseData.getClassName());
                    builder.add("title", taskBaseData.getTitle());
                    builder.add("text",taskBaseData.getText());
                    builder.add("isRepeat", taskBaseData.getIsRepeat());
                    builder.add("auditLimit", taskBaseData.getAuditLimit());
                    builder.add("submitLimit", taskBaseData.getSubmitLimit());
                    builder.add("endTime", taskBaseData.getEndTime());
                    builder.add("reward", taskBaseData.getReward());
                    builder.add("num", taskBaseData.getNum());
                    builder.add("deposit", taskBaseData.getDeposit());
                    builder.add("subpost", "true");
                    builder.add("formhash",userProfileData.getVariables().getFormhash());
                    final FormBody formBody = builder.build();
                    // The reply is parsed as a MessageEntity and dispatched on messageval. login
                    // calls Function.login; follow starts postFollow with messagestr as the task
                    // id; credit opens UserGroupActivity; success opens TaskManageActivity;
                    // anything else only shows messagestr.
                    HTTP.onRequest(new Request.Builder().url("https://api.example/plugin.php?id=yz_task:index&ac=post&mobile=2").post(formBody).build(), new HTTP.OnCallBack() {
                        @Override
                        public void onError(Call call, IOException e) {
                            // A transport failure re-enables the post button so the user can
                            // retry.
                            btnPost.setEnabled(true);
                            Toast.makeText(TaskPostStepActivity.this, "发布失败：" + e.toString(), Toast.LENGTH_SHORT).show();
                        }

                        @Override
                        public void onSuccess(Call call, String response) throws IOException {
                            final MessageEntity entity = JSON.parseObject(response,MessageEntity.class);
                            if (entity.getMessageval().equals("login")) {
                                Function.login(TaskPostStepActivity.this);
                            }else {
                                Toast toast;
                                switch (entity.getMessageval()){
                                    case "follow":
                                        toast = Toast.makeText(TaskPostStepActivity.this, "发布成功，等待审核！", Toast.LENGTH_SHORT);
                                        postFollow(entity.getMessagestr());
                                        break;
                                    case "credit":
                                        toast = Toast.makeText(TaskPostStepActivity.this, entity.getMessagestr(), Toast.LENGTH_LONG);
                                        //信用不足，跳转到对应页面
                                        btnPost.setEnabled(true);
                                        Intent intent = new Intent(TaskPostStepActivity.this, UserGroupActivity.class);
                                        startActivity(intent);
                                        break;
                                    case "success":
                                        toast = Toast.makeText(TaskPostStepActivity.this,entity.getMessagestr(),Toast.LENGTH_SHORT);
                                        Intent intent1 = new Intent(TaskPostStepActivity.this, TaskManageActivity.class);
                                        startActivity(intent1);
                                        break;
                                    default:
                                        toast = Toast.makeText(TaskPostStepActivity.this, entity.getMessagestr(), Toast.LENGTH_LONG);
                                        // Unmatched replies re-enable posting, as credit does;
                                        // follow and success leave the button disabled.
                                        btnPost.setEnabled(true);
                                        break;
                                }
                                // Every reply other than login shows its toast centered.
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                            }
                        }
                    });
                    // The button is disabled right after the request is handed to HTTP.onRequest,
                    // so within this screen only the callbacks above enable it again.
                    btnPost.setEnabled(false);
                    Toast.makeText(this, "任务发布中...", Toast.LENGTH_SHORT).show();
                }
            } else {
                // Posting an empty list only shows a toast.
                Toast.makeText(this, "没有添加步骤！", Toast.LENGTH_SHORT).show();
            }
        } else {
            Function.openPattern(this);
        }
    }

    /**
     * Sends a newthread form for the task id from the follow reply. When there is no profile or
     * the uid is "0", nothing is sent and the screen stays open. Both callbacks open
     * TaskManageActivity and finish this screen, so the outcome of this request does not change
     * where the user lands.
     */
    private void postFollow(String tid) {
        if(userProfileData != null && !userProfileData.getVariables().getMember_uid().equals("0")){
            FormBody formBody = new FormBody.Builder()
                    .add("op", "newthread")
                    .add("taskid", tid)
                    .add("syncbbs", "1")
                    .add("fid", "45")
                    .add("adddynamic", "1")
                    .add("addfeed", "1")
                    .add("topicsubmit", "true")
                    .add("formhash", userProfileData.getVariables().getFormhash())
                    .build();
            HTTP.onRequest(new Request.Builder().url("https://api.example/api/mobile/index.php?version=5&module=followaction").post(formBody).build(), new HTTP.OnCallBack() {
                @Override
                public void onError(Call call, IOException e) {
                    Intent intent = new Intent(TaskPostStepActivity.this,TaskManageActivity.class);
                    startActivity(intent);
                    finish();
                }

                @Override
                public void onSuccess(Call call, String response) throws IOException {
                    Log.d("tag", "onSuccess: message2" + response);
                    Intent intent = new Intent(TaskPostStepActivity.this,TaskManageActivity.class);
                    startActivity(intent);
                    finish();
                }
            });
        }
    }

    /**
     * Closes a stream that may be null; a failure to close is only printed.
     */
    private void closeQuietly(InputStream inputStream) {
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Decodes the whole image at the given Uri through the ContentResolver and shows it. A null
     * bitmap gives a toast, and a missing file is only printed. The finally block closes the
     * stream in every case.
     */
    private void setTaskPicture(Uri imageUri) {
        InputStream inputStream = null;
        try {
            inputStream = this.getContentResolver().openInputStream(imageUri);
            Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            if (bitmap == null) {
                Toast.makeText(this, "图像没有存储到sd卡根目录", Toast.LENGTH_SHORT).show();
            } else {
                showPic.setVisibility(View.VISIBLE);
                showPic.setImageBitmap(bitmap);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            closeQuietly(inputStream);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the rule menu from the task_rule resource.
        getMenuInflater().inflate(R.menu.task_rule, menu);
        return true;
    }

    /**
     * Opens one of three rule pages in WebBrowserActivity, with the rule path appended to the site
     * base address. Any other item id keeps the empty path and the default title. Without common
     * data, only a toast is shown. The method returns true in both cases.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        CommonData commonData = ((MyApplication)getApplication()).getCommonData();
        if (commonData != null) {
            String rule = "";
            String title = "其 它";
            switch (item.getItemId()) {
                case R.id.ruleJoin:
                    rule = commonData.getCommonUrl().getRuleJoin();
                    title = "接单规则";
                    break;
                case R.id.rulePost:
                    rule = commonData.getCommonUrl().getRulePost();
                    title = "发布规则";
                    break;
                case R.id.ruleCredit:
                    rule = commonData.getCommonUrl().getRuleCredit();
                    title = "信誉规则";
                    break;
            }
            Intent intent = new Intent(TaskPostStepActivity.this, WebBrowserActivity.class);
            intent.putExtra("browserType", "default");
            intent.putExtra("browserTitle", title);
            intent.putExtra("browserAddress", "https://task.example/" + rule);
            startActivity(intent);
        } else {
            Toast.makeText(this, "菜单数据加载中...", Toast.LENGTH_SHORT).show();
        }
        return true;
    }

    /**
     * Single handler for the screen's buttons and the popup entries.
     */
    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnPost:
                stepPostAction();
                // The list is saved after stepPostAction returns, whatever it decided and before
                // any reply arrives; onCreate restores it on the next visit.
                SharedPreferences.Editor editor = sp.edit();
                editor.putString("stepListJson", JSON.toJSONString(mapList));
                editor.apply();
                break;
            case R.id.btnDemo:
                // Builds a preview by writing placeholder values into the base data, attaching the
                // current steps, and opening TaskViewActivity with demo set to true. These setters
                // change taskBaseData itself, so the placeholders remain in it afterwards.
                if (taskBaseData != null) {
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
                    taskBaseData.setStatus("5");
                    taskBaseData.setAlreadyJoin(false);
                    taskBaseData.setStep(mapList);
                    String taskJson = JSON.toJSONString(taskBaseData);
                    Intent intent = new Intent(TaskPostStepActivity.this, TaskViewActivity.class);
                    intent.putExtra("demo", "true");
                    intent.putExtra("taskJson", taskJson);
                    startActivity(intent);
                } else {
                    Toast.makeText(this, "基本信息遗漏，返回上一步重试！", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.addStep:
                showSelectWindow(view);
                break;
            case R.id.addSetUrl:
                // Each popup entry closes the popup, records the chosen type in stepType and opens
                // the dialog in add mode. The position 0 is unused when adding.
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
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Handles the result from SelectImageActivity, request code 0. Setting cropPictureTimes to
        // step + 1 makes addStep treat the picture as new. imageOss is stored before the checks,
        // so a missing value replaces any earlier one with null.
        if (requestCode == 0 && resultCode == RESULT_OK && data != null) {
            cropPictureTimes = step + 1;
            imageOss = data.getStringExtra("imageOss");
            String imageUrl = data.getStringExtra("imageUrl");
            // A local imageUrl is preferred and decoded with setTaskPicture. Otherwise Picasso
            // loads imageOss, with the site base address in front when it lacks an http prefix.
            // When neither is present, a failure toast is shown.
            if (imageUrl != null && !imageUrl.isEmpty()) {
                imageUri = Uri.parse(imageUrl);
                setTaskPicture(imageUri);
            } else if (imageOss != null && !imageOss.isEmpty()){
                showPic.setVisibility(View.VISIBLE);
                if(imageOss.startsWith("http")){
                    Picasso.with(TaskPostStepActivity.this).load(imageOss).into(showPic);
                }else {
                    Picasso.with(TaskPostStepActivity.this).load("https://task.example/" + imageOss).into(showPic);
                }
            } else {
                Toast.makeText(TaskPostStepActivity.this, "图片选取失败", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
