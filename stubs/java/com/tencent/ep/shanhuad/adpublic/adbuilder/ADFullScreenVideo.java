// Stand-in for coral's full-screen video (ad service, not rebuilt): load answers loaded; showAD plays
// a blank video: start, end, dismiss, on the main thread.
package com.tencent.ep.shanhuad.adpublic.adbuilder;

import android.app.Activity;

import com.tencent.ep.shanhuad.adpublic.ADError;
import com.tencent.ep.shanhuad.adpublic.ShanHuAD;
import com.tencent.ep.shanhuad.adpublic.models.AdID;

public class ADFullScreenVideo {
    private FSListener listener;

    public interface FSListener {
        void onVideoPlayStart();

        void onSkippedVideo();

        void onVideoPlayEnd();

        void onPageDismiss();

        void onAdClicked();

        void onAdError(ADError err);

        void loaded();
    }

    public void load(final FSListener listener, AdID id) {
        this.listener = listener;
        ShanHuAD.post(new Runnable() {
            @Override
            public void run() {
                listener.loaded();
            }
        });
    }

    public void showAD(Activity activity) {
        ShanHuAD.post(new Runnable() {
            @Override
            public void run() {
                listener.onVideoPlayStart();
                listener.onVideoPlayEnd();
                listener.onPageDismiss();
            }
        });
    }
}
