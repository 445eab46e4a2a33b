/*
 * Snapshot of an HTTP reply whose fields keep the passed references. NetworkDispatcher skips
 * delivery when notModified is set and the request allows it, and an ApiException can carry one.
 */
package com.bugtags.library.obfuscated;

import java.io.Serializable;
import java.util.Map;

public class RawNetworkResponse implements Serializable{

    public final int statusCode;

    public final byte[] data;

    public final Map<String, String> headers;

    public final boolean notModified;

    public final long networkTimeMs;

    public RawNetworkResponse(int statusCode, byte[] data, Map<String,String> headers,
                            boolean notModified, long networkTimeMs){
        this.statusCode = statusCode;
        this.data = data;
        this.headers = headers;
        this.notModified = notModified;
        this.networkTimeMs = networkTimeMs;
    }
}
