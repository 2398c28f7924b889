/*
 * Shows a mining dashboard loaded from a web API. On each resume it reads the current user from
 * MyApplication and fetches miner data as JSON, which fastjson parses into MinerData and setData
 * binds to the labels, avatar, log list and a countdown. The buttons open a recharge web page, a
 * buy dialog, a collect-income dialog or the coin trading screen. Every action except trading
 * calls Function.openPattern instead when no user is stored. Buy and collect post a form carrying
 * the user's formhash, show the server's message, close their dialog and fetch the data again. A
 * Timer started by setData ticks the countdown once a second and is cancelled in onPause.
 */
package com.telsalia.task.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.squareup.picasso.Picasso;
import com.telsalia.task.R;
import com.telsalia.task.adapter.MinerAdapter;
import com.telsalia.task.base.Function;
import com.telsalia.task.base.HTTP;
import com.telsalia.task.base.MyApplication;
import com.telsalia.task.data.MinerData;
import com.telsalia.task.data.UserData;
import com.telsalia.task.entity.MessageEntity;

import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;

public class MinerActivity extends AppCompatActivity implements View.OnClickListener {

    private RelativeLayout root;

    private ImageView minerImage;
    private TextView minerTitle;
    private TextView minerTime;
    private ImageView userAvatar;
    private TextView username;
    private TextView userCoin;
    private TextView userMiner;
    private TextView getCoin;
    private TextView getMiner;
    private Button getIncome;
    private Button coinTrading;
    private ListView minerList;

    /**
     * Each dialog is built on first use and reused later; its inflated view is kept in the
     * matching field so the text can be refreshed each time it opens.
     */
    private AlertDialog buyMinerDialog;
    private AlertDialog getOutputDialog;

    private View buyMinerView;
    private View getOutputView;

    /**
     * Latest parsed response; it stays null until the first fetch succeeds, and the buy and income
     * handlers show a loading toast while it is null.
     */
    private MinerData minerData;
    /**
     * Re-read on every resume; null means no user, which sends actions to Function.openPattern.
     */
    private UserData userInfo;

