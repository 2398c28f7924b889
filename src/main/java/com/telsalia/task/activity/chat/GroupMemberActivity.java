/*
 * Shows one of two lists depending on whether a "teamID" extra arrives: a team's members, or the
 * user's system notices about joining teams. In member mode, tapping a member opens
 * UserShopActivity, and a RESULT_OK reply reloads the members. In notice mode, tapping an unread
 * notice opens a shared confirm dialog to ignore it, or to reject or decline it through
 * TeamService. The pass and accept methods mirror that flow with their own outcomes. Every outcome
 * marks the notice read and stores the new status both through SystemMessageService and on the
 * in-memory SystemMessage, so the adapter redraws without a reload.
 */
package com.telsalia.task.activity.chat;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.RequestCallbackWrapper;
import com.netease.nimlib.sdk.msg.SystemMessageService;
import com.netease.nimlib.sdk.msg.constant.SystemMessageStatus;
import com.netease.nimlib.sdk.msg.constant.SystemMessageType;
import com.netease.nimlib.sdk.msg.model.SystemMessage;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.constant.TeamMemberType;
import com.netease.nimlib.sdk.team.model.TeamMember;
import com.telsalia.task.R;
import com.telsalia.task.activity.shop.UserShopActivity;
import com.telsalia.task.base.ApiUtils;
import com.telsalia.task.base.Function;
import com.telsalia.task.view.CommonToolbar;
import com.telsalia.task.view.SwipeRefreshView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Only one of teamMemberData/groupMemberAdapter or systemMessageData/groupSystemAdapter is used
 * per instance, chosen by teamId in onCreate.
 */
public class GroupMemberActivity extends AppCompatActivity {

    private String teamId;
    private List<TeamMember> teamMemberData;
    private List<SystemMessage> systemMessageData;
    private GroupMemberVAdapter groupMemberAdapter;
    private GroupSystemAdapter groupSystemAdapter;
    private SwipeRefreshView swipeRefresh;


    /**
     * Built lazily on the first showConfirmDialog call and reused for every later notice, together
     * with confirmView.
     */
    private AlertDialog confirmDialog;

    private View confirmView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        setContentView(R.layout.activity_group_member);

        Function.setStatusBarColor(this, "FULLSCREEN");

