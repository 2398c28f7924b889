package com.telsalia.task.base;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;

/**
 * Looks at the other apps of the phone.
 */
public class Tools {

    /** The installed app of that package, or null. */
    public static PackageInfo getAppByPackageName(Context context, String packageName) {
        try {
            return context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public static void startApp(Activity activity, String packageName) {
        Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent != null) activity.startActivity(intent);
    }

    public static boolean isValidIntent(Activity activity, Intent intent) {
        return intent.resolveActivity(activity.getPackageManager()) != null;
    }

    public static int getSystemSDK() {
        return Build.VERSION.SDK_INT;
    }
}
