/*
 * Receives every event forwarded by AdActionDispatcher; each method matches one dispatch method
 * and gets the same arguments unchanged.
 */
package com.sydedex.sdk.callback;

import com.tencent.ep.shanhuad.adpublic.models.AdMetaInfo;

public interface AdActionListener {
    void onAdStatus(AdMetaInfo adMetaInfo, int code);
    void onTrackEvent(String eventId);
    void onEventWithExtra(String eventId, String extra);
    void onInstallEvent(String adType, boolean success, String message, String showType);
    void onDownloadStart(String channelId, String packages);
    void onDownloadFinish(String channelId, String packages);
    void onInstallStart(String channelId, String packages);
    void onInstallFinish(String channelId, String packages);
}
