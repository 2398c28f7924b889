/*
 * Shows the forum index in a one-column RecyclerView. The adapter is attached empty first. It is
 * filled once the forumindex request succeeds and its body parses to a non-null object. Request
 * failures are reported through ApiError.showError with the failure code.
 */
package com.telsalia.task.activity.forum;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.alibaba.fastjson.JSON;
import com.telsalia.task.R;
import com.telsalia.task.base.ApiError;
import com.telsalia.task.base.ApiUtils;
import com.telsalia.task.base.Function;
import com.telsalia.task.data.ForumIndexData;
import com.telsalia.task.view.CommonToolbar;

public class ForumIndexActivity extends AppCompatActivity {

    private ForumIndexAdapter forumIndexAdapter;
    private ForumIndexData forumIndexData;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forum_index);
        Function.setStatusBarColor(this, "FULLSCREEN");
        CommonToolbar toolbar = (CommonToolbar) findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white","");
        toolbar.setTitle("论坛推广");
        // Created with null data so the recycler has an adapter before the request returns.
        forumIndexAdapter = new ForumIndexAdapter(this, null);
        RecyclerView forumRecycler = (RecyclerView) findViewById(R.id.forumRecycler);
        // A grid with a span count of 1 lays items out as a single column.
        forumRecycler.setLayoutManager(new GridLayoutManager(this, 1));
        forumRecycler.setAdapter(forumIndexAdapter);
        getForumData();
    }
    private void getForumData() {
        ApiUtils.get("https://api.app.example/api/mobile/index.php?version=5&module=forumindex&mobile=2", null, new ApiUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onFailure(int code) {
                ApiError.showError(ForumIndexActivity.this, code);
            }

            @Override
            public void onSuccess(String json) {
                // A null parse result leaves the adapter with what it already holds.
                forumIndexData = JSON.parseObject(json, ForumIndexData.class);
                if (forumIndexData != null){
                    forumIndexAdapter.updateRecycler(forumIndexData);
                }
            }
        });

    }
}
