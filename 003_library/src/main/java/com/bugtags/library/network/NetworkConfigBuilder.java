/*
 * Collects a base URL (empty by default) and a header map (null by default) for NetworkConfig; the
 * map is stored as given and the setters chain.
 */
package com.bugtags.library.network;

import java.util.HashMap;

public class NetworkConfigBuilder {
    String baseUrl = "";
    HashMap headers;

    public NetworkConfigBuilder setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
        return this;
    }

    public NetworkConfigBuilder setHeaders(HashMap headers) {
		this.headers = headers;
        return this;
    }

    public NetworkConfig build() {
        return new NetworkConfig(this);
    }
}
