/*
 * Screen for requesting a withdrawal of the user's balance. Fee settings arrive as JSON in the
 * launching intent and the two balances arrive as string extras; the screen shows the amount left
 * after fees for each balance. The form data is sent only after the user picks a payout mode in a
 * dialog. onCreate fills the static text and the fee figures. onResume reloads the cached profile
 * and enables the confirm button. A successful response then fires a second, fire-and-forget
 * request and shows a dialog that leads to the withdrawal history screen.
 */
package com.telsalia.task.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.telsalia.task.R;
import com.telsalia.task.base.Function;
import com.telsalia.task.base.HTTP;
import com.telsalia.task.base.MyApplication;
import com.telsalia.task.data.BankVarData;
import com.telsalia.task.data.UserProfileData;
import com.telsalia.task.entity.MessageEntity;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;

/**
 * Receives clicks for the back icon, the history link in the title bar, the confirm button and the
 * incomplete-profile banner, and routes them through the single onClick switch below.
 */
public class BankExtractActivity extends AppCompatActivity implements View.OnClickListener {

    private TextView baoCoin;
    private TextView mAccount;
    private LinearLayout passwordBox;
    private TextView describeTwo;
    private EditText extractMoney;
    private EditText extractPassword;
    private Button btnConfirm;

    /**
     * Fee and display settings parsed from the "bankVar" intent extra; this field stays null if
     * that extra does not parse to an object.
     */
    private BankVarData bankVar;
    /**
     * Profile read from the application object, refreshed on every resume, and used for the
     * formhash and the payout account fields.
     */
    private UserProfileData userInfo;

    /**
     * Built lazily on first use and then reused, so the payout-mode listeners are attached only
     * once.
     */
    private AlertDialog extractDialog;
    /**
     * Holds "true" when the recharge-balance option is selected and "false" for the cash option;
     * it is sent as the vipExtract form field.
     */
    private String vipExtract;

