package com.android.silin;

import android.os.Process;

/**
 * Runs code on the main thread: at once when already there, else posted through AppContext's
 * main-thread handler.
 */
public class MainThread {

    public static void run(Runnable runnable) {
        if (Process.myTid() == AppContext.getMainThreadId()) {
            runnable.run();
        } else {
            AppContext.getMainHandler().post(runnable);
        }
    }
}
