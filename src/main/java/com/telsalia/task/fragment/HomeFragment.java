/*
 * Shows the home screen as a single-column RecyclerView fed by HomeAdapter, with pull-to-refresh.
 * Home data comes first from JSON cached on the hosting MainActivity and otherwise from a request.
 * Each successful request updates the adapter and writes the raw response back to that cache. The
 * host must be MainActivity, because the context is cast to reach the cache and getCommonData.
 */
package com.telsalia.task.fragment;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.telsalia.task.R;
import com.telsalia.task.activity.MainActivity;
import com.telsalia.task.adapter.HomeAdapter;
import com.telsalia.task.base.HTTP;
import com.telsalia.task.data.HomeData;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Request;

public class HomeFragment extends Fragment {

    private Context mContext;
    private SwipeRefreshLayout swipeRefresh;
    /**
     * Parsed from the activity's cached JSON, and stays null when there is no cache.
     */
    private HomeData homeData;
    private RecyclerView mainRecycler;
    private HomeAdapter homeAdapter;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContext = getActivity();
        View view = View.inflate(mContext, R.layout.fragment_home, null);
        swipeRefresh = view.findViewById(R.id.swipeRefresh);
        mainRecycler = view.findViewById(R.id.mainRecycle);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        String homeDataJson = ((MainActivity) mContext).getHomeDataJson();

        if (homeDataJson != null) {
            homeData = JSON.parseObject(homeDataJson, HomeData.class);
        }

        // With no cached JSON the adapter starts empty and the home data is asked for.
        homeAdapter = new HomeAdapter(mContext, homeData);

        // A span count of 1 gives a single column of rows.
        mainRecycler.setLayoutManager(new GridLayoutManager(mContext, 1));
        mainRecycler.setAdapter(homeAdapter);
        if (homeData == null) {
            getHomeData();
        }

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A pull reloads the home data and also asks MainActivity to reload its common
                // data.
                getHomeData();
                ((MainActivity) mContext).getCommonData();
            }
        });

        swipeRefresh.setColorSchemeColors(Color.parseColor("#5C6BC2"));
        // Places the refresh spinner to start at 100 pixels and end at 300 pixels from the top.
        swipeRefresh.setProgressViewOffset(false, 100, 300);
    }


    public void getHomeData() {
        Request request = new Request.Builder()
                .url("https://api.tasks.example/plugin.php?id=yz_base:index&ac=home&mobile=2")
                .build();
        HTTP.onRequest(request, new HTTP.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                // The error path also turns the spinner off, so a failed pull does not stay in
                // progress.
                Toast.makeText(mContext, "网络异常，刷新失败！", Toast.LENGTH_SHORT).show();
                swipeRefresh.setRefreshing(false);
            }

            @Override
            public void onSuccess(Call call, String response) throws IOException {
                // The fresh data goes straight to the adapter while the homeData field keeps the
                // value parsed at creation. Storing the raw response on MainActivity lets a
                // recreated fragment skip this request.
                HomeData homeData = JSON.parseObject(response, HomeData.class);
                homeAdapter.updateRecycler(homeData);
                swipeRefresh.setRefreshing(false);
                ((MainActivity) mContext).setHomeDataJson(response);
            }
        });


    }


    @Override
    public void onResume() {
        super.onResume();
        // getActivity is null once the fragment is detached. When it is attached, the home button
        // of the menu is checked on every resume so the menu matches this screen.
        if (getActivity() != null) {
            RadioButton radioButton = getActivity().findViewById(R.id.menuHome);
            radioButton.setChecked(true);
        }
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        if (homeAdapter != null) {

            // Stops homeAdapter.sliderAuto and the notice ticker so their work ends with the fragment.
            if (homeAdapter.sliderAuto != null) homeAdapter.sliderAuto.shutdown();
            if (homeAdapter.noticeTicker != null) homeAdapter.noticeTicker.removeCallbacksAndMessages(null);
            Log.d("tag", "onDestroy: sliderAuto shutdown");
        }
    }
}
