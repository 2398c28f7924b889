/*
 * Shows the signed-in user's account balances and starts recharges and withdrawals. On creation it
 * fetches the bank settings and then the user profile. Each good profile response is cached in the
 * application, mapped into creditsData and drawn by setAssetsData, which needs both bankVar and
 * userInfo to be set. Recharge goes through one reusable dialog, where attemptNext checks the
 * amount and routes it to a WeChat Pay order, an Alipay SDK order or an Alipay web page. The
 * withdraw button passes the raw settings JSON and the amounts worked out while drawing to
 * BankExtractActivity.
 */
package com.telsalia.task.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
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
import com.telsalia.task.base.Function;
import com.telsalia.task.base.HTTP;
import com.telsalia.task.base.MyApplication;
import com.telsalia.task.data.BankVarData;
import com.telsalia.task.data.UserProfileData;
import com.telsalia.task.data.WeChatData;
import com.telsalia.task.entity.ExtCreditsEntity;
import com.telsalia.task.entity.PayResult;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;

public class MyAssetsActivity extends AppCompatActivity implements View.OnClickListener {

	private MyApplication mApp;
	/**
	 * Latest profile, taken from the application cache or from updateAssetsData. The recharge and
	 * extract buttons refuse to act while it is null.
	 */
	private UserProfileData userInfo;
	/**
	 * Parsed bank settings. Every coin id, the conversion ratio and the Alipay mode are read from
	 * here, so setAssetsData can only run after getBankVar has succeeded.
	 */
	private BankVarData bankVar;
	/**
	 * Unparsed copy of the same settings, forwarded as-is to the withdraw screen. It is also the
	 * "still loading" check in onClick.
	 */
	private String bankVarJson;
	private String coinMoney;//money of pay coin, minus deposit
	private String cashMoney;//money of cash coin
	/**
	 * One entry per coin id in order: index i holds credits i+1. Null entries stay in the list so
	 * that this mapping holds.
	 */
	private List<ExtCreditsEntity.CreditsEntity> creditsData = new ArrayList<>();
	private TextView allMoney, allName, coinRate;
	private LinearLayout linearLayoutAssets;
	/**
	 * Total shown in the header. setAssetsData rebuilds it as pay coin plus cash coin minus
	 * deposit coin.
	 */
	private float allMoneyCount;
	private AlertDialog rechargeDialog;

	private IWXAPI api;
	private String APP_ID = "YOUR_WECHAT_APP_ID";//wechat app id

