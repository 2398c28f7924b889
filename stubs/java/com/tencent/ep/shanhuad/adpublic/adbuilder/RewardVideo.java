// Stand-in for coral's reward video (ad service, not rebuilt): load answers loaded; showAD plays a
// blank video: play, complete, close, on the main thread.
package com.tencent.ep.shanhuad.adpublic.adbuilder;

import android.app.Activity;
import android.content.Context;

import com.tencent.ep.shanhuad.adpublic.ShanHuAD;
import com.tencent.ep.shanhuad.adpublic.models.AdID;

public class RewardVideo {
    private RVListener listener;

    public interface RVListener {
        void loaded();

        void onClose();

        void onClick();

        void onAdError(com.tencent.ep.shanhuad.adpublic.ADError error);

        void onVideoPlay();

        void onVideoComplete();
    }

    public void load(final RVListener listener, Context context, AdID id) {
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
                listener.onVideoPlay();
                listener.onVideoComplete();
                listener.onClose();
            }
        });
    }
}
