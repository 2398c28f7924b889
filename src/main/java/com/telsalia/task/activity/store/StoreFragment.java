/*
 * Shows the store entries for one category tab in a pull-to-refresh ListView that loads more pages
 * on demand. The "title" argument picks the tab and decides the request parameters in
 * getStoreData. The "推荐" tab also gets a header that cannot be clicked, whose RecyclerView shows
 * header data from the same response. Each response goes through onSuccess into setAdapter, which
 * builds the adapter, replaces allData or appends to it, depending on page. Refresh, load-more and
 * failure handling all share the page field. Item taps read allData at a position adjusted for the
 * header and route by the entry's action.
 */
package com.telsalia.task.activity.store;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSON;
import com.xianwan.sdklibrary.helper.XWADPage;
import com.xianwan.sdklibrary.helper.XWADPageConfig;
import com.telsalia.task.R;
import com.telsalia.task.activity.AboutActivity;
import com.telsalia.task.activity.TaoBaoActivity;
import com.telsalia.task.activity.TaskViewActivity;
import com.telsalia.task.base.ApiError;
import com.telsalia.task.base.ApiUtils;
import com.telsalia.task.base.Function;
import com.telsalia.task.base.Jump;
import com.telsalia.task.base.Tools;
import com.telsalia.task.data.UserProfileData;
import com.telsalia.task.view.SwipeRefreshView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StoreFragment extends Fragment {
    private Context mContext;

    private SwipeRefreshView swipeRefresh;
    private StoreAdapter storeAdapter;
    private ListView appList;
    private RecyclerView headerRecycle;
    private StoreAdapterHeader storeAdapterHeader;
    private UserProfileData userProfile;
    private List<StoreData.DataBean> allData;
    /**
     * Index into allData for the last tapped row, after removing the header offset in the "推荐"
     * tab.
     */
    private int realPosition;

    /**
     * Page number starting at 1. Refresh resets it to 1, load-more raises it before the request,
     * and setAdapter lowers it again when a later page comes back empty.
     */
    private int page = 1;
    /**
     * Default tab, replaced in onCreateView by the "title" argument.
     */
    private String mode = "推荐";
    /**
     * Empty until onActivityCreated reads it. It is sent with "推荐" and "游戏" requests and passed to
     * the ad page config.
     */
    private String OAID = "";

    /**
     * Stores the tab name under the "title" key that onCreateView reads back. Only the five names
     * matched in getStoreData add a "mode" parameter to requests.
     */
    public static StoreFragment newInstance(String title) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);
        StoreFragment fragment = new StoreFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Bundle args = getArguments();
        if (args != null) {
            mode = args.getString("title");
        }
        mContext = getActivity();
        View view = View.inflate(getActivity(), R.layout.fragment_store, null);
        appList = (ListView) view.findViewById(R.id.appList);
        swipeRefresh = (SwipeRefreshView) view.findViewById(R.id.swipeRefresh);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Read before the first getStoreData call below, which sends it as a parameter.
        OAID = Function.getOAID(mContext);
        Log.d("tips", "StoreFragment: OAID=" + OAID);
        userProfile = Function.getUserProfile(mContext);
        // A ListView header takes position 0, so the item click listener shifts positions by one
        // in this tab only.
        if (mode.equals("推荐")) {
            View headerView = View.inflate(mContext, R.layout.list_header_store, null);
            headerRecycle = (RecyclerView) headerView.findViewById(R.id.headerRecycle);
            headerRecycle.setLayoutManager(new GridLayoutManager(mContext, 1));
            appList.addHeaderView(headerView, null, false);
        }

        appList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With the header at row 0, tapping the first entry gives position 1 and index 0.
                // Other tabs have no header and use the position directly.
                if (mode.equals("推荐")) {
                    realPosition = position - 1;
                } else {
                    realPosition = position;
                }
                // The profile is read again on every tap, so a login made after the fragment
                // started is seen. A member uid of "0" counts as not logged in and goes to the
                // login check instead.
                userProfile = Function.getUserProfile(mContext);
                if (userProfile != null && !userProfile.getVariables().getMember_uid().equals("0")) {
                    Intent intent;
                    String action = allData.get(realPosition).getAction();
                    // A null action becomes "" and falls to the default branch, which sends the
                    // whole entry to AppActivity as JSON. For "task" and "xianwan" the entry's
                    // downUrl is used as the task id or the ad id.
                    switch (action == null ? "" : action) {
                        case "task":
                            intent = new Intent(mContext, TaskViewActivity.class);
                            intent.putExtra("tid", allData.get(realPosition).getDownUrl());
                            startActivity(intent);
                            break;
                        case "alimama":
                            intent = new Intent(mContext, TaoBaoActivity.class);
                            startActivity(intent);
                            break;
                        case "xianwan":
                            startGameActivity(userProfile.getVariables().getMember_uid(), allData.get(realPosition).getDownUrl());
                            break;
                        default:
                            intent = new Intent(mContext, AppActivity.class);
                            intent.putExtra("appJson", JSON.toJSONString(allData.get(realPosition)));
                            startActivity(intent);
                    }
                } else {
                    Jump.loginVerify(mContext);
                }
            }
        });

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Starting again at page 1 makes setAdapter replace allData instead of appending
                // to it.
                page = 1;
                getStoreData();
            }
        });

        swipeRefresh.setOnLoadMoreListener(new SwipeRefreshView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The page is advanced before the request. setAdapter steps it back if that page
                // has no entries.
                page++;
                getStoreData();
            }
        });

        swipeRefresh.setOnFooterClickListener(new SwipeRefreshView.OnFooterClickListener() {
            @Override
            public void onFooterClick() {
                Intent intent = new Intent(mContext, AboutActivity.class);
                intent.putExtra("mode", "about");
                startActivity(intent);
            }
        });

        swipeRefresh.setFooterBackground("#f1f1f1");
        swipeRefresh.setFooterTips("—— 联系商务投放应用 ——");

        // A null adapter means this instance has loaded nothing yet. Otherwise the adapter and
        // data kept from an earlier view are attached to the newly inflated ListView and header
        // without a new request.
        if (storeAdapter == null) {
            getStoreData();
        } else {
            appList.setAdapter(storeAdapter);
            // An empty cached list marks the new view's list as ended again.
            if (allData == null || allData.size() == 0) {
                swipeRefresh.setLoadEnd(true);
            }
            if (mode.equals("推荐")) {
                if (storeAdapterHeader != null) {
                    headerRecycle.setAdapter(storeAdapterHeader);
                }
            }
        }

    }

    public void getStoreData() {
        Map<String, String> params = new HashMap<>();
        params.put("page", String.valueOf(page));
        // Stays -1 for a tab name not matched below. No case in the next switch handles -1, so
        // only "page" is sent.
        int modeType = -1;
        switch (mode) {
            case "推荐":
                modeType = 0;
                break;
            case "游戏":
                modeType = 1;
                break;
            case "购物":
                modeType = 2;
                break;
            case "视频":
                modeType = 3;
                break;
            case "阅读":
                modeType = 4;
                break;
        }
        // Example: "购物" gives 2, so only mode=goods is added. "游戏" gives 1, which adds mode=game
        // plus the device and SDK parameters shared with "推荐".
        switch (modeType) {
            case 0:
            case 1:
                if (mode.equals("推荐")) {
                    params.put("mode", "list");
                } else {
                    params.put("mode", "game");
                }

                Log.d("tips", "imei: 1");
                params.put("oaid", OAID);
                // Needs the hosting activity to be a StoreActivity; any other host makes this cast
                // throw ClassCastException.
                params.put("imei", ((StoreActivity) mContext).getIMEI());
                params.put("sdk", String.valueOf(Tools.getSystemSDK()));

                // uid is added only when a profile was loaded. The profile is the one read in
                // onActivityCreated or at the last tap, not read again here.
                if (userProfile != null) {
                    params.put("uid", userProfile.getVariables().getMember_uid());
                }

                Log.d("tag", "AppActivity:OAID=" + OAID);

                break;
            case 2:
                params.put("mode", "goods");
                break;
            case 3:
                params.put("mode", "video");
                break;
            case 4:
                params.put("mode", "news");
                break;
        }
        String appUrl = "https://union.taskapp.example/plugin.php?id=yz_task:store&ac=list&appid=2&mobile=2";
        ApiUtils.get(appUrl, params, new ApiUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onSuccess(String result) {
                // A null parse result is passed on as a null list, which setAdapter treats as
                // empty.
                StoreData storeData = JSON.parseObject(result, StoreData.class);
                if (storeData != null) {
                    if (mode.equals("推荐")) {
                        setHeaderAdapter(storeData);
                    }
                    setAdapter(storeData.getList());
                } else {
                    setAdapter(null);
                }
            }

            @Override
            public void onFailure(int code) {
                ApiError.showError(mContext, code);
                // A failure on the first load still builds an empty adapter, so the list exists
                // and is marked ended. Later failures pass page to stopAfterFailure and keep the
                // value it returns.
                if (storeAdapter == null) {
                    setAdapter(null);
                } else {
                    page = swipeRefresh.stopAfterFailure(page);
                }
            }
        });
    }

    /**
     * The header adapter is created from the first response. After that, only page-1 responses
     * replace its data, so load-more responses leave the header as it is.
     */
    private void setHeaderAdapter(StoreData storeData) {
        if (storeAdapterHeader == null) {
            storeAdapterHeader = new StoreAdapterHeader(mContext, storeData, "store");
            headerRecycle.setAdapter(storeAdapterHeader);
        } else {
            if (page == 1) {
                storeAdapterHeader.updateRecycler(storeData);
            }
        }
    }


    private void setAdapter(List<StoreData.DataBean> dataListData) {
        if (storeAdapter == null) {
            // On the first response, allData and the adapter get the same list reference. Later
            // pages are appended to allData and handed to the adapter again.
            allData = dataListData;
            storeAdapter = new StoreAdapter(mContext, dataListData);
            appList.setAdapter(storeAdapter);

            if (dataListData == null || dataListData.size() == 0) {
                swipeRefresh.setLoadEnd(true);
            }

        } else {
            // Page 1 with an existing adapter means a refresh. The list is replaced, load-end is
            // set by whether it is empty, and the refresh spinner stops.
            if (page == 1) {
                allData = dataListData;
                storeAdapter.updateAdapter(dataListData);
                if (dataListData != null && dataListData.size() > 0) {
                    swipeRefresh.setLoadEnd(false);
                } else {
                    swipeRefresh.setLoadEnd(true);
                }
                swipeRefresh.setRefreshing(false);
            } else {
                if (dataListData != null && dataListData.size() > 0) {
                    allData.addAll(dataListData);
                    storeAdapter.updateAdapter(allData);
                    swipeRefresh.setLoadEnd(false);
                } else {
                    // Example: if page 3 returns nothing, page goes back to 2, so the next
                    // load-more asks for page 3 again.
                    page--;
                    swipeRefresh.setLoadEnd(true);
                }
                // The load-more indicator stops whether or not the page had entries.
                swipeRefresh.setLoading(false);
            }
        }
    }

    /**
     * Opens the SDK ad page for this member uid and ad id, with the fixed toolbar styling and the
     * OAID read at startup.
     */
    private void startGameActivity(String user_id, String ad_id) {
        XWADPageConfig xwadPageConfig = new XWADPageConfig.Builder(user_id)
                .pageType(1)
                .actionBarBgColor("#FA6B24")
                .actionBarBackImageRes(R.drawable.arrow_left_white)
                .actionBarTitle("游戏赚钱")
                .actionBarTitleColor("#FFFFFF")
                .msaOAID(OAID)
                .advertID(ad_id)
                .build();

        XWADPage.jumpToAD(xwadPageConfig);
    }
}
