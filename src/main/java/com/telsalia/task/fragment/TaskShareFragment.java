/*
 * Shows the current user's invite details, fetched from the server each time the fragment resumes:
 * the invite link drawn as a QR code, the reward total, the invitee count and a promo text. The
 * user can share the link through ShareSDK platforms, copy it from a dialog, or enlarge the QR
 * code. Views are bound in onCreateView. Listeners are wired and the host activity's bars are
 * adjusted in onActivityCreated. getData runs in onResume. Every click handler reads the shared
 * shareData field and treats null as still loading and a uid of "0" as not logged in.
 */
package com.telsalia.task.fragment;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.sina.weibo.SinaWeibo;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.tencent.qzone.QZone;
import cn.sharesdk.wechat.friends.Wechat;
import cn.sharesdk.wechat.moments.WechatMoments;

import com.alibaba.fastjson.JSON;
import com.telsalia.task.R;
import com.telsalia.task.activity.MyContactsActivity;
import com.telsalia.task.activity.MyRewardActivity;
import com.telsalia.task.base.Function;
import com.telsalia.task.base.HTTP;
import com.telsalia.task.base.QRCode;
import com.telsalia.task.data.ShareData;

import java.io.IOException;
import java.util.HashMap;

import okhttp3.Call;
import okhttp3.Request;

public class TaskShareFragment extends Fragment implements View.OnClickListener {
    /**
     * Set from getActivity() in onCreateView and used for toasts, login and starting activities,
     * including inside the network and share callbacks.
     */
    private Context mContext;

    private ImageView imgCode, imgCodeOther;
    private TextView shareReward, shareUser, shareText;
    private LinearLayout rewardTotal, userCount;
    private RelativeLayout weChatShare, weChatGroupShare, QQShare, QQZoneShare, weiBoShare, linkShare;
    private FrameLayout picLayout;
    /**
     * Built on the first successful link-share click and reused afterwards, so its link text and
     * copy handler see the shareData present when it is built.
     */
    private AlertDialog dialog;

    /**
     * Null until the first successful response in getData; each click path checks it before
     * reading any of its fields.
     */
    private ShareData shareData;

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        mContext = getActivity();

        // Inflated without a parent; the fragment framework attaches the returned view to the
        // container itself.
        View view = View.inflate(getActivity(), R.layout.activity_share, null);

        // 其他
        LinearLayout mToolBar = view.findViewById(R.id.mToolBar);
        // The layout's own title bar is hidden; onActivityCreated shows the host activity's
        // titleName instead.
        mToolBar.setVisibility(View.GONE);

        TextView titleTips = view.findViewById(R.id.titleTips);
        titleTips.setVisibility(View.VISIBLE);

        // 控件
        imgCode = view.findViewById(R.id.imgCode);
        imgCodeOther = view.findViewById(R.id.imgCodeOther);
        shareReward = view.findViewById(R.id.shareReward);
        shareUser = view.findViewById(R.id.shareUser);
        shareText = view.findViewById(R.id.shareText);
        rewardTotal = view.findViewById(R.id.rewardTotal);
        userCount = view.findViewById(R.id.userCount);
        weChatShare = view.findViewById(R.id.weChatShare);
        weChatGroupShare = view.findViewById(R.id.weChatGroupShare);
        QQShare = view.findViewById(R.id.QQShare);
        QQZoneShare = view.findViewById(R.id.QQZoneShare);
        weiBoShare = view.findViewById(R.id.sinaWeiboShare);
        linkShare = view.findViewById(R.id.linkShare);
        picLayout = view.findViewById(R.id.picLayout);

        return view;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The following steps change views owned by the host activity, not this layout, so that
        // activity must contain mainToolbar, tabHomeGroup, titleName and menuFind, or findViewById
        // returns null and the next call throws.
        Function.setStatusBarColor(mContext, "#f5aa61");

        final Toolbar toolbar = getActivity().findViewById(R.id.mainToolbar);
        toolbar.setVisibility(View.GONE);
        // mutate() gives this background drawable its own state, so setting alpha to 255 (fully
        // opaque) does not alter other views sharing the same drawable resource.
        toolbar.getBackground().mutate().setAlpha(255);

        RadioGroup mRadioGroup = getActivity().findViewById(R.id.tabHomeGroup);
        mRadioGroup.setVisibility(View.GONE);

