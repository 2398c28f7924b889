/*
 * Shows the user's invitation page, and lets them share to social platforms, copy a link or sample
 * text, or open a QR poster. The page content is loaded once from the server, and the reward and
 * invitee counts are refreshed each time the screen resumes. onCreate routes every clickable view
 * to this activity's single onClick, which dispatches to showShare, showCopyDialog or another
 * screen. The shared state is shareData, set by the getData response. Until it arrives, sharing
 * and copying show a loading toast, and once it arrives a uid of "0" in it sends the user to login
 * instead. The QR image is first drawn from the cached profile uid and then redrawn from the
 * server's share link.
 */
package com.telsalia.task.activity;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import com.telsalia.task.base.Function;
import com.telsalia.task.base.HTTP;
import com.telsalia.task.base.MyApplication;
import com.telsalia.task.base.QRCode;
import com.telsalia.task.data.ShareData;
import com.telsalia.task.data.UserProfileData;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;

public class ShareActivity extends AppCompatActivity implements View.OnClickListener {
    private TextView shareReward;
    private TextView shareUser;
    private TextView shareText;
    private ImageView imgCode;
    /**
     * Set only by the getData response and null until then, which the share and copy paths treat
     * as still loading.
     */
    private ShareData shareData;
    /**
     * Holds the QR image currently shown; it is replaced when the server link arrives.
     */
    private Bitmap mBitmap;
    /**
     * Text that the dialog's copy button puts on the clipboard. Each call to showCopyDialog
     * reassigns it, so the copy listener always takes the latest choice.
     */
    private String copyData;
    /**
     * Built on first use and then reused; copyView is its inflated layout, whose children are
     * refilled before each show.
     */
    private AlertDialog copyDialog;
    private View copyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_share);
        //设置状态栏透明
        Function.setStatusBarColor(this, "FULLSCREEN");
        ((LinearLayout) findViewById(R.id.mToolBar)).setBackgroundColor(Color.parseColor("#00ffffff"));

        ImageView goBack = (ImageView) findViewById(R.id.goBack);
        goBack.setOnClickListener(this);
        TextView titleName = (TextView) findViewById(R.id.titleName);
        titleName.setText("邀请好友，赏金多一点");

        shareReward = (TextView) findViewById(R.id.shareReward);
        shareUser = (TextView) findViewById(R.id.shareUser);
        shareText = (TextView) findViewById(R.id.shareText);

        imgCode = (ImageView) findViewById(R.id.imgCode);
        imgCode.setOnClickListener(this);

        LinearLayout userCount = (LinearLayout) findViewById(R.id.userCount);
        LinearLayout rewardTotal = (LinearLayout) findViewById(R.id.rewardTotal);
        rewardTotal.setOnClickListener(this);
        userCount.setOnClickListener(this);

        LinearLayout weChatShare = (LinearLayout) findViewById(R.id.weChatShare);
        LinearLayout weChatGroupShare = (LinearLayout) findViewById(R.id.weChatGroupShare);
        LinearLayout QQShare = (LinearLayout) findViewById(R.id.QQShare);
        LinearLayout QQZoneShare = (LinearLayout) findViewById(R.id.QQZoneShare);
        RelativeLayout linkShare = (RelativeLayout) findViewById(R.id.linkShare);
        weChatShare.setOnClickListener(this);
        weChatGroupShare.setOnClickListener(this);
        QQShare.setOnClickListener(this);
        QQZoneShare.setOnClickListener(this);
        linkShare.setOnClickListener(this);

        LinearLayout modelEssayBox1 = (LinearLayout) findViewById(R.id.modelEssayBox1);
        LinearLayout modelEssayBox2 = (LinearLayout) findViewById(R.id.modelEssayBox2);
        LinearLayout modelEssayBox3 = (LinearLayout) findViewById(R.id.modelEssayBox3);
        modelEssayBox1.setOnClickListener(this);
        modelEssayBox2.setOnClickListener(this);
        modelEssayBox3.setOnClickListener(this);

        UserProfileData userProfileData = ((MyApplication) getApplication()).getUserProfileData();
        // A profile uid of "0" counts as not logged in, so no early QR code is drawn. Otherwise
        // the code is built at 390 by 390 from a fixed registration address with the uid appended.
        if (userProfileData != null && !userProfileData.getVariables().getMember_uid().equals("0")) {
            mBitmap = QRCode.createQRCodeBitmap("https://task.sample.example/reg.php?code=" + userProfileData.getVariables().getMember_uid(), 390, 390);
            imgCode.setImageBitmap(mBitmap);
        }

        // The toolbar's rank button is made visible on this screen and handled by onClick like the
        // other views.
        ImageView rankButton = (ImageView) findViewById(R.id.rank);
        rankButton.setVisibility(View.VISIBLE);
        rankButton.setOnClickListener(this);

        //加载页面基础数据
        getData();
    }

    /**
     * Runs after onCreate and on every return to this screen, so the counts update when the user
     * comes back from another screen. getData, by contrast, runs only once, from onCreate.
     */
    @Override
    protected void onResume() {
        super.onResume();
        //加载最新分享数据
        getShareCount();
    }

    /**
     * Fetches the share content once. On failure it only shows a network toast and leaves
     * shareData null, so the share and copy actions stay in their loading state.
     */
    private void getData() {
        HTTP.onRequest(new Request.Builder().url("https://api.sample.example/plugin.php?id=yz_user:user&ac=share&mobile=2").build(), new HTTP.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                Toast.makeText(ShareActivity.this, "网络链接失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String text) throws IOException {
                shareData = JSON.parseObject(text, ShareData.class);
                if (shareData != null) {
                    // A response without a model list gets an empty one, so the size checks below
                    // and firstModel can read it without a null check.
                    if (shareData.getModel() == null) shareData.setModel(new ArrayList<String>());
                    ((LinearLayout) findViewById(R.id.shareContent)).setVisibility(View.VISIBLE);

                    // Replaces the early profile-based QR code with one for the server's share
                    // link.
                    mBitmap = QRCode.createQRCodeBitmap(shareData.getLink(), 390, 390);
                    imgCode.setImageBitmap(mBitmap);

                    shareText.setText(shareData.getText());

                    // Each essay view is filled only when the list has that many entries. For
                    // example, with two entries, views 1 and 2 get their entry plus the link and
                    // view 3 keeps its layout text.
                    if (shareData.getModel().size() > 0) {
                        TextView modelEssay1 = (TextView) findViewById(R.id.modelEssay1);
                        modelEssay1.setText(shareData.getModel().get(0) + shareData.getLink());
                    }

                    if (shareData.getModel().size() > 1) {
                        TextView modelEssay2 = (TextView) findViewById(R.id.modelEssay2);
                        modelEssay2.setText(shareData.getModel().get(1) + shareData.getLink());
                    }

                    if (shareData.getModel().size() > 2) {
                        TextView modelEssay3 = (TextView) findViewById(R.id.modelEssay3);
                        modelEssay3.setText(shareData.getModel().get(2) + shareData.getLink());
                    }
                }
            }
        });
    }

    /**
     * Reads only the reward total and user count, from a count variant of the same endpoint. The
     * result goes into a separate ShareData, so the loaded shareData is left untouched. Errors are
     * ignored and the previous counts stay on screen.
     */
    public void getShareCount() {
        HTTP.onRequest(new Request.Builder().url("https://api.sample.example/plugin.php?id=yz_user:user&ac=share&mobile=2&m=count").build(), new HTTP.OnCallBack() {
            @Override
            public void onSuccess(Call call, String text) throws IOException {
                ShareData countData = JSON.parseObject(text, ShareData.class);
                if (countData != null) {
                    shareReward.setText(countData.getRewardTotal() + "（元）");
                    shareUser.setText(countData.getUserCount() + "（人）");
                }
            }

            @Override
            public void onError(Call call, IOException e) {
            }
        });
    }

    /**
     * The null check must come before getUid, or an unloaded page would throw. A uid of "0" opens
     * login instead of sharing. Every platform branch reads model entry 0, or an empty text when
     * there is no essay. A platform name not listed leaves the params empty.
     */
    private void showShare(Platform platform) {
        if (shareData == null) {
            Toast.makeText(this, "数据请求中...", Toast.LENGTH_SHORT).show();
            return;
        } else if (shareData.getUid().equals("0")) {
            //弹出登录框
            Function.login(this);
            return;
        }

        // Only the branch matching the platform name fills these params. Every filled branch uses
        // the same title suffix and launcher icon.
        final Platform.ShareParams shareParams = new Platform.ShareParams();

        String name = platform.getName();
        switch (name) {
            case "SinaWeibo":
                shareParams.setText(firstModel() + shareData.getLink());
                shareParams.setImageUrl("https://task.sample.example/source/plugin/yz_base/images/app/ic_launcher.png");
                break;
            case "QQ":
                shareParams.setTitle(getResources().getString(R.string.app_name) + "-最牛众帮平台");
                shareParams.setTitleUrl(shareData.getLink());
                shareParams.setText(firstModel());
                shareParams.setImageUrl("https://task.sample.example/source/plugin/yz_base/images/app/ic_launcher.png");
                break;
            case "QZone":
                shareParams.setTitle(getResources().getString(R.string.app_name) + "-最牛众帮平台");
                shareParams.setTitleUrl(shareData.getLink());
                shareParams.setText(firstModel());
                shareParams.setImageUrl("https://task.sample.example/source/plugin/yz_base/images/app/ic_launcher.png");
                shareParams.setSite(getString(R.string.app_name));
                shareParams.setSiteUrl("https://task.sample.example/");
                break;
            // Both WeChat targets share one branch and are sent as a webpage card that points at
            // the share link.
            case "Wechat":
            case "WechatMoments":
                shareParams.setTitle(getResources().getString(R.string.app_name) + "-最牛众帮平台");
                shareParams.setUrl(shareData.getLink());
                shareParams.setText(firstModel());
                shareParams.setImageUrl("https://task.sample.example/source/plugin/yz_base/images/app/ic_launcher.png");
                shareParams.setShareType(Platform.SHARE_WEBPAGE);
                break;
            default:
                break;
        }

        // 设置分享事件回调
        platform.setPlatformActionListener(new PlatformActionListener() {
            @Override
            public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
                Toast.makeText(ShareActivity.this, "分享成功", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onError(Platform platform, int i, Throwable throwable) {
                Toast.makeText(ShareActivity.this, "分享失败", Toast.LENGTH_SHORT).show();
                Log.d("tag", "onError: " + throwable.toString());
            }

            @Override
            public void onCancel(Platform platform, int i) {
                Toast.makeText(ShareActivity.this, "分享取消", Toast.LENGTH_SHORT).show();
            }
        });

        // 执行分享
        platform.share(shareParams);
    }

    /**
     * Returns the first essay, or an empty string when the list is empty. It relies on getData
     * having replaced a null model list.
     */
    private String firstModel() {
        return shareData.getModel().isEmpty() ? "" : shareData.getModel().get(0);
    }

    /**
     * A type of 0 to 2 selects that sample essay with the link appended. Any other value, such as
     * 3 from the link button, shows just the link with an explanation. Cases 0 to 2 index the
     * model list directly, so callers check its size first.
     */
    private void showCopyDialog(int type) {
        if (shareData == null) {
            Toast.makeText(this, "数据请求中...", Toast.LENGTH_SHORT).show();
            return;
        } else if (shareData.getUid().equals("0")) {
            //弹出登录框
            Function.login(this);
            return;
        }

        // The dialog is not cancelable, so the close icon is how it is dismissed. The icon's
        // listener reads copyDialog, which has been assigned by the time the icon can be tapped.
        if (copyDialog == null) {
            copyView = View.inflate(this, R.layout.dialog_share, null);
            ImageView shareClose = (ImageView) copyView.findViewById(R.id.shareClose);
            shareClose.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    copyDialog.dismiss();
                }
            });

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            copyDialog = builder.setView(copyView).setCancelable(false).create();
        }

        TextView shareExplain = (TextView) copyView.findViewById(R.id.shareExplain);
        TextView shareLink = (TextView) copyView.findViewById(R.id.shareLink);
        TextView copyTips = (TextView) copyView.findViewById(R.id.copyTips);
        LinearLayout shareCopy = (LinearLayout) copyView.findViewById(R.id.shareCopy);

        switch (type) {
            case 0:
                shareExplain.setVisibility(View.GONE);
                shareLink.setGravity(Gravity.LEFT);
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
                copyData = shareData.getLink();
                break;
        }

        // Each show replaces this listener. It copies copyData passed through Html.fromHtml, the
        // same rendering the dialog displays.
        shareCopy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager cmb = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
                cmb.setPrimaryClip(ClipData.newPlainText("tag", Html.fromHtml(copyData)));
                Toast.makeText(ShareActivity.this, "复制成功！", Toast.LENGTH_SHORT).show();
            }
        });
        copyDialog.show();
    }

    @Override
    public void onClick(View v) {
        // The reward and contacts screens need loaded data with a non-zero uid, otherwise login
        // opens instead; the ranking screen opens with no check.
        switch (v.getId()) {
            case R.id.goBack:
                finish();
                break;
            case R.id.rewardTotal:
                if (shareData == null || shareData.getUid().equals("0")) {
                    //弹出登录框
                    Function.login(this);
                    return;
                }
                startActivity(new Intent(this, MyRewardActivity.class));
                break;
            case R.id.userCount:
                if (shareData == null || shareData.getUid().equals("0")) {
                    //弹出登录框
                    Function.login(this);
                    return;
                }
                startActivity(new Intent(this, ContactsActivity.class));
                break;
            case R.id.rank:
                startActivity(new Intent(this, RankingActivity.class));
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
            case R.id.linkShare:
                showCopyDialog(3);
                break;
            // Each essay box opens its dialog only when the model list has an entry at that index.
            case R.id.modelEssayBox1:
                if (shareData.getModel().size() > 0) showCopyDialog(0);
                break;
            case R.id.modelEssayBox2:
                if (shareData.getModel().size() > 1) showCopyDialog(1);
                break;
            case R.id.modelEssayBox3:
                if (shareData.getModel().size() > 2) showCopyDialog(2);
                break;
            case R.id.imgCode:
                // The poster screen gets the data's down value as its QR content; before data
                // loads, a toast asks the user to wait.
                if (shareData != null) {
                    Intent intent = new Intent(this, SharePosterActivity.class);
                    intent.putExtra("shareUrl", shareData.getDown());
                    startActivity(intent);
                } else {
                    Toast.makeText(ShareActivity.this, "生成当中，请稍后...", Toast.LENGTH_SHORT).show();
                }
                break;
        }
    }
}
