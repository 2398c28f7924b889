/*
 * Shows a list of the user's published tasks as rows of item_task_manage. Each row's label,
 * colours and set of action buttons are chosen from the task's status code, its endTime flag and
 * its deposit flag. Clicking a row's buttons can open the edit, audit or audit-log screens, show a
 * toast, open one of two reused dialogs, or send a close or start/pause request through
 * HTTP.onRequest. When the server replies "success", the adapter changes the shared taskData list
 * in place and calls notifyDataSetChanged so getView redraws the row in its new state. A "login"
 * reply goes to Function.login instead.
 */
package com.telsalia.task.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.telsalia.task.R;
import com.telsalia.task.activity.TaskAuditActivity;
import com.telsalia.task.activity.TaskAuditLogActivity;
import com.telsalia.task.activity.TaskEditBaseActivity;
import com.telsalia.task.base.Function;
import com.telsalia.task.base.HTTP;
import com.telsalia.task.data.TaskRewardData;
import com.telsalia.task.entity.MessageEntity;
import com.telsalia.task.fragment.TaskManageFragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;

public class TaskManageAdapter extends BaseAdapter {

    /**
     * Used to inflate the dialogs, start activities and show toasts.
     */
    private Context mContext;
    /**
     * The edit screen is started through this fragment's startActivityForResult with request code
     * 0, so the result goes to the fragment rather than to an activity.
     */
    private TaskManageFragment mFragment;

    /**
     * Starts as an empty list so getCount returns 0 when the constructor gets null. A list passed
     * in is kept by reference, so removals in cancelAction change the caller's list too.
     */
    private List<TaskRewardData> taskData = new ArrayList<>();

    /**
     * Inflated on the first showConfirmDialog call and reused after that. Its text and
     * positive-button listener are rewritten on every show.
     */
    private AlertDialog confirmDialog;
    private View confirmView;

    /**
     * Built once by showCancelDialog and reused. It is also dismissed from showConfirmDialog and
     * cancelAction, which check it for null first.
     */
    private AlertDialog cancelDialog;
    private View cancelView;

    /**
     * A null list is ignored, so the empty default list stays in place.
     */
    public TaskManageAdapter(Context mContext, List<TaskRewardData> data, TaskManageFragment frg) {
        this.mContext = mContext;
        this.mFragment = frg;

        // 检查 并 赋值
        if (data != null) this.taskData = data;
    }