    /**
     * Non-null only while a countdown runs; setData creates it at most once, and onPause cancels
     * and clears it.
     */
    private Timer mTimer;
    /**
     * Seconds left on the countdown; copied from getTimer on each load and decremented by
     * AnimTask.
     */
    private int work = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_miner);

        root = findViewById(R.id.root);
        minerImage = findViewById(R.id.minerImage);
        minerTitle = findViewById(R.id.minerTitle);
        minerTime = findViewById(R.id.minerTime);
        userAvatar = findViewById(R.id.userAvatar);
        username = findViewById(R.id.username);
        userCoin = findViewById(R.id.userCoin);
        userMiner = findViewById(R.id.userMiner);
        getCoin = findViewById(R.id.getCoin);
        getMiner = findViewById(R.id.getMiner);
        getIncome = findViewById(R.id.getIncome);
        coinTrading = findViewById(R.id.coinTrading);
        minerList = findViewById(R.id.minerList);

        root.setOnClickListener(this);
        getCoin.setOnClickListener(this);
        getMiner.setOnClickListener(this);
        getIncome.setOnClickListener(this);
        coinTrading.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // This read is followed by a fresh fetch, so returning from the recharge or trading
        // screens shows current values.
        userInfo = ((MyApplication) getApplication()).getUserData();
        getData();
    }

    /**
     * Issues a GET through HTTP.onRequest; a failure shows a network toast, and success parses the
     * body into minerData and binds it. Completed buy and collect actions call it again.
     */
    private void getData() {
        Request request = new Request.Builder().url("https://www.site.example/plugin.php?id=yz_miner:index&api=1&mobile=2").build();
        HTTP.onRequest(request, new HTTP.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                Toast.makeText(MinerActivity.this, "网络连接失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String response) throws IOException {
                minerData = JSON.parseObject(response, MinerData.class);
                setData();
            }
        });
    }

    private void setData() {
        if (minerData != null) {
            // The avatar address is built from the uid, and Picasso loads the image into the
            // ImageView asynchronously.
            Picasso.with(this).load("https://www.site.example/plugin.php?id=yz_base:avatar&size=middle&api=1&mobile=2&uid=" + minerData.getUid()).into(userAvatar);
            minerTitle.setText(minerData.getPluginName());
            username.setText("用 户 名：" + minerData.getUsername());
            userCoin.setText(minerData.getCoinNameDefine() + "：" + minerData.getCoin());
            userMiner.setText(minerData.getMinerNameDefine() + "：" + minerData.getMiner());
            getCoin.setText("充值" + minerData.getCoinName());
            getMiner.setText("购买" + minerData.getMinerName());
            getIncome.setText("领取收益（ " + minerData.getOutputNum() + " ）");
            coinTrading.setText(minerData.getCashName() + "交易");

            // Reset from the server on every load, so a timer that is already running continues
            // from the new value and is not restarted.
            work = minerData.getTimer();
            // With uid "0" the countdown is hidden and no timer is started. Otherwise a one-second
            // timer is created only if none exists, so repeated loads do not stack timers.
            if (minerData.getUid().equals("0")) {
                minerTime.setVisibility(View.GONE);
            } else {
                minerTime.setVisibility(View.VISIBLE);
                if (mTimer == null) {
                    mTimer = new Timer();
                    mTimer.schedule(new AnimTask(), 0, 1000);
                }
            }
            // A new adapter on each load replaces the whole log list.
            minerList.setAdapter(new MinerAdapter(this, minerData.getLog()));
        }
    }

    /**
     * The quantity is sent exactly as typed, with no parsing on the client, together with the
     * subbuy flag and the user's formhash.
     */
    private void buyAction(final String num) {
        if (userInfo == null) {
            Function.openPattern(this);
        } else {
            FormBody requestBody = new FormBody.Builder()
                    .add("num", num)
                    .add("subbuy", "true")
                    .add("formhash", userInfo.getVariables().getFormhash())
                    .build();
            Request request = new Request.Builder().url("https://www.site.example/plugin.php?id=yz_miner:func&ac=buy&api=1&mobile=2").post(requestBody).build();
            HTTP.onRequest(request, new HTTP.OnCallBack() {
                @Override
                public void onError(Call call, IOException e) {
                    Toast.makeText(MinerActivity.this, "网络连接失败！", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(Call call, String response) throws IOException {
                    MessageEntity data = JSON.parseObject(response, MessageEntity.class);
                    Toast toast = Toast.makeText(MinerActivity.this, data.getMessagestr(), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    // This is reached only from the buy dialog's confirm button, so buyMinerDialog
                    // already exists. Fetching again updates the counts shown.
                    buyMinerDialog.dismiss();
                    getData();
                }
            });
        }
    }

    /**
     * Posts the suboutput flag and formhash to collect income, then shows the server message,
     * closes the income dialog and fetches again.
     */
    private void outputAction() {
        if (userInfo == null) {
            Function.openPattern(this);
        } else {
            FormBody requestBody = new FormBody.Builder()
                    .add("suboutput", "true")
                    .add("formhash", userInfo.getVariables().getFormhash())
                    .build();
            Request request = new Request.Builder().url("https://www.site.example/plugin.php?id=yz_miner:func&ac=get&api=1&mobile=2").post(requestBody).build();
            HTTP.onRequest(request, new HTTP.OnCallBack() {
                @Override
                public void onError(Call call, IOException e) {
                    Toast.makeText(MinerActivity.this, "网络连接失败！", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(Call call, String response) throws IOException {
                    MessageEntity data = JSON.parseObject(response, MessageEntity.class);
                    Toast toast = Toast.makeText(MinerActivity.this, data.getMessagestr(), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    getOutputDialog.dismiss();
                    getData();
                }
            });
        }

    }

    @Override
    public void onClick(View view) {
        // Dispatches on view id; ids without a case, such as the root layout, do nothing.
        switch (view.getId()) {
            case R.id.getCoin:
                if (userInfo == null) {
                    Function.openPattern(this);
                } else {
                    Intent intent = new Intent(MinerActivity.this, WebBrowserActivity.class);
                    // The two extras carry a type tag and the page address for WebBrowserActivity.
                    intent.putExtra("browseType", "Recharge");
                    intent.putExtra("browseAddress", "https://www.site.example/plugin.php?id=yz_base:index&ac=recharge&api=1&mobile=2");
                    startActivity(intent);
                }
                break;
            case R.id.getMiner:
                if (userInfo == null) {
                    Function.openPattern(MinerActivity.this);
                } else {
                    if (minerData != null) {
                        // Compared as a string, so only the exact text "0" allows the buy dialog;
                        // any other value shows the collect-first toast.
                        if (minerData.getOutputNum().equals("0")) {
                            if (buyMinerDialog == null) {
                                buyMinerView = View.inflate(MinerActivity.this, R.layout.dialog_miner_buy, null);
                                buyMinerDialog = new AlertDialog.Builder(MinerActivity.this).
                                        setView(buyMinerView).setCancelable(false).create();
                                final EditText minerEdit = buyMinerView.findViewById(R.id.minerEdit);
                                Button negativeButton = buyMinerView.findViewById(R.id.negativeButton);
                                Button positiveButton = buyMinerView.findViewById(R.id.positiveButton);

                                negativeButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        buyMinerDialog.dismiss();
                                    }
                                });

                                positiveButton.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        buyAction(minerEdit.getText().toString());
                                    }
                                });

                                TextView buyMinerTitle = buyMinerView.findViewById(R.id.buyMiner);
                                TextView buyTips = buyMinerView.findViewById(R.id.buyTips);

                                // The title and price tips are set once here, from the data at the
                                // time the dialog is first built.
                                buyMinerTitle.setText("购买" + minerData.getMinerName());
                                buyTips.setText("1. 购买" + minerData.getMinerName() + "！当前价格：" + minerData.getMinerPrice() +
                                        minerData.getCoinName() + " = 1" + minerData.getMinerName() + "。\n\n2. 您可随时购买" +
                                        minerData.getMinerName() + "，帮您开采更多的财富。");
                            }
                            // Balances are rewritten every time the dialog opens, so they follow
                            // the latest load.
                            TextView numTips = buyMinerView.findViewById(R.id.numTips);
                            numTips.setText(minerData.getMinerName() + "：" + minerData.getMiner() +
                                    "；" + minerData.getCoinName() + "：" + minerData.getCoin());
                            buyMinerDialog.show();
                        } else {
                            Toast toast = Toast.makeText(MinerActivity.this, "有收益未领取，购买前先领取收益！", Toast.LENGTH_SHORT);
                            toast.setGravity(Gravity.CENTER, 0, 0);
                            toast.show();
                        }
                    } else {
                        Toast.makeText(MinerActivity.this, "数据获取中...", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.getIncome:
                if (userInfo == null) {
                    Function.openPattern(this);
                } else {
                    if (minerData != null) {
                        // Built once like the buy dialog, but this one does not check for pending
                        // income first.
                        if (getOutputDialog == null) {
                            getOutputView = View.inflate(MinerActivity.this, R.layout.dialog_miner_output, null);
                            getOutputDialog = new AlertDialog.Builder(MinerActivity.this).
                                    setView(getOutputView).setCancelable(false).create();
                            Button negativeButton = getOutputView.findViewById(R.id.negativeButton);
                            Button positiveButton = getOutputView.findViewById(R.id.positiveButton);

                            negativeButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    getOutputDialog.dismiss();
                                }
                            });

                            positiveButton.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View view) {
                                    outputAction();
                                }
                            });
                        }
                        // The income breakdown is rebuilt on every open from the latest minerData.
                        TextView numTips = getOutputView.findViewById(R.id.outputTips);
                        numTips.setText("您当前可领收益 " + minerData.getOutputNum() + "\n\n包括 " +
                                minerData.getOutputCash() + " " + minerData.getCashName() + "和 " +
                                minerData.getOutputCoin() + " " + minerData.getCoinName() + "。");
                        getOutputDialog.show();
                    } else {
                        Toast.makeText(MinerActivity.this, "数据获取中...", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.coinTrading:
                // Trading opens without a user check.
                startActivity(new Intent(MinerActivity.this, CoinActivity.class));
                break;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();

        // A cancelled Timer cannot be rescheduled, so the field is cleared and the next setData
        // after a resume creates a new one.
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Runs on the Timer's background thread and posts label changes to the UI thread with
     * runOnUiThread.
     */
    private class AnimTask extends TimerTask {
        @Override
        public void run() {
            if (minerData != null) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // At zero the label changes to the full message only when the miner count
                        // is not "0"; otherwise it keeps its last text.
                        if (work == 0) {
                            if (!minerData.getMiner().equals("0")) {
                                minerTime.setText("收益已满！");
                            }
                        } else {
                            // Example: work 3725 gives 3725/3600 = 1 hour, (3725/60)%60 = 62%60 =
                            // 2 minutes, and 3725%60 = 5 seconds.
                            minerTime.setText("（ " + (work / 3600) + "时" + ((work / 60) % 60) + "分" + (work % 60) + "秒 ）挖矿中");
                            // Decremented after display, so the countdown stops at zero and never
                            // goes negative.
                            work--;
                        }
                    }
                });
            }

        }
    }
}
