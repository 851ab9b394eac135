/*
 * Forwards to Android's Log at the matching level only while the static IS_LOG_SHOW flag is true;
 * it starts false, so nothing is logged until code sets it.
 */
package com.android.silin.utils;

import android.util.Log;

public class LogUtils {
    /**
     * Public and mutable, so any code can turn logging on or off for the whole process.
     */
    public static boolean IS_LOG_SHOW = false;

    public static void e(String tag, String msg) {
        if (IS_LOG_SHOW) {
            Log.e(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        if (IS_LOG_SHOW) {
            Log.w(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (IS_LOG_SHOW) {
            Log.i(tag, msg);
        }
    }

    public static void d(String tag, String msg) {
        if (IS_LOG_SHOW) {
            Log.d(tag, msg);
        }
    }

    public static void v(String tag, String msg) {
        if (IS_LOG_SHOW) {
            Log.v(tag, msg);
        }
    }

}
