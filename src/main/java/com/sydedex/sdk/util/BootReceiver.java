package com.sydedex.sdk.util;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.sydedex.sdk.callback.AppInstallManager;

/**
 * 监听应用安装广播，交给 AppInstallManager
 */
public class BootReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        SdkUtils.logError("BootReceiver " + action + " " + intent.getDataString());
        if (Intent.ACTION_PACKAGE_ADDED.equals(action) || Intent.ACTION_PACKAGE_REPLACED.equals(action)) {
            AppInstallManager.getInstance().dispatchInstalled(intent.getDataString());
        }
    }
}
