/*
 * Callbacks for an ad view's life: readiness, binding to metadata, button text, clicks,
 * visibility, errors and closing.
 */
package com.sydedex.sdk.callback;

import android.view.View;

import com.tencent.ep.shanhuad.adpublic.models.AdMetaInfo;

public interface ViewListener {
    void onViewReady();
    void onViewBound(AdMetaInfo adMetaInfo, View hippoView);
    void onViewText(String button);
    void onViewClick();
    void onViewHidden();
    void onViewShown();
    void onViewError();
    void onViewClose();
}
