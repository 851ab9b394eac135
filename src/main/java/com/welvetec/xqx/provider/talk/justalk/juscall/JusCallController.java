/*
 * Rings the default ringtone and, unless the caller disables it, vibrates in a repeating pattern
 * until stop() is called. release() stops both and then drops them, so any later start() or stop()
 * call does nothing.
 */
package com.welvetec.xqx.provider.talk.justalk.juscall;

import android.content.Context;
import android.media.Ringtone;
import android.media.RingtoneManager;
import android.os.Vibrator;

/**
 * Rings (and vibrates) for an incoming call until stopped.
 */
public class JusCallController {

    private static final long[] VIBRATE_PATTERN = {0, 1000, 1000};

    private Ringtone ringtone;
    private Vibrator vibrator;

    public JusCallController(Context context) {
        ringtone = RingtoneManager.getRingtone(context, RingtoneManager.getDefaultUri(RingtoneManager.TYPE_RINGTONE));
        vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
    }

    public void start(boolean vibrateDisabled) {
        // The isPlaying() check keeps a second start() from restarting a ringtone that is already
        // sounding.
        if (ringtone != null && !ringtone.isPlaying()) {
            ringtone.play();
        }
        if (!vibrateDisabled && vibrator != null) {
            // Repeat index 0 loops the whole pattern (no delay, 1000 ms on, 1000 ms off) until
            // cancel() in stop().
            vibrator.vibrate(VIBRATE_PATTERN, 0);
        }
    }

    public void start() {
        start(false);
    }

    public void stop() {
        if (ringtone != null) {
            ringtone.stop();
        }
        if (vibrator != null) {
            vibrator.cancel();
        }
    }

    public void release() {
        stop();
        ringtone = null;
        vibrator = null;
    }
}
