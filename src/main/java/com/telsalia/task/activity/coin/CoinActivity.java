/*
 * Shows a trading screen. GET requests are parsed by fastjson into CoinData. That data fills a
 * list header (prices, either a subscription box or a trade box, the buy and sell order book, and
 * an order form) and a paged list of logs below it. mode is 1 or 2, set by the header tabs. It
 * picks the log set the server returns and the column titles. page drives pull-to-refresh (reset
 * to 1) and load-more (incremented, then rolled back when nothing comes). action is 1 for buy and
 * 2 for sell. It picks the prefilled price, the labels and the endpoint tradeAction posts to. Both
 * order posts need a logged-in user and reload page 1 on success.
 */
package com.telsalia.task.activity.coin;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.telsalia.task.R;
import com.telsalia.task.activity.TaskViewActivity;
import com.telsalia.task.base.ApiError;
import com.telsalia.task.base.ApiUtils;
import com.telsalia.task.base.Function;
import com.telsalia.task.base.Jump;
import com.telsalia.task.base.MyApplication;
import com.telsalia.task.data.UserProfileData;
import com.telsalia.task.entity.MsgBean;
import com.telsalia.task.view.CommonToolbar;
import com.telsalia.task.view.SwipeRefreshView;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CoinActivity extends AppCompatActivity implements View.OnClickListener {
    private SwipeRefreshView swipeRefresh;
    private ListView coinList;
    private CoinAdapter coinAdapter;
    private CoinData coinData;
    private List<CoinData.LogsData> logsData;
    private View coinHeaderView;
    private RadioGroup coinGroup;
    /**
     * 1-based page number sent with each fetch. A failed or empty load-more decrements it again,
     * so the next pull asks for the same page.
     */
    private int page = 1;
    /**
     * Only in mode 1 do list rows open a task when tapped.
     */
    private int mode = 1;
    /**
     * Starts at 2 (sell), so the first setData prefills the low price and the sell labels.
     */
    private int action = 2;
    private EditText coinPrice;
    private TextView usableCoin;
    private EditText coinNum;
    private EditText ipoNum;
    private TextView coinBtn;
    /**
     * setData runs after every fetch and finds the same coinPrice view each time. The flag keeps
     * the watcher from being added again on each fetch.
     */
    private boolean priceWatcherAdded = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coin);
        //设置状态栏颜色
        Function.setStatusBarColor(this, "#3895FF");
        
        CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setStyle("white", "#3895FF");
        toolbar.setTitle("刷新点数", 3);
        toolbar.setMenu("我的订单");
        toolbar.setMenuItemClickListener(new CommonToolbar.MenuItemClickListener() {
            public void menuItemClick(int id) {
                Intent itnt = new Intent(CoinActivity.this, CoinLogsActivity.class);
                startActivity(itnt);
            }
        });
        swipeRefresh = findViewById(R.id.swipeRefresh);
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
                page = page + 1;
                getData();
            }
        });

        coinHeaderView = View.inflate(this, R.layout.list_header_coin, null);

        coinList = findViewById(R.id.coinList);
        // The header is added as non-selectable and takes list position 0, so data rows start at
        // position 1.
        coinList.addHeaderView(coinHeaderView, null, false);
        coinList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // Removes the header offset: tapping the first log row gives position 1, so p is
                // 0.
                int p = position - 1;
                if(mode == 1) {
                    Intent itnt = new Intent(CoinActivity.this, TaskViewActivity.class);
                    itnt.putExtra("tid", logsData.get(p).getTid());
                    startActivity(itnt);
                }
            }
        });

        final TextView titleB = coinHeaderView.findViewById(R.id.titleB);
        final TextView titleC = coinHeaderView.findViewById(R.id.titleC);
        final TextView titleD = coinHeaderView.findViewById(R.id.titleD);
        final RadioButton tabA = coinHeaderView.findViewById(R.id.tabA);
        final RadioButton tabB = coinHeaderView.findViewById(R.id.tabB);
        coinGroup = coinHeaderView.findViewById(R.id.coinGroup);
        //先隐藏切换按钮
        coinGroup.setVisibility(View.GONE);
        coinGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup radioGroup, int radioId) {
                switch (radioId) {
                    case R.id.tabA:
                        mode = 1;
                        coinGroup.setBackgroundResource(R.drawable.coin_tab1);
                        tabA.setTextColor(Color.parseColor("#1f3f59"));
                        tabB.setTextColor(Color.parseColor("#ffffff"));
                        titleB.setText("I D");
                        titleC.setText("任 务");
                        titleD.setText("赏 金");
                        break;
                    case R.id.tabB:
                        mode = 2;
                        coinGroup.setBackgroundResource(R.drawable.coin_tab2);
                        tabA.setTextColor(Color.parseColor("#ffffff"));
                        tabB.setTextColor(Color.parseColor("#1f3f59"));
                        titleB.setText("成交量");
                        titleC.setText("收盘价");
                        titleD.setText("波 动");

                        break;
                }
                // A tab switch restarts at page 1, so setAdapter replaces the list for the new
                // mode instead of appending to it.
                page = 1;
                getData();
            }
        });
        getData();
    }

    private void getData() {
        // page and mode go in the query string: page 2 in mode 1 sends "...&page=2&mode=1".
        String url = "https://api.taskhub.example/plugin.php?id=yz_coin:index&ac=trade&mobile=2&page=" + page + "&mode=" + mode;
        ApiUtils.get(url, null, new ApiUtils.onDisposeListener() {
            public void onBefore(String url) {

            }
            public void onFailure(int code) {
                ApiError.showError(CoinActivity.this, code);
                // A failed load-more undoes its page increment and stops the loading footer. A
                // failed refresh only stops the refresh spinner.
                if(page > 1) {
                    page--;
                    swipeRefresh.setLoading(false);
                } else {
                    swipeRefresh.setRefreshing(false);
                }
            }
            public void onSuccess(String res) {
                coinData = JSON.parseObject(res, CoinData.class);
                // On success, setAdapter is what stops the refresh or loading indicator. setData
                // runs first so the header matches the new data.
                if(coinData != null) {
                    setData();
                    setAdapter(coinData.getLogs());
                }
            }
        });
    }

    /**
     * Rebuilds the whole header from the latest coinData on every fetch, re-finding its views each
     * time.
     */
    private void setData() {
        coinGroup.setVisibility(View.VISIBLE);
        TextView currentPrice = coinHeaderView.findViewById(R.id.currentPrice);
        TextView priceUnit = coinHeaderView.findViewById(R.id.priceUnit);
        TextView lowPrice = coinHeaderView.findViewById(R.id.lowPrice);
        TextView highPrice = coinHeaderView.findViewById(R.id.highPrice);
        TextView dayVolume = coinHeaderView.findViewById(R.id.dayVolume);
        currentPrice.setText(coinData.getCurrentPrice());
        priceUnit.setVisibility(View.VISIBLE);
        highPrice.setText(coinData.getHighPrice());
        lowPrice.setText(coinData.getLowPrice());
        dayVolume.setText(coinData.getDayVolume());
        
        LinearLayout ipoBox = coinHeaderView.findViewById(R.id.ipoBox);
        LinearLayout tradeBox = coinHeaderView.findViewById(R.id.tradeBox);
        //IPO模式显示认购区，否则显示交易区
        if(coinData.getIpo()) {
            ipoBox.setVisibility(View.VISIBLE);
            tradeBox.setVisibility(View.GONE);
        } else {
            ipoBox.setVisibility(View.GONE);
            tradeBox.setVisibility(View.VISIBLE);
        }
        
        LinearLayout linearLayoutBuy = coinHeaderView.findViewById(R.id.linearLayoutBuy);
        LinearLayout linearLayoutSell = coinHeaderView.findViewById(R.id.linearLayoutSell);

        // Cleared first so repeated fetches don't stack order-book rows on top of the previous
        // ones.
        linearLayoutBuy.removeAllViews();
        linearLayoutSell.removeAllViews();
        
        for(int i = 0; i < coinData.getBuy().size(); i++) {
            View tradeItem = View.inflate(this, R.layout.item_coin_trade, null);
            TextView tradeId = tradeItem.findViewById(R.id.tradeId);
            TextView tradePrice = tradeItem.findViewById(R.id.tradePrice);
            TextView tradeNum = tradeItem.findViewById(R.id.tradeNum);
            // Rows are numbered from 1, with the tenth shown as 0: i = 9 gives t = 10, which
            // displays "买（0）". An eleventh row would show 11.
            int t = i + 1;
            tradeId.setText("买（" + (t==10 ? 0 : t) + "）");
            tradeId.setTextColor(Color.parseColor("#ff5941"));
            tradePrice.setTextColor(Color.parseColor("#ff5941"));
            tradePrice.setText(String.valueOf(coinData.getBuy().get(i).getPrice()));
            tradeNum.setText(String.valueOf(coinData.getBuy().get(i).getNeednum()));
            linearLayoutBuy.addView(tradeItem);
        }

        for(int i = 0; i < coinData.getSale().size(); i++) {
            View tradeItem = View.inflate(this, R.layout.item_coin_trade, null);
            TextView tradeId = tradeItem.findViewById(R.id.tradeId);
            TextView tradePrice = tradeItem.findViewById(R.id.tradePrice);
            TextView tradeNum = tradeItem.findViewById(R.id.tradeNum);
            int t = i + 1;
            // Same numbering as the buy side, in the sell color.
            tradeId.setText("卖（" + (t==10 ? 0 : t) + "）");
            tradeId.setTextColor(Color.parseColor("#03c087"));
            tradePrice.setTextColor(Color.parseColor("#03c087"));
            tradePrice.setText(String.valueOf(coinData.getSale().get(i).getPrice()));
            tradeNum.setText(String.valueOf(coinData.getSale().get(i).getNeednum()));
            linearLayoutSell.addView(tradeItem);
        }

        //显示交易提示和买卖切换
        final TextView tradeTips = coinHeaderView.findViewById(R.id.tradeTips);
        TextView titleBuy = coinHeaderView.findViewById(R.id.titleBuy);
        TextView titleSell = coinHeaderView.findViewById(R.id.titleSell);

        // Buy and sell clicks go to onClick, which changes action and re-prefills the form.
        tradeTips.setVisibility(View.VISIBLE);
        titleBuy.setOnClickListener(this);
        titleSell.setOnClickListener(this);
        
        coinPrice = coinHeaderView.findViewById(R.id.coinPrice);
        coinNum = coinHeaderView.findViewById(R.id.coinNum);
        ipoNum = coinHeaderView.findViewById(R.id.ipoNum);
        coinBtn = coinHeaderView.findViewById(R.id.coinBtn);
        usableCoin = coinHeaderView.findViewById(R.id.usableCoin);

        // The prefill follows the current action. Buy uses the high price and the pay-coin
        // balance; sell uses the low price and the held coin amount.
        if(action == 1) {
            coinPrice.setText(coinData.getHighPrice());
            coinBtn.setText("买入" + coinData.getIpoCoinName());
            usableCoin.setText("可用" + coinData.getPayCoinName() + "：" + coinData.getPayCoinNum());
        } else {
            coinPrice.setText(coinData.getLowPrice());
            coinBtn.setText("卖出" + coinData.getIpoCoinName());
            usableCoin.setText("持有" + coinData.getIpoCoinName() + "：" + coinData.getIpoCoinNum());
        }
        //限制价格输入格式，最多两位小数
        if(!priceWatcherAdded) coinPrice.addTextChangedListener(new TextWatcher() {
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //判断是否存在小数点，小数位数如果大于2位，则截断
                if (s.toString().contains(".")) {
                    // Counts the digits after the point: total length minus one minus the point's
                    // index.
                    if (s.length() - 1 - s.toString().indexOf(".") > 2) {
                        s = s.toString().subSequence(0,
                        s.toString().indexOf(".") + 2 + 1);
                        coinPrice.setText(s);
                        coinPrice.setSelection(s.length());
                    }
                }
                //小数点如果从空开始输入，强制转为成"0."格式
                if (s.toString().trim().equals(".")) {
                    s = "0" + s;
                    coinPrice.setText(s);
                    coinPrice.setSelection(2);
                }
                //如果首位为0且第二位不是小数点，只保留0
                if (s.toString().startsWith("0")
                && s.toString().trim().length() > 1) {
                    // A leading zero may only be followed by a point; any other second character
                    // collapses the text to "0".
                    if (!s.toString().substring(1, 2).equals(".")) {
                        coinPrice.setText(s.subSequence(0, 1));
                        coinPrice.setSelection(1);
                        return;
                        }
                 }
            }

            public void afterTextChanged(Editable s) {

            }
        });
        // Set after the first setData, so later fetches skip adding the watcher.
        priceWatcherAdded = true;
        coinNum.requestFocus();
        coinBtn.setOnClickListener(this);
        TextView ipoBtn = coinHeaderView.findViewById(R.id.ipoBtn);
        ipoBtn.setOnClickListener(this);
    }
    /**
     * On the first call the adapter is created, and an empty result marks loading finished. Later
     * calls either replace the list (page 1) or append to it (other pages). logsData holds the
     * same list the adapter shows, so appending to it and calling updateAdapter shows the new
     * rows.
     */
    private void setAdapter(List<CoinData.LogsData> coinList) {
        if(coinAdapter == null) {
            logsData = coinList;
            coinAdapter = new CoinAdapter(this, coinList, String.valueOf(mode));
            this.coinList.setAdapter(coinAdapter);
            swipeRefresh.setRefreshing(false);
            if(coinList == null || coinList.size() == 0) {
                swipeRefresh.setLoadEnd(true);
            }
        } else {
            // A refresh replaces the rows. Load-more is re-enabled only when the page has rows, so
            // an empty first page blocks further loading.
            if(page == 1) {
                logsData = coinList;
                coinAdapter.updateAdapter(coinList, String.valueOf(mode));
                if(coinList != null && coinList.size() > 0) {
                    swipeRefresh.setLoadEnd(false);
                } else {
                    swipeRefresh.setLoadEnd(true);
                }
                swipeRefresh.setRefreshing(false);
            } else {
                if(coinList != null && coinList.size() > 0) {
                    logsData.addAll(coinList);
                    coinAdapter.updateAdapter(logsData, String.valueOf(mode));
                    swipeRefresh.setLoadEnd(false);
                } else {
                    // An empty extra page rolls back the increment and marks the end, so later
                    // load-more calls ask for this same page again.
                    page--;
                    swipeRefresh.setLoadEnd(true);
                }
                swipeRefresh.setLoading(false);
            }

        }
    }
    //买入卖出操作
    private void tradeAction() {
        // A user counts as logged in when a profile exists and member_uid is not "0". Otherwise
        // the login check in Jump runs instead.
        UserProfileData user = ((MyApplication)getApplication()).getUserProfile();
        if(user != null && !user.getVariables().getMember_uid().equals("0")) {
            String url;
            Map<String, String> map = new HashMap<>();
            //买入
            if(action == 1) {
                map.put("price", coinPrice.getText().toString());
                map.put("num", coinNum.getText().toString());
                map.put("formhash", user.getVariables().getFormhash());
                map.put("subBuy", "true");
                url = "https://api.taskhub.example/plugin.php?id=yz_coin:index&ac=buy&mobile=2";
            } else {
                map.put("price", coinPrice.getText().toString());
                map.put("num", coinNum.getText().toString());
                map.put("formhash", user.getVariables().getFormhash());
                map.put("subSale", "true");
                url = "https://api.taskhub.example/plugin.php?id=yz_coin:index&ac=sale&mobile=2";
            }
            ApiUtils.post(url, map, new ApiUtils.onDisposeListener() {
                public void onBefore(String url) {

                }
                public void onFailure(int code) {
                    ApiError.showError(CoinActivity.this, code);
                }
                public void onSuccess(String res) {
                    MsgBean msgData = JSON.parseObject(res, MsgBean.class);
                    if(msgData != null) {
                        // Only the code "success" counts as done. A success toasts the server
                        // message and reloads page 1 so balances and the order book refresh. Any
                        // other code is shown through ApiError.
                        if(msgData.getCode().equals("success")) {
                            Function.toast(CoinActivity.this, msgData.getMsg());
                            page = 1;
                            getData();
                        } else {
                            ApiError.showMsg(CoinActivity.this, msgData.getCode(), msgData.getMsg());
                        }
                    }
                }
            });
        } else {
            Jump.loginVerify(this);
        }
    }
    
    private void ipoAction() {
        UserProfileData user = ((MyApplication)getApplication()).getUserProfile();
        // Same login check as tradeAction; the subscription posts only the amount typed in ipoNum.
        if(user != null && !user.getVariables().getMember_uid().equals("0")) {
            String url = "https://api.taskhub.example/plugin.php?id=yz_coin:index&ac=ipo&mobile=2";
            Map<String, String> map = new HashMap<>();
            map.put("num", ipoNum.getText().toString());
            map.put("formhash", user.getVariables().getFormhash());
            map.put("subIpo", "true");
            ApiUtils.post(url, map, new ApiUtils.onDisposeListener() {
                public void onBefore(String url) {

                }
                public void onFailure(int code) {
                    ApiError.showError(CoinActivity.this, code);
                }
                public void onSuccess(String res) {
                    MsgBean msgData = JSON.parseObject(res, MsgBean.class);
                    if(msgData != null) {
                        // On success the screen reloads from page 1, as after a trade.
                        if(msgData.getCode().equals("success")) {
                            Function.toast(CoinActivity.this, msgData.getMsg());
                            page = 1;
                            getData();
                        } else {
                            ApiError.showMsg(CoinActivity.this, msgData.getCode(), msgData.getMsg());
                        }
                    }
                }
            });
        } else {
            Jump.loginVerify(this);
        }
    }

    @Override
    public void onClick(View v) {
        // The titleBuy and titleSell cases read coinData and the form views. Those listeners are
        // only attached in setData, after a fetch has filled them. Switching side overwrites any
        // price the user typed with that side's default.
        switch (v.getId()) {
            case R.id.goBack:
                finish();
                break;
            case R.id.titleBuy:
                //设为买入
                action = 1;
                coinPrice.setText(coinData.getHighPrice());
                usableCoin.setText("可用" + coinData.getPayCoinName() + "：" + coinData.getPayCoinNum());
                coinBtn.setText("买入" + coinData.getIpoCoinName());
                coinBtn.setBackgroundResource(R.drawable.red_radius2);
                break;
            case R.id.titleSell:
                //设为卖出
                action = 2;
                coinPrice.setText(coinData.getLowPrice());
                usableCoin.setText("持有" + coinData.getIpoCoinName() + "：" + coinData.getIpoCoinNum());
                coinBtn.setText("卖出" + coinData.getIpoCoinName());
                coinBtn.setBackgroundResource(R.drawable.button_coin_sale);
                break;
            case R.id.ipoBtn:
                ipoAction();
                break;
            case R.id.coinBtn:
                tradeAction();
                break;
        }
    }
}
