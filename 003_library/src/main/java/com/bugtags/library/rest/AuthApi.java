package com.bugtags.library.rest;

import android.text.TextUtils;

import com.android.volley.Cache;
import com.android.volley.Request;
import com.android.volley.Response;
import com.bugtags.library.network.CachedHttp;
import com.bugtags.library.network.ObjectRequest;
import com.bugtags.library.network.RequestHelper;
import com.bugtags.library.network.RequestParser;
import com.bugtags.library.network.RequestSpec;
import com.bugtags.library.network.RequestSpecBuilder;
import com.bugtags.library.utils.JsonObject;

import java.nio.charset.Charset;

/**
 * Sign-in on the passport endpoint. The login response stays in the request cache under the
 * spec's key, so it is the saved session until clearSession removes it.
 */
public class AuthApi implements RequestParser {

    /**
     * The captcha and its token are sent only when a captcha was typed.
     */
    public static void login(String user, String password, String captcha, String captchaToken,
                             Response.Listener<JsonObject> listener, Response.ErrorListener error) {
        // A null tag and subtag name the one cache slot the session is read from and cleared
        // under; all three calls must pass the same pair.
        ObjectRequest request = new ObjectRequest(RequestHelper.createSpec(AuthApi.class, null, null), listener, error);
        request.addParam("email", user);
        request.addParam("password", password);
        // A null or empty captcha sends neither field, so the token never goes without its
        // captcha.
        if (!TextUtils.isEmpty(captcha)) {
            request.addParam("captcha", captcha);
            request.addParam("_t", captchaToken);
        }
        CachedHttp.addRequest(request);
    }

    public static JsonObject getCachedSession() {
        return (JsonObject) RequestHelper.fetchObject(AuthApi.class, null, null);
    }

    public static void clearSession() {
        RequestHelper.removeCache(AuthApi.class, null, null);
    }

    @Override
    public RequestSpec buildSpec(String tag, String subtag) {
        return new RequestSpecBuilder().setPath("/passport/login").setMethod(Request.Method.POST).build();
    }

    /**
     * Null when nothing is cached.
     */
    @Override
    public Object parseCache(Cache.Entry entry) {
        // The cached bytes are read as UTF-8 text and parsed as JSON.
        return entry == null ? null : JsonObject.parse(new String(entry.data, Charset.forName("UTF-8")));
    }
}
