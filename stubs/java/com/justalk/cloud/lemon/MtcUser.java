// Stand-in for the JusTalk cloud intercom SDK (com.justalk.cloud.lemon): user URIs.
package com.justalk.cloud.lemon;

public final class MtcUser {

    private MtcUser() {
    }

    /**
     * The id inside a URI "scheme:id@domain", e.g. "username:T016-abc@local" gives "T016-abc".
     */
    public static String Mtc_UserGetId(String uri) {
        String id = uri.substring(uri.indexOf(':') + 1);
        int at = id.indexOf('@');
        return at < 0 ? id : id.substring(0, at);
    }
}