    /**
     * A null argument leaves the current list and skips the refresh.
     */
    public void updateAdapter(List<TaskRewardData> data) {
        if (data != null) {
            this.taskData = data;
            this.notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return taskData.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    /**
     * Rows are recycled through the ViewHolder kept in the view's tag, so each status branch must
     * set the visibility, text and listeners of every control it uses, or values from a previously
     * bound task will show through.
     */
    @Override
    public View getView(final int position, View converView, ViewGroup viewGroup) {
        final ViewHolder holder;
        if (converView == null) {
            // Inflated without a parent, so the row takes its size from the list's defaults rather
            // than from the item layout's root.
            converView = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.item_task_manage, null);
            holder = new ViewHolder();

            holder.actionBox = converView.findViewById(R.id.actionBox);
            holder.taskTitle = converView.findViewById(R.id.taskTitle);
            holder.taskNum = converView.findViewById(R.id.taskNum);
            holder.taskPause = converView.findViewById(R.id.taskPause);
            holder.taskAudit = converView.findViewById(R.id.taskAudit);
            holder.taskCancel = converView.findViewById(R.id.taskCancel);


            converView.setTag(holder);
        } else {
            holder = (ViewHolder) converView.getTag();
        }

        // 赋值
        holder.taskNum.setText("赏金：" + taskData.get(position).getReward() + "  元 ，剩余：" + taskData.get(position).getNum() + "  个 ，浏览：" + taskData.get(position).getBrowse() + "  次");

        // Status "0" is closed, "1" is rejected and "2" is under review. Every other value, such
        // as "3" or the "4" set after a start, goes to the default branch.
        switch (taskData.get(position).getStatus()) {
            case "0": // 已关闭
                holder.taskTitle.setText(Html.fromHtml("<font color='#999999'>[已关闭] &nbsp</font>" + taskData.get(position).getClassName()));
                holder.actionBox.setVisibility(View.VISIBLE);
                holder.taskPause.setVisibility(View.VISIBLE);
                // For a closed task the pause button only shows a note. Its listener is cleared so
                // a listener left over from a recycled row cannot fire.
                holder.taskPause.setText("保存数据40天...");
                holder.taskPause.setOnClickListener(null);
                holder.taskAudit.setVisibility(View.GONE);
                holder.taskCancel.setVisibility(View.GONE);
                break;
            case "1": // 未通过审核
                holder.taskTitle.setText(Html.fromHtml("<font color='#ff5941'>[未通过] &nbsp</font>" + taskData.get(position).getClassName()));
                holder.actionBox.setVisibility(View.VISIBLE);
                holder.taskAudit.setVisibility(View.GONE);
                holder.taskCancel.setVisibility(View.VISIBLE);
                holder.taskPause.setVisibility(View.VISIBLE);
                holder.taskPause.setText("修改任务");
                // The edit screen gets the whole task serialized by fastjson under "taskDataJson".
                holder.taskPause.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // 编辑任务
                        Intent intentEdit = new Intent(mContext, TaskEditBaseActivity.class);
                        intentEdit.putExtra("taskDataJson", JSON.toJSONString(taskData.get(position)));
                        mFragment.startActivityForResult(intentEdit, 0);
                        Log.d("tag", "onClick: adapter taskEdit 1");
                    }
                });
                // A rejected task is cancelled through the confirm dialog. Its positive button
                // calls cancelAction directly.
                holder.taskCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showConfirmDialog("TYPE_TASK_CANCEL", position, "");
                    }
                });
                // Same figures as the base text, with the server's reason added two lines below in
                // grey.
                holder.taskNum.setText(Html.fromHtml("赏金：" + taskData.get(position).getReward() + "  元 ，剩余：" + taskData.get(position).getNum() + "  个 ，浏览：" + taskData.get(position).getBrowse() + "  次<br><br><font color='#888888'>### " + taskData.get(position).getReason() + " ###</font>"));
                break;
            case "2": // 审核中
                holder.taskTitle.setText(Html.fromHtml("<font color='#103d52'>[审核中] &nbsp</font>" + taskData.get(position).getClassName()));
                holder.actionBox.setVisibility(View.VISIBLE);
                holder.taskAudit.setVisibility(View.GONE);
                holder.taskCancel.setVisibility(View.VISIBLE);
                holder.taskPause.setVisibility(View.VISIBLE);
                holder.taskPause.setText("修改任务");
                holder.taskPause.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // 编辑任务
                        Intent intentEdit = new Intent(mContext, TaskEditBaseActivity.class);
                        intentEdit.putExtra("taskDataJson", JSON.toJSONString(taskData.get(position)));
                        mFragment.startActivityForResult(intentEdit, 0);
                    }
                });
                // For a task under review, the cancel button opens the cancel dialog, which shows
                // the remaining count before cancelAction runs.
                holder.taskCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        showCancelDialog(position);
                    }
                });
                break;
            // All three buttons are made visible first. The nested checks then change labels and
            // hide the audit button when a request is pending.
            default:
                holder.actionBox.setVisibility(View.VISIBLE);
                holder.taskAudit.setVisibility(View.VISIBLE);
                holder.taskCancel.setVisibility(View.VISIBLE);
                /* TaskPause 显示控制 */
                holder.taskPause.setVisibility(View.VISIBLE);
                /* TaskPause 显示控制 -----end */
                if ( taskData.get(position).getStatus().equals("3") ) {
                    // Status "3" with endTime "1" is the state cancelAction sets after a
                    // successful cancel of a deposit task. Such a row shows as under review,
                    // labelled "审核通过" when deposit is "0" and "查看进度" otherwise.
                    if (taskData.get(position).getEndTime().equals("1")) {
                        holder.taskTitle.setText(Html.fromHtml("<font color='#103d52'>[审核中] &nbsp</font>" + taskData.get(position).getClassName()));
                        holder.taskAudit.setVisibility(View.GONE);
                        /* TaskPause 显示控制 */
                        if (taskData.get(position).getDeposit().equals("0")) {
                            holder.taskPause.setText("审核通过");
                        } else {
                            holder.taskPause.setText("查看进度");
                        }
                        holder.taskNum.setText(Html.fromHtml("赏金：" + taskData.get(position).getReward() + "  元 ，剩余：" + taskData.get(position).getNum() + "  个 ，浏览：" + taskData.get(position).getBrowse() + "  次<br><br><font color='#888888'>### " + taskData.get(position).getReason() + " ###</font>"));
                    } else {
                        // Status "3" with any other endTime is a paused task, so the button offers
                        // to start it again.
                        holder.taskTitle.setText(Html.fromHtml("<font color='#ff7f50'>[已暂停] &nbsp</font>" + taskData.get(position).getClassName()));
                        holder.taskPause.setText("开启任务");
                    }
                } else {
                    // For example, status "4" from a successful SWITCH_START lands here as
                    // showing, with a pause button.
                    holder.taskTitle.setText(Html.fromHtml("<font color='#4aa54d'>[展示中] &nbsp</font>" + taskData.get(position).getClassName()));
                    holder.taskPause.setText("暂停任务");
                }
                /* TaskPause 点击事件 */
                holder.taskPause.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // The handler checks status, endTime and deposit again when clicked,
                        // following the same tree as the labels above. It toasts for pending
                        // cancels, starts paused tasks and pauses showing ones.
                        if (taskData.get(position).getStatus().equals("3")) {
                            if (taskData.get(position).getEndTime().equals("1")) {
                                if (taskData.get(position).getDeposit().equals("0")) {
                                    Toast toast = Toast.makeText(mContext, "审核通过，可以取消任务了！", Toast.LENGTH_LONG);
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                } else {
                                    // 查看进度
                                    Toast toast;
                                    // With an empty reason a generic "please wait" toast appears.
                                    // Otherwise the server's reason is shown for longer.
                                    if (taskData.get(position).getReason().isEmpty()) {
                                        toast = Toast.makeText(mContext, "审核当中，请耐心等待！", Toast.LENGTH_SHORT);
                                    } else {
                                        toast = Toast.makeText(mContext, taskData.get(position).getReason(), Toast.LENGTH_LONG);
                                    }
                                    toast.setGravity(Gravity.CENTER, 0, 0);
                                    toast.show();
                                }
                            } else {
                                // 开启任务
                                taskStartAndPause(position, "SWITCH_START");
                            }
                        } else {
                            // 暂停任务
                            taskStartAndPause(position, "SWITCH_PAUSE");
                        }
                    }
                });
                /* TaskAudit 点击事件 */
                holder.taskAudit.setText(Html.fromHtml("审核(<font color='#7d96ff'>" + taskData.get(position).getAuditCount() + "</font>)"));
                // An audit count of exactly "0" opens the audit log. Any other string opens the
                // audit screen. Both receive the task id as "tid".
                holder.taskAudit.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        if (taskData.get(position).getAuditCount().equals("0")) {
                            // 查看审核记录
                            Intent intent = new Intent(mContext, TaskAuditLogActivity.class);
                            intent.putExtra("tid", taskData.get(position).getTid());
                            mContext.startActivity(intent);
                        } else {
                            // 执行审核任务
                            Intent intent = new Intent(mContext, TaskAuditActivity.class);
                            intent.putExtra("tid", taskData.get(position).getTid());
                            mContext.startActivity(intent);
                        }
                    }
                });
                /* TaskCancel 点击事件 */
                holder.taskCancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // 判断是否正在审核中
                        if (taskData.get(position).getEndTime().equals("1") && !taskData.get(position).getDeposit().equals("0")) {
                            Toast toast = Toast.makeText(mContext, "审核当中，请耐心等待！", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        } else {
                            // 判断是否为 无保证金 任务
                            if (taskData.get(position).getDeposit().equals("0")) {
                                if (taskData.get(position).getPass().equals("0")) {
                                    showConfirmDialog("TYPE_TASK_CANCEL", position, "");
                                } else {
                                    // alert 取消任务
                                    showCancelDialog(position);
                                }
                            } else {
                                // alert 取消任务
                                showCancelDialog(position);
                            }
                        }
                    }
                });
                break;
        }
        return converView;
    }

    /**
     * Shared by three flows. TYPE_TASK_CANCEL shows fixed text and its confirm cancels the task.
     * TYPE_TASK_FAILURE shows the server message and its confirm opens the audit log. Any other
     * type renders the message as HTML and its confirm just closes the dialog.
     */
    private void showConfirmDialog(final String confirmType, final int position, String message) {

        // The view and dialog are built only once. The negative button only dismisses, and
        // setCancelable(false) means back or an outside touch cannot close it.
        if (confirmDialog == null) {
            confirmView = View.inflate(mContext, R.layout.common_dialog_confirm, null);
            /* 点击监听 */
            TextView negativeButton = confirmView.findViewById(R.id.negativeButton);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    confirmDialog.dismiss();
                }
            });
            LinearLayout payTips = confirmView.findViewById(R.id.payTips);
            payTips.setVisibility(View.GONE);
            confirmDialog = new AlertDialog.Builder(mContext).setView(confirmView).setCancelable(false).create();
        }

        // Looked up again on each call because its text and size change with the type.
        TextView dialogContent = confirmView.findViewById(R.id.dialogContent);

        // 判断类型 修改内容
        if (confirmType.equals("TYPE_TASK_CANCEL")) {
            // Sets text size and padding explicitly for this type. The other types leave whatever
            // an earlier call set, since the view is reused.
            dialogContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            dialogContent.setPadding(0, 0, 0, 0);
            dialogContent.setText(Html.fromHtml("<font color='#103d52'>你的任务通过量为：0个</font>" +
                    "<br><br> 发布管理，社交分享，可免费置顶任务"));
        } else if (confirmType.equals("TYPE_TASK_FAILURE")) {
            // A failure reply can arrive while the cancel dialog is still open. Closing it first
            // keeps the two dialogs from stacking.
            if (cancelDialog != null) {
                cancelDialog.dismiss();
            }
            // Failure messages are set as plain text, while the fallback branch below parses its
            // message as HTML.
            dialogContent.setText(message);

        } else {
            dialogContent.setText(Html.fromHtml(message));
        }

        TextView positiveButton = confirmView.findViewById(R.id.positiveButton);
        // Rebound on every show so the click uses this call's type and position, not those from an
        // earlier show.
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // 取消任务
                if (confirmType.equals("TYPE_TASK_CANCEL")) {
                    // The dialog is not dismissed here. cancelAction closes it only on a "success"
                    // reply, so it stays open after an error or a non-success reply.
                    cancelAction(position);

                } else if (confirmType.equals("TYPE_TASK_FAILURE")) {
                    confirmDialog.dismiss();
                    // 查看原因
                    Intent intent = new Intent(mContext, TaskAuditLogActivity.class);
                    intent.putExtra("tid", taskData.get(position).getTid());
                    mContext.startActivity(intent);
                } else {
                    confirmDialog.dismiss();
                }
            }
        });
        confirmDialog.show();
    }

    /**
     * Reuses one dialog for every row. Its title, remaining-count text and confirm listener are
     * refreshed for the given position each time.
     */
    private void showCancelDialog(final int position) {
        if (cancelDialog == null) {
            cancelView = View.inflate(mContext, R.layout.dialog_task_manage, null);
            ((Button) cancelView.findViewById(R.id.negativeButton)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    cancelDialog.dismiss();
                }
            });
            cancelDialog = new AlertDialog.Builder(mContext).setView(cancelView).setCancelable(false).create();
        }

        // 加载布局
        TextView taskManageDialogTitle = cancelView.findViewById(R.id.dialogTitle);
        TextView taskManageDialogTips = cancelView.findViewById(R.id.auditTips);
        EditText taskManageDialogReason = cancelView.findViewById(R.id.auditReason);
        Button taskManageDialogConfirm = cancelView.findViewById(R.id.positiveButton);

        // Deposit tasks get a title noting that cancelling them needs review.
        if (taskData.get(position).getDeposit().equals("0")) {
            taskManageDialogTitle.setText("取消发布");
        } else {
            taskManageDialogTitle.setText("取消发布 [ 保证金任务需申请审核 ] ");
        }
        taskManageDialogTips.setText("剩余数量：" + taskData.get(position).getNum() + " 个");
        // The reason input in this layout is always hidden here, so no reason is sent with the
        // close request.
        taskManageDialogReason.setVisibility(View.GONE);

        taskManageDialogConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Left open after a click. cancelAction dismisses it on success, and the failure
                // path closes it before showing the confirm dialog.
                cancelAction(position);
            }
        });

        cancelDialog.show();
    }

    /**
     * The task object is taken before the request, so a success reply removes that object by
     * reference with remove(Object) rather than by index. The close request is a GET carrying the
     * tid in the query.
     */
    private void cancelAction(final int position) {
        final TaskRewardData task = taskData.get(position);
        Request request = new Request.Builder()
                .url("https://api.taskapp.example/plugin.php?id=yz_task:admin&ac=close&mobile=2&tid=" + taskData.get(position).getTid())
                .build();

        // 网络请求
        HTTP.onRequest(request, new HTTP.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                Toast.makeText(mContext, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String results) throws IOException {
                // 数据处理
                MessageEntity messageResult = JSON.parseObject(results, MessageEntity.class);

                // 判断是否登录
                if (messageResult.getMessageval().equals("login")) {
                    // 登录
                    Function.login(mContext);
                } else {
                    if (messageResult.getMessageval().equals("failureIng")) {
                        showConfirmDialog("TYPE_TASK_FAILURE", position, messageResult.getMessagestr());
                    } else {

                        if (messageResult.getMessageval().equals("success")) {
                            // 是否是保证金任务
                            if (task.getDeposit().equals("0")) {
                                // 删除item
                                taskData.remove(task);
                            } else {
                                // 状态改成审核中
                                task.setStatus("3");
                                task.setEndTime("1");
                            }

                            // Redraws the list, then closes whichever dialog started the cancel.
                            notifyDataSetChanged();
                            if (cancelDialog != null) {
                                cancelDialog.dismiss();
                            }
                            if (confirmDialog != null) {
                                confirmDialog.dismiss();
                            }
                        }

                        // 显示返回信息
                        Toast taskCancelToast;
                        taskCancelToast = Toast.makeText(mContext, messageResult.getMessagestr(), Toast.LENGTH_LONG);
                        taskCancelToast.setGravity(Gravity.CENTER, 0, 0);
                        taskCancelToast.show();
                    }
                }
            }
        });
    }

    /**
     * Posts a form with the single field "radio" set to SWITCH_START or SWITCH_PAUSE for the
     * task's tid. The local status changes only when the reply is "success".
     */
    private void taskStartAndPause(final int position, final String radio) {
        FormBody result = new FormBody.Builder()
                .add("radio", radio)
                .build();

        Request request = new Request.Builder().url("https://api.taskapp.example/plugin.php?id=yz_task:admin&ac=radio&mobile=2&tid=" + taskData.get(position).getTid())
                .post(result)
                .build();

        // 网络请求
        HTTP.onRequest(request, new HTTP.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                Toast.makeText(mContext, "网络链接失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String results) throws IOException {
                // 数据处理
                MessageEntity messageResult = JSON.parseObject(results, MessageEntity.class);

                // 判断是否登录
                if (messageResult.getMessageval().equals("login")) {

                    Function.login(mContext);

                } else {

                    if (messageResult.getMessageval().equals("success")) {

                        // 判断 radio 的值 确定是开始还是暂停
                        if (radio.equals("SWITCH_START")) {
                            // On success, a start sets status "4", which getView shows as showing.
                            // A pause sets "3", which shows as paused as long as endTime is not
                            // "1".
                            taskData.get(position).setStatus("4");
                        } else {
                            taskData.get(position).setStatus("3");
                        }
                        notifyDataSetChanged();
                    }

                    Toast taskStartAndEdit;
                    // The server's message is shown for both success and other non-login replies.
                    taskStartAndEdit = Toast.makeText(mContext, messageResult.getMessagestr(), Toast.LENGTH_LONG);
                    taskStartAndEdit.setGravity(Gravity.CENTER, 0, 0);
                    taskStartAndEdit.show();
                }
            }
        });
    }

    /**
     * Holds the six row views looked up once per inflated row, so getView avoids repeated
     * findViewById calls on recycled rows.
     */
    public class ViewHolder {
        private LinearLayout actionBox;
        private TextView taskTitle;
        private TextView taskNum;
        private TextView taskPause;
        private TextView taskAudit;
        private TextView taskCancel;
    }

}
