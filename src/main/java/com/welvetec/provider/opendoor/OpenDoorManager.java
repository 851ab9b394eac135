/*
 * Wraps the door library's OpenDoorClient. Each openDoor call builds a new
 * OpenDoorCallbackAdapter, passes the bundle's user id and MACs to the client, and when the client
 * reports a door opened, answers OK with the pass name taken from that door's SSID.
 */
package com.welvetec.provider.opendoor;

import android.content.Context;

import com.welvetec.opendoor.core.OpenDoorClient;
import com.welvetec.provider.opendoor.bean.AccessStatus;
import com.welvetec.provider.opendoor.bean.QDAccessResult;
import com.welvetec.provider.opendoor.bundle.OpenDoorBundle;
import com.welvetec.provider.opendoor.callback.IOpenDoorCallback;
import com.welvetec.provider.opendoor.callback.adapter.OpenDoorCallbackAdapter;
import com.welvetec.provider.util.Commonality;

/**
 * 蓝牙开门: opens one of the bundle's doors through the door library and reports a single result
 * through OpenDoorCallbackAdapter.
 */
public class OpenDoorManager {

    private static final int CONNECT_TYPE_BLE = 1;

    private final OpenDoorClient client;

    public OpenDoorManager(Context context) {
        // Only the application context reaches the client, so an activity passed in is not kept
        // through it.
        client = new OpenDoorClient(context.getApplicationContext());
    }

    public void debugLog(boolean debugOn) {
        // Sets a static flag, so it switches Logdeal output on or off for every manager at once.
        Logdeal.debug = debugOn;
    }

    public void openDoor(OpenDoorBundle bundle, IOpenDoorCallback callback) {
        // The same adapter is the client's callback and gives the success report in onOpened, so
        // both kinds of outcome go through one object.
        final OpenDoorCallbackAdapter adapter = new OpenDoorCallbackAdapter(CONNECT_TYPE_BLE,
                System.currentTimeMillis(), 0, new AccessStatus(), callback);
        client.openDoor(bundle.getAppUserId(), bundle.getMacs(), adapter, new OpenDoorClient.OpenListener() {
            @Override
            public void onOpened(String ssid, int deviceVersion) {
                // For example, SSID "QD4_1A2B" is reported with pass name "1A2B".
                adapter.onAccessResult(Commonality.passNameOfSsid(ssid), deviceVersion, QDAccessResult.OK);
            }
        });
    }
}
