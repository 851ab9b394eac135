// Stand-in for the JusTalk media engine (com.justalk.cloud.zmf): audio devices of the local intercom service.
package com.justalk.cloud.zmf;

import android.content.Context;
import android.media.AudioManager;

public final class ZmfAudio {

    private static Context context;

    private ZmfAudio() {
    }

    public static void initialize(Context ctx) {
        context = ctx.getApplicationContext();
    }

    /**
     * 0 when started; -1 before initialize.
     */
    public static int outputStart(String device, int sampleRate, int channels) {
        return context == null ? -1 : 0;
    }

    public static int inputStart(String device, int sampleRate, int channels, int aec, int agc) {
        return context == null ? -1 : 0;
    }

    public static void inputStopAll() {
    }

    public static void outputStopAll() {
    }

    public static int outputGetStreamType(String device) {
        return AudioManager.STREAM_VOICE_CALL;
    }
}
