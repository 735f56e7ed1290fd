package com.fennera.sdk;

/**
 * Where the ad server is. The code names its hosts; the setting "fennera.server" (a system
 * property, host[:port]) points them at another server.
 */
public class Url {
    public static final String DOMAIN_PROTOCOL = "http://";
    public static final String AD_SERVER = "www.adserver.example";
    private static final String[] SERVER_HOSTS = {AD_SERVER, "www.mediacategory.com"};

    public static String server() {
        // Read on every call, so a changed property applies to the next request.
        return System.getProperty("fennera.server", AD_SERVER);
    }

    /** The url with the ad server's host replaced by the configured server. */
    public static String resolve(String url) {
        for (String host : SERVER_HOSTS) {
            String prefix = DOMAIN_PROTOCOL + host + "/";
            if (url.startsWith(prefix)) {
                return DOMAIN_PROTOCOL + server() + url.substring(prefix.length() - 1);
            }
        }
        // Urls of other hosts pass through unchanged.
        return url;
    }
}
