/*
 * Shows a promotion screen. It loads share data from a server, draws a QR code for the invite
 * link, and fills up to three rows each of cash rewards, commissions and sample texts. The user
 * can share to four social platforms or copy a sample text. onCreateView binds the views;
 * onActivityCreated wires the clicks, draws a provisional QR code from the stored member uid and
 * starts getData, while onResume refreshes the friend count separately. Most actions read the
 * shareData field, which stays null until getData succeeds, and a uid of "0" sends the user to
 * login instead.
 */
package com.telsalia.task.activity.share;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.alibaba.fastjson.JSON;
import com.telsalia.task.R;
import com.telsalia.task.base.ApiError;
import com.telsalia.task.base.ApiUtils;
import com.telsalia.task.base.Jump;
import com.telsalia.task.base.MyApplication;
import com.telsalia.task.base.QRCode;
import com.telsalia.task.data.ShareData;
import com.telsalia.task.data.UserProfileData;

import java.util.HashMap;

/**
 * 分享
 */

public class ShareFragment extends Fragment implements View.OnClickListener {

    /**
     * Activity context captured in onCreateView and used for toasts, navigation, dialogs and the
     * clipboard, including from inside network callbacks.
     */
    private Context mContext;

    private TextView shareUser;
    private ImageView imgCode;
    private LinearLayout weChatShare;
    private LinearLayout weChatGroupShare;
    private LinearLayout QQShare;
    private LinearLayout QQZoneShare;
    private LinearLayout modelEssayBox1;
    private LinearLayout modelEssayBox2;
    private LinearLayout modelEssayBox3;
    private TextView modelEssay1;
    private TextView modelEssay2;
    private TextView modelEssay3;

    private TextView moneyTitle1;
    private TextView moneyTitle2;
    private TextView moneyTitle3;
    private TextView moneyText1;
    private TextView moneyText2;
    private TextView moneyText3;

    private TextView rewardTitle1;
    private TextView rewardTitle2;
    private TextView rewardTitle3;
    private TextView rewardText1;
    private TextView rewardText2;
    private TextView rewardText3;
    private TextView shareTitleMoney;
    private TextView shareTitleReward;

    /**
     * Set only by getData and null until that request succeeds, so every click path checks it
     * first; its uid, link, model texts and down URL drive all the actions.
     */
    private ShareData shareData;
    /**
     * Text the copy button puts on the clipboard; showCopyDialog rewrites it on every call, so the
     * current listener always copies the entry just shown.
     */
    private String copyData;
    /**
     * Read from the application object in onCreateView and stays null if the fragment had no
     * activity then; used only for the provisional QR code.
     */
    private UserProfileData userProfile;

    /**
     * Latest QR image shown in imgCode; setData replaces the uid-based code with one for the
     * server link.
     */
    private Bitmap mBitmap;

    /**
     * Built lazily on the first showCopyDialog call and then reused; copyView is its content, so
     * later lookups in copyView change the live dialog.
     */
    private AlertDialog copyDialog;
    private View copyView;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContext = getActivity();
        // Without an attached activity the profile is skipped, userProfile stays null and no
        // provisional QR code is drawn.
        if (getActivity() != null) {
            userProfile = ((MyApplication) getActivity().getApplication()).getUserProfile();
        }
        // Inflated with no parent, so the fragment manager attaches the returned root itself.
        View view = View.inflate(getActivity(), R.layout.fragment_share, null);
        shareUser = (TextView) view.findViewById(R.id.shareUser);
        imgCode = (ImageView) view.findViewById(R.id.imgCode);
        weChatShare = (LinearLayout) view.findViewById(R.id.weChatShare);
        weChatGroupShare = (LinearLayout) view.findViewById(R.id.weChatGroupShare);
        QQShare = (LinearLayout) view.findViewById(R.id.QQShare);
        QQZoneShare = (LinearLayout) view.findViewById(R.id.QQZoneShare);
        modelEssayBox1 = (LinearLayout) view.findViewById(R.id.modelEssayBox1);
        modelEssayBox2 = (LinearLayout) view.findViewById(R.id.modelEssayBox2);
        modelEssayBox3 = (LinearLayout) view.findViewById(R.id.modelEssayBox3);
        modelEssay1 = (TextView) view.findViewById(R.id.modelEssay1);
        modelEssay2 = (TextView) view.findViewById(R.id.modelEssay2);
        modelEssay3 = (TextView) view.findViewById(R.id.modelEssay3);

