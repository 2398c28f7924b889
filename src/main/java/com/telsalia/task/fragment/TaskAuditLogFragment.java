package com.telsalia.task.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.telsalia.task.R;
import com.telsalia.task.activity.TaskAuditActivity;
import com.telsalia.task.activity.TaskAuditLogActivity;
import com.telsalia.task.base.ApiError;
import com.telsalia.task.base.ApiUtils;
import com.telsalia.task.base.Function;
import com.telsalia.task.data.TaskRewardData;
import com.telsalia.task.view.MyListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 任务记录的一个分类：进行中 / 已通过 / 未通过 / 完成列表
 */
public class TaskAuditLogFragment extends Fragment {

    private Context mContext;
    private String title;
    private MyListView auditLogList;
    private LogAdapter logAdapter;
    private List<TaskRewardData> logData = new ArrayList<>();
    private int page = 1;

    public static TaskAuditLogFragment newInstance(String title) {
        TaskAuditLogFragment fragment = new TaskAuditLogFragment();
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContext = getActivity();
        View view = inflater.inflate(R.layout.fragment_task_audit_log, container, false);
        title = getArguments() == null ? "进行中" : getArguments().getString("title");

        TextView depositText = (TextView) view.findViewById(R.id.depositText);
        String deposit = ((TaskAuditLogActivity) mContext).getDeposit();
        if (deposit != null) {
            depositText.setVisibility(View.VISIBLE);
            depositText.setText("保证金：" + deposit + " 元");
        } else {
            depositText.setVisibility(View.GONE);
        }

        auditLogList = (MyListView) view.findViewById(R.id.auditLogList);
        auditLogList.setOnRefreshListener(new MyListView.OnRefreshListener() {
            @Override
            public void setRefreshing() {
                page = 1;
                getData(false);
            }

            @Override
            public void setLoading() {
                page++;
                getData(true);
            }
        });
        auditLogList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                int dataPosition = position - 1;
                if (dataPosition < 0 || dataPosition >= logData.size()) return;
                // 打开这条提交记录的审核页
                Intent intent = new Intent(mContext, TaskAuditActivity.class);
                intent.putExtra("taskDataJson", JSON.toJSONString(logData.get(dataPosition)));
                startActivity(intent);
            }
        });
        getData(false);
        return view;
    }

    private String getLogType() {
        switch (title) {
            case "已通过":
                return "YES";
            case "未通过":
                return "NO";
            case "完成列表":
                return "finish";
            default:
                return "ING";
        }
    }

    private void getData(final boolean loadMore) {
        Map<String, String> params = new HashMap<>();
        params.put("tid", getActivity().getIntent().getStringExtra("tid"));
        params.put("logType", getLogType());
        ApiUtils.post("https://api.taskapp.example/plugin.php?id=yz_task:index&ac=logs&mobile=2&page=" + page, params, new ApiUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
                Log.d("tag", "TaskAuditLogFragment: " + url);
            }

            @Override
            public void onSuccess(String result) {
                List<TaskRewardData> list = JSON.parseArray(result, TaskRewardData.class);
                if (list == null) list = new ArrayList<>();
                if (loadMore) {
                    logData.addAll(list);
                } else {
                    logData = list;
                }
                setAdapter(loadMore);
            }

            @Override
            public void onFailure(int code) {
                if (loadMore) {
                    page--;
                    auditLogList.setLoadComplete();
                } else {
                    auditLogList.setRefreshComplete();
                }
                ApiError.showError(mContext, code);
            }
        });
    }

    private void setAdapter(boolean loadMore) {
        if (logAdapter == null) {
            View emptyView = View.inflate(mContext, R.layout.common_empty, null);
            emptyView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            ((ViewGroup) auditLogList.getParent()).addView(emptyView);
            auditLogList.setEmptyView(emptyView);

            logAdapter = new LogAdapter();
            auditLogList.setAdapter(logAdapter);
        } else {
            logAdapter.notifyDataSetChanged();
        }
        if (loadMore) {
            auditLogList.setLoadComplete();
        } else {
            auditLogList.setRefreshComplete();
        }
    }

    private class LogAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return logData.size();
        }

        @Override
        public Object getItem(int position) {
            return logData.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (convertView == null) {
                convertView = LayoutInflater.from(mContext).inflate(R.layout.item_task_audit_log, null);
            }
            TextView logUser = (TextView) convertView.findViewById(R.id.logUser);
            TextView logDate = (TextView) convertView.findViewById(R.id.logDate);
            TaskRewardData log = logData.get(position);
            logUser.setText("用户ID：" + log.getUid());
            // 风险用户标红
            String riskUser = ((TaskAuditLogActivity) mContext).getRiskUser();
            logUser.setTextColor(riskUser != null && riskUser.equals(log.getUid()) ? Color.RED : Color.parseColor("#333333"));
            logDate.setText(Function.timeFormat("yyyy-MM-dd HH:mm", log.getDateline()));
            return convertView;
        }
    }
}
