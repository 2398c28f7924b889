/*
 * Runs the bonus screen: it loads the user's bonus state and a paged log, shows the totals and the
 * countdown or the claimable amount, and lets the user claim. getData fetches the page held in
 * page and parses it into minerData. setData fills the labels and passes the log to setAdapter.
 * Refresh resets page to 1, and load-more increments it. Claiming starts at getMoney, which opens
 * doubleBox; the plain choice claims at once, while the double choice waits on reward video
 * callbacks before getIncomeAction sends a signed request.
 */
package com.telsalia.task.activity.miner;

import android.content.Intent;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.qq.e.o.ads.v2.ads.nativ.NativeAD;
import com.qq.e.o.ads.v2.ads.video.RewardVideoAD;
import com.qq.e.o.ads.v2.ads.video.RewardVideoADListener;
import com.qq.e.o.ads.v2.error.AdError;
import com.telsalia.task.R;
import com.telsalia.task.activity.ad.ContentAllianceActivity;
import com.telsalia.task.activity.bank.CreditActivity;
import com.telsalia.task.activity.tasklist.TaskListActivity;
import com.telsalia.task.base.ApiError;
import com.telsalia.task.base.ApiUtils;
import com.telsalia.task.base.Function;
import com.telsalia.task.base.Jump;
import com.telsalia.task.base.MyApplication;
import com.telsalia.task.data.UserProfileData;
import com.telsalia.task.entity.MessageEntity;
import com.telsalia.task.view.CommonToolbar;
import com.telsalia.task.view.SwipeRefreshView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 全民分红页面
 */

public class MinerActivity extends AppCompatActivity implements View.OnClickListener, RewardVideoADListener {
    private TextView minerName, minerNum;
    private TextView getMoney, getMinerOne, getMinerTwo;
    private TextView ruleMiner, ruleBonus, ruleCredit;
    private TextView bonusMoney, bonusSurplus;
    /**
     * Overlay that offers a plain or a doubled claim. It is hidden at start and again after either
     * choice, and only the getMoney click opens it, once the claim checks pass.
     */
    private LinearLayout doubleBox;
    private FrameLayout nativeContainer;
    /**
     * Read once in onCreate from the application. getIncomeAction treats a null profile, or a
     * member uid of "0", as not logged in.
     */
    private UserProfileData userProfile;

    /**
     * Built on the first showConfirmDialog call and reused after that. confirmView is its content
     * view, so the two are always set together.
     */
    private AlertDialog confirmDialog;
    private View confirmView;

    /**
     * Click sound played when each claim request starts. onDestroy releases it and sets it to
     * null.
     */
    private MediaPlayer mediaPlayer;

    private ListView minerList;
    private MinerAdapter minerAdapter;
    /**
     * The same list object the adapter holds. Page 1 replaces it, and later pages are appended to
     * it in place.
     */
    private List<MinerData.LogBean> minerLogs;
    private SwipeRefreshView swipeRefresh;

