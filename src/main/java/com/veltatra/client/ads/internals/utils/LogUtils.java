/*
 * Gives several names for each Android log level. Every method checks the shared enabled switch
 * first, so the whole class stays silent until the switch is turned on. d, debug, log and logDebug
 * do the same thing, as do the other groups, so callers can use any name.
 */
package com.veltatra.client.ads.internals.utils;

import android.util.Log;

/**
 * SDK logging over android.util.Log with the tag "AdSdk"; nothing is written unless enabled is
 * set (AdConfig.parseMap's "logSwitch" or the host's log switch).
 */
public class LogUtils {
    /**
     * Every entry from this class uses this one tag, so filtering logcat on it shows all SDK
     * output.
     */
    private static final String TAG = "AdSdk";

    /**
     * The default is false, so nothing is written until the config or the host sets it. Each call
     * reads it, so turning it on takes effect at once.
     */
    public static boolean enabled = false;

    // debug 级别
    public static void d(String msg) { if (enabled) Log.d(TAG, msg); }

    /**
     * Even when logging is off, the caller still builds the message string before this check skips
     * it.
     */
    public static void debug(String msg) { if (enabled) Log.d(TAG, msg); }

    public static void log(String msg) { if (enabled) Log.d(TAG, msg); }

    public static void logDebug(String msg) { if (enabled) Log.d(TAG, msg); }

    // verbose 级别
    public static void verbose(String msg) { if (enabled) Log.v(TAG, msg); }

    // info 级别
    public static void i(String msg) { if (enabled) Log.i(TAG, msg); }

    public static void info(String msg) { if (enabled) Log.i(TAG, msg); }

    // warning 级别
    public static void w(String msg) { if (enabled) Log.w(TAG, msg); }

    /**
     * When a Throwable is passed, Log appends its stack trace after the message.
     */
    public static void w(String msg, Throwable t) { if (enabled) Log.w(TAG, msg, t); }

    public static void logWarning(String msg) { if (enabled) Log.w(TAG, msg); }

    // error 级别
    public static void e(String msg) { if (enabled) Log.e(TAG, msg); }

    public static void e(String msg, Throwable t) { if (enabled) Log.e(TAG, msg, t); }

    public static void error(String msg) { if (enabled) Log.e(TAG, msg); }

    public static void error(String msg, Throwable t) { if (enabled) Log.e(TAG, msg, t); }

    public static void logError(String msg) { if (enabled) Log.e(TAG, msg); }

    public static void logError(String msg, Throwable t) { if (enabled) Log.e(TAG, msg, t); }

    public static void logException(String msg, Throwable t) { if (enabled) Log.e(TAG, msg, t); }
}
