package com.bugtags.library.obfuscated;

import android.content.Context;

public class ServerConfig {
    /**
     * Built once when the class loads; it does not change with the environment.
     */
    private static final String exclusiveServerUrl = new ApiUrl("exclusive.acme.example", "exclusive").buildUrl();
    private static String serverUrl;
    private static ApiUrl environment;
    private static boolean initialized;

    public static boolean isInitialized() {
        return initialized;
    }

    public static void setEnvironment(ApiUrl environment, Context context) {
        ServerConfig.environment = environment;
        // Throws if environment is null, because getPrefix is called first.
        updateServerUrl(environment.getPrefix());
    }

    // The online environment is served from the exclusive host
    public static String getEndpointUrl(ApiEndpoint endpoint) {
        // Only the environment named "online" goes to the exclusive host; all others use
        // serverUrl.
        if (getEnvironment() != null && "online".equals(getEnvironment().getName())) {
            return exclusiveServerUrl + endpoint.getUrl();
        } else {
            return endpoint.getFullUrl();
        }
    }

    private static void updateServerUrl(String region) {
        // Defaults to the online environment when none is set.
        if (environment == null) {
            environment = new ApiUrl("acme.example", "online");
        }
        environment.setPrefix(region);
        // Recomputed after each prefix change so getServerUrl follows the region.
        serverUrl = environment.buildUrl();
    }

    public static ApiUrl getEnvironment() {
        return environment;
    }

    public static String getServerUrl() {
        return serverUrl;
    }
}
