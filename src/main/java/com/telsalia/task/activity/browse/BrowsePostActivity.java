/*
 * Runs the form for publishing or editing a paid post, which is a browse ad when the "mode" extra
 * is "browse" and a share post otherwise. When "action" is "edit" it prefills title, text, link,
 * task ID and picture from a JSON extra and hides the quantity and payment rows; otherwise it
 * starts empty. Watchers on price and quantity keep the total line current, and the submit button
 * runs attemptNext, which validates and then calls postAction or editAction. The image and task
 * pickers return through onActivityResult, filling imageOss and taskID, which both submit paths
 * send only when set.
 */
package com.telsalia.task.activity.browse;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.squareup.picasso.Picasso;
import com.telsalia.task.R;
import com.telsalia.task.activity.ManageTaskActivity;
import com.telsalia.task.activity.SelectImageActivity;
import com.telsalia.task.activity.ShareTaskActivity;
import com.telsalia.task.base.ApiError;
import com.telsalia.task.base.ApiUtils;
import com.telsalia.task.base.Function;
import com.telsalia.task.base.Jump;
import com.telsalia.task.base.MyApplication;
import com.telsalia.task.data.CommonData;
import com.telsalia.task.data.ShareTaskData;
import com.telsalia.task.data.UserProfileData;
import com.telsalia.task.entity.MsgBean;
import com.telsalia.task.view.CommonToolbar;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

public class BrowsePostActivity extends AppCompatActivity implements View.OnClickListener {

    private EditText title;
    private EditText text;
    private EditText url;
    private EditText price;
    private EditText num;
    private TextView money;
    private TextView btnPost;
    private ImageView showPic;
    private TextView name;
    /**
     * Both are read once from the intent in onCreate; mode picks endpoints, hints and which JSON
     * to parse, and action picks between edit and new post in onCreate and attemptNext.
     */
    private String mode, action;
    /**
     * taskID comes from the edit JSON or the task picker, strAid only from the edit JSON for use
     * by editAction, and imageOss only from the image picker; a null value leaves the matching
     * form key unsent.
     */
    private String taskID, strAid, imageOss;
    /**
     * Payment kind sent by postAction: 1 when the payCoin radio is checked, 2 for payDiamond, and
     * 1 until the user changes the group.
     */
    private int coinType = 1;

