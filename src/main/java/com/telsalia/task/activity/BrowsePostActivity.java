/*
 * Lets a signed-in user create or edit a paid task and send it as a form POST, where the "mode"
 * extra "browse" picks one kind and any other value picks the share kind. onCreate reads the
 * "mode" and "action" extras once. With action "edit" it fills the fields from a JSON extra and
 * hides the count and payment boxes; otherwise those boxes stay visible for a new post. Watchers
 * on price and count keep the total label current, and the image picker's result sets imageOss and
 * imageUri. The post button runs attemptNext, which validates and then calls editAction or
 * postAction; these read the shared fields at send time and re-enable the button when the request
 * fails or the server rejects it.
 */
package com.telsalia.task.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.squareup.picasso.Picasso;
import com.telsalia.task.R;
import com.telsalia.task.base.Function;
import com.telsalia.task.base.HTTP;
import com.telsalia.task.base.MyApplication;
import com.telsalia.task.data.BrowseData;
import com.telsalia.task.data.CommonData;
import com.telsalia.task.data.ShareTaskData;
import com.telsalia.task.data.UserProfileData;
import com.telsalia.task.entity.MessageEntity;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;

public class BrowsePostActivity extends AppCompatActivity implements View.OnClickListener {
    private EditText title, text, url, price, num;
    private TextView money;
    private Button btnPost;
    private ImageView showPic;
    private String mode, action;
    /**
     * Defaults to "coin", so a new post sent without touching the radio group still carries a
     * payment type; the payGroup listener switches it to "cash" for the diamond option.
     */
    private String coinType = "coin";

