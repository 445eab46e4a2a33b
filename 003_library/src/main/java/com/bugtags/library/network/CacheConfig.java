/*
 * Holds a cache timeout and a cache mode, copied once from a CacheConfigBuilder; RequestHelper
 * adds the timeout to the current time in milliseconds.
 */
package com.bugtags.library.network;

public class CacheConfig {

    private int timeout;
    private CacheMode mode;

    public CacheConfig(CacheConfigBuilder builder) {
        this.timeout = builder.timeout;
        this.mode = builder.mode;
    }

    public int getTimeout() {
        return timeout;
    }

    public CacheMode getMode() {
        return mode;
    }
}
