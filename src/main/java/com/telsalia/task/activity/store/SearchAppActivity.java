/*
 * Search screen for store apps. It runs paged searches against the store list API, shows a header
 * list built from each page-1 response above the results, and keeps the last four submitted terms
 * in shared preferences as tappable shortcuts. The page field is shared by every request path:
 * button taps, history taps and pull-to-refresh set it to 1, and load-more increments it.
 * setAdapter and the failure handler step page back when a later page is empty or fails. Loaded
 * rows accumulate in allData, which the item click handler indexes to open a separate activity,
 * the XWADPage game page, or AppActivity with the item as JSON.
 */
package com.telsalia.task.activity.store;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.xianwan.sdklibrary.helper.XWADPage;
import com.xianwan.sdklibrary.helper.XWADPageConfig;
import com.telsalia.task.R;
import com.telsalia.task.activity.TaoBaoActivity;
import com.telsalia.task.base.ApiError;
import com.telsalia.task.base.ApiUtils;
import com.telsalia.task.base.Function;
import com.telsalia.task.base.Jump;
import com.telsalia.task.data.UserProfileData;
import com.telsalia.task.view.SwipeRefreshView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 应用搜索
 * */
public class SearchAppActivity extends AppCompatActivity implements View.OnClickListener{

    private EditText searchText;
    private TextView text1, text2, text3, text4;

    private ListView appList;
    private RecyclerView headerRecycle;
    private StoreAdapter storeAdapter;
    private StoreAdapterHeader storeAdapterHeader;
    private SharedPreferences sp;
    /**
     * page is the 1-based page last requested. realPosition is the clicked ListView position minus
     * its one header view.
     */
    private int page = 1, realPosition;
    /**
     * Holds every row loaded so far for the current query. It is replaced on page 1, appended on
     * later pages, and indexed by item clicks.
     */
    private List<StoreData.DataBean> allData;
    private UserProfileData userProfile;
    private SwipeRefreshView swipeRefresh;

