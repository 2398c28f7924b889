/*
 * Fills a pop-up ad container from one ad. bindAd finds its child views, wires the close button to
 * AdEventDispatcher, and sets fixed headline texts for the card and download business types. It
 * then writes the ad's title, description and icon into the lower section. HippoGeneralAdView
 * inflates it from hippo_lucky_view, binds it and gives it to the ad library for interaction
 * tracking.
 */
package com.sydedex.sdk.view;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.Nullable;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sydedex.sdk.R;
import com.sydedex.sdk.callback.AdEventDispatcher;
import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.tencent.ep.shanhuad.adpublic.models.AdMetaInfo;

public class HippoLuckyView extends NativeAdContainer {

    /**
     * Set only by bindAd, so getmContentView returns null before binding.
     */
    ViewGroup contentView;

    public HippoLuckyView(Context context) {
        super(context);
    }

    public HippoLuckyView(Context context, @Nullable AttributeSet attrs) {
        super(context, attrs);
    }

    public HippoLuckyView(Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }


    /**
     * Call after inflation, because it finds children by id; adBusiness must not be null since
     * equals is called on it, and adMetaInfo must not be null.
     */
    public void bindAd(Activity activity, AdMetaInfo adMetaInfo,String adBusiness) {

        contentView= (ViewGroup) findViewById(R.id.content_view);
        findViewById(R.id.in_hippo_bottomwhole).setVisibility(VISIBLE);
        ImageButton closeBtn = (ImageButton) findViewById(R.id.btn_close);
        closeBtn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing only dispatches an event with true; this view does not remove or hide
                // itself.
                AdEventDispatcher.getInstance().dispatchClose(true);
            }
        });

        // Any other business string leaves the headline views with whatever the layout defines.
        if (adBusiness.equals("COIN_CARD_GIVE")) {
            ((TextView) findViewById(R.id.tm_task_subtitle)).setText("恭喜你!");
            ((TextView) findViewById(R.id.tm_task_title)).setText("您刚获得了一个福袋");

        } else if (adBusiness.equals("COIN_DOWNLOAD_APP_AD")) {
            ((TextView) findViewById(R.id.tm_task_subtitle)).setText("您刚获得了一个试玩任务!");
            ((TextView) findViewById(R.id.tm_task_title)).setText("下载并打开APP即可获得奖励");

        }
            ((TextView) findViewById(R.id.tm_task_subtitle_v2)).setText(adMetaInfo.title);
            ((TextView) findViewById(R.id.tm_task_title_v2)).setText(adMetaInfo.desc);
            ImageView adIconIv = (ImageView) findViewById(R.id.tm_task_icon);
            ImageView gameIconIv = (ImageView) findViewById(R.id.in_hippo_bottomicon);

            // The upper icon is always a fixed resource; the ad's own icon is loaded by Glide into
            // the bottom icon, and Glide.with(activity) ties that load to the Activity's
            // lifecycle.
            adIconIv.setImageResource(R.mipmap.interactive_popup_icon);
            Glide.with(activity).load(adMetaInfo.icon).into(gameIconIv);


    }
    public ViewGroup getmContentView(){
        return contentView;
    }
}
