/*
 * Binds a list of TaskRewardData to rows that show a posted task's reward, remaining count and
 * state. It also wires each row's three action buttons to pause or resume, review, edit or cancel
 * the task. getView picks labels and button visibility from the status string, and the click
 * handlers either start an activity or call a server endpoint through ApiUtils. Cancelling runs in
 * order: showConfirmDialog, then showCancelDialog, then cancelAction, whose reply may loop back to
 * showConfirmDialog with the "ing" marker. Both dialogs are built once and reused, and success
 * replies edit taskData in place before notifyDataSetChanged redraws the list.
 */
package com.telsalia.task.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.telsalia.task.R;
import com.telsalia.task.activity.EditTaskBaseActivity;
import com.telsalia.task.activity.TaskAuditActivity;
import com.telsalia.task.activity.TaskAuditLogActivity;
import com.telsalia.task.base.ApiUtils;
import com.telsalia.task.base.Jump;
import com.telsalia.task.data.TaskRewardData;
import com.telsalia.task.entity.MessageEntity;
import com.telsalia.task.fragment.TaskManageFragment;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.RequestBody;

public class ManageTaskAdapter extends BaseAdapter {
    private Context mContext;
    /**
     * Target for startActivityForResult and source of the mode read in getView; getView checks it
     * for null before reading the mode.
     */
    private TaskManageFragment mFragment;
    /**
     * Each dialog is created on first use and kept for the adapter's lifetime; every show rebinds
     * its text and positive-button listener to the current position.
     */
    private AlertDialog confirmDialog, cancelDialog;
    /**
     * Inflated content of the two dialogs, kept so later calls can look up and update their child
     * views without inflating again.
     */
    private View confirmView, cancelView;
    /**
     * Starts empty so getCount works when the constructor gets null; the constructor and
     * updateAdapter store the caller's list by reference.
     */
    private List<TaskRewardData> taskData = new ArrayList<>();

    public ManageTaskAdapter(Context context, List<TaskRewardData> taskData, TaskManageFragment taskFragment) {
        this.mContext = context;
        this.mFragment = taskFragment;
        if (taskData != null) {
            this.taskData = taskData;
        }
    }

    /**
     * A null argument is ignored and the current rows stay; otherwise the list is swapped and the
     * view redrawn.
     */
    public void updateAdapter(List<TaskRewardData> taskData) {
        if (taskData != null) {
            this.taskData = taskData;
            notifyDataSetChanged();
        }
    }

    @Override
    public int getCount() {
        return taskData.size();
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Child views are looked up only for a new row; a recycled row reuses the holder in its
        // tag, so every bind below must reset each view an earlier bind may have changed.
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_manage_task, null);
            holder = new ViewHolder();
            holder.actionBox = (LinearLayout) convertView.findViewById(R.id.actionBox);
            holder.taskTitle = (TextView) convertView.findViewById(R.id.taskTitle);
            holder.taskNum = (TextView) convertView.findViewById(R.id.taskNum);
            holder.taskPause = (TextView) convertView.findViewById(R.id.taskPause);
            holder.taskAudit = (TextView) convertView.findViewById(R.id.taskAudit);
            holder.taskCancel = (TextView) convertView.findViewById(R.id.taskCancel);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // 设置悬赏
        int taskNumBalance = Integer.valueOf(taskData.get(position).getNum()) - Integer.valueOf(taskData.get(position).getPass()) - Integer.valueOf(taskData.get(position).getIngCount());
        // Clamped so that more passed plus in-progress work than the total shows 0 instead of a
        // negative count.
        if (taskNumBalance < 0) {
            taskNumBalance = 0;
        }
        holder.taskNum.setText("赏金：" + taskData.get(position).getReward() + "  元 ，剩余：" + taskNumBalance + "  个 ，浏览：" + taskData.get(position).getBrowse()+ "  次");

