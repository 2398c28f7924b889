/*
 * Shows one matched payment order and lets the current user act on it, in mode "cz" or in the
 * other (withdrawal) mode. onCreate reads mod, oid, platform and money from the launching extras,
 * fills the static labels and calls getData. getData fetches the order detail into bankInfoData,
 * and setData then decides which buttons show, which listeners are attached and which endpoint
 * actionUrl holds, based on status, mod, the remaining time and the user's group id. Taps reach
 * onClick, which either calls doAction directly or goes through one of three dialogs. All three
 * dialogs share reasonDialog and reasonView, and each dialog's EditText is stored in auditReason.
 * doAction submits to the server, and on success it refreshes the order and stores a result status
 * for the caller. A proof image can come from the camera or the gallery; it passes through the
 * request codes 0, 1 and 2 and ends up in imageUri.
 */
package com.telsalia.task.activity;

import android.Manifest;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.v4.content.FileProvider;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.Toolbar;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import com.squareup.picasso.Picasso;
import com.telsalia.task.R;
import com.telsalia.task.activity.bank.PayLogActivity;
import com.telsalia.task.activity.bank.PayListActivity;
import com.telsalia.task.activity.bank.CreditActivity;
import com.telsalia.task.base.Function;
import com.telsalia.task.base.HTTP;
import com.telsalia.task.base.MyApplication;
import com.telsalia.task.data.BankInfoData;
import com.telsalia.task.data.UserProfileData;
import com.telsalia.task.entity.MessageEntity;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.Request;
import okhttp3.RequestBody;

/**
 * View clicks arrive here through onClick, which dispatches on the view id. infoPic, btnProfile
 * and extractPlatform get their listeners in onCreate; doAction, doActionNo and openBox get theirs
 * only from setData, in the states where a tap should do something.
 */
public class BankInfoActivity extends AppCompatActivity implements View.OnClickListener{
    private LinearLayout openBox,infoReasonBox;
    private Button btnProfile;
    private ImageView platformPicture,infoPic;
    private TextView extractPlatform,doAction,doActionNo,clickWord;
    private TextView infoUsername,infoQQ,infoPhone,infoRealName,infoTip,
            infoAliPay,infoTime,infoReason;
    /**
     * Stays null until the first detail response parses. setData and the handlers it wires read it
     * directly.
     */
    private BankInfoData bankInfoData;
    private UserProfileData userProfileData;
    /**
     * mod "cz" selects one mode and any other value selects the other. oid is appended to every
     * endpoint, and platform "2" turns off the open-client box. actionUrl is the endpoint prefix
     * for the main button, and it is left blank when the current state has nothing to submit.
     */
    private String mod,oid,platform,actionUrl;

