package com.welvetec.xqx.provider.bean;

import java.io.Serializable;

/**
 * A gate device: its uuid and Bluetooth MAC without ':'. Stored as JSON inside User.
 */
public class Device implements Serializable {

    private String devUuid;
    private String mac;

    public Device(String devUuid, String mac) {
        this.devUuid = devUuid;
        this.mac = mac;
    }

    public String getMac() {
        return mac;
    }

    @Override
    public String toString() {
        return "Device{devUuid='" + devUuid + "', mac='" + mac + "'}";
    }
}
