/*
 * Holds compile-time string constants for network requests: an app type code, an API version code,
 * an API path prefix and two service base URLs.
 */
package com.jaltenix.mc.mrz.utils;

public class NetworkConstants {

    /**
     * String constants for network requests
     */
    public static class Endpoints {
        public static final String APP_TYPE_CODE = "3";
        public static final String API_VERSION_CODE = "1";
        public static final String LOGS_URL = "http://logs.vendor.example";
        public static final String API_PATH = "/api/v1";
        public static final String SSO_URL = "https://sso.portal.example";
    }
}
