/*
 * Shows a pull-to-refresh, pageable list of red packets fetched from the server for one of three
 * modes chosen by the fragment's title argument, and drives opening, sharing and joining them
 * through dialogs. getData posts the mode and page, then either replaces or extends packageData,
 * and setAdapter pushes the result into the list. In chain mode, once the user has joined, a Timer
 * re-fetches page 1 every two seconds until onPause cancels it. Tapping a row leads to a status
 * check plus the packet dialog, to a join dialog, or to the packet log screen; the dialog's open
 * button, or a completed share, ends in openPackage. packageData, CanBeRobbed and the three lazily
 * built dialogs are shared fields reused across calls.
 */
package com.telsalia.task.activity.packet;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.alibaba.fastjson.JSON;
import com.squareup.picasso.Picasso;
import com.telsalia.task.R;
import com.telsalia.task.activity.TaskViewActivity;
import com.telsalia.task.base.ApiUtils;
import com.telsalia.task.base.Function;
import com.telsalia.task.base.Jump;
import com.telsalia.task.base.MyApplication;
import com.telsalia.task.data.UserProfileData;
import com.telsalia.task.entity.MessageEntity;
import com.telsalia.task.view.MyListView;

import java.io.IOException;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;

public class PacketFragment extends Fragment {

    private Context mContext;
    /**
     * Replaced in onCreateView by the "title" argument when arguments exist; getData maps "悬赏红包"
     * to mode complete, "分享红包" to share and every other value to mine.
     */
    private String mode = "悬赏红包";   // 打开方式，由该值控制从哪里获取信息

    /**
     * One-based page sent with the list request: a refresh resets it to 1, a load-more increments
     * it before the request, and a failed load-more steps it back.
     */
    private int page = 1;

    /**
     * Built on the first showPackageDialog call and reused afterwards; its view carries a
     * DialogViewHolder as its tag so the child views are looked up only once.
     */
    private AlertDialog packageDialog;
    private View packageDialogView;

    /**
     * Null until the first successful list fetch. A refresh replaces it and a load-more appends to
     * its list. Besides the rows, it carries the chain-mode, open and join flags and the pay
     * options that the dialogs read.
     */
    private PackageData packageData;

    /**
     * Set to null whenever a new status check starts and filled only by a reply for the current
     * statusPid, so null means the status is not known yet and the open button shows a waiting
     * toast instead of acting.
     */
    private MessageEntity CanBeRobbed;      // 判断红包是否可以打开
    /**
     * Pid of the most recent status request; a reply for any other pid is dropped so that a slow
     * answer cannot stand in for the packet now shown.
     */
    private String statusPid;               // 当前查询状态的红包 pid
    /**
     * Filled by the join dialog's radio group with packageData's payCoin or payCash value and
     * posted as coinType by joinAction.
     */
    private String coinType;

    /**
     * Stores the title under "title", which onCreateView reads back into mode.
     */
    public static PacketFragment newInstance(String title) {
        Bundle bundle = new Bundle();
        bundle.putString("title",title);
        PacketFragment newFragment = new PacketFragment();
        newFragment.setArguments(bundle);
        return newFragment;
    }

    private MyListView packageList;
    private PackageAdapter packageAdapter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Kept for toasts, dialogs and intents; openPackage and joinAction also cast it to
        // Activity to reach the application object.
        mContext = getActivity();
        Bundle bundle = getArguments();
        if (bundle!=null){
            mode = bundle.getString("title");
        }

        View view = View.inflate(mContext, R.layout.fragment_packet, null);
        packageList = view.findViewById(R.id.packageList);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Pull-down refresh reloads page 1 and replaces the data, while load-more asks for the
        // next page and appends to it.
        packageList.setOnRefreshListener(new MyListView.OnRefreshListener() {
            @Override
            public void setRefreshing() {
                page = 1;
                getData(false);
            }

            @Override
            public void setLoading() {
                page++;
                getData(true);
            }
        });

