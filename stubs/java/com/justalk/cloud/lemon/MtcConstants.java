// Stand-in for the JusTalk cloud intercom SDK (com.justalk.cloud.lemon): its return codes.
package com.justalk.cloud.lemon;

public final class MtcConstants {

    public static final int ZOK = 0;
    public static final int ZFAILED = 1;

    private MtcConstants() {
    }
}
