/*
 * Builds the withdrawal screen: onCreate parses the "bankVar" intent extra into bankVars and, when
 * it holds at least two coin entries, fills the fee texts and selects the first option; onResume
 * then calls setData, which checks login, reads the first profile space entry and shows each
 * balance minus its fee. The confirm button opens a reusable method dialog whose WeChat and Alipay
 * choices call doExtract with platform "2" or "1". On a "success" reply doExtract fires
 * autoExtract for the same platform and shows a reusable notice dialog. vipExtract, set by the
 * radio listener, and userInfo, set in setData or onClick, are shared state that doExtract reads
 * later.
 */
package com.telsalia.task.activity.bank;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.telsalia.task.R;
import com.telsalia.task.activity.BankExtractLogActivity;
import com.telsalia.task.activity.PostOrderActivity;
import com.telsalia.task.activity.UserProfileActivity;
import com.telsalia.task.base.ApiError;
import com.telsalia.task.base.ApiUtils;
import com.telsalia.task.base.Function;
import com.telsalia.task.base.Jump;
import com.telsalia.task.base.MyApplication;
import com.telsalia.task.data.UserProfileData;
import com.telsalia.task.entity.MessageEntity;
import com.telsalia.task.entity.SpaceEntity;
import com.telsalia.task.view.CommonToolbar;

import java.util.HashMap;
import java.util.Map;

/**
 * Registered as the click listener for mAccount and btnConfirm only from setData, so neither
 * responds until a logged-in profile has been loaded.
 */
