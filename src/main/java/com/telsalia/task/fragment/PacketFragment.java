/*
 * Shows a pageable list of red packets for one of three modes chosen by the fragment's title
 * argument, and routes taps to dialogs for joining, opening or sharing. getData posts the mode and
 * page number, then parses the reply into packageData, replacing it on refresh or appending to its
 * list on load-more. setAdapter then binds the data and, once the user has joined a chain-mode
 * game, starts a two-second timer that reloads page 1 until onPause cancels it. In non-chain modes
 * a tap first starts a status request into CanBeRobbed while the packet dialog is shown, and the
 * dialog's open button acts on that status. openPackage, joinAction and the share flow all index
 * into packageData and reuse dialogs that are built once and kept in fields.
 */
package com.telsalia.task.fragment;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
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
import com.telsalia.task.activity.PackageLogActivity;
import com.telsalia.task.activity.TaskViewActivity;
import com.telsalia.task.adapter.PackageAdapter;
import com.telsalia.task.base.Function;
import com.telsalia.task.base.HTTP;
import com.telsalia.task.base.MyApplication;
import com.telsalia.task.data.PackageData;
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
import okhttp3.RequestBody;

public class PacketFragment extends Fragment {

    /**
     * Set from the hosting activity in onCreateView; openPackage and joinAction cast it to
     * Activity to reach the application's user profile.
     */
    private Context mContext;
    /**
     * Each view is inflated once together with its dialog and reused; packageDialogView carries
     * its DialogViewHolder as a tag.
     */
    private View joinDialogView, packageDialogView;
    /**
     * Positions reported by this list are one ahead of packageData list indexes, which is why
     * onItemClick subtracts one.
     */
    private MyListView packageList;
    /**
     * coinType is set by the join dialog's radio group and sent by joinAction; mode starts as the
     * first title and is replaced by the argument in onCreateView.
     */
    private String coinType, mode = "悬赏红包";
    /**
     * One-based page number sent in the list URL; reset to 1 on refresh, raised on load-more, and
     * lowered again if that load fails.
     */
    private int page = 1;
    private View shareView;

    /**
     * Stays null until the first successful getData; the click handlers and dialogs index into it
     * without a null check.
     */
    private PackageData packageData;
    private PackageAdapter packageAdapter;
    /**
     * Status reply for the packet tapped last in non-chain mode; null while that request is
     * pending or after it failed.
     */
    private MessageEntity CanBeRobbed;
    /**
     * Pid of the latest status request; a reply carrying any other pid is dropped so a slow
     * earlier reply cannot overwrite the current one.
     */
    private String statusPid;
    private AlertDialog joinDialog, packageDialog, shareDialog;
    /**
     * Non-null only while the periodic refresh runs; onPause cancels and clears it so a later
     * setAdapter can start a fresh timer.
     */
    private Timer mTimer;