    private Uri imageUri; //图片路径


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browse_post);
        Function.setStatusBarColor(this, "FULLSCREEN");

        CommonToolbar toolbar = (CommonToolbar) findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "");
        name = (TextView)findViewById(R.id.name);
        title = (EditText)findViewById(R.id.title);
        text = (EditText)findViewById(R.id.text);
        url = (EditText)findViewById(R.id.url);
        price = (EditText)findViewById(R.id.price);
        num = (EditText)findViewById(R.id.num);
        money = (TextView)findViewById(R.id.money);
        btnPost = (TextView)findViewById(R.id.btnPost);
        showPic = (ImageView)findViewById(R.id.showPic);

        price.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Keeps at most two digits after the point: for "1.234" the point is at index 1, 5
                // - 1 - 1 = 3 > 2, so the text becomes subSequence(0, 4) = "1.23". Calling setText
                // inside the watcher runs it again on the trimmed text, and that nested call
                // updates the total.
                if (s.toString().contains(".")) {
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0, s.toString().indexOf(".") + 2 + 1);
                        price.setText(s);
                        price.setSelection(s.length());
                    }
                }

                // A lone "." typed first becomes "0.", with the cursor placed after both
                // characters.
                if (s.toString().trim().equals(".")) {
                    s = "0" + s;
                    price.setText(s);
                    price.setSelection(2);
                }

                // A leading zero may only be followed by a point; "05" is cut back to "0" and the
                // method returns, leaving the total to the nested call that setText triggers.
                if (s.toString().startsWith("0") && s.toString().trim().length() > 1) {
                    if (!s.toString().substring(1, 2).equals(".")) {
                        price.setText(s.subSequence(0, 1));
                        price.setSelection(1);
                        return;
                    }
                }

                money.setText(getTotal());
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        // Quantity has no formatting rules; each change just recomputes the total.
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

        RadioGroup radioGroup = (RadioGroup)findViewById(R.id.payGroup);
        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                switch (checkedId) {
                    case R.id.payCoin:
                        coinType = 1;
                        break;
                    case R.id.payDiamond:
                        coinType = 2;
                        break;
                }

            }
        });

        // Only the exact value "browse" selects the ad form; null or any other value falls through
        // to the share-post title and hints.
        mode = getIntent().getStringExtra("mode");
        if (mode != null && mode.equals("browse")) {
            toolbar.setTitle("发布浏览广告");
            price.setHint("0.02元起（价格排序，可设置0.03靠前）");
            num.setHint("1000起");
        } else {
            toolbar.setTitle("转发朋友圈");
            price.setHint("0.2元起（价格排序，可设置0.3靠前）");
            num.setHint("200起");
        }

        LinearLayout numBox = (LinearLayout)findViewById(R.id.numBox);
        LinearLayout payBox = (LinearLayout)findViewById(R.id.payBox);

        // In edit mode the record comes from "browseJson" as BrowseData.DataBean for ads, or from
        // "shareJson" as ShareTaskData.ListBean otherwise. A missing extra or a null parse leaves
        // the fields empty, but the form still switches to the edit layout.
        action = getIntent().getStringExtra("action");
        if (action != null && action.equals("edit")) {
            if (mode != null && mode.equals("browse")) {
                toolbar.setTitle("修改浏览广告");
                String browseJson = getIntent().getStringExtra("browseJson");
                if (browseJson != null) {
                    BrowseData.DataBean data = JSON.parseObject(browseJson, BrowseData.DataBean.class);
                    if (data != null) {
                        strAid = data.getAid();
                        title.setText(data.getTitle());
                        title.setSelection(data.getTitle().length());
                        text.setText(data.getText());
                        url.setText(data.getUrl());
                        // A tid of "0" means no linked task, so taskID stays null and the name row
                        // keeps its layout text.
                        if (data.getTid() != null && !data.getTid().equals("0")) {
                            taskID = data.getTid();
                            name.setTextColor(Color.parseColor("#333333"));
                            name.setText("ID: " + taskID);
                        }
                        // A stored picture starting with "http" loads as given; any other value is
                        // treated as a path and appended to the file host before Picasso loads it.
                        if (data.getPic() != null && !data.getPic().isEmpty()) {
                            if (data.getPic().startsWith("http")) {
                                Picasso.with(this).load(data.getPic()).into(showPic);
                            } else {
                                Picasso.with(this).load("https://files.sample-host.example/" + data.getPic()).into(showPic);
                            }
                        }
                    }
                }
            } else {
                String shareJson = getIntent().getStringExtra("shareJson");
                if (shareJson != null) {
                    ShareTaskData.ListBean data = JSON.parseObject(shareJson, ShareTaskData.ListBean.class);
                    if (data != null) {
                        strAid = data.getAid();
                        title.setText(data.getTitle());
                        title.setSelection(data.getTitle().length());
                        text.setText(data.getText());
                        url.setText(data.getUrl());
                        if (data.getPic() != null && !data.getPic().isEmpty()) {
                            if (data.getPic().startsWith("http")) {
                                Picasso.with(this).load(data.getPic()).into(showPic);
                            } else {
                                Picasso.with(this).load("https://files.sample-host.example/" + data.getPic()).into(showPic);
                            }
                        }
                    }
                }
            }

            // The quantity and payment rows are hidden, and attemptNext skips the quantity and
            // price checks, because editAction sends none of those values.
            btnPost.setText("确认修改");
            numBox.setVisibility(View.GONE);
            payBox.setVisibility(View.GONE);
        } else {
            btnPost.setText("确认发布");
            numBox.setVisibility(View.VISIBLE);
            payBox.setVisibility(View.VISIBLE);
        }

        btnPost.setOnClickListener(this);
        LinearLayout selectTid = (LinearLayout)findViewById(R.id.selectTid);
        LinearLayout selectPic = (LinearLayout)findViewById(R.id.selectPic);
        selectTid.setOnClickListener(this);
        selectPic.setOnClickListener(this);
    }

    /**
     * Builds the total line from price times quantity, counting an empty or unparseable field as
     * 0. For price "0.02" and quantity "1000" the product is 20.0, shown as "共计 20.00 元". A total
     * of zero or less shows a plain "0" with no decimals.
     */
    private String getTotal() {
        float unit;
        try {
            unit = Float.valueOf(price.getText().toString());
        } catch (Exception e) {
            unit = 0;
        } //输入的都满足条件则计算总价
        int count;
        try {
            count = Integer.valueOf(num.getText().toString());
        } catch (Exception e) {
            count = 0;
        }
        float total = unit * count;
        if (total > 0)
            return "共计 " + String.format(Locale.CHINA,"%.2f", total) + " " + "元";
        else
            return "共计 " + "0" + "元";
    }

    private void attemptNext() {

        // Reset errors.
        num.setError(null);
        price.setError(null);
        title.setError(null);

        boolean cancel = false;
        // Each failed check overwrites focusView, so with several errors focus lands on the title
        // if it failed, else on price, else on quantity.
        View focusView = null;

        // Quantity and price are checked only for new posts; the title is required in both cases.
        if (action == null || !action.equals("edit")) {
            // Check for a valid num.
            if (TextUtils.isEmpty(num.getText().toString()) || Float.valueOf(num.getText().toString()) <= 0) {
                num.setError("数量需大于0");
                focusView = num;
                cancel = true;
            }

            if (TextUtils.isEmpty(price.getText().toString()) || Float.valueOf(price.getText().toString()) <= 0) {
                price.setError("价格需大于0");
                focusView = price;
                cancel = true;
            }
        }

        if (TextUtils.isEmpty(title.getText().toString())) {
            title.setError("标题不能为空");
            focusView = title;
            cancel = true;
        }


        if (cancel) {
            // There was an error; focus the last field marked with an error.
            focusView.requestFocus();
        } else {
            // Uses the same edit test as onCreate, so the route taken always matches the layout
            // shown.
            if (action != null && action.equals("edit"))  //修改
                editAction();
            else
                postAction();
        }
    }

    private void postAction() {
        UserProfileData data = ((MyApplication)getApplication()).getUserProfile();
        // A member_uid of "0" is treated as logged out and sent to Jump.loginVerify instead of
        // posting.
        if (data != null && !data.getVariables().getMember_uid().equals("0")) {
            // Share posts use this default endpoint; mode "browse" swaps in the browse-ad
            // endpoint, while the form fields stay the same.
            String api = "https://api.sample-host.example/plugin.php?id=yz_share:index&ac=post&mobile=2";
            if (mode != null && mode.equals("browse"))
                api = "https://api.sample-host.example/plugin.php?id=yz_api:browse&ac=post&mobile=2";
            Map<String,String> map = new HashMap<>();
            map.put("coinType", String.valueOf(coinType));
            map.put("title", title.getText().toString());
            map.put("text", text.getText().toString());
            map.put("url", url.getText().toString());
            map.put("price", price.getText().toString());
            map.put("num", num.getText().toString());
            if (taskID != null)
                map.put("tid", taskID);
            if (imageOss != null)
                map.put("pic", imageOss);

            // onBefore disables the button and shows progress text; each outcome except success
            // re-enables it with the publish label, so the user can submit again.
            ApiUtils.post(api, map, new ApiUtils.onDisposeListener() {
                @Override
                public void onSuccess(String string) {
                    MsgBean back = JSON.parseObject(string, MsgBean.class);
                    if (back.getCode().equals("success")) {
                        Toast.makeText(BrowsePostActivity.this, back.getMsg(), Toast.LENGTH_SHORT).show();
                        // After success, a "toActivity" of "browse" or "share" opens that list
                        // without finishing this screen; any other value, or none, returns
                        // RESULT_OK to the caller and closes.
                        String toActivity = getIntent().getStringExtra("toActivity");
                        if (toActivity != null) {
                            switch (toActivity) {
                                case "browse":
                                    startActivity(new Intent(BrowsePostActivity.this, BrowseListActivity.class));
                                    break;
                                case "share":
                                    startActivity(new Intent(BrowsePostActivity.this, ShareTaskActivity.class));
                                    break;
                                default:
                                    setResult(RESULT_OK);
                                    finish();
                            }
                        } else {
                            setResult(RESULT_OK);
                            finish();
                        }
                    } else if (back.getCode().equals("location")) {
                        // A "location" code shows the server message and opens the link held in
                        // the application's common data with ACTION_VIEW, but only when that data
                        // and its link holder exist.
                        Toast.makeText(BrowsePostActivity.this, back.getMsg(), Toast.LENGTH_SHORT).show();
                        CommonData commonData = ((MyApplication)getApplication()).getCommonData();
                        if (commonData != null && commonData.getTelsalia() != null) {
                            Uri uri = Uri.parse(commonData.getTelsalia().getUrl());
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        }
                        btnPost.setText("确认发布");
                        btnPost.setEnabled(true);
                    } else {
                        ApiError.showMsg(BrowsePostActivity.this, back.getCode(), back.getMsg());
                        btnPost.setText("确认发布");
                        btnPost.setEnabled(true);
                    }
                }

                @Override
                public void onFailure(int error) {
                    ApiError.showError(BrowsePostActivity.this, error);
                    btnPost.setText("确认发布");
                    btnPost.setEnabled(true);
                }

                @Override
                public void onBefore(String url) {
                    btnPost.setText("发布中...");
                    btnPost.setEnabled(false);
                }
            });
        } else {
            Jump.loginVerify(BrowsePostActivity.this);
        }

    }

    private void editAction() {
        UserProfileData data = ((MyApplication)getApplication()).getUserProfile();
        if (data != null && !data.getVariables().getMember_uid().equals("0")) {
            // The token is the MD5 of the user id, a fixed string and strAid joined in that order,
            // so it depends on strAid having been filled from the edit JSON.
            String verifyKey = Function.getMd5(data.getVariables().getMember_uid() + "TOKEN_SALT_PLACEHOLDER" + strAid);
            // The share edit URL carries aid in the query as well as in the form; the browse-ad
            // edit goes to a different host and relies on the form fields.
            String api = "https://api.sample-host.example/plugin.php?id=yz_share:index&ac=edit&mobile=2&aid=" + strAid;
            if (mode != null && mode.equals("browse"))
                api = "https://union.sample-host.example/plugin.php?id=yz_browse:index&ac=edit&appid=2&mobile=2";
            // Unlike postAction, this form carries uid, aid and token, but no price, quantity or
            // payment kind.
            Map<String,String> map = new HashMap<>();
            map.put("uid", data.getVariables().getMember_uid());
            map.put("aid", strAid);
            map.put("title", title.getText().toString());
            map.put("text", text.getText().toString());
            map.put("url", url.getText().toString());
            map.put("token", verifyKey);
            if (taskID != null)
                map.put("tid", taskID);
            if (imageOss != null)
                map.put("pic", imageOss);

            // Only the button text changes here: progress text in onBefore, and back to the edit
            // label on failure or an error code; success returns RESULT_OK and closes.
            ApiUtils.post(api, map, new ApiUtils.onDisposeListener() {
                @Override
                public void onSuccess(String string) {
                    MsgBean back = JSON.parseObject(string, MsgBean.class);
                    if (back.getCode().equals("success")) {
                        Toast.makeText(BrowsePostActivity.this, back.getMsg(), Toast.LENGTH_SHORT).show();
                        setResult(RESULT_OK);
                        finish();
                    } else {
                        ApiError.showMsg(BrowsePostActivity.this, back.getCode(), back.getMsg());
                        btnPost.setText("确认修改");
                    }
                }

                @Override
                public void onFailure(int error) {
                    ApiError.showError(BrowsePostActivity.this, error);
                    btnPost.setText("确认修改");
                }

                @Override
                public void onBefore(String url) {
                    btnPost.setText("任务修改中...");
                }
            });
        } else {
            Jump.loginVerify(BrowsePostActivity.this);
        }
    }

    @Override
    public void onClick(View v) {
        // Request code 1 is the task picker and 0 the image picker; onActivityResult branches on
        // these codes.
        switch (v.getId()) {
            case R.id.btnPost:
                attemptNext();
                break;
            case R.id.selectTid:
                Intent selectTid = new Intent(BrowsePostActivity.this, ManageTaskActivity.class);
                selectTid.putExtra("mode", "selectTask");
                selectTid.putExtra("from", "browse");
                startActivityForResult(selectTid, 1);
                break;
            case R.id.selectPic:
                Intent selectPic = new Intent(BrowsePostActivity.this, SelectImageActivity.class);
                selectPic.putExtra("mode", "browse");
                startActivityForResult(selectPic, 0);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // The image picker returns two extras: imageOss, kept as the value sent as pic, and
        // imageUrl, a URI decoded here only to preview the picture. Without imageUrl nothing is
        // stored, and a toast reports the failure.
        if (requestCode == 0 && resultCode == RESULT_OK && data != null) {
            if (data.getStringExtra("imageUrl") != null) {
                imageOss = data.getStringExtra("imageOss");
                //将选取的图片显示出来
                imageUri = Uri.parse(data.getStringExtra("imageUrl"));
                Bitmap bitmap;
                InputStream in = null;
                try {
                    in = getContentResolver().openInputStream(imageUri);
                    bitmap = BitmapFactory.decodeStream(in);
                    // decodeStream returns null for content it cannot decode; that case shows a
                    // toast and leaves the preview unchanged.
                    if (bitmap == null)
                        Toast.makeText(this, "图像没有存储到sd卡根目录", Toast.LENGTH_SHORT).show();
                    else {
                        showPic.setImageBitmap(bitmap);
                    }
                } catch (FileNotFoundException e) {
                    e.printStackTrace();
                } finally {
                    // The stream is closed in finally, so it is released whether decoding ran or
                    // opening threw.
                    if (in != null) {
                        try {
                            in.close();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                }
            } else
                Toast.makeText(this, "图片选取失败", Toast.LENGTH_SHORT).show();
        }

        // A picked task sets taskID, shows its class name and ID in the name row, and replaces any
        // typed title with the task's title.
        if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
            String taskTitle = data.getStringExtra("taskTitle");
            String className = data.getStringExtra("className");
            taskID = data.getStringExtra("taskID");
            name.setTextColor(Color.parseColor("#333333"));
            name.setText(className + "（ID: " + taskID + "）");
            title.setText(taskTitle);
        }

    }
}