        // 任务状态：0-已关闭/已冻结; 1-未通过; 2-审核中; 3-已暂停; 其他-展示中
        holder.taskCancel.setVisibility(View.VISIBLE);
        holder.taskCancel.setText("取消发布");
        switch (taskData.get(position).getStatus()) {
            // Pause and cancel are both hidden, so the audit text only carries status information
            // here.
            case "0":
                holder.taskPause.setVisibility(View.GONE);
                holder.taskCancel.setVisibility(View.GONE);

                // 状态判断2：如果是[已冻结任务]
                if (!taskData.get(position).getNum().equals("0") && !taskData.get(position).getReason().isEmpty()) {
                    holder.taskTitle.setText(Html.fromHtml("<font color='#ff0000'>[已冻结] &nbsp</font>" + taskData.get(position).getClassName()));
                    holder.taskAudit.setText(Html.fromHtml("<font color='#ff0000'>" + taskData.get(position).getReason() + "</font>"));
                } else {
                    holder.taskTitle.setText(Html.fromHtml("<font color='#999999'>[已关闭] &nbsp</font>" + taskData.get(position).getClassName()));
                    holder.taskAudit.setText("保存数据40天...");
                }
                break;
            case "1":
                holder.taskTitle.setText(Html.fromHtml("<font color='#ff5941'>[未通过] &nbsp</font>" + taskData.get(position).getClassName()));
                holder.taskPause.setVisibility(View.GONE);
                holder.taskAudit.setText("修改任务");
                holder.taskCancel.setText("取消发布");

                String reasonText = taskData.get(position).getReason();

                // 状态判断2：如果是[保证金任务]
                if (taskData.get(position).getNum().equals("0") && !taskData.get(position).getDeposit().equals("0")) {
                    holder.taskTitle.setText(Html.fromHtml("<font color='#103d52'>[担保中] &nbsp</font>" + taskData.get(position).getClassName()));
                    holder.taskAudit.setText("进入赔付");
                    holder.taskCancel.setText("退保审核");
                    reasonText = "正在担保中（至少15天）... ##<br><br>## 若无会员亏损索赔，将退还剩余保证金。";
                }
                // Overwrites the plain text set above so the reason appears as HTML under the
                // counts.
                holder.taskNum.setText(Html.fromHtml("赏金：" + taskData.get(position).getReward() + "  元 ，剩余：" + taskNumBalance + "  个 ，浏览：" + taskData.get(position).getBrowse()+ "  次<br><br><font color='#888888'>## " + reasonText + " ##</font>"));
                break;
            case "2":
                holder.taskTitle.setText(Html.fromHtml("<font color='#103d52'>[审核中] &nbsp</font>" + taskData.get(position).getClassName()));
                holder.taskPause.setVisibility(View.GONE);
                holder.taskAudit.setText("修改任务");
                break;
            default:
                // This branch covers status 3 and every unlisted status; taskPause is made visible
                // again because other branches hide it on recycled rows.
                holder.taskPause.setVisibility(View.VISIBLE);

                if (taskData.get(position).getStatus().equals("3")) {
                    holder.taskTitle.setText(Html.fromHtml("<font color='#ff7f50'>[已暂停] &nbsp</font>" + taskData.get(position).getClassName()));
                    holder.taskPause.setText("开启任务");
                } else {
                    holder.taskTitle.setText(Html.fromHtml("<font color='#4aa54d'>[展示中] &nbsp</font>" + taskData.get(position).getClassName()));
                    holder.taskPause.setText("暂停任务");
                }
                // The audit button shows the pending audit count.
                holder.taskAudit.setText(Html.fromHtml("审核(<font color='#7d96ff'>" + taskData.get(position).getAuditCount() + "</font>)"));
                break;
        }

