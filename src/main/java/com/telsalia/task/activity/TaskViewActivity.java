/*
 * Shows one reward task as a scrolling list and lets the user sign up, fill in and submit its
 * steps, share it, and earn a browse reward after an eight-second countdown. onCreate takes the
 * task id either from a JSON task passed in the intent or from a plain "tid" extra. getTaskData
 * then fetches the full task, and its success path drives the bottom snackbar, the warning and
 * repeat dialogs, the extra comment and browse data, and a history record. taskData is the shared
 * state: the adapter renders it, the picture and text callbacks write step answers into it, and
 * taskCollect reads them back to build the submit form. The browse reward runs on a Timer thread
 * that posts a message each second to MyHandler on the main thread, which calls AdsCheckTask when
 * the count reaches zero.
 */
package com.telsalia.task.activity;

import android.Manifest;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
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
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.StatusCode;
import com.telsalia.task.R;
import com.telsalia.task.activity.browse.BrowseListActivity;
import com.telsalia.task.activity.chat.GroupListActivity;
import com.telsalia.task.activity.tasklist.TaskListActivity;
import com.telsalia.task.adapter.TaskViewAdapter;
import com.telsalia.task.base.ApiError;
import com.telsalia.task.base.ApiUtils;
import com.telsalia.task.base.Function;
import com.telsalia.task.base.IMUtils;
import com.telsalia.task.base.Jump;
import com.telsalia.task.base.MyApplication;
import com.telsalia.task.data.CommonData;
import com.telsalia.task.data.TaskExtendData;
import com.telsalia.task.data.TaskRewardData;
import com.telsalia.task.data.TaskStepData;
import com.telsalia.task.data.UserProfileData;
import com.telsalia.task.entity.MessageEntity;
import com.telsalia.task.entity.MsgBean;
import com.telsalia.task.view.CommonToolbar;

import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URLDecoder;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;

/**
 * The click listener here serves only btnJoin. Results go back to the caller through setResult,
 * with intents that name TaskListActivity or BrowseListActivity depending on which path set them;
 * the last setResult before the screen closes wins.
 */
