/*
 * Receives dialog events from DialogActionDispatcher, one method for each dispatch method.
 */
package com.sydedex.sdk.callback;

import com.tencent.ep.shanhuad.adpublic.models.AdMetaInfo;

public interface DialogActionListener {
    void onAdInfo(AdMetaInfo adMetaInfo, String pliantId, int code);
    void onText(String pliantId);
    void onTextPair(String pliantId, String button);
    void onCode(int code);
    void onUrl(String url);
    void onError(String message);
    void onComplete(String message);
}
