/*
 * Lets the user edit the ordered steps of an existing task received as JSON, then post the whole
 * step list back to the server. A popup picks a step type, and a shared dialog is reused both for
 * adding a step and for editing a tapped one. Picture steps take an image from SelectImageActivity
 * through onActivityResult. That result sets imageUri, imageOss and cropPictureTimes, which
 * addStep reads when the dialog is confirmed. stepEditAction checks the steps, sends every step as
 * indexed form fields with the task's basic fields, and closes the screen on success.
 */
package com.telsalia.task.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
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

//修改步骤
public class TaskEditStepActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Loaded from the application when the user presses post, not at creation, so a login made
     * after opening the screen is seen.
     */
    private UserProfileData userProfileData;
    /**
     * Parsed from the "taskDataJson" extra. While it is null, onCreate wires no listeners.
     */
    private TaskRewardData taskData;
    private PopupWindow selectStepWindow;
    private AlertDialog addStepDialog;
    private TaskStepAdapter stepAdapter;
    /**
     * The list that item taps read by position. It is reassigned to taskData's step list in
     * onCreate.
     */
    private List<TaskRewardData.StepBean> mapList = new ArrayList<>();
    /**
     * Counts add or edit confirmations in this session. It acts as a generation number that
     * cropPictureTimes is compared with.
     */
    private int step = 0;
    /**
     * Set to step + 1 when an image comes back and reset to 0 when the dialog opens. So
     * "cropPictureTimes > step" holds only if an image was picked since the current dialog was
     * shown.
     */
    private int cropPictureTimes = 0;
    /**
     * Type of the step being added or edited. The dialog's confirm button reads this field at
     * click time, so it must be set before showAddDialog is called.
     */
    private String stepType;
    /**
     * Local content URI of the picked image. It is cleared each time the dialog opens.
     */
    private Uri imageUri;
    /**
     * Server-side path or URL of the picked image. It is what gets stored as the step's pic and
     * sent on post.
     */
    private String imageOss;
    private Button btnPost;
    private TextView stepName;
    private TextView titleTips;
    private EditText setTitle;
    private LinearLayout stepUrl;
    private TextView urlTips;
    private EditText setUrl;
    private LinearLayout stepPic;
    private TextView picTips;
    private LinearLayout selectImage;
    private ImageView showPic;
    private Button positiveBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_edit_step);
        // Without this extra, taskData stays null and the whole setup block below is skipped.
        String taskDataJson = getIntent().getStringExtra("taskDataJson");
        if (taskDataJson != null) {
            taskData = JSON.parseObject(taskDataJson, TaskRewardData.class);
        }
        if (taskData != null) {
            mapList = taskData.getStep();
            //标题栏
            Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
            toolbar.setTitle("");
            setSupportActionBar(toolbar);
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            toolbar.setNavigationOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    finish();
                }
            });
            ((TextView) findViewById(R.id.titleName)).setText("修改任务");
            //添加步骤
            findViewById(R.id.addStep).setOnClickListener(this);
            //步骤列表
            ListView stepList = (ListView) findViewById(R.id.stepList);
            stepList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Opens the dialog in edit mode with the stored step's own type, so the
                    // matching fields are filled in.
                    showAddDialog(mapList.get(position).getStepType(), true, position);
                }
            });
            //动态更新步骤列表
            if (stepAdapter == null) {
                stepAdapter = new TaskStepAdapter(this, taskData.getStep());
                stepList.setAdapter(stepAdapter);
            }
            //示例
            findViewById(R.id.btnDemo).setOnClickListener(this);
            //发布
            btnPost = (Button) findViewById(R.id.btnPost);
            btnPost.setOnClickListener(this);
        }
    }

    //选择任务步骤
    private void showSelectWindow(View view) {
        // The popup is inflated once and reused. Each item routes to onClick in this class.
        if (selectStepWindow == null) {
            View layout = View.inflate(this, R.layout.popup_task_step_select, null);
            LinearLayout addSetUrl = (LinearLayout) layout.findViewById(R.id.addSetUrl);
            LinearLayout addCopyData = (LinearLayout) layout.findViewById(R.id.addCopyData);
            LinearLayout addSetPic = (LinearLayout) layout.findViewById(R.id.addSetPic);
            LinearLayout addSetCode = (LinearLayout) layout.findViewById(R.id.addSetCode);
            LinearLayout addCollectPic = (LinearLayout) layout.findViewById(R.id.addCollectPic);
            LinearLayout addCollectInfo = (LinearLayout) layout.findViewById(R.id.addCollectInfo);
            addSetUrl.setOnClickListener(this);
            addCopyData.setOnClickListener(this);
            addSetPic.setOnClickListener(this);
            addSetCode.setOnClickListener(this);
            addCollectPic.setOnClickListener(this);
            addCollectInfo.setOnClickListener(this);
            selectStepWindow = new PopupWindow(layout, LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.WRAP_CONTENT, true);
        }
        // A second tap on the add button while the popup is open closes it instead of opening it
        // again.
        if (selectStepWindow.isShowing()) {
            selectStepWindow.dismiss();
        } else {
            // Shifts the drop-down up by 10 dp so it slightly overlaps the anchor view.
            int yOff = Function.dpToPx(this, 10.0F);
            selectStepWindow.showAsDropDown(view, 0, -yOff);
        }
    }

    //设置弹出框
    private void showAddDialog(String type, final boolean edit, final int position) {
        if (addStepDialog == null) {
            View dialogView = View.inflate(this, R.layout.dialog_task_step_add, null);
            // Not cancelable, so it can close only through the negative button or a successful
            // addStep.
            addStepDialog = new AlertDialog.Builder(this).setView(dialogView).setCancelable(false).create();
            stepName = (TextView) dialogView.findViewById(R.id.stepName);
            titleTips = (TextView) dialogView.findViewById(R.id.titleTips);
            setTitle = (EditText) dialogView.findViewById(R.id.setTitle);
            stepUrl = (LinearLayout) dialogView.findViewById(R.id.stepUrl);
            urlTips = (TextView) dialogView.findViewById(R.id.urlTips);
            setUrl = (EditText) dialogView.findViewById(R.id.setUrl);
            stepPic = (LinearLayout) dialogView.findViewById(R.id.stepPic);
            picTips = (TextView) dialogView.findViewById(R.id.picTips);
            selectImage = (LinearLayout) dialogView.findViewById(R.id.selectImage);
            showPic = (ImageView) dialogView.findViewById(R.id.showPic);
            positiveBtn = (Button) dialogView.findViewById(R.id.positiveButton);
            Button negativeBtn = (Button) dialogView.findViewById(R.id.negativeButton);
            negativeBtn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addStepDialog.dismiss();
                }
            });
        }
        // Listeners are re-set on every call because the confirm handler must capture this call's
        // edit flag and position.
        selectImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TaskEditStepActivity.this, SelectImageActivity.class);
                intent.putExtra("mode", "task");
                // Passes the current step counter along with the "task" mode to the picker.
                intent.putExtra("step", step);
                startActivityForResult(intent, 0);
            }
        });
        positiveBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addStep(stepType, edit, position);
            }
        });
        // Both optional sections start hidden. The switch then shows only the one that the type
        // needs.
        stepUrl.setVisibility(View.GONE);
        stepPic.setVisibility(View.GONE);
        // "setUrl" and "copyData" reuse the same URL box for a link or raw data. The three picture
        // types show the picture box. "collectInfo" shows neither and only changes the title
        // label.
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
        // In edit mode, the stored step's values are filled in. In add mode, the inputs are
        // cleared so text from an earlier use of the dialog does not carry over.
        if (edit) {
            if (mapList != null && mapList.size() > 0) {
                stepType = mapList.get(position).getStepType();
                setTitle.setText(mapList.get(position).getTitle());
                // Puts the cursor at the end of the restored title.
                setTitle.setSelection(mapList.get(position).getTitle().length());
                switch (type) {
                    case "setUrl":
                        setUrl.setText(mapList.get(position).getUrl());
                        break;
                    case "copyData":
                        setUrl.setText(mapList.get(position).getData());
                        break;
                    default:
                        if (!type.equals("collectInfo")) {
                            // For picture steps, a locally picked image that is still unsent is
                            // shown from its URI. Otherwise the stored pic is loaded over the
                            // network. An absolute "http…" value is used as is, and a relative
                            // path is prefixed with the site base.
                            if (mapList.get(position).getImageUri() == null || mapList.get(position).getImageUri().toString().isEmpty()) {
                                if (mapList.get(position).getPic().startsWith("http")) {
                                    Picasso.with(this).load(mapList.get(position).getPic()).into(showPic);
                                } else {
                                    Picasso.with(this).load("https://task.example/" + mapList.get(position).getPic()).into(showPic);
                                }
                            } else {
                                setTaskPicture(mapList.get(position).getImageUri());
                            }
                        }
                        break;
                }
            }
            showPic.setVisibility(View.VISIBLE);
            positiveBtn.setText("修 改");
        } else {
            showPic.setVisibility(View.GONE);
            positiveBtn.setText("添 加");
            setTitle.setText("");
            setUrl.setText("");
        }
        // Clears any image picked in an earlier dialog, so addStep's image checks reflect only
        // picks made in this dialog.
        imageUri = Uri.parse("");
        imageOss = null;
        // Resetting this makes "cropPictureTimes > step" false until a new image arrives.
        cropPictureTimes = 0;
        addStepDialog.show();
    }

    //添加步骤
    private void addStep(String type, boolean edit, int position) {
        setTitle.setError(null);
        View focusView = null;
        boolean cancel = false;
        if (type.equals("setUrl")) {
            setUrl.setError(null);
            if (TextUtils.isEmpty(setUrl.getText().toString())) {
                setUrl.setError("网址不能为空");
                focusView = setUrl;
                cancel = true;
            }
        } else if (type.equals("copyData")) {
            setUrl.setError(null);
            if (TextUtils.isEmpty(setUrl.getText().toString())) {
                setUrl.setError("复制数据不能为空");
                focusView = setUrl;
                cancel = true;
            }
        } else if (!type.equals("collectInfo") && !edit) {
            // Either a local URI or a server path is enough to count as a chosen image.
            if ((imageUri == null || imageUri.toString().isEmpty()) && (imageOss == null || imageOss.isEmpty())) {
                Toast.makeText(this, "图片不能为空", Toast.LENGTH_SHORT).show();
                focusView = setTitle;
                cancel = true;
            }
        }
        if (TextUtils.isEmpty(setTitle.getText().toString())) {
            if (type.equals("collectInfo")) {
                setTitle.setError("收集信息不能为空");
            } else {
                setTitle.setError("步骤说明不能为空");
            }
            focusView = setTitle;
            cancel = true;
        }
        if (cancel) {
            focusView.requestFocus();
        } else {
            String finalUrl;
            if (setUrl.getText().toString().startsWith("http")) {
                finalUrl = setUrl.getText().toString();
            } else {
                finalUrl = "http://" + setUrl.getText().toString();
            }
            if (edit) {
                taskData.getStep().get(position).setTitle(setTitle.getText().toString());
                if (type.equals("setUrl")) {
                    taskData.getStep().get(position).setUrl(finalUrl);
                } else if (type.equals("copyData")) {
                    taskData.getStep().get(position).setData(setUrl.getText().toString());
                } else if (!type.equals("collectInfo")) {
                    // The picture is replaced only if an image was picked in this dialog. For
                    // example, with step = 2, a pick sets cropPictureTimes to 3, and 3 > 2 allows
                    // the replacement. Without a pick the value is 0, and the old pic is kept.
                    if (cropPictureTimes > step) {
                        // Marks the step so stepEditAction sends its pic field.
                        taskData.getStep().get(position).setIsEdit("1");
                        taskData.getStep().get(position).setPic(imageOss);
                        if (imageUri != null && !imageUri.toString().isEmpty()) {
                            taskData.getStep().get(position).setImageUri(imageUri);
                        }
                    }
                }
            } else {
                TaskRewardData.StepBean stepBean = new TaskRewardData.StepBean();
                stepBean.setStepType(type);
                stepBean.setStepName(stepName.getText().toString());
                stepBean.setTitle(setTitle.getText().toString());
                if (type.equals("setUrl")) {
                    stepBean.setUrl(finalUrl);
                } else if (type.equals("copyData")) {
                    stepBean.setData(setUrl.getText().toString());
                } else if (!type.equals("collectInfo")) {
                    // New picture steps are always marked, so their pic is uploaded.
                    stepBean.setIsEdit("1");
                    stepBean.setPic(imageOss);
                    if (imageUri != null && !imageUri.toString().isEmpty()) {
                        stepBean.setImageUri(imageUri);
                    }
                }
                // Appends at the end. The step order in the list is the order of the indexes sent
                // to the server.
                taskData.getStep().add(stepBean);
            }
            // Advances the generation after each confirmation, so the next dialog needs a new pick
            // to replace a picture.
            step += 1;
            stepAdapter.updateAdapter(taskData.getStep());
            addStepDialog.dismiss();
        }
    }

    //步骤修改
    private void stepEditAction() {
        userProfileData = ((MyApplication) getApplication()).getUserProfileData();
        if (userProfileData != null && !userProfileData.getVariables().getMember_uid().equals("0")) {
            if (taskData.getStep() != null && !taskData.getStep().isEmpty()) {
                FormBody.Builder formBuilder = new FormBody.Builder();
                boolean checkSetPic = false;
                boolean checkCollectPic = false;
                // Each step i becomes the fields stepType{i}, stepName{i} and title{i}, plus
                // url{i}, data{i} or pic{i} for its type. stepCount below tells the server how
                // many indexes to read.
                for (int i = 0; i < taskData.getStep().size(); i++) {
                    formBuilder.add("stepType" + i, taskData.getStep().get(i).getStepType());
                    formBuilder.add("stepName" + i, taskData.getStep().get(i).getStepName());
                    formBuilder.add("title" + i, taskData.getStep().get(i).getTitle());
                    switch (taskData.getStep().get(i).getStepType()) {
                        case "setUrl":
                            formBuilder.add("url" + i, taskData.getStep().get(i).getUrl());
                            break;
                        case "copyData":
                            formBuilder.add("data" + i, taskData.getStep().get(i).getData());
                            break;
                        case "setPic":
                        case "setCode":
                        case "collectPic":
                            // A pic is sent only for steps marked "1". Other picture steps send no
                            // pic field.
                            if (taskData.getStep().get(i).getIsEdit() != null && taskData.getStep().get(i).getIsEdit().equals("1")) {
                                formBuilder.add("pic" + i, taskData.getStep().get(i).getPic());
                            }
                            if (taskData.getStep().get(i).getStepType().equals("setPic")) {
                                checkSetPic = true;
                            }
                            if (taskData.getStep().get(i).getStepType().equals("collectPic")) {
                                checkCollectPic = true;
                            }
                            break;
                        default:
                            break;
                    }
                }
                // A numeric type below 5 also needs at least one setPic step. For example, a
                // taskTypeNumber of "3" requires it and "5" does not. A non-numeric value throws
                // here.
                if (Integer.valueOf(taskData.getTaskTypeNumber()) < 5) {
                    if (!checkSetPic) {
                        Toast.makeText(this, "必须设置一步图文说明！", Toast.LENGTH_SHORT).show();
                        return;
                    }
                }
                // Every task must have a collectPic step, whatever its type.
                if (!checkCollectPic) {
                    Toast.makeText(this, "必须收集一张截图！", Toast.LENGTH_SHORT).show();
                    return;
                }
                formBuilder.add("stepCount", String.valueOf(taskData.getStep().size()));
                formBuilder.add("tid", taskData.getTid());
                formBuilder.add("title", taskData.getTitle());
                formBuilder.add("text", taskData.getText());
                formBuilder.add("taskLimit", taskData.getTaskLimit());
                formBuilder.add("isRepeat", taskData.getIsRepeat());
                formBuilder.add("auditLimit", taskData.getAuditLimit());
                formBuilder.add("submitLimit", taskData.getSubmitLimit());
                // Sent with the form hash from the user profile on each post.
                formBuilder.add("subedit", "true");
                formBuilder.add("formhash", userProfileData.getVariables().getFormhash());
                FormBody body = formBuilder.build();
                String url = "https://task.example/plugin.php?id=yz_task:index&ac=edit&mobile=2";
                Request request = new Request.Builder().url(url).post(body).build();
                HTTP.onRequest(request, new HTTP.OnCallBack() {
                    @Override
                    public void onError(Call call, final IOException e) {
                        // Re-enabled on failure so the user can retry.
                        btnPost.setEnabled(true);
                        Toast.makeText(TaskEditStepActivity.this, "发布失败：" + e.toString(), Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(Call call, final String response) throws IOException {
                        MessageEntity messageEntity = JSON.parseObject(response, MessageEntity.class);
                        // A "login" reply sends the user to log in and leaves the button as it is.
                        // "success" closes this screen, and any other reply re-enables the button.
                        // Both of these show the server's message centered.
                        if (messageEntity.getMessageval().equals("login")) {
                            Function.login(TaskEditStepActivity.this);
                        } else {
                            Toast toast;
                            if (messageEntity.getMessageval().equals("success")) {
                                toast = Toast.makeText(TaskEditStepActivity.this, messageEntity.getMessagestr(), Toast.LENGTH_SHORT);
                                finish();//结束当前页面
                            } else {
                                btnPost.setEnabled(true);
                                toast = Toast.makeText(TaskEditStepActivity.this, messageEntity.getMessagestr(), Toast.LENGTH_SHORT);
                            }
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    }
                });
                // Runs right after the request is dispatched, which blocks repeated posts while it
                // is in progress.
                btnPost.setEnabled(false);
                Toast.makeText(this, "任务修改中...", Toast.LENGTH_SHORT).show();
            } else {
                Toast.makeText(this, "没有添加步骤！", Toast.LENGTH_SHORT).show();
            }
        } else {
            // Users who are not logged in are sent to Function.openPattern instead of posting.
            Function.openPattern(this);
        }
    }

    //加载任务图片
    private void setTaskPicture(Uri uri) {
        InputStream inputStream = null;
        try {
            inputStream = getContentResolver().openInputStream(uri);
            final Bitmap bitmap = BitmapFactory.decodeStream(inputStream);
            if (bitmap == null) {
                Toast.makeText(this, "图像没有存储到sd卡根目录", Toast.LENGTH_SHORT).show();
            } else {
                showPic.setVisibility(View.VISIBLE);
                showPic.setImageBitmap(bitmap);
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } finally {
            // The stream is closed whether or not decoding worked.
            closeStream(inputStream);
        }
    }

    /**
     * Closing errors are logged and not thrown, so the finally block in setTaskPicture cannot
     * throw.
     */
    private void closeStream(InputStream inputStream) {
        if (inputStream != null) {
            try {
                inputStream.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addStep:
                showSelectWindow(v);
                break;
            case R.id.addSetUrl:
                // Each popup item closes the popup, records the type in stepType, and opens the
                // dialog in add mode. The position 0 is not used when adding.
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
            case R.id.btnDemo:
                // Marks taskData for preview and passes it as JSON to TaskViewActivity in demo
                // mode. The changes are made on taskData itself and stay set after the preview.
                if (taskData != null) {
                    taskData.setViper("1");
                    taskData.setStatus("5");
                    taskData.setAlreadyJoin(false);
                    String jsonObjectStr = JSON.toJSONString(taskData);
                    Intent intent = new Intent(this, TaskViewActivity.class);
                    intent.putExtra("demo", "true");
                    intent.putExtra("taskJson", jsonObjectStr);
                    startActivity(intent);
                } else {
                    Toast.makeText(this, "基本信息遗漏，返回上一步重试！", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.btnPost:
                stepEditAction();
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent resultIntent) {
        switch (requestCode) {
            // Request code 0 comes from the dialog's select-image button.
            case 0:
                if (resultCode == RESULT_OK && resultIntent != null) {
                    // Stamps the pick with the current generation, which allows addStep to replace
                    // an edited step's picture.
                    cropPictureTimes = step + 1;
                    // imageOss is kept even when a local URL is also returned, so a step can carry
                    // both.
                    imageOss = resultIntent.getStringExtra("imageOss");
                    String imageUrl = resultIntent.getStringExtra("imageUrl");
                    // A local image is preferred for the preview. Otherwise the server path is
                    // loaded, with the same absolute-or-relative rule as in the dialog.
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
                break;
            default:
                break;
        }
    }
}
