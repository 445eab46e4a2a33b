/*
 * load gathers the location tracker's issue collector into a JSON string, encodes its UTF-8 bytes
 * as the data parameter and queues a POST through CachedHttp. getCachedData reads the last answer
 * back through the request cache, and parseCache reuses the login parser to turn cached bytes into
 * a JsonObject.
 */
package com.bugtags.library.rest;

import com.android.volley.Cache;
import com.android.volley.Request;
import com.android.volley.Response;
import com.bugtags.library.biz.LocationTracker;
import com.bugtags.library.issue.IssueInfo;
import com.bugtags.library.network.CachedHttp;
import com.bugtags.library.network.ObjectRequest;
import com.bugtags.library.network.RequestHelper;
import com.bugtags.library.network.RequestParser;
import com.bugtags.library.network.RequestSpec;
import com.bugtags.library.network.RequestSpecBuilder;
import com.bugtags.library.obfuscated.IoUtils;
import com.bugtags.library.obfuscated.JsonStreamWriter;
import com.bugtags.library.utils.JsonObject;

import java.io.IOException;
import java.io.StringWriter;
import java.nio.charset.Charset;

/**
 * Init data (members and settings) for the app. The environment of the tracker's issue collector
 * is posted as "data", Base64-encoded as BugtagsCore's init request sends it; the last response
 * stays cached for the next start.
 */
public class InitApi implements RequestParser {

    public static void load(Response.Listener listener, Response.ErrorListener error) {
        ObjectRequest request = new ObjectRequest(RequestHelper.createSpec(InitApi.class, null, null), listener, error);
        IssueInfo collector = LocationTracker.getInstance().getIssueCollector();
        StringWriter data = new StringWriter();
        try {
            // collect runs first so the written JSON holds freshly gathered values. An IOException
            // is only printed, so the request still goes out with whatever reached the
            // StringWriter before the failure, which is nothing if collect itself threw.
            collector.collect();
            JsonStreamWriter writer = new JsonStreamWriter(data);
            writer.write(collector);
            writer.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
        request.addParam("data", IoUtils.encodeBytes(data.toString().getBytes(Charset.forName("UTF-8"))));
        CachedHttp.addRequest(request);
    }

    public static JsonObject getCachedData() {
        return (JsonObject) RequestHelper.fetchObject(InitApi.class, null, null);
    }

    @Override
    public RequestSpec buildSpec(String tag, String subtag) {
        return new RequestSpecBuilder().setPath("/stat/init").setMethod(Request.Method.POST).build();
    }

    @Override
    public Object parseCache(Cache.Entry entry) {
        // Decodes exactly like the login response: null for a missing entry, otherwise the entry's
        // bytes read as UTF-8 and parsed as JSON.
        return new AuthApi().parseCache(entry);
    }
}
