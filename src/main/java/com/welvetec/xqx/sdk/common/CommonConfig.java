package com.welvetec.xqx.sdk.common;

public class CommonConfig {

    /**
     * Inherits testMode and baseUrl, so config.ServerConfig and this class share them.
     */
    public static class ServerConfig extends com.welvetec.xqx.sdk.common.config.ServerConfig {

        /**
         * App key of the intercom service (the local stand-in here).
         */
        public static String appKey = "YOUR_JUSTALK_APP_KEY";
    }
}
