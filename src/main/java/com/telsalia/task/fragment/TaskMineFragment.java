/*
 * Shows a paged list of the user's tasks for one list type, fetched as JSON over HTTP and parsed
 * into TaskRewardData items. onCreateView reads the type from the arguments. onActivityCreated
 * wires pull-to-refresh, load-more and item taps, then either fetches page 1 or reattaches an
 * existing adapter. getData posts the type to one of two endpoints, chosen by that type, and its
 * callback replaces or extends taskData before setAdapter runs. The page field is shared by the
 * listeners and the callback, which rolls it back when a load-more fails.
 */
package com.telsalia.task.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.telsalia.task.R;
import com.telsalia.task.activity.TaskViewActivity;
import com.telsalia.task.adapter.TaskMineAdapter;
import com.telsalia.task.base.ApiUtils;
import com.telsalia.task.data.TaskRewardData;
import com.telsalia.task.view.MyListView;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;

public class TaskMineFragment extends Fragment {
    private Context mContext;

    /**
     * List type, defaulting to "ING"; "ING" selects the first endpoint in getData and any other
     * value the second, and the same value is handed to the adapter.
     */
    private String mineType;
    private MyListView mineTaskList;
    private TaskMineAdapter taskMineAdapter;

    /**
     * Items shown so far: replaced on a refresh, appended to on load-more, and passed to the
     * adapter by setAdapter.
     */
    private List<TaskRewardData> taskData;
    /**
     * 1-based page number appended to the request URL; set to 1 on refresh, incremented before a
     * load-more and decremented again if that request fails.
     */
    private int page = 1;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContext = getActivity();
        View view = View.inflate(mContext, R.layout.fragment_task_mine, null);
        mineTaskList = view.findViewById(R.id.mineTaskList);

        mineType = "ING";
        Bundle bundle = getArguments();
        if (bundle != null) {
            // When any arguments bundle is present, its "mineType" entry replaces the default.
            mineType = bundle.getString("mineType");
        }
        Log.d("tag", "onCreateView: mineType=" + mineType);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mineTaskList.setOnRefreshListener(new MyListView.OnRefreshListener() {
            @Override
            public void setRefreshing() {
                // A refresh restarts from page 1, and the callback replaces the whole list.
                page = 1;
                getData(false);
            }

            @Override
            public void setLoading() {
                // The page is advanced before the request, so after page 2 the URL asks for page
                // 3; onError undoes this if the request fails.
                page++;
                getData(true);
            }
        });
        mineTaskList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row positions are one ahead of taskData indices, so a tap on row 3 opens the
                // item at index 2.
                int dataPosition = position - 1;
                Intent intent = new Intent(mContext, TaskViewActivity.class);
                intent.putExtra("tid", taskData.get(dataPosition).getTid());
                // tid is always passed, but pid is passed only when it is not the string "0".
                if (!taskData.get(dataPosition).getPid().equals("0")) {
                    intent.putExtra("pid", taskData.get(dataPosition).getPid());
                }
                startActivity(intent);
            }
        });

        // On first creation no adapter exists, so page 1 is fetched. When the view is recreated
        // while the fragment keeps its fields, the cached adapter and its data are reattached
        // without a request.
        if (taskMineAdapter == null) {
            getData(false);
        } else {
            mineTaskList.setAdapter(taskMineAdapter);
        }
    }

    /**
     * Posts mineType as a form field, with the current page in the query. loadMore tells the
     * callback whether to append to or replace taskData, and which completion call setAdapter
     * makes.
     */
    public void getData(final boolean loadMore) {
        FormBody requestBody = new FormBody.Builder()
                .add("mineType", mineType)
                .build();
        Request request;
        if (mineType.equals("ING")) {
            request = new Request.Builder()
                    .url("https://api.taskhub.example/plugin.php?id=yz_task:manage&ac=ing&mobile=2&page=" + page)
                    .post(requestBody)
                    .build();
        } else {
            request = new Request.Builder()
                    .url("https://api.taskhub.example/plugin.php?id=yz_task:index&ac=mines&mobile=2&page=" + page)
                    .post(requestBody)
                    .build();
        }
        ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                // A failed load-more restores the page so the next scroll retries the same page;
                // setAdapter still runs so the list's loading state is ended.
                if (loadMore) page--;
                setAdapter(loadMore);
                Toast.makeText(mContext, "网络链接失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String body) throws IOException {
                // Load-more appends the parsed page to the existing list, while a refresh or first
                // load swaps in the newly parsed list.
                if (loadMore) {
                    List<TaskRewardData> list = JSON.parseArray(body, TaskRewardData.class);
                    taskData.addAll(list);
                } else {
                    taskData = JSON.parseArray(body, TaskRewardData.class);
                }
                setAdapter(loadMore);
            }
        });
    }

    /**
     * The first call builds the empty view, inserts it beside the list so the list can show it
     * when there are no items, and creates the adapter. Later calls only push the current data and
     * end whichever indicator matches loadMore.
     */
    private void setAdapter(boolean loadMore) {
        if (taskMineAdapter == null) {
            View EmptyView = View.inflate(mContext, R.layout.common_empty, null);
            // The empty view fills its parent. The list's parent is cast to ViewGroup, so the list
            // has to sit inside a container view.
            EmptyView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT));
            ((ViewGroup) mineTaskList.getParent()).addView(EmptyView);
            mineTaskList.setEmptyView(EmptyView);

            taskMineAdapter = new TaskMineAdapter(mContext, taskData, mineType);
            mineTaskList.setAdapter(taskMineAdapter);
        } else {
            taskMineAdapter.updateAdapter(taskData, mineType);
            if (loadMore) {
                mineTaskList.setLoadComplete();
            } else {
                mineTaskList.setRefreshComplete();
            }
        }
    }
}
