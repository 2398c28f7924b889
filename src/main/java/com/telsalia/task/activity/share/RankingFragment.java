/*
 * Shows the monthly promotion ranking as a ListView whose header holds the top three entries and
 * whose rows, through RankingAdapter, hold the rest. getRankData requests the list for the month
 * in the month field. On success it parses the entries into rankingData and calls setAdapter,
 * which fills the header slots and then creates or updates the adapter. Tapping the header's month
 * label switches month between "this" and "last" and reloads; swipe-to-refresh reloads the same
 * month. Users whose profile group id is "1" also get putRankData, which sends the month and the
 * action field to the same endpoint and toasts the returned message.
 */
package com.telsalia.task.activity.share;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.squareup.picasso.Picasso;
import com.telsalia.task.R;
import com.telsalia.task.activity.shop.UserShopActivity;
import com.telsalia.task.base.ApiError;
import com.telsalia.task.base.ApiUtils;
import com.telsalia.task.base.Function;
import com.telsalia.task.base.MyApplication;
import com.telsalia.task.data.UserInfoData;
import com.telsalia.task.data.UserProfileData;
import com.telsalia.task.entity.MessageEntity;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class RankingFragment extends Fragment implements View.OnClickListener {

    private ListView rankingList;
    private LinearLayout actionBox;
    private TextView actionCount, actionReward;
    private SwipeRefreshLayout swipeRefresh;

    /**
     * Read once in onCreateView from MyApplication; it stays null if no activity is attached then,
     * and a null profile fails every group "1" check below.
     */
    private UserProfileData userProfile;

    /**
     * Replaced by each successful list response; the item click listener reads it at tap time, not
     * when the listener was set.
     */
    private List<UserInfoData> rankingData;
    private RankingAdapter rankingAdapter;
    private Context mContext;

    /**
     * Only "this" or "last", toggled by the header's month label and sent as the "month" parameter
     * of both requests.
     */
    private String month = "this";      //请求月份参数
    /**
     * Set to "data" or "reward" by the two action buttons and sent only by putRankData.
     */
    private String action = "data";     //操作参数
    private View headerView;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContext = getActivity();

        if (getActivity() != null) {
            userProfile = ((MyApplication) getActivity().getApplication()).getUserProfile();
        }

        View view = View.inflate(getActivity(), R.layout.fragment_ranking, null);
        swipeRefresh = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefresh);
        rankingList = (ListView) view.findViewById(R.id.rankingList);
        actionBox = (LinearLayout) view.findViewById(R.id.actionBox);
        actionCount = (TextView) view.findViewById(R.id.actionCount);
        actionReward = (TextView) view.findViewById(R.id.actionReward);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Function.setStatusBarColor(mContext, "FULLSCREEN");

        //初始化 ListView 头部布局
        headerView = View.inflate(mContext, R.layout.list_header_ranking, null);
        final TextView actionMonth = (TextView) headerView.findViewById(R.id.actionMonth);
        actionMonth.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This listener makes the action box visible only when moving to last month, and
                // only for group "1" users; moving back to this month always hides it.
                if (month.equals("this")) {
                    month = "last";
                    actionMonth.setText("查看本月");
                    if (userProfile != null && userProfile.getVariables().getGroupid().equals("1"))
                        actionBox.setVisibility(View.VISIBLE);
                    else
                        actionBox.setVisibility(View.GONE);
                } else {
                    month = "this";
                    actionMonth.setText("查看上月");
                    actionBox.setVisibility(View.GONE);
                }
                // month is updated before this call because getRankData reads the field when it
                // builds its parameters.
                getRankData();
            }
        });
        // Added before any adapter is set; isSelectable false keeps taps on the header from
        // reaching the item click listener.
        rankingList.addHeaderView(headerView, null, false);
        // A placeholder with an empty list, so the header shows with no rows until the first
        // response; rankingAdapter stays null, so setAdapter later replaces this one.
        rankingList.setAdapter(new RankingAdapter(mContext, null));//设置适配器
        rankingList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(mContext, UserShopActivity.class);
                // The header takes position 0, so position - 1 is the adapter row and + 3 the list
                // index; tapping position 1 opens the user at index 3, the fourth-ranked entry.
                intent.putExtra("touid", rankingData.get(position - 1 + 3).getUid());
                startActivity(intent);
            }
        });

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getRankData();
            }
        });
        // Moves the refresh spinner to start at 100 and end at 300 pixels instead of its default
        // offsets.
        swipeRefresh.setProgressViewOffset(false, 100, 300);

        actionCount.setOnClickListener(this);
        actionReward.setOnClickListener(this);

        getRankData();
        // On open, group "1" users also submit a request with the starting values, action "data"
        // and month "this".
        if (userProfile != null && userProfile.getVariables().getGroupid().equals("1")) putRankData();
    }

    //从服务器异步获取排行榜数据
    private void getRankData() {
        Map<String, String> params = new HashMap<>();
        params.put("month", month);
        // Always "list" here, whatever the action field holds.
        params.put("action", "list");
        ApiUtils.get("https://api.rewardapp.example/plugin.php?id=yz_user:user&ac=rank&mobile=2", params, new ApiUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {}

            @Override
            public void onSuccess(String content) {
                Log.d("tag", "onSuccess: " + content);
                // The spinner is stopped before parsing, so it also stops when the content parses
                // to null and nothing is updated.
                swipeRefresh.setRefreshing(false);
                rankingData = JSON.parseArray(content, UserInfoData.class);
                // A null parse leaves the previous header and rows on screen.
                if (rankingData != null) setAdapter();
            }

            @Override
            public void onFailure(int errorCode) {
                swipeRefresh.setRefreshing(false);
                ApiError.showError(mContext, errorCode);
            }
        });
    }

    //设置适配器
    private void setAdapter() {
        // Each size check guards one header slot: A, B and C take list indices 0, 1 and 2, so a
        // two-entry list fills A and B only.
        if (rankingData.size() > 0) {
            ImageView avatar = (ImageView) headerView.findViewById(R.id.avatarA);
            TextView username = (TextView) headerView.findViewById(R.id.usernameA);
            TextView shareCount = (TextView) headerView.findViewById(R.id.shareCountA);
            TextView shareReward = (TextView) headerView.findViewById(R.id.shareRewardA);
            Picasso.with(mContext)
                    .load("https://api.rewardapp.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + rankingData.get(0).getUid())
                    .placeholder(R.drawable.empty_avatar)
                    .into(avatar);
            username.setText(rankingData.get(0).getUsername());
            shareCount.setText("已赚：" + rankingData.get(0).getShareEarn() + " 元");
            shareReward.setText(rankingData.get(0).getShareReward() + " 元");
            final String uid = rankingData.get(0).getUid(); // a later, shorter list leaves this slot as it is
            avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, UserShopActivity.class);
                    intent.putExtra("touid", uid);
                    startActivity(intent);
                }
            });
        }
        if (rankingData.size() > 1) {
            ImageView avatar = (ImageView) headerView.findViewById(R.id.avatarB);
            TextView username = (TextView) headerView.findViewById(R.id.usernameB);
            TextView shareCount = (TextView) headerView.findViewById(R.id.shareCountB);
            TextView shareReward = (TextView) headerView.findViewById(R.id.shareRewardB);
            Picasso.with(mContext)
                    .load("https://api.rewardapp.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + rankingData.get(1).getUid())
                    .placeholder(R.drawable.empty_avatar)
                    .into(avatar);
            username.setText(rankingData.get(1).getUsername());
            shareCount.setText("已赚：" + rankingData.get(1).getShareEarn() + " 元");
            shareReward.setText(rankingData.get(1).getShareReward() + " 元");
            // Captured in a final local, so the click opens the uid from this response, not
            // whatever rankingData holds when the avatar is tapped.
            final String uid = rankingData.get(1).getUid();
            avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, UserShopActivity.class);
                    intent.putExtra("touid", uid);
                    startActivity(intent);
                }
            });
        }
        if (rankingData.size() > 2) {
            ImageView avatar = (ImageView) headerView.findViewById(R.id.avatarC);
            TextView username = (TextView) headerView.findViewById(R.id.usernameC);
            TextView shareCount = (TextView) headerView.findViewById(R.id.shareCountC);
            TextView shareReward = (TextView) headerView.findViewById(R.id.shareRewardC);
            Picasso.with(mContext)
                    .load("https://api.rewardapp.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=" + rankingData.get(2).getUid())
                    .placeholder(R.drawable.empty_avatar)
                    .into(avatar);
            username.setText(rankingData.get(2).getUsername());
            shareCount.setText("已赚：" + rankingData.get(2).getShareEarn() + " 元");
            shareReward.setText(rankingData.get(2).getShareReward() + " 元");
            final String uid = rankingData.get(2).getUid();
            avatar.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, UserShopActivity.class);
                    intent.putExtra("touid", uid);
                    startActivity(intent);
                }
            });
        }

        // The first successful response swaps out the placeholder set in onActivityCreated; later
        // ones hand the new list to the same adapter, which redraws its rows.
        if (rankingAdapter == null) {
            rankingAdapter = new RankingAdapter(mContext, rankingData);
            rankingList.setAdapter(rankingAdapter);
        } else {
            swipeRefresh.setRefreshing(false);
            rankingAdapter.updateAdapter(rankingData);
        }
    }

    //提交排行榜操作
    private void putRankData() {
        // Unlike getRankData, this sends the action field, so the request depends on which button
        // set it last.
        Map<String, String> params = new HashMap<>();
        params.put("month", month);
        params.put("action", action);
        ApiUtils.get("https://api.rewardapp.example/plugin.php?id=yz_user:user&ac=rank&mobile=2", params, new ApiUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {}

            @Override
            public void onSuccess(String content) {
                MessageEntity message = JSON.parseObject(content, MessageEntity.class);
                // A null parse shows no toast.
                if (message != null) Toast.makeText(mContext, message.getMessagestr(), Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onFailure(int errorCode) {
                ApiError.showError(mContext, errorCode);
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Both buttons recheck group "1" before they set action and send; other users only get a
        // no-permission toast and no request.
        switch (v.getId()) {
            case R.id.actionCount:
                if (userProfile != null && userProfile.getVariables().getGroupid().equals("1")) {
                    action = "data";
                    putRankData();
                } else {
                    Toast.makeText(mContext, "没有管理权限", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.actionReward:
                if (userProfile != null && userProfile.getVariables().getGroupid().equals("1")) {
                    action = "reward";
                    putRankData();
                } else {
                    Toast.makeText(mContext, "没有管理权限", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }

}
