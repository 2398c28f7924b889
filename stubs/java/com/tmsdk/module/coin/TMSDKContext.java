// Stand-in for Tencent TMSDK's context (ad/coin service, not rebuilt): init keeps the application
// context and succeeds; the GUID is made once per process.
package com.tmsdk.module.coin;

import android.content.Context;

import java.util.UUID;

public class TMSDKContext {
    private static Context appContext;
    private static final String GUID = UUID.randomUUID().toString();

    public static boolean init(Context context, AbsTMSConfig config) {
        appContext = context.getApplicationContext();
        return config.getServerAddress() != null;
    }

    public static void setTMSDKLogEnable(boolean enable) {
    }

    public static Context getApplicationContext() {
        return appContext;
    }

    public static int getCoinProductId() {
        return 0;
    }

    public static String getGUID() {
        return GUID;
    }
}
