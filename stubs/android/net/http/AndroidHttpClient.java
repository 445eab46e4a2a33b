package android.net.http;

import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpProtocolParams;

/**
 * Stand-in for the framework's AndroidHttpClient, which API 23 removed and no registry serves:
 * the served Apache client, sending the given user agent. Only CachedHttp's branch for Android
 * before Gingerbread creates one.
 */
public class AndroidHttpClient extends DefaultHttpClient {

    public static AndroidHttpClient newInstance(String userAgent) {
        AndroidHttpClient client = new AndroidHttpClient();
        // Only the user agent is set here. The framework client also sets timeouts and disables
        // redirects.
        HttpProtocolParams.setUserAgent(client.getParams(), userAgent);
        return client;
    }
}
