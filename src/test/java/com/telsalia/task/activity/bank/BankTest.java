package com.telsalia.task.activity.bank;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.telsalia.task.R;
import com.telsalia.task.Session;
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

import java.io.IOException;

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

    static String texts(View view) {
        if (view instanceof TextView) return ((TextView) view).getText() + "\n";
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) all.append(texts(((ViewGroup) view).getChildAt(i)));
        }
        return all.toString();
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
        android.widget.ListView rows = (android.widget.ListView) list;
        rows.performItemClick(rows.getChildAt(0), 0, 0);
        ShadowDialog.getLatestDialog().findViewById(R.id.positiveButton).performClick();
        Session.settle();

        Session.login("13800000002");
        assertEquals("150.00", ((TextView) assets().findViewById(R.id.allMoney)).getText().toString());
    }
}
