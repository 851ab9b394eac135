package com.welvetec.xqx.provider.talk.delegate;

import android.content.Context;
import android.os.PowerManager;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps one wake lock per type, created on first acquire and reused afterwards.
 */
public class WakeLockManager {

    private PowerManager powerManager;
    private Map<WakeLockType, PowerManager.WakeLock> wakeLocks = new HashMap<>();

    private WakeLockManager() {
    }

    public static final WakeLockManager getInstance() {
        return InstanceHolder.instance;
    }

    private PowerManager.WakeLock getWakeLock(Context context, WakeLockType type, boolean create) {
        // Release passes create=false with no context, so it never creates the service or a lock.
        if (powerManager == null) {
            if (create) {
                powerManager = (PowerManager) context
                        .getSystemService(Context.POWER_SERVICE);
            }
        }

        PowerManager.WakeLock wakeLock = wakeLocks.get(type);
        if (wakeLock == null && create) {
            wakeLock = powerManager.newWakeLock(type.flag,
                    "power.lock:" + type.name());
            wakeLocks.put(type, wakeLock);
        }
        return wakeLock;
    }

    public void acquire(Context context, WakeLockType type, long timeout) {
        // One lock for every type, as they share the map.
        synchronized (wakeLocks) {
            PowerManager.WakeLock wakeLock = getWakeLock(context, type, true);
            // Wake locks are reference-counted by default. Releasing first keeps a single hold, so
            // one release always frees it and a new timeout replaces the old one.
            if (wakeLock.isHeld()) {
                wakeLock.release();
            }
            // A timeout of zero or less holds the lock until release.
            if (timeout > 0) {
                wakeLock.acquire(timeout);
            } else {
                wakeLock.acquire();
            }
        }
    }

    public void acquire(Context context, WakeLockType type) {
        acquire(context, type, 0);
    }

    public void release(WakeLockType type) {
        synchronized (wakeLocks) {
            PowerManager.WakeLock wakeLock = getWakeLock(null, type, false);
            // Releasing a type that was never acquired, or has already timed out, does nothing.
            if (wakeLock != null) {
                if (wakeLock.isHeld()) {
                    wakeLock.release();
                }
            }
        }
    }

    public static enum WakeLockType {
        /**
         * Wake lock level: Ensures that the CPU is running; the screen and keyboard backlight will be allowed to go off.
         */
        PARTIAL_MODE(PowerManager.PARTIAL_WAKE_LOCK),

        /**
         * Wake lock level: Ensures that the screen is on (but may be dimmed); the keyboard backlight will be allowed to go off.
         */
        @SuppressWarnings("deprecation")
        SCREEN_DIM_MODE(PowerManager.SCREEN_DIM_WAKE_LOCK),

        /**
         * Wake lock level: Ensures that the screen and keyboard backlight are on at full brightness.
         */
        @SuppressWarnings("deprecation")
        SCREEN_BRIGHT_MODE(PowerManager.SCREEN_BRIGHT_WAKE_LOCK),

        /**
         * Wake lock level: Turns the screen off when the proximity sensor activates.
         */
        PROXIMITY_SCREEN_OFF_MODE(PowerManager.PROXIMITY_SCREEN_OFF_WAKE_LOCK);

        int flag;

        WakeLockType(int flag) {
            this.flag = flag;
        }
    }

    private static final class InstanceHolder {
        private static final WakeLockManager instance = new WakeLockManager();
    }

}
