/*
 * Shows a paged, pull-to-refresh list of recommended shops; tapping a row opens UserShopActivity
 * for that shop's uid. onActivityCreated wires the listeners, then fetches or reattaches an
 * existing adapter. getShopData requests the current page and passes the parsed array to
 * setAdapter, which creates, replaces or extends the rows. getShopData is public so
 * ShopListActivity can reload the list after a recommendation succeeds.
 */
package com.telsalia.task.activity.shop;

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
import com.telsalia.task.data.UserInfoData;
import com.telsalia.task.view.SwipeRefreshView;

import java.util.List;

public class ShopListFragment extends Fragment {

    private Context mContext;
    private ListView shopList;
    private SwipeRefreshView swipeRefresh;

    private int page = 1;
    private ShopListAdapter shopListAdapter;
    /**
     * Same list the adapter shows; load-more appends to it in place.
     */
    private List<UserInfoData> shopData;
    /**
     * Set on each tap and used only to pick the uid to open.
     */
    private int realPosition;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContext = getActivity();
        View view = View.inflate(getActivity(), R.layout.fragment_shop_list, null);

        shopList = view.findViewById(R.id.shopList);
        swipeRefresh = view.findViewById(R.id.swipeRefresh);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        shopList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                realPosition = position;
                Intent intent = new Intent(mContext, UserShopActivity.class);
                intent.putExtra("touid", shopData.get(realPosition).getUid());
                mContext.startActivity(intent);
            }
        });

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Page 1 makes setAdapter replace the rows instead of appending.
                page = 1;
                getShopData();
            }
        });

        swipeRefresh.setOnLoadMoreListener(new SwipeRefreshView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Incremented before the request; setAdapter steps it back when the page comes
                // back empty.
                page++;
                getShopData();
            }
        });

        // The fragment can outlive its view, so an existing adapter is reattached without
        // refetching.
        if (shopListAdapter == null) {
            getShopData();
        } else {
            shopList.setAdapter(shopListAdapter);
            if (shopData == null || shopData.size() == 0) {
                swipeRefresh.setLoadEnd(true);
            }
        }
    }

    public void getShopData() {
        // The page field is appended to the query; the response body is a JSON array of shops.
        ApiUtils.get("https://api.shopapp.example/plugin.php?id=yz_user:user&ac=shop&mobile=2&page=" + page, null, new ApiUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onSuccess(String response) {
                List<UserInfoData> userInfoData = JSON.parseArray(response, UserInfoData.class);
                setAdapter(userInfoData);
            }

            @Override
            public void onFailure(int errNum) {
                ApiError.showError(mContext, errNum);
                // A failed first load still creates an empty adapter and marks the end; later
                // failures let stopAfterFailure reset the indicators and return the page to keep.
                if (shopListAdapter == null) {
                    setAdapter(null);
                } else {
                    page = swipeRefresh.stopAfterFailure(page);
                }
            }
        });
    }

    /**
     * Example: page 2 returning 10 rows appends them after the first 10, giving 20 rows, and
     * leaves load-more enabled; page 2 returning none steps page back to 1 and marks the end.
     */
    private void setAdapter(List<UserInfoData> data) {
        if (shopListAdapter == null) {
            shopData = data;
            shopListAdapter = new ShopListAdapter(mContext, data);
            shopList.setAdapter(shopListAdapter);
            if (data == null || data.size() == 0) {
                swipeRefresh.setLoadEnd(true);
            }
        } else if(page == 1) {
            shopData = data;
            shopListAdapter.updateAdapter(data);
            // 表示刷新
            if (data != null && data.size() > 0) {
                // Load-more is re-enabled only when the refreshed first page has rows.
                swipeRefresh.setLoadEnd(false);
            } else {
                swipeRefresh.setLoadEnd(true);
            }
            swipeRefresh.setRefreshing(false);
        } else {
            if (data != null && data.size() > 0) {
                shopData.addAll(data);
                shopListAdapter.updateAdapter(shopData);
                swipeRefresh.setLoadEnd(false);
            } else {
                --page;
                swipeRefresh.setLoadEnd(true);
            }

            // Clears the load-more indicator whether or not rows arrived.
            swipeRefresh.setLoading(false);
        }
    }
}
