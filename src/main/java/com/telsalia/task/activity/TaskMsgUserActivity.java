/*
 * Shows a private message thread with one user and lets the current user send that user text or an
 * image. onCreate reads the recipient id, name and subject from the launching intent and loads the
 * thread. The parsed reply fills a list adapter that is built once and then updated in place. Text
 * goes out as a form post that needs the formhash from the last parsed reply, and a successful
 * send is appended to the list locally. An image goes from the camera or gallery, through an
 * optional system crop and Luban compression, to a multipart upload; imageUri carries the chosen
 * file between these steps, and a successful upload schedules a reload of the thread through
 * MyHandler.
 */
package com.telsalia.task.activity;

import android.Manifest;
import android.animation.AnimatorInflater;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.design.widget.AppBarLayout;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.telsalia.task.R;
import com.telsalia.task.adapter.MsgUserAdapter;
import com.telsalia.task.base.Function;
import com.telsalia.task.base.HTTP;
import com.telsalia.task.base.PictureUtil;
import com.telsalia.task.data.UserProfileData;
import com.telsalia.task.entity.MessageEntity;
import com.telsalia.task.entity.MsgListEntity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

public class TaskMsgUserActivity extends AppCompatActivity implements View.OnClickListener {

    /**
     * Filled from the intent extras "touid", "tousername" and "subject", any of which may be null;
     * the id is checked before loading or sending text, and the name is checked before the text
     * post.
     */
    private String toUid, toUsername, subject;

    /**
     * The same list object is handed to the adapter and later appended to after a successful text
     * send, so the adapter and this field share rows.
     */
    private List<MsgListEntity> msgUserListData;
    private ListView msgUserList;
    private MsgUserAdapter msgUserAdapter;
    /**
     * Holds the most recently parsed server reply, from either the thread load or a text send. It
     * supplies the member uid and formhash, and sendMessageAction treats null as "not ready to
     * send".
     */
    private UserProfileData userInfo;
    private EditText sendBox;

    /**
     * Built lazily on the first image tap and reused, so showPic and the dialog's listeners exist
     * only after showSendImageDialog has run once.
     */
    private AlertDialog sendImageDialog;

    private ImageView showPic;
    /**
     * Target of the chosen image across pick, crop, compress and upload. An empty Uri, from
     * Uri.parse(""), marks "no image" and is what the send button tests for.
     */
    private Uri imageUri;
    /**
     * Where the camera writes its shot: a FileProvider content Uri from Android N on, otherwise
     * the same Uri as imageUri.
     */
    private Uri  tempUri;

    /**
     * Holds the activity only weakly, so a delayed message still queued after an upload does not
     * keep a finished activity alive. A message arriving after the activity is collected is
     * dropped.
     */
    private final MyHandler mHandler = new MyHandler(this);
    private static class MyHandler extends Handler {

        private final WeakReference<TaskMsgUserActivity> mActivity;

