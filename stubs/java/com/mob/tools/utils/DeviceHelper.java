// Stand-in for MobTech's DeviceHelper (part of the ShareSDK service, not rebuilt): the running Application.
package com.mob.tools.utils;

import android.app.Application;

public class DeviceHelper {
    public static Application getApplication() {
        try {
            return (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            throw new IllegalStateException("no running application", e);
        }
    }
}