    /**
     * Set only from the picker's result; while it is null neither request adds a "pic" field to
     * the form.
     */
    private String imageOss;    // 上传到OSS图片的路径
    private Uri imageUri;       // 本地图片的uri
    /**
     * Task id taken from the edit JSON and appended to the edit URL as aid; new posts never read
     * it.
     */
    private String strAid;
    /**
     * True when the edited task already has a non-empty pic, which lets attemptNext accept the
     * form with neither a new image nor a link.
     */
    private boolean hasOldPic;  // 编辑时原有图片

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse_post);

        // 返回按钮
        ImageView goBack = (ImageView) findViewById(R.id.goBack);
        goBack.setOnClickListener(this);

        // 标题
        TextView titleName = (TextView) findViewById(R.id.titleName);
        title = (EditText) findViewById(R.id.title);
        text = (EditText) findViewById(R.id.text);
        url = (EditText) findViewById(R.id.url);
        price = (EditText) findViewById(R.id.price);
        num = (EditText) findViewById(R.id.num);
        money = (TextView) findViewById(R.id.money);
        btnPost = (Button) findViewById(R.id.btnPost);
        showPic = (ImageView) findViewById(R.id.showPic);

        price.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Recomputed on every keystroke so the label follows either field; getTotal treats
                // an unparsable field as zero.
                money.setText(getTotal());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        num.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                money.setText(getTotal());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });

        // 选择支付方式
        RadioGroup g = (RadioGroup) findViewById(R.id.payGroup);
        g.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // Any other checked id leaves coinType unchanged.
                switch (checkedId) {
                    case R.id.payCoin:
                        coinType = "coin";
                        break;
                    case R.id.payDiamond:
                        coinType = "cash";
                        break;
                }
            }
        });

        // 选择图片
        RelativeLayout selectPic = (RelativeLayout) findViewById(R.id.selectPic);
        selectPic.setOnClickListener(this);

        // 发布按钮
        btnPost.setOnClickListener(this);

        // A missing mode falls into the else branch, so anything but "browse" is set up as the
        // share kind.
        mode = getIntent().getStringExtra("mode");
        if (mode != null && mode.equals("browse")) {
            titleName.setText("浏览曝光");
            price.setHint("0.02元起（价格排序，可设置0.021靠前）");
            num.setHint("500起");
        } else {
            titleName.setText("发朋友圈");
            price.setHint("0.2元起（价格排序，可设置0.21靠前）");
            num.setHint("100起");
        }

        LinearLayout numBox = (LinearLayout) findViewById(R.id.numBox);
        LinearLayout payBox = (LinearLayout) findViewById(R.id.payBox);
        action = getIntent().getStringExtra("action");
        // In edit mode the count and payment boxes are hidden, matching editAction, which sends no
        // price, count or coinType.
        if (action != null && action.equals("edit")) {
            if (mode != null && mode.equals("browse")) {
                String json = getIntent().getStringExtra("browseJson");
                if (json != null) {
                    BrowseData browseData = JSON.parseObject(json, BrowseData.class);
                    if (browseData != null) {
                        strAid = browseData.getAid();
                        title.setText(browseData.getTitle());
                        // Puts the cursor after the loaded title.
                        title.setSelection(browseData.getTitle().length());
                        text.setText(browseData.getText());
                        url.setText(browseData.getUrl());

                        if (browseData.getPic() != null && !browseData.getPic().isEmpty()) {
                            hasOldPic = true;
                            // A pic starting with "http" is loaded as given; any other value is
                            // treated as a path under the site's base address and prefixed with it
                            // before loading.
                            if (browseData.getPic().startsWith("http")) {
                                Picasso.with(BrowsePostActivity.this).load(browseData.getPic()).into(showPic);
                            } else {
                                Picasso.with(BrowsePostActivity.this).load("https://portal.example/" + browseData.getPic()).into(showPic);
                            }
                        }
                    }
                }
            } else {
                String json = getIntent().getStringExtra("shareJson");
                if (json != null) {
                    // The share JSON is parsed into a list item and fills the same fields as the
                    // browse branch.
                    ShareTaskData.ListBean shareData = JSON.parseObject(json, ShareTaskData.ListBean.class);
                    if (shareData != null) {
                        strAid = shareData.getAid();
                        title.setText(shareData.getTitle());
                        title.setSelection(shareData.getTitle().length());
                        text.setText(shareData.getText());
                        url.setText(shareData.getUrl());

                        if (shareData.getPic() != null && !shareData.getPic().isEmpty()) {
                            hasOldPic = true;
                            if (shareData.getPic().startsWith("http")) {
                                Picasso.with(BrowsePostActivity.this).load(shareData.getPic()).into(showPic);
                            } else {
                                Picasso.with(BrowsePostActivity.this).load("https://portal.example/" + shareData.getPic()).into(showPic);
                            }
                        }
                    }
                }
            }

            btnPost.setText("确认修改");
            numBox.setVisibility(View.GONE);
            payBox.setVisibility(View.GONE);
        } else {
            btnPost.setText("确认发布");
            numBox.setVisibility(View.VISIBLE);
            payBox.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 获取总价
     */
    private String getTotal() {
        // Price and count are parsed separately, each falling back to zero on any parse failure,
        // such as empty or non-numeric text. Example: price "0.021" and count "500" give 10.5,
        // shown as "10.50"; price "0.02" with an empty count gives 0 and the plain zero text
        // below.
        float caseMoney = 0;
        try {
            caseMoney = Float.valueOf(price.getText().toString());
        } catch (Exception ignored) {
        }

        int caseNum = 0;
        try {
            caseNum = Integer.valueOf(num.getText().toString());
        } catch (Exception ignored) {
        }

        float total = caseMoney * caseNum;
        if (total > 0) {
            // Locale.CHINA gives a dot as the decimal separator whatever the device locale is.
            return "共计 " + String.format(Locale.CHINA, "%.2f", total) + " 元";
        } else {
            return "共计 0元";
        }
    }

    /**
     * 转下一步使用
     */
    private void attemptNext() {
        // Reset errors.
        url.setError(null);
        // Errors from the previous attempt are cleared first, so only the checks that fail now
        // show a message.
        title.setError(null);

        boolean cancel = false;
        View focusView = null;

        // A newly picked image, an image already on the edited task, or a non-empty link each
        // satisfies this check.
        if ((imageUri == null || imageUri.toString().isEmpty()) && !hasOldPic &&
                TextUtils.isEmpty(url.getText().toString())) {
            url.setError("网址与图片，必须选择一项");
            focusView = url;
            cancel = true;
        }

        // The title is checked last, so when both checks fail both fields show errors but focus
        // goes to the title.
        if (TextUtils.isEmpty(title.getText().toString())) {
            title.setError("标题不能为空");
            focusView = title;
            cancel = true;
        }

        if (cancel) {
            focusView.requestFocus();
        } else {
            // action was read once in onCreate, so the same screen always takes the same branch.
            if (action != null && action.equals("edit")) {
                editAction();
            } else {
                postAction();
            }
        }
    }

    private void editAction() {
        // 判断是否已经登录
        MyApplication myApplication = (MyApplication) getApplication();
        UserProfileData userProfileData = myApplication.getUserProfileData();
        // Counts as logged in only when a profile exists and its member uid is not "0"; otherwise
        // openPattern runs and nothing is sent.
        if (userProfileData != null && !userProfileData.getVariables().getMember_uid().equals("0")) {
            // 提交数据
            String link = url.getText().toString();
            if (!link.isEmpty() && !link.startsWith("http")) {
                link = "http://" + link;
            }
            // The edit form carries only the text fields, the "subedit" flag and the form hash.
            FormBody.Builder builder = new FormBody.Builder()
                    .add("type", "text")
                    .add("title", title.getText().toString())
                    .add("text", text.getText().toString())
                    .add("url", link)
                    .add("subedit", "true")
                    .add("formhash", userProfileData.getVariables().getFormhash());
            if (imageOss != null) {
                builder.add("pic", imageOss);
            }

            // 提交发布
            Request request;
            // The mode picks the plugin id in the query, and the aid of the task being edited is
            // appended to it.
            if (mode != null && mode.equals("browse")) {
                request = new Request.Builder().url("https://portal.example/plugin.php" +
                        "?id=yz_browse:index&ac=edit" +
                        "&mobile=2" +
                        "&aid=" + strAid).post(builder.build()).build();
            } else {
                request = new Request.Builder().url("https://portal.example/plugin.php" +
                        "?id=yz_share:index&ac=edit" +
                        "&mobile=2" +
                        "&aid=" + strAid).post(builder.build()).build();
            }
            // onError re-enables the button. In onSuccess a "login" answer goes to Function.login,
            // "success" returns RESULT_OK and closes the screen, and any other value shows the
            // server's message and re-enables the button.
            HTTP.onRequest(request, new HTTP.OnCallBack() {
                @Override
                public void onError(Call call, IOException e) {
                    btnPost.setEnabled(true);
                    Toast.makeText(BrowsePostActivity.this, "修改失败：" + e.toString(), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(Call call, String json) throws IOException {
                    // JSON转数据
                    MessageEntity messageEntity = JSON.parseObject(json, MessageEntity.class);
                    if (messageEntity != null) {
                        if (messageEntity.getMessageval().equals("login")) {
                            Function.login(BrowsePostActivity.this);
                        } else {
                            Toast toast;
                            if (messageEntity.getMessageval().equals("success")) {
                                toast = Toast.makeText(BrowsePostActivity.this, "修改成功！", Toast.LENGTH_SHORT);
                                setResult(RESULT_OK);
                                finish();
                            } else {
                                toast = Toast.makeText(BrowsePostActivity.this, messageEntity.getMessagestr(), Toast.LENGTH_SHORT);
                                btnPost.setEnabled(true);
                            }
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    }
                }
            });

            // The button stays disabled until a callback re-enables it, blocking a second submit
            // while the edit is pending.
            btnPost.setEnabled(false);
            Toast.makeText(this, "任务修改中...", Toast.LENGTH_SHORT).show();
        } else {
            Function.openPattern(this);
        }
    }

    private void postAction() {
        // 判断是否已经登录
        MyApplication myApplication = (MyApplication) getApplication();
        UserProfileData userProfileData = myApplication.getUserProfileData();
        if (userProfileData != null && !userProfileData.getVariables().getMember_uid().equals("0")) {
            // 提交数据
            String link = url.getText().toString();
            if (!link.isEmpty() && !link.startsWith("http")) {
                link = "http://" + link;
            }
            // A new post also sends coinType, price and count (as "adnum") exactly as typed, plus
            // the "subpost" flag.
            FormBody.Builder builder = new FormBody.Builder()
                    .add("type", "text")
                    .add("coinType", coinType)
                    .add("title", title.getText().toString())
                    .add("text", text.getText().toString())
                    .add("url", link)
                    .add("price", price.getText().toString())
                    .add("adnum", num.getText().toString())
                    .add("subpost", "true")
                    .add("formhash", userProfileData.getVariables().getFormhash());
            if (imageOss != null) {
                builder.add("pic", imageOss);
            }

            // 提交发布
            Request request;
            if (mode != null && mode.equals("browse")) {
                request = new Request.Builder().url("https://portal.example/plugin.php" +
                        "?id=yz_browse:index&ac=post" +
                        "&mobile=2").post(builder.build()).build();
            } else {
                request = new Request.Builder().url("https://portal.example/plugin.php" +
                        "?id=yz_share:index&ac=post" +
                        "&mobile=2").post(builder.build()).build();
            }
            // Here the button is disabled before the request is issued.
            Toast.makeText(this, "任务发布中...", Toast.LENGTH_SHORT).show();
            btnPost.setEnabled(false);
            HTTP.onRequest(request, new HTTP.OnCallBack() {
                @Override
                public void onError(Call call, IOException e) {
                    Toast.makeText(BrowsePostActivity.this, "发布失败：" + e.toString(), Toast.LENGTH_SHORT).show();
                    btnPost.setEnabled(true);
                }

                @Override
                public void onSuccess(Call call, String json) throws IOException {
                    // JSON转数据
                    MessageEntity messageEntity = JSON.parseObject(json, MessageEntity.class);
                    if (messageEntity != null) {
                        if (messageEntity.getMessageval().equals("login")) {
                            Function.login(BrowsePostActivity.this);
                        } else {
                            Toast toast;
                            if (messageEntity.getMessageval().equals("success")) {
                                toast = Toast.makeText(BrowsePostActivity.this, "发布成功！", Toast.LENGTH_SHORT);
                                // The "toActivity" extra decides what follows success: "browse" or
                                // "share" opens that list screen and leaves this one open, while
                                // any other value or none returns RESULT_OK and finishes.
                                String toActivity = getIntent().getStringExtra("toActivity");
                                if (toActivity != null) {
                                    switch (toActivity) {
                                        case "browse":
                                            startActivity(new Intent(BrowsePostActivity.this, BrowseActivity.class));
                                            break;
                                        case "share":
                                            startActivity(new Intent(BrowsePostActivity.this, ShareTaskActivity.class));
                                            break;
                                        default:
                                            setResult(RESULT_OK);
                                            finish();
                                            break;
                                    }
                                } else {
                                    setResult(RESULT_OK);
                                    finish();
                                }
                            } else {
                                // A "location" answer also opens the configured address from the
                                // common data in a viewer when it is present and non-empty; the
                                // message is still shown and the button re-enabled.
                                if (messageEntity.getMessageval().equals("location")) {
                                    // 打开公共配置中的地址
                                    CommonData data = ((MyApplication) getApplication()).getCommonData();
                                    if (data != null && data.getYzUrl() != null && !data.getYzUrl().isEmpty()) {
                                        Uri uri = Uri.parse(data.getYzUrl());
                                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                        startActivity(intent);
                                    }
                                }
                                toast = Toast.makeText(BrowsePostActivity.this, messageEntity.getMessagestr(), Toast.LENGTH_SHORT);
                                btnPost.setEnabled(true);
                            }
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    }
                }
            });
        } else {
            Function.openPattern(this);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.goBack:
                finish();
                break;
            case R.id.btnPost:
                // 发布按钮
                attemptNext();
                break;
            case R.id.selectPic:
                // 选择图片
                Intent intent = new Intent(this, SelectImageActivity.class);
                // The picker always gets mode "browse", whichever kind of task is being posted.
                intent.putExtra("mode", "browse");
                // Request code 0 is the one onActivityResult matches.
                startActivityForResult(intent, 0);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only a successful result for request code 0 that carries data is handled; other results
        // change nothing.
        if (requestCode == 0 && resultCode == RESULT_OK && data != null) {
            String url = data.getStringExtra("imageUrl");
            if (url != null) {
                // imageOss and imageUri are replaced together. The server path goes into the form,
                // and the local Uri is used for the preview and the validation check.
                imageOss = data.getStringExtra("imageOss");
                imageUri = Uri.parse(url);
                try {
                    InputStream input = getContentResolver().openInputStream(imageUri);
                    // Decodes the picked image for the preview; a null bitmap shows a toast and
                    // keeps the old preview, even though imageUri already holds the new value.
                    Bitmap bitmap = BitmapFactory.decodeStream(input);
                    if (input != null) {
                        input.close();
                    }
                    if (bitmap == null) {
                        Toast.makeText(BrowsePostActivity.this, "图像没有存储到sd卡根目录", Toast.LENGTH_SHORT).show();
                    } else {
                        showPic.setImageBitmap(bitmap);
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                }
            } else {
                Toast.makeText(BrowsePostActivity.this, "图片选取失败", Toast.LENGTH_SHORT).show();
            }
        }
    }
}
