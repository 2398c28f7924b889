package com.sydedex.sdk.util;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.AssetFileDescriptor;
import android.net.Uri;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import com.tmsdk.module.coin.TMSDKContext;

import java.io.IOException;

public final class DeviceUtils {

    private static final String TAG = "d";

    private static final String KEY_DEVICE_ID = "device_id";

    private static final String SYSTEM_FILE_PREFS = "system_file";

    private static final String SYSTEM_CONFIG_PREFS = "system_config";

    private static final String DEVICE_INFO_PREFS = "device_info";

    private static final String MIME_OCTET_STREAM = "application/octet-stream";

    /**
     * Once a non-empty id is stored, it is returned forever. It uses the IMEI first, then the
     * TMSDK GUID. An empty result is stored too, and is retried on the next call.
     */
    public static String getDeviceId(Context context) {
        SharedPreferences preferences = context.getSharedPreferences(DEVICE_INFO_PREFS, Context.MODE_PRIVATE);
        String deviceId = preferences.getString(KEY_DEVICE_ID, null);
        if (!TextUtils.isEmpty(deviceId)) {
            return deviceId;
        }

        deviceId = readImei(context);
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = TMSDKContext.getGUID();
        }
        preferences.edit().putString(KEY_DEVICE_ID, deviceId).apply();

        return deviceId;
    }

    /**
     * True only when the URI opens for reading. A null context gives false. IOException gives
     * false, but other exceptions propagate.
     */
    public static boolean isUriAccessible(Context context, String url) {
        if (context == null) {
            return false;
        }

        boolean hasPermisson = false;

        ContentResolver resolver = context.getContentResolver();

        AssetFileDescriptor descriptor = null;
        try {

            Uri.parse(url);
            descriptor = resolver.openAssetFileDescriptor(Uri.parse(url), "r");
            if (descriptor != null) {
                descriptor.close();
                hasPermisson = true;
            }

        } catch (IOException e) {
            hasPermisson = false;
        } finally {
            if (descriptor != null) {
                try {
                    descriptor.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return hasPermisson;
    }

    @SuppressLint("MissingPermission")
    private static String readImei(Context context) {
        // On Q and above this always returns "".
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            return "";
        }

        String imei = "";

        try {
            TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (telephonyManager == null) {
                return "";
            }
            // getImei from O onward, getDeviceId before that.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                imei = telephonyManager.getImei();
            } else {
                imei = telephonyManager.getDeviceId();
            }
        } catch (Exception o_O) {

        }
        return imei;
    }

}
