/*
 * Admin panel with seven tappable rows, each using this fragment as its click listener.
 * onCreateView finds the rows, onActivityCreated attaches the listener and onClick dispatches on
 * the view id. Five rows open PayListActivity, PayLogActivity, AdminTaskActivity,
 * AdminReportActivity or TaskCloseActivity, while the number and farm rows show a toast only.
 */
package com.telsalia.task.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.telsalia.task.R;
import com.telsalia.task.activity.bank.PayListActivity;
import com.telsalia.task.activity.bank.PayLogActivity;
import com.telsalia.task.activity.AdminReportActivity;
import com.telsalia.task.activity.AdminTaskActivity;
import com.telsalia.task.activity.TaskCloseActivity;

public class MineAdminFragment extends Fragment implements View.OnClickListener {

    private Context mContext;
    /**
     * These rows are found in onCreateView and stay null until then, which is why the listeners
     * are attached afterwards in onActivityCreated.
     */
    private LinearLayout btnPay, btnPayLog, btnAudit, btnReport, btnDelete, btnNumber, btnFarm;


    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContext = getActivity();
        // Inflated without a parent, so the root layout parameters from the XML are not applied
        // here.
        View view = View.inflate(getActivity(), R.layout.fragment_mine_admin, null);
        btnPay = view.findViewById(R.id.btnPay);
        btnPayLog = view.findViewById(R.id.btnPayLog);
        btnAudit = view.findViewById(R.id.btnAudit);
        btnReport = view.findViewById(R.id.btnReport);
        btnDelete = view.findViewById(R.id.btnDelete);
        btnNumber = view.findViewById(R.id.btnNumber);
        btnFarm = view.findViewById(R.id.btnFarm);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        btnPay.setOnClickListener(this);
        btnPayLog.setOnClickListener(this);
        btnAudit.setOnClickListener(this);
        btnReport.setOnClickListener(this);
        btnDelete.setOnClickListener(this);
        btnNumber.setOnClickListener(this);
        btnFarm.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // Ids not listed here do nothing, and each case ends with break, so a tap gives one screen
        // or one toast.
        switch (view.getId()) {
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
                // The number and farm rows open no screen and both show the same toast.
                Toast.makeText(mContext, "啥都没有！", Toast.LENGTH_SHORT).show();
                break;
            case R.id.btnFarm:
                Toast.makeText(mContext, "啥都没有！", Toast.LENGTH_SHORT).show();
                break;
        }
    }
}
