// Stand-in for coral's ADScreen loader (ad service, not rebuilt): one blank ad per position.
package com.tencent.ep.shanhuad.adpublic.adbuilder;

import android.view.View;

import com.tencent.ep.shanhuad.adpublic.ShanHuAD;
import com.tencent.ep.shanhuad.adpublic.models.AdID;

import java.util.List;

public class ADScreen {
    private AdInfoListener listener;

    public void load(AdInfoListener listener, List<AdID> ids) {
        this.listener = listener;
        ShanHuAD.loadInto(listener, ids);
    }

    public void registerViewForInteraction(View view) {
        ShanHuAD.register(null, view, listener);
    }
}
