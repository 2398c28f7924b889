// Stand-in for Xianwan's older game-wall entry (ad service, not rebuilt): keeps the settings, logs the jump.
package com.xianwan.sdklibrary.util;

import android.content.Context;
import android.util.Log;

public class XWUtils {
    private static XWUtils instance;
    private String userId;
    private String title;
    private int mode;

    public static synchronized XWUtils getInstance(Context context) {
        if (instance == null) {
            instance = new XWUtils();
        }
        return instance;
    }

    public void init(String appId, String appSecret, String userId) {
        this.userId = userId;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    public void jumpToAd() {
        Log.d("XWUtils", "jumpToAd userId=" + userId + ", title=" + title + ", mode=" + mode);
    }
}
