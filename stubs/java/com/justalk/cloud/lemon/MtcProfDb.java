// Stand-in for the JusTalk cloud intercom SDK (com.justalk.cloud.lemon): the user profile's extra parameters.
package com.justalk.cloud.lemon;

public final class MtcProfDb {

    private MtcProfDb() {
    }

    /**
     * The local service's profile holds no extra parameters, so every name reads "".
     */
    public static String Mtc_ProfDbGetExtParm(String name) {
        return "";
    }
}