        shareTitleMoney = (TextView) view.findViewById(R.id.shareTitleMoney);
        moneyTitle1 = (TextView) view.findViewById(R.id.moneyTitle1);
        moneyTitle2 = (TextView) view.findViewById(R.id.moneyTitle2);
        moneyTitle3 = (TextView) view.findViewById(R.id.moneyTitle3);
        moneyText1 = (TextView) view.findViewById(R.id.moneyText1);
        moneyText2 = (TextView) view.findViewById(R.id.moneyText2);
        moneyText3 = (TextView) view.findViewById(R.id.moneyText3);

        shareTitleReward = (TextView) view.findViewById(R.id.shareTitleReward);
        rewardTitle1 = (TextView) view.findViewById(R.id.rewardTitle1);
        rewardTitle2 = (TextView) view.findViewById(R.id.rewardTitle2);
        rewardTitle3 = (TextView) view.findViewById(R.id.rewardTitle3);
        rewardText1 = (TextView) view.findViewById(R.id.rewardText1);
        rewardText2 = (TextView) view.findViewById(R.id.rewardText2);
        rewardText3 = (TextView) view.findViewById(R.id.rewardText3);
        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Listeners are attached here, so the view fields bound in onCreateView must already be
        // set when this runs.
        shareUser.setOnClickListener(this);
        imgCode.setOnClickListener(this);
        weChatShare.setOnClickListener(this);
        weChatGroupShare.setOnClickListener(this);
        QQShare.setOnClickListener(this);
        QQZoneShare.setOnClickListener(this);
        modelEssayBox1.setOnClickListener(this);
        modelEssayBox2.setOnClickListener(this);
        modelEssayBox3.setOnClickListener(this);

        // Draws a code from the member uid so one appears before the share request returns;
        // skipped without a profile or when the uid is "0". Both this and setData request a 390 by
        // 390 bitmap.
        if (userProfile != null && !userProfile.getVariables().getMember_uid().equals("0")) {
            mBitmap = QRCode.createQRCodeBitmap("https://task.app.example/reg.php?code=" + userProfile.getVariables().getMember_uid(), 390, 390);
            imgCode.setImageBitmap(mBitmap);
        }

