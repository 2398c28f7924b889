/*
 * Lists shop entries page by page and opens a user's shop when a row is tapped. onActivityCreated
 * wires pull-to-refresh and load-more to getShopData, which requests the current page and either
 * replaces shopData or appends to it before setAdapter builds or updates the list. page is the
 * state that the listeners and the request share: a refresh resets it to 1, a load-more advances
 * it, and a failed load-more steps it back.
 */
package com.telsalia.task.fragment;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.telsalia.task.R;
import com.telsalia.task.activity.UserShopActivity;
import com.telsalia.task.adapter.ShopAdapter;
import com.telsalia.task.base.HTTP;
import com.telsalia.task.data.UserInfoData;
import com.telsalia.task.view.MyListView;

import java.io.IOException;
import java.util.List;

import okhttp3.Call;
import okhttp3.Request;

public class TaskShopFragment extends Fragment
{
    private Context mContext;
    private MyListView shopList;
    private ShopAdapter shopAdapter;
    private List<UserInfoData> shopData;
    /**
     * Page sent with the next request; it is reset, advanced or rolled back by the refresh,
     * load-more and error paths.
     */
    private int page = 1;
    private int realPosition;

    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        mContext = getActivity();
        View view = View.inflate(getActivity(), R.layout.fragment_shop, null);
        shopList = (MyListView) view.findViewById(R.id.shopList);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);

        shopList.setOnRefreshListener(new MyListView.OnRefreshListener()
        {
            @Override
            public void setRefreshing()
            {
                // A refresh restarts from page 1 and replaces shopData.
                page = 1;
                getShopData(false);
            }

            @Override
            public void setLoading()
            {
                // Advanced before the request; onError undoes this if the load-more fails.
                page++;
                getShopData(true);
            }
        });

        shopList.setOnItemClickListener(new AdapterView.OnItemClickListener()
        {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l)
            {
                // The tapped position is shifted by one: position 1 maps to shopData index 0.
                realPosition = position - 1;
                Intent intent = new Intent(mContext, UserShopActivity.class);
                intent.putExtra("touid", shopData.get(realPosition).getUid());
                // Started through mContext, the hosting activity, and no result is expected back.
                mContext.startActivity(intent);
            }
        });

        getShopData(false);
    }

    /**
     * loadMore chooses between appending the parsed page to shopData and replacing it; the same
     * flag tells setAdapter which indicator to close.
     */
    public void getShopData(final boolean loadMore)
    {
        HTTP.onRequest(
                new Request.Builder()
                        .url("https://api.taskhall.example/plugin.php?id=yz_user:user&ac=shop&mobile=2&page=" + page)
                        .build(),
                new HTTP.OnCallBack()
                {
                    @Override
                    public void onError(Call call, IOException e)
                    {
                        // A failed load-more rolls page back so the next attempt repeats the same
                        // page.
                        if (loadMore)
                            page--;

                        setAdapter(loadMore);
                        Toast.makeText(mContext, "网络链接失败！", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onSuccess(Call call, String responseString) throws IOException
                    {
                        // Appending relies on an earlier response having already set shopData.
                        if (loadMore)
                            shopData.addAll(JSON.parseArray(responseString, UserInfoData.class));
                        else
                            shopData = JSON.parseArray(responseString, UserInfoData.class);

                        setAdapter(loadMore);
                    }
                }
        );
    }

    private void setAdapter(boolean loadMore)
    {
        // The empty view and adapter are created on the first response or failure. Later calls
        // only pass the new data to updateAdapter and close the refresh or load-more indicator.
        if (shopAdapter == null) {
            View emptyView = View.inflate(mContext, R.layout.common_empty, null);
            emptyView.setLayoutParams(new LinearLayout.LayoutParams(
                    LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT
            ));
            ((ViewGroup) shopList.getParent()).addView(emptyView);
            shopList.setEmptyView(emptyView);

            shopAdapter = new ShopAdapter(mContext, shopData);
            shopList.setAdapter(shopAdapter);
        } else {
            shopAdapter.updateAdapter(shopData);
            if (loadMore)
                shopList.setLoadComplete();
            else
                shopList.setRefreshComplete();
        }
    }
}