        packageList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long idL) {
                // The click position is shifted down by one before indexing packageData's list, so
                // position 1 maps to entry 0.
                final int id = position - 1;
                // 非链式模式：先查询红包状态，再弹出红包
                if (!packageData.getChainMode().equals("1")){
                    // The status request is asynchronous, so the dialog opens at once and
                    // CanBeRobbed may still be null when the open button is pressed.
                    getStatus(id);
                    showPackageDialog(id);
                    return;
                }

                // Chain mode with bonus 1: while isOpen is "0", a user who has not joined gets the
                // join dialog and one who has joined gets the packet dialog; any other isOpen goes
                // straight to the log screen. A packet whose bonus is not 1 still shows the dialog
                // in its exhausted state.
                if (packageData.getList().get(id).getBonus() == 1) {
                    if (packageData.getIsOpen().equals("0")) {
                        if (packageData.getAlreadyJoin().equals("0")) {
                            showJoinDialog();
                        } else {
                            showPackageDialog(id);
                        }
                    } else {
                        Intent intent = new Intent(mContext, PackageLogActivity.class);
                        intent.putExtra("pid", packageData.getList().get(id).getPid());
                        startActivity(intent);
                    }
                } else {
                    showPackageDialog(id);
                }
            }
        });

        // The adapter outlives the view, so when the view is recreated the existing data is
        // reattached instead of fetched again.
        if (packageAdapter == null){
            getData(false);
        }else {
            packageList.setAdapter(packageAdapter);
        }
    }

    /**
     * 红包列表数据
     */
    private void getData(final boolean isLoad) {
        FormBody body;
        // Translates the tab title into the server's list mode; an unknown title falls through to
        // mine.
        switch (mode){
            case "悬赏红包":
                body = new FormBody.Builder()
                        .add("mode", "complete")
                        .build();
                break;
            case "分享红包":
                body = new FormBody.Builder()
                        .add("mode", "share")
                        .build();
                break;
            default:
                body = new FormBody.Builder()
                        .add("mode", "mine")
                        .build();
                break;
        }
        // Only the page travels in the query string; the mode is sent in the POST body.
        Request request = new Request.Builder()
                .url("https://api.app.example/plugin.php?id=yz_clock:package&ac=list&mobile=2&page=" + page)
                .post(body)
                .build();
        ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                // Rolling page back makes the next load-more ask for the same page again, e.g. a
                // failed request for page 3 leaves page at 2. setAdapter still runs so the list
                // can end its loading indicator.
                if (isLoad) {
                    page--;
                }
                setAdapter(isLoad);
                Toast.makeText(mContext, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String result) throws IOException {
                // A load-more keeps the existing packageData and only appends the new page's rows,
                // so flags in that response are ignored; a refresh swaps in the whole parsed
                // object.
                if (isLoad) {
                    PackageData data = JSON.parseObject(result, PackageData.class);
                    packageData.getList().addAll(data.getList());
                } else {
                    packageData = JSON.parseObject(result, PackageData.class);
                }
                setAdapter(isLoad);
            }
        });
    }

    /**
     * 判断红包是否可打开
     */
    private void getStatus(int pos) {
        // Clearing first makes the open button wait for this packet's reply rather than act on the
        // previous packet's status.
        CanBeRobbed = null;
        statusPid = packageData.getList().get(pos).getPid();
        // Captured locally so the callback can tell whether its pid is still the one being checked
        // when the reply lands.
        final String pid = statusPid;
        Request request = new Request.Builder()
                .url("https://api.app.example/plugin.php?id=yz_clock:package&ac=status&mobile=2&pid="
                        + pid)
                .build();
        ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                // On failure CanBeRobbed stays null, so the open button keeps showing the waiting
                // toast for this packet.
                Toast.makeText(mContext, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String result) throws IOException {
                Log.d("tag", "onSuccess: Package CanBeRobbed:" + result);
                if (pid.equals(statusPid)) {
                    CanBeRobbed = JSON.parseObject(result, MessageEntity.class);
                }
            }
        });
    }

    /**
     * Non-null only while polling runs; setAdapter checks it to avoid starting a second timer, and
     * onPause clears it.
     */
    private Timer mTimer;

    /**
     * 设置Adapter
     */
    private void setAdapter(boolean isLoad) {
        // 首次加载失败时还没有数据
        if (packageData == null) {
            return;
        }
        // The first successful fetch creates the adapter; chain-mode lists stack from the bottom
        // with transcript scrolling disabled. Later fetches update the adapter and end whichever
        // indicator, load or refresh, matches the request.
        if (packageAdapter == null) {
            packageAdapter = new PackageAdapter(mContext, packageData);
            if (packageData.getChainMode().equals("1")) {
                packageList.setStackFromBottom(true);
                packageList.setTranscriptMode(AbsListView.TRANSCRIPT_MODE_DISABLED);
            }
            packageList.setAdapter(packageAdapter);
        } else {
            packageAdapter.updateAdapter(packageData);
            if (isLoad) {
                packageList.setLoadComplete();
            } else {
                packageList.setRefreshComplete();
            }
        }

        // Polling starts only for a chain-mode list the user has already joined: the first run
        // comes after 2000 ms and repeats every 2000 ms.
        if (packageData.getChainMode().equals("1") && packageData.getAlreadyJoin().equals("1") && mTimer == null) {
            mTimer = new Timer();
            mTimer.schedule(new getDataTask(), 2000, 2000);
        }
    }

    /**
     * 定时获取新数据的Task
     */
    private class getDataTask extends TimerTask {
        @Override
        public void run() {
            page = 1;
            getData(false);
        }
    }

    /**
     * 查看红包弹出的Dialog
     */
    private void showPackageDialog(final int id) {
        DialogViewHolder holder;
        // The first call inflates the dialog and caches its views in a holder; later calls reuse
        // both and just rebind them to the tapped entry.
        if (packageDialog == null) {
            packageDialogView = View.inflate(mContext, R.layout.dialog_package, null);
            packageDialog = new AlertDialog.Builder(mContext)
                    .setView(packageDialogView)
                    .setCancelable(false)
                    .create();

            holder = new DialogViewHolder();
            holder.btnClose = packageDialogView.findViewById(R.id.btnClose);
            holder.btnOpen = packageDialogView.findViewById(R.id.btnOpen);
            holder.userAvatar = packageDialogView.findViewById(R.id.userAvatar);
            holder.packageIcon = packageDialogView.findViewById(R.id.packageIcon);
            holder.username = packageDialogView.findViewById(R.id.username);
            holder.packageForYou = packageDialogView.findViewById(R.id.packageForYou);
            holder.packageBlessing = packageDialogView.findViewById(R.id.packageBlessing);
            holder.packageLog = packageDialogView.findViewById(R.id.packageLog);

            packageDialogView.setTag(holder);
        } else {
            holder = (DialogViewHolder) packageDialogView.getTag();
        }

        // The avatar comes from the avatar endpoint with the entry's uid appended to the query.
        String url = "https://api.app.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid=";
        Picasso.with(mContext).load(url + packageData.getList().get(id).getUid()).into(holder.userAvatar);
        holder.username.setText(packageData.getList().get(id).getUsername());

        // Listeners are reassigned on every call so the handlers act on the entry now shown.
        holder.btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                packageDialog.dismiss();
            }
        });

        // Bonus 1 shows an openable packet; any other value shows the exhausted layout with no
        // open button.
        if (packageData.getList().get(id).getBonus() == 1) {
            holder.packageForYou.setText("给你发了一个红包");
            if (packageData.getChainMode().equals("1")){
                holder.packageBlessing.setText("恭喜发财");
                holder.packageIcon.setVisibility(View.VISIBLE);
                holder.packageLog.setVisibility(View.GONE);
            }else {
                holder.packageBlessing.setBackgroundResource(R.drawable.background_package_mode);
                holder.packageBlessing.setTextColor(Color.parseColor("#6e2525"));
                holder.packageBlessing.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                // The blessing text follows the entry's mode: "GM", "share", and everything else,
                // which is treated like a complete-task packet.
                switch (packageData.getList().get(id).getMode()){
                    case "GM":
                        holder.packageBlessing.setText("进入平台领红包");
                        break;
                    case "share":
                        holder.packageBlessing.setText("分享悬赏领红包");
                        break;
                    default:
                        holder.packageBlessing.setText("完成悬赏领红包");
                        break;
                }
                holder.packageIcon.setVisibility(View.GONE);
                holder.packageLog.setVisibility(View.VISIBLE);
                holder.packageLog.setText("查看领取详情 >");
                // Closes the dialog before starting the log screen so it is not left up behind it.
                holder.packageLog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        packageDialog.dismiss();
                        Intent intent = new Intent(mContext, PackageLogActivity.class);
                        intent.putExtra("pid",packageData.getList().get(id).getPid());
                        startActivity(intent);
                    }
                });
            }
            holder.btnOpen.setVisibility(View.VISIBLE);
            holder.btnOpen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Chain-mode packets open without a status check; other packets wait for the
                    // CanBeRobbed reply.
                    if (packageData.getChainMode().equals("1")){
                        openPackage(id);
                    }else {
                        if (CanBeRobbed != null){
                            // For complete-mode packets a "success" status opens the packet,
                            // "notComplete" sends the user to the task screen with the task id and
                            // pid, and any other status shows the log.
                            if (packageData.getList().get(id).getMode().equals("complete")){
                                switch (CanBeRobbed.getMessageval()){
                                    case "success":
                                        openPackage(id);
                                        break;
                                    case "notComplete":
                                        packageDialog.dismiss();
                                        Intent intent = new Intent(mContext, TaskViewActivity.class);
                                        intent.putExtra("tid",packageData.getList().get(id).getTaskId());
                                        intent.putExtra("pid",packageData.getList().get(id).getPid());
                                        startActivity(intent);
                                        break;
                                    default:
                                        packageDialog.dismiss();
                                        intent = new Intent(mContext,PackageLogActivity.class);
                                        intent.putExtra("pid",packageData.getList().get(id).getPid());
                                        startActivity(intent);
                                        break;
                                }
                            }else {
                                packageDialog.dismiss();
                                if (CanBeRobbed.getMessageval().equals("success")){
                                    showShareTaskDialog(id);
                                }else {
                                    Intent intent = new Intent(mContext, PackageLogActivity.class);
                                    intent.putExtra("pid",packageData.getList().get(id).getPid());
                                    startActivity(intent);
                                }
                            }
                        }else {
                            // The status reply has not arrived, or it failed.
                            Toast.makeText(mContext, "正在获取红包状态！", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        } else {
            // Exhausted layout; the 8-digit colour is ARGB with alpha 00, so the blessing
            // background becomes fully transparent.
            holder.packageForYou.setText("");
            holder.packageBlessing.setBackgroundColor(Color.parseColor("#00d85940"));
            holder.packageBlessing.setTextColor(Color.parseColor("#ffe2b1"));
            holder.packageBlessing.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            holder.packageBlessing.setText("红包已经派完了");
            holder.btnOpen.setVisibility(View.GONE);
            holder.packageIcon.setVisibility(View.GONE);
            holder.packageLog.setVisibility(View.VISIBLE);
            // Chain mode labels the link as a look at everyone's luck; other modes label it as
            // claim details. Both open the same log screen.
            if (packageData.getChainMode().equals("1")){
                holder.packageLog.setText("看看大家的手气 >");
            }else {
                holder.packageLog.setText("查看领取详情 >");
            }
            holder.packageLog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    packageDialog.dismiss();
                    Intent intent = new Intent(mContext, PackageLogActivity.class);
                    intent.putExtra("pid",packageData.getList().get(id).getPid());
                    startActivity(intent);
                }
            });
        }

        packageDialog.show();
    }
    /**
     * Built once by showShareTaskDialog and dismissed by its cancel button or by a completed
     * share.
     */
    private AlertDialog shareDialog;
    private View shareView;

    /**
     * The cancel handler is wired only when the dialog is built, but the two platform rows get new
     * listeners on every call so they capture the current pos.
     */
    private void showShareTaskDialog(final int pos){
        if (shareDialog == null){
            shareView = View.inflate(mContext, R.layout.dialog_share_task, null);

            TextView btnCancel = shareView.findViewById(R.id.btnCancel);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 关闭分享任务弹窗
                    shareDialog.dismiss();
                }
            });

            shareDialog = new AlertDialog.Builder(mContext)
                    .setView(shareView)
                    .setCancelable(false)
                    .create();
        }

        LinearLayout weChatMoments = shareView.findViewById(R.id.weChatMoments);
        LinearLayout QQZoneLayout = shareView.findViewById(R.id.QQZone);

        weChatMoments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShare(ShareSDK.getPlatform(WechatMoments.NAME),pos);
            }
        });
        QQZoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShare(ShareSDK.getPlatform(QZone.NAME),pos);
            }
        });

        shareDialog.show();
        // 调整Dialog至全宽
        Function.dialogFullWidth(mContext,shareDialog);
    }
    /**
     * Builds share parameters from the list entry at pos: the title holds the app name and the
     * packet money, and the message holds the task id and title. The download URL from packageData
     * is the link.
     */
    private void showShare(Platform platform, final int pos) {
        final String url = packageData.getAndroidDownUrl();
        final String title = "[" + getResources().getString(R.string.app_name) + "] 打开领取" + packageData.getList().get(pos).getMoney() + "元红包！";
        final String message = "任务ID:" + packageData.getList().get(pos).getTaskId() + "，" + packageData.getList().get(pos).getTaskTitle();
        final String imageUrl = "https://task.app.example/source/plugin/yz_base/images/app/package_close_normal.png";
        Platform.ShareParams shareParams = new Platform.ShareParams();
        // Each platform takes a different parameter set; a platform name outside the three cases
        // is shared with empty parameters.
        switch (platform.getName()) {
            // 以下三个选项走的是不同的分享方式，注意区分
            case "WechatMoments":    // 微信朋友圈
                shareParams.setShareType(Platform.SHARE_WEBPAGE);
                shareParams.setTitle(title);
                shareParams.setText(message);
                shareParams.setImageUrl(imageUrl);
                shareParams.setUrl(url);
                break;
            case "QZone":            // 分享到QQ空间
                shareParams.setTitle(title);
                shareParams.setTitleUrl(url);
                shareParams.setText(message);
                shareParams.setImageUrl(imageUrl);
                shareParams.setSite(getString(R.string.app_name));
                shareParams.setSiteUrl("https://task.app.example/");
                break;
            case "SinaWeibo":        // 新浪微博
                shareParams.setText(title+message+url);
                shareParams.setImageUrl(imageUrl);
                break;
        }
        // A completed share closes the share dialog and opens the packet, so sharing is the step
        // that unlocks share-mode packets. An error or a cancel only shows a toast and leaves the
        // dialog up.
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                Toast.makeText(mContext, "分享成功！", Toast.LENGTH_SHORT).show();
                shareDialog.dismiss();
                openPackage(pos);
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                Toast.makeText(mContext, "分享失败了", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onCancel(Platform platform, int i) {
                Toast.makeText(mContext, "分享取消了", Toast.LENGTH_SHORT).show();
            }
        });
        platform.share(shareParams);
    }
    /**
     * 打开红包
     *
     * @param id 执行打开红包命令的 packageData Id
     */
    private void openPackage(final int id) {
        // 取得要打开的红包 pid
        final String pid = packageData.getList().get(id).getPid();

        // 获取UID和formhash，以计算sign参数
        UserProfileData userProfileData = ((MyApplication)((Activity)mContext).getApplication()).getUserProfile();
        // With no profile, or with member uid "0", the user is sent to login and no open request
        // is made.
        if (userProfileData == null || userProfileData.getVariables().getMember_uid().equals("0")) {
            Jump.loginVerify(mContext);
        } else {
            // The sign is the MD5 of uid, pid and a fixed suffix concatenated in that order; for
            // uid "12" and pid "34" the hashed text starts with "1234". It is sent with the
            // profile's formhash.
            String sign = Function.getMd5(userProfileData.getVariables().getMember_uid() + pid + "SIGN_SALT_PLACEHOLDER");
            FormBody body = new FormBody.Builder()
                    .add("pid", pid)
                    .add("formhash", userProfileData.getVariables().getFormhash())
                    .add("subOpen", "true")
                    .add("sign", sign)
                    .build();
            Request request = new Request.Builder()
                    .url("https://api.app.example/plugin.php?id=yz_clock:package&ac=open&mobile=2")
                    .post(body)
                    .build();
            ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {
                @Override
                public void onError(Call call, IOException e) {
                    Toast.makeText(mContext, "网络连接失败！", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(Call call, String result) throws IOException {
                    // A null parse result is ignored silently, with no toast.
                    MessageEntity entity = JSON.parseObject(result, MessageEntity.class);
                    if (entity != null) {
                        // Both "success" and "robbed" close the packet dialog and lead to the log
                        // screen for this pid.
                        if (entity.getMessageval().equals("success") || entity.getMessageval().equals("robbed")) {
                            packageDialog.dismiss();
                            Intent intent = new Intent(mContext, PackageLogActivity.class);
                            intent.putExtra("pid", pid);
                            // Non-chain share-mode packets also pass the task id to the log
                            // screen.
                            if (packageData.getChainMode().equals("0") && packageData.getList().get(id).getMode().equals("share")){
                                intent.putExtra("tid",packageData.getList().get(id).getTaskId());
                            }
                            mContext.startActivity(intent);
                        }
                        // The server's message is shown centred for every parsed reply, whatever
                        // its messageval.
                        Toast toast = Toast.makeText(mContext, entity.getMessagestr(), Toast.LENGTH_SHORT);
                        toast.setGravity(Gravity.CENTER, 0, 0);
                        toast.show();
                    }
                }
            });
        }
    }

    /**
     * Built on the first showJoinDialog call; its buttons are wired only then, while the pay texts
     * are refreshed on every call.
     */
    private AlertDialog joinDialog;
    private View joinDialogView;

    private void showJoinDialog() {
        if (joinDialog == null) {
            joinDialogView = View.inflate(mContext, R.layout.common_dialog_pay, null);
            joinDialog = new AlertDialog.Builder(mContext)
                    .setView(joinDialogView)
                    .setCancelable(false)
                    .create();

            TextView negative = joinDialogView.findViewById(R.id.negativeButton);
            TextView positive = joinDialogView.findViewById(R.id.positiveButton);
            negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    joinDialog.dismiss();
                }
            });
            positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    joinAction();
                }
            });
        }

        // The radio listener is set again on each call so it reads the current packageData's pay
        // values into coinType.
        RadioGroup group = joinDialogView.findViewById(R.id.payGroup);
        final TextView money = joinDialogView.findViewById(R.id.payMoney);
        final RadioButton payCoin = joinDialogView.findViewById(R.id.payCoin);
        final RadioButton payCash = joinDialogView.findViewById(R.id.payCash);

        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                switch (checkedId) {
                    case R.id.payCoin:
                        payCoin.setBackgroundColor(Color.parseColor("#f3f3f3"));
                        payCash.setBackgroundColor(Color.parseColor("#ffffff"));
                        coinType = packageData.getPayCoin();
                        break;
                    case R.id.payCash:
                        payCoin.setBackgroundColor(Color.parseColor("#ffffff"));
                        payCash.setBackgroundColor(Color.parseColor("#f3f3f3"));
                        coinType = packageData.getPayCash();
                        break;
                }
            }
        });

        // Checking the coin option after the listener is registered fires it, so coinType defaults
        // to the coin value before the user picks anything.
        payCoin.setChecked(true);
        payCoin.setText(packageData.getPayCoinName() + "（" + packageData.getPayCoinNum() + "）");
        payCash.setText(packageData.getPayCashName() + "（" + packageData.getPayCashNum() + "）");
        // The coin figure is packageMoney times extract; for example, 5 and 10 give "5元（50币）".
        money.setText("您需要支付 " + packageData.getPackageMoney() + "元（" + packageData.getPackageMoney() * packageData.getExtract() + "币）加入游戏！");
        joinDialog.show();
    }

    /**
     * 参与链式红包
     */
    private void joinAction() {
        // Without a profile the user is sent to login and no join request is made.
        UserProfileData userProfileData = ((MyApplication)((Activity)mContext).getApplication()).getUserProfile();
        if (userProfileData != null){
            FormBody build = new FormBody.Builder()
                    .add("coinType", coinType)
                    .add("subJoin", "true")
                    .add("formhash", userProfileData.getVariables().getFormhash())
                    .build();
            Request request = new Request.Builder()
                    .url("https://api.app.example/plugin.php?id=yz_clock:package&ac=join&mobile=2")
                    .post(build)
                    .build();
            ApiUtils.onRequest(request, new ApiUtils.OnCallBack() {
                @Override
                public void onError(Call call, IOException e) {
                    Toast.makeText(mContext, "网络连接失败！", Toast.LENGTH_SHORT).show();
                }

                // Every reply shows its message and closes the dialog; on "success" a refresh
                // follows, and if the list then reports the user as joined in chain mode,
                // setAdapter starts polling.
                @Override
                public void onSuccess(Call call, String result) throws IOException {
                    MessageEntity entity = JSON.parseObject(result, MessageEntity.class);
                    Toast toast = Toast.makeText(mContext, entity.getMessagestr(), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    joinDialog.dismiss();
                    if (entity.getMessageval().equals("success")) {
                        getData(false);
                    }
                }
            });
        }else {
            Jump.loginVerify(mContext);
        }
    }

    /**
     * Holds the packet dialog's child views and is stored as the dialog view's tag for reuse.
     */
    private class DialogViewHolder {
        private ImageView btnClose;
        private ImageView userAvatar;
        private TextView username;
        private TextView packageForYou;
        private TextView packageBlessing;
        private TextView packageLog;
        private ImageView btnOpen;
        private ImageView packageIcon;
    }

    /**
     * Cancelling and clearing the timer stops polling while the fragment is paused and lets a
     * later setAdapter call start a fresh timer.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

}
