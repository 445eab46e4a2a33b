/*
 * Volley request whose body is built from the form parameters added with addParam, and whose reply
 * is parsed into a JsonObject. Headers arrive from CachedHttp.addRequest through addHeader. The
 * cache key and caching policy come from the RequestSpec: ACTIVE mode uses the spec's fixed
 * timeout, and the other mode uses the server's cache headers.
 */
package com.bugtags.library.network;

import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.bugtags.library.utils.JsonObject;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class ObjectRequest extends Request implements HeaderSink {

    private Response.Listener listener;
    private RequestSpec spec;
    private HashMap params = new HashMap();
    private HashMap headers = new HashMap();
    
    public ObjectRequest(
            RequestSpec spec,
            Response.Listener listener,
            Response.ErrorListener error
    ) {
        super(spec.getMethod(), spec.getUrl(), error);
        this.listener = listener;
        this.spec = spec;
    }

    /**
     * Volley form-encodes these params as the body only for methods that send a body, such as POST
     * or PUT; a GET sends none of them.
     */
    public void addParam(String key, String value) {
        this.params.put(key, value);
    }

    @Override
    public void addHeader(String key, String value) {
        // A null value removes the header. Configured headers are applied when the request is
        // added, so they replace any header with the same name set earlier.
        if (value == null) {
            this.headers.remove(key);
        } else {
            this.headers.put(key, value);
        }
    }

    /**
     * Returns the key which should be used to cache the response of the request, or null
     * if the response should not be cached.
     */
    @Override
    public String getCacheKey() {
        // When the spec has no key, this falls back to Volley's default key, which is derived from
        // the URL.
        if (this.spec == null || this.spec.getCacheKey() == null) {
            return super.getCacheKey();
        }
        return this.spec.getCacheKey();
    }
    
    @Override
    public Map getParams() {
        // Returns the live map, so params added before dispatch are still included in the body.
        return getParamMap();
    }
    
    @Override
    public Map getHeaders() {
        return this.headers;
    }

    public HashMap getParamMap() {
        return this.params;
    }

    @Override
    protected Response parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the response's Content-Type header and defaults to UTF-8.
            String jsonString = new String(response.data,
                    HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            // With ACTIVE mode and the default zero timeout, the stored entry is already expired
            // when it is next read.
            if (spec != null && spec.getConfig().getMode() == CacheMode.ACTIVE) {
                return Response.success(
                        JsonObject.parse(jsonString),
                        RequestHelper.parseCacheEntry(spec, response)
                );
            }
            return Response.success(
                    JsonObject.parse(jsonString),
                    HttpHeaderParser.parseCacheHeaders(response)
            );
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        }
    }
    
    protected void deliverParsed(JsonObject response) {
        listener.onResponse(response);
    }

    @Override
    protected void deliverResponse(Object response) {
        deliverParsed((JsonObject) response);
    }
}
