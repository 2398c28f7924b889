/*
 * Shows a paged list of withdrawal records, either the signed-in user's own or, for a group "1"
 * viewer, another user's records selected by the "adminView" extra. Scroll callbacks from
 * MyListView change the page counter and call getData, which requests the page over HTTP, parses
 * it with fastjson into extractData and hands the list to setAdapter. Tapping a row opens either a
 * credit view or a BankInfoActivity detail screen for result, and the returned status is written
 * back into the tapped row. When an "oid" extra is present, group "1" viewers get pass/fail
 * buttons that confirm in a dialog, post the audit, return a status to the caller and close.
 */
package com.telsalia.task.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.telsalia.task.R;
import com.telsalia.task.activity.bank.PayListActivity;
import com.telsalia.task.activity.bank.CreditActivity;
import com.telsalia.task.adapter.BankExtractLogAdapter;
import com.telsalia.task.base.HTTP;
import com.telsalia.task.base.MyApplication;
import com.telsalia.task.data.BankOrderData;
import com.telsalia.task.data.UserProfileData;
import com.telsalia.task.entity.MessageEntity;
import com.telsalia.task.view.MyListView;

import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;

public class BankExtractLogActivity extends AppCompatActivity {

    /**
     * Index into extractData of the row last tapped, kept so onActivityResult can update that same
     * record when the detail screen returns.
     */
    private int realPosition;
    /**
     * One-based page number appended to the request URL; reset to 1 on refresh, raised before a
     * load-more, and lowered again if that load fails.
     */
    private int page = 1; // 第一页
    private TextView titleName;
    private MyListView extractList;
    private BankExtractLogAdapter extractAdapter;
    /**
     * Null until the first successful response; replaced on the first load and on refresh, and
     * appended to on load-more.
     */
    private List<BankOrderData> extractData; // 用于列表加载
    private View confirmView;
    private AlertDialog confirmDialog;

