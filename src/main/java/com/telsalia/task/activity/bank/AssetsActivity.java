/*
 * Shows the user's account assets and runs the recharge, withdrawal and balance-transfer flows.
 * Each onResume fetches the bank settings and keeps both the raw JSON text, which is handed to the
 * withdrawal screen, and the parsed AssetsData, then rebuilds the asset list from its coin
 * entries. Clicks go through onClick. The recharge dialog's pay-mode buttons call attemptNext,
 * which checks the amount and sends it to a WeChat order, an in-app Alipay order or a web recharge
 * page. In-app Alipay results come back from a worker thread through MyHandler, and a successful
 * transfer re-fetches the settings so the balances refresh.
 */
package com.telsalia.task.activity.bank;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.InputType;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.constants.Build;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.telsalia.task.R;
import com.telsalia.task.activity.BankExtractLogActivity;
import com.telsalia.task.activity.WebBrowserActivity;
import com.telsalia.task.base.ApiError;
import com.telsalia.task.base.ApiUtils;
import com.telsalia.task.base.Function;
import com.telsalia.task.base.Jump;
import com.telsalia.task.base.MyApplication;
import com.telsalia.task.data.UserProfileData;
import com.telsalia.task.data.WeChatData;
import com.telsalia.task.entity.MsgBean;
import com.telsalia.task.entity.PayResult;
import com.telsalia.task.view.CommonToolbar;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * Acts as the shared click listener for the contact text, recharge, withdrawal, withdrawal-log,
 * transfer and deposit views registered in onCreate.
 */
public class AssetsActivity extends AppCompatActivity implements View.OnClickListener {

    private MyApplication mApp;
    private UserProfileData userProfile;
    /**
     * Created and registered in onCreate, then used to check WeChat's install state and API level
     * and to send the payment request.
     */
    private IWXAPI api;//微信

    private LinearLayout linearLayoutAssets;//账户资产列表容器
    private TextView allMoney;//第一个资产金额
    private TextView allName;//第一个资产名称
    private TextView contacts;//文字联系

    /**
     * Raw text of the last settings response. It stays null until a fetch succeeds, and the
     * withdrawal button waits for it.
     */
    private String bankVarsJson;

    /**
     * Parsed settings, null until a fetch parses. The recharge button checks it before building
     * the dialog, and it is replaced on every resume and after a transfer.
     */
    private AssetsData bankVars;

    private LinearLayout assetsTransfer;//点击转换
    private LinearLayout assetsDeposit;//点击存单

    /**
     * Layout of the transfer dialog, inflated once together with transferDialog and reused on
     * every later open.
     */
    private View dialogView;//对话框布局

    private AlertDialog transferDialog;//转换对话框
    private AlertDialog rechargeDialog;//充值对话框

    /**
     * Stored as msg.what for payment results, but handleMessage does not read what and treats
     * every message as a payment result.
     */
    private static final int SDK_PAY_FLAG = 1;//阿里回调标志
    private static final int SDK_AUTH_FLAG = 2;//阿里回调标志

    /**
     * Built as a field during activity construction, so it is bound to the main thread and can
     * show toasts for results posted from the payment thread.
     */
    private final MyHandler mHandler = new MyHandler(this);//阿里回调Handler

    /**
     * Holds the activity only weakly, so a pending payment result does not keep a closed activity
     * alive; if the activity is gone, the message is dropped.
     */
    private static class MyHandler extends Handler {
        private final WeakReference<AssetsActivity> mActivity;

