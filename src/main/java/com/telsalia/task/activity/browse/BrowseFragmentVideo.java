/*
 * Lists video entries in pages and, when the user taps an entry not yet marked as viewed, loads a
 * rewarded video ad; only once the ad has granted a reward and then closes does AdsCheckTask
 * report the view and mark the entry locally. The tapped entry (selectedItem) and the rewarded
 * flag link these callbacks: the tap clears the flag, onReward sets it and onADClosed consumes it.
 * Paging follows the same refresh/append rules as the list screen, with a footer added on the
 * first response. A banner ad is loaded on start, and both ads are destroyed in onDestroy.
 */
package com.telsalia.task.activity.browse;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.qq.e.o.ads.v2.ads.banner.BannerAD;
import com.qq.e.o.ads.v2.ads.banner.BannerADListener;
import com.qq.e.o.ads.v2.ads.video.RewardVideoAD;
import com.qq.e.o.ads.v2.ads.video.RewardVideoADListener;
import com.qq.e.o.ads.v2.error.AdError;
import com.telsalia.task.R;
import com.telsalia.task.activity.packet.PackageLogActivity;
import com.telsalia.task.base.ApiError;
import com.telsalia.task.base.ApiUtils;
import com.telsalia.task.base.Function;
import com.telsalia.task.data.CommonData;
import com.telsalia.task.data.UserProfileData;
import com.telsalia.task.entity.MsgBean;
import com.telsalia.task.view.SwipeRefreshView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/*
 *
 * 视频赚
 *
 * */

public class BrowseFragmentVideo extends Fragment implements RewardVideoADListener {

    private Context mContext;
    private SwipeRefreshView swipeRefresh;
    private ListView browseList;
    private BrowseAdapterVideo browseAdapter;
    private List<BrowseData.DataBean> browseListData;
    private int realPosition;
    /**
     * Kept from the tap so AdsCheckTask credits the entry that was tapped, even if the list is
     * replaced while the ad plays.
     */
    private BrowseData.DataBean selectedItem;
    /**
     * Set only by onReward and cleared on each tap and after use, so a close without a reward
     * never reports a view.
     */
    private boolean rewarded;
    private int page = 1;
    private FrameLayout bannerContainer;
    private RewardVideoAD mRewardVideoAD;
    private BannerAD mBannerAD;
    private LinearLayout itemBox;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContext = getActivity();
        View inflate = View.inflate(getActivity(), R.layout.fragment_browse_video, null);
        browseList = inflate.findViewById(R.id.browseList);
        swipeRefresh = inflate.findViewById(R.id.swipeRefresh);
        bannerContainer = inflate.findViewById(R.id.bannerContainer);
        return inflate;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Banner is loaded with no listener, so its load results are not observed here.
        fetchBannerAD(getActivity(), bannerContainer, null);

        // One reward ad object is created per activity setup and reused for every tap, with this
        // fragment receiving its callbacks.
        mRewardVideoAD = new RewardVideoAD(getActivity(), this);