    /**
     * Read once in onCreate and passed to the game page configuration.
     */
    private String OAID = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search_app);

        Function.setStatusBarColor(this, "#f1f1f1");
        ImageView goBack = findViewById(R.id.goBack);
        TextView searchBtn = findViewById(R.id.searchBtn);
        goBack.setOnClickListener(this);
        searchBtn.setOnClickListener(this);

        // History lives under the keys t1 to t4, with t1 the newest.
        sp = getSharedPreferences("SearchAppHistory_Prefs", Context.MODE_PRIVATE);

        searchText = findViewById(R.id.searchText);

        text1 = findViewById(R.id.text1);
        text2 = findViewById(R.id.text2);
        text3 = findViewById(R.id.text3);
        text4 = findViewById(R.id.text4);

        text1.setOnClickListener(this);
        text2.setOnClickListener(this);
        text3.setOnClickListener(this);
        text4.setOnClickListener(this);

        // Must run after the four shortcut views are found, since it writes into them.
        getSearchHistory();

        OAID = Function.getOAID(this);
        Log.d("tips", "SearchAppActivity: OAID=" + OAID);

        // The header holds its own RecyclerView and is added as a non-selectable ListView header.
        // This header shifts every item position by one.
        View header = View.inflate(this, R.layout.list_header_store, null);
        headerRecycle = header.findViewById(R.id.headerRecycle);
        headerRecycle.setLayoutManager(new GridLayoutManager(this, 1));

        appList = findViewById(R.id.appList);
        appList.addHeaderView(header, null, false);
        appList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
                // Subtract the header row to index allData; position 1 is allData index 0.
                realPosition = position - 1;
                userProfile = Function.getUserProfile(SearchAppActivity.this);
                // A missing profile or a member uid of "0" counts as logged out, so the user is
                // sent to login verification instead.
                if(userProfile == null || userProfile.getVariables().getMember_uid().equals("0")){
                    Jump.loginVerify(SearchAppActivity.this);
                }else{
                    if("alimama".equals(allData.get(realPosition).getAction())){
                        Intent intent = new Intent(SearchAppActivity.this, TaoBaoActivity.class);
                        startActivity(intent);
                    }else if("xianwan".equals(allData.get(realPosition).getAction())){
                        // For this action, the item's downUrl is passed as the advert id.
                        startGameActivity(userProfile.getVariables().getMember_uid(),  allData.get(realPosition).getDownUrl());
                    }else{
                        Intent intent = new Intent(SearchAppActivity.this, AppActivity.class);
                        intent.putExtra("appJson", JSON.toJSONString(allData.get(realPosition)));
                        startActivity(intent);
                    }
                }
            }
        });

        swipeRefresh = findViewById(R.id.swipeRefresh);
        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh restarts from page 1 using whatever text is in the box now.
                page = 1;
                getSearchData(searchText.getText().toString());
            }
        });
        swipeRefresh.setOnLoadMoreListener(new SwipeRefreshView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // page is incremented before the request. setAdapter or the failure handler step
                // it back if nothing arrives.
                page++;
                getSearchData(searchText.getText().toString());
            }
        });
        swipeRefresh.setFooterBackground("#f1f1f1");

        // The first load is an empty-text search for page 1.
        getSearchData("");
    }

    public void getSearchData(String text){
        // The footer shows dots for the unfiltered list and the no-more-data text for a real
        // query.
        if(text.equals("")){
            swipeRefresh.setFooterTips(". . .");
        }else{
            swipeRefresh.setFooterTips("没有更多数据了");
        }
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        params.put("mode", "search");
        params.put("text", text);
        ApiUtils.get("https://api.store.example/plugin.php?id=yz_task:store&ac=list&appid=2&mobile=2", params, new ApiUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onFailure(int statusCode) {
                ApiError.showError(SearchAppActivity.this, statusCode);
                // A failed first load or new search is handled like an empty result: the first load
                // marks the end and a search empties the list. A failed refresh keeps the list, and a
                // failed load-more steps page back.
                if(storeAdapter == null || (page == 1 && !swipeRefresh.isRefreshing())){
                    setAdapter(null);
                }else{
                    page = swipeRefresh.stopAfterFailure(page);
                }
            }

            @Override
            public void onSuccess(String result) {
                // A null parse leaves the screen unchanged. Otherwise the header and the list are
                // both updated from the same response.
                StoreData storeApps = JSON.parseObject(result, StoreData.class);
                if(storeApps != null){
                    setHeaderAdapter(storeApps);
                    setAdapter(storeApps.getList());
                }
            }
        });
    }

    private void setHeaderAdapter(StoreData storeApps){
        // The header adapter is created once. After that, only page-1 responses replace its data,
        // so load-more leaves it alone.
        if(storeAdapterHeader == null){
            storeAdapterHeader = new StoreAdapterHeader(this, storeApps, "search");
            headerRecycle.setAdapter(storeAdapterHeader);
        }else{
            if(page == 1){
                storeAdapterHeader.updateRecycler(storeApps);
            }
        }
    }

    private void setAdapter(List<StoreData.DataBean> allData){
        // First response: the list takes whatever came back, and loading is marked ended at once
        // if it is null or empty.
        if(storeAdapter == null){
            this.allData = allData;
            storeAdapter = new StoreAdapter(SearchAppActivity.this, allData);
            appList.setAdapter(storeAdapter);
            if(allData == null || allData.size() == 0) swipeRefresh.setLoadEnd(true);
        }else{
            // Page 1 from a refresh or a new search replaces the list and re-enables loading only
            // if rows came back. Either way, it stops the refresh spinner.
            if(page == 1){      //更新list
                this.allData = allData;
                storeAdapter.updateAdapter(allData);
                if(allData != null && allData.size() > 0){
                    swipeRefresh.setLoadEnd(false);
                }else{
                    swipeRefresh.setLoadEnd(true);
                }
                swipeRefresh.setRefreshing(false);
            }else{
                // Later pages append. An empty page undoes the increment, so the next load-more
                // asks for the same page: an empty page 3 sets page back to 2 and marks the end.
                if(allData != null && allData.size() > 0){
                    this.allData.addAll(allData);
                    storeAdapter.updateAdapter(this.allData);
                    swipeRefresh.setLoadEnd(false);
                }else{
                    page--;
                    swipeRefresh.setLoadEnd(true);
                }
                swipeRefresh.setLoading(false);
            }
        }
    }

    private void getSearchHistory(){
        String t1 = sp.getString("t1", null);
        String t2 = sp.getString("t2", null);
        String t3 = sp.getString("t3", null);
        String t4 = sp.getString("t4", null);

        // Each stored slot makes its shortcut visible. Slots with no value keep the visibility set
        // by the layout.
        if(t1 != null){
            text1.setVisibility(View.VISIBLE);
            text1.setText(t1);
        }
        if(t2 != null){
            text2.setVisibility(View.VISIBLE);
            text2.setText(t2);
        }
        if(t3 != null){
            text3.setVisibility(View.VISIBLE);
            text3.setText(t3);
        }
        if(t4 != null){
            text4.setVisibility(View.VISIBLE);
            text4.setText(t4);
        }
    }

    /**
     * Pushes value onto the four-slot history: t3 moves to t4, t2 to t3, t1 to t2, and value
     * becomes t1, so the old t4 drops off. All reads happen before any write. Repeats are kept, so
     * searching "a" twice fills t1 and t2 with "a".
     */
    private void setSearchHistory(String value){
        // Null or empty terms are not recorded.
        if(value != null && !value.isEmpty()){
            String t1 = sp.getString("t1", null);
            String t2 = sp.getString("t2", null);
            String t3 = sp.getString("t3", null);

            SharedPreferences.Editor editor = sp.edit();

            if(t3 != null){
                editor.putString("t4", t3);
            }
            if(t2 != null){
                editor.putString("t3", t2);
            }
            if(t1 != null){
                editor.putString("t2", t1);
            }
            editor.putString("t1", value);

            editor.apply();
        }
    }

    private void startGameActivity(String userId, String downUrl){
        // Opens the SDK page with this screen's colours and title, the device OAID and the item's
        // advert id.
        XWADPage.jumpToAD(new XWADPageConfig.Builder(userId)
                .pageType(1)
                .actionBarBgColor("#FA6B24")
                .actionBarBackImageRes(R.drawable.arrow_left_white)
                .actionBarTitle("游戏赚钱")
                .actionBarTitleColor("#FFFFFF")
                .msaOAID(OAID)
                .advertID(downUrl)
                .build());
    }

    @Override
    public void onClick(View view) {
        // Reset before the switch, so every search started below requests page 1.
        page = 1;
        switch (view.getId()){
            case R.id.searchBtn:
                // Only the search button records history; tapping a shortcut searches without
                // reordering the stored terms.
                setSearchHistory(searchText.getText().toString().trim());
                getSearchData(searchText.getText().toString().trim());
                break;
            case R.id.goBack:
                finish();
                break;
            case R.id.text1:
                searchText.setText(text1.getText().toString());
                getSearchData(text1.getText().toString());
                break;
            case R.id.text2:
                searchText.setText(text2.getText().toString());
                getSearchData(text2.getText().toString());
                break;
            case R.id.text3:
                searchText.setText(text3.getText().toString());
                getSearchData(text3.getText().toString());
                break;
            case R.id.text4:
                searchText.setText(text4.getText().toString());
                getSearchData(text4.getText().toString());
                break;
        }
    }
}
