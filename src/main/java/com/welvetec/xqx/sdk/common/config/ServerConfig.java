package com.welvetec.xqx.sdk.common.config;

/**
 * Server settings of the SDK. CommonConfig.ServerConfig extends this class, so testMode is one flag
 * under both names.
 */
public class ServerConfig {

    public static boolean testMode = false;

    public static String baseUrl = Environment.API.baseUrl;

    /**
     * Base URLs end with "/"; both point at the backend on this machine.
     */
    public enum Environment {
        API("http://127.0.0.1:18080/"),
        QA("http://127.0.0.1:18080/");

        private final String baseUrl;

        Environment(String baseUrl) {
            this.baseUrl = baseUrl;
        }
    }

    public static void applyEnvironment(Environment environment) {
        baseUrl = environment.baseUrl;
    }
}
