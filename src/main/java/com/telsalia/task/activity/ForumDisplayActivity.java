/*
 * Shows one forum's threads, fetched page by page from the mobile forum API and shown in a
 * ListView through ForumDisplayAdapter. Pull-to-refresh resets page to 1 and load-more advances
 * it, and both call getData, whose callback passes the parsed thread list to setAdapter.
 * setAdapter builds the adapter on the first response, then replaces the data for page 1 or
 * appends it for later pages, and keeps the swipe view's refreshing, loading and load-end flags in
 * step. Tapping a thread opens a native viewer for one forum and a web page for others; results
 * from posting or viewing reload or trim the list.
 */
package com.telsalia.task.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.telsalia.task.R;
import com.telsalia.task.adapter.ForumDisplayAdapter;
import com.telsalia.task.base.HTTP;
import com.telsalia.task.data.ForumDisplayData;
import com.telsalia.task.entity.ThreadListEntity;
import com.telsalia.task.view.SwipeRefreshView;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

public class ForumDisplayActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Comes from the "fid" extra and may be null; the post button checks it before opening the
     * editor.
     */
    private String fid;
    /**
     * The 1-based page asked for next: refresh sets it to 1, load-more adds one, and it is stepped
     * back when that page fails or comes back empty, so the next load-more asks for the same page
     * again.
     */
    private int page = 1;
    private ListView threadList;
    private SwipeRefreshView swipeRefresh;
    /**
     * Read in onResume: when true it is cleared and the list is reloaded once.
     */
    private boolean allowRefresh = false;
    /**
     * Index of the last tapped row, kept so onActivityResult can remove that thread when the
     * viewer returns RESULT_OK.
     */
    private int realPosition;

    /**
     * The list last handed to the adapter; later pages are appended to it in place.
     */
    private List<ThreadListEntity> threadListData;
    private ForumDisplayAdapter forumDisplayAdapter;
    private ForumDisplayData forumDisplayData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forum_display);
        ((ImageView) findViewById(R.id.goBack)).setOnClickListener(this);
        TextView titleMore = (TextView) findViewById(R.id.titleMore);
        titleMore.setText("发 布");
        titleMore.setOnClickListener(this);
        TextView titleName = (TextView) findViewById(R.id.titleName);
        String blockName = getIntent().getStringExtra("blockName");
        if (blockName != null) {
            titleName.setText(blockName);
        } else {
            titleName.setText("帖子列表");
        }

        fid = getIntent().getStringExtra("fid");

        threadList = (ListView) findViewById(R.id.threadList);
        threadList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Saved before launching so the request-code-1 result can remove this row later.
                realPosition = i;
                // The native viewer is used only for the forum with id "46" or with this exact
                // name; forumDisplayData holds the latest response, so the check uses the forum
                // from the last page loaded.
                if (forumDisplayData != null && (forumDisplayData.getVariables().getForum().getFid().equals("46") || forumDisplayData.getVariables().getForum().getName().equals("线报福利"))) {
                    Intent intent = new Intent(ForumDisplayActivity.this, ViewThreadActivity.class);
                    intent.putExtra("fid", forumDisplayData.getVariables().getForum().getFid());
                    intent.putExtra("tid", threadListData.get(i).getTid());
                    // Request code 1 sends the result to the row-removal branch of
                    // onActivityResult.
                    startActivityForResult(intent, 1);
                } else {
                    Intent intent = new Intent(ForumDisplayActivity.this, WebBrowserActivity.class);
                    intent.putExtra("type", "default");
                    intent.putExtra("title", "帖子内容");
                    intent.putExtra("url", "https://task.app.example/forum.php?mod=viewthread&tid=" + threadListData.get(i).getTid());
                    startActivity(intent);
                }
            }
        });

        swipeRefresh = (SwipeRefreshView) findViewById(R.id.swipeRefresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                getData();
            }
        });
        swipeRefresh.setOnLoadMoreListener(new SwipeRefreshView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                page++;
                getData();
            }
        });

        // First load, at page 1; no adapter exists yet, so setAdapter will create it.
        getData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (allowRefresh) {
            allowRefresh = false;
            getData();
        }
    }

    private void getData() {
        HTTP.onRequest(new Request.Builder().url("https://api.app.example/api/mobile/index.php?version=4&module=forumdisplay&mobile=2&fid=" + fid + "&page=" + page).build(), new HTTP.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                // Three cases: a failed refresh only stops the spinner, a failed load-more steps
                // page back (3 to 2) so the next load-more asks for 3 again, and a failure before
                // any adapter exists builds an empty one through setAdapter(null, null).
                if (forumDisplayAdapter != null && page == 1) {
                    swipeRefresh.setRefreshing(false);
                } else if (forumDisplayAdapter != null) {
                    page--;
                    swipeRefresh.setLoading(false);
                } else {
                    setAdapter(null, null);
                }
                Toast.makeText(ForumDisplayActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String response) throws IOException {
                try {
                    // A parse RuntimeException is treated like a null result, so malformed JSON
                    // ends in setAdapter(null, null) instead of escaping the callback.
                    forumDisplayData = JSON.parseObject(response, ForumDisplayData.class);
                } catch (RuntimeException e) {
                    forumDisplayData = null;
                }
                if (forumDisplayData != null) {
                    setAdapter(forumDisplayData.getVariables().getForum_threadlist(), forumDisplayData.getVariables().getReward_unit());
                } else {
                    setAdapter(null, null);
                }
            }
        });
    }

    /**
     * Null and empty lists are both treated as "no threads on this page".
     */
    private void setAdapter(List<ThreadListEntity> threadListEntity, String rewardUnit) {
        if (forumDisplayAdapter == null) {
            // The first response, on any page, builds the adapter once; later calls reuse it.
            this.threadListData = threadListEntity;
            forumDisplayAdapter = new ForumDisplayAdapter(ForumDisplayActivity.this, threadListEntity, rewardUnit);
            threadList.setAdapter(forumDisplayAdapter);
            // With no threads on the first load, load-more is turned off.
            if (threadListEntity == null || threadListEntity.size() == 0) {
                swipeRefresh.setLoadEnd(true);
            }
        } else {
            // A page-1 result replaces the whole list and turns load-more back on only if threads
            // came back.
            if (page == 1) {
                this.threadListData = threadListEntity;
                forumDisplayAdapter.updateAdapter(threadListEntity);
                if (threadListEntity != null && threadListEntity.size() > 0) {
                    swipeRefresh.setLoadEnd(false);
                } else {
                    swipeRefresh.setLoadEnd(true);
                }
                swipeRefresh.setRefreshing(false);
            } else {
                if (threadListEntity != null && threadListEntity.size() > 0) {
                    // Appends to the shared list and hands the same list back to the adapter; this
                    // needs threadListData set by an earlier load.
                    this.threadListData.addAll(threadListEntity);
                    forumDisplayAdapter.updateAdapter(this.threadListData);
                    swipeRefresh.setLoadEnd(false);
                } else {
                    // Undoes the increment from onLoadMore, so page stays on the last page that
                    // had threads, and stops further load-more.
                    page--;
                    swipeRefresh.setLoadEnd(true);
                }
                // Cleared on both branches so the footer spinner always stops.
                swipeRefresh.setLoading(false);
            }
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.goBack:
                finish();
                break;
            case R.id.titleMore: {
                if (fid != null) {
                    Intent postTopicIntent = new Intent(ForumDisplayActivity.this, PostForumActivity.class);
                    postTopicIntent.putExtra("mode", "post");
                    postTopicIntent.putExtra("fid", fid);
                    postTopicIntent.putExtra("title", "发布线报");
                    // Request code 0: a RESULT_OK from the editor reloads page 1 so the new thread
                    // appears.
                    startActivityForResult(postTopicIntent, 0);
                } else {
                    Toast.makeText(ForumDisplayActivity.this, "帖子版块不存在！", Toast.LENGTH_SHORT).show();
                }
            }
            break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (requestCode == 0) {
            if (resultCode == RESULT_OK) {
                page = 1;
                getData();
            }
        }
        if (requestCode == 1) {
            if (resultCode == RESULT_OK) {
                if (threadListData != null) {
                    // Removes by the saved index, so the list must still hold the tapped thread at
                    // that position: tap row 4, the viewer returns OK, and row 4 is dropped.
                    threadListData.remove(realPosition);
                    forumDisplayAdapter.updateAdapter(threadListData);
                }
            }
        }
    }
}
