// Stand-in for Xianwan's game-wall page (ad service, not rebuilt): the page is not shown; the jump is logged.
package com.xianwan.sdklibrary.helper;

import android.util.Log;

public class XWADPage {
    public static void jumpToAD(XWADPageConfig config) {
        Log.d("XWADPage", "jumpToAD " + config);
    }
}
