package com.bugtags.library.rest;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.android.volley.Response;
import com.bugtags.library.Tracker;
import com.bugtags.library.biz.Environment;
import com.bugtags.library.biz.SdkConfig;
import com.bugtags.library.network.CachedHttp;
import com.bugtags.library.network.NetworkConfigBuilder;
import com.bugtags.library.utils.CacheManager;
import com.bugtags.library.utils.JsonObject;
import com.bugtags.stub.TrackerServer;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 003's sign-in on the served Volley: the answer is delivered and kept as the session until it is cleared. */
@RunWith(RobolectricTestRunner.class)
public class AuthApiTest {

    @Test
    public void signingInKeepsTheSessionInTheRequestCacheUntilItIsCleared() throws Exception {
        TrackerServer server = Tracker.start();
        server.addUser("dev@example.com", "secret");
        Application app = RuntimeEnvironment.getApplication();
        SdkConfig.init(app, "key", app.getPackageName(), Environment.TESTING);
        CacheManager.init(app);
        CachedHttp.init(app, new NetworkConfigBuilder().setBaseUrl(server.getBaseUrl()).setHeaders(SdkConfig.getHeaders()).build());
        final AtomicReference<JsonObject> answer = new AtomicReference<JsonObject>();
        AuthApi.login("dev@example.com", "secret", "", null, new Response.Listener<JsonObject>() {
            @Override
            public void onResponse(JsonObject response) {
                answer.set(response);
            }
        }, null);

        Tracker.await(() -> answer.get() != null);
        String token = answer.get().getObject("data").getString("access_token");
        assertTrue(server.isSignedIn(token));
        assertEquals(token, AuthApi.getCachedSession().getObject("data").getString("access_token"));
        AuthApi.clearSession();
        assertNull(AuthApi.getCachedSession());
        server.stop();
    }
}
