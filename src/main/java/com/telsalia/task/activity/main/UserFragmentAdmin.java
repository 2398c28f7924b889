/*
 * Shows an admin menu whose buttons each open a management screen, plus a warning line filled with
 * a count fetched from the server. onCreateView inflates the layout and stores the views in
 * fields, and onActivityCreated then attaches listeners and starts the count request, so the
 * fields must already be set when it runs. The network callback updates btnWarning asynchronously,
 * and every click is routed through the single onClick switch.
 */
package com.telsalia.task.activity.main;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.telsalia.task.R;
import com.telsalia.task.activity.AdminReportActivity;
import com.telsalia.task.activity.AdminTaskActivity;
import com.telsalia.task.activity.TaskCloseActivity;
import com.telsalia.task.activity.bank.PayListActivity;
import com.telsalia.task.activity.bank.PayLogActivity;
import com.telsalia.task.activity.chat.MsgListActivity;
import com.telsalia.task.base.ApiUtils;
import com.telsalia.task.data.UserProfileData;

public class UserFragmentAdmin extends Fragment implements View.OnClickListener{

    private LinearLayout btnPay, btnPayLog, btnAudit, btnReport, btnDelete, btnNumber, btnFarm;
    private TextView btnWarning;

    private Context mContext;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Kept in a field because onClick uses this context later to build intents and toasts.
        mContext = getActivity();
        // Inflated with no parent, so the returned view is attached by the fragment manager rather
        // than here.
        View view = View.inflate(getActivity(), R.layout.fragment_user_admin, null);
        btnPay = (LinearLayout)view.findViewById(R.id.btnPay);
        btnPayLog = (LinearLayout)view.findViewById(R.id.btnPayLog);
        btnAudit = (LinearLayout)view.findViewById(R.id.btnAudit);
        btnReport = (LinearLayout)view.findViewById(R.id.btnReport);
        btnDelete = (LinearLayout)view.findViewById(R.id.btnDelete);
        btnNumber = (LinearLayout)view.findViewById(R.id.btnNumber);
        btnFarm = (LinearLayout)view.findViewById(R.id.btnFarm);
        btnWarning = (TextView)view.findViewById(R.id.btnWarning);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Listeners are wired here rather than in onCreateView, relying on the lifecycle having
        // already run onCreateView to fill these fields.
        btnWarning.setOnClickListener(this);
        btnPay.setOnClickListener(this);
        btnPayLog.setOnClickListener(this);
        btnAudit.setOnClickListener(this);
        btnReport.setOnClickListener(this);
        btnDelete.setOnClickListener(this);
        btnNumber.setOnClickListener(this);
        btnFarm.setOnClickListener(this);

        // Runs each time the host activity is created, so the count is requested again on every
        // recreation.
        getMessageCount();
    }

    private void getMessageCount() {
        String url = "https://api.appserver.example/api/mobile/index.php?version=4&module=mypm&mobile=2&page=&filter=newpm";
        ApiUtils.get(url, null, new ApiUtils.onDisposeListener() {
            // Both onBefore and onFailure are empty, so a failed request leaves the warning text
            // at its layout default.
            @Override
            public void onBefore(String url) {}

            @Override
            public void onSuccess(String response) {
                // The response is parsed into UserProfileData, and the count is read from its
                // variables object.
                UserProfileData data = JSON.parseObject(response, UserProfileData.class);
                if (data != null) {
                    String count = data.getVariables().getCount();
                    // The text changes only when a count is present; for example, a count of "3"
                    // puts 3 into the message.
                    if (count != null) {
                        btnWarning.setText("管理员注意：有"+count+"条警告提示！");
                    }
                }
            }

            @Override
            public void onFailure(int status) {}
        });
    }

    @Override
    public void onClick(View view) {
        // The clicked view's id selects the action, and an id with no matching case does nothing.
        switch (view.getId()) {
            case R.id.btnWarning:
                startActivity(new Intent(mContext, MsgListActivity.class));
                break;
            case R.id.btnPay:
                startActivity(new Intent(mContext, PayListActivity.class));
                break;
            case R.id.btnPayLog:
                startActivity(new Intent(mContext, PayLogActivity.class));
                break;
            case R.id.btnAudit:
                startActivity(new Intent(mContext, AdminTaskActivity.class));
                break;
            case R.id.btnReport:
                startActivity(new Intent(mContext, AdminReportActivity.class));
                break;
            case R.id.btnDelete:
                startActivity(new Intent(mContext, TaskCloseActivity.class));
                break;
            case R.id.btnNumber:
                // Both btnNumber and btnFarm only show the same short toast and open no screen.
                Toast.makeText(mContext, "啥都没有！", Toast.LENGTH_SHORT).show();
                break;
            case R.id.btnFarm:
                Toast.makeText(mContext, "啥都没有！", Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
