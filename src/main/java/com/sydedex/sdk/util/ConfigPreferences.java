/*
 * Keeps an app-wide handle on one private SharedPreferences file for config values, set up by
 * init. Puts and gets use the field that init caches, so they throw NullPointerException before
 * init runs. remove and clear fetch the file through getPreferences, so they throw
 * IllegalStateException instead.
 */
package com.sydedex.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

public class ConfigPreferences {
    private static SharedPreferences preferences;
    private static Context appContext;
    private static String prefName = "hippo_config";

    public static SharedPreferences getPreferences() {
        if (appContext != null) {
            return appContext.getSharedPreferences(prefName, Context.MODE_PRIVATE);
        }
        // Reached only when init has never run.
        throw new IllegalStateException("SharedPreferences have not initialized");
    }

    /**
     * Must run before any put or get. Keeping the context in a static field holds it for the life
     * of the process.
     */
    public static void init(Context context) {
        appContext = context;
        preferences = appContext.getSharedPreferences(prefName, Context.MODE_PRIVATE);
    }

    public static void remove(String key) {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.remove(key);
        editor.commit();
    }

    public static void putInt(String key, int value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.commit();
    }

    public static void putString(String key, String value) {
        // Like the other writes, commit blocks until the value is written.
        preferences.edit().putString(key, value).commit();
    }

    public static void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.commit();
    }


    public static int getInt(String key, int def) {
        return preferences.getInt(key, def);
    }

    public static String getString(String key, String defaultValue) {
        return preferences.getString(key, defaultValue);
    }

    public static void clear() {
        SharedPreferences.Editor editor = getPreferences().edit();
        editor.clear();
        editor.commit();
    }

    public static boolean getBoolean(String key, boolean def) {
        return preferences.getBoolean(key, def);
    }

}
