/*
 * Callback contract for draw-style video ads; HippoAdManager forwards its six draw-video events to
 * these six methods.
 */
package com.sydedex.sdk.ad;

import android.support.v4.app.Fragment;

public interface HippoDrawVedioListener {

	void onLoaded(Fragment fragment);
	
	void onAdDarwVedioError(int errorcode,String errorinfo);
    void onVideoPlayStart(String content, int position, int videoType);
    void onVideoPlayPaused();
    void onVideoPlayResume();
    void onVideoPlayCompleted(String content, int position, int videoType);
    

}
