/*
 * Fills a small ad card from one ad model. setModel finds the child views by id inside this
 * layout, loads the icon into the image view with Glide, and copies the title, description and
 * call-to-action text into the text views and button.
 */
package com.sydedex.sdk.ad.impl;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.sydedex.sdk.R;
import com.tencent.ep.shanhuad.adpublic.models.AdMetaInfo;

public class AdGeneralView extends LinearLayout {

    public AdGeneralView(Context context) {
        super(context);
    }

    public AdGeneralView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AdGeneralView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * The views are looked up on every call, so the layout holding the small_* ids must already be
     * inflated into this view before setModel runs.
     */
    public void setModel(Activity activity,AdMetaInfo model) {
        ImageView mAdFromLogo = (ImageView) findViewById(R.id.small_ad_from_logo);
        ImageView mAdImageView = (ImageView) findViewById(R.id.small_ad_image);
        ImageView mAdLogo = (ImageView) findViewById(R.id.small_ad_logo);
        TextView mAdTitle = (TextView) findViewById(R.id.small_title);
        TextView mAdDesc = (TextView) findViewById(R.id.small_subtitle);
        Button mAdCallToAction = (Button) findViewById(R.id.small_btn);
        // With no icon, the image view keeps whatever it already shows.
        if (model.icon != null) {
            Glide.with(activity).load(model.icon).into(mAdImageView);
        }
        mAdTitle.setText(model.title);
        mAdDesc.setText(model.desc);
        // An empty or null cta leaves the button's current label in place.
        if(!"".equals(model.cta) && model.cta != null){
            mAdCallToAction.setText(model.cta);
        }
    }
}
