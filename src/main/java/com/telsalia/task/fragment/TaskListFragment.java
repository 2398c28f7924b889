/*
 * Drives the task-hall screen: a paged task list whose order is picked by a radio group, with a
 * header line that cycles through tasks fetched with order "top" every 2.5 seconds.
 * onActivityCreated first requests the "top" list, which only fills taskTopData, and then the
 * current order, whose results go to taskListData and setAdapter. page and orderType are shared by
 * refresh, load-more and order changes, so a refresh or a switch of order resets page to 1. The
 * header and its cycling line are created along with the adapter, and mHandler keeps reposting
 * itself until onDestroy clears its queue.
 */
package com.telsalia.task.fragment;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.telsalia.task.R;
import com.telsalia.task.activity.TaskTypeActivity;
import com.telsalia.task.activity.TaskViewActivity;
import com.telsalia.task.adapter.TaskListAdapter;
import com.telsalia.task.base.Function;
import com.telsalia.task.base.HTTP;
import com.telsalia.task.data.TaskRewardData;
import com.telsalia.task.view.AutoTextView;
import com.telsalia.task.view.MyListView;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

public class TaskListFragment extends Fragment implements View.OnClickListener
{
    private Context mContext;
    private MyListView taskList;
    private TaskListAdapter taskListAdapter;
    /**
     * taskListData holds the rows shown below the header. taskTopData feeds only the cycling
     * header line and is never shown as rows.
     */
    private List<TaskRewardData> taskListData, taskTopData;
    private RadioGroup taskOrderGroup;
    /**
     * Current value of the order parameter: "all", "reward" or "simple", set from the checked
     * radio button. It is reused by refresh and load-more.
     */
    private String orderType = "all";
    private AutoTextView topLine;
    /**
     * Page sent with the next list request. It is reset to 1 by a refresh or an order change and
     * incremented before a load-more.
     */
    private int page = 1;
    /**
     * Counts header ticks that showed a top task; this count modulo the top list's size picks the
     * entry to show, so a count of 5 over 3 tasks lands on index 2.
     */
    private int mLoopCount = 0;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        mContext = getActivity();
        View view = View.inflate(mContext, R.layout.activity_task_list, null);

        LinearLayout mToolBar = (LinearLayout) view.findViewById(R.id.mToolBar);
        mToolBar.setBackgroundColor(Color.parseColor("#5C6BC2"));

        ImageView goBack = (ImageView) view.findViewById(R.id.goBack);
        goBack.setVisibility(View.GONE);

        TextView titleText = (TextView) view.findViewById(R.id.titleName);
        titleText.setText("悬赏大厅");
        titleText.setGravity(Gravity.LEFT);
        // The 13 dp left padding is converted to pixels for this screen's density.
        titleText.setPadding(Function.dpToPx(mContext, 13), 0, 0, 0);

        TextView titleMore = (TextView) view.findViewById(R.id.titleMore);
        titleMore.setText("发悬赏");
        titleMore.setVisibility(View.VISIBLE);
        titleMore.setOnClickListener(this);

        taskOrderGroup = (RadioGroup) view.findViewById(R.id.taskOrderGroup);
        taskList = (MyListView) view.findViewById(R.id.taskList);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        taskList.setOnRefreshListener(new MyListView.OnRefreshListener()
        {
            @Override
            public void setRefreshing()
            {
                // A refresh keeps the current order but restarts from page 1 and replaces the
                // list.
                page = 1;
                getListData(orderType, false);
            }

            @Override
            public void setLoading()
            {
                // Advanced before the request; onError steps it back if the load-more fails.
                page++;
                getListData(orderType, true);
            }
        });

