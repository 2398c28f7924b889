/*
 * Shows the management screen for one reward task, parsed from the JSON passed in the launching
 * intent. The owner can raise the places, unit reward or deposit, buy browse exposure, top
 * placement or a red packet, push or share the task, export its data, and edit it. onCreate fills
 * the views and starts a count request; the resulting string list is kept in count and read later
 * by the reward, packet and share paths. Each action opens a dialog that is built on first use and
 * reused, then sends a request and branches on the message value the server returns. Changes that
 * succeed are written into taskData and into the intent field, which is set as the activity result
 * for the caller.
 */
package com.telsalia.task.activity;

import android.animation.AnimatorInflater;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.alibaba.fastjson.JSON;
import com.squareup.picasso.Picasso;
import com.telsalia.task.R;
import com.telsalia.task.base.Function;
import com.telsalia.task.base.HTTP;
import com.telsalia.task.base.MyApplication;
import com.telsalia.task.data.CommonData;
import com.telsalia.task.data.TaskRewardData;
import com.telsalia.task.data.UserProfileData;
import com.telsalia.task.entity.MessageEntity;

import java.io.IOException;
import java.util.HashMap;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;

/**
 * Acts as the click listener for each action view registered in onCreate; onClick dispatches on
 * the view id.
 */
public class TaskManageViewActivity extends AppCompatActivity implements View.OnClickListener {
    private ImageView taskDepositIcon;
    private TextView taskIng;
    private TextView taskNum;
    private TextView taskReward;
    private Button taskLog;
    private TextView taskTitle;
    private TextView taskText;
    /**
     * Result intent handed back through setResult. addAction accumulates the addNum, addReward and
     * addDeposit extras here, so several successful changes during one visit add up instead of
     * replacing each other.
     */
    private Intent intent;
    /**
     * Created on the first showAddDialog call and reused for the count, reward and deposit
     * variants.
     */
    private AlertDialog addDialog;
    /**
     * Kept as a field so later showAddDialog calls can find and reconfigure the same child views
     * while the dialog object is reused.
     */
    private View addDialogView;
    private AlertDialog browseDialog;
    private AlertDialog packageDialog;
    private AlertDialog topDialog;
    private AlertDialog shareDialog;
    /**
     * Parsed task, changed in place after successful edits so the labels and later requests use
     * the current values.
     */
    private TaskRewardData taskData;
    /**
     * String form of the task passed to the edit screen. onActivityResult re-serializes it so the
     * next edit starts from the edited title and text.
     */
    private String taskDataJson;
    private AlertDialog confirmDialog;
    private View confirmView;
    /**
     * Reply of the count request, null until that request succeeds. From its use here: position 0
     * is a status, 1 a percentage used for the non-VIP reward fee, 2 a report count, 3 and 4 the
     * download and scheme links for sharing, and 5 the red packet fee percentage.
     */
    private List<String> count;

    /**
     * Mode sent with a red packet post. It starts as complete and only the radio group in the
     * packet dialog changes it.
     */
    private String packageMode = "complete";

