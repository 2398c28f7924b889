// Stand-in for coral's ad listener (ad service, not rebuilt).
package com.tencent.ep.shanhuad.adpublic.adbuilder;

import com.qq.e.ads.nativ.NativeUnifiedADData;
import com.tencent.ep.shanhuad.adpublic.ADError;
import com.tencent.ep.shanhuad.adpublic.models.AdMetaInfo;

import java.util.List;

public interface AdInfoListener {
    void onAdLoaded(List<AdMetaInfo> list);

    void onAdError(ADError error);

    void onAdClick(NativeUnifiedADData data, AdMetaInfo info);

    void onAdShow(AdMetaInfo info);

    void onGDTEventStatusChanged(int status);
}