    private AlertDialog confirmDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_extract);

        baoCoin = (TextView) findViewById(R.id.baoCoin);
        mAccount = (TextView) findViewById(R.id.mAccount);
        passwordBox = (LinearLayout) findViewById(R.id.passwordBox);
        describeTwo = (TextView) findViewById(R.id.describeTwo);
        extractMoney = (EditText) findViewById(R.id.extractMoney);
        extractPassword = (EditText) findViewById(R.id.extractPassword);
        btnConfirm = (Button) findViewById(R.id.btnConfirm);

        TextView titleName = (TextView) findViewById(R.id.titleName);
        titleName.setText("申请提现");
        titleName.setGravity(Gravity.LEFT);

        TextView titleMore = (TextView) findViewById(R.id.titleMore);
        titleMore.setText("提现记录");
        titleMore.setVisibility(View.VISIBLE);
        titleMore.setOnClickListener(this);

        ImageView goBack = (ImageView) findViewById(R.id.goBack);
        goBack.setOnClickListener(this);

        TextView cashCoin = (TextView) findViewById(R.id.cashCoin);
        TextView describeOne = (TextView) findViewById(R.id.describeOne);
        TextView describeThree = (TextView) findViewById(R.id.describeThree);
        TextView describeFour = (TextView) findViewById(R.id.describeFour);

        // The settings travel between screens as a JSON string and are rebuilt here with fastjson.
        String jsonBankVar = getIntent().getStringExtra("bankVar");
        bankVar = JSON.parseObject(jsonBankVar, BankVarData.class);

        if (bankVar != null) {
            // A coin_transform of "1" relabels the first balance for settlement in cash.
            if (bankVar.getCoin_transform().equals("1")) {
                baoCoin.setText("现金到账");
            }

            // An extract_password of "0" hides the password row; the request then carries whatever
            // the hidden field holds, normally an empty string.
            if (bankVar.getExtract_password().equals("0")) {
                passwordBox.setVisibility(View.GONE);
            }

            extractMoney.setHint("请输入提现金额（" + bankVar.getExtract_zone() + "元起提）");
            cashCoin.setText(bankVar.getCash_name());
            describeOne.setText("提现说明（25元以下 秒到，每天可以提现 1次）");
            // The non-VIP rate is derived by doubling the task tax, so an extract_task_tax of "5"
            // reads as 10% for normal users and 5% for VIPs.
            describeThree.setText("充值余额（手续费" + (Integer.valueOf(bankVar.getExtract_task_tax()) * 2) + "%，VIP会员 " + bankVar.getExtract_task_tax() + "%）");
            describeFour.setText("现金余额（手续费 " + bankVar.getExtract_tax() + "%，VIP会员 免费）");
        }

        MyApplication app = (MyApplication) getApplication();
        userInfo = app.getUserProfileData();

        RadioGroup extractGroup = (RadioGroup) findViewById(R.id.extractGroup);
        RadioButton extractCoin = (RadioButton) findViewById(R.id.extractCoin);
        RadioButton extractCash = (RadioButton) findViewById(R.id.extractCash);

        // Both balances are passed as decimal strings and parsed to float before fees are taken
        // off.
        float coinMoney = Float.valueOf(getIntent().getStringExtra("coinMoney"));
        float cashMoney = Float.valueOf(getIntent().getStringExtra("cashMoney"));

        // fees: VIP users (avatarstatus "1") pay the single task tax, others pay double
        boolean isVip = userInfo != null && userInfo.getVariables().getSpace().get(0).getAvatarstatus().equals("1");
        // Missing settings fall back to a zero rate, so both balances are shown in full.
        int extractTax = bankVar != null ? Integer.valueOf(bankVar.getExtract_tax()) : 0;
        int taskTax = bankVar != null ? Integer.valueOf(bankVar.getExtract_task_tax()) : 0;
        // The cash fee applies only to non-VIPs: with extract_tax 3 and a cash balance of 50, the
        // fee is 1.5 and 48.50 is shown, while a VIP sees 50.00.
        float exCash = isVip ? 0 : extractTax * cashMoney / 100;
        // With a task tax of 5 and a coin balance of 100, a VIP keeps 100 - 5 = 95 and a non-VIP
        // keeps 100 - 10 = 90.
        float exCoin = coinMoney - (isVip ?
                taskTax * coinMoney / 100
                : taskTax * coinMoney / 100 * 2);

        cashMoney -= exCash;
        // The cash figure is clamped at zero so the label never shows a negative amount.
        if (cashMoney < 0) cashMoney = 0;

        // The coin figure goes negative when the fee exceeds the balance, for example a non-VIP
        // task tax of 60 on 100 gives 100 - 120 = -20. That case is shown as 0.00 without changing
        // exCoin.
        if (exCoin < 0) extractCoin.setText("充值余额  可提（" + String.format("%.2f", 0.0F) + "元）");
        else extractCoin.setText("充值余额  可提（" + String.format("%.2f", exCoin) + "元）");

        extractCash.setText("现金余额  可提（" + String.format("%.2f", cashMoney) + "元）");

        // The listener is attached before the default selection below, so that selection gives
        // vipExtract its first value.
        extractGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                switch (checkedId) {
                    case R.id.extractCoin:
                        vipExtract = "true";
                        Log.d("tag", "onCheckedChanged: vipExtract" + vipExtract);
                        break;
                    case R.id.extractCash:
                        vipExtract = "false";
                        Log.d("tag", "onCheckedChanged: vipExtract" + vipExtract);
                        break;
                }
            }
        });

        // Makes the recharge balance the default choice.
        extractCoin.setChecked(true);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every return to the screen, so edits made on the profile screen reach the banner
        // and the name hint here.
        setData();
    }

    /**
     * Fills the account banner and the name hint from the cached profile. The confirm button gets
     * its listener only here and only when a profile exists, so without one tapping it does
     * nothing.
     */
    private void setData() {
        MyApplication app = (MyApplication) getApplication();
        userInfo = app.getUserProfileData();

        if (userInfo == null) {
            Function.openPattern(this);
        } else {
            String alipay = userInfo.getVariables().getSpace().get(0).getAlipay();
            String realname = userInfo.getVariables().getSpace().get(0).getRealname();
            String mobile = userInfo.getVariables().getSpace().get(0).getMobile();
            String qq = userInfo.getVariables().getSpace().get(0).getQq();

            // When any of the four payout fields is empty the banner becomes visible and
            // clickable, leading to the profile screen through onClick.
            if (alipay.isEmpty() || realname.isEmpty() || mobile.isEmpty() || qq.isEmpty()) {
                mAccount.setVisibility(View.VISIBLE);
                mAccount.setText("请先完善提现资料！");
                mAccount.setOnClickListener(this);
            } else mAccount.setVisibility(View.GONE);

            // The required account-holder name is shown only when a real name is on file.
            if (!realname.isEmpty()) {
                describeTwo.setVisibility(View.VISIBLE);
                describeTwo.setText("帐户姓名（必须为：" + realname + "，并且已实名认证）");
            }

            btnConfirm.setOnClickListener(this);
        }
    }

    /**
     * Reuses the recharge dialog layout with its amount field hidden. The dialog cannot be
     * cancelled, so only the close icon or a successful request dismisses it.
     */
    private void showExtractDialog() {
        if (extractDialog == null) {
            View view = View.inflate(this, R.layout.dialog_recharge, null);

            TextView dialogTitle = (TextView) view.findViewById(R.id.dialogTitle);
            EditText rechargeMoney = (EditText) view.findViewById(R.id.rechargeMoney);
            ImageView negativeButton = (ImageView) view.findViewById(R.id.negativeButton);
            ImageView modeWeChat = (ImageView) view.findViewById(R.id.modeWeChat);
            ImageView modeAliPay = (ImageView) view.findViewById(R.id.modeAliPay);
            TextView rechargeTips = (TextView) view.findViewById(R.id.rechargeTips);

            dialogTitle.setText("提现方式");
            rechargeMoney.setVisibility(View.GONE);

            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    extractDialog.dismiss();
                }
            });

            modeWeChat.setImageResource(R.drawable.pay_wechat_out);
            modeWeChat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Platform code "2" here and "1" below are passed to doExtract and later
                    // select the endpoint in autoExtract.
                    doExtract("2");
                }
            });

            modeAliPay.setImageResource(R.drawable.pay_alipay_out);
            modeAliPay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    doExtract("1");
                }
            });

            rechargeTips.setText("24小时内到账，请耐心等待。");

            extractDialog = new AlertDialog.Builder(this)
                    .setView(view)
                    .setCancelable(false)
                    .create();
        }
        extractDialog.show();
    }

    /**
     * Posts the amount, password and selected balance type from the main form, along with the
     * platform code and the profile's formhash. The server's messageval decides what follows:
     * success, a login prompt, or a redirect plus a message.
     */
    private void doExtract(final String platform) {
        if (userInfo == null) {
            Function.openPattern(this);
        } else {
            FormBody body = new FormBody.Builder()
                    .add("platform", platform)
                    .add("vipExtract", vipExtract)
                    .add("money", extractMoney.getText().toString())
                    .add("password", extractPassword.getText().toString())
                    .add("formhash", userInfo.getVariables().getFormhash())
                    .add("subtx", "true")
                    .build();
            HTTP.onRequest(new Request.Builder()
                    .url("https://api.taskapp.example/plugin.php?id=yz_bank:index&ac=txing&mobile=2")
                    .post(body)
                    .build(), new HTTP.OnCallBack() {
                @Override
                public void onError(Call call, IOException e) {
                    Toast.makeText(BankExtractActivity.this, "网络链接失败！", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(Call call, String s) throws IOException {
                    Log.d("tag", "onSuccess: " + s);
                    MessageEntity messageEntity = JSON.parseObject(s, MessageEntity.class);

                    if (messageEntity != null) {

                        switch (messageEntity.getMessageval()) {
                            case "success":
                                // On success the follow-up request is started with the same
                                // platform code before the payout dialog closes and the success
                                // dialog opens.
                                autoExtract(platform);
                                extractDialog.dismiss();
                                showConfirmDialog();
                                break;
                            case "login":
                                Function.login(BankExtractActivity.this);
                                break;
                            default:
                                // The codes "credit", "openid" and "newUser" each open a screen
                                // where the user can act, and the server message is still shown as
                                // a toast afterwards. Any other code only shows the toast.
                                if (messageEntity.getMessageval().equals("credit")) {
                                    startActivity(new Intent(BankExtractActivity.this, UserGroupActivity.class));
                                } else if (messageEntity.getMessageval().equals("openid")) {
                                    startActivity(new Intent(BankExtractActivity.this, UserProfileActivity.class));
                                } else if (messageEntity.getMessageval().equals("newUser")) {
                                    startActivity(new Intent(BankExtractActivity.this, NewUserActivity.class));
                                }

                                Toast toast = Toast.makeText(BankExtractActivity.this, messageEntity.getMessagestr(), Toast.LENGTH_LONG);
                                toast.setGravity(Gravity.CENTER, 0, 0);
                                toast.show();
                        }
                    }
                }
            });
        }
    }

    /**
     * Sends a second request carrying only the formhash and subAuto. Platform "2" selects the
     * first endpoint and any other value the second. Both callbacks are empty, so the outcome of
     * this request is never shown to the user.
     */
    private void autoExtract(String platform) {
        if (userInfo == null) {
            Function.openPattern(this);
        } else {
            String url;
            if (platform.equals("2")) {
                url = "https://api.taskapp.example/plugin.php?id=yz_base:wxpay&ac=pay&mobile=2";
            } else {
                url = "https://api.taskapp.example/plugin.php?id=yz_base:alipay&ac=pay&mobile=2";
            }

            FormBody body = new FormBody.Builder()
                    .add("formhash", userInfo.getVariables().getFormhash())
                    .add("subAuto", "true")
                    .build();
            HTTP.onRequest(new Request.Builder()
                    .url(url)
                    .post(body)
                    .build(), new HTTP.OnCallBack() {
                @Override
                public void onError(Call call, IOException e) {

                }

                @Override
                public void onSuccess(Call call, String s) throws IOException {

                }
            });
        }
    }

    /**
     * Built once and not cancellable. Its only visible button opens the withdrawal history and
     * finishes this screen, so Back does not return to the submitted form.
     */
    private void showConfirmDialog() {
        if (confirmDialog == null) {
            View view = View.inflate(this, R.layout.common_dialog_confirm, null);

            TextView negativeButton = (TextView) view.findViewById(R.id.negativeButton);
            TextView positiveButton = (TextView) view.findViewById(R.id.positiveButton);

            negativeButton.setVisibility(View.GONE);
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(BankExtractActivity.this, BankExtractLogActivity.class);
                    startActivity(intent);
                    confirmDialog.dismiss();
                    finish();
                }
            });

            LinearLayout payTips = (LinearLayout) view.findViewById(R.id.payTips);
            payTips.setVisibility(View.GONE);

            TextView dialogTitle = (TextView) view.findViewById(R.id.dialogTitle);
            TextView dialogContent = (TextView) view.findViewById(R.id.dialogContent);

            dialogTitle.setText("友情提示");
            dialogContent.setText("恭喜您，提现成功\n\n24小时内到账，请耐心等待");

            confirmDialog = new AlertDialog.Builder(this)
                    .setView(view)
                    .setCancelable(false)
                    .create();
        }
        confirmDialog.show();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.goBack:
                finish();
                break;
            case R.id.btnConfirm:
                showExtractDialog();
                break;
            // This id receives clicks only after setData has found missing payout fields and
            // attached the listener.
            case R.id.mAccount:
                if (userInfo == null) {
                    Function.openPattern(this);
                } else {
                    Intent toProfile = new Intent(BankExtractActivity.this, UserProfileActivity.class);
                    startActivity(toProfile);
                }
                break;
            case R.id.titleMore:
                Intent intent = new Intent(this, BankExtractLogActivity.class);
                startActivity(intent);
                break;
        }
    }
}