    /**
     * Binds the views, fills them from the intent's task JSON, and starts the count request. The
     * banner setup depends on the application's CommonData.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_manage_view);

        Function.setStatusBarColor(this, "#7d96ff");

        AppBarLayout appBar = (AppBarLayout) findViewById(R.id.mAppBar);
        // setStateListAnimator exists only from API 21, so older devices keep the app bar's
        // default elevation.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            appBar.setStateListAnimator(AnimatorInflater.loadStateListAnimator(this,R.animator.appbar_elevation));
        }

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // The up arrow only finishes the screen. A result reaches the caller only if addAction has
        // already called setResult.
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView titleName = (TextView) findViewById(R.id.titleName);
        titleName.setText("管理中心");

        taskDepositIcon = (ImageView) findViewById(R.id.taskDepositIcon);
        taskIng = (TextView) findViewById(R.id.taskIng);
        taskNum = (TextView) findViewById(R.id.taskNum);
        taskReward = (TextView) findViewById(R.id.taskReward);
        taskLog = (Button) findViewById(R.id.taskLog);
        taskTitle = (TextView) findViewById(R.id.taskTitle);
        taskText = (TextView) findViewById(R.id.taskText);

        LinearLayout infoBox = (LinearLayout) findViewById(R.id.infoBox);
        TextView taskID = (TextView) findViewById(R.id.taskID);
        TextView taskEdit = (TextView) findViewById(R.id.taskEdit);
        TextView taskBrowse = (TextView) findViewById(R.id.taskBrowse);
        TextView taskPass = (TextView) findViewById(R.id.taskPass);
        TextView taskFailed = (TextView) findViewById(R.id.taskFailed);
        TextView taskTop = (TextView) findViewById(R.id.taskTop);
        TextView taskPackage = (TextView) findViewById(R.id.taskPackage);
        TextView taskOrder = (TextView) findViewById(R.id.taskOrder);
        TextView taskDeposit = (TextView) findViewById(R.id.taskDeposit);
        TextView taskShare = (TextView) findViewById(R.id.taskShare);
        TextView taskOutput = (TextView) findViewById(R.id.taskOutput);

        infoBox.setOnClickListener(this);
        taskEdit.setOnClickListener(this);
        taskTop.setOnClickListener(this);
        taskPackage.setOnClickListener(this);
        taskOrder.setOnClickListener(this);
        taskDeposit.setOnClickListener(this);
        taskShare.setOnClickListener(this);
        taskOutput.setOnClickListener(this);
        taskNum.setOnClickListener(this);
        taskReward.setOnClickListener(this);
        taskLog.setOnClickListener(this);

        // If the extra is missing or does not parse, taskData stays null. In that case no request
        // is started, the views keep their layout defaults, and every click only shows the failure
        // toast.
        taskDataJson = getIntent().getStringExtra("taskDataJson");
        taskData = JSON.parseObject(taskDataJson, TaskRewardData.class);

        if (taskData!=null){
            getCount();

            // Deposit is a numeric string. For example "0.5" parses to 0.5, which is above zero,
            // so the icon shows; "0" hides it.
            if (Float.valueOf(taskData.getDeposit())>0){
                taskDepositIcon.setVisibility(View.VISIBLE);
            }else{
                taskDepositIcon.setVisibility(View.GONE);
            }

            taskID.setText("[ 悬赏ID:"+taskData.getTid()+" ] ");

            taskTitle.setText(taskData.getTitle());
            taskText.setText(taskData.getText());

            // fromHtml lets one TextView hold the coloured number with its label on a line below.
            // The same pattern is used for pass, failed and in-progress counts.
            taskBrowse.setText(Html.fromHtml("<font color='#103d52'>"+taskData.getBrowse()+"</font><br><br>浏览次数"));
            taskPass.setText(Html.fromHtml("<font color='#103d52'>"+taskData.getPass()+"</font><br><br>已经通过"));
            taskFailed.setText(Html.fromHtml("<font color='#103d52'>"+taskData.getFailed()+"</font><br><br>失败次数"));

            taskIng.setText(Html.fromHtml("<font color='#103d52'>" + taskData.getIngCount() + "</font><br><br>进行当中"));
            // The remaining places and the reward sit inside clickable labels. Tapping them opens
            // the add dialog in count or reward mode.
            taskNum.setText(Html.fromHtml("剩余名额(<font color='#103d52'>"+taskData.getNum()+"个</font>)"));
            taskReward.setText(Html.fromHtml("悬赏金额(<font color='#103d52'>"+taskData.getReward()+"元</font>)"));

            // CommonData may not be loaded yet. In that case the banner keeps its layout state and
            // gets no click handler.
            final CommonData commonData = ((MyApplication) getApplication()).getCommonData();

            if (commonData!=null){
                ImageView yzBanner = (ImageView) findViewById(R.id.yzBanner);
                // The banner is shown only when an image path is present. The path is appended to
                // the site base before Picasso loads it.
                if (commonData.getYzBanner()!=null&&!commonData.getYzBanner().isEmpty()){

                    yzBanner.setVisibility(View.VISIBLE);
                    Picasso.with(this).load("https://task.rewardhub.example/"+commonData.getYzBanner()).into(yzBanner);

                }

                // A click handler is attached only when a target link exists. It opens the link in
                // whatever app handles ACTION_VIEW.
                if (commonData.getYzUrl()!=null&&!commonData.getYzUrl().isEmpty()){
                    yzBanner.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Uri uri = Uri.parse(commonData.getYzUrl());
                            Intent intent = new Intent(Intent.ACTION_VIEW,uri);
                            startActivity(intent);
                        }
                    });
                }
            }

        }

        // Created after the views are filled. Its extras are written only by addAction, and it is
        // passed only as result data, never launched.
        intent = new Intent(this,TaskManageActivity.class);

    }

    /**
     * Requests the per-task count list with a plain GET. Any successful reply replaces count, even
     * when position 0 is not success, so each later reader checks position 0 itself. A network
     * error only shows a toast and leaves count as it was, which is null on the first call.
     */
    private void getCount() {
        String URL = "https://api.rewardhub.example/plugin.php?id=yz_task:index&ac=count&mobile=2&tid="+taskData.getTid();
        Request request = new Request.Builder().url(URL).build();
        HTTP.onRequest(request, new HTTP.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                Toast.makeText(TaskManageViewActivity.this, "网络链接失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String json) throws IOException {
                count = JSON.parseArray(json,String.class);

                // On a success status, the log button shows the audit count from taskData and the
                // report count from position 2. For example, an audit count of 3 and a position 2
                // of "1" give [审核3] [举报1].
                if (count.get(0).equals("success")){
                    taskLog.setText("任务记录 [审核"+taskData.getAuditCount()+"] [举报"+count.get(2)+"]");
                }

            }
        });
    }

    /**
     * Opens the shared input dialog for TYPE_NUM, TYPE_REWARD or TYPE_DEPOSIT. The view and dialog
     * are built only on the first call. The title, tips, input type, text and enabled state are
     * reset on every call, because one EditText serves all three types.
     */
    private void showAddDialog(final String addType, final String tid){
        if (addDialog==null){
            addDialogView = View.inflate(this, R.layout.dialog_task_manage,null);
            final Button negativeButton = (Button) addDialogView.findViewById(R.id.negativeButton);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addDialog.dismiss();
                }
            });
            addDialog = new AlertDialog.Builder(TaskManageViewActivity.this)
                    .setView(addDialogView)
                    .setCancelable(false)
                    .create();
        }

        final TextView dialogTitle = (TextView) addDialogView.findViewById(R.id.dialogTitle);
        TextView auditTips = (TextView) addDialogView.findViewById(R.id.auditTips);

        // Cleared and re-enabled each time, so a disabled, pre-filled deposit field from an
        // earlier call does not carry into the count or reward variant.
        final EditText addNum = (EditText) addDialogView.findViewById(R.id.auditReason);
        addNum.setText("");
        addNum.setEnabled(true);

        switch (addType){
            case "TYPE_NUM":
                addNum.setInputType(InputType.TYPE_CLASS_NUMBER);
                dialogTitle.setText("增加数量");

                // The deposit is compared as the exact string "0". Any other text, such as "0.00",
                // adds the deposit part to the tip.
                if (taskData.getDeposit().equals("0")){
                    auditTips.setText("悬赏单价："+taskData.getMoney()+" 元");
                }else{
                    auditTips.setText("悬赏单价："+taskData.getMoney()+" 元 + 保证金："+taskData.getDeposit()+" 元");
                }

                addNum.setHint("请输入增加悬赏数量(5个起)");
                break;
            case "TYPE_REWARD":
                // Reward input accepts a decimal unit amount; the count and deposit variants
                // accept digits only.
                addNum.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL|InputType.TYPE_CLASS_NUMBER);
                dialogTitle.setText("增加赏金");
                auditTips.setText("剩余数量："+taskData.getNum()+" 个");
                addNum.setHint("请输入增加悬赏单价(0.2元/个起)");
                break;
            case "TYPE_DEPOSIT":
                addNum.setInputType(InputType.TYPE_CLASS_NUMBER);
                dialogTitle.setText("保证金额");
                auditTips.setText(Html.fromHtml("悬赏数量："+taskData.getNum()+"</font>个"));

                // Once a deposit is paid, the field shows the paid amount and is disabled. The
                // positive button then only closes the dialog.
                if (Float.valueOf(taskData.getDeposit())>0){
                    addNum.setText("已交纳保证金 "+taskData.getDeposit()+"元 / 个");
                    addNum.setEnabled(false);
                }else{
                    addNum.setHint("请输入任务投资金额");
                }

                break;
        }

        Button positiveButton = (Button) addDialogView.findViewById(R.id.positiveButton);
        // The listener is replaced on every call so that it captures this call's addType and tid.
        // Otherwise it would keep those of the first opening.
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addNum.setError(null);

                // Empty input is rejected in place. A paid-deposit field holds its display text,
                // so it is never empty and reaches the dismiss branch below.
                if (addNum.getText().toString().isEmpty()){
                    addNum.setError("数据不能为空");
                    addNum.requestFocus();
                }else {

                    if (addType.equals("TYPE_DEPOSIT")&&Float.valueOf(taskData.getDeposit())>0){
                        addDialog.dismiss();
                    }else if (addType.equals("TYPE_REWARD")&&count==null&&!"1".equals(taskData.getViper())&&!"2".equals(taskData.getViper())){
                        getCount();
                        Toast.makeText(TaskManageViewActivity.this, "数据加载中...", Toast.LENGTH_SHORT).show();
                    }else{
                        addAction(tid,addNum.getText().toString(),addType);
                    }

                }
            }
        });

        addDialog.show();

    }

    /**
     * Posts the entered value to the add endpoint for addType, with the form hash from the stored
     * user profile. Without a profile it hands off to Function.openPattern and sends nothing. The
     * text is posted as typed; it is parsed only after the server reports success.
     */
    private void addAction(String tid, final String num, final String addType) {
        UserProfileData profileData = ((MyApplication) getApplication()).getUserProfileData();

        if (profileData==null){
            Function.openPattern(TaskManageViewActivity.this);
        }else{
            Request request = null;
            switch (addType){
                // Each type sends its own value field and its own sub flag set to true, next to
                // the shared formhash.
                case "TYPE_NUM":
                    FormBody formBody3 = new FormBody.Builder()
                            .add("num",num)
                            .add("formhash",profileData.getVariables().getFormhash())
                            .add("subnum","true")
                            .build();
                    request = new Request.Builder()
                            .url("https://api.rewardhub.example/plugin.php?id=yz_task:admin&ac=addNum&mobile=2&tid="+tid)
                            .post(formBody3)
                            .build();
                    break;
                case "TYPE_REWARD":
                    FormBody formBody2 = new FormBody.Builder()
                            .add("reward",num)
                            .add("formhash",profileData.getVariables().getFormhash())
                            .add("subreward","true")
                            .build();
                    request = new Request.Builder()
                            .url("https://api.rewardhub.example/plugin.php?id=yz_task:admin&ac=addReward&mobile=2&tid="+tid)
                            .post(formBody2)
                            .build();
                    break;
                case "TYPE_DEPOSIT":
                    FormBody formBody = new FormBody.Builder()
                            .add("deposit",num)
                            .add("formhash",profileData.getVariables().getFormhash())
                            .add("subdeposit","true")
                            .build();
                    request = new Request.Builder()
                            .url("https://api.rewardhub.example/plugin.php?id=yz_task:admin&ac=addDeposit&mobile=2&tid="+tid)
                            .post(formBody)
                            .build();
                    break;
            }

            HTTP.onRequest(request, new HTTP.OnCallBack() {
                @Override
                public void onError(Call call, IOException e) {
                    Toast.makeText(TaskManageViewActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(Call call, String json2) throws IOException {
                    MessageEntity message = JSON.parseObject(json2,MessageEntity.class);

                    // A login value hands off to Function.login with no toast. Any other value
                    // ends in the centered toast below with the server's text.
                    if (message.getMessageval().equals("login")){
                        Function.login(TaskManageViewActivity.this);
                    }else{

                        if (message.getMessageval().equals("success")){

                            switch (addType){
                                case "TYPE_NUM":
                                    // Adds the entered count to the remaining places. For example,
                                    // 12 remaining plus 5 gives 17, which is stored in taskData
                                    // and shown in the label.
                                    int newNum = Integer.valueOf(taskData.getNum())+Integer.valueOf(num);
                                    taskData.setNum(String.valueOf(newNum));
                                    taskNum.setText(Html.fromHtml("剩余名额(<font color='#103d52'>"+newNum +"个</font>)"));
                                    // Accumulates across successes. With no earlier extra the base
                                    // is 0, so adding 5 and then 3 leaves addNum as "8" for the
                                    // caller.
                                    String prevNum = intent.getStringExtra("addNum");
                                    intent.putExtra("addNum",String.valueOf((prevNum==null?0:Integer.valueOf(prevNum))+Integer.valueOf(num)));
                                    break;
                                case "TYPE_REWARD":
                                    float rewardFee;
                                    // The amount credited is the entered unit amount minus a fee:
                                    // viper "2" keeps 90 percent, viper "1" keeps 88, and others
                                    // keep the percentage at count position 1. With 1.0 entered
                                    // these give 0.9, 0.88, or 0.85 when position 1 is "85".
                                    // Multiplying the float first makes the division by 100
                                    // floating, not integer.
                                    switch (taskData.getViper()){
                                        case "2":
                                            rewardFee = Float.valueOf(num) * 90 / 100;
                                            break;
                                        case "1":
                                            rewardFee = Float.valueOf(num) * 88 / 100;
                                            break;
                                        default:
                                            rewardFee = Float.valueOf(num) * Integer.valueOf(count.get(1)) / 100f;
                                            break;
                                    }

                                    // Float sum of all credited amounts in this visit. For
                                    // example, 0.5 and then 0.25 leaves "0.75"; other amounts can
                                    // show float rounding digits.
                                    String prevReward = intent.getStringExtra("addReward");
                                    intent.putExtra("addReward",String.valueOf((prevReward==null?0f:Float.valueOf(prevReward)) + rewardFee));
                                    // The shown reward grows by the credited amount, not by the
                                    // raw input. For example, "2.0" plus a 0.9 credit shows 2.9.
                                    float newReward = Float.valueOf(taskData.getReward()) + rewardFee;
                                    taskData.setReward(String.valueOf(newReward));
                                    taskReward.setText(Html.fromHtml("悬赏金额(<font color='#103d52'>"+newReward+"元</font>)"));
                                    break;
                                case "TYPE_DEPOSIT":
                                    taskDepositIcon.setVisibility(View.VISIBLE);
                                    // A deposit replaces the old value instead of adding to it.
                                    // The icon appears and the extra holds the latest amount.
                                    taskData.setDeposit(num);
                                    intent.putExtra("addDeposit",num);
                                    break;
                            }

                            // Set after each success, so the caller gets the accumulated extras
                            // however the screen is later closed.
                            setResult(RESULT_OK,intent);

                            // The dialog closes only on success. After a failure it stays open
                            // with the input so the user can correct it while the toast explains
                            // why.
                            addDialog.dismiss();
                        }

                        Toast toast = Toast.makeText(TaskManageViewActivity.this, message.getMessagestr(), Toast.LENGTH_LONG);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }
            });
        }
    }


    /**
     * Builds, on first use, a confirm-only dialog with the input hidden and a fixed price tip. The
     * positive button calls addBrowseAction and stays open until that succeeds.
     */
    private void showAddBrowseDialog(){
        if (browseDialog==null){
            View browseView = View.inflate(this, R.layout.dialog_task_manage,null);
            Button negativeButton = (Button) browseView.findViewById(R.id.negativeButton);
            Button positiveButton = (Button) browseView.findViewById(R.id.positiveButton);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    browseDialog.dismiss();
                }
            });

            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addBrowseAction();
                }
            });

            TextView dialogTitle = (TextView) browseView.findViewById(R.id.dialogTitle);
            TextView auditTips = (TextView) browseView.findViewById(R.id.auditTips);

            EditText addNum = (EditText) browseView.findViewById(R.id.auditReason);
            addNum.setVisibility(View.GONE);

            dialogTitle.setText("浏览曝光");
            auditTips.setText("价格数量：10元 / 500次浏览");

            browseDialog = new AlertDialog.Builder(this)
                    .setView(browseView)
                    .setCancelable(false)
                    .create();

        }
        browseDialog.show();
    }

    /**
     * Posts the task title and text as a text browse ad for a fixed 500 views, sending the task id
     * both as the url field and as tid. Without a profile it defers to Function.openPattern. On
     * success it closes the dialog and opens BrowseActivity.
     */
    private void addBrowseAction(){
        UserProfileData profileData = ((MyApplication) getApplication()).getUserProfileData();
        if (profileData==null){
            Function.openPattern(TaskManageViewActivity.this);
        }else{
            FormBody formBody = new FormBody.Builder()
                    .add("title",taskData.getTitle())
                    .add("text",taskData.getText())
                    .add("url",taskData.getTid())
                    .add("type","txt")
                    .add("adnum","500")
                    .add("tid",taskData.getTid())
                    .add("formhash",profileData.getVariables().getFormhash())
                    .add("subpost","true")
                    .build();
            String URL = "https://task.rewardhub.example/plugin.php?id=yz_browse:index&ac=post&mobile=2&type=txt";
            Request request = new Request.Builder().url(URL).post(formBody).build();
            HTTP.onRequest(request, new HTTP.OnCallBack() {
                @Override
                public void onError(Call call, IOException e) {
                    Toast.makeText(TaskManageViewActivity.this, "网络链接失败"+e.toString(), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(Call call, String json) throws IOException {
                    MessageEntity message = JSON.parseObject(json,MessageEntity.class);

                    if (message.getMessageval().equals("login")){
                        Function.login(TaskManageViewActivity.this);
                    }else{
                        // Every non-login reply shows its server text. Only a success value also
                        // closes the dialog and moves on.
                        Toast toast = Toast.makeText(TaskManageViewActivity.this, message.getMessagestr(), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();

                        if (message.getMessageval().equals("success")) {

                            browseDialog.dismiss();

                            Intent intent = new Intent(TaskManageViewActivity.this, BrowseActivity.class);
                            startActivity(intent);
                        }

                    }
                }
            });
        }
    }

    /**
     * Builds the red packet dialog on first use only. The fee tip reads count position 5 only if
     * count had already succeeded by then, otherwise it shows a fixed 5 percent. The count hint is
     * also fixed from the remaining places at that moment.
     */
    private void showPackageDialog(){
        if (packageDialog==null){
            View packageView = View.inflate(this,R.layout.dialog_task_package,null);

            final EditText packageMoney = (EditText) packageView.findViewById(R.id.packageMoney);
            final EditText packageNum = (EditText) packageView.findViewById(R.id.packageNum);
            TextView packageFax = (TextView) packageView.findViewById(R.id.packageFax);
            if (count!=null&&count.get(0).equals("success")){
                packageFax.setText("红包金额的"+count.get(5)+"%，最低1元");
            }else{
                packageFax.setText("红包金额的5%，最低1元");
            }


            Button negativeButton = (Button) packageView.findViewById(R.id.negativeButton);
            Button positiveButton = (Button) packageView.findViewById(R.id.positiveButton);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    packageDialog.dismiss();
                }
            });

            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    packageMoney.setError(null);
                    packageNum.setError(null);

                    // Both fields are checked on every press so both can show errors at once.
                    // focusView ends on the last failing field, which is the count field when both
                    // fail.
                    boolean cancel = false;
                    View focusView = null;

                    if (TextUtils.isEmpty(packageMoney.getText().toString())) {
                        packageMoney.setError("红包金额不能为空");
                        cancel = true;
                        focusView = packageMoney;
                    }else{
                        int money = 0;

                        // Text that is not an integer, such as "12.5", leaves money at 0. It then
                        // fails the 10 yuan minimum with the same message as a low amount.
                        try {
                            money = Integer.valueOf(packageMoney.getText().toString());
                        } catch (Exception e){

                        }

                        if (money<10){
                            packageMoney.setError("红包金额最少10元");
                            cancel = true;
                            focusView = packageMoney;
                        }

                    }

                    if (TextUtils.isEmpty(packageNum.getText().toString())) {
                        packageNum.setError("红包数量不能为空");
                        cancel = true;
                        focusView = packageNum;
                    }else{
                        int num = 0;
                        try {
                            // Text that is not an integer leaves num at 0, which passes the
                            // upper-bound check below.
                            num = Integer.valueOf(packageNum.getText().toString());
                        } catch (Exception e){

                        }

                        // The entered count is compared with the remaining places. The message
                        // names 200 when more than 200 remain, otherwise the remaining number. For
                        // example, 150 remaining and 160 entered gives the 150 message.
                        if (num>Integer.valueOf(taskData.getNum())){
                            if (Integer.valueOf(taskData.getNum())>200){
                                packageNum.setError("红包数量最多200个");
                            }else{
                                packageNum.setError("红包数量最多"+taskData.getNum()+"个");
                            }
                            cancel = true;
                            focusView = packageNum;
                        }
                    }

                    if (cancel) {
                        focusView.requestFocus();
                    }else{
                        // Both values are posted as the raw input strings, not the parsed
                        // integers.
                        packagePostAction(packageMoney.getText().toString(),packageNum.getText().toString());
                    }
                }
            });

            RadioGroup modeGroup = (RadioGroup) packageView.findViewById(R.id.modeGroup);
            // Writes the activity-level packageMode, which packagePostAction reads when it builds
            // the form. The choice therefore persists across openings of the cached dialog.
            modeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (checkedId){
                        case R.id.completeMode:
                            packageMode = "complete";
                            break;
                        case R.id.shareMode:
                            packageMode = "share";
                            break;
                    }
                }
            });

            // Same cap rule as the validation message: hint shows 200 when more than 200 places
            // remain, else the remaining count.
            if (Integer.valueOf(taskData.getNum())>200){
                packageNum.setHint("最多200个红包");
            }else{
                packageNum.setHint("最多"+taskData.getNum()+"个红包");
            }

            packageDialog = new AlertDialog.Builder(this)
                    .setView(packageView)
                    .setCancelable(false)
                    .create();
        }
        packageDialog.show();
    }

    /**
     * Posts money, count, mode, task id and title with a fixed version field and the profile's
     * form hash. Without a profile it defers to Function.openPattern. On success it closes the
     * dialog and opens PackageActivity; any non-login reply is toasted.
     */
    private void packagePostAction(String money, String num) {
        UserProfileData profileData = ((MyApplication) getApplication()).getUserProfileData();
        if (profileData==null){
            Function.openPattern(TaskManageViewActivity.this);
        }else{
            FormBody formBody = new FormBody.Builder()
                    .add("version","3.0")
                    .add("money",money)
                    .add("num",num)
                    .add("mode",packageMode)
                    .add("taskId",taskData.getTid())
                    .add("taskTitle",taskData.getTitle())
                    .add("formhash",profileData.getVariables().getFormhash())
                    .add("subPost","true")
                    .build();
            String URL = "https://api.rewardhub.example/plugin.php?id=yz_clock:package&ac=post&mobile=2";
            Request request = new Request.Builder().url(URL).post(formBody).build();
            HTTP.onRequest(request, new HTTP.OnCallBack() {
                @Override
                public void onError(Call call, IOException e) {
                    Toast.makeText(TaskManageViewActivity.this, "网络链接失败"+e.toString(), Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(Call call, String json) throws IOException {
                    MessageEntity message = JSON.parseObject(json,MessageEntity.class);

                    if (message.getMessageval().equals("login")){
                        Function.login(TaskManageViewActivity.this);
                    }else{
                        Toast toast = Toast.makeText(TaskManageViewActivity.this, message.getMessagestr(), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();

                        if (message.getMessageval().equals("success")) {

                            packageDialog.dismiss();

                            Intent intent = new Intent(TaskManageViewActivity.this,PackageActivity.class);
                            startActivity(intent);
                        }

                    }
                }
            });
        }
    }

    /**
     * Builds, on first use, a confirm-only dialog with the input hidden and the pricing and
     * placement notes as its tip. The positive button calls toTopAction.
     */
    private void showTopDialog(){
        if (topDialog==null){
            View topView = View.inflate(this,R.layout.dialog_task_manage,null);
            Button negativeButton = (Button) topView.findViewById(R.id.negativeButton);
            Button positiveButton = (Button) topView.findViewById(R.id.positiveButton);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    topDialog.dismiss();
                }
            });
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    toTopAction();
                }
            });

            TextView dialogTitle = (TextView) topView.findViewById(R.id.dialogTitle);
            TextView auditTips = (TextView) topView.findViewById(R.id.auditTips);

            EditText addNum = (EditText) topView.findViewById(R.id.auditReason);
            addNum.setVisibility(View.GONE);

            dialogTitle.setText("首页推荐 [ 首页，关注 ]");
            auditTips.setText("价格时间：10元 / 1次（VIP：5元 / 次）。\n\n首页推荐：即时更新，下拉刷新后可查看。\n\n关注推荐：无关注任务时，关注大厅推荐。");

            topDialog = new AlertDialog.Builder(this)
                    .setView(topView)
                    .setCancelable(false)
                    .create();
        }
        topDialog.show();
    }

    /**
     * Sends a plain GET carrying only the task id, with no form fields. A success value closes the
     * dialog; any non-login reply shows the server text.
     */
    private void toTopAction() {
        String URL = "https://api.rewardhub.example/plugin.php?id=yz_task:admin&ac=top&mobile=2&tid="+taskData.getTid();
        Request request = new Request.Builder().url(URL).build();
        HTTP.onRequest(request, new HTTP.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                Toast.makeText(TaskManageViewActivity.this, "网络链接失败！", Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onSuccess(Call call, String json) throws IOException {
                MessageEntity message = JSON.parseObject(json,MessageEntity.class);
                if (message.getMessageval().equals("login")){
                    Function.login(TaskManageViewActivity.this);
                }else{
                    if (message.getMessageval().equals("success")){
                        topDialog.dismiss();
                    }

                    Toast.makeText(TaskManageViewActivity.this, message.getMessagestr(), Toast.LENGTH_SHORT).show();
                }
            }
        });

    }


    /**
     * Builds the share sheet on first use and shows it on every call. The shop, WeChat friends and
     * QQ friends entries are made visible here. Shop pushes the task through PostFollowTask; each
     * platform entry passes its ShareSDK platform to showShare.
     */
    private void showShareDialog(){
        if (shareDialog==null){
            View shareView = View.inflate(this,R.layout.dialog_share_task,null);
            TextView btnCancel = (TextView) shareView.findViewById(R.id.btnCancel);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareDialog.dismiss();
                }
            });

            TextView title = (TextView) shareView.findViewById(R.id.title);
            LinearLayout shop = (LinearLayout) shareView.findViewById(R.id.shop);
            LinearLayout weChatFriends = (LinearLayout) shareView.findViewById(R.id.weChatFriends);
            LinearLayout QQFriends = (LinearLayout) shareView.findViewById(R.id.QQFriends);
            LinearLayout weChatMoments = (LinearLayout) shareView.findViewById(R.id.weChatMoments);
            LinearLayout QQZone = (LinearLayout) shareView.findViewById(R.id.QQZone);

            title.setText("推 送 到");
            shop.setVisibility(View.VISIBLE);
            weChatFriends.setVisibility(View.VISIBLE);
            QQFriends.setVisibility(View.VISIBLE);

            shop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PostFollowTask();
                }
            });

            weChatFriends.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showShare(ShareSDK.getPlatform(Wechat.NAME));
                }
            });

            QQFriends.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showShare(ShareSDK.getPlatform(QQ.NAME));
                }
            });

            weChatMoments.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showShare(ShareSDK.getPlatform(WechatMoments.NAME));
                }
            });

            QQZone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showShare(ShareSDK.getPlatform(QZone.NAME));
                }
            });

            shareDialog = new AlertDialog.Builder(TaskManageViewActivity.this)
                    .setView(shareView)
                    .setCancelable(false)
                    .create();
        }
        shareDialog.show();

        // Runs on every opening, after show.
        Function.dialogFullWidth(this,shareDialog);

    }

    /**
     * Pushes the task as a new thread to a fixed forum id, with dynamic and feed flags set. It
     * does nothing without a task, a profile, or a signed-in member id other than "0". The reply
     * is parsed as UserProfileData, and its message carries the outcome.
     */
    private void PostFollowTask() {
        if (taskData!=null){
            UserProfileData profileData = ((MyApplication) getApplication()).getUserProfileData();
            if (profileData!=null&&!profileData.getVariables().getMember_uid().equals("0")){
                FormBody formBody = new FormBody.Builder()
                        .add("op","newthread")
                        .add("taskid",taskData.getTid())
                        .add("syncbbs","1")
                        .add("fid","45")
                        .add("adddynamic","1")
                        .add("addfeed","1")
                        .add("topicsubmit","true")
                        .add("formhash",profileData.getVariables().getFormhash())
                        .build();
                String URL = "https://api.rewardhub.example/api/mobile/index.php?version=5&module=followaction";
                Request request = new Request.Builder().url(URL).post(formBody).build();
                HTTP.onRequest(request, new HTTP.OnCallBack() {
                    @Override
                    public void onError(Call call, IOException e) {
                        Toast.makeText(TaskManageViewActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(Call call, String json) throws IOException {
                        Log.d("tag", "onSuccess: message2"+json);
                        UserProfileData data = JSON.parseObject(json,UserProfileData.class);

                        // Only this value counts as success. Its server text is replaced by a
                        // local success text, and only then is the share sheet closed; other
                        // replies toast the server text and leave the sheet open.
                        if (data.getMessage().getMessageval().equals("post_newthread_succeed")) {
                            data.getMessage().setMessagestr("推送成功！");
                            shareDialog.dismiss();
                        }

                        Toast toast = Toast.makeText(TaskManageViewActivity.this, data.getMessage().getMessagestr(), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();


                    }
                });
            }
        }
    }

    //分享
    private void showShare(Platform platform) {

        // Title and text are built from the current reward and task id and reused for every
        // platform. The task id lets a receiver search the task in the app.
        String weChatTitle = taskData.getReward() + "元悬赏任务，赏金立即可提现！";
        String weChatText = "下载" +getResources().getString(R.string.app_name)+ "APP，搜索任务ID："+taskData.getTid()+"。完成任务即可获得！";

        String downURL;
        String schemeURL;

        // Share links come from count positions 3 and 4 once count has succeeded. Otherwise the
        // download page is used for both. The task id is appended to the scheme link in either
        // case.
        if (count!=null&&count.get(0).equals("success")){
            downURL = count.get(3);
            schemeURL = count.get(4) + "&taskid="+taskData.getTid();
        }else {
            downURL = "https://api.rewardhub.example/plugin.php?id=yz_base:download";
            schemeURL = "https://api.rewardhub.example/plugin.php?id=yz_base:download"
                    +"&taskid="+taskData.getTid();
        }

        Log.d("tag", "DownUrl: " + downURL);
        Log.d("tag", "SchemeUrl: " + schemeURL);

        Platform.ShareParams sp = new Platform.ShareParams();
        // WeChat friends and moments share a web page pointing at the download link. QQ uses the
        // scheme link as the title link, and QZone also sets the site name and site link to it.
        switch (platform.getName()){
            case WechatMoments.NAME:
            case Wechat.NAME:
                Toast.makeText(this, "正在调用微信，请稍候...", Toast.LENGTH_SHORT).show();
                Log.d("tag", "showShare: Wechat");
                sp.setShareType(Platform.SHARE_WEBPAGE);
                sp.setTitle(weChatTitle);
                sp.setText(weChatText);
                sp.setImageUrl("https://task.rewardhub.example/source/plugin/yz_base/images/app/ic_launcher.png");
                sp.setUrl(downURL);
                break;

            case QQ.NAME:
                Toast.makeText(this, "正在调用QQ，请稍候...", Toast.LENGTH_SHORT).show();
                sp.setTitle(weChatTitle);
                sp.setTitleUrl(schemeURL); // 标题的超链接
                sp.setText(weChatText);
                sp.setImageUrl("https://task.rewardhub.example/source/plugin/yz_base/images/app/ic_launcher.png");
                break;

            case QZone.NAME:
                Toast.makeText(this, "正在调用QQ，请稍候...", Toast.LENGTH_SHORT).show();
                sp.setTitle(weChatTitle);
                sp.setTitleUrl(schemeURL); // 标题的超链接
                sp.setText(weChatText);
                sp.setImageUrl("https://task.rewardhub.example/source/plugin/yz_base/images/app/ic_launcher.png");
                sp.setSite(getResources().getString(R.string.app_name));
                sp.setSiteUrl(schemeURL);
                break;
        }

        // The listener is set before share is called. Completion closes the sheet and calls
        // refreshTask. Cancel also closes it, while an error leaves it open so another platform
        // can be tried.
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                Log.d("tag", "onComplete: weChat share success");
                Toast.makeText(TaskManageViewActivity.this, "分享完成！", Toast.LENGTH_SHORT).show();
                shareDialog.dismiss();
                refreshTask(taskData.getTid());
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                Log.d("tag", "onComplete: weChat share error"+throwable.toString());
                Toast.makeText(TaskManageViewActivity.this, "分享失败了", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(Platform platform, int i) {
                Log.d("tag", "onComplete: weChat share cancel");
                Toast.makeText(TaskManageViewActivity.this, "分享取消了", Toast.LENGTH_SHORT).show();
                shareDialog.dismiss();
            }
        });
        // 执行分享
        platform.share(sp);

    }

    //分享任务刷新
    private void refreshTask(String tid) {
        // Sends a GET for the shared task. Only a success reply shows a toast; other values and
        // network errors pass without notice.
        String URL = "https://api.rewardhub.example/plugin.php?id=yz_task:admin&ac=refresh&mobile=2&tid="+tid;
        Request request = new Request.Builder().url(URL).build();
        HTTP.onRequest(request, new HTTP.OnCallBack() {
            @Override
            public void onSuccess(Call call, String json) throws IOException {
                MessageEntity message = JSON.parseObject(json,MessageEntity.class);
                if (message.getMessageval().equals("success")){
                    Toast toast = Toast.makeText(TaskManageViewActivity.this, message.getMessagestr(), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
            @Override
            public void onError(Call call, IOException e) {}
        });
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds the rule menu whose items onOptionsItemSelected maps to rule pages.
        getMenuInflater().inflate(R.menu.task_rule, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Without CommonData the menu only shows a loading toast. An item outside the three rule
        // ids keeps an empty path and the default title, so the browser opens the bare site base.
        final CommonData commonData = ((MyApplication) getApplication()).getCommonData();
        if (commonData!=null){
            String url = "";
            String ruleTitle = "其 它";

            switch (item.getItemId()){
                case R.id.ruleJoin:
                    url = commonData.getCommonUrl().getRuleJoin();
                    ruleTitle = "接单规则";
                    break;
                case R.id.rulePost:
                    url = commonData.getCommonUrl().getRulePost();
                    ruleTitle = "发布规则";
                    break;
                case R.id.ruleCredit:
                    url = commonData.getCommonUrl().getRuleCredit();
                    ruleTitle = "信誉规则";
                    break;
            }

            Intent intent = new Intent(this, WebBrowserActivity.class);
            intent.putExtra("browserType","default");
            intent.putExtra("browserTitle",ruleTitle);
            intent.putExtra("browserAddress","https://task.rewardhub.example/"+url);
            startActivity(intent);
        }else {
            Toast.makeText(this, "菜单数据加载中...", Toast.LENGTH_SHORT).show();
        }
        return true;
    }

    /**
     * Builds the confirm dialog once, with its pay tips section hidden. The HTML content is
     * replaced on every call, and the positive button only closes the dialog.
     */
    private void showConfirmDialog(String content){
        if (confirmDialog==null){
            confirmView = View.inflate(this, R.layout.common_dialog_confirm, null);

            TextView negativeButton = (TextView) confirmView.findViewById(R.id.negativeButton);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDialog.dismiss();
                }
            });

            LinearLayout payTips = (LinearLayout) confirmView.findViewById(R.id.payTips);
            payTips.setVisibility(View.GONE);

            confirmDialog = new AlertDialog.Builder(TaskManageViewActivity.this)
                    .setView(confirmView)
                    .setCancelable(false)
                    .create();
        }
        TextView dialogContent = (TextView) confirmView.findViewById(R.id.dialogContent);
        dialogContent.setText(Html.fromHtml(content));

        TextView positiveButton = (TextView) confirmView.findViewById(R.id.positiveButton);
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
            }
        });

        confirmDialog.show();
    }

    /**
     * All actions require a parsed task; otherwise only a failure toast is shown. The edit action
     * is the only one started for a result.
     */
    @Override
    public void onClick(View v) {
        if (taskData!=null){
            Intent intent;
            switch (v.getId()){
                case R.id.taskEdit:
                    intent = new Intent(this,TaskEditBaseActivity.class);
                    intent.putExtra("taskDataJson",taskDataJson);
                    // Request code 0 is the case that onActivityResult handles.
                    startActivityForResult(intent,0);
                    break;
                case R.id.infoBox:
                    intent = new Intent(this,TaskViewActivity.class);
                    intent.putExtra("tid",taskData.getTid());
                    startActivity(intent);
                    break;
                case R.id.taskTop:
                    showTopDialog();
                    break;
                case R.id.taskPackage:
                    showPackageDialog();
                    break;
                case R.id.taskOrder:
                    showAddBrowseDialog();
                    break;
                case R.id.taskLog:
                    intent = new Intent(this,TaskAuditLogActivity.class);
                    intent.putExtra("tid",taskData.getTid());
                    startActivity(intent);
                    break;
                case R.id.taskDeposit:
                    showAddDialog("TYPE_DEPOSIT",taskData.getTid());
                    break;
                case R.id.taskShare:
                    showShareDialog();
                    break;
                case R.id.taskOutput:
                    // Copies the export link to the clipboard and also opens the same link through
                    // ACTION_VIEW.
                    ClipboardManager cm = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
                    ClipData mClipData = ClipData.newPlainText("tag","https://task.rewardhub.example/plugin.php?id=yz_task:admin&ac=export&tid="+taskData.getTid());
                    cm.setPrimaryClip(mClipData);
                    Toast.makeText(this, "数据链接已复制到粘贴板！", Toast.LENGTH_SHORT).show();

                    Uri uri = Uri.parse("https://task.rewardhub.example/plugin.php?id=yz_task:admin&ac=export&tid="+taskData.getTid());
                    Intent intent2 = new Intent(Intent.ACTION_VIEW,uri);
                    startActivity(intent2);
                    break;
                case R.id.taskNum:
                    showAddDialog("TYPE_NUM",taskData.getTid());
                    break;
                case R.id.taskReward:
                    showAddDialog("TYPE_REWARD",taskData.getTid());
                    break;
                default:
                    break;
            }
        }else{
            Toast.makeText(this, "任务信息获取失败！", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only request 0 from the edit screen is handled. A title or text extra that is null
        // leaves the current value. taskDataJson is re-serialized so the next edit starts from the
        // updated task.
        switch (requestCode) {
            case 0:
                if (resultCode == RESULT_OK && data != null){
                    String title = data.getStringExtra("title");
                    String text = data.getStringExtra("text");

                    if (title!=null){
                       taskTitle.setText(title);
                       taskData.setTitle(title);
                    }

                    if (text!=null) {
                       taskText.setText(text);
                       taskData.setText(text);
                    }
                    taskDataJson = JSON.toJSONString(taskData);
                }
                break;
            default:
        }
    }
}
