/*
 * Adds form parameters to CacheableRequest. addParam stores them in insertion order. getBody joins
 * them as URL-encoded name=value pairs separated by '&', and parseResponse wraps the parsed JSON
 * as a success.
 */
package com.bugtags.library.obfuscated;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * A request whose parameters are sent form-encoded and whose answer is read as JSON.
 */
public class MembersRequest extends CacheableRequest<JsonWrapper> {
    /**
     * Adding an existing name again replaces its value but keeps the name's first position in the
     * body.
     */
    private final Map<String, String> params = new LinkedHashMap<String, String>();

    public MembersRequest(int method, String url, NetworkResponse.ResultCallback<JsonWrapper> listener,
                          NetworkResponse.ErrorCallback errorListener) {
        super(method, url, listener, errorListener);
    }

    public void addParam(String name, String value) {
        params.put(name, value);
    }

    @Override
    public byte[] getBody() {
        // With no parameters the body is null rather than an empty byte array.
        if (params.isEmpty()) {
            return null;
        }
        StringBuilder body = new StringBuilder();
        try {
            for (Map.Entry<String, String> param : params.entrySet()) {
                if (body.length() > 0) {
                    body.append('&');
                }
                // A null value is sent as an empty string; for example, q="a b" and x=null produce
                // "q=a+b&x=".
                body.append(URLEncoder.encode(param.getKey(), "UTF-8")).append('=')
                        .append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
            }
            return body.toString().getBytes("UTF-8");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    protected NetworkResponse<JsonWrapper> parseResponse(String s) {
        return NetworkResponse.success(JsonWrapper.parse(s));
    }
}
