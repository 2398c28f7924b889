package com.telsalia.task.activity;

import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.telsalia.task.R;
import com.telsalia.task.adapter.UserGroupAdapter;
import com.telsalia.task.base.ApiError;
import com.telsalia.task.base.ApiUrls;
import com.telsalia.task.base.ApiUtils;
import com.telsalia.task.base.Function;
import com.telsalia.task.data.UserGroupData;
import com.telsalia.task.view.CommonToolbar;

/**
 * 信誉等级：各用户组及升级条件
 */
public class UserGroupActivity extends AppCompatActivity {

    private ListView groupList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_user_group_view);
        Function.setStatusBarColor(this, "FULLSCREEN");
        CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "");
        toolbar.setTitle("信誉等级");
        groupList = findViewById(R.id.groupList);
        getData();
    }

    private void getData() {
        ApiUtils.get(ApiUrls.BASE_GROUP, null, new ApiUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
            }

            @Override
            public void onSuccess(String jsonString) {
                UserGroupData groupData = JSON.parseObject(jsonString, UserGroupData.class);
                if (groupData != null) {
                    groupList.setAdapter(new UserGroupAdapter(UserGroupActivity.this, groupData));
                }
            }

            @Override
            public void onFailure(int errorCode) {
                ApiError.showError(UserGroupActivity.this, errorCode);
            }
        });
    }
}