        private MyHandler(AssetsActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            AssetsActivity activity = mActivity.get();
            if (activity != null) {
                // msg.obj is the map returned by payV2, and PayResult reads its status and memo
                // text from it.
                PayResult payResult = new PayResult((Map<String, String>) msg.obj);
                Log.d("tag", "handleMessage: payStatus: " + msg.obj);
                // 判断resultStatus 为9000则代表支付成功
                if (TextUtils.equals(payResult.getResultStatus(), "9000")) {
                    Toast.makeText(activity, "支付成功", Toast.LENGTH_SHORT).show();
                } else {
                    // 判断resultStatus 为非9000则代表可能支付失败
                    Toast.makeText(activity, payResult.getMemo(), Toast.LENGTH_SHORT).show();
                }
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_assets);
        //注册微信
        api = WXAPIFactory.createWXAPI(AssetsActivity.this, "YOUR_WECHAT_APP_ID", false);
        api.registerApp("YOUR_WECHAT_APP_ID");

        Function.setStatusBarColor(this, "FULLSCREEN");

        //工具栏
        CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setStyle("white", "#00ffffff");
        toolbar.setTitle("账户资产", 3);
        // The toolbar has one menu item, and the listener opens CreditActivity whatever id it
        // receives.
        toolbar.setMenu("收支明细");
        toolbar.setMenuItemClickListener(new CommonToolbar.MenuItemClickListener() {
            @Override
            public void menuItemClick(int id) {
                Intent intent = new Intent(AssetsActivity.this, CreditActivity.class);
                startActivity(intent);
            }
        });
        mApp = (MyApplication) getApplication();

        allMoney = findViewById(R.id.allMoney);
        allName = findViewById(R.id.allName);
        contacts = findViewById(R.id.contacts);
        linearLayoutAssets = findViewById(R.id.linearLayoutAssets);
        assetsTransfer = findViewById(R.id.assetsTransfer);
        assetsDeposit = findViewById(R.id.assetsDeposit);

        //隐藏资产转换和存单
        assetsTransfer.setVisibility(View.GONE);
        assetsDeposit.setVisibility(View.GONE);
        assetsTransfer.setOnClickListener(this);
        assetsDeposit.setOnClickListener(this);

        LinearLayout rechargeBtn = findViewById(R.id.recharge);
        LinearLayout extractBtn = findViewById(R.id.extract);
        TextView extractLogs = findViewById(R.id.extractLogs);

        rechargeBtn.setOnClickListener(this);
        extractBtn.setOnClickListener(this);
        extractLogs.setOnClickListener(this);

        contacts.setOnClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Fetched on every resume, not just once, so balances are current after returning from
        // recharge, withdrawal or the bank screen.
        getBankVars();
    }

    /**
     * 获取资产设置
     */
    private void getBankVars() {
        ApiUtils.get("https://api.taskapp.example/plugin.php?id=yz_bank:index&ac=vars&mobile=2", null, new ApiUtils.onDisposeListener() {
            @Override
            public void onSuccess(String jsonStr) {
                bankVarsJson = jsonStr;
                // If the parse yields null, bankVars becomes null while bankVarsJson keeps the
                // text, so recharge reports that data is loading while withdrawal can still open.
                bankVars = JSON.parseObject(jsonStr, AssetsData.class);
                if (bankVars != null) {
                    Log.d("tag", "onSuccess: bankVar.aliPayType=" + bankVars.getAliPayType());
                    setAssetsData();
                }
            }

            @Override
            public void onFailure(int code) {
                ApiError.showError(AssetsActivity.this, code);
            }

            @Override
            public void onBefore(String url) {

            }

        });
    }

