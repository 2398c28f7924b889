package com.telsalia.task.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.telsalia.task.R;
import com.telsalia.task.activity.forum.ForumAttachAdapter;
import com.telsalia.task.activity.forum.ForumAttachData;
import com.telsalia.task.base.ApiError;
import com.telsalia.task.base.ApiUtils;
import com.telsalia.task.base.Function;
import com.telsalia.task.base.PictureUtil;
import com.telsalia.task.entity.MessageEntity;
import com.telsalia.task.view.CommonToolbar;

import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;
import top.zibin.luban.Luban;
import top.zibin.luban.OnCompressListener;

/**
 * 选择图片：拍照或相册，压缩后上传，返回 imageUrl（本地图片）和 imageOss（上传后的地址）。
 * 聊天只要本地图片；任务和提交记录还可以直接选用已上传过的图片。
 */
public class SelectImageActivity extends AppCompatActivity implements View.OnClickListener {

    private String mode;
    private int step;
    private File photoFile;
    private List<ForumAttachData.ListBean> attachList = new ArrayList<>();
    private TextView uploadTip;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_image);
        Function.setStatusBarColor(this, "FULLSCREEN");

        CommonToolbar toolbar = (CommonToolbar) findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "");
        toolbar.setTitle("选择图片");

        mode = getIntent().getStringExtra("mode");
        if (mode == null) mode = "task";
        step = getIntent().getIntExtra("step", 0);
        if (savedInstanceState != null && savedInstanceState.getString("photoFile") != null) {
            photoFile = new File(savedInstanceState.getString("photoFile"));
        }

        uploadTip = (TextView) findViewById(R.id.uploadTip);
        findViewById(R.id.takePhoto).setOnClickListener(this);
        findViewById(R.id.selectImage).setOnClickListener(this);

        // 任务步骤和提交记录可以选用已上传的图片
        if (mode.equals("task") || mode.equals("logs")) {
            getAttachList();
        }

        String fast = getIntent().getStringExtra("fast");
        if (savedInstanceState == null && fast != null) {
            if (fast.equals("photo")) {
                takePhoto();
            } else if (fast.equals("image")) {
                selectImage();
            }
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (photoFile != null) outState.putString("photoFile", photoFile.getAbsolutePath());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.takePhoto:
                takePhoto();
                break;
            case R.id.selectImage:
                selectImage();
                break;
        }
    }

    private void takePhoto() {
        PictureUtil.createMyPath(this);
        String newName = "IMG_" + DateFormat.format("yyyyMMddHHmmss", Calendar.getInstance(Locale.CHINA)) + ".jpg";
        photoFile = new File(PictureUtil.getMyPath(), newName);
        Uri photoUri;
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            photoUri = FileProvider.getUriForFile(this, "com.telsalia.task.fileProvider", photoFile);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        } else {
            photoUri = Uri.fromFile(photoFile);
        }
        intent.putExtra(MediaStore.EXTRA_OUTPUT, photoUri);
        startActivityForResult(intent, 0);
    }

    private void selectImage() {
        startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), 1);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode != RESULT_OK) {
            // 快捷模式取消时直接返回
            if (getIntent().getStringExtra("fast") != null) finish();
            return;
        }
        if (requestCode == 0 && photoFile != null) {
            compressImage(photoFile);
        } else if (requestCode == 1 && data != null && data.getData() != null) {
            String realPath = PictureUtil.getRealPath(this, data.getData());
            if (realPath != null && !realPath.isEmpty()) {
                compressImage(new File(realPath));
            } else {
                File copy = copyToMyPath(data.getData());
                if (copy == null) {
                    Function.toast(this, "图片选取失败");
                } else {
                    compressImage(copy);
                }
            }
        }
    }

    private File copyToMyPath(Uri uri) {
        PictureUtil.createMyPath(this);
        File file = new File(PictureUtil.getMyPath(), "IMG_" + System.currentTimeMillis() + ".jpg");
        InputStream in = null;
        OutputStream out = null;
        try {
            in = getContentResolver().openInputStream(uri);
            if (in == null) return null;
            out = new FileOutputStream(file);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) > 0) {
                out.write(buffer, 0, len);
            }
            in.close();
            out.close();
            return file;
        } catch (IOException e) {
            Log.d("tag", "SelectImageActivity: " + e.toString());
            return null;
        } finally {
            closeQuietly(in);
            closeQuietly(out);
        }
    }

    private static void closeQuietly(Closeable c) {
        if (c == null) return;
        try {
            c.close();
        } catch (IOException ignored) {
        }
    }

    private void compressImage(File file) {
        Luban.with(this)
                .load(file)
                .ignoreBy(100)
                .setTargetDir(PictureUtil.getMyPath())
                .setCompressListener(new OnCompressListener() {
                    @Override
                    public void onStart() {
                        Log.d("tag", "开始压缩图片");
                    }

                    @Override
                    public void onSuccess(File file) {
                        // 聊天图片由云信发送，不用上传
                        if (mode.equals("chat")) {
                            Intent intent = new Intent();
                            intent.putExtra("imageUrl", Uri.fromFile(file).toString());
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            uploadImage(file);
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        Log.d("tag", "压缩图片出错:" + e.toString());
                        Function.toast(SelectImageActivity.this, "图片压缩失败");
                    }
                }).launch();
    }

    private void uploadImage(final File file) {
        uploadTip.setText("图片上传中...");
        MultipartBody body = new MultipartBody.Builder()
                .setType(MultipartBody.FORM)
                .addFormDataPart("mode", mode)
                .addFormDataPart("step", String.valueOf(step))
                .addFormDataPart("Filedata", file.getName(), RequestBody.create(MediaType.parse("image/*"), file))
                .build();
        Request request = new Request.Builder()
                .url("https://api.taskapp.example/api/mobile/index.php?version=3&module=forumupload&mobile=2")
                .post(body)
                .build();
        ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                uploadTip.setText("");
                Function.toast(SelectImageActivity.this, "图片上传失败！");
            }

            @Override
            public void onSuccess(Call call, String result) throws IOException {
                uploadTip.setText("");
                MessageEntity message = JSON.parseObject(result, MessageEntity.class);
                if (message != null && "success".equals(message.getMessageval())) {
                    Intent intent = new Intent();
                    intent.putExtra("imageUrl", Uri.fromFile(file).toString());
                    intent.putExtra("imageOss", message.getMessagestr());
                    setResult(RESULT_OK, intent);
                    finish();
                } else {
                    Function.toast(SelectImageActivity.this, message == null ? "图片上传失败！" : message.getMessagestr());
                }
            }
        });
    }

    private void getAttachList() {
        ApiUtils.get("https://api.taskapp.example/plugin.php?id=yz_task:index&ac=attach&mobile=2", null, new ApiUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onSuccess(String result) {
                List<ForumAttachData.ListBean> list = JSON.parseArray(result, ForumAttachData.ListBean.class);
                if (list != null) attachList = list;
                RecyclerView attachRecycler = (RecyclerView) findViewById(R.id.attachRecycler);
                attachRecycler.setLayoutManager(new LinearLayoutManager(SelectImageActivity.this, LinearLayoutManager.HORIZONTAL, false));
                attachRecycler.setAdapter(new ForumAttachAdapter(SelectImageActivity.this, attachList, mode));
            }

            @Override
            public void onFailure(int code) {
                ApiError.showError(SelectImageActivity.this, code);
            }
        });
    }

    /**
     * 选用已上传的图片
     */
    public void selectAttach(int position) {
        String attachment = attachList.get(position).getAttachment();
        Intent intent = new Intent();
        intent.putExtra("imageOss", attachment);
        // 提交记录需要可显示的地址
        if (mode.equals("logs")) {
            intent.putExtra("imageUrl", attachment.startsWith("http") ? attachment : "https://task.app.example/" + attachment);
        }
        setResult(RESULT_OK, intent);
        finish();
    }
}