        // getData runs once per activity creation, while getShareCount runs on every onResume, so
        // only the friend count refreshes after returning from another screen.
        getData();
    }

    @Override
    public void onResume() {
        super.onResume();
        getShareCount();
    }

    /**
     * Loads the share configuration. On success the JSON is parsed into the shareData field and
     * setData fills the screen; on failure ApiError shows a message for the code. A null parse
     * leaves shareData null, so the buttons keep showing the waiting toast.
     */
    private void getData() {
        String url = "https://api.app.example/plugin.php?id=yz_user:user&ac=share&mobile=2";
        ApiUtils.get(url, null, new ApiUtils.onDisposeListener() {
            @Override
            public void onBefore(String urlRequest) {
            }

            @Override
            public void onFailure(int code) {
                ApiError.showError(mContext, code);
            }

            @Override
            public void onSuccess(String json) {
                shareData = JSON.parseObject(json, ShareData.class);
                if (shareData != null) {
                    setData();
                }
            }
        });
    }

    /**
     * Each list fills at most three slots, entry i going to row i+1. For example, a money list of
     * two entries fills rows 1 and 2 and leaves row 3 with its layout text. Only entry 0's all
     * value goes into the section headers.
     */
    private void setData() {
        // Replaces any uid-based code with one encoding the server-provided link.
        mBitmap = QRCode.createQRCodeBitmap(shareData.getLink(), 390, 390);
        imgCode.setImageBitmap(mBitmap);

        // 收益信息
        if (shareData.getMoney() != null) {
            if (shareData.getMoney().size() > 0) {
                moneyTitle1.setText(shareData.getMoney().get(0).getTitle());
                moneyText1.setText(shareData.getMoney().get(0).getText());
                // The header shows entry 0's all value in yuan; the reward header below shows it
                // as a percent.
                shareTitleMoney.setText("推广就送现金奖励 (" + shareData.getMoney().get(0).getAll() + "元)");

            }
            if (shareData.getMoney().size() > 1) {
                moneyTitle2.setText(shareData.getMoney().get(1).getTitle());
                moneyText2.setText(shareData.getMoney().get(1).getText());
            }
            if (shareData.getMoney().size() > 2) {
                moneyTitle3.setText(shareData.getMoney().get(2).getTitle());
                moneyText3.setText(shareData.getMoney().get(2).getText());
            }
        }

        // 提成信息
        if (shareData.getReward() != null) {
            if (shareData.getReward().size() > 0) {
                rewardTitle1.setText(shareData.getReward().get(0).getTitle());
                rewardText1.setText(shareData.getReward().get(0).getText());
                shareTitleReward.setText("推广好友永久提成 (" + shareData.getReward().get(0).getAll() + "%)");

            }
            if (shareData.getReward().size() > 1) {
                rewardTitle2.setText(shareData.getReward().get(1).getTitle());
                rewardText2.setText(shareData.getReward().get(1).getText());
            }
            if (shareData.getReward().size() > 2) {
                rewardTitle3.setText(shareData.getReward().get(2).getTitle());
                rewardText3.setText(shareData.getReward().get(2).getText());
            }
        }

        // 范文信息
        if (shareData.getModel() != null) {
            if (shareData.getModel().size() > 0) {
                // Each sample text is shown with the share link appended, the same string the copy
                // dialog later puts on the clipboard.
                modelEssay1.setText(shareData.getModel().get(0) + shareData.getLink());
            }
            if (shareData.getModel().size() > 1) {
                modelEssay2.setText(shareData.getModel().get(1) + shareData.getLink());
            }
            if (shareData.getModel().size() > 2) {
                modelEssay3.setText(shareData.getModel().get(2) + shareData.getLink());
            }
        }
    }

    /**
     * Refreshes only the friend count. The response is parsed into a local variable that shadows
     * the field, so it never replaces the shareData used by clicks; failures are only logged.
     */
    public void getShareCount() {
        String url = "https://api.app.example/plugin.php?id=yz_user:user&ac=share&mobile=2&m=count";
        ApiUtils.get(url, null, new ApiUtils.onDisposeListener() {
            @Override
            public void onBefore(String urlRequest) {
            }

            @Override
            public void onFailure(int code) {
                Log.d("tag", "getShareCount error=" + code);
            }

            @Override
            public void onSuccess(String json) {
                // Local, not the field: this result only updates the friend-count label.
                ShareData shareData = JSON.parseObject(json, ShareData.class);
                if (shareData != null) {
                    shareUser.setText("查看我的好友（" + shareData.getUserCount() + "人）");
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.shareUser:
                // A null shareData counts as logged out, so until getData succeeds this entry
                // always leads to login.
                if (shareData == null || shareData.getUid().equals("0")) {
                    Jump.login(mContext);
                } else {
                    Jump.contacts(mContext);
                }
                break;
            case R.id.imgCode:
                // The poster screen gets the down URL, not the link encoded in the QR code.
                if (shareData != null) {
                    Intent intent = new Intent(mContext, SharePosterActivity.class);
                    intent.putExtra("shareUrl", shareData.getDown());
                    startActivity(intent);
                } else {
                    Toast.makeText(mContext, "生成当中，请稍后...", Toast.LENGTH_SHORT).show();
                }
                break;
            case R.id.weChatShare:
                showShare(ShareSDK.getPlatform(Wechat.NAME));
                break;
            case R.id.weChatGroupShare:
                showShare(ShareSDK.getPlatform(WechatMoments.NAME));
                break;
            case R.id.QQShare:
                showShare(ShareSDK.getPlatform(QQ.NAME));
                break;
            case R.id.QQZoneShare:
                showShare(ShareSDK.getPlatform(QZone.NAME));
                break;
            case R.id.modelEssayBox1:
                // With no data yet the dialog call still runs so showCopyDialog shows its waiting
                // toast. Once loaded, a box opens only if the model list has an entry at its
                // index; for example, with two texts, box 3 does nothing.
                if (shareData == null || (shareData.getModel() != null && shareData.getModel().size() > 0)) {
                    showCopyDialog(0);
                }
                break;
            case R.id.modelEssayBox2:
                if (shareData == null || (shareData.getModel() != null && shareData.getModel().size() > 1)) {
                    showCopyDialog(1);
                }
                break;
            case R.id.modelEssayBox3:
                if (shareData == null || (shareData.getModel() != null && shareData.getModel().size() > 2)) {
                    showCopyDialog(2);
                }
                break;
        }
    }

    /**
     * 分享
     */
    private void showShare(Platform platform) {
        // Same guard and login check as showCopyDialog: no data gives a toast, uid "0" goes to
        // login.
        if (shareData == null) {
            Toast.makeText(mContext, "数据请求中...", Toast.LENGTH_SHORT).show();
            return;
        }
        if (shareData.getUid().equals("0")) {
            Jump.login(mContext);
        } else {
            Platform.ShareParams sp = new Platform.ShareParams();
            // The two Wechat cases send a web page through setUrl. QQ and QZone carry the link as
            // the title URL instead, and QZone also sets a site name and site URL. The SinaWeibo
            // case appends the link to the text. A name with no case shares an empty ShareParams.
            switch (platform.getName()) {
                case "Wechat":
                    sp.setTitle(getResources().getString(R.string.app_name) + "-最牛众帮平台");
                    sp.setUrl(shareData.getLink());
                    sp.setText(firstModel());
                    sp.setImageUrl("https://task.app.example/source/plugin/yz_base/images/app/ic_launcher.png");
                    sp.setShareType(Platform.SHARE_WEBPAGE);
                    break;
                case "WechatMoments":
                    sp.setTitle(getResources().getString(R.string.app_name) + "-最牛众帮平台");
                    sp.setUrl(shareData.getLink());
                    sp.setText(firstModel());
                    sp.setImageUrl("https://task.app.example/source/plugin/yz_base/images/app/ic_launcher.png");
                    sp.setShareType(Platform.SHARE_WEBPAGE);
                    break;
                case "QQ":
                    sp.setTitle(getResources().getString(R.string.app_name) + "-最牛众帮平台");
                    sp.setTitleUrl(shareData.getLink());
                    sp.setText(firstModel());
                    sp.setImageUrl("https://task.app.example/source/plugin/yz_base/images/app/ic_launcher.png");
                    break;
                case "QZone":
                    sp.setTitle(getResources().getString(R.string.app_name) + "-最牛众帮平台");
                    sp.setTitleUrl(shareData.getLink());
                    sp.setText(firstModel());
                    sp.setImageUrl("https://task.app.example/source/plugin/yz_base/images/app/ic_launcher.png");
                    sp.setSite(getString(R.string.app_name));
                    sp.setSiteUrl("https://task.app.example/");
                    break;
                case "SinaWeibo":
                    sp.setText(firstModel() + shareData.getLink());
                    sp.setImageUrl("https://task.app.example/source/plugin/yz_base/images/app/ic_launcher.png");
                    break;
            }
            // The listener is set on the platform before share so each outcome shows its own
            // toast; an error is also logged.
            platform.setPlatformActionListener(new PlatformActionListener() {
                @Override
                public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                    Toast.makeText(mContext, "分享成功", Toast.LENGTH_SHORT).show();
                }

                @Override
                public void onError(Platform platform, int i, Throwable throwable) {
                    Toast.makeText(mContext, "分享失败", Toast.LENGTH_SHORT).show();
                    Log.d("tag", "onError: " + throwable.toString());
                }

                @Override
                public void onCancel(Platform platform, int i) {
                    Toast.makeText(mContext, "分享取消", Toast.LENGTH_SHORT).show();
                }
            });
            platform.share(sp);
        }
    }

    /**
     * Share body text: the first sample text, or an empty string when the list is null or empty.
     * Callers have already checked that shareData is non-null.
     */
    private String firstModel() {
        if (shareData.getModel() == null || shareData.getModel().size() == 0) {
            return "";
        }
        return shareData.getModel().get(0);
    }

    /**
     * 复制范文对话框
     */
    private void showCopyDialog(int position) {
        if (shareData == null) {
            Toast.makeText(mContext, "数据请求中...", Toast.LENGTH_SHORT).show();
            return;
        }
        if (shareData.getUid().equals("0")) {
            Jump.login(mContext);
        } else {
            // The close button's listener reads copyDialog when clicked, by which time the field
            // is set. Because the dialog is not cancelable, back and outside taps do nothing, and
            // only the close or copy buttons dismiss it.
            if (copyDialog == null) {
                copyView = View.inflate(mContext, R.layout.dialog_share, null);
                ImageView shareClose = (ImageView) copyView.findViewById(R.id.shareClose);
                shareClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        copyDialog.dismiss();
                    }
                });
                copyDialog = new AlertDialog.Builder(mContext)
                        .setView(copyView)
                        .setCancelable(false)
                        .create();
            }
            // Looked up on every call because the same views are refilled for whichever position
            // was chosen.
            TextView shareExplain = (TextView) copyView.findViewById(R.id.shareExplain);
            TextView shareLink = (TextView) copyView.findViewById(R.id.shareLink);
            TextView copyTips = (TextView) copyView.findViewById(R.id.copyTips);
            LinearLayout shareCopy = (LinearLayout) copyView.findViewById(R.id.shareCopy);

            // Positions 0 to 2 come from the three sample boxes: each shows its text plus the link
            // left-aligned and stores the same raw string in copyData. The default branch shows
            // the explanation line and only the link, centered.
            switch (position) {
                case 0:
                    shareExplain.setVisibility(View.GONE);
                    shareLink.setGravity(Gravity.LEFT);
                    // Html.fromHtml turns any tags in the text into styling, so the display shows
                    // rendered text rather than markup.
                    shareLink.setText(Html.fromHtml(shareData.getModel().get(0) + shareData.getLink()));
                    copyTips.setText("复制范文");
                    copyData = shareData.getModel().get(0) + shareData.getLink();
                    break;
                case 1:
                    shareExplain.setVisibility(View.GONE);
                    shareLink.setGravity(Gravity.LEFT);
                    shareLink.setText(Html.fromHtml(shareData.getModel().get(1) + shareData.getLink()));
                    copyTips.setText("复制范文");
                    copyData = shareData.getModel().get(1) + shareData.getLink();
                    break;
                case 2:
                    shareExplain.setVisibility(View.GONE);
                    shareLink.setGravity(Gravity.LEFT);
                    shareLink.setText(Html.fromHtml(shareData.getModel().get(2) + shareData.getLink()));
                    copyTips.setText("复制范文");
                    copyData = shareData.getModel().get(2) + shareData.getLink();
                    break;
                default:
                    shareExplain.setVisibility(View.VISIBLE);
                    shareExplain.setText("他人点击该链接加入" + getResources().getString(R.string.app_name) + "即成为你的人脉");
                    shareLink.setGravity(Gravity.CENTER);
                    shareLink.setText(Html.fromHtml(shareData.getLink()));
                    copyTips.setText("复制链接");
                    copyData = shareData.getModel().get(0) + shareData.getLink();
                    break;
            }
            // A new listener replaces the previous one on every call, and it reads copyData only
            // when clicked.
            shareCopy.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ClipboardManager clipboardManager = (ClipboardManager) mContext.getSystemService(Context.CLIPBOARD_SERVICE);
                    // The copied text also goes through Html.fromHtml, so the clipboard holds the
                    // rendered text under the label "tag".
                    clipboardManager.setPrimaryClip(ClipData.newPlainText("tag", Html.fromHtml(copyData)));
                    Toast.makeText(mContext, "复制成功！", Toast.LENGTH_SHORT).show();
                    copyDialog.dismiss();
                }
            });
            copyDialog.show();
        }
    }
}
