package com.bugtags.library.obfuscated;

import java.util.Collections;
import java.util.Map;

/**
 * Base of every request the queue carries: method, URL, headers and body, retry policy, and the
 * delivery of its parsed result or error. Requests run by priority, then in the order added.
 */
public abstract class Request<T> implements Comparable<Request<T>> {

    public enum Priority {
        LOW,
        NORMAL,
        HIGH,
        IMMEDIATE
    }

    private final int method;
    private final String url;
    private NetworkResponse.ErrorCallback errorListener;
    /**
     * This must be set before two requests of equal priority are compared. Unboxing a null here
     * throws.
     */
    private Integer sequence;
    private RequestQueue requestQueue;
    private RetryPolicyApi retryPolicy = new RetryPolicy();
    private boolean canceled;
    private boolean delivered;

    /**
     * errorListener may be null, in which case errors are dropped.
     */
    public Request(int method, String url, NetworkResponse.ErrorCallback errorListener) {
        this.method = method;
        this.url = url;
        this.errorListener = errorListener;
    }

    public int getMethod() {
        return method;
    }

    public String getUrl() {
        return url;
    }

    /**
     * The method and URL, for example "1:https://host/api/stat/init"; responses are cached and
     * listened for under it.
     */
    public String getCacheKey() {
        return method + ":" + url;
    }

    public Map<String, String> getHeaders() {
        return Collections.emptyMap();
    }

    public byte[] getBody() {
        return null;
    }

    public String getBodyContentType() {
        // Sent only when getBody returns non-null.
        return "application/x-www-form-urlencoded; charset=UTF-8";
    }

    public Priority getPriority() {
        return Priority.NORMAL;
    }

    public Request<?> setRetryPolicy(RetryPolicyApi retryPolicy) {
        this.retryPolicy = retryPolicy;
        return this;
    }

    public RetryPolicyApi getRetryPolicy() {
        return retryPolicy;
    }

    public Request<?> setRequestQueue(RequestQueue requestQueue) {
        this.requestQueue = requestQueue;
        return this;
    }

    public final void setSequence(int sequence) {
        this.sequence = sequence;
    }

    public void cancel() {
        // This only sets the flag. Whoever runs the request must check isCanceled.
        canceled = true;
    }

    public boolean isCanceled() {
        return canceled;
    }

    public void markDelivered() {
        delivered = true;
    }

    /**
     * A not-modified answer only stands in for a response that was already delivered.
     */
    public boolean allowsNotModified() {
        return delivered;
    }

    public void addMarker(String marker) {
        Logger.trace(marker, url);
    }

    protected abstract NetworkResponse<T> parseNetworkResponse(RawNetworkResponse response);

    protected ApiException parseNetworkError(ApiException error) {
        return error;
    }

    protected abstract void deliverResponse(T response);

    public void deliverError(ApiException error) {
        if (errorListener != null) {
            errorListener.onError(error);
        }
    }

    void finish(String marker) {
        addMarker(marker);
        if (requestQueue != null) {
            requestQueue.finish(this);
        }
        // Runs after the queue has removed the request.
        onFinish();
    }

    /**
     * Called once the request is done; the listeners are released here.
     */
    protected void onFinish() {
        // After finish, deliverError reaches no one.
        errorListener = null;
    }

    @Override
    public int compareTo(Request<T> other) {
        Priority left = getPriority();
        Priority right = other.getPriority();
        // Higher priority comes first, then lower sequence. For example, HIGH (2) against NORMAL
        // (1) gives 1 - 2 = -1, so HIGH runs first.
        return left == right ? sequence - other.sequence : right.ordinal() - left.ordinal();
    }
}
