package com.telsalia.task.activity.bank;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.telsalia.task.R;
import com.telsalia.task.Session;
import com.telsalia.task.activity.BankExtractLogActivity;
import com.telsalia.task.activity.BankInfoActivity;
import com.telsalia.task.activity.BaoActivity;
import com.telsalia.task.activity.BaoLogActivity;
import com.telsalia.task.base.ApiUrls;
import com.telsalia.task.base.HTTP;
import com.telsalia.task.server.BackendServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.Request;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BankTest {

    private BackendServer server;

    @Before
    public void setUp() throws IOException {
        server = new BackendServer();
        System.setProperty(HTTP.SERVER, server.url());
    }

    @After
    public void tearDown() {
        PayTask.setPaid(false);
        System.clearProperty(HTTP.SERVER);
        server.stop();
    }

    public static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
    }

    /** The statements' tab of mode (credit, bonus, browse, reward), once the pager has made it. */
    public static View tab(CreditActivity credit, String mode) {
        for (android.support.v4.app.Fragment fragment : credit.getSupportFragmentManager().getFragments()) {
            if (mode.equals(fragment.getArguments().getString("mode"))) return fragment.getView();
        }
        throw new AssertionError(mode);
    }

    /** The assets screen as the mine tab opens it, with its balances loaded. */
    private AssetsActivity assets() throws InterruptedException {
        AssetsActivity assets = Robolectric.buildActivity(AssetsActivity.class).setup().get();
        Session.settle();
        return assets;
    }

    @Test
    public void myAssetsShowEachBalanceAndTheirSum() throws Exception {
        Session.register("13800000001");
        Session.login("13800000001");

        AssetsActivity assets = assets();
        String list = texts(assets.findViewById(R.id.linearLayoutAssets));
        assertTrue(list, list.contains("金币\n") && list.contains("100.00元") && list.contains("现金余额\n") && list.contains("0.00元"));
        assertEquals("100.00", ((TextView) assets.findViewById(R.id.allMoney)).getText().toString());
    }

    /** Types money into the recharge dialog and pays with Alipay's app. */
    private void rechargeByAlipay(AssetsActivity assets, String money) throws InterruptedException {
        assets.findViewById(R.id.recharge).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.rechargeMoney)).setText(money);
        dialog.findViewById(R.id.modeAliPay).performClick();
        Session.settle();
        Session.settle();
    }

    @Test
    public void anUnpaidRechargeChangesNoBalance() throws Exception {
        Session.register("13800000001");
        Session.login("13800000001");

        rechargeByAlipay(assets(), "50");
        assertEquals("支付未完成", ShadowToast.getTextOfLatestToast());
        assertEquals("100.00", ((TextView) assets().findViewById(R.id.allMoney)).getText().toString());
    }

    @Test
    public void aPaidRechargeIsCreditedOnceTheSiteConfirmsIt() throws Exception {
        Session.register("13800000001");
        Session.register("13800000002");
        Session.login("13800000002");

        PayTask.setPaid(true);
        rechargeByAlipay(assets(), "50");
        assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
        // the payment service tells the site, not the app: the order waits
        assertEquals("100.00", ((TextView) assets().findViewById(R.id.allMoney)).getText().toString());

        Session.login("13800000001");
        Intent records = new Intent().putExtra("mode", "recharge").putExtra("uid", "2");
        CreditActivity credit = Robolectric.buildActivity(CreditActivity.class, records).setup().get();
        Session.settle();
        View list = credit.findViewById(R.id.creditList);
        assertTrue(texts(list), texts(list).contains("支付宝充值（等待支付）"));
        clickRow((ListView) list, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        Session.settle();

        Session.login("13800000002");
        assertEquals("150.00", ((TextView) assets().findViewById(R.id.allMoney)).getText().toString());
    }

    private static void clickRow(ListView list, int position) {
        list.performItemClick(list.getChildAt(position), position, 0);
    }

    /** Asks to withdraw money from the first balance to Alipay, from the assets screen on. */
    private ExtractActivity withdraw(String money) throws InterruptedException {
        AssetsActivity assets = assets();
        assets.findViewById(R.id.extract).performClick();
        ExtractActivity extract = Robolectric.buildActivity(ExtractActivity.class, shadowOf(assets).getNextStartedActivity()).setup().get();
        ((EditText) extract.findViewById(R.id.extractMoney)).setText(money);
        extract.findViewById(R.id.btnConfirm).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.modeAliPay).performClick();
        Session.settle();
        return extract;
    }

    /** The started activity of intent, set up, once its first answers are in. */
    private static <T extends android.app.Activity> T open(Class<T> type, Intent intent) throws InterruptedException {
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        Session.settle();
        return activity;
    }

    @Test
    public void aWithdrawalTakesTheMoneyAndIsListed() throws Exception {
        Session.register("13800000001");
        Session.login("13800000001");

        ExtractActivity extract = withdraw("20");
        Dialog done = ShadowDialog.getLatestDialog();
        assertTrue(texts(done.findViewById(R.id.dialogContent)).contains("恭喜您，提现成功"));
        done.findViewById(R.id.positiveButton).performClick();
        BankExtractLogActivity log = open(BankExtractLogActivity.class, shadowOf(extract).getNextStartedActivity());
        String rows = texts(log.findViewById(R.id.extractList));
        assertTrue(rows, rows.contains("18.00 元") && rows.contains("申请当中"));
        assertEquals("80.00", ((TextView) assets().findViewById(R.id.allMoney)).getText().toString());
    }

    @Test
    public void aWithdrawalOverTheBalanceIsRefused() throws Exception {
        Session.register("13800000001");
        Session.login("13800000001");

        ExtractActivity extract = withdraw("100.01");
        assertEquals("金币不足", ShadowToast.getTextOfLatestToast());
        assertEquals(AssetsActivity.class.getName(), shadowOf(extract).getNextStartedActivity().getComponent().getClassName());
        assertEquals("100.00", ((TextView) assets().findViewById(R.id.allMoney)).getText().toString());
    }

    @Test
    public void cashIsTransferredToTheCoinUpToItsBalance() throws Exception {
        Session.register("13800000001");
        Session.register("13800000002");
        Session.register("13800000003");
        Session.passedWork(2);
        Session.login("13800000003");

        AssetsActivity assets = assets(); // 100.00 金币 and the two passed tasks' 1.00 cash
        for (String money : new String[]{"2", "1"}) {
            assets.findViewById(R.id.assetsTransfer).performClick();
            Dialog dialog = ShadowDialog.getLatestDialog();
            ((EditText) dialog.findViewById(R.id.dialogNumber)).setText(money);
            dialog.findViewById(R.id.positive).performClick();
            Session.settle();
        }
        assertEquals("转换成功", ShadowToast.getTextOfLatestToast());
        String list = texts(assets.findViewById(R.id.linearLayoutAssets));
        assertTrue(list, list.contains("金币\n101.00元") && list.contains("现金余额\n0.00元"));
    }

    @Test
    public void aTransferTooLargeToCountIsRefusedByTheSite() throws Exception {
        Session.register("13800000001");
        Session.login("13800000001");

        AssetsActivity assets = assets();
        assets.findViewById(R.id.assetsTransfer).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.dialogNumber)).setText("10000000000");
        dialog.findViewById(R.id.positive).performClick();
        Session.settle();
        assertEquals("现金余额不足", ShadowToast.getTextOfLatestToast());
    }

    /** The administrator takes the member's open withdrawal from the pay list: the pay log opens. */
    private PayLogActivity takeOrder() throws InterruptedException {
        PayListActivity payList = open(PayListActivity.class, new Intent());
        assertEquals("代付任务(1)", ((TextView) payList.findViewById(R.id.titleName)).getText().toString());
        TextView state = payList.findViewById(R.id.bankList).findViewById(R.id.orderState);
        assertEquals("点击接单", state.getText().toString());
        state.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        Session.settle();
        assertEquals("已经被接", state.getText().toString());
        return open(PayLogActivity.class, shadowOf(payList).getNextStartedActivity());
    }

    /** The payer's detail of the first order of the pay log. */
    private BankInfoActivity payInfo(PayLogActivity payLog) throws InterruptedException {
        clickRow((ListView) payLog.findViewById(R.id.rechargeList), 1);
        return open(BankInfoActivity.class, shadowOf(payLog).getNextStartedActivity());
    }

    @Test
    public void aPayerTakesAWithdrawalAndPaysIt() throws Exception {
        Session.register("13800000001");
        Session.register("13800000002");
        Session.login("13800000002");
        withdraw("20");

        Session.login("13800000001");
        BankInfoActivity info = payInfo(takeOrder());
        TextView doAction = info.findViewById(R.id.doAction);
        assertEquals("通知收款", doAction.getText().toString());
        doAction.performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        Session.settle();
        assertEquals("等待确认", doAction.getText().toString());
        assertEquals("2", shadowOf(info).getResultIntent().getStringExtra("status"));
    }

    /** Member 2's withdrawal, taken and paid by the administrator; the payee's detail of it from the withdrawal log. */
    private BankInfoActivity paidOrder() throws InterruptedException {
        Session.register("13800000001");
        Session.register("13800000002");
        Session.login("13800000002");
        withdraw("20");
        Session.login("13800000001");
        BankInfoActivity pay = payInfo(takeOrder());
        pay.findViewById(R.id.doAction).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        Session.settle();

        Session.login("13800000002");
        BankExtractLogActivity log = open(BankExtractLogActivity.class, new Intent());
        assertTrue(texts(log.findViewById(R.id.extractList)).contains("已经支付"));
        clickRow((ListView) log.findViewById(R.id.extractList), 2);
        return open(BankInfoActivity.class, shadowOf(log).getNextStartedActivity());
    }

    @Test
    public void thePayeeConfirmsReceiptFromTheWithdrawalLog() throws Exception {
        BankInfoActivity info = paidOrder();
        TextView doAction = info.findViewById(R.id.doAction);
        assertEquals("确认收到", doAction.getText().toString());
        doAction.performClick();
        Session.settle();
        assertEquals("提现完成", doAction.getText().toString());
    }

    @Test
    public void aPayeeNotPaidAsksTheOrderBackAndThePayerNotifiesAgain() throws Exception {
        BankInfoActivity info = paidOrder();
        info.findViewById(R.id.doActionNo).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        Session.settle();
        assertEquals("3", shadowOf(info).getResultIntent().getStringExtra("status"));
        assertEquals("等待重新支付", ((TextView) info.findViewById(R.id.doAction)).getText().toString());

        Session.login("13800000001");
        BankInfoActivity pay = payInfo(open(PayLogActivity.class, new Intent()));
        TextView again = pay.findViewById(R.id.doAction);
        assertEquals("重新通知收款", again.getText().toString());
        again.performClick();
        Dialog notice = ShadowDialog.getLatestDialog();
        notice.findViewById(R.id.positiveButton).performClick(); // the site's service asks for a note
        assertEquals("审核理由不能为空", ((EditText) notice.findViewById(R.id.setTitle)).getError().toString());
        ((EditText) notice.findViewById(R.id.setTitle)).setText("已重新支付");
        shadowOf(pay.getApplication()).grantPermissions(android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        notice.findViewById(R.id.selectImage).performClick(); // the screenshot: picked, then cropped into its file
        Intent pick = shadowOf(pay).getNextStartedActivity();
        shadowOf(pay).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.parse("content://media/1")));
        Intent crop = shadowOf(pay).getNextStartedActivity();
        FileOutputStream out = new FileOutputStream(((Uri) crop.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        shadowOf(pay).receiveResult(crop, Activity.RESULT_OK, new Intent());
        notice.findViewById(R.id.positiveButton).performClick();
        Session.settle();
        assertEquals("等待确认", again.getText().toString());

        Session.login("13800000002");
        BankExtractLogActivity log = open(BankExtractLogActivity.class, new Intent());
        clickRow((ListView) log.findViewById(R.id.extractList), 2);
        BankInfoActivity paid = open(BankInfoActivity.class, shadowOf(log).getNextStartedActivity());
        assertEquals("已重新支付", ((TextView) paid.findViewById(R.id.infoReason)).getText().toString());
        assertEquals("30x20", Session.shown((ImageView) paid.findViewById(R.id.infoPic)));

        paid.findViewById(R.id.doActionNo).performClick(); // asked back again, the payer notifies with no screenshot
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        Session.settle();
        Session.login("13800000001");
        pay = payInfo(open(PayLogActivity.class, new Intent()));
        pay.findViewById(R.id.doAction).performClick();
        notice = ShadowDialog.getLatestDialog();
        ((EditText) notice.findViewById(R.id.setTitle)).setText("已第二次支付");
        notice.findViewById(R.id.selectImage).performClick(); // the pick is cancelled
        shadowOf(pay).receiveResult(shadowOf(pay).getNextStartedActivity(), Activity.RESULT_CANCELED, null);
        notice.findViewById(R.id.positiveButton).performClick();
        Session.settle();
        assertEquals("已通知对方收款", ShadowToast.getTextOfLatestToast());
        assertEquals("等待确认", ((TextView) pay.findViewById(R.id.doAction)).getText().toString());
    }

    @Test
    public void thePayeeSwitchesThePlatformOfAnOrderNotYetPaid() throws Exception {
        Session.register("13800000001");
        Session.register("13800000002");
        Session.login("13800000002");
        withdraw("20");
        Session.login("13800000001");
        takeOrder();

        Session.login("13800000002");
        BankExtractLogActivity log = open(BankExtractLogActivity.class, new Intent());
        clickRow((ListView) log.findViewById(R.id.extractList), 2);
        BankInfoActivity info = open(BankInfoActivity.class, shadowOf(log).getNextStartedActivity());
        info.findViewById(R.id.extractPlatform).performClick();
        Session.settle();
        assertEquals("已成功更换为微信收款！", ShadowToast.getTextOfLatestToast());
        log = open(BankExtractLogActivity.class, new Intent());
        clickRow((ListView) log.findViewById(R.id.extractList), 2);
        assertEquals("2", shadowOf(log).getNextStartedActivity().getStringExtra("platform"));
    }

    /** The signed-in member's statements (收支明细), as the assets screen's menu opens them. */
    private CreditActivity statements() throws InterruptedException {
        AssetsActivity assets = assets();
        assets.findViewById(R.id.textMenu).performClick();
        return open(CreditActivity.class, shadowOf(assets).getNextStartedActivity());
    }

    @Test
    public void theCreditLogShowsEachMoveOfMoneyAndItsTabsTheCommissions() throws Exception {
        Session.register("13800000001");
        Session.register("13800000002");
        Session.register("13800000003");
        Session.login("13800000003"); // member 3 comes with 1's code and earns 0.50 from a task
        Session.send(new Request.Builder().url(ApiUrls.USER_NEW_FLAG).post(new FormBody.Builder().add("m", "code").add("code", "1").build()).build());
        Session.passedWork(1);
        Session.login("13800000001");
        withdraw("20");

        CreditActivity credit = statements();
        String rows = texts(credit.findViewById(R.id.creditList));
        assertTrue(rows, rows.contains("提现\n- 20.00 金币\n提现编号 SDB1"));
        ((ViewPager) credit.findViewById(R.id.creditPager)).setCurrentItem(3);
        Session.settle();
        rows = texts(tab(credit, "reward"));
        assertTrue(rows, rows.contains("推广提成\n+ 0.05 现金余额\n1级好友 13800000003 完成悬赏") && !rows.contains("提现"));

        Session.login("13800000003"); // the worker's reward and the poster's charge
        rows = texts(statements().findViewById(R.id.creditList));
        assertTrue(rows, rows.contains("完成悬赏\n+ 0.50 现金余额\n关注0") && rows.contains("新人赠送\n+ 100.00 金币\n"));
        Session.login("13800000002");
        rows = texts(statements().findViewById(R.id.creditList));
        assertTrue(rows, rows.contains("发布悬赏\n- 5.50 金币\n关注0"));
    }

    @Test
    public void aWithdrawalPassedByTheAdministratorIsPaidByThePlatform() throws Exception {
        Session.register("13800000001");
        Session.register("13800000002");
        Session.login("13800000002");
        withdraw("20");

        Session.login("13800000001");
        PayListActivity payList = open(PayListActivity.class, new Intent());
        clickRow((ListView) payList.findViewById(R.id.bankList), 2);
        BankExtractLogActivity audit = open(BankExtractLogActivity.class, shadowOf(payList).getNextStartedActivity());
        audit.findViewById(R.id.pass).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        Session.settle();
        assertEquals("4", shadowOf(audit).getResultIntent().getStringExtra("status"));
        BankInfoActivity info = payInfo(open(PayLogActivity.class, new Intent()));
        assertEquals("通知收款", ((TextView) info.findViewById(R.id.doAction)).getText().toString());
        assertTrue(((TextView) info.findViewById(R.id.infoTip)).getText().toString().endsWith("提现:SDB1"));
    }

    @Test
    public void anAdministratorFailsAWithdrawalAndTheMoneyGoesBack() throws Exception {
        Session.register("13800000001");
        Session.register("13800000002");
        Session.login("13800000002");
        withdraw("20");

        Session.login("13800000001");
        PayListActivity payList = open(PayListActivity.class, new Intent());
        clickRow((ListView) payList.findViewById(R.id.bankList), 2);
        BankExtractLogActivity audit = open(BankExtractLogActivity.class, shadowOf(payList).getNextStartedActivity());
        assertEquals("提现记录(2)", ((TextView) audit.findViewById(R.id.titleName)).getText().toString());
        audit.findViewById(R.id.fail).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        Session.settle();
        assertEquals("0", shadowOf(audit).getResultIntent().getStringExtra("status"));

        Session.login("13800000002");
        assertEquals("100.00", ((TextView) assets().findViewById(R.id.allMoney)).getText().toString());
    }

    /** Puts money into a fixed-term deposit from the assets screen's 牛帮理财. */
    private BankActivity deposit(String money) throws InterruptedException {
        AssetsActivity assets = assets();
        assets.findViewById(R.id.assetsDeposit).performClick();
        BankActivity bank = open(BankActivity.class, shadowOf(assets).getNextStartedActivity());
        bank.findViewById(R.id.btnPut).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.putMoney)).setText(money);
        dialog.findViewById(R.id.btnConfirm).performClick();
        Session.settle();
        return bank;
    }

    @Test
    public void aDepositMovesMoneyIntoTheBank() throws Exception {
        Session.register("13800000001");
        Session.login("13800000001");

        BankActivity bank = deposit("30");
        assertEquals("存入成功", ShadowToast.getTextOfLatestToast());
        assertEquals("30.00", ((TextView) bank.findViewById(R.id.bankPager).findViewById(R.id.allMoney)).getText().toString());
        assertEquals("70.00", ((TextView) assets().findViewById(R.id.allMoney)).getText().toString());
    }

    @Test
    public void aDepositCannotBeTakenOutBeforeItsTerm() throws Exception {
        Session.register("13800000001");
        Session.login("13800000001");
        BankActivity bank = deposit("30");

        bank.findViewById(R.id.btnOut).performClick();
        BankLogActivity log = open(BankLogActivity.class, shadowOf(bank).getNextStartedActivity());
        ListView list = log.findViewById(R.id.logList);
        assertTrue(texts(list), texts(list).contains("存单号 - 1"));
        clickRow(list, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.btnConfirm).performClick();
        Session.settle();
        assertEquals("存单未到期，不能取出", ShadowToast.getTextOfLatestToast());
        assertTrue(texts(list), !texts(list).contains("已取出"));
    }

    @Test
    public void aDepositTooLargeToCountIsAskedAgain() throws Exception {
        Session.register("13800000001");
        Session.login("13800000001");

        deposit("10000000000");
        EditText putMoney = ShadowDialog.getLatestDialog().findViewById(R.id.putMoney);
        assertEquals("存入金额10元起", putMoney.getError().toString());
        assertEquals("100.00", ((TextView) assets().findViewById(R.id.allMoney)).getText().toString());
    }

    @Test
    @SuppressWarnings("unchecked")
    public void moneyPutIntoTheBaoShowsInItsAccount() throws Exception {
        Session.register("13800000001");
        Session.login("13800000001");

        BaoActivity bao = open(BaoActivity.class, new Intent());
        bao.findViewById(R.id.btnDialogIn).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.baoEdit)).setText("40");
        dialog.findViewById(R.id.positiveButton).performClick();
        Session.settle();
        assertEquals("转入成功", ShadowToast.getTextOfLatestToast());
        assertEquals("40.00", ((TextView) bao.findViewById(R.id.baoAccount)).getText().toString());
        assertEquals("60.00", ((TextView) assets().findViewById(R.id.allMoney)).getText().toString());
        Field bank = BackendServer.class.getDeclaredField("bank"), accounts = bank.getType().getDeclaredField("bao");
        bank.setAccessible(true);
        accounts.setAccessible(true);
        ((Map<String, long[]>) accounts.get(bank.get(server))).get("1")[2] -= 86400; // a day passes
        bao = open(BaoActivity.class, new Intent());
        bao.findViewById(R.id.dayIncome).performClick();
        BaoLogActivity log = open(BaoLogActivity.class, shadowOf(bao).getNextStartedActivity());
        ListView list = log.findViewById(R.id.baoList);
        String rows = "";
        for (int i = 0; i < list.getAdapter().getCount(); i++) rows += texts(list.getAdapter().getView(i, null, list));
        assertTrue(rows, rows.contains("余钱存入\n+40\n- - -\n") && rows.contains("每日收益"));
        rows = texts(statements().findViewById(R.id.creditList)); // the day's income is the 余钱宝's, not yet the wallet's
        assertTrue(rows, rows.contains("转入余钱宝") && !rows.contains("余钱宝收益"));
    }
}
