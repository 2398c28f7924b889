/*
 * Shows a paged list of report entries for one report type, loaded from a single endpoint and
 * parsed into TaskRewardData items. The type comes from the arguments. onActivityCreated reads the
 * user profile from the application object, wires refresh and load-more, then fetches page 1 or
 * reattaches a kept adapter. getData's callback replaces or extends the data, and setAdapter
 * passes it to the adapter along with the profile and type. The page counter is shared between the
 * listeners and the callback, which steps it back after a failed load-more.
 */
package com.telsalia.task.fragment;

import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.telsalia.task.R;
import com.telsalia.task.adapter.TaskReportAdapter;
import com.telsalia.task.base.ApiUtils;
import com.telsalia.task.base.MyApplication;
import com.telsalia.task.data.TaskRewardData;
import com.telsalia.task.data.UserProfileData;
import com.telsalia.task.view.MyListView;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;

public class TaskReportFragment extends Fragment {
    private Context mContext;

    /**
     * Report type from the "reportType" argument, defaulting to "Reporter"; it is sent as a form
     * field and given to the adapter.
     */
    private String reportType;
    private MyListView reportList;
    private TaskReportAdapter taskReportAdapter;
    /**
     * Read again on each onActivityCreated and passed to the adapter on creation and on every
     * update.
     */
    private UserProfileData userProfileData;

    private List<TaskRewardData> taskReportData;
    /**
     * 1-based page in the query string; reset on refresh, raised before a load-more and lowered
     * again when that load fails.
     */
    private int page = 1;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContext = getActivity();
        View view = View.inflate(mContext, R.layout.fragment_task_report, null);
        reportList = view.findViewById(R.id.reportList);

        reportType = "Reporter";
        Bundle bundle = getArguments();
        if (bundle != null) {
            reportType = bundle.getString("reportType");
        }

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The activity's Application is cast to MyApplication, so the fragment only works under
        // that application class.
        userProfileData = ((MyApplication) getActivity().getApplication()).getUserProfile();

        reportList.setOnRefreshListener(new MyListView.OnRefreshListener() {
            @Override
            public void setRefreshing() {
                page = 1;
                getData(false);
            }

            @Override
            public void setLoading() {
                // After page 1 has loaded, a load-more asks for page 2.
                page++;
                getData(true);
            }
        });

        // A kept adapter is reattached as it is; only a fragment without one fetches page 1.
        if (taskReportAdapter == null) {
            getData(false);
        } else {
            reportList.setAdapter(taskReportAdapter);
        }
    }

    /**
     * The URL is the same for every type, so only the form field tells the endpoint which reports
     * are wanted.
     */
    public void getData(final boolean loadMore) {
        FormBody requestBody = new FormBody.Builder()
                .add("reportType", reportType)
                .build();
        Request request = new Request.Builder()
                .url("https://api.taskhub.example/plugin.php?id=yz_task:index&ac=reports&mobile=2&page=" + page)
                .post(requestBody)
                .build();
        ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                // Undoes the increment from setLoading so a later load-more retries the same page;
                // setAdapter still ends the list's indicator.
                if (loadMore) page--;
                setAdapter(loadMore);
                Toast.makeText(mContext, "网络链接失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String body) throws IOException {
                // Load-more appends the parsed page, while a refresh or first load replaces the
                // list with the newly parsed one.
                if (loadMore) {
                    List<TaskRewardData> list = JSON.parseArray(body, TaskRewardData.class);
                    taskReportData.addAll(list);
                } else {
                    taskReportData = JSON.parseArray(body, TaskRewardData.class);
                }
                setAdapter(loadMore);
            }
        });
    }

    /**
     * Creates the empty view and adapter once; after that, each call updates the data, profile and
     * type, then ends the refresh or load-more indicator that matches loadMore.
     */
    private void setAdapter(boolean loadMore) {
        if (taskReportAdapter == null) {
            View EmptyView = View.inflate(mContext, R.layout.common_empty, null);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
            ((ViewGroup) reportList.getParent()).addView(EmptyView, params);
            reportList.setEmptyView(EmptyView);

            taskReportAdapter = new TaskReportAdapter(mContext, taskReportData, userProfileData, reportType);
            reportList.setAdapter(taskReportAdapter);
        } else {
            taskReportAdapter.updateAdapter(taskReportData, userProfileData, reportType);
            if (loadMore) {
                reportList.setLoadComplete();
            } else {
                reportList.setRefreshComplete();
            }
        }
    }
}