        browseList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                realPosition = position;
                selectedItem = browseListData.get(realPosition);
                // An entry with already "1" only gets a toast; no ad is loaded for it.
                if (browseListData.get(realPosition).getAlready().equals("1")) {
                    Function.toast(mContext, "该视频今日已浏览！");
                } else {
                    Toast toast = Toast.makeText(mContext, "正在加载视频广告！", Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    // Cleared before loading so a reward from an earlier ad cannot credit this
                    // entry.
                    rewarded = false;
                    mRewardVideoAD.loadAD();
                }
            }
        });

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                page = 1;
                getData();
            }
        });

        swipeRefresh.setOnLoadMoreListener(new SwipeRefreshView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                page++;
                getData();
            }
        });

        getData();
    }

    private void getData() {
        Map<String, String> data = new HashMap<>();
        data.put("page", String.valueOf(page));
        // Mode is fixed to "video"; admax is added only when common data is available.
        data.put("mode", "video");
        UserProfileData profileData = Function.getUserProfile(mContext);
        if (profileData != null) {
            data.put("uid", profileData.getVariables().getMember_uid());
        }

        CommonData commonData = Function.getCommonData(mContext);
        if (commonData != null) {
            data.put("admax", commonData.getAdMax());
        }

        ApiUtils.get("https://union.taskhub.example/plugin.php?id=yz_browse:index&ac=list&appid=4&mobile=2", data, new ApiUtils.onDisposeListener() {
            @Override
            public void onSuccess(String msg) {
                BrowseData browseData = JSON.parseObject(msg, BrowseData.class);
                setAdapter(browseData.getData());
            }

            @Override
            public void onFailure(int errorCode) {
                if (browseAdapter == null) {
                    setAdapter(null);
                } else {
                    page = swipeRefresh.stopAfterFailure(page);
                }
                ApiError.showError(mContext, errorCode);
            }

            @Override
            public void onBefore(String url) {

            }
        });
    }

    private void setAdapter(List<BrowseData.DataBean> data) {
        // Runs once, on the first response, because the adapter is non-null afterwards. The footer
        // is added before setAdapter, which older ListView versions require, and is not
        // selectable, so only its itemBox click responds.
        if (browseAdapter == null) {
            // 加载FooterView
            View view = View.inflate(mContext, R.layout.common_banner_telsalia, null);
            itemBox = view.findViewById(R.id.itemBox);
            itemBox.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(mContext, PackageLogActivity.class);
                    // The footer opens the package log screen with pid "1".
                    intent.putExtra("pid", "1");
                    startActivity(intent);
                }
            });
            browseList.addFooterView(view, null, false);

            // 加载列表Adapter
            browseListData = data;
            browseAdapter = new BrowseAdapterVideo(mContext, data);
            browseList.setAdapter(browseAdapter);
            if (browseListData == null || browseListData.size() == 0) {
                swipeRefresh.setLoadEnd(true);
            }
        } else {
            if (page == 1) {
                browseListData = data;
                browseAdapter.updateAdapter(browseListData);
                if (browseListData != null && browseListData.size() > 0) {
                    swipeRefresh.setLoadEnd(false);
                } else {
                    swipeRefresh.setLoadEnd(true);
                }
                swipeRefresh.setRefreshing(false);
            } else {
                if (data != null && data.size() > 0) {
                    // Appended items follow the existing rows, so earlier positions and
                    // selectedItem stay valid.
                    browseListData.addAll(data);
                    browseAdapter.updateAdapter(browseListData);
                    swipeRefresh.setLoadEnd(false);
                } else {
                    // An empty later page steps page back so the next load-more repeats the same
                    // request.
                    page--;
                    swipeRefresh.setLoadEnd(true);
                }
                swipeRefresh.setLoading(false);
            }
        }
    }

    /**
     * Reports a rewarded view for selectedItem; returns early without a profile or with uid "0".
     * The token is the MD5 of uid, a fixed string and the aid, and the form sends aid, the entry's
     * price as money, and that token.
     */
    private void AdsCheckTask() {
        UserProfileData userProfile = Function.getUserProfile(mContext);
        if (userProfile == null || userProfile.getVariables().getMember_uid().equals("0")) {
            Log.d("tag", "AdsCheckTask: not login!");
            return;
        }

        // Copied to a final local so the callback updates the same entry even if another tap
        // changes selectedItem first.
        final BrowseData.DataBean item = selectedItem;
        String md5_text = userProfile.getVariables().getMember_uid() + "TOKEN_SALT_PLACEHOLDER" + item.getAid();
        String token = Function.getMd5(md5_text);

        Map<String, String> formBody = new HashMap<>();
        formBody.put("aid", item.getAid());
        formBody.put("money", item.getPrice());
        formBody.put("token", token);
        ApiUtils.post("https://api.taskhub.example/plugin.php?id=yz_api:browse&ac=check&mobile=2", formBody, new ApiUtils.onDisposeListener() {
            @Override
            public void onSuccess(String msg) {
                final MsgBean msgBean = JSON.parseObject(msg, MsgBean.class);
                if (msgBean.getCode().equals("success")) {
                    Function.toast(mContext, msgBean.getMsg());
                    // On success the entry is marked viewed and its num drops by one, e.g. "3"
                    // becomes "2"; num must be numeric or Integer.valueOf throws.
                    int num = Integer.valueOf(item.getNum()) - 1;
                    item.setAlready("1");
                    item.setNum(String.valueOf(num));
                    browseAdapter.updateAdapter(browseListData);
                } else {
                    ApiError.showMsg(mContext, msgBean.getCode(), msgBean.getMsg());
                }
            }

            @Override
            public void onFailure(int errorCode) {
                ApiError.showError(mContext, errorCode);
            }

            @Override
            public void onBefore(String url) {

            }
        });
    }


    private void fetchBannerAD(Activity activity, ViewGroup container, BannerADListener listener) {
        mBannerAD = new BannerAD(activity, container, 0, listener);
        mBannerAD.loadAD();
    }

    /****************
     * RewardVideoADListener 接口
     ****************/

    @Override
    public void onADLoad() {

    }

    @Override
    public void onVideoCached() {

    }

    @Override
    public void onADShow() {

    }

    @Override
    public void onADExpose() {

    }

    @Override
    public void onReward() {
        // Records that the ad granted a reward; the report itself waits for onADClosed.
        rewarded = true;
    }

    @Override
    public void onADClicked() {

    }

    @Override
    public void onVideoComplete() {

    }

    @Override
    public void onADClosed() {

        // The flag is cleared before the call, so any later close of the same ad does not report
        // the view again.
        if (rewarded) {
            rewarded = false;
            AdsCheckTask();
        }
    }

    @Override
    public void onSuccess(int cost) {

    }

    @Override
    public void onSkippedVideo() {

    }

    @Override
    public void onFailed(int cost, AdError error) {

    }

    @Override
    public void onPreload() {

    }


    /**
     * Both ad objects are destroyed here, when the fragment ends; the null checks cover a fragment
     * destroyed before onActivityCreated created them.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (mRewardVideoAD != null) {
            mRewardVideoAD.destroy();
        }
        if (mBannerAD != null) {
            mBannerAD.destroy();
        }
    }
}
