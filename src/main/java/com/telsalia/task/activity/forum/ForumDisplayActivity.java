/*
 * Shows the paged thread list of one forum section, chosen by the "fid" extra. Each load fetches
 * the current page, and setAdapter then either creates the adapter, replaces the list (page 1) or
 * appends to it. Pull-to-refresh resets the page to 1 and load-more advances it. A tap opens the
 * thread either in ViewThreadActivity or in a browser view, and the toolbar menu opens
 * PostForumActivity to write a post. Results from those two activities reload the list or remove
 * the tapped row.
 */
package com.telsalia.task.activity.forum;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.telsalia.task.R;
import com.telsalia.task.activity.PostForumActivity;
import com.telsalia.task.base.ApiUtils;
import com.telsalia.task.base.Function;
import com.telsalia.task.base.Jump;
import com.telsalia.task.entity.ThreadListEntity;
import com.telsalia.task.view.CommonToolbar;
import com.telsalia.task.view.SwipeRefreshView;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

public class ForumDisplayActivity extends AppCompatActivity {

    private ForumDisplayAdapter forumDisplayAdapter;
    private String fid;
    private ForumDisplayData forumDisplayData;
    /**
     * Current page, counted from 1; raised before a load-more and lowered again when that page
     * brings nothing back.
     */
    private int page = 1;
    private List<ThreadListEntity> threadListData;
    private SwipeRefreshView swipeRefresh;
    private ListView threadList;
    /**
     * Read only by onResume, which reloads once when it is true.
     */
    private boolean allowRefresh = false;
    /**
     * Index of the last tapped row, used to remove that row when ViewThreadActivity returns
     * RESULT_OK.
     */
    private int realPosition;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forum_display);
        Function.setStatusBarColor(this, "FULLSCREEN");
        CommonToolbar toolbar = (CommonToolbar) findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white","");
        toolbar.setMenu("发 布");
        fid = getIntent().getStringExtra("fid");
        toolbar.setMenuItemClickListener(new CommonToolbar.MenuItemClickListener() {
            @Override
            public void menuItemClick(int position) {
                if (fid != null){
                    Intent intent = new Intent(ForumDisplayActivity.this, PostForumActivity.class);
                    intent.putExtra("mode","post");
                    intent.putExtra("fid", fid);
                    intent.putExtra("title", "发 布");
                    // Request code 0 marks a new post; RESULT_OK reloads from page 1.
                    startActivityForResult(intent, 0);
                }else{
                    Toast.makeText(ForumDisplayActivity.this, "帖子版块不存在！", Toast.LENGTH_SHORT).show();
                }
            }
        });
        String blockName = getIntent().getStringExtra("blockName");
        if (blockName != null){
            toolbar.setTitle(blockName);
        }else{
            toolbar.setTitle("帖子列表");
        }
        threadList = (ListView) findViewById(R.id.threadList);
        threadList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                realPosition = position;
                // Threads open in-app, with request code 1, only when the loaded section's fid is
                // "46" or its name equals the string shown; all other sections open the thread's
                // web page.
                if (forumDisplayData != null && (forumDisplayData.getVariables().getForum().getFid().equals("46") || forumDisplayData.getVariables().getForum().getName().equals("线报福利"))){
                    Intent intent = new Intent(ForumDisplayActivity.this, ViewThreadActivity.class);
                    intent.putExtra("fid", forumDisplayData.getVariables().getForum().getFid());
                    intent.putExtra("tid", threadListData.get(position).getTid());
                    startActivityForResult(intent, 1);
                }else{
                    String url = "https://task.app.example/forum.php?mod=viewthread&tid=" + threadListData.get(position).getTid();
                    Jump.browser(ForumDisplayActivity.this, "帖子内容",  url, null);
                }
            }
        });
        swipeRefresh = (SwipeRefreshView)findViewById(R.id.swipeRefresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                 // Refresh always restarts from the first page, so setAdapter replaces the list
                 // instead of appending.
                 page = 1;
                 getData();
            }
        });
        swipeRefresh.setOnLoadMoreListener(new SwipeRefreshView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                 // The page is raised before the request; if that page comes back empty,
                 // setAdapter lowers it again.
                 page++;
                 getData();
            }
        });
        getData();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The flag is cleared before loading so that later resumes do not reload again.
        if (allowRefresh){
            allowRefresh = false;
            getData();
        }
    }

    private void getData(){
        // On a network error, or a body that does not parse, the shown list is kept and a failed
        // load-more lowers page again; before any adapter exists the adapter gets null data, which
        // marks the end.
        ApiUtils.onRequest(new Request.Builder().url("https://api.app.example/api/mobile/index.php?version=4&module=forumdisplay&mobile=2&fid=" + fid + "&page=" + page).build(), new ApiUtils.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                if (forumDisplayAdapter != null){
                    page = swipeRefresh.stopAfterFailure(page);
                }else{
                    setAdapter(null, null);
                }
                Toast.makeText(ForumDisplayActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String string) throws IOException {
                try {
                    // A parse exception is handled like a null result, so both take the onError
                    // path below.
                    forumDisplayData = JSON.parseObject(string, ForumDisplayData.class);
                } catch (RuntimeException e) {
                    forumDisplayData = null;
                }
                if (forumDisplayData != null) {
                    setAdapter(forumDisplayData.getVariables().getForum_threadlist(), forumDisplayData.getVariables().getReward_unit());
                } else {
                    // Reuses the network-error handling with a null exception, so a body that does
                    // not parse behaves like a failed request.
                    onError(call, null);
                }
            }
        });
    }

    /**
     * Takes one of three paths: first response, page-1 reload, or later page. Example: on a
     * load-more, page goes from 2 to 3; if page 3 is empty, page returns to 2 and loading is
     * marked as ended, so a later load-more asks for page 3 again.
     */
    private void setAdapter(List<ThreadListEntity> threadListData,String rewardUnit){
        if (forumDisplayAdapter == null){
            this.threadListData = threadListData;
            forumDisplayAdapter = new ForumDisplayAdapter(this, threadListData, rewardUnit);
            threadList.setAdapter(forumDisplayAdapter);
            // An empty or null first response marks the list as fully loaded at once.
            if (threadListData == null || threadListData.size() == 0 ){
                swipeRefresh.setLoadEnd(true);
            }
        }else{
            if (page == 1){
                this.threadListData = threadListData;
                forumDisplayAdapter.updateAdapter(threadListData);
                if (threadListData != null && threadListData.size() > 0){
                    swipeRefresh.setLoadEnd(false);
                }else{
                    swipeRefresh.setLoadEnd(true);
                }
                // Page 1 is reached by refresh or by a result reload, so the refresh indicator is
                // the one stopped here.
                swipeRefresh.setRefreshing(false);
            }else {
                if (threadListData != null && threadListData.size() > 0){
                    // Later pages are appended in place to the held list, which is the list passed
                    // to the adapter on an earlier call.
                    this.threadListData.addAll(threadListData);
                    forumDisplayAdapter.updateAdapter(this.threadListData);
                    swipeRefresh.setLoadEnd(false);
                }else{
                    page--;
                    swipeRefresh.setLoadEnd(true);
                }
                // Stops the load-more indicator whether or not new rows arrived.
                swipeRefresh.setLoading(false);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Request code 0 is the new-post screen; a successful post reloads from page 1.
        if (requestCode == 0 && resultCode == RESULT_OK){
             page = 1;
             getData();
        }
        if (requestCode == 1 && resultCode == RESULT_OK){
            if (threadListData != null){
                // The remove relies on realPosition still pointing at the same thread, which holds
                // only if the list has not been reloaded since the tap.
                threadListData.remove(realPosition);
                forumDisplayAdapter.updateAdapter(threadListData);
            }
        }
    }
}
