/*
 * Shows one chat group's settings and lets the viewer act on it according to their role. The group
 * id arrives as the "teamID" intent extra; group info and the member list are then fetched
 * asynchronously from the IM SDK's team service. When the group info arrives, the views are filled
 * and a summary is posted to the app's backend. The viewer is treated as owner when their member
 * uid equals the creator account minus its first two characters; owners get the switches, the pin
 * menu and dissolve. Everyone else gets join or leave, plus an admin dissolve link when their
 * profile group id is "1". The action, verify, mute and adLimit fields are set from server results
 * and decide what each later tap in onClick does.
 */
package com.telsalia.task.activity.chat;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamFieldEnum;
import com.netease.nimlib.sdk.team.constant.VerifyTypeEnum;
import com.netease.nimlib.sdk.team.model.Team;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.qq.e.o.ads.v2.ads.nativ.NativeAD;
import com.squareup.picasso.Picasso;
import com.telsalia.task.R;
import com.telsalia.task.activity.PostForumActivity;
import com.telsalia.task.activity.shop.UserShopActivity;
import com.telsalia.task.base.ApiError;
import com.telsalia.task.base.ApiUtils;
import com.telsalia.task.base.Function;
import com.telsalia.task.base.Jump;
import com.telsalia.task.base.MyApplication;
import com.telsalia.task.data.UserProfileData;
import com.telsalia.task.entity.MessageEntity;
import com.telsalia.task.entity.MsgBean;
import com.telsalia.task.view.CommonToolbar;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

public class GroupSettingActivity extends AppCompatActivity implements View.OnClickListener {

