/*
 * Shows a list of tasks, each row with buttons to take the task down, freeze it, or open its
 * completed list. Either of the first two buttons opens one shared reason dialog, built on first
 * use and reused afterwards. Its confirm button posts the task id, an action code ("fail" or
 * "close2") and the reason to the server. On a "success" reply the row is removed from the backing
 * list and the list is redrawn. A "login" reply sends the user to login instead.
 */
package com.telsalia.task.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.telsalia.task.R;
import com.telsalia.task.activity.TaskAuditLogActivity;
import com.telsalia.task.activity.TaskCloseActivity;
import com.telsalia.task.base.ApiUtils;
import com.telsalia.task.base.Function;
import com.telsalia.task.base.Jump;
import com.telsalia.task.base.MyApplication;
import com.telsalia.task.data.CommonData;
import com.telsalia.task.data.TaskRewardData;
import com.telsalia.task.entity.MessageEntity;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;

/**
 * 关闭任务
 */
public class TaskCloseAdapter extends BaseAdapter {

    /**
     * Starts as an empty list so that getCount returns 0 when the constructor gets null.
     */
    private List<TaskRewardData> taskData = new ArrayList<>();
    private Context mContext;
    /**
     * The dialog and its view are created once and shared by every row; each showCloseDialog call
     * rewires their contents for the row being handled.
     */
    private AlertDialog closeDialog;
    private View closeView;
    /**
     * Rebuilt only when preset reasons are available. Otherwise it keeps whatever an earlier call
     * built, which is null on the first call.
     */
    private SimpleAdapter reasonAdapter;

    public TaskCloseAdapter(Context context, List<TaskRewardData> data){
        mContext = context;
        // The caller's list is kept by reference, so removals made after a successful close also
        // change the caller's list.
        if(data != null){
            taskData = data;
        }
    }