	private static final int SDK_PAY_FLAG = 1, SDK_AUTH_FLAG = 2;
	/**
	 * Created on the main thread as the activity is built, so its messages run on the UI thread.
	 * The pay thread's result can therefore show a Toast.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// Every message is treated as an Alipay result map; msg.what is not checked.
			PayResult payResult = new PayResult((Map<String, String>) msg.obj);
			Log.d("tag", "handleMessage: payStatus: " + msg.obj);
			// Only this exact status string gives the success toast. Any other status shows the
			// memo returned with the result.
			if (TextUtils.equals(payResult.getResultStatus(), "9000")) {
				Toast.makeText(MyAssetsActivity.this, "支付成功", Toast.LENGTH_SHORT).show();
			} else {
				Toast.makeText(MyAssetsActivity.this, payResult.getMemo(), Toast.LENGTH_SHORT).show();
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_my_assets);

		// The WeChat API object is registered once here. Its install check, version check and
		// sendReq are used later by the dialog and by getWeChatOrder.
		api = WXAPIFactory.createWXAPI(this, APP_ID, false);
		api.registerApp(APP_ID);

		TextView title = findViewById(R.id.titleName);
		title.setText("账户资产");
		title.setGravity(Gravity.LEFT);
		TextView titleMore = findViewById(R.id.titleMore);
		titleMore.setText("收支明细");
		titleMore.setVisibility(View.VISIBLE);
		titleMore.setOnClickListener(this);
		ImageView imgBack = findViewById(R.id.goBack);
		imgBack.setOnClickListener(this);

		mApp = (MyApplication) getApplication();

		allMoney = findViewById(R.id.allMoney);
		allName = findViewById(R.id.allName);
		linearLayoutAssets = findViewById(R.id.linearLayoutAssets);
		coinRate = findViewById(R.id.coinRate);
		LinearLayout recharge = findViewById(R.id.recharge);
		LinearLayout extract = findViewById(R.id.extract);
		recharge.setOnClickListener(this);
		extract.setOnClickListener(this);

		// The profile fetch starts from getBankVar's success callback, so the settings are always
		// in place before any profile is drawn.
		getBankVar();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Refreshes only after the first settings load. Before that, getBankVar's own callback
		// does the refresh.
		if (bankVar != null) {
			updateAssetsData();
		}
	}

	private void getBankVar(){
		Request request = new Request.Builder()
				.url("https://api.taskapp.example/plugin.php?id=yz_bank:index&ac=var&mobile=2")
				.build();
		HTTP.onRequest(request, new HTTP.OnCallBack() {
			@Override
			public void onError(Call call, IOException e) {
				Toast.makeText(MyAssetsActivity.this, "网络链接失败！", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(Call call, String result) throws IOException {
				// The raw JSON is kept as well as the parsed object, because the withdraw screen
				// receives the string.
				bankVarJson = result;
				bankVar = JSON.parseObject(result, BankVarData.class);
				// First draws from the cached profile so the screen fills at once, then asks the
				// server for fresh numbers.
				setCreditsData();
				if (userInfo != null) {
					setAssetsData();
				}
				updateAssetsData();
			}
		});
	}

	private void setCreditsData(){
		// Reads the application cache, not the server. If nothing is cached it calls
		// Function.openPattern and leaves creditsData as it was.
		userInfo = mApp.getUserProfileData();
		if (userInfo == null) {
			Function.openPattern(MyAssetsActivity.this);
		} else {
			// Cleared first so repeated refreshes do not add duplicate rows.
			creditsData.clear();
			creditsData.add(userInfo.getVariables().getExtcredits().getCredits1());
			creditsData.add(userInfo.getVariables().getExtcredits().getCredits2());
			creditsData.add(userInfo.getVariables().getExtcredits().getCredits3());
			creditsData.add(userInfo.getVariables().getExtcredits().getCredits4());
			creditsData.add(userInfo.getVariables().getExtcredits().getCredits5());
			creditsData.add(userInfo.getVariables().getExtcredits().getCredits6());
			creditsData.add(userInfo.getVariables().getExtcredits().getCredits7());
			creditsData.add(userInfo.getVariables().getExtcredits().getCredits8());
		}
	}

	private void setAssetsData(){
		// Rows are rebuilt from scratch on every call, so a refresh replaces the old views instead
		// of adding to them.
		allMoneyCount = 0;
		linearLayoutAssets.removeAllViews();
		for (int i = 0, len = creditsData.size(); i < len; i ++) {
			if (creditsData.get(i) != null) {
				View view = View.inflate(MyAssetsActivity.this, R.layout.item_my_assets, null);
				TextView coinNum = view.findViewById(R.id.coinNum);
				TextView coinName = view.findViewById(R.id.coinName);
				coinName.setText(creditsData.get(i).getTitle());
				String num;
				// When transform is "1", balances become money by dividing by the extract ratio.
				// The credit coin stays a whole count. Example: a balance of 250 with extract "10"
				// shows "25.00 元".
				if (bankVar.getCoin_transform().equals("1")) {//判断是否开启金币转余额
					if (i + 1 == Integer.valueOf(bankVar.getCoin_credit())) {//信誉币不转换
						num = String.format("%.0f", getCoinNum(i + 1));
						coinNum.setText(num + " 点");
					} else {//其他币种转换为金额
						num = String.format("%.2f", getCoinNum(i + 1) / Integer.valueOf(bankVar.getExtract()));
						coinNum.setText(num + " 元");
					}
				} else {//不转换
					num = String.format("%.0f", getCoinNum(i + 1));
					coinNum.setText(num);
				}
				// This runs after the text above, so the pay coin's row is overwritten with its
				// balance minus the deposit coin. Example: 300 pay, 50 deposit and extract 10 give
				// coinMoney "25.00".
				if (i + 1 == Integer.valueOf(bankVar.getCoin_pay())) {//指定消费币种
					coinMoney = String.format("%.2f", (getCoinNum(i + 1) - getCoinNum(Integer.valueOf(bankVar.getCoin_deposit()))) / Integer.valueOf(bankVar.getExtract()));
					coinNum.setText(coinMoney + " 元");
				}
				if (i + 1 == Integer.valueOf(bankVar.getCoin_cash())) {//指定可提现币种
					// cashMoney takes whatever num was formatted above: money with two decimals
					// when transform is on, a whole count when it is off.
					cashMoney = String.valueOf(num);
				}
				if ("https://task.taskapp.example/".equals("https://task.taskapp.example/")) {
					TextView textView = view.findViewById(R.id.coinDetail);
					textView.setVisibility(View.VISIBLE);
					if (i + 1 == Integer.valueOf(bankVar.getCoin_pay())) {//指定消费币种提示
						textView.setText("发布任务等站内消费，可提现，有手续费！");
					}
					if (i + 1 == Integer.valueOf(bankVar.getCoin_cash())) {//指定可提现币种提示
						textView.setText("只能直接提现，不能用于发布任务与消费！");
					}
					if (i + 1 == Integer.valueOf(bankVar.getCoin_credit())) {//指定信誉等级币种
						textView.setText("良好信誉有助于任务排名，享受等级特权！");
					}
					if (i + 1 == Integer.valueOf(bankVar.getCoin_deposit())) {//指定担保金币种
						textView.setText("担保任务交纳的保证金，暂时冻结不可用！");
					}
				} else {
					allMoneyCount += getCoinNum(i + 1);
				}
				linearLayoutAssets.addView(view);
			}
		}
		// Example: pay 300, cash 100, deposit 50 gives 350. With transform on and extract 10 the
		// header shows "35.00 元".
		allMoneyCount = getCoinNum(Integer.valueOf(bankVar.getCoin_pay())) + getCoinNum(Integer.valueOf(bankVar.getCoin_cash())) - getCoinNum(Integer.valueOf(bankVar.getCoin_deposit()));
		if (bankVar.getCoin_transform().equals("1")) {//金币转余额
			allMoney.setText(String.format("%.2f", allMoneyCount/Integer.valueOf(bankVar.getExtract())));
			allName.setText("元");
			coinRate.setVisibility(View.GONE);
			coinRate.setText("兑换率1:1");
		} else {
			allMoney.setText(String.format("%.0f", allMoneyCount));
			allName.setVisibility(View.GONE);
			coinRate.setVisibility(View.VISIBLE);
			// Without transform the header shows raw coins, with the conversion ratio as
			// extract:1.
			coinRate.setText("兑换率" + bankVar.getExtract() + ":1");
		}
	}

	/**
	 * Maps coin ids 1 to 8 onto the first space entry's extcredits fields and parses the string as
	 * a float. Any other id falls through and gives 0.
	 */
	private float getCoinNum(int coinId) {
		String coinNum = "0";
		switch (coinId) {
			case 1: coinNum = userInfo.getVariables().getSpace().get(0).getExtcredits1(); break;
			case 2: coinNum = userInfo.getVariables().getSpace().get(0).getExtcredits2(); break;
			case 3: coinNum = userInfo.getVariables().getSpace().get(0).getExtcredits3(); break;
			case 4: coinNum = userInfo.getVariables().getSpace().get(0).getExtcredits4(); break;
			case 5: coinNum = userInfo.getVariables().getSpace().get(0).getExtcredits5(); break;
			case 6: coinNum = userInfo.getVariables().getSpace().get(0).getExtcredits6(); break;
			case 7: coinNum = userInfo.getVariables().getSpace().get(0).getExtcredits7(); break;
			case 8: coinNum = userInfo.getVariables().getSpace().get(0).getExtcredits8(); break;
		}
		return Float.valueOf(coinNum);
	}

