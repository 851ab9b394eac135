// Stand-in for the JusTalk cloud intercom SDK (com.justalk.cloud.lemon): the client's login state.
package com.justalk.cloud.lemon;

public final class MtcCli {

    static final int STATE_IDLE = 0;
    static final int STATE_LOGINED = 2;

    static volatile int state = STATE_IDLE;

    private MtcCli() {
    }

    /**
     * 2 once logged in, 0 before login and after logout.
     */
    public static int Mtc_CliGetState() {
        return state;
    }
}