public class TaskViewActivity extends AppCompatActivity implements View.OnClickListener {
    private CommonToolbar toolbar;
    private TaskViewAdapter mTaskViewAdapter;
    private ImageView btnJoin;
    /**
     * Holds the task as last parsed. It is null until a JSON extra or a server response arrives,
     * and each successful getTaskData replaces it with a new object, so answers stored in the old
     * object's steps are not carried over.
     */
    private TaskRewardData taskData;
    /**
     * All three dialogs are built on first use and then reused; confirmDialog changes only its
     * title, content and positive-button listener between calls.
     */
    private AlertDialog confirmDialog, warningDialog, shareDialog;
    private View confirmView, warningView;
    /**
     * Created while the activity is constructed on the main thread, so messages are handled there.
     * The weak reference inside lets the activity be collected while timer messages are still
     * queued.
     */
    private final MyHandler mHandler = new MyHandler(TaskViewActivity.this);
    /**
     * The position in this list is the index that onMenuItemClick switches on, and positions 2 and
     * 3 also supply the browser page titles, so reordering the list changes both the action and
     * the title.
     */
    private List<String> menuTitles = Arrays.asList("转悬赏群", "转朋友圈", "接单规则", "信誉规则");
    /**
     * recyclerPosition remembers which step row asked for a picture until the picker returns. step
     * counts successful picker results and is sent to the picker as an extra.
     */
    private int recyclerPosition, step = 0;
    private Timer mTimer;
    /**
     * Sent to the task endpoint as a form field. It changes from "no" to "yes" after one response
     * that cannot be handled and is never set back, so every later refresh also asks for and
     * decodes the alternate form.
     */
    private String taskID = null, error = "no";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_view);
        // The toolbar starts white on a colour with zero alpha, so the content beneath shows
        // through until scrolling fades the toolbar in.
        Function.setStatusBarColor(this, "FULLSCREEN");
        toolbar = findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "#00ffffff");
        toolbar.setTitle("任务详情");
        toolbar.setMenu(menuTitles, R.drawable.task_manage_share_icon);
        toolbar.setMenuItemClickListener(new CommonToolbar.MenuItemClickListener() {
            @Override
            public void menuItemClick(int position) {
                onMenuItemClick(position);
            }
        });

        //判断是否接收数据
        String taskJson = getIntent().getStringExtra("taskJson");
        // When a JSON task is passed, the adapter starts with it so the page can render before the
        // network refresh. A string that parses to null leaves both taskID and the adapter unset,
        // which leads to the missing-id toast below.
        if (taskJson != null) {
            taskData = JSON.parseObject(taskJson, TaskRewardData.class);
            if (taskData != null) {
                taskID = taskData.getTid();
                mTaskViewAdapter = new TaskViewAdapter(TaskViewActivity.this, taskData);
            }
        } else {
            // Only an id was passed, so the adapter starts empty and the first successful
            // getTaskData fills it.
            taskID = getIntent().getStringExtra("tid");
            mTaskViewAdapter = new TaskViewAdapter(TaskViewActivity.this, null);
        }

        // Without an id nothing is wired up: no list, no button listener and no request, so the
        // screen stays empty after the toast.
        if (taskID != null) {
            RecyclerView recyclerView = findViewById(R.id.taskRecycle);
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                // totalDy adds up signed scroll deltas, so scrolling back up lowers it and fades
                // the toolbar out again.
                private int totalDy = 0;
                private int toolBarHeight = (int) getResources().getDimension(R.dimen.actionBarSize);//获取toolbar的高度

                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                }

                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    totalDy += dy;
                    // Alpha stays 0 until the scroll passes one toolbar height, then rises by one
                    // step per two pixels. Example: with a 168 px toolbar, totalDy 368 gives (368
                    // - 168) / 2 = 100, and the ramp reaches 255 at 168 + 510 = 678. mutate()
                    // gives this view its own drawable state, so the alpha change does not reach
                    // other users of the same background.
                    if (totalDy < toolBarHeight) {
                        toolbar.getBackground().mutate().setAlpha(0);
                    } else if (totalDy > toolBarHeight + 510) {
                        toolbar.getBackground().mutate().setAlpha(255);
                    } else {
                        toolbar.getBackground().mutate().setAlpha((totalDy - toolBarHeight) / 2);
                    }
                }
            });
            // A one-column grid lays the rows out like a plain vertical list.
            recyclerView.setLayoutManager(new GridLayoutManager(TaskViewActivity.this, 1));
            recyclerView.setAdapter(mTaskViewAdapter);

            btnJoin = findViewById(R.id.btnJoin);
            btnJoin.setOnClickListener(this);
            // The request runs even when a JSON task was passed, so the server's copy always
            // replaces the passed one once it arrives.
            getTaskData();
            setTipsAction();//设置新手提示框的点击动作

        } else {
            Toast.makeText(this, "任务ID传递丢失，请返回重试！", Toast.LENGTH_SHORT).show();
        }
    }

    private void setTipsAction() {
        // The first-time tip overlay stays until the user taps its first panel. That tap stores
        // "shareReward" = "yes" in private preferences, so later visits hide it at once; any other
        // stored value, or none, shows it again.
        final RelativeLayout tipsBox = findViewById(R.id.tipsBox);
        final SharedPreferences sp = getSharedPreferences("NewUserTips_Prefs", MODE_PRIVATE);
        String mes = sp.getString("shareReward", null);
        if (mes != null && mes.equals("yes")) {
            tipsBox.setVisibility(View.GONE);
        } else {
            tipsBox.setVisibility(View.VISIBLE);
            LinearLayout tipsView1 = findViewById(R.id.tipsView1);
            tipsView1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    tipsBox.setVisibility(View.GONE);
                    SharedPreferences.Editor editor = sp.edit();
                    editor.putString("shareReward", "yes");
                    editor.apply();
                }
            });
        }
    }

    //任务数据获取
    private void getTaskData() {
        // The error field tells the server which response form to return; see the retry in the
        // catch below.
        FormBody body = new FormBody.Builder().add("error", error).build();
        // Posts to the view endpoint for taskID. On success the whole screen state is rebuilt from
        // the response; a network failure only shows a toast and leaves the current data in place.
        ApiUtils.onRequest(new Request.Builder().url("https://api.taskapp.example/plugin.php?id=yz_task:index&ac=view&mobile=2&tid=" + taskID).post(body).build(), new ApiUtils.OnCallBack() {
            @Override
            public void onError(Call call, final IOException e) {
                Toast.makeText(TaskViewActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, final String json) throws IOException {
                try {
                    // Any exception in this block, whether from parsing, decoding or a missing
                    // field further down, lands in the catch and leads to the single retry.
                    taskData = JSON.parseObject(json, TaskRewardData.class);
                    // In the alternate form, step titles and collected info come back URL-encoded
                    // in GBK, so each one is decoded before display. A null collectInfo is left as
                    // it is, and a warning toast about unsupported characters follows.
                    if (error.equals("yes")) {
                        List<TaskStepData> steps = taskData.getStep();
                        if (steps != null && steps.size() > 0) {
                            for (int i = 0; i < steps.size(); i++) {
                                taskData.getStep().get(i).setTitle(URLDecoder.decode(steps.get(i).getTitle(), "GBK"));
                                if (steps.get(i).getCollectInfo() != null) {
                                    taskData.getStep().get(i).setCollectInfo(URLDecoder.decode(steps.get(i).getCollectInfo(), "GBK"));
                                }
                            }
                        }
                        Function.toast(TaskViewActivity.this, "请勿提交繁体字，特殊符号等！");
                    }
                    // A null tid marks a task the server could not find. The result then reports
                    // status "0" to TaskListActivity, but the screen stays open.
                    if (taskData.getTid() != null) {
                        mTaskViewAdapter.updateRecycler(taskData);
                        showSnackBar();    //底部提示框

                        // Status "8", or the given task type, gets the warning dialog, and its red
                        // line shows only for status "8". In that case the repeat confirmation
                        // waits until the warning is closed, so the two dialogs are not shown
                        // together.
                        if (taskData.getStatus().equals("8") || taskData.getType().equals("推广引流")) {
                            //显示红色警告框
                            if (taskData.getStatus().equals("8")) {
                                showWarningDialog(true);
                            } else {
                                showWarningDialog(false);
                            }
                        } else {
                            // Any repeatClass other than "0" means the user has joined a task of
                            // the same class before, which triggers the repeat confirmation.
                            if (!taskData.getRepeatClass().equals("0")) {
                                Log.d("tag", "onSuccess: repeatClass" + taskData.getRepeatClass());
                                showConfirmDialog("repeat");//同类任务确认对话框
                            }

                        }
                        // Both follow-up requests read fields of taskData, so they run only after
                        // it holds a task that was found.
                        getExtendData();  //获取延伸数据信息：评论和浏览计时数据
                        setHistoryLog();  //浏览记录添加
                    } else {
                        Toast.makeText(TaskViewActivity.this, "任务查询不存在！", Toast.LENGTH_SHORT).show();
                        Intent intent = new Intent(TaskViewActivity.this, TaskListActivity.class);
                        intent.putExtra("status", "0");
                        setResult(RESULT_OK, intent);
                    }
                } catch (Exception e) {
                    // 解析失败时以 error=yes 重新请求一次
                    if (error.equals("no")) {
                        error = "yes";
                        getTaskData();
                    } else {
                        Toast.makeText(TaskViewActivity.this, "任务数据加载失败！", Toast.LENGTH_SHORT).show();
                    }
                }
            }
        });
    }

    private void getExtendData() {
        // Asks for comments and browse-reward data, keyed by the task's browse count as aid and by
        // the viewer's uid when a profile is loaded. Request failures are ignored.
        Map<String, String> map = new HashMap<>();
        MyApplication myApp = (MyApplication) getApplication();
        UserProfileData profileData = myApp.getUserProfile();
        map.put("aid", taskData.getBrowseCount());
        map.put("tid", taskID);
        if (profileData != null) {
            String uid = profileData.getVariables().getMember_uid();
            map.put("uid", uid);
        }
        ApiUtils.get("https://union.taskapp.example/plugin.php?id=yz_task:comment&ac=data&appid=2&mobile=2", map, new ApiUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
            }

            @Override
            public void onFailure(int errno) {
            }

            @Override
            public void onSuccess(String json) {
                TaskExtendData myData = JSON.parseObject(json, TaskExtendData.class);
                // msg holds a JSON array whose first element is the browse id; "0" means no browse
                // reward, so no countdown starts.
                if (myData.getCode().equals("success")) {
                    List<String> msgArray = JSON.parseArray(myData.getMsg(), String.class);
                    if (msgArray != null && !msgArray.get(0).equals("0")) {
                        toolbar.setTitle("任务详情：浏览 8 S");
                        // Any earlier timer is cancelled first, so repeated refreshes never run
                        // two countdowns at once.
                        if (mTimer != null) {
                            mTimer.cancel();
                        }
                        mTimer = new Timer();
                        // The first tick fires at once carrying 8, then one tick follows each
                        // second, so the handler sees 8 down to 0 and the check runs about eight
                        // seconds after the start. The raw msg string rides along with every tick
                        // so AdsCheckTask can parse it.
                        mTimer.schedule(new AdsTimerTask(8, myData.getMsg()), 0, 1000);
                    }
                    // Only a non-empty comment list replaces the task's comments and redraws the
                    // list; an empty list leaves what is shown.
                    if (myData.getData() != null && myData.getData().size() > 0) {
                        taskData.setComment(myData.getData());
                        mTaskViewAdapter.updateRecycler(taskData);
                    }
                } else {
                    Log.d("tag", "getExtendData: " + myData.getMsg());
                }
            }
        });
    }

    //浏览日志添加（历史记录）
    private void setHistoryLog() {
        // Records this visit in the viewer's history with a snapshot of the task's owner, viper
        // flag, type, class, title and reward. The uid is left out when no profile is loaded, and
        // the response is only logged.
        Map<String, String> map = new HashMap<>();
        MyApplication myApp = (MyApplication) getApplication();
        UserProfileData userData = myApp.getUserProfile();
        if (userData != null) {
            String uid = userData.getVariables().getMember_uid();
            map.put("uid", uid);
        }

        map.put("tid", taskID);
        map.put("fuid", taskData.getUid());
        map.put("viper", taskData.getViper());
        map.put("type", taskData.getType());
        map.put("className", taskData.getClassName());
        map.put("title", taskData.getTitle());
        map.put("reward", taskData.getReward());
        map.put("ac", "add");

        ApiUtils.get("https://union.taskapp.example/plugin.php?id=yz_task:history&appid=2&mobile=2", map, new ApiUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
            }

            @Override
            public void onFailure(int errno) {
            }

            @Override
            public void onSuccess(String json) {
                Log.d("tips", "setHistoryLog: json=" + json);
            }
        });
    }


    //任务加入方法
    private void taskJoin() {
        // Joining needs a loaded task. A missing "pid" extra is sent as "0".
        if (taskData != null) {    //任务加载完成，则可以进行报名操作
            String pid = getIntent().getStringExtra("pid");
            if (pid == null) {
                pid = "0";
            }
            // Sent as a GET with tid and pid in the query string; the reply's messageval decides
            // what happens next.
            ApiUtils.onRequest(new Request.Builder().url("https://api.taskapp.example/plugin.php?id=yz_task:index&ac=join&mobile=2&tid=" + taskData.getTid() + "&pid=" + pid).build(), new ApiUtils.OnCallBack() {
                public void onError(Call call, IOException e) {
                    Toast.makeText(TaskViewActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
                }

                public void onSuccess(Call call, String json) throws IOException {
                    MessageEntity myEntity = JSON.parseObject(json, MessageEntity.class);
                    if (myEntity != null) {
                        // The reply code is first mapped to a small number, so any code not
                        // listed, including "limit", falls through to the default branch and shows
                        // the server's own message.
                        int messageVal = -1;
                        switch (myEntity.getMessageval()) {
                            case "login":
                                messageVal = 0;
                                break;
                            case "failLog":
                                messageVal = 1;
                                break;
                            case "failCredit":
                                messageVal = 2;
                                break;
                            case "success":
                                messageVal = 3;
                                break;
                        }
                        switch (messageVal) {
                            case 0:
                                Jump.login(TaskViewActivity.this);
                                break;
                            case 1:
                                // "failLog" means an earlier attempt is still marked failed; the
                                // confirm dialog's button leads to TaskMineActivity to deal with
                                // it.
                                showConfirmDialog("failLog");
                                break;
                            case 2: {
                                // "failCredit" hands the server's message back to TaskListActivity
                                // and closes this screen.
                                Toast.makeText(TaskViewActivity.this, "信誉低，不能参与此任务！", Toast.LENGTH_SHORT).show();
                                Intent intent = new Intent(TaskViewActivity.this, TaskListActivity.class);
                                intent.putExtra("failCredit", myEntity.getMessagestr());
                                setResult(RESULT_OK, intent);
                                finish();
                                break;
                            }
                            case 3:
                                Toast.makeText(TaskViewActivity.this, "报名成功！", Toast.LENGTH_SHORT).show();
                                // Refetches the task so the snackbar and button reflect the joined
                                // state the server now reports.
                                getTaskData();//成功后再次获取数据
                                break;
                            default:
                                Toast toast = Toast.makeText(TaskViewActivity.this, myEntity.getMessagestr(), Toast.LENGTH_SHORT);
                                // "limit" centres the toast and also opens the user's task
                                // management list behind it.
                                if (myEntity.getMessageval().equals("limit")) {
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    //打开任务管理列表
                                    Intent intent = new Intent(TaskViewActivity.this, TaskMineActivity.class);
                                    startActivity(intent);
                                }
                                toast.show();
                                break;
                        }
                    }
                }
            });
        } else {
            Toast.makeText(this, "任务ID获取失败！", Toast.LENGTH_SHORT).show();
        }
    }

    //同类任务的确认对话框，任务失败后再次参与的确认对话框
    private void showConfirmDialog(String mode) {
        // The view and dialog are inflated once. Each call rewrites the title, content and
        // positive listener for its mode, and only "failLog" and "repeat" set them; the negative
        // button always just dismisses.
        if (confirmDialog == null) {
            confirmView = View.inflate(TaskViewActivity.this, R.layout.common_dialog_confirm, null);
            TextView negativeButton = confirmView.findViewById(R.id.negativeButton);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDialog.dismiss();
                }
            });
            LinearLayout payTips = confirmView.findViewById(R.id.payTips);
            // The payment tip section of the shared confirm layout stays hidden in both modes.
            payTips.setVisibility(View.GONE);
            // Not cancelable, so only the two buttons can close it.
            confirmDialog = new AlertDialog.Builder(this).setView(confirmView).setCancelable(false).create();
        }
        TextView dialogTitle = confirmView.findViewById(R.id.dialogTitle);
        TextView dialogContent = confirmView.findViewById(R.id.dialogContent);
        TextView positiveButton = confirmView.findViewById(R.id.positiveButton);

        if (mode.equals("failLog")) {
            dialogTitle.setText("确认操作");
            dialogContent.setText(Html.fromHtml("<font color='#fc7946'>您有任务失败中，处理后才能报名任务！</font>"));

            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(TaskViewActivity.this, TaskMineActivity.class);
                    startActivity(intent);
                    confirmDialog.dismiss();
                }
            });
        } else if (mode.equals("repeat")) {
            dialogTitle.setText("同类任务");
            // The task's class name is placed into HTML text that renders in orange, with line
            // breaks before the warnings.
            dialogContent.setText(Html.fromHtml("<font color='#fc7946'>你曾报名过[" + taskData.getClassName() + "]，确认还能参与?<br><br>提交同类任务将被系统记录！<br>若是恶意重复提交将被封号处理！<br><br>- 请谨慎参与 -</font>"));
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDialog.dismiss();
                }
            });
        }
        confirmDialog.show();
    }

    //警告对话框
    private void showWarningDialog(boolean status) {
        // Unlike the confirm dialog this one stays cancelable, so closing it with back or an
        // outside tap skips the close button's repeat follow-up below.
        if (warningDialog == null) {
            warningView = View.inflate(TaskViewActivity.this, R.layout.dialog_warning, null);
            TextView btnClose = warningView.findViewById(R.id.btnClose);

            btnClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    warningDialog.dismiss();
                    //关闭后，同类任务再次确认
                    if (taskData != null && !taskData.getRepeatClass().equals("0")) {
                        showConfirmDialog("repeat");
                    }
                }
            });
            warningDialog = new AlertDialog.Builder(this).setView(warningView).create();
        }
        TextView warningTips = warningView.findViewById(R.id.warningTips);
        // true, used for status "8", shows the extra red warning line; false hides it.
        if (status) {
            warningTips.setVisibility(View.VISIBLE);
        } else {
            warningTips.setVisibility(View.GONE);
        }
        warningDialog.show();
    }

    //任务提交方法
    private void taskCollect() {
        // Submitting needs a loaded task and a logged-in profile, whose formhash goes with the
        // form.
        if (taskData != null) {
            MyApplication myApp = (MyApplication) getApplication();
            UserProfileData userData = myApp.getUserProfile();
            if (userData == null) {
                Jump.loginVerify(TaskViewActivity.this);//未登录则验证登录
            } else {
                // Only status "4" (joined and awaiting submission) and "1" (resubmit after a
                // failed review) may submit, going by the messages in showSnackBar; any other
                // status gets the "under review" toast.
                if (!taskData.getStatus().equals("4") && !taskData.getStatus().equals("1")) {//状态不是4或1时禁止提交
                    Toast.makeText(this, "已经提交，正在审核中...", Toast.LENGTH_SHORT).show();
                } else {
                    //判断提交的信息，如果某个遗漏了，则在上方提示，比如5步中第3步图片没提交，则定位提示：第3步需要提交截图
                    if (taskData.getStep() == null || taskData.getStep().isEmpty()) {
                        Toast.makeText(this, "提交信息为空！", Toast.LENGTH_SHORT).show();
                    } else {
                        FormBody.Builder formBuilder = new FormBody.Builder();
                        // count numbers the form groups without gaps, while the step field keeps
                        // the original index. Example: steps [text, picture, info] give
                        // collectPic0 with step0 = 1, then collectInfo1 with step1 = 2, and
                        // stepCount 2; the text step is skipped.
                        int count = 0;
                        for (int i = 0; i < taskData.getStep().size(); i++) {

                            String stepType = taskData.getStep().get(i).getStepType();
                            if (stepType.equals("collectPic")) {
                                if (taskData.getStep().get(i).getCollectPic() == null || taskData.getStep().get(i).getCollectPic().isEmpty()) {
                                    // The first missing required answer stops the whole submit
                                    // with a 1-based step number, and nothing is sent.
                                    Toast.makeText(this, "第" + (i + 1) + "步需要提交截图", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                formBuilder.add("collectPic" + count, taskData.getStep().get(i).getCollectPic());
                                formBuilder.add("step" + count, String.valueOf(i));
                                formBuilder.add("stepType" + count, "collectPic");
                                formBuilder.add("title" + count, taskData.getStep().get(i).getTitle());
                                count++;
                            } else if (stepType.equals("collectInfo")) {
                                if (taskData.getStep().get(i).getCollectInfo() == null || taskData.getStep().get(i).getCollectInfo().isEmpty()) {
                                    Toast.makeText(this, "第" + (i + 1) + "步需要提交信息", Toast.LENGTH_SHORT).show();
                                    return;
                                }
                                formBuilder.add("collectInfo" + count, taskData.getStep().get(i).getCollectInfo());
                                formBuilder.add("step" + count, String.valueOf(i));
                                formBuilder.add("stepType" + count, "collectInfo");
                                formBuilder.add("title" + count, taskData.getStep().get(i).getTitle());
                                count++;
                            }
                        }
                        // stepCount tells the server how many numbered groups to read; lid names
                        // the join record being submitted.
                        formBuilder.add("stepCount", String.valueOf(count));
                        formBuilder.add("lid", taskData.getLid());
                        formBuilder.add("subcollect", "true");
                        formBuilder.add("formhash", userData.getVariables().getFormhash());

                        Toast.makeText(this, "任务提交中...", Toast.LENGTH_SHORT).show();
                        FormBody formBody = formBuilder.build();
                        ApiUtils.onRequest(new Request.Builder().url("https://api.taskapp.example/plugin.php?id=yz_task:index&ac=collect&mobile=2&tid=" + taskData.getTid()).post(formBody).build(), new ApiUtils.OnCallBack() {
                            public void onError(Call call, IOException e) {
                                Toast.makeText(TaskViewActivity.this, "网络链接失败" + e.toString(), Toast.LENGTH_SHORT).show();
                            }

                            public void onSuccess(Call call, String json) throws IOException {
                                MessageEntity myEntity = JSON.parseObject(json, MessageEntity.class);
                                if (myEntity != null) {
                                    // A "login" reply means the server session has lapsed, so the
                                    // user is sent to log in and no message is shown.
                                    if (myEntity.getMessageval().equals("login")) {
                                        Jump.login(TaskViewActivity.this);//未登录则跳转登录
                                    } else {
                                        Function.toast(TaskViewActivity.this, myEntity.getMessagestr());

                                        //发送IM消息：我提交了你的任务，请尽快审核！（项目：ZZZ）
                                        if (myEntity.getMessageval().equals("success")) {
                                            IMGetToken("我提交了你的任务，请尽快审核！（项目：" + taskData.getClassName() + "）");
                                            getTaskData();//成功后再次获取数据
                                        }
                                    }
                                }
                            }
                        });
                    }
                }
            }
        } else {
            Toast.makeText(this, "任务ID获取失败！", Toast.LENGTH_SHORT).show();
        }
    }

    private void IMGetToken(final String msgStr) {
        // Runs only while the IM client is logged in; otherwise no message is sent and no error is
        // shown.
        if (NIMClient.getStatus() == StatusCode.LOGINED) {
            Map<String, String> map = new HashMap<>();
            map.put("uid", taskData.getUid());
            // Asks for an IM token tied to the task owner's uid. Only a "success" reply sends the
            // text to that owner, tagged "submit"; request failures go to ApiError.
            ApiUtils.get("https://api.taskapp.example/plugin.php?id=yz_base:apiim&ac=token&mobile=2", map, new ApiUtils.onDisposeListener() {
                @Override
                public void onBefore(String url) {
                }

                @Override
                public void onFailure(int errno) {
                    ApiError.showError(TaskViewActivity.this, errno);
                }

                @Override
                public void onSuccess(String json) {
                    MessageEntity myEntity = JSON.parseObject(json, MessageEntity.class);
                    if (myEntity != null && myEntity.getMessageval().equals("success")) {
                        IMUtils.sendText(taskData.getUid(), msgStr, "submit");
                    }
                }
            });
        }
    }


    private void showSnackBar() {
        // Picks the message, the action label and the button's image and visibility from
        // alreadyJoin and status. For a joined task, "2" (expired) shows the join image and "1" or
        // "4" the submit image; any other joined status hides the button.
        Snackbar snackbar = null;
        if (taskData.getAlreadyJoin()) {
            switch (taskData.getStatus()) {
                case "1":
                    snackbar = Snackbar.make(btnJoin, "重新提交任务，等待复审！", Snackbar.LENGTH_LONG).setAction("重新提交", null);
                    btnJoin.setImageResource(R.drawable.task_submit);
                    btnJoin.setVisibility(View.VISIBLE);
                    break;
                case "2":
                    snackbar = Snackbar.make(btnJoin, "已超时失效，请重新报名！", Snackbar.LENGTH_LONG).setAction("重新报名", null);
                    btnJoin.setImageResource(R.drawable.task_join);
                    btnJoin.setVisibility(View.VISIBLE);
                    break;
                case "3":
                    snackbar = Snackbar.make(btnJoin, "已成功提交，等待审核中...", Snackbar.LENGTH_LONG).setAction("耐心等待", null);
                    btnJoin.setVisibility(View.GONE);
                    break;
                case "4":
                    snackbar = Snackbar.make(btnJoin, "已成功报名，请在" + taskData.getSubmitLimit() + "小时内完成提交！", Snackbar.LENGTH_LONG).setAction("立即提交", null);
                    btnJoin.setImageResource(R.drawable.task_submit);
                    btnJoin.setVisibility(View.VISIBLE);
                    break;
                default:
                    // A joined task with a status outside 1 to 4 is finished; isRepeat "1" marks a
                    // daily task that opens again the next day.
                    if (taskData.getIsRepeat().equals("1")) {
                        snackbar = Snackbar.make(btnJoin, "今日已完成，明天可报名！", Snackbar.LENGTH_LONG).setAction("继续赚钱", null);
                    } else {
                        snackbar = Snackbar.make(btnJoin, "任务已完成，赏金已发放！", Snackbar.LENGTH_LONG).setAction("继续赚钱", null);
                    }
                    btnJoin.setVisibility(View.GONE);
                    break;
            }
        } else {
            // For a task not yet joined, statuses 0 to 3 mean ended, rejected, under review or
            // paused, and each hides the button. Any other status allows joining unless no places
            // remain.
            switch (taskData.getStatus()) {
                case "0":
                    snackbar = Snackbar.make(btnJoin, "悬赏已结束！", Snackbar.LENGTH_LONG).setAction("悬赏结束", null);
                    btnJoin.setVisibility(View.GONE);
                    break;
                case "1":
                    snackbar = Snackbar.make(btnJoin, "悬赏审核失败！", Snackbar.LENGTH_LONG).setAction("不能报名", null);
                    btnJoin.setVisibility(View.GONE);
                    break;
                case "2":
                    snackbar = Snackbar.make(btnJoin, "悬赏审核中！", Snackbar.LENGTH_LONG).setAction("等待审核", null);
                    btnJoin.setVisibility(View.GONE);
                    break;
                case "3":
                    snackbar = Snackbar.make(btnJoin, "悬赏暂停中！", Snackbar.LENGTH_LONG).setAction("等待开启", null);
                    btnJoin.setVisibility(View.GONE);
                    break;
                default:
                    if (taskData.getNum().equals("0")) {
                        snackbar = Snackbar.make(btnJoin, "悬赏名额已满！", Snackbar.LENGTH_LONG).setAction("您来晚了", null);
                        btnJoin.setVisibility(View.GONE);
                    } else {
                        btnJoin.setVisibility(View.VISIBLE);
                        btnJoin.setImageResource(R.drawable.task_join);
                        snackbar = Snackbar.make(btnJoin, "请先报名再做任务，否则无赏金。", Snackbar.LENGTH_LONG).setAction("立即申请", null);
                    }
                    break;
            }
            Log.d("tag", "showSnackBar: 1");
            // Only when the user has not joined is the task's status reported back to
            // TaskListActivity.
            Intent intent = new Intent(this, TaskListActivity.class);
            intent.putExtra("status", taskData.getStatus());
            setResult(RESULT_OK, intent);
        }

        // Every branch above assigns a snackbar; it is restyled with a blue background and white
        // text before showing.
        snackbar.getView().setBackgroundColor(Color.parseColor("#3895FF"));
        TextView snackbarTextView = snackbar.getView().findViewById(R.id.snackbar_text);
        snackbarTextView.setTextColor(Color.WHITE);
        snackbar.show();
    }


    public void choosePicDialog(int position) {
        // The row position is kept until onActivityResult, because the picker reply does not carry
        // it back.
        recyclerPosition = position;

        Intent intent = new Intent(TaskViewActivity.this, SelectImageActivity.class);
        intent.putExtra("mode", "logs");
        intent.putExtra("step", step);
        // Request code 0 is the one onActivityResult checks for picker results.
        startActivityForResult(intent, 0);
    }

    //图片地址保存
    private void savePicUri(Uri uri, String imageUrl) {
        // Stores the local URI for display and the uploaded address for submission in the
        // remembered row, then redraws only that row. A null upload address leaves collectPic
        // null, and taskCollect will then ask for that step's screenshot.
        if (taskData != null && taskData.getStep() != null) {
            Log.d("tag", "imageOss: " + imageUrl);
            taskData.getStep().get(recyclerPosition).setCollectImageUri(uri);
            taskData.getStep().get(recyclerPosition).setCollectPic(imageUrl);
            mTaskViewAdapter.updateRecyclerItem(recyclerPosition, taskData.getStep());
        }
    }

    public void saveEditText(int position, String text) {
        // Only the model is updated here; the list is not redrawn.
        if (taskData != null && taskData.getStep() != null) {
            taskData.getStep().get(position).setCollectInfo(text);
        }
    }

    //浏览任务检查方法
    private void AdsCheckTask(String json) {
        // msg is a JSON array: element 0 is the browse id and element 1 the reward amount.
        List<String> result = JSON.parseArray(json, String.class);
        MyApplication myApp = (MyApplication) getApplication();
        UserProfileData userProfile = myApp.getUserProfile();
        // A missing profile or a uid of "0" counts as logged out, and the check is dropped without
        // any message.
        if (userProfile == null || userProfile.getVariables().getMember_uid().equals("0")) {
            Log.d("tag", "AdsCheckTask: not login!");
            return;
        }
        String uid = userProfile.getVariables().getMember_uid();
        // The token is the MD5 of the uid, a fixed string and the browse id joined in that order,
        // and it is sent along with the id and amount.
        String sign = uid + "YOUR_SIGN_SALT" + result.get(0);
        String mySign = Function.getMd5(sign);
        Map<String, String> map = new HashMap<>();
        map.put("tid", taskID);
        map.put("aid", result.get(0));
        map.put("money", result.get(1));
        map.put("token", mySign);
        ApiUtils.post("https://api.taskapp.example/plugin.php?id=yz_api:browse&ac=check&mobile=2", map, new ApiUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
            }

            @Override
            public void onFailure(int errno) {
                ApiError.showError(TaskViewActivity.this, errno);
            }

            public void onSuccess(String json) {
                MsgBean msgJson = JSON.parseObject(json, MsgBean.class);
                // On success the server's message replaces the countdown title and the result
                // tells BrowseListActivity that the browse reward was granted.
                if (msgJson.getCode().equals("success")) {
                    Toast.makeText(TaskViewActivity.this, msgJson.getMsg(), Toast.LENGTH_SHORT).show();
                    toolbar.setTitle(msgJson.getMsg());

                    Intent intent = new Intent(TaskViewActivity.this, BrowseListActivity.class);
                    intent.putExtra("result", "success");
                    setResult(RESULT_OK, intent);
                } else {
                    ApiError.showMsg(TaskViewActivity.this, msgJson.getCode(), msgJson.getMsg());
                }
            }
        });
    }

    private void onMenuItemClick(int position) {
        // Every menu item waits until common data has loaded, even the two share items that do not
        // read it.
        MyApplication myApp = (MyApplication) getApplication();
        CommonData commonData = myApp.getCommonData();
        if (commonData != null) {
            switch (position) {
                case 0:
                    Intent intent = new Intent(TaskViewActivity.this, GroupListActivity.class);
                    intent.putExtra("mode", "select");
                    if (taskData != null) {
                        // Only tid, uid, title, reward and shareTime are copied into a new object,
                        // so the share extra carries just these fields; with no task loaded the
                        // group list opens without it.
                        TaskRewardData myTask = new TaskRewardData();
                        myTask.setTid(taskData.getTid());
                        myTask.setUid(taskData.getUid());
                        myTask.setTitle(taskData.getTitle());
                        myTask.setReward(taskData.getReward());
                        myTask.setShareTime(taskData.getShareTime());
                        intent.putExtra("share", JSON.toJSONString(myTask));
                    }
                    startActivity(intent);
                    break;
                case 1:
                    showShareDialog();
                    break;
                case 2:
                    // The rule pages are relative paths from common data placed after the site
                    // root; the menu title becomes the page title.
                    Jump.browser(this, menuTitles.get(position), "https://task.taskapp.example/" + commonData.getCommonUrl().getRuleJoin(), null);
                    break;
                case 3:
                    Jump.browser(this, menuTitles.get(position), "https://task.taskapp.example/" + commonData.getCommonUrl().getRuleCredit(), null);
                    break;
            }
        } else {
            Toast.makeText(this, "菜单数据加载中...", Toast.LENGTH_SHORT).show();
        }
    }

    //显示分享小对话框
    private void showShareDialog() {
        // Built once with four targets, each of which calls showShare with its platform. Cancel is
        // the only button that closes it, since the dialog is not cancelable.
        if (shareDialog == null) {
            View shareView = View.inflate(TaskViewActivity.this, R.layout.dialog_share_task, null);
            shareView.findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareDialog.dismiss();
                }
            });
            TextView title = shareView.findViewById(R.id.title);
            LinearLayout weChatFriends = shareView.findViewById(R.id.weChatFriends);
            LinearLayout qqFriends = shareView.findViewById(R.id.QQFriends);
            LinearLayout weChatMoments = shareView.findViewById(R.id.weChatMoments);
            LinearLayout qZone = shareView.findViewById(R.id.QQZone);

            title.setText("转 发 到");
            weChatFriends.setVisibility(View.VISIBLE);
            qqFriends.setVisibility(View.VISIBLE);

            weChatFriends.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showShare(ShareSDK.getPlatform(Wechat.NAME));
                }
            });
            qqFriends.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showShare(ShareSDK.getPlatform(QQ.NAME));
                }
            });
            weChatMoments.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showShare(ShareSDK.getPlatform(WechatMoments.NAME));
                }
            });
            qZone.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    showShare(ShareSDK.getPlatform(QZone.NAME));
                }
            });
            shareDialog = new AlertDialog.Builder(TaskViewActivity.this).setView(shareView).setCancelable(false).create();
        }
        shareDialog.show();
        // Applied after show on every call.
        Function.dialogFullWidth(TaskViewActivity.this, shareDialog);
    }

    //分享
    private void showShare(Platform platform) {
        String downUrl;
        String title;
        String text;
        // With a task loaded, the text names its reward and id and links to its own download URL;
        // otherwise a general invitation with the default download page is used.
        if (taskData != null) {
            title = "悬赏" + taskData.getReward() + "元求帮忙，下载App领赏金！";
            text = "帮我完成任务即可获得，赏金提现秒到账！下载" + getResources().getString(R.string.app_name) + "APP，搜索任务ID：" + taskData.getTid();
            downUrl = taskData.getDownUrl();
        } else {
            title = "悬赏任务，帮人忙，得赏金！";
            text = "下载" + getResources().getString(R.string.app_name) + "APP，做任务，兼职赚钱！";
            downUrl = "https://task.taskapp.example/plugin.php?id=yz_base:download";
        }

        Platform.ShareParams sp = new Platform.ShareParams();
        //按分享平台设置参数
        switch (platform.getName()) {
            case "Wechat": //微信
            case "WechatMoments": //微信朋友圈
                Toast.makeText(this, "正在调用微信，请稍候...", Toast.LENGTH_SHORT).show();
                Log.d("tag", "showShare: Wechat");
                sp.setShareType(Platform.SHARE_WEBPAGE);
                sp.setTitle(title);
                sp.setText(text);
                sp.setImageUrl("https://task.taskapp.example/source/plugin/yz_base/images/app/ic_launcher.png");
                sp.setUrl(downUrl);
                break;
            case "QQ":  //QQ
                Toast.makeText(this, "正在调用QQ，请稍候...", Toast.LENGTH_SHORT).show();
                sp.setTitle(title);
                sp.setTitleUrl(downUrl); // 标题的超链接
                sp.setText(text);
                sp.setImageUrl("https://task.taskapp.example/source/plugin/yz_base/images/app/ic_launcher.png");
                break;
            case "QZone":  //QQ空间
                Toast.makeText(this, "正在调用QQ，请稍候...", Toast.LENGTH_SHORT).show();
                sp.setTitle(title);
                sp.setTitleUrl(downUrl); // 标题的超链接
                sp.setText(text);
                sp.setImageUrl("https://task.taskapp.example/source/plugin/yz_base/images/app/ic_launcher.png");
                sp.setSite(getResources().getString(R.string.app_name));
                sp.setSiteUrl(downUrl);
                break;
        }

        // Completing or cancelling closes the share dialog; an error only shows a toast and leaves
        // the dialog open for another try.
        platform.setPlatformActionListener(new PlatformActionListener() {
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                shareDialog.dismiss();
            }

            public void onError(Platform platform, int i, Throwable throwable) {
                Toast.makeText(TaskViewActivity.this, "分享失败了", Toast.LENGTH_SHORT).show();
            }

            public void onCancel(Platform platform, int i) {
                Toast.makeText(TaskViewActivity.this, "分享取消了", Toast.LENGTH_SHORT).show();
                shareDialog.dismiss();
            }
        });

        platform.share(sp);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            case 101:
                // Request code 101 is the storage request. A denial or a different first
                // permission shows the same storage toast from either branch, and only on Android
                // 6.0 or later.
                if (!permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE) || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
                    //先确定是否已经获取权限（在6.0之前的版本上，不能解决权限请求问题，所以要版本限制）
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            Toast.makeText(TaskViewActivity.this, "需要开启存储权限才能保存图片！", Toast.LENGTH_SHORT).show();
                        } else {
                            Toast.makeText(TaskViewActivity.this, "需要开启存储权限才能保存图片！", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btnJoin:
                // A joined task whose status is "2" has expired, so the button joins again; any
                // other joined status submits, and a task not joined, or not loaded, joins.
                if (taskData != null && taskData.getAlreadyJoin()) {
                    if (taskData.getStatus().equals("2")) {
                        taskJoin();
                    } else {
                        taskCollect();
                    }
                } else {
                    taskJoin();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only picker results with request code 0 are handled. step goes up for every reply that
        // has data, even when the picture address is missing.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            if (data != null) {
                step++;
                String imageUrl = data.getStringExtra("imageUrl");
                String imageOss = data.getStringExtra("imageOss");
                if (imageUrl != null) {
                    savePicUri(Uri.parse(imageUrl), imageOss);
                } else {
                    Toast.makeText(TaskViewActivity.this, "图片选取失败", Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

    @Override
    public void finish() {
        // Cancelling here stops the countdown, so no tick can reach AdsCheckTask after the screen
        // is closed through finish.
        super.finish();
        if (mTimer != null) {
            mTimer.cancel();
        }
    }

    /**
     * Static with only a weak reference, so it holds no strong link to the activity between ticks.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<TaskViewActivity> mActivity;

        private MyHandler(TaskViewActivity activity) {
            this.mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            TaskViewActivity activity = mActivity.get();
            if (activity != null) {
                switch (msg.what) {
                    // what 0 is a countdown tick; arg1 holds the seconds left and obj the raw
                    // browse-data string.
                    case 0:
                        activity.toolbar.setTitle("任务详情：浏览 " + msg.arg1 + " S");
                        // At zero the timer is cancelled before the check, so the check runs once
                        // for each countdown.
                        if (msg.arg1 == 0) {
                            activity.mTimer.cancel();
                            activity.AdsCheckTask(msg.obj.toString());
                        }
                        break;

                }
            }
        }
    }

    /**
     * Runs on the Timer's own thread and touches no views; it only posts messages to mHandler for
     * the main thread to act on.
     */
    public class AdsTimerTask extends TimerTask {
        private String json;
        private int countDown;

        private AdsTimerTask(int countDown, String json) {
            this.countDown = countDown;
            this.json = json;
        }

        @Override
        public void run() {
            Log.d("tag", "run: countDown" + countDown);
            Message msg = Message.obtain();
            msg.what = 0;
            msg.arg1 = countDown;
            msg.obj = json;
            mHandler.sendMessage(msg);
            // Decremented after posting, so the first message carries the starting value and the
            // last one carries 0.
            countDown--;
        }
    }
}
