/*
 * Runs the management screen for one published reward task, built from a TaskRewardData parsed out
 * of the "taskDataJson" intent extra. The owner can raise the slot count, the reward or the
 * deposit, buy exposure, post a red packet, pin the task, share it, or export its data. onCreate
 * fills the header and counters and starts getCount; after that, most actions go through onClick,
 * which opens a dialog (built on first use) or another activity. Confirm buttons post to the
 * server through ApiUtils, and on a "success" messageval they update taskData, the on-screen
 * labels and the result intent handed back with setResult. The string list fetched by getCount is
 * shared state: reward raises, the red-packet tax text and the share links all read fixed indexes
 * from it.
 */
package com.telsalia.task.activity;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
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
import com.qq.e.o.ads.v2.ads.video.RewardVideoAD;
import com.qq.e.o.ads.v2.ads.video.RewardVideoADListener;
import com.qq.e.o.ads.v2.error.AdError;
import com.squareup.picasso.Picasso;
import com.telsalia.task.R;
import com.telsalia.task.activity.browse.BrowseListActivity;
import com.telsalia.task.activity.packet.PackageActivity;
import com.telsalia.task.activity.tasklist.TaskForumActivity;
import com.telsalia.task.base.ApiError;
import com.telsalia.task.base.ApiUtils;
import com.telsalia.task.base.Function;
import com.telsalia.task.base.Jump;
import com.telsalia.task.base.MyApplication;
import com.telsalia.task.data.CommonData;
import com.telsalia.task.data.TaskRewardData;
import com.telsalia.task.data.UserProfileData;
import com.telsalia.task.entity.MessageEntity;
import com.telsalia.task.entity.MsgBean;
import com.telsalia.task.view.CommonToolbar;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Acts as the click listener for every counter and action view wired in onCreate, and as the
 * listener for its own RewardVideoAD. That is why the ad callbacks and onClick live on the
 * activity itself.
 */
public class ManageViewActivity extends AppCompatActivity implements View.OnClickListener, RewardVideoADListener {
    /**
     * Marks a task that holds a deposit. onCreate shows it when the deposit parses above zero, and
     * a successful deposit payment turns it on later.
     */
    private ImageView taskDepositIcon;
    private TextView taskTitle;
    private TextView taskNum;
    private TextView taskReward;
    private TextView taskLog;
    /**
     * One dialog shared by the number, reward and deposit raises. It is built once, and
     * showAddDialog re-titles it and rewires its confirm button on every call.
     */
    private AlertDialog addDialog;
    private AlertDialog browseDialog;
    private AlertDialog packageDialog;
    private AlertDialog topDialog;
    private AlertDialog shareDialog;
    /**
     * Root of the shared add dialog, kept so that later calls can find its title, tips, input and
     * button views again without inflating a new layout.
     */
    private View addDialogView;
    /**
     * Confirm button of the exposure dialog. It is kept as a field so the addBrowseAction
     * callbacks can show progress text, disable it while posting and re-enable it on failure.
     */
    private TextView positive;
    /**
     * Result intent returned to the caller through setResult. It accumulates "addNum", "addReward"
     * and "addDeposit" extras across successful raises.
     */
    private Intent intent;
    private TaskRewardData taskData;
    /**
     * Red-packet distribution mode sent as "mode". It starts as "complete" and is switched by the
     * radio group in the package dialog.
     */
    private String packageMode = "complete";
    /**
     * Remaining open slots, computed as the total number minus passed entries and clamped at zero.
     * Successful number raises increase it, and it bounds the red-packet count.
     */
    private int surplusNum = 0;
    private CommonData commonData;
    /**
     * Raw task JSON handed to the edit screen. onActivityResult rewrites it after a title change
     * so that the next edit starts from the new title.
     */
    private String taskDataJson;
    /**
     * Stays null until getCount succeeds. Index 0 holds the status, 1 a percentage used for reward
     * raises, 2 the figure shown in the log label, 3 and 4 share links, and 5 the red-packet tax
     * percentage.
     */
    private List<String> count;