    private RewardVideoAD mRewardVideoAD;
    private NativeAD nativeAd;
    /**
     * Latest parsed response. It stays null until the first load succeeds, which is why getMoney
     * and showConfirmDialog check it.
     */
    private MinerData minerData;
    /**
     * 1-based page number for the log request. Refresh, load-more, an empty later page and request
     * failures all change it.
     */
    private int page = 1;
    /**
     * Set by onReward during a video. It is cleared before each video load and read in onADClosed
     * to choose a plain or a doubled claim.
     */
    private boolean rewarded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_miner);
        Function.setStatusBarColor(this, "FULLSCREEN");
        CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "#00ffffff");
        toolbar.setTitle("全民分红");
        doubleBox = findViewById(R.id.doubleBox);
        doubleBox.setVisibility(View.GONE);
        mediaPlayer = MediaPlayer.create(this, R.raw.voice_mining_click);
        getMoney = findViewById(R.id.getMoney);
        getMinerOne = findViewById(R.id.getMinerOne);
        getMinerTwo = findViewById(R.id.getMinerTwo);
        getMoney.setOnClickListener(this);
        getMinerOne.setOnClickListener(this);
        getMinerTwo.setOnClickListener(this);
        // Pulses the claim button between 96% and 105% of its size around its centre, 700 ms each
        // way, reversing forever.
        ScaleAnimation animation = new ScaleAnimation(0.96f, 1.05f, 0.96f, 1.05f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(700);
        animation.setRepeatCount(Animation.INFINITE);
        animation.setRepeatMode(Animation.REVERSE);
        getMoney.startAnimation(animation);
        minerName = findViewById(R.id.minerName);
        minerNum = findViewById(R.id.minerNum);
        ruleMiner = findViewById(R.id.ruleMiner);
        ruleBonus = findViewById(R.id.ruleBonus);
        ruleCredit = findViewById(R.id.ruleCredit);
        bonusMoney = findViewById(R.id.bonusMoney);
        bonusSurplus = findViewById(R.id.bonusSurplus);
        ruleMiner.setOnClickListener(this);
        ruleBonus.setOnClickListener(this);
        ruleCredit.setOnClickListener(this);
        ImageView doubleClose = findViewById(R.id.doubleClose);
        TextView doubleAction = findViewById(R.id.doubleAction);
        doubleClose.setOnClickListener(this);
        doubleAction.setOnClickListener(this);

        userProfile = ((MyApplication) getApplication()).getUserProfile();

        minerList = findViewById(R.id.minerList);
        swipeRefresh = findViewById(R.id.swipeRefresh);

        swipeRefresh.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh always restarts from page 1, so setAdapter replaces the list instead of
                // appending to it.
                page = 1;
                getData();
            }
        });
        swipeRefresh.setOnLoadMoreListener(new SwipeRefreshView.OnLoadMoreListener() {
            @Override
            public void onLoadMore() {
                // page is advanced before the request. setAdapter steps it back if that page comes
                // back empty, and onFailure lets swipeRefresh choose the page to keep.
                page++;
                getData();
            }
        });
        swipeRefresh.setColorSchemeColors(Color.parseColor("#ff5d00"));

        nativeContainer = findViewById(R.id.nativeContainer);
        nativeAd = new NativeAD(this, nativeContainer, 640, 0, 0, null);
        nativeAd.loadAD();

        // Both requests start together, but only getData changes the screen.
        getData();
        updateCount();
    }

    /**
     * Sends a count request and only logs the reply. Failures are ignored.
     */
    private void updateCount() {
        String url = "https://api.bonus.example/plugin.php?id=yz_api:index&ac=count&mobile=2";
        ApiUtils.get(url, null, new ApiUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
            }

            @Override
            public void onSuccess(String json) {
                Log.d("tips", "MinerActivity updateCount: json:" + json);
            }

            @Override
            public void onFailure(int flag) {
            }
        });
    }

    /**
     * 获取数据
     */
    private void getData() {
        // page is read when the URL is built, so changing page later does not alter a request
        // already sent.
        String url = "https://api.bonus.example/plugin.php?id=yz_miner:index&ac=log&mobile=2&page=" + page;
        ApiUtils.get(url, null, new ApiUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {
            }

            @Override
            public void onSuccess(String json) {
                minerData = JSON.parseObject(json, MinerData.class);
                // A null parse result leaves every label and the list as they were.
                if (minerData != null) {
                    setData();
                }
            }

            @Override
            public void onFailure(int flag) {
                ApiError.showError(MinerActivity.this, flag);
                // If the first load fails there is no adapter yet, so an empty one is created to
                // give the list an adapter. After that, the value returned by stopAfterFailure
                // becomes the new page.
                if (minerAdapter == null) {
                    setAdapter(null);
                } else {
                    page = swipeRefresh.stopAfterFailure(page);
                }
            }
        });
    }

    /**
     * 设置数据
     */
    private void setData() {
        minerName.setText("共拥有" + minerData.getMinerName());
        minerNum.setText(minerData.getMinerCount());
        bonusMoney.setText(minerData.getBonusMoney());
        bonusSurplus.setText(minerData.getBonusSurplus());
        // An outputNum of exactly "0" means nothing to claim, so the button shows the countdown.
        // For example, timer 7384 gives 7384/3600 = 2 hours and 7384/60 % 60 = 123 % 60 = 3
        // minutes. Hours are not reduced modulo 24.
        if (minerData.getOutputNum().equals("0")) {
            String timer = "距离分红时间：<font color='#FF3838'>" + minerData.getTimer() / 3600 + "</font> 时 <font color='#FF3838'>" + minerData.getTimer() / 60 % 60 + "</font> 分";
            getMoney.setText(Html.fromHtml(timer));
        } else {
            getMoney.setText(Html.fromHtml("你有 <font color='#FF3838'><b>" + minerData.getOutputNum() + "</b></font> 元分红待领取"));
        }

        // The overlay text is rewritten on every load, so it shows the current amount whenever
        // doubleBox opens.
        TextView doubleText = findViewById(R.id.doubleText);
        doubleText.setText(Html.fromHtml("恭喜获得 <font color='#FF3838'><b>" + minerData.getOutputNum() + "</b></font> 元分红"));

        setAdapter(minerData.getLog());
    }

    /**
     * Handles three cases. The first call builds the adapter. A page 1 result replaces the list
     * and clears the end and refreshing states. A later page appends its entries, or, if it is
     * null or empty, steps page back and marks the end. For example, if page 3 returns nothing,
     * page goes back to 2 and load-more shows the end state.
     */
    private void setAdapter(List<MinerData.LogBean> l) {
        if (minerAdapter == null) {
            minerLogs = l;
            minerAdapter = new MinerAdapter(this, minerLogs);
            minerList.setAdapter(minerAdapter);
        } else if (page == 1) {
            minerLogs = l;
            minerAdapter.updateAdapter(minerLogs);
            swipeRefresh.setLoadEnd(false);
            swipeRefresh.setRefreshing(false);
        } else {
            if (l != null && l.size() > 0) {
                minerLogs.addAll(l);
                minerAdapter.updateAdapter(minerLogs);
                swipeRefresh.setLoadEnd(false);
            } else {
                page--;
                swipeRefresh.setLoadEnd(true);
            }
            swipeRefresh.setLoading(false);
            swipeRefresh.setRefreshing(false);
        }
    }

    /**
     * 弹窗
     */
    private void showConfirmDialog(String type) {
        if (confirmDialog == null) {
            confirmView = View.inflate(this, R.layout.dialog_miner_tips, null);
            TextView positive = confirmView.findViewById(R.id.positive);
            positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    confirmDialog.dismiss();
                }
            });
            // The dialog cannot be cancelled, so only the positive button closes it.
            confirmDialog = new AlertDialog.Builder(this).setView(confirmView).setCancelable(false).create();
        }
        TextView title = confirmView.findViewById(R.id.title);
        TextView tips = confirmView.findViewById(R.id.tips);
        // Without data the dialog still opens, showing whatever title and tips it held before, or
        // the layout's own text.
        if (minerData != null) {
            if (type.equals("miner")) {
                title.setText("规则说明");
                tips.setText(Html.fromHtml(minerData.getBuyTips()));
            } else {
                title.setText("分红说明");
                tips.setText(Html.fromHtml(minerData.getAddTips()));
            }
        }
        confirmDialog.show();
    }

    /**
     * 提交领取
     */
    private void getIncomeAction(boolean isDouble) {
        if (userProfile == null || userProfile.getVariables().getMember_uid().equals("0")) {
            Jump.loginVerify(this);
        } else {
            Map<String, String> postParams = new HashMap<>();
            postParams.put("subGet", "true");
            postParams.put("formhash", userProfile.getVariables().getFormhash());
            if (isDouble) {
                // A doubled claim carries a sign: the member uid, a fixed string and the value of
                // Function.getDayline() are joined and hashed by Function.getMd5. The sign
                // therefore changes whenever getDayline's value changes.
                String key = userProfile.getVariables().getMember_uid() + "YOUR_SIGN_SALT" + Function.getDayline();
                String sign = Function.getMd5(key);
                postParams.put("doubleAction", "true");
                postParams.put("sign", sign);
            }
            String url = "https://api.bonus.example/plugin.php?id=yz_miner:index&ac=get&mobile=2";
            ApiUtils.post(url, postParams, new ApiUtils.onDisposeListener() {
                @Override
                public void onBefore(String url) {
                    // The sound plays when the request starts, before any reply arrives.
                    mediaPlayer.start();
                }

                @Override
                public void onSuccess(String json) {
                    MessageEntity message = JSON.parseObject(json, MessageEntity.class);
                    if (message != null) {
                        Function.toast(MinerActivity.this, message.getMessagestr());
                        // After the toast, only "success" and "login" trigger more work. Success
                        // reloads from page 1 so the new balance and log appear. Any other value
                        // only shows the message.
                        switch (message.getMessageval()) {
                            case "success":
                                page = 1;
                                getData();
                                break;
                            case "login":
                                Jump.login(MinerActivity.this);
                                break;
                        }
                    }
                }

                @Override
                public void onFailure(int flag) {
                    ApiError.showError(MinerActivity.this, flag);
                }
            });
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.ruleMiner:
                showConfirmDialog("miner");
                break;
            case R.id.ruleBonus:
                showConfirmDialog("bonus");
                break;
            case R.id.ruleCredit:
                Intent intent = new Intent(this, CreditActivity.class);
                intent.putExtra("order", "bonus");
                startActivity(intent);
                break;
            case R.id.getMoney:
                if (minerData != null) {
                    // When nothing is claimable, this repeats setData's countdown text. Otherwise
                    // the claim is refused with a toast if the surplus is null or "0", or if the
                    // amount is under 0.01; only then does doubleBox open. For example, "0.005"
                    // parses to 0.005, which is below 0.01, so it is refused.
                    if (minerData.getOutputNum().equals("0")) {
                        String timer = "距离分红时间：<font color='#FF3838'>" + minerData.getTimer() / 3600 + "</font> 时 <font color='#FF3838'>" + minerData.getTimer() / 60 % 60 + "</font> 分";
                        getMoney.setText(Html.fromHtml(timer));
                    } else {
                        if (minerData.getBonusSurplus() == null || minerData.getBonusSurplus().equals("0")) {
                            Function.toast(this, "资金已分完，明天请赶早！");
                        } else if (Float.valueOf(minerData.getOutputNum()) < 0.01) {
                            Function.toast(this, "金额大于0.01元，才能分红！");
                        } else {
                            doubleBox.setVisibility(View.VISIBLE);
                        }
                    }
                } else {
                    // Before the first successful load there is nothing to check, so only a
                    // waiting toast is shown.
                    Toast.makeText(this, "数据请求中...", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.getMinerOne:
                startActivity(new Intent(this, TaskListActivity.class));
                break;
            case R.id.getMinerTwo:
                startActivity(new Intent(this, ContentAllianceActivity.class));
                break;
            // Closing the overlay still makes a claim, at the plain amount.
            case R.id.doubleClose:
                doubleBox.setVisibility(View.GONE);
                getIncomeAction(false);
                break;
            case R.id.doubleAction:
                Toast toast = Toast.makeText(this, "正在加载视频广告！", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                // rewarded is cleared first so that a reward from an earlier video cannot carry
                // over. Each tap creates a new RewardVideoAD with this activity as its listener.
                rewarded = false;
                mRewardVideoAD = new RewardVideoAD(this, this);
                mRewardVideoAD.loadAD();
                break;
        }
    }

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
        // Only marks the reward; the claim itself waits for onADClosed.
        rewarded = true;
    }

    @Override
    public void onADClicked() {
    }

    @Override
    public void onADClosed() {
        // The claim is doubled only if onReward fired before the video closed. If loading fails,
        // onFailed does nothing, so the overlay stays open and no claim is sent.
        doubleBox.setVisibility(View.GONE);
        getIncomeAction(rewarded);
    }

    @Override
    public void onVideoComplete() {
    }

    @Override
    public void onPreload() {

    }

    @Override
    public void onFailed(int code, AdError error) {

    }

    @Override
    public void onSuccess(int price) {

    }

    @Override
    public void onSkippedVideo() {
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Destroys both ads, then releases the sound player and sets it to null.
        if (mRewardVideoAD != null) {
            mRewardVideoAD.destroy();
        }
        if (nativeAd != null) {
            nativeAd.destroy();
        }
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
