package com.welvetec.provider.opendoor.bean;

public class DeviceConstants {

    public enum ProtocolVersion {
        V4;

        /**
         * Doors name their protocol in the SSID prefix "QD<version>_"; null for any other.
         */
        public static ProtocolVersion fromSsid(String ssid) {
            return ssid != null && ssid.startsWith("QD4_") ? V4 : null;
        }
    }
}
