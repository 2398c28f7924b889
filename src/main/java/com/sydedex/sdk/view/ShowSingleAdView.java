/*
 * Binds one ad to an already-inflated layout and reacts to download status reported through
 * StatusDispatcher. bindAd finds the views, fills the title, description, icon and large image,
 * wires the close button to AdEventDispatcher, and installs a StatusListener that forwards events
 * to a Handler created in the same call. On a status event the handler registers a BootReceiver
 * for package added and removed broadcasts on the activity, and onDetachedFromWindow unregisters
 * it. The listener reads the handler field only when an event arrives, so it relies on bindAd
 * having completed first.
 */
package com.sydedex.sdk.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.sydedex.sdk.R;
import com.sydedex.sdk.callback.AdEventDispatcher;
import com.sydedex.sdk.callback.StatusDispatcher;
import com.sydedex.sdk.callback.StatusListener;
import com.sydedex.sdk.ad.Constant;
import com.sydedex.sdk.util.BootReceiver;
import com.sydedex.sdk.util.BubbleProgressView;
import com.sydedex.sdk.util.ConfigPreferences;
import com.sydedex.sdk.util.ImageLoader;
import com.sydedex.sdk.util.SdkUtils;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.tencent.ep.shanhuad.adpublic.models.AdMetaInfo;

public class ShowSingleAdView extends NativeAdContainer {

    private static final String TAG = "ShowSingleAdView";

    private ViewGroup contentView;
    private TextView titleView;//广告信息的标题
    private TextView subDescView; //广告描述内容

    private ImageView iconView; //广告图标
    private ImageView bigImageView; // 大图布局中的大图
    private Button downloadButton; //红色的下载按钮
    private ImageButton closeButton; // 关闭广告的扣子

    /**
     * Registered at most once per bind and cleared when the view is detached.
     */
    private BootReceiver bootReceiver;
    /**
     * Set to the activity in bindAd and used later to unregister the receiver.
     */
    private Context context;


    public ShowSingleAdView(Context context) {
        super(context);
    }

    public ShowSingleAdView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public ShowSingleAdView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Filled in bindAd with the configured coin unit, or Constant.coinUnit when none is stored.
     */
    String coinUnit = "";
    String placeholderText = "";
    public Handler handler;
    private BubbleProgressView progressView;
    private Button actionButton;
    private TextView extraTextView;
    int counter = 0;

    /**
     * The activity is kept as the context because onDetachedFromWindow needs it for unregistering;
     * until bindAd runs, context stays null and no receiver exists.
     */
    @SuppressLint("HandlerLeak")
    public void bindAd(final Activity activity, AdMetaInfo adInfo, String appId, int userId, int reward) {
        this.context = activity;
        contentView = (ViewGroup) findViewById(R.id.jl_red_main);
        closeButton = (ImageButton) findViewById(R.id.btn_close);
        iconView = (ImageView) findViewById(R.id.iv_red_item_icon);//ImageView
        titleView = (TextView) findViewById(R.id.tv_red_item_title);
        subDescView = (TextView) findViewById(R.id.tv_red_item_sub_desc);
        downloadButton = (Button) findViewById(R.id.btn_red_download);
        bigImageView = (ImageView) findViewById(R.id.iv_big);
        // A stored empty string counts as missing, so Constant.coinUnit is used in that case.
        coinUnit = ConfigPreferences.getString("coinUnit", "").equals("") ? Constant.coinUnit : ConfigPreferences.getString("coinUnit", "");

        String adDesc = adInfo.desc;
        subDescView.setText(adDesc);
        if (!TextUtils.isEmpty(adInfo.icon))
            ImageLoader.getInstance().loadUrlImage(activity, adInfo.icon, iconView);
        if (!TextUtils.isEmpty(adInfo.image))
            ImageLoader.getInstance().loadUrlImage(activity, adInfo.image, bigImageView);
        String adTitle = adInfo.title;
        titleView.setText(adTitle);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing is reported through the shared dispatcher rather than by removing this
                // view.
                AdEventDispatcher.getInstance().dispatchClose(true);
            }
        });
        // Progress goes out as message 102 with the float boxed in obj; every status value,
        // whatever it is, becomes message 103.
        StatusDispatcher.getInstance().setListener(new StatusListener() {
            @Override
            public void onProgress(float progress) {
                SdkUtils.logError(" msg.arg1  =" + progress);
                Message message = handler.obtainMessage();
                message.obj = progress;
                message.what = 102;
                handler.sendMessage(message);
            }

            @Override
            public void onStatus(int status) {
                SdkUtils.logError("showSingleAdView  msg.what  =" + status);
                handler.sendEmptyMessage(103);
            }
        });
        // The no-argument Handler binds to the calling thread's Looper, so bindAd must run on a
        // thread that has one, normally the main thread. Only message 103 is acted on here.
        this.handler = new Handler() {
            public void handleMessage(Message msg) {
                if (msg.what == 103) {
                    // The null check limits registration to one receiver, however many status
                    // events arrive.
                    if (bootReceiver == null) {
                        bootReceiver = new BootReceiver();
                        IntentFilter intentFilter = new IntentFilter();
                        intentFilter.addAction(Intent.ACTION_PACKAGE_ADDED);
                        intentFilter.addAction(Intent.ACTION_PACKAGE_REMOVED);
                        // Package broadcasts carry a package: data URI, so the filter needs this
                        // scheme to match them.
                        intentFilter.addDataScheme("package");
                        context.registerReceiver(bootReceiver,
                                intentFilter);
                    }
                }
            }
        };
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        // Both fields may be null if bindAd never ran or no status event arrived. Clearing the
        // field lets a later status event register again.
        if (bootReceiver != null && context != null) {
            context.unregisterReceiver(bootReceiver);
            bootReceiver = null;
        }
    }

    public ViewGroup getmContentView() {
        return contentView;
    }
}