    /**
     * Rebuilds the views from bankVars' coin list. A null or empty list changes nothing: the old
     * rows stay and the transfer and deposit buttons keep their current visibility.
     */
    private void setAssetsData() {
        if (bankVars.getCoin() != null && !bankVars.getCoin().isEmpty()) {
            // Cleared first so that repeated resumes replace the rows instead of appending
            // duplicates.
            linearLayoutAssets.removeAllViews();
            for (int i = 0; i < bankVars.getCoin().size(); i++) {
                View view = View.inflate(AssetsActivity.this, R.layout.item_my_assets, null);
                TextView coinNum = view.findViewById(R.id.coinNum);
                TextView coinName = view.findViewById(R.id.coinName);
                TextView coinDesc = view.findViewById(R.id.coinDesc);

                coinName.setText(bankVars.getCoin().get(i).getTitle());
                coinDesc.setText(bankVars.getCoin().get(i).getDesc());
                // num and unit are joined with no space, e.g. num "12.5" and unit "元" show as
                // "12.5元".
                coinNum.setText(bankVars.getCoin().get(i).getNum()
                        + bankVars.getCoin().get(i).getUnit());

                linearLayoutAssets.addView(view);
            }
            //默认取第一个货币作为默认显示
            allMoney.setText(bankVars.getCoin().get(0).getNum());
            allName.setText(bankVars.getCoin().get(0).getTitle());

            //有两种以上货币时显示前两种之和
            if (bankVars.getCoin().size() >= 2) {
                // Only the first two entries are summed, and each num must parse as a float. For
                // example "10.5" and "3.25" show "13.75", and "1" and "2" show "3.00", while
                // allName keeps the first coin's title.
                float f = Float.valueOf(bankVars.getCoin().get(0).getNum())
                        + Float.valueOf(bankVars.getCoin().get(1).getNum());
                allMoney.setText(String.format(Locale.CHINA, "%.2f", f));
            }
            assetsTransfer.setVisibility(View.VISIBLE);
            assetsDeposit.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 充值对话框
     */
    private void showRechargeDialog() {
        // Built only on first use. The hint and WeChat visibility come from bankVars at that
        // moment and are not rebuilt on later refreshes, while the Alipay click reads bankVars
        // again on every tap.
        if (rechargeDialog == null) {

            // This local shadows the dialogView field, which belongs to the transfer dialog.
            View dialogView = View.inflate(AssetsActivity.this, R.layout.dialog_recharge, null);

            ImageView negativeButton = dialogView.findViewById(R.id.negativeButton);

            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    rechargeDialog.dismiss();
                }
            });

            final EditText rechargeMoney = dialogView.findViewById(R.id.rechargeMoney);
            rechargeMoney.setHint("请输入充值金额（" + bankVars.getRechargeLeast() + "元起）");
            final LinearLayout weChat = dialogView.findViewById(R.id.modeWeChat);
            final LinearLayout aliPay = dialogView.findViewById(R.id.modeAliPay);

            weChat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // WeChat must be installed and report an API level at least the SDK's payment
                    // minimum; otherwise only a toast is shown.
                    if (api.isWXAppInstalled() && api.getWXAppSupportAPI() >= Build.PAY_SUPPORTED_SDK_INT) {
                        attemptNext(rechargeMoney, "weChat");
                    } else {
                        Toast.makeText(AssetsActivity.this,
                                "微信版本不支持,请升级微信!", Toast.LENGTH_SHORT).show();
                    }
                }
            });

            aliPay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // aliPayType "1" selects the in-app SDK order, and any other value goes to the
                    // web recharge page.
                    if (bankVars.getAliPayType().equals("1")) {
                        attemptNext(rechargeMoney, "aliPayApp");
                    } else {
                        attemptNext(rechargeMoney, "aliPayWeb");
                    }
                }
            });

            // The WeChat option is shown only when weChatRecharge is exactly "1"; null or any
            // other value hides it.
            if (bankVars.getWeChatRecharge() != null && bankVars.getWeChatRecharge().equals("1")) {
                weChat.setVisibility(View.VISIBLE);
            } else {
                weChat.setVisibility(View.GONE);
            }

            // Not cancelable, so back presses and outside taps leave it open; it closes through
            // the close image or after an order succeeds.
            rechargeDialog = new AlertDialog.Builder(this)
                    .setView(dialogView)
                    .setCancelable(false)
                    .create();
        }
        rechargeDialog.show();
    }

    /**
     * 微信获取下单订单号
     *
     * @param rechargeMoney 金额
     */
    private void getWeChatOrder(final int rechargeMoney) {
        // The profile is read on every call. Without one, the user is sent to login verification
        // and no order is placed.
        userProfile = mApp.getUserProfile();
        if (userProfile != null) {
            // The text is the member uid, the amount and a fixed suffix joined with no separators,
            // e.g. uid 42 and amount 50 give "4250" plus the suffix, which is then MD5-hashed.
            String sign = userProfile.getVariables().getMember_uid()
                    + rechargeMoney + "YOUR_SIGN_SALT";
            String signKey = Function.getMd5(sign);

            Map<String, String> params = new HashMap<>();
            params.put("money", String.valueOf(rechargeMoney));
            params.put("sign", signKey);

            Log.d("tag", "getWeChatOrder: money=" + rechargeMoney);
            Log.d("tag", "getWeChatOrder: sign=" + signKey);

            ApiUtils.post("https://api.taskapp.example/plugin.php?id=yz_base:wechat&ac=pre&mobile=2", params, new ApiUtils.onDisposeListener() {
                @Override
                public void onBefore(String url) {
                    Toast.makeText(AssetsActivity.this, "正在下单...", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(String jsonStr) {
                    WeChatData wechat = JSON.parseObject(jsonStr, WeChatData.class);
                    // Both codes must be exactly "SUCCESS". The request copies the server's prepay
                    // fields and uses the fixed package value "Sign=WXPay", and no payment result
                    // is handled in this class.
                    if (wechat.getReturn_code().equals("SUCCESS") && wechat.getResult_code().equals("SUCCESS")) {

                        PayReq req = new PayReq();
                        Log.d("tips", "AssetsActivity: appid:" + wechat.getAppid());
                        req.appId = wechat.getAppid();
                        req.partnerId = wechat.getPartnerid();
                        req.prepayId = wechat.getPrepayid();
                        req.packageValue = "Sign=WXPay";
                        req.nonceStr = wechat.getNoncestr();
                        req.timeStamp = wechat.getTimestamp();
                        req.sign = wechat.getSign();
                        api.sendReq(req);

                        rechargeDialog.dismiss();
                    } else {
                        ApiError.showMsg(AssetsActivity.this, wechat.getReturn_code(), wechat.getReturn_msg());
                    }
                }

                @Override
                public void onFailure(int code) {
                    ApiError.showError(AssetsActivity.this, code);
                }
            });
        } else {
            Jump.loginVerify(AssetsActivity.this);
        }
    }

    /**
     * 支付宝获取下单订单号
     *
     * @param rechargeMoney 金额
     */
    private void getAliPayOrder(final int rechargeMoney) {
        userProfile = mApp.getUserProfile();
        if (userProfile != null) {
            String sign = userProfile.getVariables().getMember_uid()
                    + rechargeMoney + "YOUR_SIGN_SALT";
            String signKey = Function.getMd5(sign);

            Map<String, String> params = new HashMap<>();
            params.put("money", String.valueOf(rechargeMoney));
            params.put("sign", signKey);

            ApiUtils.post("https://task.taskapp.example/plugin.php?id=yz_base:alirecharge&ac=pre&mobile=2", params, new ApiUtils.onDisposeListener() {
                @Override
                public void onBefore(String url) {
                    Toast.makeText(AssetsActivity.this, "正在下单...", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(String jsonStr) {
                    WeChatData alipay = JSON.parseObject(jsonStr, WeChatData.class);
                    // This endpoint reports lowercase "success", and it carries the signed order
                    // string in the result_code field of the reused WeChatData type.
                    if (alipay.getReturn_code().equals("success")) {
                        final String orderInfo = alipay.getResult_code();
                        // payV2 blocks until the user finishes paying, so it runs on a new thread
                        // and posts its result map to mHandler.
                        Runnable payRunnable = new Runnable() {

                            @Override
                            public void run() {
                                PayTask alipay = new PayTask(AssetsActivity.this);
                                Map<String, String> result = alipay.payV2(orderInfo, true);
                                Message msg = new Message();
                                msg.what = SDK_PAY_FLAG;
                                msg.obj = result;
                                mHandler.sendMessage(msg);
                            }
                        };
                        Thread payThread = new Thread(payRunnable);
                        payThread.start();
                        // The dialog closes as soon as the payment thread starts, not when payment
                        // finishes.
                        rechargeDialog.dismiss();
                    } else {
                        // A "login" code opens the login screen and still shows the failure toast.
                        if (alipay.getReturn_code().equals("login")) {
                            Jump.login(AssetsActivity.this);
                        }
                        Toast.makeText(AssetsActivity.this,
                                "下单失败：" + alipay.getReturn_msg(), Toast.LENGTH_SHORT).show();
                    }
                }

                @Override
                public void onFailure(int code) {
                    ApiError.showError(AssetsActivity.this, code);
                }
            });
        } else {
            Jump.loginVerify(AssetsActivity.this);
        }
    }

    /**
     * 本地支付宝充值
     *
     * @param rechargeMoney 充值金额
     */
    private void getRechargeUrl(String rechargeMoney) {
        // Receives the amount already multiplied by coinRate in attemptNext. The request is tied
        // to the session through the profile's formhash.
        userProfile = mApp.getUserProfile();
        if (userProfile != null) {
            String sign = userProfile.getVariables().getMember_uid()
                    + rechargeMoney + "YOUR_SIGN_SALT";
            String signKey = Function.getMd5(sign);

            Map<String, String> params = new HashMap<>();
            params.put("bank_type", "alipay");
            params.put("addfundamount", rechargeMoney);
            params.put("addfundssubmit", "true");
            params.put("handlekey", "true");
            params.put("formhash", userProfile.getVariables().getFormhash());

            ApiUtils.post("https://api.taskapp.example/home.php?mod=spacecp&ac=credit&op=buy&mobile=2", params, new ApiUtils.onDisposeListener() {
                @Override
                public void onBefore(String url) {

                }

                @Override
                public void onSuccess(String jsonStr) {
                    // The body is parsed as a JSON string literal to get the recharge page
                    // address, which is opened in the in-app browser as a "Recharge" view.
                    String rechargeUrl = JSON.parseObject(jsonStr, String.class);
                    Intent intent = new Intent(AssetsActivity.this, WebBrowserActivity.class);
                    intent.putExtra("browserType", "Recharge");
                    intent.putExtra("browserAddress", rechargeUrl);
                    startActivity(intent);
                    rechargeDialog.dismiss();
                }

                @Override
                public void onFailure(int code) {
                    ApiError.showError(AssetsActivity.this, code);
                }
            });
        } else {
            Jump.loginVerify(AssetsActivity.this);
        }
    }

    /**
     * 尝试充值接口
     *
     * @param rechargeMoney 充值金额输入框
     * @param payType       支付方式
     */
    private void attemptNext(EditText rechargeMoney, String payType) {
        // Clears any earlier error so that a now-valid amount does not keep showing the old
        // message.
        rechargeMoney.setError(null);

        if (rechargeMoney.getText().toString().isEmpty()) {
            rechargeMoney.setError("充值金额不能为空");
            rechargeMoney.requestFocus();
        } else {
            // If parsing fails, as with non-digits or values beyond int range, the amount stays 0
            // and then fails the minimum check. For example, with a minimum of "10", both "5" and
            // "abc" show the minimum-amount error.
            int integer = 0;
            try {
                integer = Integer.valueOf(rechargeMoney.getText().toString());
            } catch (Exception e) {
            }
            // rechargeLeast must be integer text, because Integer.valueOf is applied to it on
            // every attempt.
            if (integer < Integer.valueOf(bankVars.getRechargeLeast())) {
                rechargeMoney.setError("最少充值" + bankVars.getRechargeLeast() + "元");
                rechargeMoney.requestFocus();
            } else {
                // Any payType other than the three cases does nothing.
                switch (payType) {
                    case "weChat":
                        getWeChatOrder(integer);
                        break;
                    case "aliPayWeb":
                        // Only the web path converts the amount with coinRate, e.g. 20 at rate 10
                        // sends "200"; the other paths send the amount as entered.
                        getRechargeUrl(String.valueOf(integer * Integer.valueOf(bankVars.getCoinRate())));
                        break;
                    case "aliPayApp":
                        getAliPayOrder(integer);
                        break;
                }
            }
        }
    }

    private void showTransferDialog() {
        // Only the dialog and its view are created once. The lines below run on every open, look
        // up the views again, reset their texts and replace the click listener, and the entered
        // text stays from the last open.
        if (transferDialog == null) {
            dialogView = View.inflate(AssetsActivity.this, R.layout.dialog_add_account, null);
            transferDialog = new AlertDialog.Builder(AssetsActivity.this)
                    .setView(dialogView)
                    .create();
        }
        final EditText dialogNumber = dialogView.findViewById(R.id.dialogNumber);
        EditText dialogName = dialogView.findViewById(R.id.dialogName);
        // Reuses the add-account layout with the name field hidden, leaving a single numeric
        // amount field.
        dialogName.setVisibility(View.GONE);
        dialogNumber.setInputType(InputType.TYPE_CLASS_NUMBER);
        dialogNumber.setHint("请输入转换金额");
        TextView title = dialogView.findViewById(R.id.title);
        TextView tips = dialogView.findViewById(R.id.tips);
        TextView positive = dialogView.findViewById(R.id.positive);

        title.setText("资金转换");
        tips.setGravity(Gravity.CENTER);
        tips.setText("将余额转换为充值，用于发布任务等消费！");
        positive.setText("立即转换");

        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialogNumber.setError(null);
                if (dialogNumber.getText().toString().isEmpty()) {
                    dialogNumber.setError("转换金额不能为空");
                    dialogNumber.requestFocus();
                } else {
                    // Requires digits only with at least one non-zero digit, so "0" and "000" are
                    // rejected while "05" and "10" pass; signs and decimals fail the pattern.
                    if (!dialogNumber.getText().toString().matches("\\d*[1-9]\\d*")) {
                        dialogNumber.setError("转换金额1元起");
                        dialogNumber.requestFocus();
                    } else {
                        transferAction(dialogNumber.getText().toString());
                    }
                }
            }
        });
        transferDialog.show();
        // Called after show because the dialog's window is only ready then for its width to be
        // set.
        Function.dialogFullWidth(AssetsActivity.this, transferDialog);
    }

    private void transferAction(String money) {
        Map<String, String> params = new HashMap<>();
        params.put("money", money);
        // On a "success" code the dialog closes and the settings are fetched again to refresh the
        // balances; any other code is shown through ApiError.
        ApiUtils.get("https://api.taskapp.example/plugin.php?id=yz_bank:index&ac=transfer&mobile=2", params, new ApiUtils.onDisposeListener() {
            @Override
            public void onBefore(String url) {

            }

            @Override
            public void onSuccess(String jsonStr) {
                MsgBean bean = JSON.parseObject(jsonStr, MsgBean.class);
                if (bean.getCode().equals("success")) {
                    Function.toast(AssetsActivity.this, bean.getMsg());
                    transferDialog.dismiss();
                    getBankVars();
                } else {
                    ApiError.showMsg(AssetsActivity.this, bean.getCode(), bean.getMsg());
                }
            }

            @Override
            public void onFailure(int code) {
                ApiError.showError(AssetsActivity.this, code);
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.contacts:
                Jump.contacts(AssetsActivity.this);
                break;
            case R.id.recharge:
                // Before the first settings fetch has parsed, recharge only shows a loading toast.
                if (bankVars != null) {
                    showRechargeDialog();
                } else {
                    Toast.makeText(AssetsActivity.this, "请求数据中...", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.extract:
                // Withdrawal needs both a logged-in profile and the raw settings text, which is
                // passed unparsed to ExtractActivity.
                userProfile = mApp.getUserProfile();
                if (userProfile != null) {
                    if (bankVarsJson != null) {
                        Intent intent = new Intent(AssetsActivity.this, ExtractActivity.class);
                        intent.putExtra("bankVar", bankVarsJson);
                        startActivity(intent);
                    } else {
                        Toast.makeText(AssetsActivity.this, "请求数据中...", Toast.LENGTH_SHORT).show();
                    }
                } else {
                    Jump.loginVerify(AssetsActivity.this);
                }
                break;
            case R.id.extractLogs:
                startActivity(new Intent(AssetsActivity.this, BankExtractLogActivity.class));
                break;
            case R.id.assetsTransfer:
                showTransferDialog();
                break;
            case R.id.assetsDeposit:
                Intent toBank = new Intent(AssetsActivity.this, BankActivity.class);
                startActivity(toBank);
                break;

        }

    }

}
