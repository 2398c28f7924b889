/*
 * Shows every group in a pull-to-refresh grid, filled from the server's group list endpoint.
 * Tapping a group opens GroupSettingActivity for its fid, but only while the NIM client is logged
 * in. Otherwise the tap starts an IM login instead. That login sends users with no saved user
 * data, or uid "0", to login verification. When no IM token is stored, it first fetches one from
 * the server and saves it on the application. The adapter field outlives view re-creation, so a
 * rebuilt view reuses it.
 */
package com.telsalia.task.activity.chat;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.alibaba.fastjson.JSON;
import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.StatusCode;
import com.netease.nimlib.sdk.auth.LoginInfo;
import com.telsalia.task.R;
import com.telsalia.task.base.ApiError;
import com.telsalia.task.base.ApiUtils;
import com.telsalia.task.base.Function;
import com.telsalia.task.base.IMUtils;
import com.telsalia.task.base.Jump;
import com.telsalia.task.base.MyApplication;
import com.telsalia.task.data.CommonData;
import com.telsalia.task.entity.MessageEntity;
import com.telsalia.task.view.MyGridView;
import com.telsalia.task.view.SwipeRefreshView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class GroupListFragment extends Fragment {
    private SwipeRefreshView swipeRefresh;
    private MyGridView groupGrid;

    private Context mContext;
    private GroupListAdapter groupListAdapter;
    private List<GroupData> groupListData;
    private CommonData commonData;

    @Nullable
    @Override public View onCreateView(@Nullable LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        mContext = getActivity();

        View view = View.inflate(mContext, R.layout.fragment_group_list, null);
        swipeRefresh = view.findViewById(R.id.swipeRefresh);
        groupGrid = view.findViewById(R.id.groupGrid);

        return view;
    }

    @Override public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Pulling to refresh reloads the whole list. setGroupAdapter then stops the spinner when
        // the adapter already exists.
        swipeRefresh.setColorSchemeColors(Color.parseColor("#222222"));
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override public void onRefresh() {
                getAllGroup();
            }
        });

        groupGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (NIMClient.getStatus() == StatusCode.LOGINED) {
                    Intent intent = new Intent(mContext, GroupSettingActivity.class);
                    // The position indexes groupListData. That is the same list given to the
                    // adapter, so the tapped row and its fid match.
                    intent.putExtra("teamID", groupListData.get(position).getFid());
                    mContext.startActivity(intent);
                } else {
                    Function.toast(mContext, "群聊登录中，请重试...");
                    IMLogin();
                }
            }
        });

        // If the fragment instance survived but its view was rebuilt, the existing adapter is
        // attached to the new grid instead of fetching again.
        if (groupListAdapter == null) {
            getAllGroup();
        } else {
            groupGrid.setAdapter(groupListAdapter);
        }

        // An IM login is attempted each time the activity is created. IMLogin does nothing if
        // already logged in.
        IMLogin();
    }

    public void IMLogin() {
        if (NIMClient.getStatus() != StatusCode.LOGINED) {
            commonData = Function.getCommonData(mContext);
            // Missing user data, or uid "0", counts as logged out for the app itself, so the user
            // is sent to verification before any IM step.
            if (commonData == null || commonData.getUid().equals("0")) {
                Jump.loginVerify(mContext);
            } else {
                // Both paths use one callback: the direct login and the login after fetching a
                // token.
                RequestCallback<LoginInfo> callback= new RequestCallback<LoginInfo>() {
                    @Override public void onSuccess(LoginInfo param) {
                        Log.d("tips", "GroupListFragment: IMLogin: success");
                    }
                    @Override public void onFailed(int code) {
                        Function.toast(mContext, "聊天系统登录失败！" + code);
                    }
                    @Override public void onException(Throwable exception) {
                        Log.d("tag", "IMLogin: error");
                        Function.toast(mContext, "聊天系统登录失败！");
                    }
                };
                //IM是否注册
                if (commonData.getImToken() == null || commonData.getImToken().isEmpty()) {
                    IMRegister(callback);
                } else {
                    IMUtils.login(commonData.getUid(), commonData.getImToken(), callback);
                }
            }
        }
    }

    /* 聊天注册 */
    private void IMRegister(final RequestCallback<LoginInfo> callback) {
        ApiUtils.get("https://api.sample-app.example/plugin.php?id=yz_base:apiim&ac=token&mobile=2", null,
                new ApiUtils.onDisposeListener() {
            @Override public void onBefore(String url) { }
            @Override public void onFailure(int errorType) {
                ApiError.showError(mContext, errorType);
            }
            @Override public void onSuccess(String response) {
                MessageEntity msgBean = JSON.parseObject(response, MessageEntity.class);
                if (msgBean != null) {
                    if (msgBean.getMessageval().equals("login")) {
                        Jump.login(mContext);
                    } else if (msgBean.getMessageval().equals("success")) {
                        // The new token is stored on commonData and pushed to the application,
                        // then used at once for the login.
                        commonData.setImToken(msgBean.getMessagestr());
                        // This cast assumes the context is an Activity.
                        MyApplication app = (MyApplication) (((Activity) mContext).getApplication());
                        app.setCommonData(commonData);
                        IMUtils.login(commonData.getUid(), msgBean.getMessagestr(), callback);
                    } else {
                        Function.toast(mContext, msgBean.getMessagestr());
                    }
                }
            }
        });
    }

    /* 获取所有群数据 */
    public void getAllGroup() {
        Map<String, String> params = new HashMap<>();
        params.put("ac", "list");
        ApiUtils.get("https://api.sample-app.example/plugin.php?id=yz_base:apigroup&mobile=2", params,
                new ApiUtils.onDisposeListener() {
            @Override public void onBefore(String url) { }
            @Override public void onFailure(int errorType) {
                ApiError.showError(mContext, errorType);
                swipeRefresh.setRefreshing(false);
            }
            @Override public void onSuccess(String response) {
                // The whole response is parsed as an array of groups. A result that parses to null
                // is handled in setGroupAdapter.
                groupListData = JSON.parseArray(response, GroupData.class);
                setGroupAdapter(groupListData);
            }
        });
    }

    /* 更新群数据 */
    private void setGroupAdapter(List<GroupData> data) {
        // The first load creates the adapter and marks the end of loading when there are no
        // groups.
        if (groupListAdapter == null) {
            groupListData = data;
            groupListAdapter = new GroupListAdapter(mContext, data);
            groupGrid.setAdapter(groupListAdapter);

            //如果没有群列表
            if (data == null || data.size() == 0) {
                swipeRefresh.setLoadEnd(true);
            }
        } else {
            // Null becomes an empty list because updateAdapter ignores null. Without this, a
            // refresh that returns nothing would leave stale rows on screen.
            if (data == null) {
                data = new ArrayList<>();
            }
            groupListData = data;
            groupListAdapter.updateAdapter(data);
            // The load-end state follows the new data: true for an empty list, false when groups
            // exist.
            if (data != null && data.size() > 0) {
                swipeRefresh.setLoadEnd(false);
            } else {
                swipeRefresh.setLoadEnd(true);
            }
            // The refresh spinner stops here, after the updated data has been bound.
            swipeRefresh.setRefreshing(false);
        }
    }
}
