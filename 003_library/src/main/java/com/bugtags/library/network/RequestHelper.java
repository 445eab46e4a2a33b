/*
 * Static helpers that link RequestParser classes to the API queue's disk cache, plus a cache-entry
 * builder used in ACTIVE mode. createSpec, fetchObject and removeCache each create the parser
 * class through reflection, so it needs an accessible no-argument constructor. Each builds a spec
 * from tag and subtag and works through that spec's cache key. All three print and swallow every
 * exception, returning null or doing nothing. fetchObject and removeCache also need
 * CachedHttp.init to have run. parseCacheEntry turns a response into a Volley Cache.Entry, with
 * expiry taken from the spec's timeout when a config exists, or otherwise from Cache-Control or
 * Expires.
 */
package com.bugtags.library.network;

import com.android.volley.Cache;
import com.android.volley.NetworkResponse;
import com.android.volley.toolbox.HttpHeaderParser;

import java.util.Map;

public class RequestHelper {

    // 创建Spec
    public static RequestSpec createSpec(Class cls, String tag, String subtag) {
        RequestSpec spec = null;

        try {
            // 构建spec
            RequestParser parser = (RequestParser) cls.newInstance();
            spec = parser.buildSpec(tag, subtag);
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        return spec;
    }

    // 获取当前cache中的对象
    public static Object fetchObject(Class cls, String tag, String subtag) {
        Object result = null;

        try {
            // 构建spec
            RequestParser parser = (RequestParser) cls.newInstance();
            RequestSpec spec = parser.buildSpec(tag, subtag);

            // 从cache中获取数据
            Cache cache = CachedHttp.getInstance().getRequestQueue().getCache();
            // A missing or evicted key returns null, so parseCache must handle a null entry.
            Cache.Entry entry = cache.get(spec.getCacheKey());

            // 解析成对象
            result = parser.parseCache(entry);
        } catch (InstantiationException e) {
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    // 删除Cache
    public static void removeCache(Class cls, String tag, String subtag) {
        try {
            // build spec
            RequestParser parser = (RequestParser) cls.newInstance();
            RequestSpec spec = parser.buildSpec(tag, subtag);

            // remove cache entry
            Cache cache = CachedHttp.getInstance().getRequestQueue().getCache();
            // Only the entry stored under the spec's key is removed; other entries in the cache
            // are left alone.
            cache.remove(spec.getCacheKey());
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    public static String buildKey(String method, String tag, String key) {
        // For example, "GET", "user" and "42" give "GET-user-42".
        return method + "-" + tag + "-" + key;
    }

    public static Cache.Entry parseCacheEntry(RequestSpec spec, NetworkResponse response) {
        // The current time is read once, so every expiry below is measured from the same instant.
        long now = System.currentTimeMillis();

        Map<String, String> headers = response.headers;
        long serverDate = 0;
        long lastModified = 0;
        long serverExpires = 0;
        long softExpire = 0;
        long finalExpire = 0;
        long maxAge = 0;
        long staleWhileRevalidate = 0;
        boolean hasCacheControl = false;
        boolean mustRevalidate = false;

        String serverEtag = null;
        String headerValue;

        headerValue = headers.get("Date");
        if (headerValue != null) {
            serverDate = HttpHeaderParser.parseDateAsEpoch(headerValue);
        }

        headerValue = headers.get("Last-Modified");
        if (headerValue != null) {
            lastModified = HttpHeaderParser.parseDateAsEpoch(headerValue);
        }

        serverEtag = headers.get("ETag");

        // Find the soft expiry time from the cache-specific headers.
        if (spec.getConfig() != null) {
            // override server expires
            finalExpire = softExpire = now + spec.getConfig().getTimeout();
        } else {
            // server expires
            // Cache-Control takes precedence over an Expires header, even if both exist and Expires
            // is more restrictive.
            headerValue = headers.get("Cache-Control");
            if (headerValue != null) {
                hasCacheControl = true;
                String[] tokens = headerValue.split(",");
                for (int i = 0; i < tokens.length; i++) {
                    String token = tokens[i].trim();
                    if (token.equals("no-cache") || token.equals("no-store")) {
                        // A null entry tells Volley not to cache this response at all.
                        return null;
                    } else if (token.startsWith("max-age=")) {
                        try {
                            // max-age is in seconds, and a value that cannot be parsed leaves it
                            // at 0, so the entry is stale immediately.
                            maxAge = Long.parseLong(token.substring(8));
                        } catch (Exception e) {
                        }
                    } else if (token.startsWith("stale-while-revalidate=")) {
                        try {
                            staleWhileRevalidate = Long.parseLong(token.substring(23));
                        } catch (Exception e) {
                        }
                    } else if (token.equals("must-revalidate") || token.equals("proxy-revalidate")) {
                        mustRevalidate = true;
                    }
                }
            }

            headerValue = headers.get("Expires");
            if (headerValue != null) {
                serverExpires = HttpHeaderParser.parseDateAsEpoch(headerValue);
            }

            // For example, max-age=60 with stale-while-revalidate=30 gives softTtl now + 60000 and
            // ttl now + 90000; must-revalidate makes both now + 60000.
            if (hasCacheControl) {
                softExpire = now + maxAge * 1000;
                finalExpire = mustRevalidate
                        ? softExpire
                        : softExpire + staleWhileRevalidate * 1000;
            } else if (serverDate > 0 && serverExpires >= serverDate) {
                softExpire = now + (serverExpires - serverDate);
                finalExpire = softExpire;
            }
        }

        Cache.Entry entry = new Cache.Entry();
        entry.data = response.data;
        entry.etag = serverEtag;
        entry.softTtl = softExpire;
        entry.ttl = finalExpire;
        entry.serverDate = serverDate;
        entry.lastModified = lastModified;
        // Keeping the headers, along with etag and lastModified, lets Volley send a conditional
        // request when the entry needs refreshing.
        entry.responseHeaders = headers;

        return entry;
    }
}
