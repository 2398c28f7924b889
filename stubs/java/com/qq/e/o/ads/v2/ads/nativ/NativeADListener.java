// Stand-in for Tencent GDT's native-ad listener (ad service, not rebuilt).
package com.qq.e.o.ads.v2.ads.nativ;

import android.view.View;

import com.qq.e.o.ads.v2.error.AdError;

public interface NativeADListener {
    void onSuccess(int code, View view);
    void onFailed(int code, AdError error);
    void onADPresent();
    void onADClicked();
    void onADClosed();
    void onPreload();
}
