/*
 * Shows a savings-account screen. It fetches the account record once on creation, shows the
 * account text and total earnings, and lets the user deposit or withdraw through two reusable
 * dialogs. getJsonData fills intentStr, bankBao and cashCoinStr from the server response. onClick
 * refuses every action until bankBao is set, then either opens BaoLogActivity with the raw JSON or
 * shows a dialog. The dialogs call doAction, which posts the typed amount with the profile's form
 * hash; when the reply's messageval is success it calls getJsonData again so the labels and the
 * cash figure refresh.
 */
package com.telsalia.task.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.telsalia.task.R;
import com.telsalia.task.base.Function;
import com.telsalia.task.base.HTTP;
import com.telsalia.task.base.MyApplication;
import com.telsalia.task.data.BankBaoData;
import com.telsalia.task.data.UserProfileData;
import com.telsalia.task.entity.MessageEntity;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;

public class BaoActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView baoAccount;
    private TextView baoSum;

    /**
     * Raw JSON of the last successful fetch, kept so BaoLogActivity can parse the same record
     * instead of fetching its first page again.
     */
    private String intentStr;
    /**
     * Null until the first response parses; onClick uses it as the only data-loaded check.
     */
    private BankBaoData bankBao;
    /**
     * Cash-coin figure shown in both dialogs; each successful fetch replaces it.
     */
    private String cashCoinStr;

    /**
     * Each dialog is built on first use and then reused, so its views and listeners survive
     * between openings.
     */
    private AlertDialog mDialogIn;
    private AlertDialog mDialogOut;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bao);

        TextView titleName = (TextView) findViewById(R.id.titleName);
        titleName.setText("余 钱 宝");
        ImageView imgBack = (ImageView) findViewById(R.id.goBack);
        imgBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        baoAccount = (TextView) findViewById(R.id.baoAccount);
        baoSum = (TextView) findViewById(R.id.baoSum);

        LinearLayout dayWeal = (LinearLayout) findViewById(R.id.dayWeal);
        LinearLayout dayIncome = (LinearLayout) findViewById(R.id.dayIncome);
        LinearLayout btnDialogIn = (LinearLayout) findViewById(R.id.btnDialogIn);
        LinearLayout btnDialogOut = (LinearLayout) findViewById(R.id.btnDialogOut);

        dayWeal.setOnClickListener(this);
        dayIncome.setOnClickListener(this);
        btnDialogIn.setOnClickListener(this);
        btnDialogOut.setOnClickListener(this);

        // The only automatic fetch; until it succeeds every button just shows a loading toast.
        getJsonData();
    }

    private void getJsonData() {
        // Requests the log endpoint with an empty page parameter; the one response carries both
        // the summary shown here and the log list that BaoLogActivity later reads from intentStr.
        Request request = new Request.Builder().url("https://api.sample.example/plugin.php?id=yz_bank:index&ac=yzb&m=log&mobile=2&page=").build();
        HTTP.onRequest(request, new HTTP.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                // On failure the fields keep their previous values, so after a failed first fetch
                // bankBao stays null and nothing retries on its own.
                Toast.makeText(BaoActivity.this, "网络链接失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String response) throws IOException {
                // Stored before parsing so that intentStr and bankBao always describe the same
                // response.
                intentStr = response;
                bankBao = JSON.parseObject(intentStr, BankBaoData.class);
                cashCoinStr = bankBao.getCashcoin();
                baoAccount.setText(bankBao.getAccount());
                baoSum.setText("累计获得收益：" + bankBao.getSum() + " 余钱");
            }
        });
    }

    @Override
    public void onClick(View v) {
        // After a later failed refresh the old bankBao and intentStr are still used here.
        if (bankBao != null) {
            switch (v.getId()) {
                case R.id.dayWeal:
                    Toast.makeText(this, "近期上线，感谢支持！", Toast.LENGTH_SHORT).show();
                    break;
                case R.id.dayIncome:
                    Intent intent = new Intent(BaoActivity.this, BaoLogActivity.class);
                    // Passes the whole cached response, so the log screen opens with its first
                    // page already present.
                    intent.putExtra("json", intentStr);
                    startActivity(intent);
                    break;
                case R.id.btnDialogIn:
                    showDialog("in");
                    break;
                case R.id.btnDialogOut:
                    showDialog("out");
                    break;
            }
        } else {
            Toast.makeText(this, "数据请求中...", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * window is either "in" or "out"; any other value takes the withdraw branch. The final window
     * value is captured by the positive-button listener and tells doAction which endpoint and
     * dialog to use.
     */
    private void showDialog(final String window) {
        if (window.equals("in")) {
            if (mDialogIn == null) {
                View view = View.inflate(BaoActivity.this, R.layout.dialog_bao_in, null);
                // Not cancelable, so the dialog closes only through the negative button or a reply
                // handled in doAction.
                mDialogIn = new AlertDialog.Builder(BaoActivity.this).setView(view).setCancelable(false).create();

                final EditText baoEdit = (EditText) view.findViewById(R.id.baoEdit);
                TextView cashCoin = (TextView) view.findViewById(R.id.cashCoin);
                Button negativeButton = (Button) view.findViewById(R.id.negativeButton);
                Button positiveButton = (Button) view.findViewById(R.id.positiveButton);

                negativeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDialogIn.dismiss();
                    }
                });
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        doAction(baoEdit.getText().toString(), window);
                    }
                });
            }
            // The cash text and hint are looked up through the dialog after show() and set again
            // on every opening, which keeps them in step with the latest cashCoinStr.
            mDialogIn.show();
            ((TextView) mDialogIn.findViewById(R.id.cashCoin)).setText(cashCoinStr);
            ((EditText) mDialogIn.findViewById(R.id.baoEdit)).setHint("请输入存入金额（" + cashCoinStr + "）");
        } else {
            if (mDialogOut == null) {
                View view = View.inflate(BaoActivity.this, R.layout.dialog_bao_out, null);
                mDialogOut = new AlertDialog.Builder(BaoActivity.this).setView(view).setCancelable(false).create();

                final EditText baoEdit = (EditText) view.findViewById(R.id.baoEdit);
                TextView cashCoin = (TextView) view.findViewById(R.id.cashCoin);
                Button negativeButton = (Button) view.findViewById(R.id.negativeButton);
                Button positiveButton = (Button) view.findViewById(R.id.positiveButton);

                negativeButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mDialogOut.dismiss();
                    }
                });
                positiveButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        doAction(baoEdit.getText().toString(), window);
                    }
                });
                // Unlike the deposit dialog, the withdraw hint is fixed and set only once when the
                // dialog is built; only the cash-coin text is refreshed on each show.
                baoEdit.setHint("请输入取出金额（余钱宝）");
            }
            mDialogOut.show();
            ((TextView) mDialogOut.findViewById(R.id.cashCoin)).setText(cashCoinStr);
        }
    }

    /**
     * newMoney is sent exactly as typed, with no local check; the server's message decides the
     * outcome.
     */
    private void doAction(String newMoney, final String type) {
        UserProfileData userProfile = ((MyApplication) getApplication()).getUserProfileData();
        if (userProfile == null) {
            // Without a stored user profile no request is sent; control goes to
            // Function.openPattern and the dialog stays open.
            Function.openPattern(BaoActivity.this);
        } else {
            String doAcUrl = null;
            if (type.equals("in")) {
                doAcUrl = "https://api.sample.example/plugin.php?id=yz_bank:index&ac=yzb&m=in&mobile=2";
            } else {
                doAcUrl = "https://api.sample.example/plugin.php?id=yz_bank:index&ac=yzb&m=out&mobile=2";
            }
            // formhash is read from the cached profile, which is why the request can only be built
            // once a profile exists.
            FormBody formBody = new FormBody.Builder()
                    .add("money", newMoney)
                    .add("subyzb", "true")
                    .add("formhash", userProfile.getVariables().getFormhash())
                    .build();
            Request request = new Request.Builder().url(doAcUrl).post(formBody).build();
            HTTP.onRequest(request, new HTTP.OnCallBack() {
                @Override
                public void onError(Call call, IOException e) {
                    Toast.makeText(BaoActivity.this, "网络链接失败！", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(Call call, String response) throws IOException {
                    MessageEntity message = JSON.parseObject(response, MessageEntity.class);
                    // The server's message text is shown centred whatever the outcome.
                    Toast toast = Toast.makeText(BaoActivity.this, message.getMessagestr(), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    // The matching dialog is dismissed on any parsed reply, success or not, and
                    // the typed text stays in the reused EditText.
                    if (type.equals("in")) {
                        mDialogIn.dismiss();
                    } else {
                        mDialogOut.dismiss();
                    }
                    // Only a success value triggers a refetch, which updates the labels, intentStr
                    // and cashCoinStr for the next dialog.
                    if (message.getMessageval().equals("success")) {
                        getJsonData();
                    }
                }
            });
        }
    }

}
