/*
 * Builds and enqueues the three requests for init, the member list and login. Each is a
 * MembersRequest carrying the endpoint's HTTP method, a resolved URL and the caller's callbacks.
 * Every method sets the same retry policy values, hands the request to ImageLoader.enqueueRequest
 * and returns it. Only init sends a payload: the IssueInfo is collected, written as JSON with an
 * optional hook, encoded, and added as the "data" parameter.
 */
package com.bugtags.library.obfuscated;

import com.bugtags.library.issue.IssueInfo;

import android.content.Context;
import android.text.TextUtils;

import java.io.IOException;
import java.io.StringWriter;

public class ApiRequests {
    public static MembersRequest requestInit(IssueInfo transport, Context context, NetworkResponse.ResultCallback<JsonWrapper> successCallback, NetworkResponse.ErrorCallback errorCallback, RequestHook hook) {
        // With the exclusive-host flag on, the URL goes through ApiServer.getEndpointUrl, which
        // can switch to the exclusive base. Otherwise it is the endpoint path appended to
        // ApiServer's base URL.
        String urlInit = ApiServer.isUseExclusiveHost() ? ApiServer.getEndpointUrl(ApiEndpoint.INIT) : ApiEndpoint.INIT.getFullUrl();
        MembersRequest init = new MembersRequest(
                ApiEndpoint.INIT.getMethod(),
                urlInit,
                successCallback,
                errorCallback);
        StringWriter sw = new StringWriter();
        JsonStreamWriter request = new JsonStreamWriter(sw);
        // collect is called before the write, so whatever it gathers is part of the serialized
        // payload.
        transport.collect();
        try {
            if(hook != null) {
                // The hook is attached only for this one write and cleared right after, so later
                // serializations of the same transport do not run it.
                transport.setHook(hook);
            }
            request.write(transport);
            transport.setHook(null);
            request.close();
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(request);
        }
        try {
            // The JSON text is turned into bytes in the platform default charset and encoded by
            // IoUtils. If this throws, the error is printed and the request is still enqueued,
            // without the "data" parameter.
            String encoded = IoUtils.encodeBytes(sw.toString().getBytes());
            init.addParam("data", encoded);
        } catch (Exception e) {
            e.printStackTrace();
        }
        RetryPolicy policy = new RetryPolicy(
                30000, 0,
                1.0F);
        init.setRetryPolicy(policy);
        ImageLoader.enqueueRequest(init);
        return init;
    }

    public static MembersRequest requestMembers(NetworkResponse.ResultCallback<JsonWrapper> successCallback, NetworkResponse.ErrorCallback errorCallback) {
        String urlMembers = ApiServer.getEndpointUrl(ApiEndpoint.MEMBERS);
        MembersRequest members = new MembersRequest(
                ApiEndpoint.MEMBERS.getMethod(),
                urlMembers,
                successCallback,
                errorCallback);
        RetryPolicy policy = new RetryPolicy(
                30000, 0,
                1.0F);
        members.setRetryPolicy(policy);
        ImageLoader.enqueueRequest(members);
        return members;
    }

    public static MembersRequest requestLogin(String user, String passwd, String captcha, String token, NetworkResponse.ResultCallback<JsonWrapper> successCallback, NetworkResponse.ErrorCallback errorCallback){
        String urlLogin = ApiServer.getEndpointUrl(ApiEndpoint.PASSPORT);
        MembersRequest login = new MembersRequest(ApiEndpoint.PASSPORT.getMethod(),
                urlLogin,
                successCallback,
                errorCallback);
        login.addParam("email", user);
        login.addParam("password", passwd);
        // captcha and _t are added together, and only when a captcha was typed; email and password
        // are always added.
        if(!TextUtils.isEmpty(captcha)) {
            login.addParam("captcha", captcha);
            login.addParam("_t", token);
        }
        RetryPolicy policy = new RetryPolicy(
                30000, 0,
                1.0F);
        login.setRetryPolicy(policy);
        ImageLoader.enqueueRequest(login);
        return login;
    }
}