public class ExtractActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView mAccount;
    private RadioButton extractCoin, extractCash;
    /**
     * Sent as the vipExtract form field: "true" when the first option is checked, "false" for the
     * second, and still null if the radio listener was never attached because the intent data was
     * incomplete.
     */
    private String vipExtract;
    private TextView describeTwo;
    private EditText extractMoney, extractPassword;
    private LinearLayout btnConfirm;
    /**
     * Profile cached by setData and onClick; doExtract and autoExtract use this copy for their
     * login check and formhash instead of reloading it.
     */
    private UserProfileData userInfo;
    /**
     * Built on the first confirm and then reused, so its click handlers run against whatever field
     * values exist at click time.
     */
    private AlertDialog extractDialog;
    /**
     * Built once and reused; its content text and close handler are reset on every
     * showConfirmDialog call, so the mode passed in at that time decides text and target.
     */
    private AlertDialog confirmDialog;
    /**
     * Parsed once in onCreate; when null or holding fewer than two coin entries, the fee texts and
     * balances are never filled.
     */
    private AssetsData bankVars;
    /**
     * Kept so later calls can find dialogContent and positiveButton inside the reused
     * confirmDialog.
     */
    private View confirmView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_extract);
        // 设置全屏并且状态栏白色字体
        Function.setStatusBarColor(this, "FULLSCREEN");
        // 标题栏
        CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "");
        toolbar.setTitle("申请提现", 3);
        // The menu text opens the withdrawal log; its listener ignores itemId, so any menu item
        // does the same.
        toolbar.setMenu("提现记录");

        // 初始化控件
        mAccount = findViewById(R.id.mAccount);
        extractCoin = findViewById(R.id.extractCoin);
        extractCash = findViewById(R.id.extractCash);
        describeTwo = findViewById(R.id.describeTwo);
        extractMoney = findViewById(R.id.extractMoney);
        extractPassword = findViewById(R.id.extractPassword);
        btnConfirm = findViewById(R.id.btnConfirm);
        TextView describeThree = findViewById(R.id.describeThree);
        TextView describeFour = findViewById(R.id.describeFour);

        // 菜单栏文字被点击
        toolbar.setMenuItemClickListener(new CommonToolbar.MenuItemClickListener() {
            @Override
            public void menuItemClick(int itemId) {
                // 跳转页面
                Intent intent = new Intent(ExtractActivity.this, BankExtractLogActivity.class);
                startActivity(intent);
            }
        });

        // 获取请求参数
        bankVars = JSON.parseObject(getIntent().getStringExtra("bankVar"), AssetsData.class);
        // The size check guards the get(0) and get(1) calls here and in setData; index 0 is the
        // coin option and index 1 the cash option.
        if (bankVars != null && bankVars.getCoin() != null && bankVars.getCoin().size() >= 2) {
            // 控制提现密码是否显示
            String extPassword = bankVars.getExtPassword();
            // Any value other than "0" shows the password box; extPassword must be non-null or
            // equals throws.
            if (!extPassword.equals("0")) {
                findViewById(R.id.passwordBox).setVisibility(View.VISIBLE);
            }
            // 设置最低提现额度
            extractMoney.setHint("请输入提现金额" + "（" + bankVars.getExtractLeast() + "元起提）");
            // 显示提现的手续费
            describeThree.setText(bankVars.getCoin().get(0).getTitle() +
                    "（手续费 " + Integer.valueOf(bankVars.getCoinTax()) * 2 + "%，VIP会员 " + bankVars.getCoinTax() + "%）");
            // The coin fee shown for ordinary members is twice the configured rate, matching
            // setData: with coinTax "5" the text reads 10% and VIP 5%. getCoinTax must parse as an
            // integer or Integer.valueOf throws.
            describeFour.setText(bankVars.getCoin().get(1).getTitle() +
                    "（手续费 " + bankVars.getCashTax() + "%，VIP会员 免费）");
            // 监听 RadioButton 点击
            RadioGroup extractGroup = findViewById(R.id.extractGroup);
            extractGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, int checkedId) {
                    // Only these two ids change vipExtract; setChecked(true) below runs after this
                    // listener is attached, so the default selection also sets vipExtract to
                    // "true".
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
            // 默认选中第一项
            extractCoin.setChecked(true);
        } else {
            // 如果没有请求到数据，就 Toast 提示
            Toast toast = Toast.makeText(this, "数据遗漏，请返回重试！", Toast.LENGTH_SHORT);
            // With missing data the screen stays open without fee texts or balances, and this
            // centered toast is the only notice.
            toast.setGravity(Gravity.CENTER, 0, 0);
            toast.show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Running setData here rather than in onCreate reloads the profile and balances each time
        // the screen returns, e.g. after editing details in UserProfileActivity.
        setData();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.mAccount:  // 账户
                userInfo = ((MyApplication) getApplication()).getUserProfile();
                // A member_uid of "0" is handled like a missing profile: the login check runs
                // instead of opening the profile editor.
                if (userInfo == null || userInfo.getVariables().getMember_uid().equals("0")) {
                    // 检测是否登录
                    Jump.loginVerify(this);
                } else {
                    Intent intent = new Intent(this, UserProfileActivity.class);
                    startActivity(intent);
                }
                break;
            case R.id.btnConfirm:  // 确认
                // Clears any earlier error first; only emptiness is checked, with no numeric or
                // minimum-amount check before the request.
                extractMoney.setError(null);
                if (extractMoney.getText().toString().isEmpty()) {
                    extractMoney.setError("提现金额不能为空");
                    extractMoney.requestFocus();
                } else {
                    // 显示提现方式的弹出框
                    showExtractDialog();
                }
                break;
        }
    }

    private void setData() {
        userInfo = ((MyApplication) getApplication()).getUserProfile();
        if (userInfo == null || userInfo.getVariables().getMember_uid().equals("0")) {
            // 检测是否登录
            Jump.loginVerify(this);
        } else {
            // Only the first space entry is read; getSpace must be non-empty and these three
            // fields non-null, or the calls below throw.
            String alipay = userInfo.getVariables().getSpace().get(0).getAlipay();
            String realname = userInfo.getVariables().getSpace().get(0).getRealname();
            String mobile = userInfo.getVariables().getSpace().get(0).getMobile();

            // Any one missing field shows the prompt and makes it clickable, opening the profile
            // screen through onClick.
            if (alipay.isEmpty() || realname.isEmpty() || mobile.isEmpty()) {
                // 控制是否显示上方的账户信息
                mAccount.setVisibility(View.VISIBLE);
                mAccount.setText("请先完善提现资料！");
                mAccount.setOnClickListener(this);
            } else {
                mAccount.setVisibility(View.GONE);
            }

            if (!realname.isEmpty()) {
                describeTwo.setVisibility(View.VISIBLE);
                describeTwo.setText("帐户姓名（必须为：" + realname + "，并且已实名认证）");
            }

            if (bankVars != null && bankVars.getCoin() != null && bankVars.getCoin().size() >= 2) {
                // num values are parsed as floats; a non-numeric num throws NumberFormatException.
                float coin = Float.valueOf(bankVars.getCoin().get(0).getNum());
                float cash = Float.valueOf(bankVars.getCoin().get(1).getNum());
                float coinTax;
                float cashTax;
                float canCoin;
                float canCash;
                // 获取用户会员
                String avatarstatus = userInfo.getVariables().getSpace().get(0).getAvatarstatus();
                // Any avatarstatus other than "0" gets the single coin rate and no cash fee; "0"
                // falls to the ordinary-member branch with a doubled coin rate.
                if (userInfo.getVariables().getSpace() != null && !avatarstatus.equals("0")) {
                    if (avatarstatus.equals("2")) {
                        cashTax = 0;
                        coinTax = Integer.valueOf(bankVars.getCoinTax()) * coin / 100;
                    } else {
                        coinTax = Integer.valueOf(bankVars.getCoinTax()) * coin / 100;
                        cashTax = 0;
                    }
                } else {
                    // 默认为普通会员
                    coinTax = Integer.valueOf(bankVars.getCoinTax()) * coin / 100 * 2;
                    cashTax = Integer.valueOf(bankVars.getCashTax()) * cash / 100;
                }
                // 计算出来扣除手续费后的余额
                canCoin = coin - coinTax;
                // Example for an ordinary member with coin 100, cash 50, coinTax "5", cashTax "2":
                // coinTax = 5*100/100*2 = 10 and cashTax = 2*50/100 = 1, giving canCoin 90 and
                // canCash 49; a member with another avatarstatus gets canCoin 95 and canCash 50.
                canCash = cash - cashTax;
                // Any negative result is clamped to 0 so the labels never show a negative amount.
                canCoin = canCoin < 0 ? 0 : canCoin;
                canCash = canCash < 0 ? 0 : canCash;
                // %.2f rounds to two decimals in the default locale, e.g. 90 shows as 90.00.
                extractCoin.setText(bankVars.getCoin().get(0).getTitle() +
                        "  可提（" + String.format("%.2f", canCoin) + "元）");
                String cashTitle = "  可提（" + String.format("%.2f", canCash) + "元）";
                extractCash.setText(bankVars.getCoin().get(1).getTitle() + cashTitle);
            }
            btnConfirm.setOnClickListener(this);
        }
    }

    private void showExtractDialog() {
        // Built only on the first call; later calls just reshow the same dialog.
        if (extractDialog == null) {
            final View extractView = View.inflate(this, R.layout.dialog_recharge, null);
            // 关闭
            ImageView negativeButton = extractView.findViewById(R.id.negativeButton);
            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    extractDialog.dismiss();
                }
            });
            // 微信
            final LinearLayout modeWeChat = extractView.findViewById(R.id.modeWeChat);
            // 支付宝
            final LinearLayout modeAliPay = extractView.findViewById(R.id.modeAliPay);
            // 微信按钮点击
            modeWeChat.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // When weChatExtract is "0" the WeChat choice shows the "task" notice instead
                    // of requesting; with bankVars null it goes on to doExtract("2").
                    if (bankVars != null && bankVars.getWeChatExtract().equals("0")) {
                        // 显示提示框，因为微信提现已关闭
                        showConfirmDialog("task");
                    } else {
                        // 申请微信提现
                        doExtract("2");
                    }
                }
            });
            // 支付宝按钮点击
            modeAliPay.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Alipay has no on/off check and always requests with platform "1".
                    doExtract("1");
                }
            });
            // 隐藏充值金额区域
            EditText rechargeMoney = extractView.findViewById(R.id.rechargeMoney);
            // The layout is shared with recharging, so its amount field is hidden and its texts
            // are replaced for withdrawal.
            rechargeMoney.setVisibility(View.GONE);
            // 重写一下文字
            TextView dialogTitle = extractView.findViewById(R.id.dialogTitle);
            TextView weChatTips = extractView.findViewById(R.id.weChatTips);
            TextView aliPayTips = extractView.findViewById(R.id.aliPayTips);
            TextView rechargeTips = extractView.findViewById(R.id.rechargeTips);
            dialogTitle.setText("提现方式");
            weChatTips.setText("微信提现");
            aliPayTips.setText("支付宝提现");
            rechargeTips.setText("24小时内到账，请耐心等待!");

            // Not cancelable, so back and outside taps leave it open; only the close icon or a
            // successful request dismisses it.
            extractDialog = new AlertDialog.Builder(this)
                    .setView(extractView)
                    .setCancelable(false)
                    .create();
        }
        extractDialog.show();  // 显示提现方式弹框
    }

    private void doExtract(final String platform) {
        // Uses the userInfo cached by setData or onClick, not a freshly loaded profile.
        if (userInfo == null || userInfo.getVariables().getMember_uid().equals("0")) {
            // 检测是否登录
            Jump.loginVerify(this);
        } else {
            // 设置请求参数
            Map<String, String> params = new HashMap<>();
            params.put("platform", platform);  // 提现方式：1 为支付宝，2 为微信
            // This is the radio choice made on screen, not the member level used for the fee
            // display.
            params.put("vipExtract", vipExtract);
            // money and password go as typed; password is sent even when its box stays hidden.
            params.put("money", extractMoney.getText().toString());
            params.put("password", extractPassword.getText().toString());
            params.put("subtx", "true");
            params.put("formhash", userInfo.getVariables().getFormhash());
            // 提现申请
            String extractUrl = "https://api.taskapp.example/plugin.php?id=yz_bank:index&ac=txing&mobile=2";
            ApiUtils.post(extractUrl, params, new ApiUtils.onDisposeListener() {
                @Override
                public void onSuccess(String json) {
                    // 把 JSON 转换为对应 Model 的 Class 对象
                    MessageEntity msgEntity = JSON.parseObject(json, MessageEntity.class);
                    if (msgEntity != null) {
                        // Only messageval "success" counts as success; other values go with
                        // messagestr to ApiError, and a null parse result shows nothing.
                        if (msgEntity.getMessageval().equals("success")) {
                            // 自动提现到账
                            autoExtract(platform);
                            // 隐藏提现方法弹框，显示提现成功弹框
                            extractDialog.dismiss();
                            // autoExtract is fired only here, and the method dialog closes before
                            // the success notice appears.
                            showConfirmDialog("extract");
                        } else {
                            ApiError.showMsg(ExtractActivity.this,
                                    msgEntity.getMessageval(),
                                    msgEntity.getMessagestr());
                        }
                    }
                }

                @Override
                public void onBefore(String url) {
                }

                @Override
                public void onFailure(int errorCode) {
                    // Network or HTTP failures only show an error; the method dialog stays open
                    // for another try.
                    ApiError.showError(ExtractActivity.this, errorCode);
                }
            });
        }
    }

    private void autoExtract(String platform) {
        if (userInfo == null || userInfo.getVariables().getMember_uid().equals("0")) {
            // 检测是否登录
            Jump.loginVerify(this);
        } else {
            String baseUrl;
            // Platform "2" selects the WeChat pay path; any other value uses the Alipay one.
            if (platform.equals("2")) {
                baseUrl = "https://api.taskapp.example/plugin.php?id=yz_base:wxpay&ac=pay&mobile=2";
            } else {
                baseUrl = "https://api.taskapp.example/plugin.php?id=yz_base:alipay&ac=pay&mobile=2";
            }
            // 设置请求参数
            Map<String, String> params = new HashMap<>();
            params.put("subAuto", "true");
            params.put("formhash", userInfo.getVariables().getFormhash());
            // 提现申请
            ApiUtils.post(baseUrl, params, new ApiUtils.onDisposeListener() {
                // Both the reply and any failure are ignored, so the success notice never depends
                // on this call.
                @Override
                public void onSuccess(String json) {
                    // 不处理返回结果
                }

                @Override
                public void onBefore(String url) {
                }

                @Override
                public void onFailure(int errorCode) {
                }
            });
        }
    }

    private void showConfirmDialog(final String mode) {
        if (confirmDialog == null) {
            confirmView = View.inflate(this, R.layout.common_dialog_confirm, null);
            // 隐藏掉底部的提示
            LinearLayout tips = confirmView.findViewById(R.id.payTips);
            tips.setVisibility(View.GONE);
            // 隐藏掉 Negative 按钮
            TextView negativeButton = confirmView.findViewById(R.id.negativeButton);
            negativeButton.setVisibility(View.GONE);
            // 把标题改成“友情提示”
            TextView dialogTitle = confirmView.findViewById(R.id.dialogTitle);
            dialogTitle.setText("友情提示");
            // 生成对话框
            confirmDialog = new AlertDialog.Builder(this)
                    .setView(confirmView)
                    .setCancelable(false)
                    .create();
        }
        // 内容用 html 语法描述
        TextView content = confirmView.findViewById(R.id.dialogContent);
        // Mode "task" shows the WeChat-unavailable notice; any other mode is treated as a
        // successful withdrawal.
        if (mode.equals("task")) {
            // 提现失败，不支持
            content.setText(Html.fromHtml("抱歉，不支付微信提现！" +
                    "<br><br>请选择支付宝提现" +
                    "<br><br>或者发布悬赏提现"));
        } else {
            // 提现成功，请耐心等待
            content.setText(Html.fromHtml("恭喜您，提现成功" +
                    "<br><br>24小时内到账，请耐心等待"));
        }
        // 关闭按钮
        TextView closeButton = confirmView.findViewById(R.id.positiveButton);
        // A new listener is set on every call so the click uses the mode of the latest
        // showConfirmDialog.
        closeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The task path keeps this screen open under PostOrderActivity; the success path
                // opens the withdrawal log and finishes this activity.
                if (mode.equals("task")) {  // 如果失败，跳转到"发布悬赏"
                    confirmDialog.dismiss();
                    Intent intent = new Intent(ExtractActivity.this, PostOrderActivity.class);
                    startActivity(intent);
                } else {  // 否则跳转到“提现记录”
                    confirmDialog.dismiss();
                    Intent intent = new Intent(ExtractActivity.this, BankExtractLogActivity.class);
                    startActivity(intent);
                    ExtractActivity.this.finish();
                }
            }
        });
        confirmDialog.show();   // 显示弹框
    }
}
