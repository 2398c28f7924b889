/*
 * Fills an already-inflated ad card from an AdMetaInfo. bindAd looks up the child views by id,
 * writes the ad's title and call-to-action, sets fixed tag and task texts, and loads the icon
 * through Glide with the activity. getmContentView returns the container found by the last bindAd
 * call, so it returns null until bindAd has run.
 */
package com.sydedex.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sydedex.sdk.R;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.tencent.ep.shanhuad.adpublic.models.AdMetaInfo;

public class ShowAdView extends NativeAdContainer {

    private ViewGroup contentView;

    public ShowAdView(Context context) {
        super(context);
    }

    public ShowAdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ShowAdView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * The layout must already be inflated into this container, because every lookup is cast and
     * used directly; a missing id fails with a NullPointerException at its first use.
     */
    public void bindAd(Activity activity, AdMetaInfo adInfo, String appId) {
        contentView = (ViewGroup) findViewById(R.id.content_view);
        TextView title = (TextView) findViewById(R.id.tv_title);
        TextView btnApp = (TextView) findViewById(R.id.tv_reward);
        TextView tvCategory = (TextView) findViewById(R.id.tv_tag);
        ImageView icon = (ImageView) findViewById(R.id.iv_icon);
        TextView taskDes = (TextView) findViewById(R.id.task_des);
        // A null or empty cta falls back to the fixed label.
        btnApp.setText(TextUtils.isEmpty(adInfo.cta) ? "立即体验" : adInfo.cta);
        tvCategory.setText("下载任务");
        // When the icon URL is empty the ImageView keeps whatever it showed before.
        if (!TextUtils.isEmpty(adInfo.icon))
            Glide.with(activity).load(adInfo.icon).into(icon);
        title.setText(adInfo.title);
        taskDes.setText("获取到任务:下载并打开应用,即可获得积分奖励,赶快去做任务吧");
    }


    public ViewGroup getmContentView() {
        return contentView;
    }

}
