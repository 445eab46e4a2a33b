/*
 * Lets CachedHttp.addRequest push configured headers into a request before it is queued.
 */
package com.bugtags.library.network;

public interface HeaderSink {
    void addHeader(String key, String value);
}
