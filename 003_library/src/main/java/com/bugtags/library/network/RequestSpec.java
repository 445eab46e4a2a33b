/*
 * Describes one request: its URL (the builder's base URL followed by its path), HTTP method, cache
 * key and cache config, all fixed at construction.
 */
package com.bugtags.library.network;

public class RequestSpec {

    private String url;
    private String cacheKey;
    private CacheConfig config;
    private int method;

    public RequestSpec(RequestSpecBuilder builder) {
        this.url = builder.baseUrl + builder.path;
        this.cacheKey = builder.cacheKey;
        this.config = builder.config;
        this.method = builder.method;
    }

    public String getUrl() {
        return url;
    }

    public CacheConfig getConfig() {
        return config;
    }

    public String getCacheKey() {
        return cacheKey;
    }

    public int getMethod() {
        return method;
    }

}
