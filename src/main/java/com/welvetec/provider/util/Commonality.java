package com.welvetec.provider.util;

public class Commonality {

    /**
     * The pass name is the part of a door's SSID after its "QD<version>_" prefix, e.g. "QD4_AABBCC"
     * gives "AABBCC"; an SSID without that prefix is its own name, and null gives "".
     */
    public static String passNameOfSsid(String ssid) {
        if (ssid == null) {
            return "";
        }
        return ssid.matches("QD\\d+_.*") ? ssid.substring(ssid.indexOf('_') + 1) : ssid;
    }
}
