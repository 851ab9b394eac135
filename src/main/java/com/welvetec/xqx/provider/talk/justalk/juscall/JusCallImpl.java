package com.welvetec.xqx.provider.talk.justalk.juscall;

import android.content.Context;

import com.justalk.cloud.zmf.ZmfAudio;

/**
 * Call handling of the JusTalk library.
 */
public class JusCallImpl {

    /**
     * Gives the media engine the context that call audio plays through.
     */
    public static void registerCallService(Context context) {
        ZmfAudio.initialize(context);
    }
}
