package com.welvetec.provider.opendoor;

import android.util.Log;

/**
 * Door log, written only after OpenDoorManager.debugLog(true).
 */
public class Logdeal {

    static boolean debug = false;

    public static void D(String tag, String msg) {
        if (debug) {
            Log.d(tag, msg);
        }
    }
}
