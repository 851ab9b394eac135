// Stand-in for the Aliyun push service (a host service that is not rebuilt here): registering
// gives this install a device id, kept with the bound account in SharedPreferences "cloud_push"
// (keys "deviceId", "account"). Messages reach the app as broadcasts to MessageReceiver.
package com.alibaba.sdk.android.push;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.UUID;

public class CloudPushService {

    private final SharedPreferences prefs;

    public CloudPushService(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences("cloud_push", Context.MODE_PRIVATE);
    }

    /** Gives the device an id on first use and keeps it. */
    public void register(Context context, CommonCallback callback) {
        if (prefs.getString("deviceId", null) == null) {
            prefs.edit().putString("deviceId", UUID.randomUUID().toString().replace("-", "")).apply();
        }
        callback.onSuccess("success");
    }

    /** The device id, or null before register. */
    public String getDeviceId() {
        return prefs.getString("deviceId", null);
    }

    public void bindAccount(String account, CommonCallback callback) {
        prefs.edit().putString("account", account).apply();
        callback.onSuccess(account);
    }

    public void unbindAccount(CommonCallback callback) {
        prefs.edit().remove("account").apply();
        callback.onSuccess("success");
    }
}
