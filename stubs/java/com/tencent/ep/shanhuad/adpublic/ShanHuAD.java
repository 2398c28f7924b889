// Stand-in for Tencent coral ("ShanHu") ads (ad service, not rebuilt). init keeps the click handler;
// loads answer with blank ads; a click on a registered view goes to that handler. serve() lets a
// test's own call choose the package and download address the next ads carry.
package com.tencent.ep.shanhuad.adpublic;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.tencent.ep.shanhuad.adpublic.adbuilder.AdInfoListener;
import com.tencent.ep.shanhuad.adpublic.models.AdID;
import com.tencent.ep.shanhuad.adpublic.models.AdMetaInfo;
import com.tencent.qqpim.discovery.AdDisplayModel;

import java.util.ArrayList;
import java.util.List;

public class ShanHuAD {
    private static H5BrowserListener browser;
    private static String packageName = "";
    private static String downloadUrl = "";
    private static int served;

    public static void init(Context context, H5BrowserListener browserListener, int coinProductId) {
        browser = browserListener;
    }

    public static void serve(String pkg, String url) {
        packageName = pkg;
        downloadUrl = url;
    }

    public static void post(Runnable r) {
        new Handler(Looper.getMainLooper()).post(r);
    }

    public static List<AdMetaInfo> blankAds(List<AdID> ids) {
        List<AdMetaInfo> list = new ArrayList<AdMetaInfo>();
        for (int i = 0; ids != null && i < ids.size(); i++) {
            list.add(new AdMetaInfo("ad" + (++served), packageName, downloadUrl));
        }
        return list;
    }

    public static void loadInto(final AdInfoListener listener, final List<AdID> ids) {
        post(new Runnable() {
            @Override
            public void run() {
                listener.onAdLoaded(blankAds(ids));
            }
        });
    }

    public static void register(final AdMetaInfo info, View clickView, final AdInfoListener listener) {
        if (listener != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    listener.onAdShow(info);
                }
            });
        }
        if (clickView == null) {
            return;
        }
        clickView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onAdClick(null, info);
                }
                if (browser != null && info != null) {
                    AdDisplayModel model = new AdDisplayModel();
                    model.packageName = info.getPackageName();
                    model.appDownloadUrl = info.getDownLoadUrl();
                    browser.openAppDetailPage(info, model);
                }
            }
        });
    }

    public static void report(String event, AdDisplayModel model) {
        Log.d("ShanHuAD", event + " " + (model == null ? null : model.packageName));
    }
}
