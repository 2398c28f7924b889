/*
 * Shows the teams returned by TeamService.queryTeamList in a pull-to-refresh list. The query runs
 * on first display and again on each refresh, and its result goes through setGroupAdapter. That
 * method creates the adapter on the first call and updates it after that. Tapping a team where
 * isMyTeam is true opens ChatActivity for it, and any other team opens GroupSettingActivity. When
 * the fragment was created with a share value, chat only opens for teams with at least 50 members,
 * and the share value is passed along.
 */
package com.telsalia.task.activity.chat;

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
import android.widget.ListView;

import com.netease.nimlib.sdk.NIMClient;
import com.netease.nimlib.sdk.RequestCallback;
import com.netease.nimlib.sdk.team.TeamService;
import com.netease.nimlib.sdk.team.model.Team;
import com.telsalia.task.R;
import com.telsalia.task.activity.ChatActivity;
import com.telsalia.task.base.Function;
import com.telsalia.task.view.SwipeRefreshView;

import java.util.List;

public class GroupMineFragment extends Fragment {

    private Context mContext;
    private SwipeRefreshView swipeRefresh;
    private ListView groupList;
    private GroupMineAdapter groupMineAdapter;

    /**
     * The list the click handler indexes into. It is also handed to the adapter, so both read the
     * same list.
     */
    private List<Team> groupListData;
    /**
     * Read from the "data" argument and null when no value was given. A non-null value switches
     * tapping into share mode.
     */
    private String share;

    /**
     * Stores share under "data", the key that onCreateView reads it back from.
     */
    public static GroupMineFragment newInstance(String share) {
        Bundle args = new Bundle();
        args.putString("data", share);
        GroupMineFragment fragment = new GroupMineFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@Nullable LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mContext = getActivity();
        Bundle bundle = getArguments();
        if (bundle != null) {
            share = bundle.getString("data");
        }
        View view = View.inflate(mContext, R.layout.fragment_group_mine, null);
        swipeRefresh = (SwipeRefreshView) view.findViewById(R.id.swipeRefresh);
        groupList = (ListView) view.findViewById(R.id.groupList);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        swipeRefresh.setColorSchemeColors(Color.parseColor("#222222"));
        swipeRefresh.setFooterTips("没有加入或创建群");
        swipeRefresh.setFooterBackground("#f1f1f1");
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getTeamList();
            }
        });

        groupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Chat is opened only for teams where isMyTeam is true. The team extension is
                // passed as "adLimit".
                if (groupListData.get(position).isMyTeam()) {
                    Intent intent = new Intent(mContext, ChatActivity.class);
                    intent.putExtra("sessionType", "team");
                    intent.putExtra("sessionId", groupListData.get(position).getId());
                    intent.putExtra("nickName", groupListData.get(position).getName());
                    intent.putExtra("adLimit", groupListData.get(position).getExtension());
                    if (share != null) {
                        // The limit includes 50 itself: a team of 50 opens the chat with the share
                        // value, while a team of 49 only shows a toast.
                        if (groupListData.get(position).getMemberCount() >= 50) {
                            intent.putExtra("share", share);
                            startActivity(intent);
                        } else {
                            Function.toast(mContext, "需要转发到大于50人的群");
                        }
                    } else {
                        startActivity(intent);
                    }
                } else {
                    Intent intent = new Intent(mContext, GroupSettingActivity.class);
                    intent.putExtra("teamID", groupListData.get(position).getId());
                    startActivity(intent);
                }
            }
        });

        // If the adapter survived a view rebuild it is reattached without a new query. Otherwise
        // the first load starts here.
        if (groupMineAdapter == null) {
            getTeamList();
        } else {
            groupList.setAdapter(groupMineAdapter);
        }
    }

    /**
     * The query is asynchronous. Success, failure and exception all end in setGroupAdapter, and
     * the last two pass null.
     */
    public void getTeamList() {
        NIMClient.getService(TeamService.class).queryTeamList().setCallback(new RequestCallback<List<Team>>() {
            @Override
            public void onSuccess(List<Team> list) {
                setGroupAdapter(list);
            }
            @Override
            public void onFailed(int code) {
                Log.d("tips", "getTeamList: onFailed=" + code);
                // Failures pass null. The adapter ignores null and keeps its rows, and
                // groupListData keeps them too.
                setGroupAdapter(null);
            }
            @Override
            public void onException(Throwable exception) {
                // Logs without the exception's details, then handles it the same way as onFailed.
                Log.d("tips", "getTeamList: throwable=");
                setGroupAdapter(null);
            }
        });
    }

    /**
     * On the first call groupListData takes the list even when it is null, and the adapter shows
     * no rows for a null list. Load end is set when that list is null or empty. After that, a null
     * list keeps the previous groupListData and passes it to the adapter again. Load end is
     * cleared only when the new list is non-empty, and the refresh spinner is stopped.
     */
    private void setGroupAdapter(List<Team> list) {
        if (groupMineAdapter == null) {
            groupListData = list;
            groupMineAdapter = new GroupMineAdapter(mContext, groupListData);
            groupList.setAdapter(groupMineAdapter);
            if (groupListData == null || groupListData.size() == 0) {
                swipeRefresh.setLoadEnd(true);
            }
        } else {
            Log.d("tips", "GroupMineFragment: group update adapter");
            if (list != null) {
                groupListData = list;
            }
            groupMineAdapter.updateAdapter(groupListData);
            if (list != null && list.size() > 0) {
                swipeRefresh.setLoadEnd(false);
            } else {
                swipeRefresh.setLoadEnd(true);
            }
            swipeRefresh.setRefreshing(false);
        }
    }

}