    private RewardVideoAD mRewardVideoAD;
    /**
     * Set by onReward and consumed in onADClosed, so a free refresh is granted only when the
     * reward callback fired before the ad closed.
     */
    private boolean rewarded;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_view);
        Function.setStatusBarColor(this, "FULLSCREEN");
        CommonToolbar toolbar = (CommonToolbar) findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "");
        toolbar.setTitle("管理中心");
        // The toolbar's single menu icon opens the share dialog directly, without going through
        // onClick and its taskData check.
        toolbar.setMenu(null, R.drawable.task_manage_share_icon);
        toolbar.setMenuItemClickListener(new CommonToolbar.MenuItemClickListener() {
            @Override
            public void menuItemClick(int id) {
                showShareDialog();
            }
        });

        taskDepositIcon = (ImageView) findViewById(R.id.taskDepositIcon);
        taskTitle = (TextView) findViewById(R.id.taskTitle);
        taskNum = (TextView) findViewById(R.id.taskNum);
        taskReward = (TextView) findViewById(R.id.taskReward);
        taskLog = (TextView) findViewById(R.id.taskLog);
        // The counters double as buttons: the slot label opens the number raise, the reward label
        // opens the reward raise, and the log label opens the audit list.
        taskNum.setOnClickListener(this);
        taskReward.setOnClickListener(this);
        taskLog.setOnClickListener(this);

        LinearLayout infoBox = (LinearLayout) findViewById(R.id.infoBox);
        TextView taskClass = (TextView) findViewById(R.id.taskClass);
        TextView taskId = (TextView) findViewById(R.id.taskID);
        TextView taskEdit = (TextView) findViewById(R.id.taskEdit);
        TextView taskBrowse = (TextView) findViewById(R.id.taskBrowse);
        TextView taskIng = (TextView) findViewById(R.id.taskIng);
        TextView taskPass = (TextView) findViewById(R.id.taskPass);
        TextView taskFailed = (TextView) findViewById(R.id.taskFailed);
        taskIng.setOnClickListener(this);
        taskPass.setOnClickListener(this);
        taskFailed.setOnClickListener(this);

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

        // When this parse yields null, the whole block below is skipped, the labels keep their
        // layout text, and onClick later answers every tap with a failure toast.
        taskDataJson = getIntent().getStringExtra("taskDataJson");
        taskData = JSON.parseObject(taskDataJson, TaskRewardData.class);
        if (taskData != null) {
            // Started first so the count list is likely loaded before the user opens a reward
            // raise, the red-packet dialog or the share dialog.
            getCount();
            // The deposit arrives as a string and is compared as a float, so "0.5" shows the icon
            // and "0" hides it.
            if (Float.valueOf(taskData.getDeposit()) > 0.0f) {
                taskDepositIcon.setVisibility(View.VISIBLE);
            } else {
                taskDepositIcon.setVisibility(View.GONE);
            }
            // 计算剩余名额
            surplusNum = Integer.valueOf(taskData.getNum()) - Integer.valueOf(taskData.getPass());
            surplusNum = surplusNum < 0 ? 0 : surplusNum;
            // 计算进行悬赏
            int ingCount = Integer.valueOf(taskData.getIngCount());
            ingCount = ingCount < 0 ? 0 : ingCount;

            taskTitle.setText(taskData.getTitle());
            // Html.fromHtml lets the number inside the label take its own color while the
            // surrounding text keeps the default style.
            taskNum.setText(Html.fromHtml("剩余名额(<font color='#103d52'>" + surplusNum + "个</font>)"));
            taskReward.setText(Html.fromHtml("悬赏金额(<font color='#103d52'>" + taskData.getReward() + "元</font>)"));
            taskClass.setText("[" + taskData.getType() + "] " + taskData.getClassName());
            taskId.setText("悬赏ID: " + taskData.getTid());
            taskBrowse.setText(Html.fromHtml("<font color='#103d52'>" + taskData.getBrowse() + "</font><br><br>浏览次数"));
            taskIng.setText(Html.fromHtml("<font color='#103d52'>" + ingCount + "</font><br><br>进行当中"));
            taskPass.setText(Html.fromHtml("<font color='#103d52'>" + taskData.getPass() + "</font><br><br>已经通过"));
            taskFailed.setText(Html.fromHtml("<font color='#103d52'>" + taskData.getFailed() + "</font><br><br>失败次数"));

            // 加载宣传图片
            commonData = ((MyApplication) getApplication()).getCommonData();
            if (commonData != null) {
                ImageView yzBanner = (ImageView) findViewById(R.id.yzBanner);
                if (commonData.getTelsalia() != null && commonData.getTelsalia().getBanner() != null) {
                    yzBanner.setVisibility(View.VISIBLE);
                    // The banner path from the common data is appended to a fixed image host and
                    // loaded asynchronously by Picasso.
                    Picasso.with(this).load("https://task.taskhub.example/" + commonData.getTelsalia().getBanner()).into(yzBanner);
                }
                // The click handler is set independently of the image. It opens the configured URL
                // in whatever app handles ACTION_VIEW.
                if (commonData.getTelsalia() != null && commonData.getTelsalia().getUrl() != null) {
                    yzBanner.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Uri uri = Uri.parse(commonData.getTelsalia().getUrl());
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        }
                    });
                }
            }
        }
        // Created even when taskData is null. This activity only fills it with extras and passes
        // it to setResult; it never starts it.
        intent = new Intent(this, ManageTaskActivity.class);

        setTipsAction();

    }

    /**
     * 新用户操作提示
     */
    private void setTipsAction() {
        //显示隐藏提示框
        final RelativeLayout tipsBox = (RelativeLayout) findViewById(R.id.tipsBox);
        // The tips flag lives in a private preference file. Once "shareRefresh" equals "yes1", the
        // overlay stays hidden on every later visit.
        final SharedPreferences sp = getSharedPreferences("NewUserTips_Prefs", Activity.MODE_PRIVATE);
        String shareRefresh = sp.getString("shareRefresh", null);
        if (shareRefresh != null && shareRefresh.equals("yes1")) {
            tipsBox.setVisibility(View.GONE);
        } else {
            tipsBox.setVisibility(View.VISIBLE);
            LinearLayout tipsView1 = (LinearLayout) findViewById(R.id.tipsView1);
            tipsView1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the first tip hides the overlay and stores the flag, so the tips are
                    // shown only until the user has dismissed them once.
                    tipsBox.setVisibility(View.GONE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("shareRefresh", "yes1");
                    editor.apply();
                }
            });
        }
    }

    /**
     * 获取悬赏审核结果统计数量
     */
    private void getCount() {
        // GET with the task id in the query string. The reply is a JSON array of strings, not an
        // object.
        String url = "https://api.taskhub.example/plugin.php?id=yz_task:index&ac=count&mobile=2&tid=" + taskData.getTid();
        ApiUtils.get(url, null, new ApiUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onFailure(int code) {
                // On failure, count stays null, and the readers below fall back to defaults or,
                // for reward raises, ask to wait.
                ApiError.showError(ManageViewActivity.this, code);
            }

            @Override
            public void onSuccess(String response) {
                // The whole array is stored, even on a non-success status. Readers check index 0
                // before they rely on the rest.
                count = JSON.parseArray(response, String.class);
                if (count.get(0).equals("success")) {
                    // Rewrites the log label to combine the audit count carried in taskData with
                    // index 2 of the freshly fetched count list.
                    taskLog.setText("任务记录 [\u5ba1\u6838" + taskData.getAuditCount() + "] [\u4e3e\u62a5" + count.get(2) + "]");
                }
            }
        });
    }

    /**
     * 增加数量、赏金或保证金对话框
     */
    private void showAddDialog(final String addType, final String tid) {
        // The view and dialog are created once. The cancel listener only dismisses, so it does not
        // need to be rebuilt per type.
        if (addDialog == null) {
            addDialogView = View.inflate(this, R.layout.dialog_task_manage, null);
            TextView negativeButton = (TextView) addDialogView.findViewById(R.id.negativeButton);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addDialog.dismiss();
                }
            });
            // Not cancelable, so only the two buttons close it, and the typed value cannot be lost
            // by an outside tap.
            addDialog = new AlertDialog.Builder(this).setView(addDialogView).setCancelable(false).create();
        }
        TextView titleView = (TextView) addDialogView.findViewById(R.id.dialogTitle);
        TextView tipsView = (TextView) addDialogView.findViewById(R.id.auditTips);
        final EditText addNum = (EditText) addDialogView.findViewById(R.id.auditReason);
        // The input is reset on every show because the same view serves all three types, and the
        // deposit case may have disabled it or filled it with text.
        addNum.setText("");
        addNum.setEnabled(true);
        switch (addType) {
            case "TYPE_NUM":
                // Slot raises take whole numbers only. The hint states a minimum of 5, but this
                // screen does not enforce it.
                addNum.setInputType(InputType.TYPE_CLASS_NUMBER);
                titleView.setText("增加数量");
                if (taskData.getDeposit().equals("0")) {
                    tipsView.setText("悬赏单价：" + taskData.getMoney() + " 元");
                } else {
                    tipsView.setText("悬赏单价：" + taskData.getMoney() + " 元 + 保证金：" + taskData.getDeposit() + " 元");
                }
                addNum.setHint("请输入增加悬赏数量(5个起)");
                break;
            case "TYPE_REWARD":
                // Reward raises are per-unit amounts, so the keyboard also allows a decimal point.
                addNum.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
                titleView.setText("增加赏金");
                tipsView.setText("剩余数量：" + surplusNum + " 个");
                addNum.setHint("请输入增加悬赏单价(0.2元/个起)");
                break;
            case "TYPE_DEPOSIT":
                addNum.setInputType(InputType.TYPE_CLASS_NUMBER);
                titleView.setText("保证金额");
                tipsView.setText(Html.fromHtml("悬赏数量：" + taskData.getNum() + "</font>个"));
                // When a deposit is already paid, the field shows the paid amount and is locked.
                // Confirming then just closes the dialog.
                if (Float.valueOf(taskData.getDeposit()) > 0.0f) {
                    addNum.setText("已交纳保证金 " + taskData.getDeposit() + "元 / 个");
                    addNum.setEnabled(false);
                } else {
                    addNum.setHint("请输入任务投资金额");
                }
        }
        TextView positiveButton = (TextView) addDialogView.findViewById(R.id.positiveButton);
        // The listener is replaced on every show so that it captures this call's addType and tid,
        // not those of the first call.
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addNum.setError(null);
                if (addNum.getText().toString().isEmpty()) {
                    addNum.setError("数据不能为空");
                    addNum.requestFocus();
                } else if (addType.equals("TYPE_DEPOSIT") && Integer.valueOf(taskData.getDeposit()) > 0) {
                    addDialog.dismiss();
                } else if (addType.equals("TYPE_REWARD") && count == null && !"1".equals(taskData.getViper()) && !"2".equals(taskData.getViper())) {
                    getCount();
                    Function.toast(ManageViewActivity.this, "数据加载中...");
                } else {
                    // The raw input text is sent as is. Number parsing happens only after the
                    // server replies with success.
                    addAction(tid, addNum.getText().toString(), addType);
                }
            }
        });
        addDialog.show();
    }

    /**
     * 增加悬赏
     */
    private void addAction(final String tid, final String num, final String addType) {
        UserProfileData userProfile = ((MyApplication) getApplication()).getUserProfile();
        // No cached profile means no session, so the login check runs instead of the post and the
        // dialog stays open.
        if (userProfile == null) {
            Jump.loginVerify(this);
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("tid", tid);
            // Each write post carries the form hash from the user profile along with the task id.
            map.put("formhash", userProfile.getVariables().getFormhash());
            String url = "";
            // Each type posts its own value field, plus a matching "sub…" flag set to "true", to
            // its own endpoint.
            switch (addType) {
                case "TYPE_NUM":
                    map.put("num", num);
                    map.put("subnum", "true");
                    url = "https://api.taskhub.example/plugin.php?id=yz_task:manage&ac=addNum&mobile=2";
                    break;
                case "TYPE_REWARD":
                    map.put("reward", num);
                    map.put("subreward", "true");
                    url = "https://api.taskhub.example/plugin.php?id=yz_task:manage&ac=addReward&mobile=2";
                    break;
                case "TYPE_DEPOSIT":
                    map.put("deposit", num);
                    map.put("subdeposit", "true");
                    url = "https://api.taskhub.example/plugin.php?id=yz_task:manage&ac=addDeposit&mobile=2";
            }
            ApiUtils.post(url, map, new ApiUtils.onDisposeListener() {
                @Override
                public void onBefore(String url) {

                }

                @Override
                public void onFailure(int code) {
                    ApiError.showError(ManageViewActivity.this, code);
                }

                @Override
                public void onSuccess(String response) {
                    MessageEntity messageData = JSON.parseObject(response, MessageEntity.class);
                    // A "login" messageval means the server session has expired, so the user is
                    // sent to log in and no state changes.
                    if (messageData.getMessageval().equals("login")) {
                        Jump.login(ManageViewActivity.this);
                    } else {
                        if (messageData.getMessageval().equals("success")) {
                            switch (addType) {
                                case "TYPE_NUM":
                                    // Example: 3 slots left plus num "10" makes 13, and the label
                                    // is redrawn with the new total.
                                    surplusNum += Integer.valueOf(num);
                                    taskNum.setText(Html.fromHtml("剩余名额(<font color='#103d52'>" + surplusNum + "个</font>)"));
                                    String addedNum = intent.getStringExtra("addNum");
                                    // The extra adds up across raises in this visit. An existing
                                    // "5" plus num "10" is stored as "15", so the caller sees the
                                    // sum.
                                    intent.putExtra("addNum", String.valueOf((addedNum == null ? 0 : Integer.valueOf(addedNum)) + Integer.valueOf(num)));
                                    break;
                                case "TYPE_REWARD":
                                    float addReward;
                                    // Only part of the paid amount reaches the reward. Example:
                                    // num "1.0" adds 0.9 for VIP level "2" and 0.88 for level "1".
                                    // Otherwise it adds 1.0 times the count percentage over 100,
                                    // so "80" gives 0.8.
                                    switch (taskData.getViper()) {
                                        case "2":
                                            addReward = Float.valueOf(num) * 90 / 100;
                                            break;
                                        case "1":
                                            addReward = Float.valueOf(num) * 88 / 100;
                                            break;
                                        default:
                                            addReward = Float.valueOf(num) * Integer.valueOf(count.get(1)) / 100;
                                    }
                                    // reward tracks the net per-unit payout and money tracks the
                                    // gross per-unit price. Both are stored back as strings so
                                    // they can be parsed again on later raises.
                                    taskData.setReward(String.valueOf(Float.valueOf(taskData.getReward()) + addReward));
                                    taskData.setMoney(String.valueOf(Float.valueOf(taskData.getMoney()) + Float.valueOf(num)));
                                    String addedReward = intent.getStringExtra("addReward");
                                    // Like addNum, the returned reward extra adds up the net
                                    // amounts of every reward raise made during this visit.
                                    intent.putExtra("addReward", String.valueOf((addedReward == null ? 0f : Float.valueOf(addedReward)) + addReward));
                                    taskReward.setText(Html.fromHtml("悬赏金额(<font color='#103d52'>" + taskData.getReward() + "元</font>)"));
                                    break;
                                case "TYPE_DEPOSIT":
                                    taskDepositIcon.setVisibility(View.VISIBLE);
                                    // The deposit is replaced, not added, so the raise dialog will
                                    // show it as paid and lock the field from now on.
                                    taskData.setDeposit(num);
                                    intent.putExtra("addDeposit", num);
                            }
                            // The same intent is set as the result after each success, so the
                            // caller receives all extras accumulated so far.
                            setResult(Activity.RESULT_OK, intent);
                            addDialog.dismiss();
                        }
                        // The server message is shown for both success and failure. Only success
                        // closes the dialog.
                        Function.toast(ManageViewActivity.this, messageData.getMessagestr());
                    }
                }
            });
        }
    }

    /**
     * 显示浏览次数对话框
     */
    private void showAddBrowseDialog() {
        // Built once with a fixed text, since the exposure offer shown here has no per-task
        // values.
        if (browseDialog == null) {
            View view = View.inflate(this, R.layout.dialog_task_manage, null);
            TextView negativeButton = (TextView) view.findViewById(R.id.negativeButton);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    browseDialog.dismiss();
                }
            });
            positive = (TextView) view.findViewById(R.id.positiveButton);
            positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    addBrowseAction();
                }
            });
            TextView titleView = (TextView) view.findViewById(R.id.dialogTitle);
            TextView tipsView = (TextView) view.findViewById(R.id.auditTips);
            EditText addNum = (EditText) view.findViewById(R.id.auditReason);
            // This dialog reuses the add layout but needs no input, so the field is hidden.
            addNum.setVisibility(View.GONE);
            titleView.setText("浏览曝光 [ 任务大厅增加20%曝光率 ]");
            tipsView.setText("曝光数量：500次（增加曝光率，剩余不可退）\n\n曝光价格：10元");
            browseDialog = new AlertDialog.Builder(this).setView(view).setCancelable(false).create();
        }
        browseDialog.show();
    }

    /**
     * 自动发布增加浏览次数帖子
     */
    private void addBrowseAction() {
        // Unlike the other posts, this call sends no form hash. It checks only that a profile is
        // cached.
        if (((MyApplication) getApplication()).getUserProfile() != null) {
            Map<String, String> map = new HashMap<>();
            map.put("coinType", "1");
            map.put("title", taskData.getTitle());
            map.put("tid", taskData.getTid());
            // The fixed quantity matches the 500 views described in the dialog text.
            map.put("num", "500");
            ApiUtils.post("https://api.taskhub.example/plugin.php?id=yz_api:browse&ac=post&mobile=2", map, new ApiUtils.onDisposeListener() {
                @Override
                public void onBefore(String url) {
                    // The button is disabled while the request runs so a second tap cannot post a
                    // second exposure order. Each failure path restores it.
                    positive.setText("发布中...");
                    positive.setEnabled(false);
                }

                @Override
                public void onFailure(int code) {
                    ApiError.showError(ManageViewActivity.this, code);
                    positive.setText("确 认");
                    positive.setEnabled(true);
                }

                @Override
                public void onSuccess(String response) {
                    MsgBean msg = JSON.parseObject(response, MsgBean.class);
                    // This endpoint answers with a code/msg bean rather than a MessageEntity.
                    // Success closes the dialog and opens the exposure list.
                    if (msg.getCode().equals("success")) {
                        positive.setText("已成功");
                        browseDialog.dismiss();
                        Intent intent = new Intent(ManageViewActivity.this, BrowseListActivity.class);
                        startActivity(intent);
                    } else {
                        ApiError.showMsg(ManageViewActivity.this, msg.getCode(), msg.getMsg());
                        positive.setText("确 认");
                        positive.setEnabled(true);
                    }
                }
            });
        } else {
            Jump.loginVerify(this);
        }
    }

    /**
     * 显示悬赏红包对话框
     */
    private void showPackageDialog() {
        // Built once, so the tax text and the count hint reflect count and surplusNum as they
        // stood at the first opening.
        if (packageDialog == null) {
            View view = View.inflate(this, R.layout.dialog_task_package, null);
            final EditText packageMoney = (EditText) view.findViewById(R.id.packageMoney);
            final EditText packageNum = (EditText) view.findViewById(R.id.packageNum);
            TextView titleView = (TextView) view.findViewById(R.id.dialogTitle);
            TextView taxView = (TextView) view.findViewById(R.id.packageTax);
            titleView.setText("悬赏红包 [ 任务大厅增加20%曝光率 ]");
            // Index 5 of the count list supplies the tax percentage. Until the list is loaded, a
            // default of 5 is shown.
            if (count != null && count.get(0).equals("success")) {
                taxView.setText("红包金额的" + count.get(5) + "%，最低1元");
            } else {
                taxView.setText("红包金额的5%，最低1元");
            }
            TextView negativeButton = (TextView) view.findViewById(R.id.negativeButton);
            TextView positiveButton = (TextView) view.findViewById(R.id.positiveButton);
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
                    boolean cancel = false;
                    View focusView = null;
                    // Both values start at 0, so a failed parse falls through to the range checks
                    // below.
                    int money = 0, num = 0;
                    if (TextUtils.isEmpty(packageMoney.getText().toString())) {
                        packageMoney.setError("红包金额不能为空");
                        cancel = true;
                        focusView = packageMoney;
                    } else {
                        try {
                            // A non-integer amount such as "12.5" is swallowed here, leaving money
                            // at 0, which the minimum check then rejects.
                            money = Integer.valueOf(packageMoney.getText().toString());
                        } catch (Exception ignored) {
                        }
                        // Example: "8" fails with the 10-yuan minimum message. "10" passes.
                        if (money < 10) {
                            packageMoney.setError("红包金额最少10元");
                            cancel = true;
                            focusView = packageMoney;
                        }
                    }
                    if (TextUtils.isEmpty(packageNum.getText().toString())) {
                        packageNum.setError("红包数量不能为空");
                        cancel = true;
                        focusView = packageNum;
                    } else {
                        try {
                            num = Integer.valueOf(packageNum.getText().toString());
                        } catch (Exception e) {
                            // An unparsable count becomes Integer.MAX_VALUE, so the range check
                            // always rejects it.
                            num = Integer.MAX_VALUE;
                        }
                        // The count may not exceed the remaining slots or 200. Example: with 150
                        // slots left, 180 is rejected with "at most 150"; with 300 left, the
                        // message quotes 200.
                        if (num > surplusNum || num > 200) {
                            if (surplusNum > 200) {
                                packageNum.setError("红包数量最多200个");
                            } else {
                                packageNum.setError("红包数量最多" + surplusNum + "个");
                            }
                            cancel = true;
                            focusView = packageNum;
                        }
                    }
                    // focusView holds the last field that failed, so when both fail, the count
                    // field gets the focus.
                    if (cancel) {
                        focusView.requestFocus();
                    } else {
                        // Validated values are sent as the original text together with the
                        // currently selected mode.
                        packagePostAction(packageMoney.getText().toString(), packageNum.getText().toString());
                    }
                }
            });
            RadioGroup modeGroup = (RadioGroup) view.findViewById(R.id.modeGroup);
            modeGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup group, int checkedId) {
                    switch (checkedId) {
                        case R.id.completeMode:
                            packageMode = "complete";
                            break;
                        case R.id.shareMode:
                            packageMode = "share";
                    }
                }
            });
            // The hint shows the same limit as the validation: the smaller of 200 and the slots
            // remaining when the dialog was built.
            if (surplusNum > 200) {
                packageNum.setHint("最多200个红包");
            } else {
                packageNum.setHint("最多" + surplusNum + "个红包");
            }
            packageDialog = new AlertDialog.Builder(this).setView(view).setCancelable(false).create();
        }
        packageDialog.show();
    }

    /**
     * 发布悬赏红包
     *
     * @param money 红包总额
     * @param num   红包数量
     */
    private void packagePostAction(String money, String num) {
        UserProfileData userProfileData = ((MyApplication) getApplication()).getUserProfile();
        if (userProfileData == null) {
            Jump.loginVerify(this);
        } else {
            Map<String, String> map = new HashMap<>();
            map.put("money", money);
            map.put("num", num);
            map.put("mode", packageMode);
            map.put("taskId", taskData.getTid());
            map.put("taskTitle", taskData.getTitle());
            map.put("formhash", userProfileData.getVariables().getFormhash());
            // The post carries the task id, the title and the form hash, plus a "subPost" flag set
            // to "true".
            map.put("subPost", "true");
            ApiUtils.post("https://api.taskhub.example/plugin.php?id=yz_clock:package&ac=post&mobile=2", map, new ApiUtils.onDisposeListener() {
                @Override
                public void onBefore(String url) {

                }

                @Override
                public void onFailure(int code) {
                    ApiError.showError(ManageViewActivity.this, code);
                }

                @Override
                public void onSuccess(String response) {
                    MessageEntity message = JSON.parseObject(response, MessageEntity.class);
                    if (message.getMessageval().equals("login")) {
                        Jump.login(ManageViewActivity.this);
                    } else {
                        // The message is shown before the status check, so the user sees it on
                        // both success and failure. Success also closes the dialog and opens the
                        // packet list.
                        Function.toast(ManageViewActivity.this, message.getMessagestr());
                        if (message.getMessageval().equals("success")) {
                            packageDialog.dismiss();
                            Intent intent = new Intent(ManageViewActivity.this, PackageActivity.class);
                            startActivity(intent);
                        }
                    }
                }
            });
        }

    }

    /**
     * 显示置顶对话框
     */
    private void showTopDialog() {
        // Built once with fixed text. The confirm button sends the pin request right away, with no
        // input.
        if (topDialog == null) {
            View view = View.inflate(this, R.layout.dialog_task_manage, null);
            TextView negativeButton = (TextView) view.findViewById(R.id.negativeButton);
            TextView positiveButton = (TextView) view.findViewById(R.id.positiveButton);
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
            TextView titleView = (TextView) view.findViewById(R.id.dialogTitle);
            TextView tipsView = (TextView) view.findViewById(R.id.auditTips);
            EditText addNum = (EditText) view.findViewById(R.id.auditReason);
            // The shared layout's input is hidden because pinning takes no value.
            addNum.setVisibility(View.GONE);
            titleView.setText("置顶推荐");
            tipsView.setText("置顶位置：首页，下拉刷新后可查看。\n\n置顶时间：无时间概念，后来居上。\n\n置顶价格：10元（VIP：5元）每次。");
            topDialog = new AlertDialog.Builder(this).setView(view).setCancelable(false).create();
        }
        topDialog.show();
    }

    /**
     * 任务置顶
     */
    private void toTopAction() {
        // Pinning is a GET with the task id in the query string and no form hash.
        String url = "https://api.taskhub.example/plugin.php?id=yz_task:manage&ac=top&mobile=2&tid=" + taskData.getTid();
        ApiUtils.get(url, null, new ApiUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onFailure(int code) {
                ApiError.showError(ManageViewActivity.this, code);
            }

            @Override
            public void onSuccess(String response) {
                MessageEntity message = JSON.parseObject(response, MessageEntity.class);
                if (message.getMessageval().equals("login")) {
                    Jump.login(ManageViewActivity.this);
                } else {
                    // Only success closes the dialog. The server message is shown either way.
                    if (message.getMessageval().equals("success")) {
                        topDialog.dismiss();
                    }
                    Function.toast(ManageViewActivity.this, message.getMessagestr());
                }
            }
        });
    }

    /**
     * 显示分享对话框
     */
    private void showShareDialog() {
        // The share sheet is built once. Each platform row passes its ShareSDK platform to
        // showShare.
        if (shareDialog == null) {
            View view = View.inflate(this, R.layout.dialog_share_task, null);
            TextView btnCancel = (TextView) view.findViewById(R.id.btnCancel);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareDialog.dismiss();
                }
            });
            TextView title = (TextView) view.findViewById(R.id.title);
            TextView task_refresh = (TextView) view.findViewById(R.id.taskRefresh);
            LinearLayout weChatFriends = (LinearLayout) view.findViewById(R.id.weChatFriends);
            LinearLayout QQFriends = (LinearLayout) view.findViewById(R.id.QQFriends);
            LinearLayout weChatMoments = (LinearLayout) view.findViewById(R.id.weChatMoments);
            LinearLayout qqZone = (LinearLayout) view.findViewById(R.id.QQZone);

            title.setText("推 送 到");
            // These rows are made visible explicitly, which suggests the layout hides them by
            // default. The moments and QZone rows keep their layout visibility.
            task_refresh.setVisibility(View.VISIBLE);
            weChatFriends.setVisibility(View.VISIBLE);
            QQFriends.setVisibility(View.VISIBLE);
            weChatFriends.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showShare(ShareSDK.getPlatform(Wechat.NAME)); // 好友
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
            qqZone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showShare(ShareSDK.getPlatform(QZone.NAME));
                }
            });

            shareDialog = new AlertDialog.Builder(this).setView(view).setCancelable(false).create();
        }
        shareDialog.show();
        // Applied after show() because the dialog window exists only once it is displayed.
        Function.dialogFullWidth(this, shareDialog);
    }

    /**
     * 发贴推送接口
     */
    private void PostFollowTask() {
        if (taskData != null) {
            UserProfileData userProfile = ((MyApplication) getApplication()).getUserProfile();
            if (userProfile != null && !userProfile.getVariables().getMember_uid().equals("0")) {
                Map<String, String> map = new HashMap<>();
                map.put("op", "newthread");
                map.put("taskid", taskData.getTid());
                map.put("syncbbs", "1");
                map.put("fid", "45");
                map.put("adddynamic", "1");
                map.put("addfeed", "1");
                map.put("topicsubmit", "true");
                map.put("formhash", userProfile.getVariables().getFormhash());
                ApiUtils.post("https://api.taskhub.example/api/mobile/index.php?version=5&module=followaction", map, new ApiUtils.onDisposeListener() {
                    @Override
                    public void onBefore(String url) {

                    }

                    @Override
                    public void onFailure(int code) {
                        ApiError.showError(ManageViewActivity.this, code);
                    }

                    @Override
                    public void onSuccess(String response) {
                        UserProfileData data = JSON.parseObject(response, UserProfileData.class);
                        if (data.getMessage().getMessageval().equals("post_newthread_succeed")) {
                            data.getMessage().setMessagestr("推送成功！");
                            shareDialog.dismiss();
                        }
                        Function.toast(ManageViewActivity.this, data.getMessage().getMessagestr());
                    }
                });
            }
        }
    }


    /**
     * 分享微信、QQ
     */
    private void showShare(Platform platform) {
        String url, uri;
        // Title and text are built from the current reward and id, so a reward raised on this
        // screen is reflected in later shares.
        String title = taskData.getReward() + "元悬赏任务，赏金立即可提现！";
        String text = "下载" + getResources().getString(R.string.app_name) + "APP，搜索任务ID：" + taskData.getTid() + "。完成任务即可获得！";

        // With a loaded count list, index 3 is the web link for WeChat and index 4 plus the task
        // id is the link for QQ. Otherwise a fixed download page on the task host is used for
        // both.
        if (count != null && count.get(0).equals("success")) {
            url = count.get(3);
            uri = count.get(4) + "&taskid=" + taskData.getTid();
        } else {
            uri = "https://task.taskhub.example/plugin.php?id=yz_base:download&taskid=" + taskData.getTid();
            url = "https://task.taskhub.example/plugin.php?id=yz_base:download";
        }
        Log.d("tag", "DownUrl: " + url);
        Log.d("tag", "SchemeUrl: " + uri);

        // 设置分享信息
        Platform.ShareParams sp = new Platform.ShareParams();
        // The switch matches ShareSDK platform names. Any other platform would share empty params.
        switch (platform.getName()) {
            case "Wechat":
                Toast.makeText(ManageViewActivity.this, "正在调用微信，请稍候...", Toast.LENGTH_SHORT).show();
                Log.d("tag", "showShare: Wechat");
                // WeChat friends and moments share a web page card whose link is url.
                sp.setShareType(Platform.SHARE_WEBPAGE);//网页分享
                sp.setTitle(title);
                sp.setText(text);
                sp.setImageUrl("https://task.taskhub.example/source/plugin/yz_base/images/app/ic_launcher.png");
                sp.setUrl(url);
                break;
            case "WechatMoments":
                Toast.makeText(ManageViewActivity.this, "正在调用微信，请稍候...", Toast.LENGTH_SHORT).show();
                Log.d("tag", "showShare: Wechat");
                sp.setShareType(Platform.SHARE_WEBPAGE);//网页分享
                sp.setTitle(title);
                sp.setText(text);
                sp.setImageUrl("https://task.taskhub.example/source/plugin/yz_base/images/app/ic_launcher.png");
                sp.setUrl(url);
                break;
            case "QQ":
                Toast.makeText(ManageViewActivity.this, "正在调用QQ，请稍候...", Toast.LENGTH_SHORT).show();
                sp.setTitle(title);
                // QQ and QZone use the title link, which carries the task id, instead of a page
                // URL.
                sp.setTitleUrl(uri);
                sp.setText(text);
                sp.setImageUrl("https://task.taskhub.example/source/plugin/yz_base/images/app/ic_launcher.png");
                break;
            case "QZone":
                Toast.makeText(ManageViewActivity.this, "正在调用QQ，请稍候...", Toast.LENGTH_SHORT).show();
                sp.setTitle(title);
                sp.setTitleUrl(uri);
                sp.setText(text);
                sp.setImageUrl("https://task.taskhub.example/source/plugin/yz_base/images/app/ic_launcher.png");
                // QZone also requires site information, so the app name and the link are supplied.
                sp.setSite(getResources().getString(R.string.app_name));
                sp.setSiteUrl(uri);
                break;
        }

        // 实现回调
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                Log.d("tag", "onComplete: weChat share success");
                shareDialog.dismiss();
                // A finished share is reported to the server as a free refresh of type "share".
                freeRefreshAction(taskData.getTid(), "share");
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                Log.d("tag", "onComplete: weChat share error" + throwable.toString());
                Toast.makeText(ManageViewActivity.this, "分享失败了", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(Platform platform, int i) {
                Log.d("tag", "onComplete: weChat share cancel");
                Toast.makeText(ManageViewActivity.this, "分享取消了", Toast.LENGTH_SHORT).show();
                shareDialog.dismiss();
            }
        });
        // 执行分享
        platform.share(sp);
    }

    /**
     * 免费刷新
     */
    public void freeRefreshAction(String tid, final String by) {
        // Asks the server for a free refresh of the task. by names the trigger, "share" or
        // "video", and only a successful "video" refresh moves on to the forum screen.
        Map<String, String> map = new HashMap<>();
        map.put("m", "free");
        map.put("by", by);
        map.put("tid", tid);
        ApiUtils.post("https://api.taskhub.example/plugin.php?id=yz_task:manage&ac=refresh&mobile=2", map, new ApiUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
                // The toast appears as the request starts, before any server reply.
                Toast.makeText(ManageViewActivity.this, "分享完成！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int code) {
                ApiError.showError(ManageViewActivity.this, code);
            }

            @Override
            public void onSuccess(String response) {
                MessageEntity message = JSON.parseObject(response, MessageEntity.class);
                // The null check guards against a reply that parses to nothing. In that case no
                // message is shown.
                if (message != null) {
                    Function.toast(ManageViewActivity.this, message.getMessagestr());
                    if (by.equals("video") && message.getMessageval().equals("success")) {
                        Intent intent = new Intent(ManageViewActivity.this, TaskForumActivity.class);
                        startActivity(intent);
                    }
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Every action needs the parsed task. Without it, any tap only shows the load-failure
        // toast.
        if (taskData != null) {
            Intent intent = null;
            switch (v.getId()) {
                case R.id.infoBox:
                    intent = new Intent(ManageViewActivity.this, TaskViewActivity.class);
                    // The detail screen receives only the task id and loads the rest itself.
                    intent.putExtra("tid", taskData.getTid());
                    startActivity(intent);
                    break;
                case R.id.taskNum:
                    showAddDialog("TYPE_NUM", taskData.getTid());
                    break;
                case R.id.taskEdit:
                    intent = new Intent(ManageViewActivity.this, EditTaskBaseActivity.class);
                    intent.putExtra("taskDataJson", taskDataJson);
                    // Request code 0 is matched in onActivityResult to pick up an edited title.
                    startActivityForResult(intent, 0);
                    break;
                case R.id.taskReward:
                    showAddDialog("TYPE_REWARD", taskData.getTid());
                    break;
                case R.id.taskPackage:
                    showPackageDialog();
                    break;
                case R.id.taskOrder:
                    showAddBrowseDialog();
                    break;
                case R.id.taskDeposit:
                    showAddDialog("TYPE_DEPOSIT", taskData.getTid());
                    break;
                case R.id.taskTop:
                    showTopDialog();
                    break;
                case R.id.taskShare:
                    // 视频后推广
                    Function.toast(ManageViewActivity.this, "视频后推广，每天限1次");
                    if (mRewardVideoAD != null) {
                        // The previous ad is destroyed before being replaced, so only one ad
                        // object is alive at a time.
                        mRewardVideoAD.destroy();
                    }
                    mRewardVideoAD = new RewardVideoAD(this, this);
                    // Reset so that a reward earned by an earlier ad cannot trigger a refresh for
                    // this one.
                    rewarded = false;
                    mRewardVideoAD.loadAD();
                    break;
                case R.id.taskOutput:
                    UserProfileData userProfile = ((MyApplication) getApplication()).getUserProfile();
                    // A member uid of "0" is treated the same as no profile, and the export is
                    // skipped with only a log line.
                    if (userProfile == null || userProfile.getVariables().getMember_uid().equals("0")) {
                        Log.d("tag", "AdsCheckTask: not login!");
                    } else {
                        // The export token is the MD5 of a fixed prefix followed by the owner uid
                        // and the task id, so the link only works for this task and owner.
                        String tokenToMd5 = "YOUR_EXPORT_TOKEN_SALT" + taskData.getUid() + taskData.getTid();
                        String token = Function.getMd5(tokenToMd5);
                        Log.d("tag", "onClick: uid" + taskData.getUid());
                        String outputData = "https://task.taskhub.example/plugin.php?id=yz_task:admin&ac=export&tid=" + taskData.getTid() + "&token=" + token;

                        ClipboardManager cmb = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                        // The link is copied to the clipboard and then opened, so it stays
                        // available after the viewer closes.
                        cmb.setPrimaryClip(ClipData.newPlainText("tag", outputData));
                        Toast.makeText(ManageViewActivity.this, "数据链接已复制到粘贴板！", Toast.LENGTH_SHORT).show();

                        Uri uri = Uri.parse(outputData);
                        intent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(intent);
                    }
                    break;
                case R.id.taskIng:
                // The in-progress counter and the log label both open the audit list on the "ing"
                // page.
                case R.id.taskLog:
                    toAuditLogActivity("ing");
                    break;
                case R.id.taskPass:
                    toAuditLogActivity("pass");
                    break;
                case R.id.taskFailed:
                    toAuditLogActivity("fail");
            }
        } else {
            Toast.makeText(ManageViewActivity.this, "任务信息获取失败！", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 打开任务审核列表
     */
    private void toAuditLogActivity(String page) {
        // The audit list receives the task id, the deposit and the starting page name.
        Intent intent;
        intent = new Intent(ManageViewActivity.this, TaskAuditLogActivity.class);
        intent.putExtra("tid", taskData.getTid());
        intent.putExtra("deposit", taskData.getDeposit());
        intent.putExtra("page", page);
        startActivity(intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only results from the edit screen with RESULT_OK and a data intent are handled. A
        // missing title leaves everything unchanged.
        if (requestCode == 0 && resultCode == RESULT_OK && data != null) {
            String title = data.getStringExtra("title");
            if (title != null) {
                taskTitle.setText(title);
                taskData.setTitle(title);
                // The JSON is rebuilt so that the next edit is started with the new title.
                taskDataJson = JSON.toJSONString(taskData);
            }
        }
    }

    /**
     * Left empty: of the ad callbacks, only onReward and onADClosed change state.
     */
    @Override
    public void onADLoad() {

    }

    @Override
    public void onVideoCached() {

    }

    @Override
    public void onADShow() {

    }

    @Override
    public void onADExpose() {

    }

    @Override
    public void onReward() {
        // Records that the viewer earned the reward. The refresh waits until the ad is closed.
        rewarded = true;
    }

    @Override
    public void onADClicked() {

    }

    @Override
    public void onVideoComplete() {

    }

    @Override
    public void onADClosed() {
        // 看完广告关闭后免费刷新
        if (rewarded) {
            // The flag is cleared first, so closing again cannot request a second refresh for one
            // reward.
            rewarded = false;
            freeRefreshAction(taskData.getTid(), "video");
        }
    }

    @Override
    public void onSuccess(int i) {

    }

    @Override
    public void onFailed(int i, AdError adError) {

    }

    @Override
    public void onSkippedVideo() {

    }

    @Override
    public void onPreload() {

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the last ad created from the share button, if any, when the activity goes away.
        if (mRewardVideoAD != null) {
            mRewardVideoAD.destroy();
        }
    }
}
