package com.android.silin.utils;

import android.net.NetworkInfo;

import com.android.silin.AppContext;
import com.welvetec.xqx.sdk.common.util.NetworkHelper;

/**
 * Whether the app has a connected network, from the application context.
 */
public class NetUtil {

    public static boolean isNetworkConnected() {
        NetworkInfo info = NetworkHelper.getInstance().getNetworkInfo(AppContext.get());
        return info != null && info.isConnected();
    }
}
