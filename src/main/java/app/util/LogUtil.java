/*
 * Wraps android.util.Log so that every method writes only while enabled is true. Nothing in this
 * class sets that flag.
 */
package app.util;

import android.util.Log;

public class LogUtil {
    private static boolean enabled = false;

    /**
     * The single-argument forms log under one fixed tag; logInfo and logInfoAlt behave exactly
     * like info.
     */
    public static void debug(String message) {
        if (enabled) {
            Log.d("FunColor", message);
        }
    }

    public static void debug(String tag, String message) {
        if (enabled) {
            Log.d(tag, message);
        }
    }

    public static void info(String tag, String message) {
        if (enabled) {
            Log.i(tag, message);
        }
    }

    public static void error(String message) {
        if (enabled) {
            Log.e("FunColor", message);
        }
    }
    public static void logInfo(String tag, String msg) {
        if (enabled) {
            Log.i(tag, msg);
        }
    }
    public static void logInfoAlt(String tag, String msg) {
        if (enabled) {
            Log.i(tag, msg);
        }
    }

}
