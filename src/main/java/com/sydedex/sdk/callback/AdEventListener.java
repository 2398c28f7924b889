/*
 * Receives the events forwarded by AdEventDispatcher, one method for each dispatch method, with
 * the same arguments.
 */
package com.sydedex.sdk.callback;

import com.sydedex.sdk.util.SkipCountDownTimer;
import com.tencent.ep.shanhuad.adpublic.models.AdMetaInfo;
import com.tencent.qqpim.discovery.AdDisplayModel;

public interface AdEventListener {
    void onObject(SkipCountDownTimer skiptime);
    void onClose(boolean isService);
    void onSuccess(boolean isService);
    void onAdClick(AdMetaInfo adMetaInfo, String packageName, AdDisplayModel adDisplayModel);
    void onDownload(AdMetaInfo adMetaInfo, String packageName, AdDisplayModel adDisplayModel);
    void onStartApp(AdMetaInfo adMetaInfo, String packageName, AdDisplayModel adDisplayModel);
}
