// Stand-in for the maker's Bluetooth door library (com.welvetec.opendoor): its progress and failure callback.
package com.welvetec.opendoor.core.callback;

public interface IStateCallback {

    /**
     * state: 1 permission / search, 3 connect, 4 find service, 5 write, 6 read;
     * type: 0 done, 1 failed, 2 timed out, 4 connection error; deviceName is the door's SSID.
     */
    void onState(int state, int type, String deviceName, String msg);
}
