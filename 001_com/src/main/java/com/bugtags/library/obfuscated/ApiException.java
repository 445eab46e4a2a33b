/*
 * Carries a failed request's cause, as a message, a wrapped throwable or a RawNetworkResponse. It
 * also holds an elapsed time that NetworkDispatcher sets through the package-private setter before
 * it delivers the error.
 */
package com.bugtags.library.obfuscated;

public class ApiException extends Exception{

    /**
     * Null unless built from a RawNetworkResponse; check before reading.
     */
    public final RawNetworkResponse response;

    /**
     * Milliseconds from the start of the dispatcher's loop to the failure; it stays 0 unless set.
     */
    private long networkTimeMs;

    public ApiException(){
        response = null;
    }

    public ApiException(RawNetworkResponse response){
        this.response = response;
    }

    public ApiException(String detailMessage){
        super(detailMessage);
        response = null;
    }

    public ApiException(String detailMessage, Throwable throwable){
        super(detailMessage, throwable);
        response = null;
    }

    public ApiException(Throwable throwable){
        super(throwable);
        response = null;
    }

    void setNetworkTimeMs(long networkTimeMs){
        this.networkTimeMs = networkTimeMs;
    }
}
