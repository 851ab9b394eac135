// Stand-in for the JusTalk cloud intercom SDK (com.justalk.cloud.lemon): a plain local intercom service.
// Init and login are answered here, with the notifications going out through support-v4 LocalBroadcastManager.
package com.justalk.cloud.lemon;

import android.content.Context;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.text.TextUtils;

import org.json.JSONObject;

public final class MtcApi {

    public static final String MtcLoginOkNotification = "MtcLoginOkNotification";
    public static final String MtcLoginDidFailNotification = "MtcLoginDidFailNotification";
    public static final String MtcLogoutOkNotification = "MtcLogoutOkNotification";

    private static Context context;

    private MtcApi() {
    }

    /**
     * Fails without an app key.
     */
    public static boolean init(Context ctx, String appKey) {
        if (TextUtils.isEmpty(appKey)) {
            return false;
        }
        context = ctx.getApplicationContext();
        return true;
    }

    /**
     * False when not initialized or without user id or server; otherwise the outcome follows as
     * a notification: login fails without a password.
     */
    public static boolean login(String uid, String password, String server) {
        if (context == null || TextUtils.isEmpty(uid) || TextUtils.isEmpty(server)) {
            return false;
        }
        if (TextUtils.isEmpty(password)) {
            notify(MtcLoginDidFailNotification, null);
        } else {
            MtcCli.state = MtcCli.STATE_LOGINED;
            notify(MtcLoginOkNotification, null);
        }
        return true;
    }

    public static int logout() {
        if (MtcCli.state != MtcCli.STATE_LOGINED) {
            return MtcConstants.ZFAILED;
        }
        MtcCli.state = MtcCli.STATE_IDLE;
        notify(MtcLogoutOkNotification, null);
        return MtcConstants.ZOK;
    }

    static boolean isLogined() {
        return MtcCli.state == MtcCli.STATE_LOGINED;
    }

    /**
     * Sends the notification to the app's process; info goes as JSON text in "extra_info".
     */
    static void notify(String name, JSONObject info) {
        Intent intent = new Intent(name);
        if (info != null) {
            intent.putExtra("extra_info", info.toString());
        }
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}
