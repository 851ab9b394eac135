// Stand-in for the JusTalk cloud intercom SDK (com.justalk.cloud.lemon): media settings for Android.
package com.justalk.cloud.lemon;

import android.media.AudioManager;

public final class MtcMdm {

    private MtcMdm() {
    }

    public static int Mtc_MdmAnSetBitrateMode(int mode) {
        return MtcConstants.ZOK;
    }

    public static int Mtc_MdmGetAndroidAudioMode() {
        return AudioManager.MODE_IN_COMMUNICATION;
    }

    public static String Mtc_MdmGetAndroidAudioOutputDevice() {
        return "default";
    }

    public static String Mtc_MdmGetAndroidAudioInputDevice() {
        return "default";
    }

    /**
     * The platform's echo cancellation and gain control are left off.
     */
    public static boolean Mtc_MdmGetOsAec() {
        return false;
    }

    public static boolean Mtc_MdmGetOsAgc() {
        return false;
    }
}
