/*
 * Holds the process-wide API host and base URL as static state. setHost stores a host and rebuilds
 * the base URL with its prefix, and endpoints build their full URLs from that base, so setHost has
 * to run before any full URL is asked for. getEndpointUrl switches to a fixed exclusive base when
 * the current host is named "online".
 */
package com.bugtags.library.obfuscated;

import android.content.Context;

/**
 * API endpoints configuration.
 */
public class ApiServer {

    private static String baseUrl;

    private static ApiHost currentHost;
    private static final String exclusiveBaseUrl = new ApiHost("exclusive.tracker.example", "exclusive")
            .buildUrl();
    private static boolean useExclusiveHost = false;

    public static boolean isUseExclusiveHost() {
        return useExclusiveHost;
    }

    public static void setUseExclusiveHost(boolean aUseExclusiveHost) {
        useExclusiveHost = aUseExclusiveHost;
    }

    public static void setHost(ApiHost apiHost, Context ctx) {
        currentHost = apiHost;
        applyPrefix(apiHost.getPrefix());
    }

    public static String getEndpointUrl(ApiEndpoint endpoint) {
        // Example: with the current host named "online", MEMBERS resolves to the exclusive base
        // plus "/members/".
        if(getHost() != null && "online".equals(getHost().getName())) {
            return exclusiveBaseUrl + endpoint.getUrl();
        }
        return endpoint.getFullUrl();
    }

    private static void applyPrefix(String apiPrefix) {
        if(currentHost == null) {
            currentHost = new ApiHost("tracker.example", "online");
        }
        currentHost.setPrefix(apiPrefix);
        baseUrl = currentHost.buildUrl();
    }

    public static ApiHost getHost() {
        return currentHost;
    }
    public static String getBaseUrl() {
        return baseUrl;
    }
}