        final CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "");

        final ListView listView = findViewById(R.id.memberList);
        swipeRefresh = findViewById(R.id.swipeRefresh);
        // The spinner is hidden at once rather than when the query returns. A pull then reloads
        // whichever list this screen shows, using the same teamId test as onCreate.
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                swipeRefresh.setRefreshing(false);
                if (teamId != null) {
                    getTeamMemberList(teamId);
                } else {
                    getSystemMessageData();
                }
            }
        });

        // A null teamId means notice mode. The same check in onRefresh keeps the reload path
        // consistent with the mode chosen here.
        teamId = getIntent().getStringExtra("teamID");
        if (teamId != null) {
            toolbar.setTitle("群聊成员");
            groupMemberAdapter = new GroupMemberVAdapter(this, null);
            listView.setAdapter(groupMemberAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Positions index teamMemberData, the list last passed to the adapter, so rows
                    // and data must stay in step.
                    String account = teamMemberData.get(position).getAccount();
                    // 去掉账号的两位前缀
                    if (account.length() > 2) {
                        // For example, "ab12345" becomes "12345". Accounts of two characters or
                        // fewer pass through unchanged.
                        account = account.substring(2);
                    }
                    Intent intent = new Intent(GroupMemberActivity.this, UserShopActivity.class);
                    // The extra is "yes" or "not" followed by the team id. Member types other than
                    // Manager and Normal get no "manager" extra at all.
                    if (teamMemberData.get(position).getType() == TeamMemberType.Manager) {
                        intent.putExtra("manager", "yes" + teamMemberData.get(position).getTid());
                    } else if (teamMemberData.get(position).getType() == TeamMemberType.Normal) {
                        intent.putExtra("manager", "not" + teamMemberData.get(position).getTid());
                    }
                    intent.putExtra("touid", account);
                    // Request code 0 is what onActivityResult checks before reloading the member
                    // list.
                    startActivityForResult(intent, 0);
                }
            });
            getTeamMemberList(teamId);
        } else {
            toolbar.setTitle("系统通知");
            toolbar.setMenu("清 空");
            toolbar.setMenuItemClickListener(new CommonToolbar.MenuItemClickListener() {
                @Override
                public void menuItemClick(int id) {
                    // Clears every stored notice, then reports RESULT_OK and closes instead of
                    // refreshing an empty list.
                    NIMClient.getService(SystemMessageService.class).clearSystemMessages();
                    setResult(RESULT_OK);
                    finish();
                }
            });
            groupSystemAdapter = new GroupSystemAdapter(this, null);
            listView.setAdapter(groupSystemAdapter);
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    // Read notices ignore taps. Only unread ones can be acted on, so each notice
                    // is handled once.
                    if (null != systemMessageData  && systemMessageData.get(position).isUnread()) {
                        showConfirmDialog(position);
                    }
                }
            });
            getSystemMessageData();
        }
    }

    /**
     * The result code is not inspected, only the list. An empty or null result keeps the previous
     * data and just tells swipeRefresh that loading has ended.
     */
    private void getTeamMemberList(final String tid) {
        NIMClient.getService(TeamService.class).queryMemberList(tid).setCallback(
                new RequestCallbackWrapper<List<TeamMember>>() {
                    @Override
                    public void onResult(int code, List<TeamMember> members, Throwable exception) {
                        // Replacing the whole reference, not merging, keeps tap positions aligned
                        // with what the adapter shows.
                        if (null != members && members.size() > 0) {
                            teamMemberData = members;
                            if (groupMemberAdapter != null) {
                                groupMemberAdapter.updateAdapter(teamMemberData);
                            }
                        } else {
                            swipeRefresh.setLoadEnd(true);
                        }
                    }
                }
        );
    }

    // 获取系统通知列表
    private void getSystemMessageData() {
        // Asks for offset 0 and limit 100, so only the first 100 notices can appear. An empty
        // result keeps the previous list, as in getTeamMemberList.
        NIMClient.getService(SystemMessageService.class).querySystemMessages(0, 100).setCallback(new RequestCallback<List<SystemMessage>>() {
            @Override
            public void onSuccess(List<SystemMessage> result) {
                if (null != result && result.size() > 0) {
                    systemMessageData = result;
                    if (groupSystemAdapter != null) {
                        groupSystemAdapter.updateAdapter(systemMessageData);
                    }
                } else {
                    swipeRefresh.setLoadEnd(true);
                }
            }

            // Failures and exceptions leave the current list and spinner state untouched.
            @Override
            public void onFailed(int code) {
            }

            @Override
            public void onException(Throwable exception) {
            }
        });
    }

    // 展示确认对话框
    private void showConfirmDialog(final int position) {

        // The dialog is created only once. Later calls only rebind its buttons and text.
        if (null == confirmDialog) {
            confirmView = View.inflate(this, R.layout.common_dialog_confirm, null);
            confirmDialog = new AlertDialog.Builder(this).setView(confirmView).create();
        }

        TextView negativeButton = confirmView.findViewById(R.id.negativeButton);
        TextView positiveButton = confirmView.findViewById(R.id.positiveButton);
        // Listeners are replaced on every show so that they capture this call's position and not
        // the one from an earlier dialog.
        negativeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignoring needs no server call: it marks the notice read, then stores the ignored
                // status and mirrors it in memory for the adapter.
                confirmDialog.dismiss();
                setAlreadyRead(position);
                SystemMessageStatus status = SystemMessageStatus.ignored;
                NIMClient.getService(SystemMessageService.class).setSystemMessageStatus(systemMessageData.get(position).getMessageId(), status);
                systemMessageData.get(position).setStatus(status);
                groupSystemAdapter.updateAdapter(systemMessageData);
            }
        });
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A join application is rejected, and any other notice type is treated as an
                // invitation and declined.
                if (systemMessageData.get(position).getType() == SystemMessageType.ApplyJoinTeam) {
                    rejectApplyAction(position);
                } else {
                    declineInviteAction(position);
                }
            }
        });
        negativeButton.setText("忽 略");
        positiveButton.setText("拒 绝");
        TextView dialogContent = confirmView.findViewById(R.id.dialogContent);
        dialogContent.setText(systemMessageData.get(position).getContent());
        confirmDialog.show();
    }

    // 拒绝申请
    private void rejectApplyAction(final int position) {
        // The reason sent back is the fixed prefix followed by the notice's own content text.
        String rejectReason = "您已被拒绝 "+ systemMessageData.get(position).getContent();
        // getTargetId supplies the team and getFromAccount the applicant.
        NIMClient.getService(TeamService.class).rejectApply(systemMessageData.get(position).getTargetId(), systemMessageData.get(position).getFromAccount(), rejectReason)
                .setCallback(new RequestCallback<Void>() {
                    @Override
                    public void onSuccess(Void param) {
                        // The dialog closes only on success or on code 809. Any other failure
                        // leaves it open so the user can retry.
                        confirmDialog.dismiss();
                        setAlreadyRead(position);
                        SystemMessageStatus status = SystemMessageStatus.declined;
                        NIMClient.getService(SystemMessageService.class).setSystemMessageStatus(systemMessageData.get(position).getMessageId(), status);
                        systemMessageData.get(position).setStatus(status);
                        groupSystemAdapter.updateAdapter(systemMessageData);
                    }

                    @Override
                    public void onFailed(int code) {
                        // Code 809 is recorded as passed rather than declined, and the user is
                        // told so with a toast.
                        if (code == 809) {
                            // 已在群中
                            confirmDialog.dismiss();
                            setAlreadyRead(position);
                            SystemMessageStatus status = SystemMessageStatus.passed;
                            NIMClient.getService(SystemMessageService.class).setSystemMessageStatus(systemMessageData.get(position).getMessageId(), status);
                            systemMessageData.get(position).setStatus(status);
                            groupSystemAdapter.updateAdapter(systemMessageData);
                            Function.toast(GroupMemberActivity.this, "已在群内！");
                        } else {
                            Function.toast(GroupMemberActivity.this, "操作异常失败" + code);
                        }
                    }

                    // Exceptions show a toast, and the dialog stays open.
                    @Override
                    public void onException(Throwable exception) {
                        Function.toast(GroupMemberActivity.this, "操作异常失败");
                    }
                });
    }

    // 拒绝邀请
    private void declineInviteAction(final int position) {
        // Uses a fixed reason text and the same team and account fields as rejectApplyAction.
        NIMClient.getService(TeamService.class).declineInvite(systemMessageData.get(position).getTargetId(), systemMessageData.get(position).getFromAccount(), "拒绝你的邀请").setCallback(new RequestCallback<Void>() {
            @Override
            public void onSuccess(Void param) {
                // Same completion steps as a rejected application: close the dialog, mark the
                // notice read, store declined and redraw.
                confirmDialog.dismiss();
                setAlreadyRead(position);
                SystemMessageStatus status = SystemMessageStatus.declined;
                NIMClient.getService(SystemMessageService.class).setSystemMessageStatus(systemMessageData.get(position).getMessageId(), status);
                systemMessageData.get(position).setStatus(status);
                groupSystemAdapter.updateAdapter(systemMessageData);
            }

            @Override
            public void onFailed(int code) {
                // Any failure keeps the dialog open and the status unchanged, and shows the
                // failure code in the toast.
                Function.toast(GroupMemberActivity.this, "操作异常失败" + code);
            }

            @Override
            public void onException(Throwable exception) {
                Function.toast(GroupMemberActivity.this, "操作异常失败");
            }
        });
    }

    // 通过申请
    public void passApplyAction(final int position) {
        // Unlike the reject path, this neither uses nor dismisses confirmDialog. On success it
        // also calls setPassLog.
        NIMClient.getService(TeamService.class).passApply(systemMessageData.get(position).getTargetId(), systemMessageData.get(position).getFromAccount())
                .setCallback(new RequestCallback<Void>() {
                    @Override
                    public void onSuccess(Void param) {
                        setAlreadyRead(position);
                        SystemMessageStatus status = SystemMessageStatus.passed;
                        NIMClient.getService(SystemMessageService.class).setSystemMessageStatus(systemMessageData.get(position).getMessageId(), status);
                        systemMessageData.get(position).setStatus(status);
                        groupSystemAdapter.updateAdapter(systemMessageData);
                        // 写日志
                        setPassLog(position);
                    }

                    @Override
                    public void onFailed(int code) {
                        String errorMsg;
                        // The result code picks the stored status: 809 becomes passed, 801 or 509
                        // becomes expired, and anything else changes nothing and only toasts the
                        // code.
                        if (code == 809) {
                            // 已在群中
                            setAlreadyRead(position);
                            SystemMessageStatus status = SystemMessageStatus.passed;
                            NIMClient.getService(SystemMessageService.class).setSystemMessageStatus(systemMessageData.get(position).getMessageId(), status);
                            systemMessageData.get(position).setStatus(status);
                            groupSystemAdapter.updateAdapter(systemMessageData);
                            errorMsg = "已在群内！";
                        } else if (code == 801 || code == 509) {
                            // 人数已满或已过期
                            setAlreadyRead(position);
                            SystemMessageStatus status = SystemMessageStatus.expired;
                            NIMClient.getService(SystemMessageService.class).setSystemMessageStatus(systemMessageData.get(position).getMessageId(), status);
                            systemMessageData.get(position).setStatus(status);
                            groupSystemAdapter.updateAdapter(systemMessageData);
                            // For example, code 509 selects the second text, since only 801
                            // selects the first.
                            errorMsg = (code == 801) ? "群成员已满！" : "已过期！";
                        } else {
                            errorMsg = "操作异常失败" + code;
                        }
                        Function.toast(GroupMemberActivity.this, errorMsg);
                    }

                    @Override
                    public void onException(Throwable exception) {

                    }
                });
    }


    /**
     * Sends a GET that records an approved application, with ac=pass, fid set to the team id and
     * uid set to the applicant's stripped account.
     */
    private void setPassLog(int position) {
        String uid = systemMessageData.get(position).getFromAccount();
        // Same two-character strip as in the member click handler, so "ab12345" is sent as
        // "12345".
        if (uid.length() > 2) {
            uid = uid.substring(2);
        }
        final Map<String, String> params = new HashMap<>();
        params.put("ac", "pass");
        params.put("fid", systemMessageData.get(position).getTargetId());
        params.put("uid", uid);
        String url = "https://api.taskapp.example/plugin.php?id=yz_base:apigroup&mobile=2";
        // All three callbacks are empty, so the request's outcome never reaches the UI.
        ApiUtils.get(url, params, new ApiUtils.onDisposeListener() {
            @Override
            public void onSuccess(String result) {

            }

            @Override
            public void onFailure(int code) {

            }

            @Override
            public void onBefore(String url) {

            }
        });
    }

    // 接受邀请
    public void acceptInviteAction(final int position) {
        // The accept counterpart of passApplyAction. Success stores passed and writes no log.
        NIMClient.getService(TeamService.class).acceptInvite(systemMessageData.get(position).getTargetId(), systemMessageData.get(position).getFromAccount())
                .setCallback(new RequestCallback<Void>() {
                    @Override
                    public void onSuccess(Void param) {
                        setAlreadyRead(position);
                        SystemMessageStatus status = SystemMessageStatus.passed;
                        NIMClient.getService(SystemMessageService.class).setSystemMessageStatus(systemMessageData.get(position).getMessageId(), status);
                        systemMessageData.get(position).setStatus(status);
                        groupSystemAdapter.updateAdapter(systemMessageData);
                    }

                    @Override
                    public void onFailed(int code) {
                        String errorMsg;
                        // Code 809 is stored as passed and code 803 as expired. Other codes only
                        // toast, with no status change.
                        if (code == 809) {
                            // 已在群中
                            setAlreadyRead(position);
                            SystemMessageStatus status = SystemMessageStatus.passed;
                            NIMClient.getService(SystemMessageService.class).setSystemMessageStatus(systemMessageData.get(position).getMessageId(), status);
                            systemMessageData.get(position).setStatus(status);
                            groupSystemAdapter.updateAdapter(systemMessageData);
                            errorMsg = "已经同意！";
                        } else if (code == 803) {
                            // 群已解散
                            setAlreadyRead(position);
                            SystemMessageStatus status = SystemMessageStatus.expired;
                            NIMClient.getService(SystemMessageService.class).setSystemMessageStatus(systemMessageData.get(position).getMessageId(), status);
                            systemMessageData.get(position).setStatus(status);
                            groupSystemAdapter.updateAdapter(systemMessageData);
                            errorMsg = "该群已解散！";
                        } else {
                            errorMsg = "操作异常失败！" + code;
                        }
                        Function.toast(GroupMemberActivity.this, errorMsg);
                    }

                    @Override
                    public void onException(Throwable exception) {

                    }
                });

    }

    // 设置已读状态
    public void setAlreadyRead(int position) {
        // The unread check stops repeated read writes and RESULT_OK calls when several paths
        // handle the same notice.
        if (null != systemMessageData  && systemMessageData.get(position).isUnread()) {
            systemMessageData.get(position).setUnread(false);
            NIMClient.getService(SystemMessageService.class).setSystemMessageRead(systemMessageData.get(position).getMessageId());
            // The launching screen gets RESULT_OK whenever at least one notice was newly marked
            // read here.
            setResult(RESULT_OK);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Matches request code 0 from the member click. Any other request or result is ignored.
        if (requestCode == 0 && resultCode == RESULT_OK) {
            getTeamMemberList(teamId);
        }
    }

}
