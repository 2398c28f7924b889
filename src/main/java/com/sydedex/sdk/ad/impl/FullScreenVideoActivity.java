/*
 * Loads one full-screen video ad when the activity is created and shows it once loading succeeds.
 * Each ad callback is appended as a line to an on-screen log text view. The ad id comes from the
 * launching intent. The inner listener drives both the log and the show call, and it reaches the
 * activity's fields to do so.
 */
package com.sydedex.sdk.ad.impl;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.sydedex.sdk.R;
import com.tencent.ep.shanhuad.adpublic.ADError;
import com.tencent.ep.shanhuad.adpublic.adbuilder.ADFullScreenVideo;
import com.tencent.ep.shanhuad.adpublic.models.AdID;

public class FullScreenVideoActivity extends Activity {
    private TextView logTv;
    /**
     * Holds -1 only until onCreate reads the intent extra.
     */
    int adid = -1;
    private ADFullScreenVideo mADFullScreenVideo;

    /**
     * Appends instead of replacing, so callbacks pile up one per line; a null current text counts
     * as empty.
     */
    private void setLog(String content) {
        String prev = logTv.getText() == null ? "" : logTv.getText().toString();
        String after = prev + content + "\n";
        logTv.setText(after);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_test_full_screen);
        logTv = ((TextView) findViewById(R.id.log_tv));
        // An intent without INTENT_AD_ID falls back to the fixed default id.
        adid = getIntent().getIntExtra("INTENT_AD_ID", 99502948);
        mADFullScreenVideo = new ADFullScreenVideo();
        // Results arrive later through FSListenerImpl, so the listener is handed over together
        // with the load request.
        mADFullScreenVideo.load(new FSListenerImpl(), new AdID(adid, 968, 300));
        setLog("start loading...");
    }

    /**
     * Non-static inner class, so each callback can call setLog and reach mADFullScreenVideo of the
     * enclosing activity.
     */
    private class FSListenerImpl implements ADFullScreenVideo.FSListener {
        @Override
        public void onVideoPlayStart() {
            setLog("onVideoPlayStart");
        }

        @Override
        public void onSkippedVideo() {
            setLog("onSkippedVideo");
        }

        @Override
        public void onVideoPlayEnd() {
            setLog("onVideoPlayEnd");
        }

        @Override
        public void onPageDismiss() {
            setLog("onPageDismiss");
        }

        @Override
        public void onAdClicked() {
            setLog("onAdClicked");
        }

        @Override
        public void onAdError(ADError err) {
            // On error only the message is logged and nothing is shown.
            setLog("onAdError , " + err.msg);
        }

        @Override
        public void loaded() {
            setLog("ad loaded");
            // showAD runs only after a successful load, with this activity as the host.
            mADFullScreenVideo.showAD(FullScreenVideoActivity.this);
        }
    }

}
