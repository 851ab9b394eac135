// Stand-in for the Aliyun push SDK's PushServiceFactory: makes the one CloudPushService.
package com.alibaba.sdk.android.push.noonesdk;

import android.content.Context;

import com.alibaba.sdk.android.push.CloudPushService;

public class PushServiceFactory {

    private static CloudPushService service;

    public static void init(Context context) {
        service = new CloudPushService(context);
    }

    /** Null until init has run. */
    public static CloudPushService getCloudPushService() {
        return service;
    }
}
