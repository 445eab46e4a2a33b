/*
 * Base for API requests. It keeps per-request headers, decodes the response body, passes the raw
 * body to an optional cache writer, and leaves the parsing to subclasses. Results go to the
 * success listener, which is dropped once the request finishes.
 */
package com.bugtags.library.obfuscated;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public abstract class BugtagsRequest<T> extends Request<T> {

    protected NetworkResponse.ResultCallback<T> listener;
    /**
     * Package-private, and returned as it is by getHeaders, so callers see this same map.
     */
    HashMap<String, String> headers = new HashMap<String, String>();
    private CacheWriter cacheWriter;


    public BugtagsRequest(int method, String url, NetworkResponse.ResultCallback<T> listener, NetworkResponse.ErrorCallback errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
    }

    interface CacheWriter {
        void writeCache(String key, String value);
    }

    public void setCacheWriter(CacheWriter writer) {
        this.cacheWriter = writer;
    }

    public void setHeader(String key, String value) {
        // A null value removes the header, so a missing value never gets sent as a header.
        if (value == null) {
            headers.remove(key);
        } else {
            headers.put(key, value);
        }
    }

    @Override
    public Map<String, String> getHeaders() {
        return headers;
    }

    @Override
    protected NetworkResponse<T> parseNetworkResponse(RawNetworkResponse response) {
        try {
            // The whole response body, decoded with the charset from the response headers or UTF-8
            // by default.
            String body = new String(response.data, HttpHeaderUtils.parseCharset(response.headers, "utf-8"));
            if (cacheWriter != null) {
                // The body is written before parsing, so it is cached even when parseResponse
                // returns an error.
                cacheWriter.writeCache(getCacheKey(), body);
            }

            return parseResponse(body);
        } catch (UnsupportedEncodingException e) {
            // An unsupported charset becomes an error response tagged "parse".
            return NetworkResponse.error(new ApiException("parse", e));
        }
    }

    @Override
    protected void onFinish() {
        super.onFinish();
        // Drops the reference to the caller's listener after finishing.
        listener = null;
    }

    /**
     * Subclasses turn the decoded body into a result or an error response.
     */
    abstract NetworkResponse<T> parseResponse(String responseStr);

    @Override
    protected void deliverResponse(T response) {
        listener.onSuccess(response);
    }
}
