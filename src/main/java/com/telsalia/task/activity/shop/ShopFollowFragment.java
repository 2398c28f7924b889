/*
 * Shows a paged, pull-to-refresh list of users for the uid passed to newInstance, either in "fans"
 * mode or in another mode such as "follow". onCreateView reads the arguments and inflates the
 * views. onActivityCreated wires the click, refresh and load-more listeners, then either starts
 * the first fetch or reattaches an adapter that already exists. getFollowData sends the current
 * page and mode to the API, and setAdapter uses the adapter's existence and page to create,
 * replace or extend the rows. page and followData are shared by the listeners, the network
 * callbacks and setAdapter.
 */
package com.telsalia.task.activity.shop;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.telsalia.task.R;
import com.telsalia.task.base.ApiError;
import com.telsalia.task.base.ApiUtils;
import com.telsalia.task.data.FollowData;
import com.telsalia.task.view.SwipeRefreshView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ShopFollowFragment extends Fragment {

    private Context mContext;
    private ListView followList;
    private SwipeRefreshView swipeRefresh;

    private int page = 1;
    private FollowAdapter followAdapter;
    /**
     * Rows currently shown; load-more appends to this same list and hands it back to the adapter,
     * so click positions index into it.
     */
    private List<FollowData.VariablesBean.FollowBean> followData;
    /**
     * Index of the last tapped row, read by onActivityResult to update that row's status.
     */
    private int realPosition;

    /**
     * "fans" picks the follower request and each row's uid; any other value uses followuid. This
     * default and toUid "0" apply when no arguments were set.
     */
    private String mode = "fans";
    private String toUid = "0";

    /**
     * The flag is stored under "title", which onCreateView reads back as mode.
     */
    public static ShopFollowFragment newInstance(String flag, String uid){
        Bundle args = new Bundle();
        args.putString("title", flag);
        args.putString("toUid", uid);

        ShopFollowFragment fragment = new ShopFollowFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle arguments = getArguments();
        if (arguments != null) {
            mode = arguments.getString("title");
            toUid = arguments.getString("toUid");
        }

        mContext = getActivity();
        View view = View.inflate(mContext, R.layout.fragment_shop_follow, null);
        followList = view.findViewById(R.id.followList);
        swipeRefresh = view.findViewById(R.id.swipeRefresh);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        followList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                realPosition = position;
                // In fans mode a row is a follower, so its own uid is opened; otherwise the row's
                // followuid, the followed account, is opened.
                if (mode.equals("fans")) {
                    Intent intent = new Intent(mContext, UserShopActivity.class);
                    intent.putExtra("touid", followData.get(position).getUid());
                    mContext.startActivity(intent);
                } else {
                    Intent intent = new Intent(mContext, UserShopActivity.class);
                    intent.putExtra("touid", followData.get(position).getFollowuid());
                    mContext.startActivity(intent);
                }

            }
        });

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to 1 makes setAdapter replace the rows instead of appending.
                page = 1;
                getFollowData();
            }
        });

        swipeRefresh.setOnLoadMoreListener(new SwipeRefreshView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Incremented before the request; an empty result makes setAdapter step it back,
                // and a failure lets stopAfterFailure return the page to keep.
                page++;
                getFollowData();
            }
        });

        swipeRefresh.setFooterBackground("#ffffff");

        // The fragment instance can outlive its view, so a kept adapter is reattached to the new
        // ListView without fetching again.
        if (followAdapter == null) {
            getFollowData();
        } else {
            followList.setAdapter(followAdapter);
            if (followData == null || followData.size() == 0) {
                swipeRefresh.setLoadEnd(true);
            }
        }
    }

    private void getFollowData() {
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        params.put("uid", toUid);
        // A mode other than "fans" or "follow" sends no "do" parameter.
        if (mode.equals("fans")) {
            params.put("do", "follower");
        } else if(mode.equals("follow")) {
            params.put("do", "following");
        }

        ApiUtils.get("https://api.shopapp.example/api/mobile/index.php?version=5&module=follow&v=320", params, new ApiUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
            }

            @Override
            public void onSuccess(String response) {
                FollowData followData = JSON.parseObject(response, FollowData.class);
                if (followData != null) {
                    // The follow list nested under variables may be null; setAdapter treats null
                    // like an empty page.
                    setAdapter(followData.getVariables().getFollowUser());
                }
            }

            @Override
            public void onFailure(int errNum) {
                ApiError.showError(mContext, errNum);
                // A failed first load still builds an empty adapter so the list and load-end state
                // get set; later failures only reset the swipe indicators.
                if (followAdapter == null) {
                    setAdapter(null);
                } else {
                    page = swipeRefresh.stopAfterFailure(page);
                }
            }
        });
    }

    /**
     * Three cases: no adapter yet creates one, page 1 replaces the rows, higher pages append.
     * Example: page 3 returning no rows steps page back to 2, the last page that held data, and
     * marks the end.
     */
    private void setAdapter(List<FollowData.VariablesBean.FollowBean> followData) {
        if (followAdapter == null) {
            this.followData = followData;
            followAdapter = new FollowAdapter(mContext, followData, mode);
            followList.setAdapter(followAdapter);
            if (followData == null || followData.size() == 0) {
                swipeRefresh.setLoadEnd(true);
            }
        } else if(page == 1) {
            this.followData = followData;
            followAdapter.updateAdapter(followData);
            // 正在刷新
            if (followData != null && followData.size() > 0) {
                swipeRefresh.setLoadEnd(false);
            } else {
                swipeRefresh.setLoadEnd(true);
            }
            swipeRefresh.setRefreshing(false);
        } else {
            if (followData != null && followData.size() > 0) {
                // Appending in place keeps this.followData and the adapter on one combined list,
                // so realPosition stays valid.
                this.followData.addAll(followData);
                followAdapter.updateAdapter(this.followData);
                swipeRefresh.setLoadEnd(false);
            } else {
                page--;
                swipeRefresh.setLoadEnd(true);
            }

            swipeRefresh.setLoading(false);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only requestCode 0 with RESULT_OK and a result Intent is handled; a non-null "status"
        // extra updates the tapped row before the redraw.
        if (requestCode == 0 && resultCode == Activity.RESULT_OK && data != null) {
            String status = data.getStringExtra("status");
            if (status != null && followData != null) {
                followData.get(realPosition).setStatus(status);
            }
            followAdapter.updateAdapter(followData);
        }
    }
}