    /**
     * Stores the title under "title"; onCreateView copies it into mode, which getData matches
     * exactly against the known titles.
     */
    public static PacketFragment newInstance(String title) {
        Bundle bundle = new Bundle();
        bundle.putString("title", title);

        PacketFragment fragment = new PacketFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContext = getActivity();

        // Without arguments mode keeps its default, so getData requests the "complete" list.
        Bundle data = getArguments();
        if (data != null) {
            mode = data.getString("title");
        }

        View view = View.inflate(mContext, R.layout.fragment_packet, null);
        packageList = (MyListView) view.findViewById(R.id.packageList);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Pull-to-refresh reloads page 1 and replaces the data, while load-more fetches the next
        // page and appends it.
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
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 is not a packet, so position 3 maps to list index 2.
                int index = i - 1;

                // In chain mode the tapped item decides the route: bonus 1 with isOpen "0" goes to
                // the join dialog when alreadyJoin is "0" and to the packet dialog otherwise;
                // bonus 1 with any other isOpen goes straight to the log screen; any other bonus
                // shows the packet dialog in its given-out state.
                if (packageData.getChainMode().equals("1")) {
                    if (packageData.getList().get(index).getBonus() == 1) {
                        if (packageData.getIsOpen().equals("0")) {
                            if (packageData.getAlreadyJoin().equals("0")) {
                                showJoinDialog();
                            } else {
                                showPackageDialog(index);
                            }
                        } else {
                            Intent intent = new Intent(mContext, PackageLogActivity.class);
                            intent.putExtra("pid", packageData.getList().get(index).getPid());
                            startActivity(intent);
                        }
                    } else {
                        showPackageDialog(index);
                    }
                } else {
                    // The status request is started before the dialog appears so its reply can
                    // land in CanBeRobbed while the user reads the dialog; the open button waits
                    // on that value.
                    getStatus(index);
                    showPackageDialog(index);
                }
            }
        });

        // The adapter lives in a field and outlasts the view, so a recreated view is rebound to it
        // instead of fetching again.
        if (packageAdapter == null) {
            getData(false);
        } else {
            packageList.setAdapter(packageAdapter);
        }
    }


    /**
     * isLoading true means a load-more whose page is appended; false means a refresh that replaces
     * packageData.
     */
    private void getData(final boolean isLoading) {
        RequestBody requestBody;
        // Titles are matched exactly: the first two map to "complete" and "share", and any other
        // title maps to "mine".
        switch (mode) {
            case "悬赏红包":
                requestBody = new FormBody.Builder()
                        .add("mode", "complete")
                        .build();
                break;
            case "分享红包":
                requestBody = new FormBody.Builder()
                        .add("mode", "share")
                        .build();
                break;
            default:
                requestBody = new FormBody.Builder()
                        .add("mode", "mine")
                        .build();
                break;
        }

        // The page goes in the query string while the mode travels in the POST body.
        Request request = new Request.Builder()
                .url("https://api.taskapp.example/plugin.php?id=yz_clock:package&ac=list&mobile=2&page=" + page)
                .post(requestBody)
                .build();
        HTTP.onRequest(request, new HTTP.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                // Undoes the increment made by setLoading, so if page 3 fails, page goes back to 2
                // and the next load-more asks for page 3 again.
                if (isLoading) {
                    page--;
                }
                // nothing to show yet if the first load failed
                if (packageData != null) {
                    // Called even on failure so the list's refresh or load indicator is stopped.
                    setAdapter(isLoading);
                }
                Toast.makeText(mContext, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String response) throws IOException {
                if (isLoading) {
                    // Only the new page's items are kept; chain mode, join flags and other fields
                    // stay as the last refresh left them.
                    PackageData temp = JSON.parseObject(response, PackageData.class);
                    packageData.getList().addAll(temp.getList());
                } else {
                    // A refresh replaces the whole object, including the flags that onItemClick
                    // and setAdapter read.
                    packageData = JSON.parseObject(response, PackageData.class);
                }
                setAdapter(isLoading);
            }
        });
    }

    /**
     * Clears the previous status first, so the open button reports that status is still loading
     * until this packet's reply arrives.
     */
    private void getStatus(int index) {
        CanBeRobbed = null;
        statusPid = packageData.getList().get(index).getPid();
        final String pid = statusPid;
        Request request = new Request.Builder()
                .url("https://api.taskapp.example/plugin.php?id=yz_clock:package&ac=status&mobile=2&pid="
                        + pid)
                .build();
        HTTP.onRequest(request, new HTTP.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                Toast.makeText(mContext, "网络请求失败！", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String response) throws IOException {
                Log.d("tag", "onSuccess: Package CanBeRobbed:" + response);
                // If packet A is tapped and then packet B before A's reply comes back, statusPid
                // is already B, so A's reply is ignored.
                if (pid.equals(statusPid)) {
                    CanBeRobbed = JSON.parseObject(response, MessageEntity.class);
                }
            }
        });
    }

    /**
     * The first call creates the adapter; later calls push the current packageData into it, and
     * isLoading picks which list indicator to stop.
     */
    private void setAdapter(boolean isLoading) {
        if (packageAdapter == null) {
            packageAdapter = new PackageAdapter(mContext, packageData);
            // Bottom stacking is applied only when the adapter is first created, so a later change
            // of chain mode does not alter the layout.
            if (packageData.getChainMode().equals("1")) {
                packageList.setStackFromBottom(true);
                packageList.setTranscriptMode(MyListView.TRANSCRIPT_MODE_DISABLED);
            }
            packageList.setAdapter(packageAdapter);
            if (!isLoading) {
                packageList.setRefreshComplete();
            }
        } else {
            packageAdapter.updateAdapter(packageData);
            if (isLoading) {
                packageList.setLoadComplete();
            } else {
                packageList.setRefreshComplete();
            }
        }

        // The null check keeps a single timer; it first fires after 2000 ms and then every 2000
        // ms, each time running a page-1 refresh from the timer's thread.
        if (packageData.getChainMode().equals("1") && packageData.getAlreadyJoin().equals("1")) {
            if (mTimer == null) {
                mTimer = new Timer();
                mTimer.schedule(new getDataTask(), 2000, 2000);
            }
        }
    }

    /**
     * The dialog and its holder are built on the first call; each call then rebinds texts,
     * visibility and click listeners for this index because the same views are reused.
     */
    private void showPackageDialog(final int index) {
        DialogViewHolder dialogViewHolder;
        if (packageDialog == null) {
            packageDialogView = View.inflate(mContext, R.layout.dialog_package, null);
            packageDialog = new AlertDialog.Builder(mContext)
                    .setView(packageDialogView)
                    .setCancelable(false)
                    .create();
            dialogViewHolder = new DialogViewHolder();
            dialogViewHolder.btnClose = (ImageView) packageDialogView.findViewById(R.id.btnClose);
            dialogViewHolder.btnOpen = (ImageView) packageDialogView.findViewById(R.id.btnOpen);
            dialogViewHolder.userAvatar = (ImageView) packageDialogView.findViewById(R.id.userAvatar);
            dialogViewHolder.packageIcon = (ImageView) packageDialogView.findViewById(R.id.packageIcon);
            dialogViewHolder.username = (TextView) packageDialogView.findViewById(R.id.username);
            dialogViewHolder.packageForYou = (TextView) packageDialogView.findViewById(R.id.packageForYou);
            dialogViewHolder.packageBlessing = (TextView) packageDialogView.findViewById(R.id.packageBlessing);
            dialogViewHolder.packageLog = (TextView) packageDialogView.findViewById(R.id.packageLog);
            packageDialogView.setTag(dialogViewHolder);
        } else {
            dialogViewHolder = (DialogViewHolder) packageDialogView.getTag();
        }

        // The avatar is fetched by the packet sender's uid through Picasso.
        Picasso.with(mContext)
                .load("https://task.taskapp.example/plugin.php?id=yz_base:avatar&size=middle&mobile=2&uid="
                        + packageData.getList().get(index).getUid())
                .into(dialogViewHolder.userAvatar);
        dialogViewHolder.username.setText(packageData.getList().get(index).getUsername());
        dialogViewHolder.btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                packageDialog.dismiss();
            }
        });

        // Bonus 1 shows the open button; any other value shows the given-out layout with only the
        // log link.
        if (packageData.getList().get(index).getBonus() == 1) {
            dialogViewHolder.packageForYou.setText("给你发了一个红包");
            if (packageData.getChainMode().equals("1")) {
                dialogViewHolder.packageBlessing.setText("恭喜发财");
                dialogViewHolder.packageIcon.setVisibility(View.VISIBLE);
                dialogViewHolder.packageLog.setVisibility(View.GONE);
            } else {
                // Styles set here stay on the reused view until the given-out branch below sets
                // its own background, color and size.
                dialogViewHolder.packageBlessing.setBackgroundResource(R.drawable.background_package_mode);
                dialogViewHolder.packageBlessing.setTextColor(Color.parseColor("#6e2525"));
                dialogViewHolder.packageBlessing.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
                // The item's own mode picks the prompt: "GM", "share", or any other value for the
                // task-completion case.
                switch (packageData.getList().get(index).getMode()) {
                    case "GM":
                        dialogViewHolder.packageBlessing.setText("进入平台领红包");
                        break;
                    case "share":
                        dialogViewHolder.packageBlessing.setText("分享悬赏领红包");
                        break;
                    default:
                        dialogViewHolder.packageBlessing.setText("完成悬赏领红包");
                        break;
                }
                dialogViewHolder.packageIcon.setVisibility(View.GONE);
                dialogViewHolder.packageLog.setVisibility(View.VISIBLE);
                dialogViewHolder.packageLog.setText("查看领取详情 >");
                dialogViewHolder.packageLog.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        packageDialog.dismiss();
                        Intent intent = new Intent(mContext, PackageLogActivity.class);
                        intent.putExtra("pid", packageData.getList().get(index).getPid());
                        startActivity(intent);
                    }
                });
            }
            dialogViewHolder.btnOpen.setVisibility(View.VISIBLE);

            dialogViewHolder.btnOpen.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Chain mode opens at once; the other modes need the status reply from
                    // getStatus first.
                    if (packageData.getChainMode().equals("1")) {
                        openPackage(index);
                    } else {
                        if (CanBeRobbed != null) {
                            // For "complete" packets, "success" opens, "notComplete" sends the
                            // user to the task screen with both tid and pid, and any other status
                            // opens the log.
                            if (packageData.getList().get(index).getMode().equals("complete")) {
                                switch (CanBeRobbed.getMessageval()) {
                                    case "success":
                                        openPackage(index);
                                        break;
                                    case "notComplete":
                                        packageDialog.dismiss();
                                        Intent intent = new Intent(mContext, TaskViewActivity.class);
                                        intent.putExtra("tid", packageData.getList().get(index).getTaskId());
                                        intent.putExtra("pid", packageData.getList().get(index).getPid());
                                        startActivity(intent);
                                        break;
                                    default:
                                        packageDialog.dismiss();
                                        Intent intent2 = new Intent(mContext, PackageLogActivity.class);
                                        intent2.putExtra("pid", packageData.getList().get(index).getPid());
                                        startActivity(intent2);
                                        break;
                                }
                            } else {
                                // For other packet modes, "success" leads to the share dialog, and
                                // the packet is opened only after a share completes in showShare.
                                packageDialog.dismiss();
                                if (CanBeRobbed.getMessageval().equals("success")) {
                                    showShareTaskDialog(index);
                                } else {
                                    Intent intent2 = new Intent(mContext, PackageLogActivity.class);
                                    intent2.putExtra("pid", packageData.getList().get(index).getPid());
                                    startActivity(intent2);
                                }
                            }
                        } else {
                            // Reached while the status request is pending or after it failed,
                            // since onError leaves CanBeRobbed null.
                            Toast.makeText(mContext, "正在获取红包状态！", Toast.LENGTH_SHORT).show();
                        }
                    }
                }
            });
        } else {
            // Every style the open branch may have set is reset here because the views are shared
            // between packets.
            dialogViewHolder.packageForYou.setText("");
            dialogViewHolder.packageBlessing.setBackgroundColor(Color.parseColor("#00d85940"));
            dialogViewHolder.packageBlessing.setTextColor(Color.parseColor("#ffe2b1"));
            dialogViewHolder.packageBlessing.setTextSize(TypedValue.COMPLEX_UNIT_SP, 20);
            dialogViewHolder.packageBlessing.setText("红包已经派完了");

            dialogViewHolder.btnOpen.setVisibility(View.GONE);
            dialogViewHolder.packageIcon.setVisibility(View.GONE);
            dialogViewHolder.packageLog.setVisibility(View.VISIBLE);

            if (packageData.getChainMode().equals("1")) {
                dialogViewHolder.packageLog.setText("看看大家的手气 >");
            } else {
                dialogViewHolder.packageLog.setText("查看领取详情 >");
            }
            dialogViewHolder.packageLog.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    packageDialog.dismiss();
                    Intent intent = new Intent(mContext, PackageLogActivity.class);
                    intent.putExtra("pid", packageData.getList().get(index).getPid());
                    startActivity(intent);
                }
            });
        }
        packageDialog.show();
    }

    /*
    分享任务的Dialog
    */
    private void showShareTaskDialog(final int position) {
        // The dialog is built once; the platform click listeners below are attached again on every
        // call so they capture the current position.
        if (shareDialog == null) {
            shareView = View.inflate(mContext, R.layout.dialog_share_task, null);
            TextView btnCancel = (TextView) shareView.findViewById(R.id.btnCancel);
            btnCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    shareDialog.dismiss();
                }
            });
            shareDialog = new AlertDialog.Builder(mContext)
                    .setView(shareView)
                    .setCancelable(false)
                    .create();
        }

        LinearLayout weChatMoments = (LinearLayout) shareView.findViewById(R.id.weChatMoments);
        LinearLayout QQZone = (LinearLayout) shareView.findViewById(R.id.QQZone);
        weChatMoments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShare(ShareSDK.getPlatform(WechatMoments.NAME), position);
            }
        });
        QQZone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShare(ShareSDK.getPlatform(QZone.NAME), position);
            }
        });

        shareDialog.show();
        Function.dialogFullWidth(mContext, shareDialog);
    }

    private void showShare(Platform platform, final int position) {
        String url = packageData.getAndroidDownUrl();
        // The title embeds the packet's money and the text embeds the task id and task title of
        // the same list item.
        String title = "[" + getResources().getString(R.string.app_name) + "] 打开领取" + packageData.getList().get(position).getMoney() + "元红包！";
        String text = "任务ID:" + packageData.getList().get(position).getTaskId() + "，" + packageData.getList().get(position).getTaskTitle();
        Platform.ShareParams sp = new Platform.ShareParams();

        // Platforms are matched by name; a name not listed leaves the share parameters empty.
        switch (platform.getName()) {
            case "WechatMoments":
                sp.setShareType(Platform.SHARE_WEBPAGE);
                sp.setTitle(title);
                sp.setText(text);
                sp.setImageUrl("https://task.taskapp.example/source/plugin/yz_base/images/app/package_close_normal.png");
                sp.setUrl(url);
                break;
            case "QZone":
                sp.setTitle(title);
                sp.setTitleUrl(url);
                sp.setText(text);
                sp.setImageUrl("https://task.taskapp.example/source/plugin/yz_base/images/app/package_close_normal.png");
                sp.setSite(getString(R.string.app_name));
                sp.setSiteUrl("https://task.taskapp.example/");
                break;
            case "SinaWeibo":
                sp.setText(title + text + url);
                sp.setImageUrl("https://task.taskapp.example/source/plugin/yz_base/images/app/package_close_normal.png");
                break;
        }

        // Setting the listener on each call replaces the previous one, so a completed share opens
        // the packet for this position.
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                Toast.makeText(mContext, "分享成功！", Toast.LENGTH_SHORT).show();
                shareDialog.dismiss();
                openPackage(position);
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

        platform.share(sp);
    }

    /**
     * Needs a logged-in profile; a missing profile or member uid "0" opens the login pattern
     * screen instead of sending a request.
     */
    private void openPackage(final int index) {
        final String pid = packageData.getList().get(index).getPid();
        final UserProfileData userProfileData = ((MyApplication) ((Activity) mContext).getApplication()).getUserProfileData();

        if (userProfileData == null || userProfileData.getVariables().getMember_uid().equals("0")) {
            Function.openPattern(mContext);
        } else {
            // The sign is the MD5 of the uid, the pid and a fixed suffix joined in that order, so
            // uid "12" and pid "34" hash "1234" followed by the suffix.
            String sign = Function.getMd5(userProfileData.getVariables().getMember_uid() + pid + "PACKET_SIGN_SALT");
            RequestBody body = new FormBody.Builder()
                    .add("pid", pid)
                    .add("formhash", userProfileData.getVariables().getFormhash())
                    .add("subOpen", "true")
                    .add("sign", sign)
                    .build();
            Request request = new Request.Builder()
                    .url("https://api.taskapp.example/plugin.php?id=yz_clock:package&ac=open&mobile=2")
                    .post(body)
                    .build();
            HTTP.onRequest(request, new HTTP.OnCallBack() {
                @Override
                public void onError(Call call, IOException e) {
                    Toast.makeText(mContext, "网络连接失败！", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(Call call, String response) throws IOException {
                    MessageEntity messageEntity = JSON.parseObject(response, MessageEntity.class);
                    packageDialog.dismiss();

                    // Both "success" and "robbed" open the log; for share-mode packets outside
                    // chain mode the task id is added as well.
                    if (messageEntity.getMessageval().equals("success") || messageEntity.getMessageval().equals("robbed")) {
                        Intent intent = new Intent(mContext, PackageLogActivity.class);
                        intent.putExtra("pid", pid);
                        if (packageData.getChainMode().equals("0") && packageData.getList().get(index).getMode().equals("share")) {
                            intent.putExtra("tid", packageData.getList().get(index).getTaskId());
                        }
                        // Started through the context rather than the fragment, which only needs
                        // the context to be alive when the reply arrives.
                        mContext.startActivity(intent);
                    }
                    // The server's message is shown centered whatever the outcome.
                    Toast toast = Toast.makeText(mContext, messageEntity.getMessagestr(), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                }
            });
        }
    }

    /**
     * The dialog and its two buttons are set up once; the radio listener and labels are refreshed
     * on every call from the current packageData.
     */
    private void showJoinDialog() {
        if (joinDialog == null) {
            joinDialogView = View.inflate(mContext, R.layout.common_dialog_pay, null);
            joinDialog = new AlertDialog.Builder(mContext)
                    .setView(joinDialogView)
                    .setCancelable(false)
                    .create();

            final Button btnCancelJoin = (Button) joinDialogView.findViewById(R.id.negativeButton);
            Button btnJoin = (Button) joinDialogView.findViewById(R.id.positiveButton);

            btnCancelJoin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    joinDialog.dismiss();
                }
            });
            btnJoin.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    joinAction();
                }
            });
        }

        final RadioGroup payGroup = (RadioGroup) joinDialogView.findViewById(R.id.payGroup);
        TextView payMoney = (TextView) joinDialogView.findViewById(R.id.payMoney);
        final RadioButton payCoin = (RadioButton) joinDialogView.findViewById(R.id.payCoin);
        final RadioButton payCash = (RadioButton) joinDialogView.findViewById(R.id.payCash);

        payGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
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

        // Runs after the listener is attached so a change to the coin option sets coinType; if
        // coin was already checked, coinType keeps the value it got earlier.
        payCoin.setChecked(true);
        payCoin.setText(packageData.getPayCoinName() + "（" + packageData.getPayCoinNum() + "）");
        payCash.setText(packageData.getPayCashName() + "（" + packageData.getPayCashNum() + "）");
        // The coin price is packageMoney times extract, so a packet of 5 with extract 10 shows 50
        // coins.
        payMoney.setText("您需要支付 " + packageData.getPackageMoney() + "元（" + packageData.getPackageMoney() * packageData.getExtract() + "币）加入游戏！");

        joinDialog.show();
    }

    /**
     * Sends the coin type picked in the join dialog; unlike openPackage it treats only a missing
     * profile as logged out.
     */
    private void joinAction() {
        UserProfileData userProfileData = ((MyApplication) ((Activity) mContext).getApplication()).getUserProfileData();

        if (userProfileData == null) {
            Function.openPattern(mContext);
        } else {
            RequestBody requestBody = new FormBody.Builder()
                    .add("coinType", coinType)
                    .add("subJoin", "true")
                    .add("formhash", userProfileData.getVariables().getFormhash())
                    .build();
            Request request = new Request.Builder()
                    .url("https://api.taskapp.example/plugin.php?id=yz_clock:package&ac=join&mobile=2")
                    .post(requestBody)
                    .build();
            HTTP.onRequest(request, new HTTP.OnCallBack() {
                @Override
                public void onError(Call call, IOException e) {
                    Toast.makeText(mContext, "网络连接失败！", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onSuccess(Call call, String response) throws IOException {
                    MessageEntity messageEntity = JSON.parseObject(response, MessageEntity.class);
                    Toast toast = Toast.makeText(mContext, messageEntity.getMessagestr(), Toast.LENGTH_SHORT);
                    toast.setGravity(Gravity.CENTER, 0, 0);
                    toast.show();
                    joinDialog.dismiss();
                    // A successful join reloads page 1 so alreadyJoin is updated, which lets
                    // setAdapter start the periodic refresh.
                    if (messageEntity.getMessageval().equals("success")) {
                        getData(false);
                    }
                }
            });
        }
    }


    /**
     * Stops polling while the fragment is paused; nothing here restarts it on resume, only the
     * next setAdapter call in chain mode after joining.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (mTimer != null) {
            mTimer.cancel();
            mTimer = null;
        }
    }

    /**
     * Caches the package dialog's child views so later calls skip findViewById.
     */
    private class DialogViewHolder {
        private ImageView btnClose, btnOpen, userAvatar, packageIcon;
        private TextView username, packageForYou, packageBlessing, packageLog;
    }

    /**
     * Each tick resets to page 1 and refreshes, so any extra pages added by load-more are replaced
     * by the first page.
     */
    private class getDataTask extends TimerTask {
        @Override
        public void run() {
            page = 1;
            getData(false);
        }
    }
}
