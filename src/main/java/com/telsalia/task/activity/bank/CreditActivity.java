/*
 * Shows a paged set of credit-log lists and, when an order id is supplied, a bar for auditing a
 * withdrawal order. onCreate reads the "mode", "uid", "order" and "oid" extras, sets the toolbar
 * title, and builds either a single "store" page or four pages: the given mode, then "bonus",
 * "browse" and "reward". These pages go to a ViewPager and indicator. The pass and fail buttons
 * share one confirmation dialog. Its positive button calls auditExtractAction, which sends the
 * audit request, returns a status extra to the caller and finishes. Toolbar menu items open other
 * screens with the same uid.
 */
package com.telsalia.task.activity.bank;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.telsalia.task.R;
import com.telsalia.task.activity.BankExtractLogActivity;
import com.telsalia.task.activity.ContactsActivity;
import com.telsalia.task.adapter.AddFragmentAdapter;
import com.telsalia.task.base.ApiError;
import com.telsalia.task.base.ApiUtils;
import com.telsalia.task.base.Function;
import com.telsalia.task.entity.MessageEntity;
import com.telsalia.task.view.CommonToolbar;
import com.telsalia.task.view.ViewPagerIndicator;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CreditActivity extends AppCompatActivity {
    /**
     * Pages handed to the pager adapter; their order must match the indicator titles set below.
     */
    private List<Fragment> mFragments = new ArrayList<>();
    /**
     * uid may be null; it is passed unchanged to every fragment and to every screen opened from
     * the menu.
     */
    private String mode, uid;
    
    /**
     * Set from the "oid" extra; when it is non-null the audit bar is shown, and auditExtractAction
     * refuses to run without it.
     */
    private String orderId;
    /**
     * Built on the first showConfirmDialog call and reused afterwards, together with confirmView.
     */
    private AlertDialog confirmDialog;
    private View confirmView;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_credit);
    
        Function.setStatusBarColor(this, "FULLSCREEN");
        CommonToolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setFitsWindows(true);
        toolbar.setStyle("white", "");
        
        mode = getIntent().getStringExtra("mode");
        uid = getIntent().getStringExtra("uid");
        // Defaulting here keeps the later mode.equals calls from running on null.
        if (mode == null) mode = "credit";
        
        // The title depends on both extras: with a uid it is the recharge or detail title plus the
        // uid, and without one it is the store or detail title.
        if (uid != null) {
            if (mode.equals("recharge")) {
                toolbar.setTitle("充值记录(" + uid + ")");
            } else {
                toolbar.setTitle("收支明细(" + uid + ")");
            }
        } else {
            if (mode.equals("store")) {
                toolbar.setTitle("应用记录");
            } else {
                toolbar.setTitle("收支明细");
            }
        }
        
        ViewPagerIndicator indicator = findViewById(R.id.indicator);
        // Store mode has one page, no toolbar menu and a hidden indicator.
        if (mode.equals("store")) {
            CreditFragment fragment = CreditFragment.newInstance("store", uid);
            mFragments.add(fragment);
            indicator.setVisibility(View.GONE);
        } else {
            // Menu positions 0 to 2 match the cases in onMenuItemClick.
            toolbar.setMenu(Arrays.asList("充值记录", "提现记录", "推广记录"), 0);
            toolbar.setMenuItemClickListener(new CommonToolbar.MenuItemClickListener() {
                @Override
                public void menuItemClick(int position) {
                    onMenuItemClick(position);
                }
            });
            // The first page uses this activity's own mode, for example "recharge" when the
            // activity was opened from menu position 0.
            CreditFragment fragment = CreditFragment.newInstance(mode, uid);
            CreditFragment fragment2 = CreditFragment.newInstance("bonus", uid);
            CreditFragment fragment3 = CreditFragment.newInstance("browse", uid);
            CreditFragment fragment4 = CreditFragment.newInstance("reward", uid);
            mFragments.add(fragment);
            mFragments.add(fragment2);
            mFragments.add(fragment3);
            mFragments.add(fragment4);
            indicator.setVisibility(View.VISIBLE);
        }
        
        ViewPager pager = findViewById(R.id.creditPager);
        pager.setAdapter(new AddFragmentAdapter(
                getSupportFragmentManager(), mFragments));
        // The four titles are set in every mode; in store mode the indicator is hidden, so they
        // are not seen.
        indicator.setTitles(Arrays.asList("主要明细", "全民分红", "浏览转发", "推广提成"));
    
        String order = getIntent().getStringExtra("order");
        // An "order" value of "bonus" opens page 1, the "bonus" fragment; a missing or different
        // value opens page 0.
        if (order != null && order.equals("bonus")) {
            indicator.setViewPager(pager, 1);
            
        } else {
            indicator.setViewPager(pager, 0);
        }
        
        orderId = getIntent().getStringExtra("oid");
        // The pass and fail buttons exist only for an audit; each passes its own result key to the
        // shared dialog.
        if (orderId != null) {
            LinearLayout auditExtract = findViewById(R.id.auditExtract);
            auditExtract.setVisibility(View.VISIBLE);
            
            TextView pass = findViewById(R.id.pass);
            TextView fail = findViewById(R.id.fail);
            pass.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showConfirmDialog("pass");
                }
            });
            fail.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    showConfirmDialog("fail");
                }
            });
        }
    }
    
    /**
     * Builds the dialog once, then reuses it. Both the message text and the positive listener are
     * reset on every call, so the dialog always acts on the button tapped last.
     */
    private void showConfirmDialog(final String result) {
        if (confirmDialog == null) {
            confirmView = View.inflate(this, R.layout.common_dialog_confirm, null);
            TextView negative = confirmView.findViewById(R.id.negativeButton);
            negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    confirmDialog.dismiss();
                }
            });
            // With setCancelable(false), only the two buttons close the dialog.
            confirmDialog = new AlertDialog.Builder(this)
                    .setView(confirmView)
                    .setCancelable(false)
                    .create();
        }
        TextView content = confirmView.findViewById(R.id.dialogContent);
        switch (result) {
            case "pass":
                content.setText("确认审核通过？");
                break;
            case "fail":
                content.setText("确认审核失败？");
                break;
        }
        TextView positive = confirmView.findViewById(R.id.positiveButton);
        // The listener is replaced on each call so the captured result matches the current
        // request; a stale "pass" cannot survive a later "fail".
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                auditExtractAction(result);
            }
        });
        confirmDialog.show();
    }
    
    private void auditExtractAction(final String result) {
        // The guard stops a request without an order id and shows a toast.
        if (orderId == null) {
            Function.toast(this, "提现订单ID为空！");
            return;
        }
        Map<String, String> params = new HashMap<>();
        // The server receives the result key ("pass" or "fail") as "m" and the order as "oid".
        params.put("m", result);
        params.put("oid", orderId);
        ApiUtils.get("https://api.server.example/plugin.php?id=yz_bank:index&ac=audit&mobile=2", params,
                new ApiUtils.onDisposeListener() {
                    @Override
                    public void onBefore(String url) {
                    
                    }
    
                    @Override
                    public void onSuccess(String response) {
                        MessageEntity msgEntity = JSON.parseObject(response, MessageEntity.class);
                        // Only a messageval of "success" closes the screen; any other value keeps
                        // it open and shows the server's messagestr.
                        if (msgEntity.getMessageval().equals("success")) {
                            Intent intent = new Intent(CreditActivity.this, PayListActivity.class);
                            // The caller receives status "4" for pass and "0" for fail in the
                            // result intent, and this activity then finishes.
                            if (result.equals("pass")) {
                                intent.putExtra("status", "4");
                            } else if (result.equals("fail")) {
                                intent.putExtra("status", "0");
                            }
                            setResult(RESULT_OK, intent);
                            finish();
                        } else {
                            Function.toast(CreditActivity.this, msgEntity.getMessagestr());
                        }
                    }
    
                    @Override
                    public void onFailure(int errorCode) {
                        ApiError.showError(CreditActivity.this, errorCode);
                    }
                });
    }
    
    /**
     * Position 0 reopens this activity in recharge mode, 1 opens the extract log and 2 opens
     * contacts; any other position does nothing.
     */
    private void onMenuItemClick(int position) {
        switch (position) {
            case 0:
                // The new instance gets the recharge title and the four-page layout, with a
                // recharge page first.
                Intent intent = new Intent(CreditActivity.this, CreditActivity.class);
                intent.putExtra("mode", "recharge");
                intent.putExtra("uid", uid);
                startActivity(intent);
                break;
            case 1:
                Intent intent2 = new Intent(CreditActivity.this, BankExtractLogActivity.class);
                // The extract log screen receives the uid under the key "adminView", not "uid".
                intent2.putExtra("adminView", uid);
                startActivity(intent2);
                break;
            case 2:
                Intent intent3 = new Intent(CreditActivity.this, ContactsActivity.class);
                intent3.putExtra("uid", uid);
                startActivity(intent3);
                break;
        }
    }
}
