/*
 * Shows a paged list of messages fetched from a remote endpoint and lets the user open either the
 * other party's credit page or a message conversation. onCreate wires the list's refresh and
 * load-more callbacks to getMessageList, which requests the current page and passes the parsed
 * list to setAdapter. The fields page, msgListData, userInfo, currentPosition and refresh are
 * shared by the listeners, the request callbacks and onResume. A tap on a row sets refresh, so
 * that onResume then requests that row's conversation and, on success, marks the row as not new.
 */
package com.telsalia.task.activity;

import android.animation.AnimatorInflater;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.telsalia.task.R;
import com.telsalia.task.activity.bank.CreditActivity;
import com.telsalia.task.adapter.MsgListAdapter;
import com.telsalia.task.base.Function;
import com.telsalia.task.base.HTTP;
import com.telsalia.task.data.UserProfileData;
import com.telsalia.task.entity.MsgListEntity;
import com.telsalia.task.view.MyListView;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

/**
 * 消息列表
 */
public class TaskMsgListActivity extends AppCompatActivity implements View.OnClickListener {
    private MyListView msgList;

    private MsgListAdapter msgListAdapter;
    private List<MsgListEntity> msgListData;
    /**
     * Last parsed response; its member_uid also serves as the login check on long press.
     */
    private UserProfileData userInfo;
    /**
     * Page number sent with each request; reset to 1 on refresh, increased on load more, and
     * stepped back when a load-more request fails.
     */
    private int page = 1;
    /**
     * Set by a tap on a row and cleared only after onResume's request succeeds.
     */
    private boolean refresh = false;
    /**
     * Index into msgListData of the last tapped or long-pressed row.
     */
    private int currentPosition;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_task_msg_list);
        AppBarLayout appBarLayout = findViewById(R.id.mAppBar);
        if (Build.VERSION.SDK_INT >= 21) {
            appBarLayout.setStateListAnimator(AnimatorInflater.loadStateListAnimator(this, R.animator.appbar_elevation));
        }
        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        TextView title = findViewById(R.id.titleName);
        title.setText("消息列表");
        msgList = findViewById(R.id.msgList);
        msgList.setOnRefreshListener(new MyListView.OnRefreshListener() {
            @Override
            public void setRefreshing() {
                // Refresh restarts from page 1, and its result replaces the whole list.
                page = 1;
                getMessageList(false);
            }

            @Override
            public void setLoading() {
                // Load more advances the page before requesting, so onError can step it back on
                // failure.
                page++;
                getMessageList(true);
            }
        });
        msgList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position, long id) {
                refresh = true;
                // The row position is reduced by one before indexing msgListData; for example,
                // position 3 reads element 2.
                currentPosition = position - 1;
                //打开对方的信用页面
                Intent creditIntent = new Intent(TaskMsgListActivity.this, CreditActivity.class);
                creditIntent.putExtra("uid", msgListData.get(currentPosition).getTouid());
                startActivity(creditIntent);
            }
        });
        msgList.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View itemView, int position, long id) {
                currentPosition = position - 1;
                // A null profile or a member_uid of "0" is treated as not logged in, and
                // Function.openPattern is called instead of opening the conversation.
                if (userInfo != null && !userInfo.getVariables().getMember_uid().equals("0")) {//判断是否登录
                    // Clears the new flag locally before opening the conversation, so the list
                    // shows the row as read right away.
                    msgListData.get(currentPosition).setIsnew("0");
                    msgListAdapter.updateAdapter(msgListData);
                    Intent msgIntent = new Intent(TaskMsgListActivity.this, TaskMsgUserActivity.class);
                    msgIntent.putExtra("touid", msgListData.get(currentPosition).getTouid());
                    msgIntent.putExtra("tousername", msgListData.get(currentPosition).getTousername());
                    msgIntent.putExtra("subject", msgListData.get(currentPosition).getSubject());
                    startActivity(msgIntent);
                } else {
                    Function.openPattern(TaskMsgListActivity.this);
                }
                // Returning true consumes the long press, so the item click listener does not also
                // fire.
                return true;
            }
        });

        // Initial load of page 1, treated as a refresh rather than an append.
        getMessageList(false);
    }

    /**
     * 获取消息列表页数据
     */
    private void getMessageList(final boolean loadMore) {
        final String url = "https://api.demo-tasks.example/api/mobile/index.php?version=4&module=mypm&mobile=2&page=" + page;
        Request request = new Request.Builder()
                .url(url)
                .build();
        HTTP.onRequest(request, new HTTP.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                // Undoes the increment from setLoading, so the next load more asks for the same
                // page again.
                if (loadMore) {
                    page--;
                }
                // setAdapter still runs on failure, so the list's pending refresh or load state is
                // ended once an adapter exists.
                setAdapter(loadMore);
                Toast.makeText(TaskMsgListActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String result) throws IOException {
                userInfo = JSON.parseObject(result, UserProfileData.class);
                // Appends only when loading more and a list already exists; otherwise the page
                // replaces the data, so a refresh after three pages leaves only page 1.
                if (loadMore && msgListData != null) {
                    msgListData.addAll(userInfo.getVariables().getList());
                } else {
                    msgListData = userInfo.getVariables().getList();
                }
                setAdapter(loadMore);
            }
        });

    }

    private void setAdapter(boolean loadMore) {
        // The first call builds the empty view and the adapter; later calls only push the data and
        // end the matching pending state.
        if (msgListAdapter == null) {
            View emptyView = View.inflate(TaskMsgListActivity.this, R.layout.common_empty, null);
            emptyView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT,
                    LinearLayout.LayoutParams.MATCH_PARENT));
            ((ViewGroup) (msgList.getParent())).addView(emptyView);
            msgList.setEmptyView(emptyView);

            msgListAdapter = new MsgListAdapter(TaskMsgListActivity.this, msgListData);
            msgList.setAdapter(msgListAdapter);
        } else {
            msgListAdapter.updateAdapter(msgListData);
            if (loadMore) {
                msgList.setLoadComplete();
            } else {
                msgList.setRefreshComplete();
            }
        }
    }

    @Override
    public void onClick(View v) {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs only after a row tap and only when data exists, using the tapped row's touid.
        if (refresh && msgListData != null) {
            Log.d("tag", "onResume: ");
            final String url = "https://task.demo-tasks.example/home.php?mod=space&do=pm&subop=view&mobile=2&touid=" + msgListData.get(currentPosition).getTouid();

            Request request = new Request.Builder()
                    .url(url)
                    .build();
            HTTP.onRequest(request, new HTTP.OnCallBack() {
                @Override
                public void onError(Call call, IOException e) {

                }

                @Override
                public void onSuccess(Call call, String result) throws IOException {
                    // refresh is cleared only on success, so a failed request is sent again on the
                    // next resume.
                    refresh = false;
                    msgListData.get(currentPosition).setIsnew("0");
                    msgListAdapter.updateAdapter(msgListData);
                }
            });

        }

    }
}
