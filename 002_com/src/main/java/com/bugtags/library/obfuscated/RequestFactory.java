/*
 * Builds the init, members and passport requests for their ApiEndpoint entries and attaches any
 * parameters. Each request gets the same retry policy values and is enqueued through ImageLoader
 * before it is returned, so the caller receives a request that is already queued. Results reach
 * only the success and error callbacks passed in.
 */
package com.bugtags.library.obfuscated;

import com.bugtags.library.issue.IssueInfo;
import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.io.StringWriter;

/**
 * @exclude
 */
public class RequestFactory {

    public static MembersRequest buildInitRequest(IssueInfo appEnvironment, Context context,
                      final NetworkResponse.ResultCallback<JsonWrapper> successListener,
                      final NetworkResponse.ErrorCallback errorListener) {
        MembersRequest initRequest = new MembersRequest(ApiEndpoint.INIT.getMethod(), ApiEndpoint.INIT.getFullUrl(),
                successListener, errorListener);
        // The environment is serialized as JSON into an in-memory buffer, and the buffer's text
        // becomes the data parameter.
        StringWriter string = new StringWriter();
        JsonStreamWriter jsonWriter = new JsonStreamWriter(string);
        // collect must run before the write so the serialized environment holds fresh values.
        appEnvironment.collect();
        try {
            jsonWriter.write(appEnvironment);
            jsonWriter.close();
        } catch(IOException e) {
            e.printStackTrace();
        } finally {
            // Runs after the explicit close as well, so the writer is also closed when write
            // throws.
            IoUtils.closeQuietly(jsonWriter);
        }
        initRequest.addParam("data", string.toString());
        // The same policy values are used by the members and passport builders.
        initRequest.setRetryPolicy(new RetryPolicy(30000, 0, 1.0f));
        ImageLoader.enqueueRequest(initRequest);
        return initRequest;
    }

    public static MembersRequest buildMembersRequest(final NetworkResponse.ResultCallback<JsonWrapper> successListener,
                      final NetworkResponse.ErrorCallback errorListener) {
        MembersRequest membersRequest = new MembersRequest(ApiEndpoint.MEMBERS.getMethod(), ApiEndpoint.MEMBERS.getFullUrl(),
                successListener, errorListener);
        membersRequest.setRetryPolicy(new RetryPolicy(30000, 0, 1.0f));
        ImageLoader.enqueueRequest(membersRequest);
        return membersRequest;
    }

    public static MembersRequest buildPassportRequest(String userName, String userPassword, String captcha, String timestamp,
                      final NetworkResponse.ResultCallback<JsonWrapper> successListener,
                      final NetworkResponse.ErrorCallback errorListener) {
        MembersRequest passportRequest = new MembersRequest(ApiEndpoint.PASSPORT.getMethod(), ApiEndpoint.PASSPORT.getFullUrl(),
                successListener, errorListener);
        passportRequest.addParam("email", userName);
        passportRequest.addParam("password", userPassword);
        // The captcha and its timestamp are sent together, and only when a captcha is present;
        // without one, just email and password go out.
        if (!TextUtils.isEmpty(captcha)) {
            passportRequest.addParam("captcha", captcha);
            passportRequest.addParam("_t", timestamp);
        }
        passportRequest.setRetryPolicy(new RetryPolicy(30000, 0, 1.0f));
        ImageLoader.enqueueRequest(passportRequest);
        return passportRequest;
    }

}
