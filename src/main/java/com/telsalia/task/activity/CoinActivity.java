/*
 * Shows a paged list of the user's coin orders under a market header, and lets the user place buy
 * or sell orders, reprice open orders or cancel them. getData fetches one page into coinData and
 * logsData. setAdapter builds the header and adapter on the first success and later hands over the
 * grown or replaced list, and setData refills the header each time. Order rows open the reprice or
 * cancel dialog, whose requests patch the clicked entry in place, while a new buy or sell order
 * reloads page one. Each write request first checks the application's profile data and sends its
 * form hash.
 */
package com.telsalia.task.activity;

import android.app.AlertDialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.telsalia.task.R;
import com.telsalia.task.adapter.CoinAdapter;
import com.telsalia.task.base.Function;
import com.telsalia.task.base.HTTP;
import com.telsalia.task.base.MyApplication;
import com.telsalia.task.data.CoinData;
import com.telsalia.task.data.UserProfileData;
import com.telsalia.task.entity.MessageEntity;
import com.telsalia.task.view.MyListView;

import java.io.IOException;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;

public class CoinActivity extends AppCompatActivity implements View.OnClickListener {
    /**
     * Chooses which form the order button posts and which balance the header shows. titleBuy and
     * titleSell switch it, and setData reads it again after every reload so the balance line
     * matches the mode.
     */
    private int action = 1; //1位买入余票，2位卖出余票
    private MyListView coinList;
    private CoinData coinData;
    /**
     * Entries currently shown. A refresh replaces them, a load-more extends them, and setAdapter
     * hands them to the adapter.
     */
    private List<CoinData.LogsData> logsData;
    private CoinAdapter coinAdapter;
    private View headerView;
    /**
     * Last requested page. Refresh resets it to 1, load-more raises it before fetching, and a
     * failed load-more lowers it again.
     */
    private int page = 1;
    /**
     * Both dialogs are built lazily on first use and then reused for every later click.
     */
    private AlertDialog confirmDialog;
    private AlertDialog editDialog;
    private View confirmDialogView;
    private View editDialogView;

