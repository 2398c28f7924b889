// Stand-in for coral's ADCard loader (ad service, not rebuilt): one blank ad per position; registering
// a view shows it and makes it clickable.
package com.tencent.ep.shanhuad.adpublic.adbuilder;

import android.content.Context;
import android.view.View;

import com.qq.e.ads.nativ.widget.NativeAdContainer;
import com.tencent.ep.shanhuad.adpublic.ShanHuAD;
import com.tencent.ep.shanhuad.adpublic.models.AdID;
import com.tencent.ep.shanhuad.adpublic.models.AdMetaInfo;

import java.util.List;

public class ADCard {
    private AdInfoListener listener;

    public void load(Context context, AdInfoListener listener, List<AdID> ids) {
        this.listener = listener;
        ShanHuAD.loadInto(listener, ids);
    }

    public void registerViewForInteraction(AdMetaInfo info, NativeAdContainer container, View clickView) {
        ShanHuAD.register(info, clickView, listener);
    }
}
