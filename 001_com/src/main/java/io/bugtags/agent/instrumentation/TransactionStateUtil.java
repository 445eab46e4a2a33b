package io.bugtags.agent.instrumentation;

import io.bugtags.agent.network.Transaction;
import io.bugtags.agent.network.TransactionQueue;

/**
 * The part of instrumenting a call that does not depend on the HTTP client: the request line, the
 * response status, and handing the finished transaction to the queue.
 */
public class TransactionStateUtil {

    /**
     * Records only the URL and method. No headers or body are read here.
     */
    public static void inspectAndInstrument(TransactionState state, String url, String httpMethod) {
        state.setUrl(url);
        state.setHttpMethod(httpMethod);
    }

    /**
     * A negative content length means unknown and is not recorded.
     */
    public static void inspectAndInstrumentResponse(TransactionState state, int contentLength, int statusCode) {
        if (contentLength >= 0) {
            state.setBytesReceived(contentLength);
        }
        // The status code is recorded even when the content length is unknown.
        state.setStatusCode(statusCode);
    }

    public static void sendData(TransactionData data) {
        // useCaches is sent as 1 or 0. errorCode and bytesSent are not passed on to the
        // Transaction.
        TransactionQueue.getInstance().enqueue(new Transaction(data.url, data.httpMethod, data.statusCode,
                data.bytesReceived, data.useCaches ? 1 : 0, data.requestBody, data.responseData, data.contentType,
                data.duration, data.startTime, data.endTime, data.requestHeaders, data.responseHeaders,
                data.requestStatus));
    }
}
