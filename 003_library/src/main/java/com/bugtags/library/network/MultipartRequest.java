/*
 * Volley request that sends a multipart form body built from text and file parts, and parses the
 * reply as a JsonObject. Parts build up in multipartBuilder until RequestQueue.add calls
 * setRequestQueue, which freezes them into the entity. getBody, getHeaders and getBodyContentType
 * all read that entity, so every part must be added before queueing. Calling those methods earlier
 * fails because the entity is still null. The cache key and caching policy come from the
 * RequestSpec, in the same way as in ObjectRequest.
 */
package com.bugtags.library.network;

import com.android.volley.AuthFailureError;
import com.android.volley.NetworkResponse;
import com.android.volley.ParseError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.HttpHeaderParser;
import com.bugtags.library.utils.JsonObject;
import com.squareup.mimecraft.Multipart;
import com.squareup.mimecraft.Part;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

public class MultipartRequest extends Request implements HeaderSink {

    private Response.Listener listener;
    private RequestSpec spec;
    /**
     * FORM makes the body multipart/form-data with a generated boundary.
     */
    private Multipart.Builder multipartBuilder = new Multipart.Builder()
            .type(Multipart.Type.FORM);
    private Multipart entity;
    /**
     * Holds both the caller's headers and, once getHeaders runs, the entity's own headers.
     */
    private HashMap headers = new HashMap();

    public MultipartRequest(
            RequestSpec spec,
            Response.Listener listener,
            Response.ErrorListener error
    ) {
        super(spec.getMethod(), spec.getUrl(), error);
        this.spec = spec;
        this.listener = listener;
    }

    /**
     * Each call adds a form field sent as a text/plain part, in the order the calls are made.
     */
    public void addTextPart(String name, String value) {
        multipartBuilder.addPart(
                new Part.Builder()
                        .contentDisposition("form-data; name=\"" + name + "\";")
                        .contentType("text/plain").body(value).build()
        );
    }

    public void addFilePart(String name, File body) {
        this.addFilePart(name, body, null);
    }

    /**
     * File extensions override the given type, so "a.jpg" passed with "image/gif" is sent as
     * image/jpeg. The check is case-sensitive, so "a.PNG" keeps the passed or default type.
     */
    public void addFilePart(String name, File body, String mime) {
        if (mime == null || mime.equals("")) {
            mime = "application/octet-stream"; // default
        }

        if (body.getName().endsWith(".png")) {
            mime = "image/png";
        }

        if (body.getName().endsWith(".jpg") || body.getName().endsWith(".jpeg")) {
            mime = "image/jpeg";
        }

        multipartBuilder.addPart(new Part.Builder()
                .contentDisposition(String.format("form-data; name=\"%s\"; filename=\"%s\"", name, body.getName()))
                .contentType(mime).body(body).build()
        );
    }

    @Override
    public void addHeader(String key, String value) {
        // A null value removes the header. CachedHttp applies configured headers during add, so
        // they overwrite any header with the same name set before queueing.
        if (value == null) {
            headers.remove(key);
        } else {
            headers.put(key, value);
        }
    }

    private void buildEntity() {
        entity = multipartBuilder.build();
    }

    @Override
    public Request setRequestQueue(RequestQueue requestQueue) {
        // The entity must exist by the time a worker thread asks for the body, and this is the
        // last hook before the request is queued.
        this.buildEntity();
        return super.setRequestQueue(requestQueue);
    }

    /**
     * Returns the key which should be used to cache the response of the request, or null
     * if the response should not be cached.
     */
    @Override
    public String getCacheKey() {
        // Without a spec key, Volley's default key is used, which is derived from the URL.
        if (this.spec == null || this.spec.getCacheKey() == null) {
            return super.getCacheKey();
        }
        return this.spec.getCacheKey();
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        try {
            // The whole body, file contents included, is buffered in memory. On an IOException the
            // code falls back to the base body, which is built from getParams, and this class
            // never overrides getParams.
            entity.writeBodyTo(bos);
            return bos.toByteArray();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return super.getBody();
    }

    @Override
    public Map getHeaders() {
        // Content-Type is dropped here because getBodyContentType supplies it, and that value
        // carries the boundary the body was written with.
        headers.putAll(entity.getHeaders());
        headers.remove("Content-Type");
        return headers;
    }

    @Override
    public String getBodyContentType() {
        return (String)entity.getHeaders().get("Content-Type");
    }

    @Override
    protected Response parseNetworkResponse(NetworkResponse response) {
        try {
            // The charset comes from the response's Content-Type header and defaults to UTF-8.
            String jsonString = new String(response.data, HttpHeaderParser.parseCharset(response.headers, "utf-8"));
            // ACTIVE mode ignores the server's cache headers and expires the entry after the
            // spec's own timeout.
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
        // Volley's delivery calls this, which is the main thread for queues built with the default
        // constructor, as CachedHttp's are.
        listener.onResponse(response);
    }

    @Override
    protected void deliverResponse(Object response) {
        deliverParsed((JsonObject) response);
    }

}
