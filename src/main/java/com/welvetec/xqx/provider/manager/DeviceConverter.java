/*
 * Turns gate records from the gate list response into Device objects. Each Device is built from
 * the gate's uuid and its normalized Bluetooth MAC.
 */
package com.welvetec.xqx.provider.manager;

import com.welvetec.xqx.provider.bean.Device;
import com.welvetec.xqx.provider.talk.response.GateListResponse.GateInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备转换类
 */
public class DeviceConverter {

    /**
     * 将门口机列表转换为可识别的设备列表
     *
     * @param gates 门口机列表
     * @return 设备列表
     */
    public static List<Device> toDevices(List<GateInfo> gates) {
        List<Device> devices = new ArrayList<>();
        // Null or empty input gives an empty, mutable list rather than null, so callers can store
        // the result directly.
        if (gates == null || gates.isEmpty()) {
            return devices;
        }

        for (GateInfo gate : gates) {
            String bluetooth_mac = gate.bluetooth_mac;
            // Gates with a missing or blank MAC are dropped, so the result can be shorter than the
            // input.
            if (bluetooth_mac == null || bluetooth_mac.trim().length() <= 0) {
                continue;
            }
            // Trims the MAC and strips its colons, e.g. " AA:BB:CC:DD:EE:FF " becomes
            // "AABBCCDDEEFF".
            bluetooth_mac = bluetooth_mac.trim().replaceAll(":", "");
            devices.add(new Device(gate.dev_uuid, bluetooth_mac));
        }
        return devices;
    }
}
