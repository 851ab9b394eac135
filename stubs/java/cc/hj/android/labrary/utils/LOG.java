// Stand-in for the logging helper cc.hj.android.labrary.utils.LOG, written from this app's
// callers: debug lines through android.util.Log.
package cc.hj.android.labrary.utils;

import android.util.Log;

public class LOG {

    public static void test_1(String msg) {
        Log.d("test_1", msg);
    }

    public static void t7(String msg) {
        Log.d("t7", msg);
    }

    public static String getStackTrace(Throwable t) {
        return Log.getStackTraceString(t);
    }
}
