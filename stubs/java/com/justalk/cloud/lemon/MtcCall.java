// Stand-in for the JusTalk cloud intercom SDK (com.justalk.cloud.lemon): call control of the local intercom service.
package com.justalk.cloud.lemon;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

public final class MtcCall {

    private MtcCall() {
    }

    /**
     * Ends the call and announces it with MtcCallDidTermNotification.
     */
    public static int Mtc_CallTerm(int callId, int statusCode, String description) {
        if (!MtcApi.isLogined()) {
            return MtcConstants.ZFAILED;
        }
        Map<String, Object> info = new HashMap<>();
        info.put("MtcCallIdKey", callId);
        info.put("MtcCallStatusCodeKey", statusCode);
        info.put("MtcCallDescriptionKey", description);
        MtcApi.notify("MtcCallDidTermNotification", new JSONObject(info));
        return MtcConstants.ZOK;
    }

    /**
     * Answers the call: it connects, then talks, each announced as a notification.
     */
    public static int Mtc_CallAnswer(int callId, long cookie, boolean audio, boolean video) {
        if (!MtcApi.isLogined()) {
            return MtcConstants.ZFAILED;
        }
        Map<String, Object> info = new HashMap<>();
        info.put("MtcCallIdKey", callId);
        MtcApi.notify("MtcCallConnectingNotification", new JSONObject(info));
        MtcApi.notify("MtcCallTalkingNotification", new JSONObject(info));
        return MtcConstants.ZOK;
    }

    /**
     * Tells the caller that this side rings; the local service has no caller to tell.
     */
    public static int Mtc_CallAlert(int callId, long cookie, int alertType, boolean withMedia) {
        return MtcApi.isLogined() ? MtcConstants.ZOK : MtcConstants.ZFAILED;
    }
}
