/*
 * Builds a RequestSpec that defaults to GET, an empty path and a default CacheConfig, with the
 * base URL read from NetworkConfig.
 */
package com.bugtags.library.network;

import com.android.volley.Request;

public class RequestSpecBuilder {
    /**
     * The base URL is read when the builder is created, so a NetworkConfig built later does not
     * change builders that already exist.
     */
    String baseUrl = NetworkConfig.baseUrl;
    String path = "";
    String cacheKey;
    int method = Request.Method.GET;
    CacheConfig config = new CacheConfigBuilder().build();

    public RequestSpecBuilder setPath(String path) {
        this.path = path;
        return this;
    }

    public RequestSpecBuilder setCacheKey(String key) {
        this.cacheKey = key;
        return this;
    }

    public RequestSpecBuilder setMethod(int method) {
        this.method = method;
        return this;
    }

    public RequestSpec build() {
        if (this.cacheKey == null) {
            // Without an explicit key, base URL plus path becomes the key; for example, base
            // "api/" and path "list" give "api/list".
            this.cacheKey = this.baseUrl + this.path;
        }
        return new RequestSpec(this);
    }
}