    /**
     * This is the result intent given to setResult. onCreate picks its target class from the mode,
     * and doAction adds the "status" extra.
     */
    private Intent intent;
    //操作提交打款申请
    private EditText auditReason;
    /**
     * One dialog slot serves three layouts. reasonLayout records which layout built it, so each
     * show method rebuilds only when it needs a different layout and otherwise reuses the old
     * dialog and its typed text.
     */
    private AlertDialog reasonDialog;
    private PopupWindow bigImageWindow;
    private View reasonView,popupView;
    private int reasonLayout;
    /**
     * imageUri is where the crop writes and the file that gets uploaded. It is reset to an empty
     * Uri on any cancel, so the emptiness checks treat the image as absent. tempUri is where the
     * camera writes its photo.
     */
    private Uri imageUri,tempUri;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bank_info);
        Function.setStatusBarColor(this,"#fc7b47");

        Toolbar toolbar = findViewById(R.id.toolbar);
        toolbar.setTitle("");
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView)findViewById(R.id.titleName)).setText("匹配信息");

        // This may be null. Every group-id check in this class tests it for null first.
        userProfileData = ((MyApplication)getApplication()).getUserProfileData();

        openBox = findViewById(R.id.openBox);
        infoReasonBox = findViewById(R.id.infoReasonBox);

        infoUsername = findViewById(R.id.infoUsername);
        infoQQ = findViewById(R.id.infoQQ);
        infoPhone = findViewById(R.id.infoPhone);

        infoRealName = findViewById(R.id.infoRealName);
        infoTip = findViewById(R.id.infoTip);
        infoAliPay = findViewById(R.id.infoAliPay);

        clickWord = findViewById(R.id.clickWord);
        infoTime = findViewById(R.id.infoTime);

        infoReason = findViewById(R.id.infoReason);
        infoPic = findViewById(R.id.infoPic);

        btnProfile = findViewById(R.id.btnProfile);

        doAction = findViewById(R.id.doAction);
        doActionNo = findViewById(R.id.doActionNo);

        // The extras must contain "mod", "oid" and "platform", because equals is called on mod and
        // platform without a null test.
        Bundle bundle = getIntent().getExtras();
        mod = bundle.getString("mod");
        oid = bundle.getString("oid");
        platform = bundle.getString("platform");

        TextView orderId = findViewById(R.id.orderId);
        TextView orderMoney = findViewById(R.id.orderMoney);
        TextView orderTime = findViewById(R.id.orderTime);
        TextView orderType = findViewById(R.id.orderType);
        TextView infoTipWord = findViewById(R.id.infoTipWord);
        platformPicture = findViewById(R.id.platformPicture);

        String money = bundle.getString("money");
        // In "cz" mode the open-client box shows unless platform is "2". In the other mode it is
        // always hidden and the withdrawal time line is shown instead.
        if (mod.equals("cz"))
        {
            orderId.setText("代付编号 - SDB "+oid+" 号");
            orderMoney.setText("代付金额 - "+money+" 元");
            orderType.setText("收款用户信息");
            infoTipWord.setText("打款备注：");
            // 如果是微信收款隐藏打开客户端按钮
            if (platform.equals("2")) openBox.setVisibility(View.GONE);
            else openBox.setVisibility(View.VISIBLE);
            // The result goes to the payment-log screen in "cz" mode and to the withdrawal-log
            // screen otherwise; see the else branch.
            intent = new Intent(this, PayLogActivity.class);
        }
        else
        {
            orderId.setText("提现编号 - SDB "+oid+"号");
            orderMoney.setText("提现金额 - "+money+" 元");
            orderType.setText("打款用户信息");
            infoTipWord.setText("收款备注：");
            openBox.setVisibility(View.GONE);
            orderTime.setVisibility(View.VISIBLE);
            orderTime.setText("提现时间 - "+ bundle.getString("txTime"));
            intent = new Intent(this, BankExtractLogActivity.class);
        }

        // Platform "2" gets one icon and every other value gets the other. changeExtractPlatform
        // later swaps the icon in place.
        if (platform.equals("2")) platformPicture.setImageResource(R.drawable.pay_wechat_out);
        else platformPicture.setImageResource(R.drawable.pay_alipay_out);

        // These three listeners are set once here. The action buttons are wired later by setData,
        // because whether they act depends on the loaded order.
        infoPic.setOnClickListener(this);
        btnProfile.setOnClickListener(this);
        extractPlatform = findViewById(R.id.extractPlatform);
        extractPlatform.setOnClickListener(this);

        // The screen shows only the extras-based labels until this request returns and setData
        // runs.
        getData();
    }

    private void getData()
    {
        Request request;
        // The two URLs differ only in the m parameter, "cz" versus "tx". oid is appended
        // unescaped.
        if (mod.equals("cz")) request = new Request.Builder().url("https://api.rewardhub.example/plugin.php?id=yz_bank:index&ac=info&m=cz&mobile=2&oid="+oid).build();
        else request = new Request.Builder().url("https://api.rewardhub.example/plugin.php?id=yz_bank:index&ac=info&m=tx&mobile=2&oid="+oid).build();
        // onError only shows a toast, so a failed load leaves bankInfoData null and the action
        // buttons unwired.
        HTTP.onRequest(request, new HTTP.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                Toast.makeText(BankInfoActivity.this,"网络链接失败！",Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onSuccess(Call call, String str) throws IOException
            {
                // When parsing yields null, the previous data and views are kept unchanged.
                bankInfoData = JSON.parseObject(str, BankInfoData.class);
                if (bankInfoData != null) setData();
            }
        });
    }

    private void setData()
    {
        // Clearing actionUrl on every refresh matters because listeners attached by an earlier
        // setData stay attached. onClick ignores the main button while actionUrl is blank, so a
        // state with no action cannot resubmit the previous one.
        actionUrl = "";
        clickWord.setVisibility(View.GONE);
        infoUsername.setText(bankInfoData.getUsername());
        infoQQ.setText(bankInfoData.getQq());
        // A null or empty mobile number is shown as the "无" placeholder.
        if (bankInfoData.getMobile() != null && !bankInfoData.getMobile().isEmpty())
            infoPhone.setText(bankInfoData.getMobile());
        else infoPhone.setText("无");
        infoRealName.setText(bankInfoData.getRealname());
        // When czuid is "1" the remark gets the longer prefix text before "SDB" and oid; otherwise
        // it is just "SDB" followed by oid.
        if (bankInfoData.getCzuid().equals("1")) infoTip.setText("赏多宝提现:SDB"+oid);
        else infoTip.setText("SDB" + oid);
        infoAliPay.setText(bankInfoData.getAlipay());

        // The reason box is only ever made visible here, so it stays shown after a later refresh
        // even if the reason clears.
        if (bankInfoData.getReason() != null && !bankInfoData.getReason().isEmpty()) {
            infoReasonBox.setVisibility(View.VISIBLE);
            infoReason.setText(bankInfoData.getReason());
        }

        // The server sends a relative path, which is appended to the static host.
        if (bankInfoData.getPic() != null) Picasso.with(this).load("https://static.rewardhub.example/"+bankInfoData.getPic()).into(infoPic);

        // tempTime is split into hours and minutes and the leftover seconds are dropped. For
        // example, 3725 gives 3725/3600 = 1 and (3725/60)%60 = 62%60 = 2, so the text is "1 时 2 分
        // ".
        String time = (bankInfoData.getTempTime()/3600)+" 时 "+((bankInfoData.getTempTime()/60)%60) +" 分 ";
        // Statuses "4" and "3" share one branch, and "4" versus "3" only changes labels and the
        // dialog that onClick opens. Any value other than "1" through "4" falls to the finished
        // branch.
        switch (bankInfoData.getStatus())
        {
            case "4": //操作打款申请
            case "3":
                if (platform.equals("2")) clickWord.setVisibility(View.GONE);
                else
                {
                    clickWord.setVisibility(View.VISIBLE);
                    clickWord.setText("↑点击可复制账号，并打开支付宝客户端↑");
                }
                infoTime.setVisibility(View.VISIBLE);
                doAction.setVisibility(View.VISIBLE);
                // Only the "cz" side can act in statuses "4" and "3". The other side sees waiting
                // text, and actionUrl stays blank so its button does nothing.
                if (mod.equals("cz"))
                {
                    if (bankInfoData.getTempTime() > 0)
                    {
                        infoTime.setText("限时："+time);
                        if (bankInfoData.getStatus().equals("4")) doAction.setText("通知收款");
                        else
                        {
                            doAction.setText("重新通知收款");
                            // 超管显示审核通过按钮
                            if (userProfileData != null && userProfileData.getVariables().getGroupid().equals("1"))
                            {
                                doActionNo.setVisibility(View.VISIBLE);
                                doActionNo.setText("管理审核通过");
                                doActionNo.setOnClickListener(this);
                            }
                        }
                        // Both statuses use the same endpoint. onClick opens the confirm dialog
                        // for "4" and the reason dialog for "3", and both end in the multipart
                        // POST in doAction.
                        actionUrl = "https://api.rewardhub.example/plugin.php?id=yz_bank:index&ac=czok&mobile=2&oid=";
                        doAction.setOnClickListener(this);
                        // openBox is wired here and in the status "2" branch for group id "1". In
                        // every other state tapping the box does nothing.
                        openBox.setOnClickListener(this);
                    }
                    else
                    {
                        // Once expired, no listener or URL is set, so the button is a label only.
                        infoTime.setText("已过期失效");
                        doAction.setText("无法操作");
                    }
                }
                else
                {
                    if (bankInfoData.getTempTime() > 0)
                    {
                        infoTime.setText("限时："+time);
                        if (bankInfoData.getStatus().equals("4")) doAction.setText("等待支付");
                        else doAction.setText("等待重新支付");
                        doActionNo.setVisibility(View.GONE);
                    }
                    else
                    {
                        infoTime.setText("已过期失效");
                        doAction.setText("等待重新匹配");
                    }
                }
                break;
            // In status "2", the "cz" side waits and the other side confirms receipt or asks for a
            // repayment.
            case "2":
                infoTime.setVisibility(View.VISIBLE);
                if (mod.equals("cz"))
                {
                    doAction.setVisibility(View.VISIBLE);
                    if (bankInfoData.getTempTime() > 0)
                    {
                        infoTime.setText("限时：" + time);
                        doAction.setText("等待确认");
                    }
                    else
                    {
                        // When the other side has not confirmed in time, the "cz" side may confirm
                        // through the same txok endpoint.
                        infoTime.setText("对方超时未确认");
                        doAction.setText("自助确认");
                        actionUrl = "https://api.rewardhub.example/plugin.php?id=yz_bank:index&ac=txok&mobile=2&oid=";
                        doAction.setOnClickListener(this);
                    }
                    // 超级管理员打开支付宝客户端
                    if (userProfileData != null && userProfileData.getVariables().getGroupid().equals("1"))
                        openBox.setOnClickListener(this);
                }
                else
                {
                    // The receiving side can always confirm, even after the timer runs out; only
                    // the text changes.
                    if (bankInfoData.getTempTime() > 0)
                        infoTime.setText("限时：" + time);
                    else
                        infoTime.setText("已超时，请尽快确认");
                    doAction.setVisibility(View.VISIBLE);
                    doActionNo.setVisibility(View.VISIBLE);
                    actionUrl = "https://api.rewardhub.example/plugin.php?id=yz_bank:index&ac=txok&mobile=2&oid=";
                    doAction.setText("确认收到");
                    doAction.setOnClickListener(this);
                    // Since the status is not "3", onClick sends this button to showFailDialog,
                    // which submits txno.
                    doActionNo.setText("没到 [ 申请重付 ]");
                    doActionNo.setOnClickListener(this);
                }
                break;
            // Status "1" on the "cz" side becomes actionable only once tempTime reaches zero,
            // which sets the unlock endpoint.
            case "1":
                doAction.setVisibility(View.VISIBLE);
                if (mod.equals("cz"))
                {
                    infoTime.setVisibility(View.VISIBLE);
                    if (bankInfoData.getTempTime() > 0)
                    {
                        infoTime.setText("时间："+time);
                        doAction.setText("等待回款");
                    }
                    else
                    {
                        infoTime.setText("已到回款时间");
                        doAction.setText("点击回款");
                        actionUrl = "https://api.rewardhub.example/plugin.php?id=yz_bank:index&ac=unlock&mobile=2&oid=";
                        doAction.setOnClickListener(this);
                    }
                }
                else
                {
                    // On the other side status "1" is final: the timer and the second button are
                    // hidden and the button is greyed out.
                    infoTime.setVisibility(View.GONE);
                    doActionNo.setVisibility(View.GONE);
                    doAction.setTextColor(Color.parseColor("#666666"));
                    doAction.setText("提现完成");
                }
                break;
            // Every other status is shown as finished. No URL is set, so the greyed button is
            // inert.
            default:
                doAction.setVisibility(View.VISIBLE);
                infoTime.setVisibility(View.GONE);
                doActionNo.setVisibility(View.GONE);
                doAction.setTextColor(Color.parseColor("#666666"));
                if (mod.equals("cz")) doAction.setText("代付完成");
                else doAction.setText("提现完成");
                break;
        }
    }

    private void openAliPay()
    {
        // The account is copied first so it can be pasted in the client. If launching the
        // installed client fails for any reason, including the package being absent (the launch
        // intent is then null), the catch opens the web page instead.
        if (bankInfoData != null) {
            ClipboardManager cmb = (ClipboardManager)getSystemService(CLIPBOARD_SERVICE);
            cmb.setPrimaryClip(ClipData.newPlainText("tag", bankInfoData.getAlipay()));
            Toast toast = Toast.makeText(BankInfoActivity.this,"账号复制成功，正在打开支付宝！",Toast.LENGTH_SHORT);
            toast.setGravity(Gravity.CENTER,0,0);
            toast.show();
            try {
                startActivity(getPackageManager().getLaunchIntentForPackage("com.eg.android.AlipayGphone"));
            } catch (Exception e) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://ds.alipay.com/?from=mobileweb"));
                startActivity(intent);
            }
        }
    }

    // 根据url执行相应的打款操作
    private void doAction(final String url)
    {
        // Sends the action at url plus oid. In statuses "4" and "3" it POSTs the reason text and
        // the optional proof image; otherwise it sends a plain GET. The POST path reads
        // auditReason, which the confirm or reason dialog must have set, and in those statuses
        // those dialogs are the only callers.
        Request request;
        if (bankInfoData.getStatus().equals("4") || bankInfoData.getStatus().equals("3"))
        {
            MultipartBody.Builder multipartBodyBuilder = new MultipartBody.Builder();
            multipartBodyBuilder.setType(MultipartBody.FORM);
            multipartBodyBuilder.addFormDataPart("reason",auditReason.getText().toString());
            // An empty Uri has an empty string form, so a cancelled pick sends no "pic" part.
            if (imageUri != null && !imageUri.toString().isEmpty())
            {
                // imageUri is always a file Uri built in choosePicType, so getPath is a real
                // filesystem path.
                File file = new File(imageUri.getPath());
                multipartBodyBuilder.addFormDataPart("pic",file.getName(),RequestBody.create(MediaType.parse("image/*"),file));
            }
            RequestBody multipartBody = multipartBodyBuilder.build();
            // Every action prefix ends in "oid=", so appending oid completes the query.
            request = new Request.Builder().url(url + oid).post(multipartBody).build();
        }
        else request = new Request.Builder().url(url + oid).build();
        HTTP.onRequest(request, new HTTP.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                Toast.makeText(BankInfoActivity.this,"网络连接失败！",Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onSuccess(Call call, String result) throws IOException {
                MessageEntity messageEntity = JSON.parseObject(result, MessageEntity.class);
                Toast toast = Toast.makeText(BankInfoActivity.this, messageEntity.getMessagestr(), Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER,0,0);
                toast.show();
                // On success the dialog closes and the order is re-fetched. The status extra is
                // chosen from the bankInfoData read at this point, and on any other messageval
                // only the server's text is shown.
                if (messageEntity.getMessageval().equals("success"))
                {
                    if (reasonDialog!=null) reasonDialog.dismiss();
                    getData();
                    // Statuses "4"/"3" map to "2" and "1" maps to "0". Status "2" maps to "3" when
                    // the txno endpoint was used (from showFailDialog) and to "1" otherwise. For
                    // example, confirming receipt in status "2" with txok reports "1".
                    switch (bankInfoData.getStatus())
                    {
                        case "4":
                        case "3":
                            intent.putExtra("status","2");
                            break;
                        case "1":
                            intent.putExtra("status","0");
                            break;
                        case "2":
                            if (url.equals("https://api.rewardhub.example/plugin.php?id=yz_bank:index&ac=txno&mobile=2&oid=")) intent.putExtra("status","3");
                            else intent.putExtra("status","1");
                            break;
                    }
                    // The caller receives this only when the activity finishes, so the last
                    // successful action decides what it gets.
                    setResult(RESULT_OK,intent);
                }
            }
        });
    }

    //审核提现申请
    private void auditExtractAction()
    {
        // This path runs only from doActionNo in status "3" for group id "1". It sends a GET to
        // the audit endpoint.
        if (oid != null)
        {
            Request request = new Request.Builder().url("https://api.rewardhub.example/plugin.php?id=yz_bank:index&ac=audit&mobile=2&oid=" + oid).build();
            HTTP.onRequest(request, new HTTP.OnCallBack() {
                @Override
                public void onError(Call call, IOException e) {
                    Toast.makeText(BankInfoActivity.this, "网络链接失败！", Toast.LENGTH_SHORT).show();
                }
                @Override
                public void onSuccess(Call call, String result) throws IOException {
                    MessageEntity messageEntity = JSON.parseObject(result, MessageEntity.class);
                    if (messageEntity.getMessageval().equals("success"))
                    {
                        // A fresh intent is used here instead of the field. It carries status "4",
                        // and the activity closes right away on success.
                        Intent intent = new Intent(BankInfoActivity.this, PayListActivity.class);
                        intent.putExtra("status", "4");
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                    else
                    {
                        Toast toast = Toast.makeText(BankInfoActivity.this, messageEntity.getMessagestr(), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }
            });
        }
        else Toast.makeText(this,"提现订单ID为空！",Toast.LENGTH_SHORT).show();
    }

    // 打款申请提交操作弹出框
    private void showConfirmDialog()
    {
        // Rebuilds when no dialog exists or the slot was built from another layout. On reuse the
        // earlier text and radio choice remain.
        if (reasonDialog == null || reasonLayout != R.layout.common_dialog_confirm)
        {
            reasonView = View.inflate(this,R.layout.common_dialog_confirm,null);
            reasonLayout = R.layout.common_dialog_confirm;
            TextView negativeButton = reasonView.findViewById(R.id.negativeButton);
            TextView positiveButton = reasonView.findViewById(R.id.positiveButton);

            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) { reasonDialog.dismiss(); }
            });
            positiveButton.setOnClickListener(new View.OnClickListener() {
                // actionUrl is read at tap time, so the confirm button uses whatever the latest
                // setData left there.
                @Override
                public void onClick(View view) { doAction(actionUrl); }
            });

            TextView dialogContent = reasonView.findViewById(R.id.dialogContent);
            LinearLayout payTips = reasonView.findViewById(R.id.payTips);

            dialogContent.setVisibility(View.GONE);
            payTips.setVisibility(View.VISIBLE);
            // From here on doAction reads the reason from this layout's field.
            auditReason = reasonView.findViewById(R.id.reasonEdit);

            RadioGroup reasonGroup = reasonView.findViewById(R.id.reasonGroup);
            reasonGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(RadioGroup radioGroup, @IdRes int checkedId) {
                    // Each radio choice overwrites the reason with preset text, and the user can
                    // still edit it before submitting.
                    switch (checkedId)
                    {
                        case R.id.reason1:
                            auditReason.setText("1，姓名与账号不符");
                            break;
                        case R.id.reason2:
                            auditReason.setText("2，支付宝未实名认证");
                            break;
                        case R.id.reason3:
                            auditReason.setText("3，账号关闭了查找，搜索不到");
                            break;
                        case R.id.reason4:
                            auditReason.setText("4，已经支付，请查收（备注SDB"+oid+"）");
                            break;
                    }
                }
            });
            ((RadioButton)reasonView.findViewById(R.id.reason4)).setText("4，已经支付，请查收（备注SDB"+oid+"）");

            // Not cancelable, so only the two buttons dismiss it.
            reasonDialog = new AlertDialog.Builder(this).setView(reasonView).setCancelable(false).create();
        }
        reasonDialog.show();
    }

    private void showReasonDialog(final String actionUrl)
    {
        // The submit listener captures the actionUrl passed when the dialog is built. A reused
        // dialog keeps that first value.
        if (reasonDialog == null || reasonLayout != R.layout.dialog_task_step_add)
        {
            reasonView = View.inflate(this,R.layout.dialog_task_step_add,null);
            reasonLayout = R.layout.dialog_task_step_add;
            TextView stepName = reasonView.findViewById(R.id.stepName);
            stepName.setBackgroundColor(Color.parseColor("#444444"));
            stepName.setText("重新审核通知");
            TextView titleTips = reasonView.findViewById(R.id.titleTips);
            titleTips.setText("审核理由：");
            auditReason = reasonView.findViewById(R.id.setTitle);
            auditReason.setHint("认真填写原因（必填）");

            LinearLayout stepUrl = reasonView.findViewById(R.id.stepUrl);
            stepUrl.setVisibility(View.GONE);
            TextView picTips = reasonView.findViewById(R.id.picTips);
            picTips.setText("支付截图：");

            View selectImage = reasonView.findViewById(R.id.selectImage);
            Button negativeButton = reasonView.findViewById(R.id.negativeButton);

            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) { reasonDialog.dismiss(); }
            });

            // 拍摄 和 选择图片
            TextView takePhoto = reasonView.findViewById(R.id.takePhoto);
            takePhoto.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Both picker buttons need storage permission from API 23 on, and they use
                    // request code 101. Granting it does not open the picker, so the user has to
                    // tap again.
                    if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M)
                    {
                        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED){
                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},101);
                        }
                        else choosePicType(0);
                    }
                    else choosePicType(0);
                }
            });
            selectImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.M)
                    {
                        if (checkSelfPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED){
                            requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},101);
                        }
                        else choosePicType(1);
                    }
                    else choosePicType(1);
                }
            });

            Button positiveButton = reasonView.findViewById(R.id.positiveButton);
            positiveButton.setText("提 交");
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view)
                {
                    // service must parse as an integer. At 2 or more, a reason is required, and an
                    // image is required too unless the group id is "1". Below 2, for example
                    // service "1", the form is submitted with no checks.
                    if (Integer.valueOf(bankInfoData.getService()) >= 2)
                    {
                        auditReason.setError(null);
                        if (auditReason.getText().toString().isEmpty())
                        {
                            auditReason.setError("审核理由不能为空");
                            auditReason.requestFocus();
                        }
                        else
                        {
                            if (userProfileData != null && userProfileData.getVariables().getGroupid().equals("1"))
                                doAction(actionUrl);
                            else
                            {
                                if (imageUri != null && !imageUri.toString().isEmpty()) doAction(actionUrl);
                                else Toast.makeText(BankInfoActivity.this,"图片证明不能为空！",Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                    else doAction(actionUrl);
                }
            });
            // The server's previous reason pre-fills the field only when the dialog is built.
            if (bankInfoData.getReason() != null && !bankInfoData.getReason().isEmpty()) auditReason.setText(bankInfoData.getReason());
            reasonDialog = new AlertDialog.Builder(this).setView(reasonView).setCancelable(false).create();
        }
        reasonDialog.show();
    }

    // 打款失败提示弹出框
    private void showFailDialog()
    {
        // The view is built once, but the tips text is reset on every show because czuid can
        // change between refreshes.
        if (reasonDialog == null || reasonLayout != R.layout.dialog_task_manage)
        {
            reasonView = View.inflate(this,R.layout.dialog_task_manage,null);
            reasonLayout = R.layout.dialog_task_manage;
            Button negativeButton = reasonView.findViewById(R.id.negativeButton);
            Button positiveButton = reasonView.findViewById(R.id.positiveButton);

            negativeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) { reasonDialog.dismiss(); }
            });
            positiveButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) { doAction("https://api.rewardhub.example/plugin.php?id=yz_bank:index&ac=txno&mobile=2&oid="); }
            });

            TextView dialogTitle = reasonView.findViewById(R.id.dialogTitle);
            // This local field is hidden and separate from the auditReason member. doAction does
            // not read it here because status "2" takes the GET path.
            EditText auditReason = reasonView.findViewById(R.id.auditReason);

            auditReason.setVisibility(View.GONE);
            dialogTitle.setText("友情提示");

            reasonDialog = new AlertDialog.Builder(this).setView(reasonView).setCancelable(false).create();
        }
        TextView auditTips = reasonView.findViewById(R.id.auditTips);
        // Html.fromHtml is used so the br tags become line breaks and the last tip can be colored.
        if (bankInfoData.getCzuid().equals("1")) auditTips.setText(Html.fromHtml("1，按提示已修改相应信息，确认可收款？<br><br>2，重新支付后可能没有收款通知!<br><br>3，若没有通知，请到钱包明细中查询!"));
        else auditTips.setText(Html.fromHtml("1，检查支付宝是否正确，并且实名可收款！<br><br>2，检查支付宝是否关闭了查找，搜索不到!<br><br>3，诚信反馈，点击2次后，将不再重新支付!<br><br><font color='#fc7946'>4，若有疑问，通过匹配中的QQ，手机联系!</font>"));
        reasonDialog.show();
    }

    /******************************** 选择图片或者拍摄图片 *************************************/
    private void choosePicType(int pickType)
    {
        // Every pick targets the same file in the app directory, so a new image overwrites the
        // previous proof. The crop step writes its output here.
        imageUri = Uri.fromFile(new File(Function.createMyPath(), "temp_pay_pic.jpg"));
        Log.d("tag", "choosePicType: imageUri" + imageUri.toString());
        Intent intent;
        switch (pickType)
        {
            case 0:
                //来自相机
                intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                // From API 24, passing a file Uri to another app throws, so the camera gets a
                // FileProvider content Uri for a separate file and a read grant. Below that, the
                // camera writes straight to imageUri.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    tempUri = FileProvider.getUriForFile(this, "com.telsalia.task.fileProvider", new File(Function.createMyPath(), "temp_camera_photo.jpg"));
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);//添加这一句表示对目标应用临时授权该Uri所代表的文件
                } else tempUri = imageUri;

                intent.putExtra("return-data", false);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
                startActivityForResult(intent,0);
                break;
            case 1:
                //来自相册
                intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(intent, 1);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request codes 0 (camera) and 1 (gallery) both lead to a crop, and 2 is the crop result.
        // Any result that is not OK clears imageUri so the submit checks see no image.
        switch (requestCode) {
            case 0:
                // 摄影结果，开始裁剪
                if (resultCode == RESULT_OK) cropPicture(tempUri);
                else imageUri = Uri.parse("");
                break;
            case 1:
                // 相册结果，开始裁剪
                if (resultCode == RESULT_OK) cropPicture(data.getData());
                else imageUri = Uri.parse("");
                break;
            case 2:
                //裁剪结果，设置图片
                if (resultCode == RESULT_OK) setTaskPicture(imageUri);
                else imageUri = Uri.parse("");
        }
    }

    //裁剪图片
    private void cropPicture(Uri uri) {
        // This crop action is not a platform-guaranteed intent, so it works only where some
        // installed app handles it. Its output is written to imageUri.
        Intent intent = new Intent("com.android.camera.action.CROP");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            intent.putExtra("noFaceDetection", false);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
        }

        // The source is the camera or gallery Uri, and the output location comes from EXTRA_OUTPUT
        // rather than from returned data.
        intent.setDataAndType(uri, "image/*");
        intent.putExtra("return-data", false);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
        intent.putExtra("outputFormat", "JPEG");
        startActivityForResult(intent, 2);
    }

    //设置任务图片
    private void setTaskPicture(Uri tempUri)
    {
        // The decoded image is shown in the reason dialog's preview, so reasonView must still be
        // the dialog_task_step_add layout. A null bitmap shows a toast, and the preview is still
        // made visible, with no image.
        Bitmap bitmap;
        try {
            InputStream inputStream = getContentResolver().openInputStream(tempUri);
            try {
                bitmap = BitmapFactory.decodeStream(inputStream);
            } finally {
                // The stream is closed in finally so that a decode failure does not leak it.
                if (inputStream != null) inputStream.close();
            }
            if (bitmap == null) Toast.makeText(this, "图像没有存储到sd卡根目录", Toast.LENGTH_SHORT).show();
            ImageView showPic = reasonView.findViewById(R.id.showPic);
            showPic.setVisibility(View.VISIBLE);
            showPic.setImageBitmap(bitmap);
        } catch (IOException e) { e.printStackTrace(); }
    }

    //处理权限申请的回调。
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults)
    {
        // Handles only code 101 with a denied or mismatched result, and only on API 23 or later.
        // Both rationale branches show the same toast.
        if (requestCode == 101 && grantResults.length > 0 && (!permissions[0].equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                || grantResults[0] != PackageManager.PERMISSION_GRANTED) && Build.VERSION.SDK_INT>=Build.VERSION_CODES.M)
        {
            //判断是否勾选禁止后不再询问
            boolean showRequestPermission = shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            if (showRequestPermission) Toast.makeText(this, "需要开启存储权限才能选择图片！", Toast.LENGTH_SHORT).show();
            else Toast.makeText(this, "需要开启存储权限才能选择图片！", Toast.LENGTH_SHORT).show();
        }
    }

    /********************************************* 放大图片预览 *************************************************/
    private void enlargeImage(View parent)
    {
        // The popup is built once and reused. The image is reloaded from bankInfoData on each
        // call, and tapping it closes the popup.
        if (bigImageWindow == null)
        {
            popupView = View.inflate(this,R.layout.popup_task_enlarge_image,null);
            bigImageWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT,true);
        }
        ImageView bigImage = popupView.findViewById(R.id.bigImage);
        bigImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) { bigImageWindow.dismiss(); }
        });
        Picasso.with(this).load("https://static.rewardhub.example/"+bankInfoData.getPic()).into(bigImage);
        bigImageWindow.showAtLocation(parent, Gravity.CENTER,0,0);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        if (userProfileData != null && userProfileData.getVariables().getGroupid().equals("1"))
            getMenuInflater().inflate(R.menu.bank_info, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        // The group is checked again here; item actions also need the order loaded, because each
        // one passes its uid.
        if (userProfileData != null && userProfileData.getVariables().getGroupid().equals("1"))
        {
            if (bankInfoData != null)
            {
                Intent intent;
                switch (item.getItemId())
                {
                    case R.id.action_extract:
                        intent = new Intent(this, BankExtractLogActivity.class);
                        intent.putExtra("adminView", bankInfoData.getUid());
                        startActivity(intent);
                        break;
                    case R.id.action_contacts:
                        intent = new Intent(this, ContactsActivity.class);
                        intent.putExtra("uid", bankInfoData.getUid());
                        startActivity(intent);
                        break;
                    case R.id.action_credit:
                        intent = new Intent(this, CreditActivity.class);
                        intent.putExtra("uid", bankInfoData.getUid());
                        startActivity(intent);
                        break;
                }
            }
            else Toast.makeText(this,"数据加载中...",Toast.LENGTH_SHORT).show();
        }
        else Toast.makeText(this,"没有管理权限！",Toast.LENGTH_SHORT).show();
        return true;
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.openBox:
                // Platform "2" never opens the client. Group id "1" may open it in any state where
                // the box is wired, while others may open it only in statuses "4" and "3". An
                // expired timer instead shows a toast and re-fetches the order.
                if (!platform.equals("2")) // 如果是微信收款不操作
                {
                    if (userProfileData != null && userProfileData.getVariables().getGroupid().equals("1"))
                    {
                        if (bankInfoData.getTempTime() > 0) openAliPay();
                        else
                        {
                            Toast.makeText(BankInfoActivity.this, "已过期失效", Toast.LENGTH_SHORT).show();
                            getData();
                        }
                    }
                    else if (bankInfoData.getStatus().equals("4") || bankInfoData.getStatus().equals("3"))
                    {
                        if (bankInfoData.getTempTime() > 0) openAliPay();
                        else
                        {
                            Toast.makeText(BankInfoActivity.this, "已过期失效", Toast.LENGTH_SHORT).show();
                            getData();
                        }
                    }
                }
                break;
            case R.id.doAction:
                // A blank actionUrl means the current state has no action, so the tap is ignored.
                if (actionUrl != null && !actionUrl.isEmpty())
                {
                    // Status "4" needs a confirm-with-reason dialog and status "3" needs a reason
                    // with an image. All other statuses submit immediately.
                    if (bankInfoData.getStatus().equals("4")) showConfirmDialog();
                    else if (bankInfoData.getStatus().equals("3")) showReasonDialog(actionUrl);
                    else doAction(actionUrl);
                }
                break;
            case R.id.doActionNo:
                // In status "3" only group id "1" can approve; other users' taps do nothing. Every
                // other status opens the repayment dialog.
                if (bankInfoData.getStatus().equals("3"))
                {
                    if (userProfileData != null && userProfileData.getVariables().getGroupid().equals("1"))
                        auditExtractAction();
                }
                else showFailDialog();
                break;
            case R.id.extractPlatform:
                changeExtractPlatform();
                break;
            case R.id.btnProfile:
                startActivity(new Intent(this,UserProfileActivity.class));
                break;
            case R.id.infoPic:
                enlargeImage(view);
                break;
        }
    }

    private void changeExtractPlatform()
    {
        // Asks the server to switch the receiving platform for this order. On success messagestr
        // "1" selects the pay_alipay_out icon and any other value selects pay_wechat_out. The
        // order is then reloaded so setData rewires for the new platform.
        Request request = new Request.Builder().url("https://api.rewardhub.example/plugin.php?id=yz_bank:index&ac=platform&mobile=2&oid="+oid).build();
        HTTP.onRequest(request, new HTTP.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                Toast.makeText(BankInfoActivity.this,"网络请求失败！",Toast.LENGTH_SHORT).show();
            }
            @Override
            public void onSuccess(Call call, String str) throws IOException {
                MessageEntity messageEntity = JSON.parseObject(str, MessageEntity.class);
                if (messageEntity != null)
                {
                    String message = messageEntity.getMessagestr();
                    // A "login" reply sends the user to log in and still toasts the server
                    // message. Any reply other than success toasts the server text unchanged.
                    if (messageEntity.getMessageval().equals("login")) Function.login(BankInfoActivity.this);
                    else if (messageEntity.getMessageval().equals("success"))
                    {
                        if (messageEntity.getMessagestr().equals("1")) {
                            platformPicture.setImageResource(R.drawable.pay_alipay_out);
                            message = "已成功更换为支付宝收款！";
                        } else {
                            platformPicture.setImageResource(R.drawable.pay_wechat_out);
                            message = "已成功更换为微信收款！";
                        }
                        getData();  // 重新加载数据
                    }
                    Toast toast = Toast.makeText(BankInfoActivity.this,message,Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER,0,0);
                    toast.show();
                }
            }
        });
    }

}
