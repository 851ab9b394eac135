// Stand-in for the JusTalk cloud intercom SDK (com.justalk.cloud.lemon): instant messages of the local intercom service.
package com.justalk.cloud.lemon;

public final class MtcIm {

    private MtcIm() {
    }

    /**
     * Accepted only while logged in; the local service has no peers to deliver to.
     */
    public static int Mtc_ImSendInfo(long cookie, String to, String type, String content, String disposition) {
        return MtcApi.isLogined() ? MtcConstants.ZOK : MtcConstants.ZFAILED;
    }
}
