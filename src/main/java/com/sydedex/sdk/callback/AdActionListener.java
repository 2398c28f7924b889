package com.sydedex.sdk.callback;

import com.tencent.ep.shanhuad.adpublic.models.AdMetaInfo;

/**
 * Callbacks for ad status, tracking, extra events, download events and install events, delivered
 * through AdActionDispatcher.
 */
public interface AdActionListener {
    void onAdStatus(AdMetaInfo adMetaInfo, int code);
    void onTrackEvent(String pliantId);
    void onEventWithExtra(String eventId, String pliantId);
    void onInstallEvent(String status, boolean success, String pliantId, String packageName);
    void onDownloadStart(String pliantId, String packages);
    void onDownloadFinish(String pliantId, String packages);
    void onInstallStart(String pliantId, String packages);
    void onInstallFinish(String pliantId, String packages);
}
