/*
 * Supplies CacheConfig defaults: a zero timeout and ACTIVE cache mode.
 */
package com.bugtags.library.network;

public class CacheConfigBuilder {
    int timeout = 0;
    CacheMode mode = CacheMode.ACTIVE;

    public CacheConfig build() {
        return new CacheConfig(this);
    }

}
