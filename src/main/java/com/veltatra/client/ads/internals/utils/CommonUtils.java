package com.veltatra.client.ads.internals.utils;

public class CommonUtils {

    /**
     * The platform's default user agent ("http.agent"), sent as the request ua.
     */
    public static String getUserAgent() {
        return System.getProperty("http.agent");
    }
}