        taskList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                Intent intent = new Intent(mContext, TaskViewActivity.class);
                // Position 2 is the first task row and maps to index 0. Only the tid is passed,
                // and no result is expected back.
                intent.putExtra("tid", taskListData.get(position - 2).getTid());
                startActivity(intent);
            }
        });

        taskOrderGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId)
            {
                // Changing the order restarts paging and replaces the list. The default branch
                // covers any other checked id and falls back to "all".
                page = 1;
                switch (checkedId) {
                    case R.id.orderByReward:
                        orderType = "reward";
                        break;
                    case R.id.orderSimple:
                        orderType = "simple";
                        break;
                    default:
                        orderType = "all";
                        break;
                }
                getListData(orderType, false);
            }
        });

        // The two requests run independently. The top list is stored without touching the adapter,
        // so the header shows its placeholder text until taskTopData arrives and a later tick
        // picks it up.
        getListData("top", false);
        getListData(orderType, false);
    }

    /**
     * type is both the order parameter and the switch between the two results: "top" only stores
     * taskTopData, and any other value updates taskListData and the adapter, appending when
     * loadMore is set.
     */
    private void getListData(final String type, final boolean loadMore)
    {
        HTTP.onRequest(
                new Request.Builder()
                        .url("https://api.taskhall.example/plugin.php?id=yz_task:index&ac=list&mobile=2&page=" + page + "&order=" + type)
                        .build(),
                new HTTP.OnCallBack()
                {
                    @Override
                    public void onSuccess(Call call, String responseString) throws IOException
                    {
                        if (type.equals("top"))
                            taskTopData = JSON.parseArray(responseString, TaskRewardData.class);
                        else {
                            if (loadMore) {
                                taskListData.addAll(JSON.parseArray(responseString, TaskRewardData.class));
                            } else {
                                taskListData = JSON.parseArray(responseString, TaskRewardData.class);
                            }

                            setAdapter(loadMore);
                        }
                    }

                    @Override
                    public void onError(Call call, IOException e)
                    {
                        // A failed load-more rolls page back so the next attempt repeats it;
                        // setAdapter still closes the indicator or builds the adapter.
                        if (loadMore)
                            page--;

                        setAdapter(loadMore);
                        Toast.makeText(mContext, "网络链接失败！", Toast.LENGTH_SHORT).show();
                    }
                }
        );
    }

    private void setAdapter(boolean loadMore)
    {
        // The empty view, header and adapter are created on the first list response or failure;
        // later calls only refresh the data and close the matching indicator.
        if (taskListAdapter == null) {
            View emptyView = View.inflate(mContext, R.layout.common_empty, null);
            emptyView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT
            ));
            ((ViewGroup) taskList.getParent()).addView(emptyView);
            taskList.setEmptyView(emptyView);

            View headerView = View.inflate(mContext, R.layout.list_header_task, null);
            topLine = (AutoTextView) headerView.findViewById(R.id.topLine);
            // The handler loop starts here, once, right after topLine is assigned, because every
            // tick writes to topLine.
            mHandler.sendEmptyMessage(0);
            taskList.addHeaderView(headerView, null, false);
            taskListAdapter = new TaskListAdapter(mContext, taskListData, "reward");
            taskList.setAdapter(taskListAdapter);
        } else {
            taskListAdapter.updateAdapter(taskListData, "reward");
            if (loadMore)
                taskList.setLoadComplete();
            else
                taskList.setRefreshComplete();
        }
    }

    /**
     * Bound to the looper of the thread that creates the fragment. Message 0 updates topLine and
     * re-sends itself after 2500 ms, so a single sendEmptyMessage keeps the line cycling.
     */
    @SuppressLint("HandlerLeak")
    private Handler mHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            if (msg.what == 0) {
                if (taskTopData != null && !taskTopData.isEmpty()) {
                    // index is final and captured by the click listener, so tapping the line opens
                    // the task that was shown at that tick.
                    final int index = mLoopCount % taskTopData.size();
                    topLine.next();
                    topLine.setText(
                            Html.fromHtml("<font color='#fc7946'>[ 赏" + taskTopData.get(index).getReward() + "元 ]</font> &nbsp "
                            + taskTopData.get(index).getTitle())
                    );
                    topLine.setOnClickListener(new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View v)
                        {
                            Intent intent = new Intent(mContext, TaskViewActivity.class);
                            intent.putExtra("tid", taskTopData.get(index).getTid());
                            startActivity(intent);
                        }
                    });
                    mLoopCount++;
                } else {
                    // With no top tasks, the line shows a fixed prompt and the loop keeps running,
                    // so top tasks that arrive later are picked up.
                    topLine.setText("置顶头条：2元 / 1天");
                }

                sendEmptyMessageDelayed(0, 2500);
            }
        }
    };

    @Override
    public void onDestroy()
    {
        // Removing every queued message ends the 2500 ms self-posting loop, so the handler stops
        // updating topLine once the fragment is destroyed.
        mHandler.removeCallbacksAndMessages(null);
        super.onDestroy();
    }

    @Override
    public void onClick(View v)
    {
        // Only the title bar's extra button is handled here; it opens TaskTypeActivity.
        switch (v.getId()) {
            case R.id.titleMore:
                startActivity(new Intent(mContext, TaskTypeActivity.class));
                break;
            default:
                break;
        }
    }
}
