/*
 * Builds the multipart init request. It picks the endpoint URL, serializes the collected IssueInfo
 * to JSON (with a hook attached when one is given) and encodes the text into a "data" parameter.
 * It then sets a retry policy and queues the request with HttpCacheManager before returning it.
 */
package com.bugtags.library.obfuscated;

import com.bugtags.library.issue.IssueInfo;

import android.content.Context;

import java.io.IOException;
import java.io.StringWriter;

public class RequestBuilder {
    public static MultipartRequest buildInitRequest(IssueInfo env, Context context, NetworkResponse.ResultCallback<JsonWrapper> callback, NetworkResponse.ErrorCallback errorCallback, RequestHook extras) {
        String url;
        // Uses the plain server URL unless ApiServer is set to the exclusive host.
        if (ApiServer.isUseExclusiveHost()) {
            url = ApiServer.getEndpointUrl(ApiEndpoint.INIT);
        } else {
            url = ApiEndpoint.INIT.getFullUrl();
        }
        MultipartRequest request = new MultipartRequest(ApiEndpoint.INIT.getMethod(), url, callback, errorCallback);
        StringWriter writer = new StringWriter();
        JsonStreamWriter streamWriter = new JsonStreamWriter(writer);
        // collect runs before serialization so that the written JSON holds freshly gathered
        // values; it sits outside the try, so an exception from it propagates to the caller.
        env.collect();
        try {
            if (extras != null) {
                env.setHook(extras);
            }
            streamWriter.write(env);
            // Clears the hook right after writing, so a later write of the same env does not carry
            // it; this step is skipped if write throws.
            env.setHook(null);
            streamWriter.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(streamWriter);
        }
        try {
            // If encoding throws, the exception is printed and the request is still queued and
            // returned, just without the "data" parameter.
            request.addParam("data", IoUtils.encodeBytes(writer.toString().getBytes()));
        } catch (Exception e) {
            e.printStackTrace();
        }
        request.setRetryPolicy(new RetryPolicy(30000, 0, 1.0F));
        // The request is queued here, so the caller receives one already handed to
        // HttpCacheManager.
        HttpCacheManager.addRequest(request);
        return request;
    }
}