        // 暂停点击事件
        holder.taskPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (taskData.get(position).getStatus().equals("3")) {
                    taskStartAndPause(position, "SWITCH_START");
                } else {
                    taskStartAndPause(position, "SWITCH_PAUSE");
                }
            }
        });

        // 审核跳转判断
        holder.taskAudit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the same status split as the display: a deposit task opens the audit log in
                // finish mode, a rejected or reviewing task opens the editor with the task
                // serialized as JSON, and other tasks open the audit screen.
                switch (taskData.get(position).getStatus()) {
                    // 是否是【保证金任务】的处理
                    case "1":
                        if (taskData.get(position).getNum().equals("0") && !taskData.get(position).getDeposit().equals("0")) {
                            Intent intent = new Intent(mContext, TaskAuditLogActivity.class);
                            intent.putExtra("action", "finish");
                            intent.putExtra("tid", taskData.get(position).getTid());
                            intent.putExtra("deposit", taskData.get(position).getDeposit());
                            mContext.startActivity(intent);
                        } else {
                            Intent intent = new Intent(mContext, EditTaskBaseActivity.class);
                            intent.putExtra("taskDataJson", JSON.toJSONString(taskData.get(position)));
                            // Started from the fragment with request code 0, so the fragment's
                            // onActivityResult receives the editor's result.
                            mFragment.startActivityForResult(intent, 0);
                        }
                        break;
                    // 审核中
                    case "2":
                        Intent intent = new Intent(mContext, EditTaskBaseActivity.class);
                        intent.putExtra("taskDataJson", JSON.toJSONString(taskData.get(position)));
                        mFragment.startActivityForResult(intent, 0);
                        break;
                    // 正常任务跳转
                    default:
                        // With no pending audits the audit log opens instead, and the deposit is
                        // passed along.
                        if (taskData.get(position).getAuditCount().equals("0")) {
                            Intent intent_d = new Intent(mContext, TaskAuditLogActivity.class);
                            intent_d.putExtra("tid", taskData.get(position).getTid());
                            intent_d.putExtra("deposit", taskData.get(position).getDeposit());
                            mContext.startActivity(intent_d);
                        } else {
                            Intent intent_d = new Intent(mContext, TaskAuditActivity.class);
                            intent_d.putExtra("tid", taskData.get(position).getTid());
                            mContext.startActivity(intent_d);
                        }
                        break;
                }
            }
        });

        // 取消发布点击事件
        holder.taskCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 保证金任务的退保流程
                if (taskData.get(position).getNum().equals("0") && !taskData.get(position).getDeposit().equals("0")) {
                    Toast toast = Toast.makeText(mContext, "担保到期后，客服才有权限为你退保审核！请耐心等待...", Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                } else {
                    showConfirmDialog(position, "取消后不可恢复，确认操作?");
                }
            }
        });

        // 可选择模式下移除操作按钮
        if (mFragment != null && mFragment.getMode() != null && mFragment.getMode().equals("可选择")) {
            holder.actionBox.removeAllViews();
        }
        return convertView;
    }

    // 点击取消弹出是否确认取消对话框
    private void showConfirmDialog(final int position, final String tips) {
        // Built only once, because the negative button and the hidden payTips block do not depend
        // on position.
        if (confirmDialog == null) {
            confirmView = View.inflate(mContext, R.layout.common_dialog_confirm, null);
            TextView negativeButton = (TextView) confirmView.findViewById(R.id.negativeButton);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDialog.dismiss();
                }
            });
            LinearLayout payTips = (LinearLayout) confirmView.findViewById(R.id.payTips);
            payTips.setVisibility(View.GONE);

            confirmDialog = new AlertDialog.Builder(mContext)
                    .setView(confirmView)
                    .setCancelable(false)
                    .create();
        }
        TextView dialogContent = (TextView) confirmView.findViewById(R.id.dialogContent);
        // "ing" is the marker cancelAction passes when the server reports work in progress; it
        // closes the cancel dialog, and confirming then opens the audit log instead of
        // showCancelDialog.
        if (tips.equals("ing")) {
            if (cancelDialog != null) {
                cancelDialog.dismiss();
            }
            dialogContent.setText("有任务进行中，暂时不能取消发布！");
        } else {
            if (taskData.get(position).getPass().equals("0")) {
                // 通过量为0且任务已展示时给出推广建议
                if (Integer.valueOf(taskData.get(position).getStatus()) > 2) {
                    dialogContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
                    dialogContent.setPadding(0, 0, 0, 0);
                    dialogContent.setText(Html.fromHtml("<font color='#103d52'>你的任务通过量为：0个</font><br><br> 建议：置顶推荐，浏览曝光"));
                } else {
                    dialogContent.setText(tips);
                }
            } else {
                // 保证金任务判断
                if (taskData.get(position).getDeposit().equals("0")) {
                    dialogContent.setText(tips);
                } else {
                    dialogContent.setText("该任务为担保任务\n\n取消发布后，将进入退保审核中！");
                }
            }
        }
        TextView positiveButton = (TextView) confirmView.findViewById(R.id.positiveButton);
        // The listener is replaced on each show so it uses this call's position and tips.
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmDialog.dismiss();
                if (tips.equals("ing")) {
                    Intent intent = new Intent(mContext, TaskAuditLogActivity.class);
                    intent.putExtra("tid", taskData.get(position).getTid());
                    mContext.startActivity(intent);
                } else {
                    showCancelDialog(position);
                }
            }
        });
        confirmDialog.show();
    }

    // 取消发布对话框
    private void showCancelDialog(final int position) {
        // Built only once; later calls only update the title, counts and positive-button listener
        // for the given position.
        if (cancelDialog == null) {
            cancelView = View.inflate(mContext, R.layout.dialog_task_manage, null);
            TextView negativeButton = (TextView) cancelView.findViewById(R.id.negativeButton);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    cancelDialog.dismiss();
                }
            });
            cancelDialog = new AlertDialog.Builder(mContext)
                    .setView(cancelView)
                    .setCancelable(false)
                    .create();
        }
        TextView dialogTitle = (TextView) cancelView.findViewById(R.id.dialogTitle);
        TextView auditTips = (TextView) cancelView.findViewById(R.id.auditTips);
        EditText auditReason = (EditText) cancelView.findViewById(R.id.auditReason);
        // The layout's reason field is not used for cancelling, so it is hidden on every show.
        auditReason.setVisibility(View.GONE);
        // 保证金任务退保描述修改
        if (taskData.get(position).getDeposit().equals("0")) {
            dialogTitle.setText("取消发布");
        } else {
            dialogTitle.setText("取消发布 [ 保证金任务需等待审核 ] ");
        }
        // Same remaining-slot formula as getView, e.g. num 10, pass 3, ingCount 2 gives 5 to
        // refund.
        int taskNumBalance = Integer.valueOf(taskData.get(position).getNum()) - Integer.valueOf(taskData.get(position).getPass()) - Integer.valueOf(taskData.get(position).getIngCount());
        if (taskNumBalance < 0) {
            taskNumBalance = 0;
        }
        // The in-progress count is appended only when it is nonzero.
        if (taskData.get(position).getIngCount().equals("0")) {
            auditTips.setText("返款数量：" + taskNumBalance + " 个");
        } else {
            auditTips.setText("返款数量：" + taskNumBalance + " 个；正在进行：" + taskData.get(position).getIngCount() + "个");
        }
        TextView positiveButton = (TextView) cancelView.findViewById(R.id.positiveButton);
        // The dialog stays open until cancelAction's success path dismisses it, so a network error
        // or a refused reply leaves it showing.
        positiveButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelAction(position);
            }
        });
        cancelDialog.show();
    }

    // 取消发布处理
    private void cancelAction(final int position) {
        // Captured before the request so the reply acts on this object, and it is later removed by
        // object rather than by index.
        final TaskRewardData task = taskData.get(position);
        Request request = new Request.Builder()
                .url("https://api.taskhub.example/plugin.php?id=yz_task:manage&ac=close&mobile=2&tid=" + taskData.get(position).getTid())
                .build();

        ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                Toast.makeText(mContext, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String response) throws IOException {
                // messageval picks the outcome: login redirects to sign-in, failureIng reopens the
                // confirm dialog in "ing" mode, and every other value shows messagestr as a
                // centered toast after any success update.
                MessageEntity message = JSON.parseObject(response, MessageEntity.class); // 解析message
                if (message.getMessageval().equals("login")) {
                    Jump.login(mContext);
                } else if (message.getMessageval().equals("failureIng")) {
                    showConfirmDialog(position, "ing");
                } else {
                    if (message.getMessageval().equals("success")) {
                        // 保证金任务且已有通过量则修改状态，否则移除数据
                        if (!task.getDeposit().equals("0") && !task.getPass().equals("0")) {
                            task.setStatus("1");
                            task.setNum("0");
                        } else {
                            taskData.remove(task);
                        }
                        notifyDataSetChanged(); // 触发更新adapter
                        if (cancelDialog != null) {
                            cancelDialog.dismiss();
                        }
                        if (confirmDialog != null) {
                            confirmDialog.dismiss();
                        }
                    }
                    Toast toast = Toast.makeText(mContext, message.getMessagestr(), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });
    }

    // 任务暂停和启动处理
    private void taskStartAndPause(final int position, final String radio) {
        RequestBody requestBody = new FormBody.Builder()
                .add("radio", radio)
                .build();

        Request request = new Request.Builder()
                .url("https://api.taskhub.example/plugin.php?id=yz_task:manage&ac=radio&mobile=2&tid=" + taskData.get(position).getTid())
                .post(requestBody)
                .build();

        ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                Toast.makeText(mContext, "网络链接失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String response) throws IOException {
                MessageEntity message = JSON.parseObject(response, MessageEntity.class); // 解析message
                // A login reply only redirects and skips the toast; any other reply shows
                // messagestr, and only success changes the status.
                if (message.getMessageval().equals("login")) {
                    Jump.login(mContext);
                } else {
                    if (message.getMessageval().equals("success")) {
                        if (radio.equals("SWITCH_START")) {
                            taskData.get(position).setStatus("4");
                        } else {
                            taskData.get(position).setStatus("3");
                        }
                        notifyDataSetChanged(); // 触发更新adapter
                    }
                    Toast toast = Toast.makeText(mContext, message.getMessagestr(), Toast.LENGTH_LONG);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            }
        });
    }

    /**
     * Cached child views of one row, stored in the row's tag so rebinding needs no lookups.
     */
    private class ViewHolder {
        private LinearLayout actionBox;
        private TextView taskTitle, taskNum, taskPause, taskAudit, taskCancel;
    }
}
