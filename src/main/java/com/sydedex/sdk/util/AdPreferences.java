/*
 * Stores and reads single values in one private SharedPreferences file, choosing the typed putter
 * or getter from the runtime class of the value or default passed in. Writes commit synchronously,
 * so a value is on disk when the call returns. The supported types are String, Integer, Boolean,
 * Float and Long.
 */
package com.sydedex.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

public class AdPreferences {

    // 设置文件名
    private static final String PREFS_NAME = "hippoadvertising";

    /**
     * 清除所有设置
     */
    public static void clearAll(Context context) {
        // Empties every key in the file in one synchronous commit.
        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit().clear().commit();
    }

    /**
     * 保存key、value
     * 根据值的类型选择相应的存储方式
     */
    public static void putValue(Context context, String key, Object value) {
        // The simple class name picks the branch, so a null value throws NullPointerException
        // here, and any other type, such as Double, stores nothing although the empty edit is
        // still committed.
        String valueType = value.getClass().getSimpleName();
        SharedPreferences.Editor edit = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        if ("String".equals(valueType)) {
            edit.putString(key, (String) value);
        } else if ("Integer".equals(valueType)) {
            edit.putInt(key, (Integer) value);
        } else if ("Boolean".equals(valueType)) {
            edit.putBoolean(key, (Boolean) value);
        } else if ("Float".equals(valueType)) {
            edit.putFloat(key, (Float) value);
        } else if ("Long".equals(valueType)) {
            edit.putLong(key, (Long) value);
        }
        edit.commit();

    }

    /**
     * 读取key对应的值
     * 根据默认值的类型，返回相应类型的值
     */
    public static Object getValue(Context context, String key, Object defaultValue) {
        // The default's type decides which getter runs. A null default throws
        // NullPointerException, and an unsupported type skips the read and returns null. If the
        // key holds a different type, the typed getter throws ClassCastException.
        String valueType = defaultValue.getClass().getSimpleName();
        SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        if ("String".equals(valueType)) {
            return preferences.getString(key, (String) defaultValue);
        } else if ("Integer".equals(valueType)) {
            return preferences.getInt(key, (Integer) defaultValue);
        } else if ("Boolean".equals(valueType)) {
            return preferences.getBoolean(key, (Boolean) defaultValue);
        } else if ("Float".equals(valueType)) {
            return preferences.getFloat(key, (Float) defaultValue);
        } else if ("Long".equals(valueType)) {
            return preferences.getLong(key, (Long) defaultValue);
        }

        return null;
    }

    /**
     * 移除固定键名的信息
     */
    public static void removeKey(Context context) {
        SharedPreferences.Editor edit = context
                .getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).edit();
        // Only this literal key is removed; every other key stays.
        edit.remove("定义的键名");
        edit.commit();
    }
}