    private CommonToolbar toolbar;
    /**
     * Inflated once together with removeDialog and kept, so that showRemoveDialog can rebind its
     * confirm button on every call.
     */
    private View removeView;
    /**
     * Both dialogs are built on first use and reused afterwards.
     */
    private AlertDialog removeDialog, topDialog;
    /**
     * The three switches are looked up only in the owner branch of setTeamData and stay null for
     * other viewers, whose taps never reach them because no listener is attached.
     */
    private ImageView groupAvatar, joinSwitch, muteSwitch, adSwitch;
    private TextView groupTitle, groupIntro, groupID, groupAction, memberCount;
    private FrameLayout nativeContainer;
    private RecyclerView memberRecycler;
    /**
     * Created in onCreate and released in onDestroy.
     */
    private NativeAD nad;
    /**
     * Latest group info from queryTeam; null until the first successful query, so the switch and
     * intro handlers check it before acting.
     */
    private Team groupInfo;
    /**
     * creatorUid is the creator account with its first two characters removed when it is longer
     * than two; action is "join", "exit" or "remove", chosen in setTeamData, and stays null until
     * then, so taps on groupAction do nothing.
     */
    private String teamId, creatorUid, action;
    private List<TeamMember> teamMemberData;
    private GroupMemberHAdapter memberAdapter;
    private UserProfileData userProfile;
    /**
     * These mirror the switch icons and change only after the server confirms, so a failed request
     * leaves flag and icon as they were and the next tap asks for the same change again.
     */
    private boolean mute, verify, adLimit;



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_group_setting);


        // 更改状态栏颜色
        Function.setStatusBarColor(this, "#0092e5");


        toolbar = findViewById(R.id.toolbar);
        toolbar.setStyle("white", "#0092e5");
        toolbar.setTitle("群聊设置");

        // 获取 id
        teamId = getIntent().getStringExtra("teamID");

        // Without a team id no group views are looked up and no query runs; only the ad still
        // loads.
        if (teamId != null) {
            // 获取用户
            userProfile = ((MyApplication) getApplication()).getUserProfile();

            // 获取控件 id
            groupAvatar = findViewById(R.id.groupAvatar);
            // The user profile is read above before the queries start, because setTeamData reads
            // it later inside the query callback.
            groupTitle = findViewById(R.id.groupTitle);
            groupIntro = findViewById(R.id.groupIntro);
            groupID = findViewById(R.id.groupID);
            groupAction = findViewById(R.id.groupAction);
            memberCount = findViewById(R.id.memberCount);
            // The avatar and action listeners are attached for every viewer; the role-specific
            // listeners are added later in setTeamData.
            groupAvatar.setOnClickListener(this);
            groupAction.setOnClickListener(this);

            // 群成员
            memberRecycler = findViewById(R.id.memberRecycler);
            // Members scroll horizontally in a single row.
            memberRecycler.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));

            // 获取群信息
            getTeamInfo();

            // 获取群成员
            getTeamMemberList();
        }

        // 加载原生广告
        nativeContainer = findViewById(R.id.nativeContainer);
        // The ad loads whether or not a team id was passed.
        nad = new NativeAD(this, nativeContainer, 640, 0, 0, null);
        nad.loadAD();
    }



    /**
     * 获取群信息
     */
    private void getTeamInfo() {
        // On code 200 the result is stored, the views are filled and only then is the summary
        // posted. Any other code is logged, and 803 is also shown to the user as the group not
        // existing. An exception is logged separately from the code check.
        RequestCallbackWrapper<Team> callback = new RequestCallbackWrapper<Team>() {
            @Override
            public void onResult(int code, Team result, Throwable exception) {
                if (code == 200) {
                    groupInfo = result;
                    setTeamData();
                    updateTeamData();
                } else {
                    Log.d("tag", "onResult: "+code);
                    if (code == 803) {
                        Function.toast(GroupSettingActivity.this, "查询的群不存在！");
                    }
                }
                if (exception != null) {
                    Log.d("tag", "onResult: "+exception.toString());
                }
            }
        };

        // 请求群信息
        NIMClient.getService(TeamService.class).queryTeam(teamId)
                .setCallback(callback);
    }



    /**
     * 初始化群信息
     */
    private void setTeamData() {
        // setTeamData runs again on every reload from onActivityResult, so listeners and texts are
        // simply set again.
        if (groupInfo != null) {
            // 创建者
            creatorUid = groupInfo.getCreator();
            // For example, a creator account "xx1024" becomes "1024", which is the form compared
            // with the profile's member uid below.
            if (creatorUid.length() > 2) {
                creatorUid = creatorUid.substring(2);
            }

            // 群主
            if (userProfile != null && userProfile.getVariables().getMember_uid().equals(creatorUid)) {
                // 绑定置顶功能
                toolbar.setMenu("置 顶");
                // Only the owner gets the pin menu item; tapping it opens the pin dialog.
                toolbar.setMenuItemClickListener(new CommonToolbar.MenuItemClickListener() {
                    @Override
                    public void menuItemClick(int position) {
                        showTopDialog();
                    }
                });

                // 绑定开关控件
                joinSwitch = findViewById(R.id.joinSwitch);
                muteSwitch = findViewById(R.id.muteSwitch);
                joinSwitch.setOnClickListener(this);
                muteSwitch.setOnClickListener(this);

                // 查询验证状态
                if (groupInfo.getVerifyType() == VerifyTypeEnum.Free) {
                    // Any verify type other than Free counts as verification on.
                    verify = false;
                    joinSwitch.setImageResource(R.drawable.bbs_block_close);
                } else {
                    verify = true;
                    joinSwitch.setImageResource(R.drawable.bbs_block_open);
                }

                // 全体禁言状态
                if (groupInfo.isAllMute()) {
                    // As on the join switch, the open icon here means all members are muted.
                    mute = true;
                    muteSwitch.setImageResource(R.drawable.bbs_block_open);
                } else {
                    mute = false;
                    muteSwitch.setImageResource(R.drawable.bbs_block_close);
                }

                // 广告设置
                ((LinearLayout) findViewById(R.id.adBox)).setVisibility(View.VISIBLE);
                adSwitch = findViewById(R.id.adSwitch);
                adSwitch.setOnClickListener(this);
                // Only the exact extension "1" turns ad limiting on; null or any other value
                // counts as off. These are the same "1"/"0" values that setAdAction writes.
                if (groupInfo.getExtension() != null && groupInfo.getExtension().equals("1")) {
                    adLimit = true;
                    adSwitch.setImageResource(R.drawable.bbs_block_open);
                } else {
                    adLimit = false;
                    adSwitch.setImageResource(R.drawable.bbs_block_close);
                }

                // 处理点击
                RelativeLayout introBox = findViewById(R.id.introBox);
                // The intro box and the member count box become clickable only for the owner.
                LinearLayout memberCountBox = findViewById(R.id.memberCountBox);
                introBox.setOnClickListener(this);
                memberCountBox.setOnClickListener(this);

                // 按钮
                groupAction.setText("解散群聊");
                // Makes the owner's action button open the dissolve confirmation with operator
                // "remove".
                action = "remove";
            } else {
                // 已加群？
                if (groupInfo.isMyTeam()) {
                    // A viewer already in the group sees the leave action, and anyone else sees
                    // the join request.
                    groupAction.setText("退出群聊");
                    action = "exit";
                } else {
                    groupAction.setText("申请加群");
                    action = "join";
                }

                // 管理员解散群
                if (userProfile != null && userProfile.getVariables().getGroupid().equals("1")) {
                    // This link appears only in the non-owner branch. It opens the same
                    // confirmation dialog but with operator "removeByAdmin".
                    TextView groupRemove = findViewById(R.id.groupRemove);
                    groupRemove.setVisibility(View.VISIBLE);
                    groupRemove.setOnClickListener(this);
                }
            }

            // 加载群头像
            if (groupInfo.getIcon() != null && !groupInfo.getIcon().isEmpty()) {
                // Uses the group icon when it is non-empty; otherwise it loads the creator's
                // avatar from the backend avatar endpoint by creatorUid. Both show the placeholder
                // until loading finishes.
                Picasso.with(this)
                        .load(groupInfo.getIcon())
                        .placeholder(R.drawable.empty_avatar)
                        .into(groupAvatar);
            } else {
                Picasso.with(this)
                        .load("https://api.taskhall.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid="+creatorUid)
                        .placeholder(R.drawable.empty_avatar)
                        .into(groupAvatar);
            }

            // 绑定数据
            groupTitle.setText(groupInfo.getName());
            groupID.setText(groupInfo.getId());
            // Four-digit year, two-digit month and two-digit day, with Chinese unit characters
            // between them.
            SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日", Locale.getDefault());
            String date = format.format(new Date(groupInfo.getCreateTime()));
            // The intro is HTML-escaped, so any markup in it shows as plain text, and the only
            // markup left is the line break the code inserts after the date.
            groupIntro.setText(Html.fromHtml("本群创建于："+date+"<br>"+TextUtils.htmlEncode(String.valueOf(groupInfo.getIntroduce()))));
            // A group with 12 members shows as 共12人.
            memberCount.setText("共"+groupInfo.getMemberCount()+"人");
        }
    }



    /**
     * 更新群数据
     */
    private void updateTeamData() {
        // Uses a local creatorUid with the same two-character stripping, so the field is not
        // touched. The response is only logged and failures are ignored, so nothing on screen
        // depends on this post.
        if (groupInfo != null) {
            String creatorUid = groupInfo.getCreator();
            if (creatorUid.length() > 2) {
                creatorUid = creatorUid.substring(2);
            }
            Map<String, String> data = new HashMap<>();
            data.put("ac", "info");
            data.put("uid", creatorUid);
            data.put("fid", groupInfo.getId());
            data.put("title", groupInfo.getName());
            data.put("intro", groupInfo.getIntroduce());
            // Appending an empty string turns the int count into text, e.g. 12 becomes "12".
            data.put("member", groupInfo.getMemberCount()+"");
            ApiUtils.post("https://api.taskhall.example/plugin.php?id=yz_base:apigroup&mobile=2", data, new ApiUtils.onDisposeListener() {
                @Override
                public void onBefore(String url) {
                    Log.d("tips", "GroupSettingActivity: updateTeam");
                }

                @Override
                public void onSuccess(String result) {
                    Log.d("tips", "GroupSettingActivity: updateTeam:"+result);
                }

                @Override
                public void onFailure(int errCode) {

                }
            });
        }
    }






    /**
     * 获取群成员
     */
    private void getTeamMemberList() {
        // 创建回调
        RequestCallbackWrapper<List<TeamMember>> callback = new RequestCallbackWrapper<List<TeamMember>>() {
            @Override
            public void onResult(int code, List<TeamMember> result, Throwable exception) {
                // The result code is not checked; any non-empty list is used. A null or empty list
                // is only logged and leaves any adapter already shown unchanged.
                if (result != null && result.size() > 0) {
                    teamMemberData = result;

                    // 绑定适配器
                    if (memberAdapter == null) {
                        // The adapter is created on the first non-empty result; later results go
                        // through updateRecycler so the recycler keeps the same adapter.
                        memberAdapter = new GroupMemberHAdapter(GroupSettingActivity.this, teamMemberData);
                        memberRecycler.setAdapter(memberAdapter);
                    } else {
                        memberAdapter.updateRecycler(teamMemberData);
                    }
                } else {
                    Log.d("tips", "GroupSettingActivity: member 0");
                }
            }
        };

        // 请求数据
        NIMClient.getService(TeamService.class).queryMemberList(teamId)
                .setCallback(callback);
    }





    /**
     * 显示删除窗口
     */
    private void showRemoveDialog(final String operator) {
        // The view, the dialog and the cancel button are set up only once.
        if (removeDialog == null) {
            removeView = View.inflate(this, R.layout.common_dialog_confirm, null);

            // 取消
            TextView negativeButton = removeView.findViewById(R.id.negativeButton);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    removeDialog.dismiss();
                }
            });

            removeDialog = new AlertDialog.Builder(this)
                    .setView(removeView)
                    .setCancelable(false)
                    .create();
        }

        // 删除动作
        TextView positiveButton = removeView.findViewById(R.id.positiveButton);
        // The confirm listener is rebound on every call because the operator can differ between
        // "remove" and "removeByAdmin"; a listener bound only once would keep the first operator.
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                removeGroupAction(operator);
            }
        });

        TextView content = removeView.findViewById(R.id.dialogContent);
        content.setText(Html.fromHtml("确认解散群聊？"));

        removeDialog.show();
    }




    /**
     * 解散群聊
     */
    private void removeGroupAction(String operator) {
        Log.d("tips", "GroupSettingActivity: operator "+operator);
        Log.d("tips", "GroupSettingActivity: creatorUid "+creatorUid);
        Log.d("tips", "GroupSettingActivity: tid="+teamId);
        Log.d("tips", "GroupSettingActivity: tid="+groupInfo.getId());
        // The operator becomes the "ac" parameter, so the owner's and the admin's dissolve share
        // this request and differ only in that value.
        Map<String, String> data = new HashMap<>();
        data.put("ac", operator);
        data.put("tid", teamId);
        data.put("creatorUid", creatorUid);

        ApiUtils.post("https://api.taskhall.example/plugin.php?id=yz_base:apigroup&mobile=2", data, new ApiUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onFailure(int errCode) {
                ApiError.showError(GroupSettingActivity.this, errCode);
            }

            @Override
            public void onSuccess(String result) {
                // 解析
                MessageEntity bean = JSON.parseObject(result, MessageEntity.class);
                // "login" opens the login screen, and "success" closes the dialog and finishes the
                // screen. The server message is toasted for any parsed response, including after
                // finish.
                if (bean != null) {
                    if (bean.getMessageval().equals("login")) {
                        // 未登录
                        Jump.login(GroupSettingActivity.this);
                    } else if (bean.getMessageval().equals("success")) {
                        removeDialog.dismiss();
                        finish();
                    }
                    Function.toast(GroupSettingActivity.this, bean.getMessagestr());
                }
            }
        });
    }


    /**
     * 退群
     */
    private void exitGroupAction() {
        // 创建回调
        RequestCallback<Void> callback = new RequestCallback<Void>() {
            // Leaving closes this screen on success; a failure code and an exception both show the
            // same failure toast.
            @Override
            public void onSuccess(Void param) {
                Function.toast(GroupSettingActivity.this, "退群成功！");

                // 结束
                finish();
            }
            @Override
            public void onFailed(int code) {
                Function.toast(GroupSettingActivity.this, "退群失败！");
            }
            @Override
            public void onException(Throwable exception) {
                Log.d("tag", "onException: "+exception.toString());
                Function.toast(GroupSettingActivity.this, "退群失败！");
            }
        };

        // 请求退群
        NIMClient.getService(TeamService.class).quitTeam(teamId)
                .setCallback(callback);
    }



    /**
     * 加群申请
     */
    private void joinGroupAction() {
        // 拼接附言
        String msg = "申请加入群聊！";
        // Uses a generic note when group info has not arrived; otherwise the note names the group.
        if (groupInfo != null) {
            msg = "申请加入 "+groupInfo.getName();
        }

        // 创建回调
        RequestCallback<Team> callback = new RequestCallback<Team>() {
            // After a sent request the button shows "申请中..." and is disabled, so the request
            // cannot be repeated from this screen.
            @Override
            public void onSuccess(Team param) {
                Function.toast(GroupSettingActivity.this, "申请已发出！");
                groupAction.setText("申请中...");
                groupAction.setEnabled(false);
            }
            @Override
            public void onFailed(int code) {
                // Code 808 is handled like success, with a toast saying the request waits for
                // review. 809 reports already joined and 803 reports the group gone; other codes
                // are only logged.
                if (code == 808) {
                    Function.toast(GroupSettingActivity.this, "申请已发出，请等待审核！");
                    groupAction.setText("申请中...");
                    groupAction.setEnabled(false);
                } else if (code == 809) {
                    Function.toast(GroupSettingActivity.this, "您已加入此群！");
                } else if (code == 803) {
                    Function.toast(GroupSettingActivity.this, "该群已不存在！");
                }
                Log.d("tag", "onFailed: code="+code);
            }
            @Override
            public void onException(Throwable exception) {
                // An exception is only logged, so the user sees no message.
                Log.d("tag", "onException: "+exception.toString());
            }
        };

        // 发出申请
        NIMClient.getService(TeamService.class).applyJoinTeam(teamId, msg)
                .setCallback(callback);
    }



    /**
     * 加群验证
     */
    private void setJoinVerify(final boolean state) {
        // 存放参数
        Map<TeamFieldEnum, Serializable> fieldMap = new HashMap<>();
        // true asks for approval (Apply) and false lets anyone join (Free), the two cases
        // setTeamData reads back into verify.
        if (state) {
            fieldMap.put(TeamFieldEnum.VerifyType, VerifyTypeEnum.Apply);
        } else {
            fieldMap.put(TeamFieldEnum.VerifyType, VerifyTypeEnum.Free);
        }

        // 创建回调
        RequestCallback<Void> callback = new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                String content;
                // The icon and flag follow the requested state only after this confirmation.
                if (state) {
                    verify = true;
                    joinSwitch.setImageResource(R.drawable.bbs_block_open);
                    content = "已设置为需要验证！";
                } else {
                    verify = false;
                    joinSwitch.setImageResource(R.drawable.bbs_block_close);
                    content = "已设置为自由加入！";
                }
                Function.toast(GroupSettingActivity.this, content);
            }
            @Override
            public void onFailed(int code) {
                // The failure code is appended to the message.
                Function.toast(GroupSettingActivity.this, "设置失败"+code);
            }
            @Override
            public void onException(Throwable exception) {

            }
        };

        // 提交服务器
        NIMClient.getService(TeamService.class).updateTeamFields(teamId, fieldMap)
                .setCallback(callback);
    }



    /**
     * 全体禁言
     */
    private void setMuteAction(final boolean state) {
        // 创建回调
        RequestCallback<Void> callback = new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                String content;
                // Same pattern as the join switch: the open icon means everyone is muted.
                if (state) {
                    mute = true;
                    muteSwitch.setImageResource(R.drawable.bbs_block_open);
                    content = "已开启全体禁言！";
                } else {
                    mute = false;
                    muteSwitch.setImageResource(R.drawable.bbs_block_close);
                    content = "已关闭全体禁言！";
                }
                Function.toast(GroupSettingActivity.this, content);
            }
            @Override
            public void onFailed(int code) {
                Function.toast(GroupSettingActivity.this, "设置失败"+code);
            }
            @Override
            public void onException(Throwable exception) {

            }
        };

        // 提交服务器
        NIMClient.getService(TeamService.class).muteAllTeamMember(teamId, state)
                .setCallback(callback);
    }




    /**
     * 防止广告
     */
    private void setAdAction(final boolean state) {
        // 参数
        Map<TeamFieldEnum, Serializable> fieldMap = new HashMap<>();
        // Writes the group extension as "1" or "0", the values setTeamData reads into adLimit.
        if (state) {
            fieldMap.put(TeamFieldEnum.Extension, "1");
        } else {
            fieldMap.put(TeamFieldEnum.Extension, "0");
        }

        // 创建回调
        RequestCallback<Void> callback = new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                String content;
                if (state) {
                    adLimit = true;
                    adSwitch.setImageResource(R.drawable.bbs_block_open);
                    content = "已开启防止广告功能！";
                } else {
                    adLimit = false;
                    adSwitch.setImageResource(R.drawable.bbs_block_close);
                    content = "已关闭防止广告功能！";
                }
                Function.toast(GroupSettingActivity.this, content);
            }
            @Override
            public void onFailed(int code) {
                Function.toast(GroupSettingActivity.this, "设置失败"+code);
            }
            @Override
            public void onException(Throwable exception) {

            }
        };

        // 提交服务器
        NIMClient.getService(TeamService.class).updateTeamFields(teamId, fieldMap)
                .setCallback(callback);
    }



    /**
     * 显示置顶窗口
     */
    private void showTopDialog() {
        // Reuses the task management dialog layout, hides its reason input and restyles its title
        // for group pinning.
        if (topDialog == null) {
            View view = View.inflate(this, R.layout.dialog_task_manage, null);

            // 取消
            TextView negativeButton = view.findViewById(R.id.negativeButton);
            // 确定
            TextView positiveButton = view.findViewById(R.id.positiveButton);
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

            // 无需显示输入框
            EditText auditReason = view.findViewById(R.id.auditReason);
            auditReason.setVisibility(View.GONE);

            TextView dialogTitle = view.findViewById(R.id.dialogTitle);
            dialogTitle.setBackgroundResource(R.drawable.app_style_border2);
            dialogTitle.setGravity(Gravity.CENTER);
            dialogTitle.setTextColor(Color.parseColor("#13334d"));
            dialogTitle.setText("群置顶");

            TextView auditTips = view.findViewById(R.id.auditTips);
            // States the pin location, that newer pins go above older ones, and the price per pin.
            auditTips.setText("置顶位置：悬赏群大厅，下拉刷新可查看。\n\n置顶时间：无时间概念，后来居上。\n\n置顶价格：10元 / 1次。");

            LinearLayout actionBox = view.findViewById(R.id.actionBox);
            actionBox.setGravity(Gravity.CENTER);

            topDialog = new AlertDialog.Builder(this)
                    .setView(view)
                    .setCancelable(false)
                    .create();
        }
        // The dialog stays open until toTopAction gets a success response or the user cancels.
        topDialog.show();
    }



    private void toTopAction() {
        // Sent as a GET with ac "top" and the team id as fid.
        Map<String, String> data = new HashMap<>();
        data.put("ac", "top");
        data.put("fid", teamId);
        ApiUtils.get("https://api.taskhall.example/plugin.php?id=yz_base:apigroup&mobile=2", data, new ApiUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onFailure(int errCode) {
                ApiError.showError(GroupSettingActivity.this, errCode);
            }

            @Override
            public void onSuccess(String result) {
                MsgBean bean = JSON.parseObject(result, MsgBean.class);
                // An unparseable or empty response is ignored and the dialog stays open.
                if (bean == null) {
                    return;
                }
                // On "success" the message is toasted and the dialog closed; any other code goes
                // to ApiError.showMsg and the dialog stays open for another try.
                if (bean.getCode().equals("success")) {
                    Function.toast(GroupSettingActivity.this, bean.getMsg());
                    topDialog.dismiss();
                } else {
                    ApiError.showMsg(GroupSettingActivity.this, bean.getCode(), bean.getMsg());
                }
            }
        });
    }




    @Override
    public void onClick(View v) {
        // One listener serves every clickable view, dispatched by view id.
        switch (v.getId()) {
            case R.id.groupAction:
                // action is null until group info loads, so early taps do nothing.
                if (action != null) {
                    switch (action) {
                        case "join":
                            joinGroupAction();
                            break;
                        case "exit":
                            exitGroupAction();
                            break;
                        case "remove":
                            showRemoveDialog("remove");
                            break;
                    }
                }
                break;

            case R.id.groupRemove:
                showRemoveDialog("removeByAdmin");
                break;

            case R.id.joinSwitch:
                if (groupInfo != null) {
                    // Each switch requests the opposite of its current flag, e.g. verify true
                    // calls setJoinVerify(false), which asks for Free.
                    if (verify) {
                        setJoinVerify(false);
                    } else {
                        setJoinVerify(true);
                    }
                }
                break;

            case R.id.muteSwitch:
                if (groupInfo != null) {
                    if (mute) {
                        setMuteAction(false);
                    } else {
                        setMuteAction(true);
                    }
                }
                break;

            case R.id.adSwitch:
                if (groupInfo != null) {
                    if (adLimit) {
                        setAdAction(false);
                    } else {
                        setAdAction(true);
                    }
                }
                break;

            case R.id.groupAvatar:
                // creatorUid is set only by setTeamData, so the avatar does nothing before the
                // group info loads.
                if (creatorUid != null) {
                    Intent intent = new Intent(this, UserShopActivity.class);
                    intent.putExtra("touid", creatorUid);
                    startActivity(intent);
                }
                break;


            case R.id.introBox:
                if (groupInfo != null) {
                    Intent intent = new Intent(this, PostForumActivity.class);
                    intent.putExtra("mode", "group");
                    intent.putExtra("teamId", groupInfo.getId());
                    intent.putExtra("title", groupInfo.getName());
                    intent.putExtra("intro", groupInfo.getIntroduce());
                    // Request code 0 is the one onActivityResult checks to reload the group.
                    startActivityForResult(intent, 0);
                }
                break;

            case R.id.memberCountBox:
                Intent intent = new Intent(this, GroupMemberActivity.class);
                // Passes the id under the same "teamID" key this screen reads.
                intent.putExtra("teamID", teamId);
                startActivity(intent);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only request 0 with RESULT_OK triggers a reload, which fills the views again and posts
        // the summary again.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            // 更新群信息
            getTeamInfo();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // nad is created in onCreate before this can run; the null check guards only the field.
        if (nad != null) {
            nad.destroy();
        }
    }

}
