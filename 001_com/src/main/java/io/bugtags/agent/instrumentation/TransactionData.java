/*
 * An immutable record of one instrumented HTTP call, apart from errorCode, which setErrorCode can
 * change after construction. Its package-private fields are read directly by
 * TransactionStateUtil.sendData, which copies them into a Transaction and turns useCaches into 1
 * or 0.
 */
package io.bugtags.agent.instrumentation;

import java.util.HashMap;

/**
 * What a finished TransactionState recorded, ready to become a queued Transaction.
 */
public class TransactionData {
    final String url;
    final String httpMethod;
    final boolean useCaches;
    /**
     * The start and end times are kept as strings, in whatever form the caller formatted them;
     * duration is the separate numeric span.
     */
    final String startTime;
    final String endTime;
    final long duration;
    final int statusCode;
    /**
     * The only field that is not final, so setErrorCode can record a failure found after the
     * record is built.
     */
    int errorCode;
    final long bytesSent;
    final long bytesReceived;
    final String requestBody;
    final String responseData;
    /**
     * The maps are stored as given, not copied, so later changes by the caller show through here.
     */
    final HashMap<String, String> requestHeaders;
    final HashMap<String, String> responseHeaders;
    final String contentType;
    final HashMap<String, String> requestStatus;

    public TransactionData(String url, String httpMethod, boolean useCaches, String startTime, String endTime,
                           long duration, int statusCode, int errorCode, long bytesSent, long bytesReceived,
                           String requestBody, String responseData, HashMap<String, String> requestHeaders,
                           HashMap<String, String> responseHeaders, String contentType,
                           HashMap<String, String> requestStatus) {
        this.url = url;
        this.httpMethod = httpMethod;
        this.useCaches = useCaches;
        this.startTime = startTime;
        this.endTime = endTime;
        this.duration = duration;
        this.statusCode = statusCode;
        this.errorCode = errorCode;
        this.bytesSent = bytesSent;
        this.bytesReceived = bytesReceived;
        this.requestBody = requestBody;
        this.responseData = responseData;
        this.requestHeaders = requestHeaders;
        this.responseHeaders = responseHeaders;
        this.contentType = contentType;
        this.requestStatus = requestStatus;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }
}