    // 更新数据
    public void updateAdapter(List<TaskRewardData> data){
        // A null argument is ignored, leaving the current rows and skipping the refresh.
        if(data != null){
            taskData = data;
            this.notifyDataSetChanged();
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
        final ViewHolder viewHolder;
        // A new row is inflated only when no recycled view is offered; recycled rows reuse the
        // ViewHolder stored in their tag instead of repeating the findViewById lookups.
        if(convertView == null){
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            convertView = inflater.inflate(R.layout.item_manage_task, null);
            viewHolder = new ViewHolder();
            viewHolder.actionBox = (LinearLayout) convertView.findViewById(R.id.actionBox);
            viewHolder.taskTitle = (TextView) convertView.findViewById(R.id.taskTitle);
            viewHolder.taskNum = (TextView) convertView.findViewById(R.id.taskNum);
            viewHolder.taskPause = (TextView) convertView.findViewById(R.id.taskPause);
            viewHolder.taskAudit = (TextView) convertView.findViewById(R.id.taskAudit);
            viewHolder.taskCancel = (TextView) convertView.findViewById(R.id.taskCancel);
            convertView.setTag(viewHolder);
        }else{
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // The stored dateline is formatted with the given pattern and shown on the second line of
        // the row text.
        String dateline = Function.timeFormat("yyyy-MM-dd HH:mm:ss", taskData.get(position).getDateline());
        viewHolder.taskTitle.setText(Html.fromHtml("ID:" + taskData.get(position).getTid() + " ["+ taskData.get(position).getType() +"] " + taskData.get(position).getClassName()));
        viewHolder.taskNum.setText(Html.fromHtml("剩余："+taskData.get(position).getNum()+" 个 ，通过："+taskData.get(position).getPass()+" 个，赏金："+taskData.get(position).getReward()+"  元 。<br><br>时间："+dateline));
        viewHolder.taskPause.setText("下架任务");
        viewHolder.taskAudit.setText("冻结任务");
        viewHolder.taskCancel.setText("完成列表");
        // Listeners are set again on every bind because a recycled row must act on its current
        // position, not the one it was first created for.
        viewHolder.taskPause.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "fail" selects the take-down mode of the dialog.
                showCloseDialog(position,"fail");
            }
        });
        viewHolder.taskAudit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // "close2" selects the freeze mode of the dialog.
                showCloseDialog(position,"close2");
            }
        });
        viewHolder.taskCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, TaskAuditLogActivity.class);
                intent.putExtra("action", "finish");
                intent.putExtra("tid",taskData.get(position).getTid());
                intent.putExtra("deposit",taskData.get(position).getDeposit());
                // This cast requires the adapter's context to be a TaskCloseActivity; any other
                // context throws ClassCastException when the button is tapped.
                String riskUser = ((TaskCloseActivity) mContext).getRiskUser();
                if(riskUser != null){
                    intent.putExtra("riskUser", riskUser);
                }
                mContext.startActivity(intent);
            }
        });
        return convertView;
    }

    public class ViewHolder{
        private LinearLayout actionBox;
        private TextView taskTitle;
        private TextView taskNum;
        private TextView taskPause;
        private TextView taskAudit;
        private TextView taskCancel;
    }

    // 关闭原因对话框
    private void showCloseDialog(final int position,final String result){
        // The negative button only dismisses the dialog, so it is wired once, when the dialog is
        // first built. setCancelable(false) stops back presses and outside taps from closing it.
        if(closeDialog == null){
            closeView = View.inflate(mContext, R.layout.dialog_task_audit_reason, null);
            ((TextView)closeView.findViewById(R.id.negativeButton)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    closeDialog.dismiss();
                }
            });
            closeDialog = new AlertDialog.Builder(mContext)
                    .setView(closeView)
                    .setCancelable(false)
                    .create();
        }
        // dialog变量
        final TextView dialogTitle = (TextView) closeView.findViewById(R.id.dialogTitle);
        final ListView reasonList = (ListView) closeView.findViewById(R.id.reasonList);
        final EditText auditReason = (EditText) closeView.findViewById(R.id.auditReason);

        // In freeze mode the preset list is hidden. The input is prefilled with the task's saved
        // reason, and the cursor is placed after it so the user can append text.
        if(result.equals("close2")){
            dialogTitle.setText("冻结任务");
            auditReason.setHint("请输入冻结原因。");
            reasonList.setVisibility(View.GONE);
            if(taskData.get(position).getReason() == null || taskData.get(position).getReason().isEmpty()){
                auditReason.setText("");
            }else{
                auditReason.setText(taskData.get(position).getReason());
                auditReason.setSelection(taskData.get(position).getReason().length());
            }
        }else if(result.equals("fail")){
            dialogTitle.setText("下架任务");
            auditReason.setHint("输入下架原因，提醒会员遵守发布规则。");
            auditReason.setText("");
            reasonList.setVisibility(View.VISIBLE);
            final CommonData commonData = ((MyApplication)((Activity)mContext).getApplication()).getCommonData();
            if(commonData != null){
                if(commonData.getReason() != null){
                    List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();
                    Map<String, Object> map;
                    for (int i = 0; i < commonData.getReason().size(); i++) {
                        map = new HashMap<String, Object>();
                        map.put("reason", commonData.getReason().get(i).getReason());
                        list.add(map);
                    }
                    reasonAdapter = new SimpleAdapter(mContext, list, R.layout.item_task_audit_reason,
                            new String[] { "reason"},
                            new int[] { R.id.reason });
                }
            }
            reasonList.setAdapter(reasonAdapter);
            reasonList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    if(commonData != null){
                        auditReason.setText(commonData.getReason().get(position).getReason());
                    }
                }
            });
        }
        // button
        ((TextView)closeView.findViewById(R.id.positiveButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any earlier error is cleared first. Only a completely empty input is rejected,
                // so whitespace alone still counts as a reason.
                auditReason.setError(null);
                if(auditReason.getText().toString().isEmpty()){
                    auditReason.setError("原因不能为空");
                    auditReason.requestFocus();
                }else{
                    closeAction(position,result,auditReason.getText().toString());
                }
            }
        });
        closeDialog.show();
    }

    // 关闭任务
    private void closeAction(final int position,String result,String reason){

        // The task id goes in the query string, while the action code and reason are sent as form
        // fields in the POST body.
        String action = "https://api.taskapp.example/plugin.php?id=yz_task:admin&ac=adminAudit&mobile=2&tid="+taskData.get(position).getTid();

        FormBody body = new FormBody.Builder()
                .add("result", result)
                .add("reason", reason)
                .build();

        Request request = new Request.Builder()
                .url(action)
                .post(body)
                .build();

        ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                // On network failure the dialog stays open, so the user can retry with the same
                // reason.
                Toast.makeText(mContext, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onSuccess(Call call, String result) throws IOException {
                // 返回结果处理
                MessageEntity messageEntity = JSON.parseObject(result, MessageEntity.class);
                // A null parse result is reported with a toast. Otherwise the server's message is
                // handled according to its messageval.
                if(messageEntity != null){
                    // A "login" value sends the user to the login screen without showing the
                    // server's message.
                    if(messageEntity.getMessageval().equals("login")){
                        Jump.login(mContext);
                    }else{
                        Toast toast = Toast.makeText(mContext, messageEntity.getMessagestr(), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                        // The server message is always toasted in the centre; only "success" also
                        // closes the dialog and drops the row.
                        if(messageEntity.getMessageval().equals("success")){
                            closeDialog.dismiss();
                            // Removing by position shifts every later row up by one, and
                            // notifyDataSetChanged rebinds them with their new positions.
                            taskData.remove(position);
                            notifyDataSetChanged();
                        }
                    }
                }else{
                    Toast.makeText(mContext, "返回数据为空！", Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
