/*
 * Runs delayed one-shot tasks on a single background thread and tracks each pending task by an int
 * key, so it can be replaced or cancelled. The executor and key map are created on the first
 * schedule and discarded by shutdown; the next schedule then creates them again. All public
 * mutators share the instance lock.
 */
package com.welvetec.xqx.provider.talk.delegate;

import android.util.SparseArray;

import com.welvetec.xqx.sdk.common.util.LogUtils;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class TimerDelegate {

    private final AtomicBoolean started = new AtomicBoolean(false);
    private ScheduledExecutorService executor;
    private SparseArray<ScheduledFuture> futures;

    private TimerDelegate() {
    }

    private static final class TimerDelegateHolder {

        private static final TimerDelegate INSTANCE = new TimerDelegate();
    }

    public static final TimerDelegate getInstance() {

        return TimerDelegateHolder.INSTANCE;
    }

    private void initialize() {

        if (started.compareAndSet(false, true)) {

            executor = Executors.newScheduledThreadPool(1);
            futures = new SparseArray<>();
        }
    }

    /**
     * Scheduling under an existing key cancels the earlier task first. Key -1 means the command's
     * hashCode, so calling schedule(500, r) twice with the same r keeps only the second run, 500
     * ms after that call.
     */
    public synchronized int scheduleWithId(int key, int delay, Runnable command) {

        if (command != null) {
            initialize();
            if (key == -1) {
                key = command.hashCode();
            }

            LogUtils.debugWithTag("TimerDelegate", "start...id:%d", key);
            cancel(key);
            ScheduledFuture future = executor.schedule(command, delay, TimeUnit.MILLISECONDS);
            futures.put(key, future);
        }

        return key;
    }

    public int schedule(int delay, Runnable command) {

        return scheduleWithId(-1, delay, command);
    }

    /**
     * Does nothing before the first schedule or after shutdown; cancel(true) also interrupts a
     * task that is already running.
     */
    public synchronized void cancel(int key) {

        if (started.get()) {
            ScheduledFuture future = futures.get(key);
            if (future != null) {
                LogUtils.debugWithTag("TimerDelegate", "cancle...id:%d", key);
                future.cancel(true);
                futures.remove(key);
            }
        }
    }

    public synchronized void shutdown() {

        if (started.compareAndSet(true, false)) {
            executor.shutdownNow();
            futures.clear();
            executor = null;
            futures = null;
        }
    }
}
