package com.telsalia.task.base;

import android.content.Context;

/**
 * Asks for the device's advertising id (OAID). The MSA id service that hands it out on the phones
 * that have one is not part of this build, so every device answers as one without support.
 */
public class MiitHelper {

    public interface AppIdsUpdater {
        void OnIdsAvailed(boolean isSupport, String oaid);
    }

    public void getDeviceIds(Context context, AppIdsUpdater updater) {
        updater.OnIdsAvailed(false, "");
    }
}