    /**
     * Header controls, looked up in setData. They stay null until the first successful fetch,
     * which is also when the header holding titleBuy, titleSell and coinBtn first appears.
     */
    private EditText coinPrice;
    private EditText coinNum;
    private Button coinBtn;
    private TextView usableCoin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coin);
        ((TextView) findViewById(R.id.titleName)).setText("余票交易");
        ((ImageView) findViewById(R.id.goBack)).setOnClickListener(this);
        coinList = (MyListView) findViewById(R.id.coinList);
        coinList.setOnRefreshListener(new MyListView.OnRefreshListener() {
            @Override
            public void setRefreshing() {
                // Refresh starts again from the first page and replaces the list rather than
                // appending to it.
                page = 1;
                getData(false);
            }

            @Override
            public void setLoading() {
                // The page is raised before the call so getData asks for the next one. onError
                // undoes it: a failed fetch of page 3 sets page back to 2, so the next load-more
                // asks for 3 again.
                page++;
                getData(true);
            }
        });
        coinList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Turns the list position into an index into logsData. The code treats two rows as
                // sitting above the first entry, one of them the header view added in setAdapter.
                position -= 2;
                // clicks on header or footer rows have no log entry
                if (logsData == null || position < 0 || position >= logsData.size()) {
                    return;
                }
                // Only entries whose endtime is the string "0" react. A negative dateline opens
                // the cancel dialog and any other value opens the reprice dialog. After a
                // successful cancel, confirmTask writes a time into endtime, so that row stops
                // opening dialogs.
                if (logsData.get(position).getEndtime().equals("0")) {
                    if (logsData.get(position).getDateline() < 0) {
                        showConfirmDialog(position);
                    } else {
                        showEditDialog(position);
                    }
                }
            }
        });
        getData(false);
    }

    /**
     * Builds the reprice dialog on first use with a cancel button that only dismisses it. On every
     * call it refills the labels for the chosen entry and binds a new confirm listener, so the
     * listener captures this position and this input field.
     */
    private void showEditDialog(final int position) {
        if (editDialog == null) {
            editDialogView = View.inflate(this, R.layout.dialog_coin_edit, null);
            editDialog = new AlertDialog.Builder(this)
                    .setView(editDialogView)
                    .setCancelable(false)
                    .create();
            ((Button) editDialogView.findViewById(R.id.negativeButton)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    editDialog.dismiss();
                }
            });
        }
        TextView coinPrice = (TextView) editDialogView.findViewById(R.id.coinPrice);
        TextView coinName = (TextView) editDialogView.findViewById(R.id.coinName);
        TextView editCoinName = (TextView) editDialogView.findViewById(R.id.editCoinName);
        coinPrice.setText("当前价格：" + logsData.get(position).getPrice());
        coinName.setText("【" + coinData.getPayCoinName() + "】");
        editCoinName.setText("【" + coinData.getPayCoinName() + "】");
        final EditText editCoinPrice = (EditText) editDialogView.findViewById(R.id.editCoinPrice);
        ((Button) editDialogView.findViewById(R.id.positiveButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editTask(position, editCoinPrice.getText().toString());
            }
        });
        editDialog.show();
    }

    /**
     * Posts the entry's aid with the typed price. Without profile data the user goes to
     * Function.openPattern and nothing is sent. On a "success" reply the dialog closes and the
     * row's price is updated locally with no refetch; any other reply only shows the server
     * message.
     */
    private void editTask(final int position, final String price) {
        UserProfileData userProfileData = ((MyApplication) getApplication()).getUserProfileData();
        if (userProfileData == null) {
            Function.openPattern(this);
        } else {
            FormBody body = new FormBody.Builder()
                    .add("aid", logsData.get(position).getAid())
                    .add("price", price)
                    .add("subedit", "true")
                    .add("formhash", userProfileData.getVariables().getFormhash())
                    .build();
            Request request = new Request.Builder()
                    .url("https://api.task-site.example/plugin.php?id=yz_coin:func&ac=edit&mobile=2")
                    .post(body)
                    .build();
            HTTP.onRequest(request, new HTTP.OnCallBack() {
                @Override
                public void onError(Call call, IOException e) {
                    Toast.makeText(CoinActivity.this, "网络连接失败！", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(Call call, String response) throws IOException {
                    MessageEntity entity = JSON.parseObject(response, MessageEntity.class);
                    Toast toast = Toast.makeText(CoinActivity.this, entity.getMessagestr(), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    if (entity.getMessageval().equals("success")) {
                        editDialog.dismiss();
                        // The typed text is parsed as an int here, so "25" makes the row show 25.
                        logsData.get(position).setPrice(Integer.valueOf(price));
                        coinAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * Same lazy build as the reprice dialog: the cancel button is bound once, and the confirm
     * listener is rebound per call to carry the current position.
     */
    private void showConfirmDialog(final int position) {
        if (confirmDialog == null) {
            confirmDialogView = View.inflate(this, R.layout.dialog_coin_confirm, null);
            confirmDialog = new AlertDialog.Builder(this)
                    .setView(confirmDialogView)
                    .setCancelable(false)
                    .create();
            ((Button) confirmDialogView.findViewById(R.id.negativeButton)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDialog.dismiss();
                }
            });
        }
        ((Button) confirmDialogView.findViewById(R.id.positiveButton)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmTask(position);
            }
        });
        TextView confirmNum = (TextView) confirmDialogView.findViewById(R.id.confirmNum);
        TextView confirmPrice = (TextView) confirmDialogView.findViewById(R.id.confirmPrice);
        TextView confirmBack = (TextView) confirmDialogView.findViewById(R.id.confirmBack);
        TextView ipoCoinName = (TextView) confirmDialogView.findViewById(R.id.ipoCoinName);
        TextView payCoinName = (TextView) confirmDialogView.findViewById(R.id.payCoinName);
        TextView backCoinName = (TextView) confirmDialogView.findViewById(R.id.backCoinName);

        confirmNum.setText("撤单数量：" + logsData.get(position).getSurplusNum());
        confirmPrice.setText("委托价格：" + logsData.get(position).getPrice());
        // The refund shown is the remaining quantity times the order price, so 3 left at 20 gives
        // 60.
        confirmBack.setText("退回金额：" + logsData.get(position).getSurplusNum() * logsData.get(position).getPrice());
        ipoCoinName.setText("【" + coinData.getIpoCoinName() + "】");
        payCoinName.setText("【" + coinData.getPayCoinName() + "】");
        backCoinName.setText("【" + coinData.getPayCoinName() + "】");
        confirmDialog.show();
    }

    /**
     * Posts a cancel for the entry's aid behind the same login check as editTask. Only a "success"
     * reply closes the dialog and marks the row as ended.
     */
    private void confirmTask(final int position) {
        UserProfileData userProfileData = ((MyApplication) getApplication()).getUserProfileData();
        if (userProfileData == null) {
            Function.openPattern(this);
        } else {
            FormBody body = new FormBody.Builder()
                    .add("aid", logsData.get(position).getAid())
                    .add("subcancel", "true")
                    .add("formhash", userProfileData.getVariables().getFormhash())
                    .build();
            Request request = new Request.Builder()
                    .url("https://api.task-site.example/plugin.php?id=yz_coin:func&ac=cancel&mobile=2")
                    .post(body)
                    .build();
            HTTP.onRequest(request, new HTTP.OnCallBack() {
                @Override
                public void onError(Call call, IOException e) {
                    Toast.makeText(CoinActivity.this, "网络连接失败！", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(Call call, String response) throws IOException {
                    MessageEntity entity = JSON.parseObject(response, MessageEntity.class);
                    Toast toast = Toast.makeText(CoinActivity.this, entity.getMessagestr(), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    if (entity.getMessageval().equals("success")) {
                        confirmDialog.dismiss();
                        // Stores the current time in whole seconds as text, dividing the
                        // millisecond clock by 1000 and dropping the remainder, so 12,345 ms
                        // becomes "12". Since the value is no longer "0", the item click listener
                        // then ignores the row.
                        logsData.get(position).setEndtime(String.valueOf(new Date().getTime() / 1000));
                        coinAdapter.notifyDataSetChanged();
                    }
                }
            });
        }
    }

    /**
     * Fetches the page held in page and parses the reply into coinData, overwriting the previous
     * one, so the header always shows the latest reply. With load true the new logs are appended;
     * otherwise they replace the list.
     */
    private void getData(final boolean load) {
        Request request = new Request.Builder()
                .url("https://api.task-site.example/plugin.php?id=yz_coin:index&mobile=2&page=" + page)
                .build();
        HTTP.onRequest(request, new HTTP.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                if (load) {
                    page--;
                }
                // setAdapter and setData need both coinData and the header view. When no fetch has
                // succeeded yet, only the refresh indicator is stopped; otherwise the list is
                // rebound to the data it already has, which also ends the loading state.
                if (coinData != null) {
                    setAdapter(load);
                } else {
                    coinList.setRefreshComplete();
                }
                Toast.makeText(CoinActivity.this, "网络连接失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String response) throws IOException {
                coinData = JSON.parseObject(response, CoinData.class);
                if (load) {
                    logsData.addAll(coinData.getLogs());
                } else {
                    logsData = coinData.getLogs();
                }
                setAdapter(load);
            }
        });
    }

    /**
     * The first call adds the header, creates the adapter over logsData and ends the refresh
     * state, whatever load says. Later calls pass the current list to updateAdapter and end
     * whichever state matches load. Both paths then refill the header.
     */
    private void setAdapter(boolean load) {
        if (coinAdapter == null) {
            headerView = View.inflate(this, R.layout.list_header_coin, null);
            coinList.addHeaderView(headerView);
            coinAdapter = new CoinAdapter(this, logsData);
            coinList.setAdapter(coinAdapter);
            coinList.setRefreshComplete();
        } else {
            coinAdapter.updateAdapter(logsData);
            if (load) {
                coinList.setLoadComplete();
            } else {
                coinList.setRefreshComplete();
            }
        }
        setData();
    }

    /**
     * Writes the day, low and high prices and rebuilds the buy and sell order rows from coinData.
     * It then rebinds the order form and sets the balance line for the current action.
     */
    private void setData() {
        TextView dayPrice = (TextView) headerView.findViewById(R.id.dayPrice);
        TextView lowPrice = (TextView) headerView.findViewById(R.id.lowPrice);
        TextView highPrice = (TextView) headerView.findViewById(R.id.highPrice);
        highPrice.setText(String.valueOf(coinData.getHighprice()));
        lowPrice.setText(String.valueOf(coinData.getLowprice()));
        dayPrice.setText(String.valueOf(coinData.getDayprice()));

        LinearLayout buyLayout = (LinearLayout) headerView.findViewById(R.id.linearLayoutBuy);
        LinearLayout saleLayout = (LinearLayout) headerView.findViewById(R.id.linearLayoutSell);
        // The rows are cleared before refilling because setData runs after every fetch. Without
        // this, each reload would add a second set of order rows.
        buyLayout.removeAllViews();
        for (int i = 0; i < coinData.getBuy().size(); i++) {
            View inflate = View.inflate(this, R.layout.item_activity_coin_buy, null);
            TextView buyOrder = (TextView) inflate.findViewById(R.id.itemBuyOrder);
            TextView buyPrice = (TextView) inflate.findViewById(R.id.itemBuyPrice);
            TextView buyNum = (TextView) inflate.findViewById(R.id.itemBuyNum);
            // Labels count from 1, so the first row reads as order 1.
            buyOrder.setText("买（" + (i + 1) + "）");
            buyPrice.setText(String.valueOf(coinData.getBuy().get(i).getPrice()));
            buyNum.setText(String.valueOf(coinData.getBuy().get(i).getNum()));
            buyLayout.addView(inflate);
        }

        saleLayout.removeAllViews();
        for (int i = 0; i < coinData.getSale().size(); i++) {
            View inflate = View.inflate(this, R.layout.item_activity_coin_sell, null);
            TextView saleOrder = (TextView) inflate.findViewById(R.id.itemSellOrder);
            TextView salePrice = (TextView) inflate.findViewById(R.id.itemSellPrice);
            TextView saleNum = (TextView) inflate.findViewById(R.id.itemSellNum);
            saleOrder.setText("卖（" + (i + 1) + "）");
            salePrice.setText(String.valueOf(coinData.getSale().get(i).getPrice()));
            saleNum.setText(String.valueOf(coinData.getSale().get(i).getNum()));
            saleLayout.addView(inflate);
        }

        TextView titleBuy = (TextView) headerView.findViewById(R.id.titleBuy);
        TextView titleSell = (TextView) headerView.findViewById(R.id.titleSell);
        titleBuy.setOnClickListener(this);
        titleSell.setOnClickListener(this);

        coinPrice = (EditText) headerView.findViewById(R.id.coinPrice);
        coinNum = (EditText) headerView.findViewById(R.id.coinNum);
        coinBtn = (Button) headerView.findViewById(R.id.coinBtn);
        usableCoin = (TextView) headerView.findViewById(R.id.usableCoin);
        // Each reload resets the price field to the day price and moves focus to the quantity
        // field, replacing any price the user typed.
        coinPrice.setText(String.valueOf(coinData.getDayprice()));
        coinNum.requestFocus();
        if (action == 1) {
            usableCoin.setText("可用" + coinData.getPayCoinName() + "：" + coinData.getPayCoinNum());
        } else {
            usableCoin.setText("可用" + coinData.getIpoCoinName() + "：" + coinData.getIpoCoinNum());
        }
        coinBtn.setOnClickListener(this);

    }

    /**
     * Sends a new buy or sell order. A "login" reply hands over to Function.login without a toast.
     * Any other reply shows the server message, and "success" also triggers a reload.
     */
    private void doAction(Request request) {
        HTTP.onRequest(request, new HTTP.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                Toast.makeText(CoinActivity.this, "网络链接失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String response) throws IOException {
                MessageEntity entity = JSON.parseObject(response, MessageEntity.class);
                if (entity.getMessageval().equals("login")) {
                    Function.login(CoinActivity.this);
                } else {
                    Toast toast = Toast.makeText(CoinActivity.this, entity.getMessagestr(), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    if (entity.getMessageval().equals("success")) {
                        // A placed order changes the list and balances, so the first page is
                        // fetched again as a refresh.
                        page = 1;
                        getData(false);
                    }
                }
            }
        });
    }

    /**
     * Handles the back arrow, the two mode titles and the order button. The title and button cases
     * use fields that setData sets, and those views only exist once setData has run.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.goBack:
                finish();
                break;
            case R.id.titleBuy:
                action = 1;
                // Only the button text, its colour and the balance line change here; the price and
                // quantity fields keep what was typed.
                coinBtn.setText("买入余票");
                coinBtn.setBackgroundColor(Color.parseColor("#03c087"));
                usableCoin.setText("可用" + coinData.getPayCoinName() + "：" + coinData.getPayCoinNum());
                break;
            case R.id.titleSell:
                action = 2;
                coinBtn.setText("卖出余票");
                coinBtn.setBackgroundColor(Color.parseColor("#e76d42"));
                usableCoin.setText("可用" + coinData.getIpoCoinName() + "：" + coinData.getIpoCoinNum());
                break;
            // The two branches post the same quantity, price and form hash fields and differ only
            // in the action path and the submit flag they send.
            case R.id.coinBtn:
                UserProfileData userProfileData = ((MyApplication) getApplication()).getUserProfileData();
                if (userProfileData == null) {
                    Function.openPattern(this);
                } else if (action == 1) {
                    FormBody body = new FormBody.Builder()
                            .add("num", coinNum.getText().toString())
                            .add("price", coinPrice.getText().toString())
                            .add("formhash", userProfileData.getVariables().getFormhash())
                            .add("subapplybuy", "true")
                            .build();
                    Request request = new Request.Builder()
                            .url("https://api.task-site.example/plugin.php?id=yz_coin:func&ac=applybuy&mobile=2")
                            .post(body)
                            .build();
                    doAction(request);
                } else {
                    FormBody body = new FormBody.Builder()
                            .add("num", coinNum.getText().toString())
                            .add("price", coinPrice.getText().toString())
                            .add("formhash", userProfileData.getVariables().getFormhash())
                            .add("subapplysale", "true")
                            .build();
                    Request request = new Request.Builder()
                            .url("https://api.task-site.example/plugin.php?id=yz_coin:func&ac=applysale&mobile=2")
                            .post(body)
                            .build();
                    doAction(request);
                }
                break;
        }
    }
}