	/**
	 * Fetches the current profile. A null response or member uid "0" leaves the old data and the
	 * screen unchanged.
	 */
	private void updateAssetsData() {
		Request request = new Request.Builder()
				.url("https://api.taskapp.example/api/mobile/index.php?module=profile&mod=space&do=profile&mobile=2")
				.build();
		HTTP.onRequest(request, new HTTP.OnCallBack() {
			@Override
			public void onError(Call call, IOException e) {
				Toast.makeText(MyAssetsActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(Call call, String result) throws IOException {
				UserProfileData profile = JSON.parseObject(result, UserProfileData.class);
				if (profile !=null && !profile.getVariables().getMember_uid().equals("0")) {
					userInfo = profile;
					// The fresh profile is written back to the application cache before drawing,
					// because setCreditsData reads from that cache.
					mApp.setUserProfileData(userInfo);
					setCreditsData();
					setAssetsData();
				}
			}
		});
	}

	private void showRechargeDialog(){
		// The dialog is built once and reused. The amount field keeps its last value between
		// openings.
		if (rechargeDialog == null) {
			View view = View.inflate(MyAssetsActivity.this, R.layout.dialog_recharge, null);
			final EditText editTextMoney = view.findViewById(R.id.rechargeMoney);
			ImageView button_cancel = view.findViewById(R.id.negativeButton);
			ImageView button_weChat = view.findViewById(R.id.modeWeChat);
			ImageView button_aliPay = view.findViewById(R.id.modeAliPay);
			button_cancel.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					rechargeDialog.dismiss();
				}
			});
			button_weChat.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					// WeChat Pay is offered only if the app is installed and its API level reaches
					// the pay-support constant.
					if (api.isWXAppInstalled() && api.getWXAppSupportAPI() >= Build.PAY_SUPPORTED_SDK_INT) {//支付接口版本
						attemptNext(editTextMoney, "weChat");
					} else {
						Toast.makeText(MyAssetsActivity.this, "微信版本不支持,请升级微信!", Toast.LENGTH_SHORT).show();
					}
				}
			});
			button_aliPay.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View view) {
					if (bankVar == null) {
						Toast.makeText(MyAssetsActivity.this, "请求数据中...", Toast.LENGTH_SHORT).show();
					} else {
						// An Alipay type of "1" uses the in-app SDK order flow. Any other value
						// opens the web recharge page.
						if (bankVar.getAliPayType().equals("1")) {
							attemptNext(editTextMoney, "aliPayApp");
						} else {
							attemptNext(editTextMoney, "aliPayWeb");
						}
					}
				}
			});

			// Not cancelable, so it closes only through the cancel button or after an order or
			// page has started.
			rechargeDialog = new AlertDialog.Builder(MyAssetsActivity.this).setView(view).setCancelable(false).create();
		}
		rechargeDialog.show();
	}

	private void getWeChatOrder(int total_fee){
		Toast.makeText(MyAssetsActivity.this, "正在下单...", Toast.LENGTH_SHORT).show();
		// The signature is the MD5 of member uid, amount and a fixed salt joined as text. Example:
		// uid "12" and fee 20 hash "1220" followed by the salt.
		String s = Function.getMd5(userInfo.getVariables().getMember_uid() + total_fee + "YOUR_SIGN_SALT");
		FormBody body = new FormBody.Builder()
				.add("money", String.valueOf(total_fee))
				.add("sign", s)
				.build();
		Request request = new Request.Builder()
				.url("https://api.taskapp.example/plugin.php?id=yz_base:wechat&ac=pre&mobile=2")
				.post(body)
				.build();
		HTTP.onRequest(request, new HTTP.OnCallBack() {
			@Override
			public void onError(Call call, IOException e) {
				Toast.makeText(MyAssetsActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(Call call, String result) throws IOException {
				Log.d("tag", "onSuccess: " + result);
				WeChatData data = JSON.parseObject(result, WeChatData.class);
				// Both codes must be "SUCCESS" before the pay request is built from the server's
				// fields. The package value is always "Sign=WXPay".
				if (data.getReturn_code().equals("SUCCESS") && data.getResult_code().equals("SUCCESS")) {
					PayReq request = new PayReq();
					request.appId = data.getAppid();
					request.partnerId = data.getPartnerid();
					request.prepayId = data.getPrepayid();
					request.packageValue = "Sign=WXPay";
					request.nonceStr = data.getNoncestr();
					request.timeStamp = data.getTimestamp();
					request.sign = data.getSign();
					api.sendReq(request);
					// The dialog is dismissed only after a request is sent, so on failure the user
					// can try again with the same amount.
					rechargeDialog.dismiss();
				} else {
					// A return code of "login" also starts the login screen before the failure
					// toast.
					if (data.getReturn_code().equals("login")) {
						Function.login(MyAssetsActivity.this);
					}
					Toast.makeText(MyAssetsActivity.this, "下单失败：" + data.getReturn_msg(), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void getAliPayOrder(int total_fee){
		Toast.makeText(MyAssetsActivity.this, "正在下单...", Toast.LENGTH_SHORT).show();
		String s = Function.getMd5(userInfo.getVariables().getMember_uid() + total_fee + "YOUR_SIGN_SALT");
		FormBody body = new FormBody.Builder()
				.add("money", String.valueOf(total_fee))
				.add("sign", s)
				.build();
		Request request = new Request.Builder()
				.url("https://task.taskapp.example/plugin.php?id=yz_base:alirecharge&ac=pre&mobile=2")
				.post(body)
				.build();
		HTTP.onRequest(request, new HTTP.OnCallBack() {
			@Override
			public void onError(Call call, IOException e) {
				Toast.makeText(MyAssetsActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(Call call, String result) throws IOException {
				Log.d("tag", "onSuccess: json:" + result);
				// The Alipay reply is parsed with the WeChat data class. Here return_code must be
				// lowercase "success" and result_code carries the order string.
				WeChatData data = JSON.parseObject(result, WeChatData.class);
				if (data.getReturn_code().equals("success")) {
					final String orderInfo = data.getResult_code();
					//异步调用支付接口
					Runnable payRunnable = new Runnable() {
						@Override
						public void run() {
							PayTask task = new PayTask(MyAssetsActivity.this);
							Map<String, String> data = task.payV2(orderInfo, true);
							Message msg = new Message();
							msg.what = SDK_PAY_FLAG;
							msg.obj = data;
							mHandler.sendMessage(msg);
						}
					};
					Thread payThread = new Thread(payRunnable);
					payThread.start();
					rechargeDialog.dismiss();
				} else {
					if (data.getReturn_code().equals("login")) {
						Function.login(MyAssetsActivity.this);
					}
					Toast.makeText(MyAssetsActivity.this, "下单失败：" + data.getReturn_msg(), Toast.LENGTH_SHORT).show();
				}
			}
		});
	}

	private void getRechargeUrl(String amount){
		FormBody body = new FormBody.Builder()
				.add("bank_type", "alipay")
				.add("addfundamount", amount)
				.add("addfundssubmit", "true")
				.add("handlekey", "true")
				.add("formhash", userInfo.getVariables().getFormhash())
				.build();
		Request request = new Request.Builder()
				.url("https://api.taskapp.example/home.php?mod=spacecp&ac=credit&op=buy&mobile=2")
				.post(body)
				.build();
		HTTP.onRequest(request, new HTTP.OnCallBack() {
			@Override
			public void onError(Call call, IOException e) {
				Toast.makeText(MyAssetsActivity.this, "网络链接失败！", Toast.LENGTH_SHORT).show();
			}

			@Override
			public void onSuccess(Call call, String result) throws IOException {
				// The body is parsed as a JSON string and used as the page address for the in-app
				// browser.
				String rechargeUrl = JSON.parseObject(result, String.class);
				Log.d("tag", "onSuccess: rechargeUrl:" + rechargeUrl);
				Intent intent = new Intent(MyAssetsActivity.this, WebBrowserActivity.class);
				intent.putExtra("browserType", "Recharge");
				intent.putExtra("browserAddress", rechargeUrl);
				startActivity(intent);
				rechargeDialog.dismiss();
			}
		});
	}

	private void attemptNext(EditText editText, String type) {
		editText.setError(null);
		String moneyNum = editText.getText().toString();
		if (moneyNum.isEmpty()) {
			editText.setError("充值金额不能为空");
			editText.requestFocus();
		} else {
			int money = 0;
			try {
				// Non-numeric or out-of-range text fails to parse and stays 0. Example: "abc" and
				// "9" are rejected, "10" goes through.
				money = Integer.valueOf(moneyNum);
			} catch (Exception e) {
				// invalid input stays 0 and is rejected below
			}
			if (money < 10) {
				editText.setError("最少充值10元");
				editText.requestFocus();
			} else {
				switch (type) {
					case "weChat": getWeChatOrder(money); break;
					case "aliPayApp": getAliPayOrder(money); break;
					// The web flow sends coins, not money: 20 with extract 10 submits "200". The
					// two SDK flows send the amount itself.
					case "aliPayWeb": getRechargeUrl(String.valueOf(money * Integer.valueOf(bankVar.getExtract()))); break;
				}
			}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.goBack: finish(); break;
			case R.id.titleMore: startActivity(new Intent(MyAssetsActivity.this, MyCreditActivity.class)); break;
			case R.id.recharge:
				// Without a profile, recharge and extract both call Function.openPattern instead
				// of acting.
				if (userInfo == null) {
					Function.openPattern(MyAssetsActivity.this);
				} else {
					showRechargeDialog();
				}
				break;
			case R.id.extract:
				if (userInfo == null) {
					Function.openPattern(MyAssetsActivity.this);
				} else {
					if (bankVarJson == null) {
						Toast.makeText(MyAssetsActivity.this, "请求数据中...", Toast.LENGTH_SHORT).show();
					} else {
						Intent intent = new Intent(this, BankExtractActivity.class);
						intent.putExtra("bankVar", bankVarJson);
						// coinMoney and cashMoney stay null until setAssetsData has run and found
						// the pay and cash coins.
						intent.putExtra("coinMoney", coinMoney);
						intent.putExtra("cashMoney", cashMoney);
						startActivity(intent);
					}
				}
				break;
		}
	}
}