    private UserProfileData userProfileData;
    /**
     * Uid from the "adminView" extra; when set, each list request is a POST carrying it, and when
     * null the plain GET request is used.
     */
    private String adminViewUid;
    /**
     * Read from the "oid" extra; the audit request needs it, and the audit buttons only appear
     * when it is present.
     */
    private String orderId; // 提现订单ID

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_extract_log);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        titleName = (TextView) findViewById(R.id.titleName);
        titleName.setText("提现记录");

        // May be null, so every group check below tests for null before comparing the group id
        // with "1".
        userProfileData = ((MyApplication) getApplication()).getUserProfileData();

        // 提现记录列表
        extractList = (MyListView) findViewById(R.id.extractList);
        extractList.setOnRefreshListener(new MyListView.OnRefreshListener() {
            @Override
            public void setRefreshing() {
                // A pull-to-refresh starts again from the first page, and getData(false) replaces
                // the list instead of appending to it.
                page = 1;
                getData(false);
            }
            @Override
            public void setLoading() {
                // The page is raised before the request so the URL asks for the next page; onError
                // lowers it again, so a failed step from 2 to 3 leaves page at 2 and the next
                // attempt asks for 3 again.
                page++;
                getData(true);
            }
        });
        extractList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Two rows come before the data in the list, one of them the header added in
                // setAdapter, so list position 2 maps to the first record at index 0.
                realPosition = position - 2;
                // 状态为5时管理员查看信用评估
                if (extractData.get(realPosition).getStatus().equals("5")) {
                    if (userProfileData != null && userProfileData.getVariables().getGroupid().equals("1") && extractData != null) {
                        Intent intent = new Intent(BankExtractLogActivity.this, CreditActivity.class);
                        intent.putExtra("uid", extractData.get(0).getUid());
                        startActivity(intent);
                    }
                } else {
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    // The transfer time is stored in seconds and Date needs milliseconds; the long
                    // literal keeps the product from overflowing int, so 1500000000 becomes
                    // 1500000000000.
                    String txTime = sdf.format(new Date(extractData.get(realPosition).getTxtime()*1000L));
                    Intent intent = new Intent(BankExtractLogActivity.this, BankInfoActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("mod", "tx");
                    bundle.putString("oid", extractData.get(realPosition).getOid());
                    bundle.putString("money", String.valueOf(extractData.get(realPosition).getMoney()));
                    bundle.putString("platform", extractData.get(realPosition).getPlatform());
                    bundle.putString("txTime", txTime);
                    intent.putExtras(bundle);
                    // Request code 0 is the one onActivityResult checks before applying the
                    // returned status.
                    startActivityForResult(intent, 0);
                }
            }
        });

        // 审核提现按钮组
        LinearLayout auditExtract = (LinearLayout) findViewById(R.id.auditExtract);
        Button pass = (Button) findViewById(R.id.pass); // 通过审核
        Button fail = (Button) findViewById(R.id.fail); // 未通过
        pass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The buttons are only made visible for group "1" viewers with an order id, and
                // this check repeats the group test before the dialog opens.
                if (userProfileData != null && userProfileData.getVariables().getGroupid().equals("1")) {
                    showConfirmDialog("pass");
                }
            }
        });
        fail.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (userProfileData != null && userProfileData.getVariables().getGroupid().equals("1")) {
                    showConfirmDialog("fail");
                }
            }
        });

        // 管理员查看提现记录
        adminViewUid = getIntent().getStringExtra("adminView");
        orderId = getIntent().getStringExtra("oid");
        // The audit bar is hidden by default and only shown when both an order id was passed in
        // and the viewer is in group "1".
        if (orderId != null && userProfileData != null && userProfileData.getVariables().getGroupid().equals("1")) {
            auditExtract.setVisibility(View.VISIBLE);
        }

        // The first load uses the refresh path, so it replaces the data rather than appending.
        getData(false);
    }

    // 提现记录
    private void getData(final boolean loadMore) {
        Request bankRequest;
        // 个人查看提现记录
        if (adminViewUid == null) {
            // Own records: a GET with only the page in the query.
            bankRequest = new Request.Builder().url("https://api.taskapp.example/plugin.php?id=yz_bank:index&ac=txLog&mobile=2&page=" + page).build();
        }
        // 管理员查看用户提现记录
        else {
            FormBody requestBody = new FormBody.Builder().add("adminView", adminViewUid).build();
            // Another user's records: the same URL, posted with the uid as the "adminView" form
            // field.
            bankRequest = new Request.Builder().url("https://api.taskapp.example/plugin.php?id=yz_bank:index&ac=txLog&mobile=2&page=" + page).post(requestBody).build();
        }
        HTTP.onRequest(bankRequest, new HTTP.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                // Undo the increment from setLoading so the failed page is asked for again on the
                // next load-more.
                if (loadMore) {
                    page--;
                }
                Toast.makeText(BankExtractLogActivity.this, "网络链接失败！", Toast.LENGTH_SHORT).show();
                // setAdapter runs on failure too, so a first failure still sets up the empty view
                // and header, and later failures still end the refresh or loading indicator.
                setAdapter(loadMore);
            }
            @Override
            public void onSuccess(Call call, String result) throws IOException {
                if (loadMore) {
                    // Appending assumes an earlier load has already set extractData.
                    extractData.addAll(JSON.parseArray(result, BankOrderData.class));
                } else {
                    extractData = JSON.parseArray(result, BankOrderData.class);
                }
                // For group "1" viewers the title shows the uid of the first record in the list.
                if (extractData != null && extractData.size() > 0 && userProfileData != null && userProfileData.getVariables().getGroupid().equals("1")) {
                    titleName.setText("提现记录(" + extractData.get(0).getUid() + ")");
                }
                setAdapter(loadMore);
            }
        });
    }

    private void setAdapter(boolean loadMore) {
        // The first call builds the list's fixed parts once: the empty view, the header and the
        // adapter.
        if (extractAdapter == null) {
            View listEmpty = View.inflate(this, R.layout.common_empty, null);
            LinearLayout.LayoutParams listEmptyParams= new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            ((ViewGroup) extractList.getParent()).addView(listEmpty, listEmptyParams);
            extractList.setEmptyView(listEmpty);
            View header = View.inflate(this, R.layout.list_header_extract_log, null);
            // The header is added as not selectable, but it still takes a position, which is why
            // row positions are shifted by two in the click handler.
            extractList.addHeaderView(header, null, false);
            extractAdapter = new BankExtractLogAdapter(BankExtractLogActivity.this, extractData);
            extractList.setAdapter(extractAdapter);
        } else {
            // Later calls pass the current list to the existing adapter and end whichever
            // indicator (loading or refresh) started this request.
            extractAdapter.updateAdapter(extractData);
            if (loadMore) {
                extractList.setLoadComplete();
            } else {
                extractList.setRefreshComplete();
            }
        }
    }

    // 审核时显示Dialog
    private void showConfirmDialog(final String result) {
        // The dialog and its cancel button are created once and reused for both pass and fail.
        if (confirmDialog == null) {
            confirmView = View.inflate(this, R.layout.common_dialog_confirm, null);
            TextView negative = (TextView) confirmView.findViewById(R.id.negativeButton);
            negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    confirmDialog.dismiss();
                }
            });
            confirmDialog = new AlertDialog.Builder(BankExtractLogActivity.this)
                    .setView(confirmView)
                    .setCancelable(false)
                    .create();
        }
        // The message and the confirm listener are set again on every call, so the confirm button
        // always sends the result from the latest button press.
        TextView dialogContent = (TextView) confirmView.findViewById(R.id.dialogContent);
        if (result.equals("pass")) {
            dialogContent.setText("确认审核通过？");
        } else if (result.equals("fail")) {
            dialogContent.setText("确认审核失败？");
        }
        TextView positive = (TextView) confirmView.findViewById(R.id.positiveButton);
        positive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                auditExtractAction(result);
            }
        });
        confirmDialog.show();
    }

    // 审核提现订单
    private void auditExtractAction(final String result) {
        if (orderId != null) {
            // The form field "m" carries "pass" or "fail" as given by the button, and the order id
            // goes in the query.
            FormBody requestBody = new FormBody.Builder().add("m", result).build();
            Request request = new Request.Builder().url("https://api.taskapp.example/plugin.php?id=yz_bank:index&ac=audit&mobile=2&oid=" + orderId).post(requestBody).build();
            HTTP.onRequest(request, new HTTP.OnCallBack() {
                @Override
                public void onError(Call call, IOException e) {
                    Toast.makeText(BankExtractLogActivity.this, "网络请求失败！", Toast.LENGTH_SHORT).show();
                }
                @Override
                public void onSuccess(Call call, String response) throws IOException {
                    MessageEntity message = JSON.parseObject(response, MessageEntity.class);
                    // Only a messageval of "success" counts as done; any other value shows the
                    // server's messagestr in a centred toast and keeps the screen open.
                    if (message.getMessageval().equals("success")) {
                        Intent intent = new Intent(BankExtractLogActivity.this, PayListActivity.class);
                        // A pass sends status "4" back to the caller and a fail sends "0".
                        if (result.equals("pass")) {
                            intent.putExtra("status", "4");
                        } else if (result.equals("fail")) {
                            intent.putExtra("status", "0");
                        }
                        setResult(RESULT_OK, intent);
                        // The dialog is dismissed before finish so it does not outlive the
                        // activity's window.
                        if (confirmDialog != null && confirmDialog.isShowing()) {
                            confirmDialog.dismiss();
                        }
                        finish();
                    } else {
                        Toast alert = Toast.makeText(BankExtractLogActivity.this, message.getMessagestr(), Toast.LENGTH_SHORT);
                        alert.setGravity(Gravity.CENTER, 0, 0);
                        alert.show();
                    }
                }
            });
        } else {
            Toast.makeText(this, "提现订单ID为空！", Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // 管理员菜单栏
        if (userProfileData != null && userProfileData.getVariables().getGroupid().equals("1")) {
            getMenuInflater().inflate(R.menu.bank_info, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // 管理员
        if (userProfileData != null && userProfileData.getVariables().getGroupid().equals("1")) {
            // If records are loaded, the uid of the first record becomes the target; otherwise the
            // uid from the "adminView" extra is kept, and it may be null.
            if (extractData != null && extractData.size() > 0) {
                adminViewUid = extractData.get(0).getUid();
            }
            switch (item.getItemId()) {
                // 提现记录
                case R.id.action_extract:
                    // Opens a new instance of this screen in the mode that shows another user's
                    // records, for the chosen uid.
                    Intent intent = new Intent(BankExtractLogActivity.this, BankExtractLogActivity.class);
                    intent.putExtra("adminView", adminViewUid);
                    startActivity(intent);
                    break;
                // 通讯录
                case R.id.action_contacts:
                    Intent intent2 = new Intent(BankExtractLogActivity.this, ContactsActivity.class);
                    intent2.putExtra("uid", adminViewUid);
                    startActivity(intent2);
                    break;
                // 信用评估
                case R.id.action_credit:
                    Intent intent3 = new Intent(BankExtractLogActivity.this, CreditActivity.class);
                    intent3.putExtra("uid", adminViewUid);
                    startActivity(intent3);
                    break;
            }
        } else {
            Toast.makeText(BankExtractLogActivity.this, "没有管理权限！", Toast.LENGTH_SHORT).show();
        }
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        // Only results from the detail screen started with request code 0 that return RESULT_OK
        // and a "status" extra change the list.
        if (requestCode == 0 && resultCode == RESULT_OK && data != null) {
            String extractStatus = data.getStringExtra("status");
            if (extractStatus != null && extractData != null) {
                // The status is written into the record at realPosition, the row that opened the
                // detail screen, and the adapter is refreshed to show it.
                extractData.get(realPosition).setStatus(extractStatus);
                extractAdapter.updateAdapter(extractData);
            }
        }
    }

}