        TextView title = getActivity().findViewById(R.id.titleName);
        title.setVisibility(View.VISIBLE);
        title.setText("邀请好友，赏金多一点");

        // Every clickable view registers this fragment, so all taps go through onClick, which
        // dispatches on view id.
        rewardTotal.setOnClickListener(this);
        userCount.setOnClickListener(this);

        // 监听事件
        weChatShare.setOnClickListener(this);
        weChatGroupShare.setOnClickListener(this);
        QQShare.setOnClickListener(this);
        QQZoneShare.setOnClickListener(this);
        weiBoShare.setOnClickListener(this);
        linkShare.setOnClickListener(this);

        imgCode.setOnClickListener(this);
        picLayout.setOnClickListener(this);

    }

    @Override
    public void onResume() {
        super.onResume();

        // Refetched on every resume, so totals and link are current again after returning from the
        // reward, contacts or login screens.
        getData();

        // 按钮
        RadioButton menuFind = getActivity().findViewById(R.id.menuFind);
        menuFind.setChecked(true);

    }

    /**
     * Sends the request through HTTP.onRequest; on success the body is parsed into a new ShareData
     * that replaces the field, and the views are filled from it.
     */
    private void getData() {
        Request request = new Request.Builder()
                .url("https://www.promo-site.example/plugin.php?id=yz_user:user&ac=share&api=1&mobile=2")
                .build();

        HTTP.onRequest(request, new HTTP.OnCallBack() {
            @Override
            public void onError(Call call, IOException e) {
                // On failure shareData keeps its previous value, which is null on a first load, so
                // the share buttons keep showing the loading toast.
                Toast.makeText(mContext, "网络链接失败", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onSuccess(Call call, String body) throws IOException {
                shareData = JSON.parseObject(body, ShareData.class);

                // One 390×390 bitmap is built from the invite link and set on both the small code
                // and the enlarged one inside picLayout.
                Bitmap bitmap = QRCode.createQRCodeBitmap(shareData.getLink(), 390, 390);

                /* 二维码逻辑 */
                imgCode.setImageBitmap(bitmap);
                imgCodeOther.setImageBitmap(bitmap);

                // A unit suffix is appended to each value, e.g. a rewardTotal of 12.5 shows as
                // "12.5（元）" and a userCount of 3 as "3（人）".
                shareReward.setText(shareData.getRewardTotal() + "（元）");
                shareUser.setText(shareData.getUserCount() + "（人）");
                shareText.setText(shareData.getText());

            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.rewardTotal:
                // The || short-circuits, so getUid() is only called on non-null data; both no data
                // and uid "0" lead to login instead of the reward screen.
                if (shareData == null || shareData.getUid().equals("0")) {
                    Function.login(mContext);
                } else {
                    Intent intent = new Intent(mContext, MyRewardActivity.class);
                    mContext.startActivity(intent);
                }
                break;

            case R.id.userCount:
                if (shareData == null || shareData.getUid().equals("0")) {
                    Function.login(mContext);
                } else {
                    Intent intent = new Intent(mContext, MyContactsActivity.class);
                    mContext.startActivity(intent);
                }
                break;

            case R.id.weChatShare:
                // Each share button passes the ShareSDK Platform found by its NAME; showShare
                // applies the loading and login checks.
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

            case R.id.sinaWeiboShare:
                showShare(ShareSDK.getPlatform(SinaWeibo.NAME));
                break;
            // 复制
            case R.id.linkShare:
                // Unlike the reward and contacts rows, missing data here gives a loading toast
                // rather than a login prompt.
                if (shareData == null) {
                    Toast.makeText(mContext, "数据请求中...", Toast.LENGTH_SHORT).show();
                } else if (shareData.getUid().equals("0")) {
                    Function.login(mContext);
                } else {
                    if (dialog == null) {
                        View dialogView = View.inflate(mContext, R.layout.dialog_share, null);

                        ImageView shareClose = dialogView.findViewById(R.id.shareClose);
                        shareClose.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // This button is the dialog's only way to close, since it is built
                                // with setCancelable(false).
                                dialog.dismiss();
                            }
                        });

                        LinearLayout shareCopy = dialogView.findViewById(R.id.shareCopy);
                        shareCopy.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                ClipboardManager cmb = (ClipboardManager) getActivity().getSystemService(Context.CLIPBOARD_SERVICE);
                                // The clip is model entry 1 followed directly by the link with no
                                // separator, e.g. "Join now:" and "L" give "Join now:L"; the model
                                // list needs at least two entries.
                                cmb.setPrimaryClip(ClipData.newPlainText("tag", shareData.getModel().get(1) + shareData.getLink()));
                                Toast.makeText(mContext, "复制成功！", Toast.LENGTH_SHORT).show();
                            }
                        });

                        TextView shareExplain = dialogView.findViewById(R.id.shareExplain);
                        // The explanation text is built from the app_name string resource.
                        String explain = "他人点击该链接加入" + getResources().getString(R.string.app_name) + "即成为你的人脉";
                        shareExplain.setText(explain);

                        TextView shareLink = dialogView.findViewById(R.id.shareLink);
                        shareLink.setText(shareData.getLink());

                        // setCancelable(false) keeps back presses and outside touches from
                        // dismissing the dialog.
                        dialog = new AlertDialog.Builder(mContext)
                                .setView(dialogView)
                                .setCancelable(false)
                                .create();
                    }

                    dialog.show();
                }
                break;

            case R.id.imgCode:
                // Tapping the small QR code shows a centered toast and reveals the picLayout
                // overlay; tapping the overlay (next case) hides it again.
                Toast toast = Toast.makeText(mContext, "截屏后分享到微信即可推广！", Toast.LENGTH_SHORT);
                toast.setGravity(Gravity.CENTER, 0, 0);
                toast.show();
                picLayout.setVisibility(View.VISIBLE);
                break;
            case R.id.picLayout:
                picLayout.setVisibility(View.GONE);
                break;
        }
    }

    /**
     * Applies the same null and uid "0" checks as link sharing, then fills ShareParams according
     * to the platform's name and starts the share.
     */
    private void showShare(Platform platform) {
        if (shareData == null) {
            Toast.makeText(mContext, "数据请求中...", Toast.LENGTH_SHORT).show();
        } else if (shareData.getUid().equals("0")) {
            Function.login(mContext);
        } else {
            Platform.ShareParams params = new Platform.ShareParams();

            switch (platform.getName()) {
                case "Wechat":
                case "WechatMoments":
                    // Both WeChat targets get a webpage card: app title, model entry 0 as text,
                    // the launcher icon URL as image, and the invite link as target.
                    params.setShareType(Platform.SHARE_WEBPAGE);
                    params.setTitle(getResources().getString(R.string.app_name) + "-赏金多一点");
                    params.setText(shareData.getModel().get(0));
                    params.setImageUrl("https://www.promo-site.example/source/plugin/yz_base/images/app/ic_launcher.png");
                    params.setUrl(shareData.getLink());
                    break;

                case "QQ":
                    params.setTitle(getResources().getString(R.string.app_name) + "-赏金多一点");
                    // QQ carries the link as the title's target rather than through setUrl.
                    params.setTitleUrl(shareData.getLink()); // 标题的连接
                    params.setText(shareData.getModel().get(0));
                    params.setImageUrl("https://www.promo-site.example/source/plugin/yz_base/images/app/ic_launcher.png");
                    break;

                case "QZone":
                    params.setTitle(getResources().getString(R.string.app_name) + "-赏金多一点");  //标题
                    params.setTitleUrl(shareData.getLink());  //标题的连接
                    params.setText(shareData.getModel().get(0));
                    params.setImageUrl("https://www.promo-site.example/source/plugin/yz_base/images/app/ic_launcher.png");
                    // QZone also gets a site name and site link shown with the post.
                    params.setSite(getString(R.string.app_name));   //空间的名字
                    params.setSiteUrl("https://www.promo-site.example/");  //名字的连接
                    break;

                case "SinaWeibo":
                    // Weibo has no title; the link is appended straight to the text, e.g. "Try it"
                    // and "L" give "Try itL".
                    params.setText(shareData.getModel().get(0) + shareData.getLink());
                    params.setImageUrl("https://www.promo-site.example/source/plugin/yz_base/images/app/ic_launcher.png");
                    break;
            }

            //监听结果事件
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
            platform.share(params);
        }
    }
}
