// Stand-in for the maker's Bluetooth door library (com.welvetec.opendoor): a plain door device that opens for the app.
package com.welvetec.opendoor.core;

import android.bluetooth.BluetoothManager;
import android.content.Context;

import com.welvetec.opendoor.core.callback.IStateCallback;

import java.util.List;

public class OpenDoorClient {

    public interface OpenListener {
        void onOpened(String ssid, int deviceVersion);
    }

    private final Context context;

    public OpenDoorClient(Context context) {
        this.context = context;
    }

    /**
     * Answers on a worker thread. The nearest door is the first of macs; it is named "QD4_" + mac
     * (protocol version 4). Each step is reported with type 0, then the door opens. Without a
     * Bluetooth adapter: state 1, type 1; with no macs: state 1, type 2 (no door found).
     */
    public void openDoor(long appUserId, final List<String> macs, final IStateCallback state, final OpenListener listener) {
        new Thread(() -> {
            BluetoothManager bluetooth = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
            if (bluetooth == null || bluetooth.getAdapter() == null) {
                state.onState(1, 1, null, "no bluetooth");
            } else if (macs.isEmpty()) {
                state.onState(1, 2, null, "no door found");
            } else {
                String ssid = "QD4_" + macs.get(0);
                state.onState(3, 0, ssid, "connected");
                state.onState(5, 0, ssid, "open command written");
                listener.onOpened(ssid, 4);
            }
        }, "open-door").start();
    }
}
