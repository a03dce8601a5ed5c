/*
 * Stores ints and longs in the preferences file whose name AdConfig gives. Each call opens that
 * file by name and writes with apply.
 */
package com.veltatra.client.ads.internals.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.veltatra.client.ads.internals.AdConfig;

/**
 * SDK values kept in the preferences file named by AdConfig.spName (the host's "$spName").
 */
public class PreferenceUtils {

    private static SharedPreferences getPreferences(Context context) {
        // The file name is read from AdConfig on every call, so spName must be set before the
        // first access.
        return context.getSharedPreferences(AdConfig.getInstance().spName, Context.MODE_PRIVATE);
    }

    public static void putLong(Context context, String key, long value) {
        // apply changes the in-memory value at once and writes to disk in the background. A read
        // right after it already sees the new value.
        getPreferences(context).edit().putLong(key, value).apply();
    }

    public static void putInt(Context context, String key, int value) {
        getPreferences(context).edit().putInt(key, value).apply();
    }

    public static int getInt(Context context, String key, int defValue) {
        return getPreferences(context).getInt(key, defValue);
    }

    public static void remove(Context context, String key) {
        getPreferences(context).edit().remove(key).apply();
    }
}