        public MyHandler(TaskMsgUserActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            TaskMsgUserActivity activity = mActivity.get();
            if (activity != null) {
                switch (msg.what) {
                    // What 0 is the only code in use; sendPictureAction posts it 1500 ms after a
                    // successful upload to refetch the thread.
                    case 0:
                        activity.getMessageToUser();
                        break;
                    default:
                        break;
                }
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_msg_user);
        Function.setStatusBarColor(TaskMsgUserActivity.this, "#7d96ff");
        //设置标题控件样式-支持5.0以上设置控件elevation（高度）
        AppBarLayout mAppBarLayout = (AppBarLayout) findViewById(R.id.mAppBar);
        // State list animators for elevation exist only from API 21, so older devices keep the app
        // bar's default look.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            mAppBarLayout.setStateListAnimator(AnimatorInflater.loadStateListAnimator(this, R.animator.appbar_elevation));
        }
        //设置标题导航条
        Toolbar turntableToolbar = (Toolbar) findViewById(R.id.toolbar);
        turntableToolbar.setTitle("");
        setSupportActionBar(turntableToolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        turntableToolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TaskMsgUserActivity.this.finish();
            }
        });
        //设置标题
        TextView titleName = (TextView) findViewById(R.id.titleName);
        titleName.setText("消息列表");

        Button sendBtn = (Button) findViewById(R.id.sendBtn);
        ImageView sendImage = (ImageView) findViewById(R.id.sendImage);
        sendBox = (EditText) findViewById(R.id.sendBox);
        msgUserList = (ListView) findViewById(R.id.msgUserList);
        sendImage.setOnClickListener(this);
        sendBtn.setOnClickListener(this);
        // The thread is requested right after these reads, so a missing "touid" shows the toast as
        // soon as the screen opens.
        toUid = getIntent().getStringExtra("touid");
        toUsername = getIntent().getStringExtra("tousername");
        subject = getIntent().getStringExtra("subject");
        getMessageToUser();
    }

    private void getMessageToUser() {
        if (toUid == null) {
            Toast.makeText(TaskMsgUserActivity.this, "消息对象不存在！", Toast.LENGTH_SHORT).show();
            return;
        }
        // The recipient id is appended to the query string as is.
        Request request = new Request.Builder()
                .url("https://api.taskapp.example/api/mobile/index.php?version=4&module=mypm&subop=view&touid="+toUid)
                .build();
        HTTP.onRequest(request, new HTTP.OnCallBack() {
            @Override
            public void onError(Call call, IOException exception) {
                Toast.makeText(TaskMsgUserActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String response) throws IOException {
                // A null parse result shows the empty-list toast instead of building the adapter.
                // Otherwise the thread rows are taken from the reply's variables.
                userInfo = JSON.parseObject(response, UserProfileData.class);
                if (userInfo != null) {
                    msgUserListData = userInfo.getVariables().getList();
                    setAdapter();
                }else {
                    Toast.makeText(TaskMsgUserActivity.this, "消息列表为空！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * On the first call, creates an empty view, adds it to the list's parent and attaches a new
     * adapter with the rows and member uid. Later calls only push the current list and uid into
     * the existing adapter, so the empty view is added once.
     */
    private void setAdapter() {
        if (msgUserAdapter == null) {
            View mEmptyView = View.inflate(TaskMsgUserActivity.this, R.layout.common_empty, null);
            mEmptyView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            ((ViewGroup)msgUserList.getParent()).addView(mEmptyView);
            msgUserList.setEmptyView(mEmptyView);
            msgUserAdapter = new MsgUserAdapter(TaskMsgUserActivity.this, msgUserListData, userInfo.getVariables().getMember_uid());
            msgUserList.setAdapter(msgUserAdapter);
        } else {
            msgUserAdapter.updateAdapter(msgUserListData, userInfo.getVariables().getMember_uid());
        }
    }

    //发送消息
    private void sendMessageAction() {
        // With no parsed reply there is no formhash to post, so Function.openPattern is called
        // instead of sending.
        if (userInfo == null) {
            Function.openPattern(this);
            return;
        }
        if (toUsername == null) {
            Toast.makeText(TaskMsgUserActivity.this, "消息对象不存在！", Toast.LENGTH_SHORT).show();
            return;
        }
        // Captured once so the callback can build the local row from exactly what was sent and
        // compare it with the box later.
        final String sendText = sendBox.getText().toString();
        RequestBody body = new FormBody.Builder()
                .add("username", toUsername)
                .add("message", sendText)
                .add("pmsubmit", "true")
                .add("formhash", userInfo.getVariables().getFormhash())
                .build();
        Request request = new Request.Builder()
                .url("https://api.taskapp.example/api/mobile/index.php?version=4&module=sendpm")
                .post(body)
                .build();
        HTTP.onRequest(request, new HTTP.OnCallBack() {
            @Override
            public void onError(Call call, IOException exception) {
                Toast.makeText(TaskMsgUserActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String response) throws IOException {
                // The send reply replaces userInfo, so the next send uses the formhash and member
                // uid carried by this reply.
                userInfo = JSON.parseObject(response, UserProfileData.class);
                if (userInfo.getMessage() == null) {
                    Toast.makeText(TaskMsgUserActivity.this, "发送异常，返回数据为空！", Toast.LENGTH_SHORT).show();
                }else {
                    // On "do_success" the sent text is added as a local row labelled "刚刚", with
                    // this user as sender, rather than refetching the whole thread.
                    if (userInfo.getMessage().getMessageval().equals("do_success")) {
                        MsgListEntity msgInfo = new MsgListEntity();
                        msgInfo.setTouid(toUid);
                        msgInfo.setMessage(sendText);
                        msgInfo.setMsgfromid(userInfo.getVariables().getMember_uid());
                        msgInfo.setVdateline("刚刚");
                        msgUserListData.add(msgInfo);
                        msgUserAdapter.updateAdapter(msgUserListData, userInfo.getVariables().getMember_uid());
                        // The box is cleared only if it still holds the sent text. For example, if
                        // "hi" was sent and the user has since typed "hi there", the new text is
                        // kept.
                        if (sendBox.getText().toString().equals(sendText)) {
                            sendBox.setText("");
                        }
                    }
                    // The server's message string is shown whether or not the send succeeded.
                    Toast toast = Toast.makeText(TaskMsgUserActivity.this, userInfo.getMessage().getMessagestr(), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });
    }


    //提交图片
    private void sendPictureAction() {
        // The form carries the recipient id, the subject, the current text box content and the
        // image file. The text box is not cleared afterwards.
        MultipartBody.Builder requestBody = new MultipartBody.Builder();
        requestBody.setType(MultipartBody.FORM);
        requestBody.addFormDataPart("msgUser", "yes");
        requestBody.addFormDataPart("touid", toUid);
        requestBody.addFormDataPart("subject", subject);
        requestBody.addFormDataPart("msg", sendBox.getText().toString());
        // imageUri is a file Uri here, set by choosePicType or compressImage, so getPath gives a
        // local path. The exists check also covers a target that was created as a Uri but never
        // written, for example after a failed compression.
        File file = new File(imageUri.getPath());
        if (!file.exists()) {
            Toast toast = Toast.makeText(TaskMsgUserActivity.this, "图片丢失，请重新选择！", Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
            return;
        }
        requestBody.addFormDataPart("pic", file.getName(), RequestBody.create(MediaType.parse("image/*"), file));
        RequestBody body = requestBody.build();
        Request request = new Request.Builder()
                .url("https://task.taskapp.example/plugin.php?id=yz_task:index&ac=msg&mobile=2")
                .post(body)
                .build();
        HTTP.onRequest(request, new HTTP.OnCallBack() {
            @Override
            public void onError(Call call, IOException exception) {
                Toast.makeText(TaskMsgUserActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String response) throws IOException {
                MessageEntity messageInfo = JSON.parseObject(response, MessageEntity.class);
                // A "login" reply sends the user to Function.login. Any other reply shows the
                // server's message, and only "success" also clears the image, closes the dialog
                // and schedules the reload.
                if (messageInfo.getMessageval().equals("login"))
                    Function.login(TaskMsgUserActivity.this);
                else {
                    if (messageInfo.getMessageval().equals("success")) {
                        // Resetting imageUri to empty makes the send button refuse to upload the
                        // same file again.
                        imageUri = Uri.parse("");
                        sendImageDialog.dismiss();
                        mHandler.sendEmptyMessageDelayed(0, 1500);
                    }
                    Toast toast = Toast.makeText(TaskMsgUserActivity.this, messageInfo.getMessagestr(), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });
    }

    private void showSendImageDialog() {
        if (sendImageDialog == null) {
            // Reuses the step-adding dialog layout, hiding its title and URL rows so only the
            // picture picker and buttons remain.
            View view = View.inflate(this, R.layout.dialog_task_step_add, null);
            ((TextView) view.findViewById(R.id.stepName)).setText("图片消息");
            LinearLayout stepTitle = (LinearLayout) view.findViewById(R.id.stepTitle);
            LinearLayout stepUrl = (LinearLayout) view.findViewById(R.id.stepUrl);
            stepTitle.setVisibility(View.GONE);
            stepUrl.setVisibility(View.GONE);
            ((TextView) view.findViewById(R.id.picTips)).setText("选择图片");
            Button negativeButton = (Button) view.findViewById(R.id.negativeButton);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    sendImageDialog.dismiss();
                }
            });
            TextView takePhoto = (TextView) view.findViewById(R.id.takePhoto);
            View selectImage = view.findViewById(R.id.selectImage);
            takePhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Runtime permission checks apply from API 23. If storage access is granted
                    // the camera opens at once; otherwise request 101 is raised, and the user must
                    // tap again after granting, because onRequestPermissionsResult does not open
                    // the picker.
                    if (Build.VERSION.SDK_INT >= 23) {
                        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                            choosePicType(0);
                        } else {
                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
                        }
                    } else {
                        choosePicType(0);
                    }
                }
            });
            // Same permission gate as the camera option, but opens the gallery (type 1).
            selectImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (Build.VERSION.SDK_INT >= 23) {
                        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                            choosePicType(1);
                        } else {
                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, 101);
                        }
                    } else {
                        choosePicType(1);
                    }
                }
            });
            Button positiveButton = (Button) view.findViewById(R.id.positiveButton);
            positiveButton.setText("发 送");
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancelled or failed picks reset imageUri to empty, so they fall through to
                    // the "image required" toast.
                    if (imageUri != null && !imageUri.toString().isEmpty()) {
                        sendPictureAction();
                        Toast toast = Toast.makeText(TaskMsgUserActivity.this, "图片发送中...", Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }else {
                        Toast.makeText(TaskMsgUserActivity.this, "图片不能为空!", Toast.LENGTH_SHORT).show();
                    }
                }
            });
            showPic = (ImageView) view.findViewById(R.id.showPic);
            // Not cancelable, so only the negative button or a successful upload closes it.
            sendImageDialog = new AlertDialog.Builder(this)
                    .setView(view)
                    .setCancelable(false)
                    .create();
        }
        sendImageDialog.show();
    }

    /**
     * 调用系统拍照选择图片
     */
    public void choosePicType(int number) {
        // Ensures the app's picture folder exists, then names the target "MSG_" plus a
        // fourteen-digit yyyyMMddHHmmss stamp plus ".jpg". imageUri is set before either intent
        // starts so a later crop has somewhere to write.
        PictureUtil.createMyPath(this);
        String newName = "MSG_" + DateFormat.format("yyyyMMddHHmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";
        imageUri = Uri.fromFile(new File(PictureUtil.getMyPath(), newName));
        switch (number) {
            case 0:
                Intent intentFromCapture = new Intent("android.media.action.IMAGE_CAPTURE");
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    tempUri = FileProvider.getUriForFile(TaskMsgUserActivity.this, "com.telsalia.task.fileProvider", new File(PictureUtil.getMyPath(), "msg_camera_photo.jpg"));
                    intentFromCapture.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION| Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                } else {
                    tempUri = imageUri;
                }
                intentFromCapture.putExtra("return-data", false);
                intentFromCapture.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
                startActivityForResult(intentFromCapture, 0);
                break;
            case 1:
                // The gallery result comes back with request code 1 and a content Uri in the
                // returned intent.
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1);
                break;
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {

        // Only request 101 is handled, and only to report a denial. An empty result array counts
        // as denied, and both rationale branches show the same toast.
        switch (requestCode) {
            case 101:
                if (permissions.length == 0 || grantResults.length == 0 || !permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M){
                        if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)){
                            Toast.makeText(TaskMsgUserActivity.this, "需要开启存储权限才能选择图片！", Toast.LENGTH_SHORT).show();
                        }else {
                            Toast.makeText(TaskMsgUserActivity.this, "需要开启存储权限才能选择图片！", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
                break;
            default:
                break;
        }
    }

    /**
     * 当startActivityForResult的被调用的activity返回时(非finsh)
     * 处理拍照、选取及裁剪后的图片
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes: 0 is the camera, 1 the gallery, 2 the crop. A camera shot is cropped into
        // imageUri; a crop result is compressed from imageUri's path. Any non-OK result resets
        // imageUri to empty.
        switch (requestCode) {
            case 0:
                if (resultCode == RESULT_OK) {
                    //拍照
                    cropPicture(tempUri);
                } else {
                    imageUri = Uri.parse("");
                }
                break;
            case 1:
                // 获取选取图片路径
                if (resultCode == RESULT_OK) {
                    String realPath = PictureUtil.getRealPath(TaskMsgUserActivity.this,data.getData());
                    // When the picked content Uri cannot be resolved to a file path, the image is
                    // sent through the crop instead, which writes a real file to imageUri that
                    // compression can read.
                    if(realPath == null || realPath.isEmpty()){
                        cropPicture(data.getData());
                    }else {
                        compressImage(new File(realPath));
                    }
                } else {
                    imageUri = Uri.parse("");
                }
                break;
            case 2:
                if (resultCode == RESULT_OK) {
                    // 压缩并显示裁剪后的图片
                    compressImage(new File(imageUri.getPath()));
                } else {
                    imageUri = Uri.parse("");
                }
                break;
            default:break;
        }
    }



    /**
     * 压缩图片
     */
    private void compressImage(File file){
        // Compression runs asynchronously and its output goes to the app's picture folder. Errors
        // are only logged and leave imageUri at its previous value, which the existence check in
        // sendPictureAction then guards.
        Luban.with(TaskMsgUserActivity.this)
                .load(file)
                .ignoreBy(100)//图片大小小于100KB不压缩
                .setTargetDir(PictureUtil.getMyPath())//设置压缩后文件存储位置
                .setCompressListener(new OnCompressListener() { //设置回调
                    @Override
                    public void onStart() {
                        // 压缩开始前调用
                        Log.d("tag","开始压缩图片");
                    }
                    @Override
                    public void onSuccess(File file) {
                        // 压缩成功后调用，返回压缩后的图片文件
                        Log.d("tag","图片压缩结束");
                        // From here imageUri points to the compressed output, which is the file
                        // sendPictureAction uploads. The preview is decoded from that same file at
                        // full size.
                        imageUri = Uri.fromFile(file);
                        showPic.setVisibility(View.VISIBLE);
                        showPic.setImageBitmap(BitmapFactory.decodeFile(file.getAbsolutePath()));
                    }
                    @Override
                    public void onError(Throwable e) {
                        // 当压缩过程出现问题时调用
                        Log.d("tag","压缩图片出错:"+e.toString());
                    }
                }).launch();    //启动压缩
    }



    /**
     * 裁剪图片
     */
    private void cropPicture(Uri beforeUri) {
        // The system crop reads beforeUri and writes a JPEG to imageUri. It returns with request
        // code 2, where the result is compressed.
        Intent intent = new Intent("com.android.camera.action.CROP");
        // 设置裁剪
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.putExtra("noFaceDetection", false);
            intent.addFlags( Intent.FLAG_GRANT_READ_URI_PERMISSION| Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }
        intent.setDataAndType(beforeUri, "image/*");
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
        startActivityForResult(intent, 2);
    }

    /**
     * 读取图片数据并显示到预览View
     */
    public void setReportPicture(Uri imageUri) {
        // The stream is closed in the finally block whatever the decode result is. A null bitmap
        // shows a toast, but the preview is still made visible with that bitmap.
        try {
            Bitmap bm;
            InputStream in = getContentResolver().openInputStream(imageUri);
            try {
                bm = BitmapFactory.decodeStream(in);
            } finally {
                if (in != null) {
                    try {
                        in.close();
                    } catch (IOException ignored) {
                    }
                }
            }
            if(bm == null){
                Toast.makeText(TaskMsgUserActivity.this,"图像没有存储到sd卡根目录",Toast.LENGTH_SHORT).show();
            }
            showPic.setVisibility(View.VISIBLE);
            showPic.setImageBitmap(bm);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        }
    }



    @Override
    public void onClick(View v) {
        // The send button requires a recipient id and non-empty text before sendMessageAction
        // runs. The image button only opens the dialog; the recipient checks for an image happen
        // later, at upload time.
        switch (v.getId()) {
            case R.id.sendBtn:
                if (toUid == null) {
                    Toast.makeText(TaskMsgUserActivity.this, "接收用户不存在！", Toast.LENGTH_SHORT).show();
                }else {
                    if (sendBox.getText().toString().isEmpty()) {
                        Toast.makeText(TaskMsgUserActivity.this, "抱歉，消息内容不能为空！", Toast.LENGTH_SHORT).show();
                    }else {
                        sendMessageAction();
                    }
                }
                break;
            case R.id.sendImage:
                showSendImageDialog();
                break;
            default:break;
        }
    }
}
