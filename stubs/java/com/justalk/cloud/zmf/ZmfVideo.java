// Stand-in for the JusTalk media engine (com.justalk.cloud.zmf): video rendering; the local intercom service sends no video.
package com.justalk.cloud.zmf;

import android.content.Context;
import android.view.SurfaceView;
import android.view.View;

public final class ZmfVideo {

    private ZmfVideo() {
    }

    public static SurfaceView renderNew(Context context) {
        return new SurfaceView(context);
    }

    public static int renderStart(View view) {
        return 0;
    }

    public static int renderAdd(View view, String sessionId, int zOrder, int mode) {
        return 0;
    }

    public static int renderRotate(View view, int angle) {
        return 0;
    }

    public static int renderRemoveAll(View view) {
        return 0;
    }

    public static int renderStop(View view) {
        return 0;
    }
}
