/*
 * Exercises the network layer and its request cache against a tracker server started on this
 * machine: a login whose session stays cached until it is cleared, an init whose answer is cached,
 * and a multipart upload. Setup starts the server and then initialises SdkConfig, CacheManager and
 * CachedHttp, in that order, because CachedHttp is given the server's base URL and SdkConfig's
 * headers. Each test sends one request with the shared keep listener, waits on the main looper
 * until answer is set, and then checks the JSON together with what the server recorded.
 */
package com.bugtags.library.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.android.volley.Request;
import com.android.volley.Response;
import com.bugtags.library.Tracker;
import com.bugtags.library.biz.Environment;
import com.bugtags.library.biz.LocationTracker;
import com.bugtags.library.biz.SdkConfig;
import com.bugtags.library.issue.IssueInfo;
import com.bugtags.library.rest.AuthApi;
import com.bugtags.library.rest.InitApi;
import com.bugtags.library.utils.CacheManager;
import com.bugtags.library.utils.JsonObject;
import com.bugtags.stub.TrackerServer;

import java.io.File;
import java.nio.file.Files;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 003's network layer on the served Volley, against the stand-in tracker. */
@RunWith(RobolectricTestRunner.class)
public class CachedHttpTest {
    private TrackerServer server;
    /**
     * Holds the last response that keep received; tests poll it through Tracker.await, which runs
     * the main looper between checks.
     */
    private final AtomicReference<JsonObject> answer = new AtomicReference<JsonObject>();
    private final Response.Listener<JsonObject> keep = new Response.Listener<JsonObject>() {
        @Override
        public void onResponse(JsonObject response) {
            answer.set(response);
        }
    };

    @Before
    public void start() throws Exception {
        server = Tracker.start();
        Application app = RuntimeEnvironment.getApplication();
        SdkConfig.init(app, "key", app.getPackageName(), Environment.TESTING);
        CacheManager.init(app);
        // CachedHttp is set up last because its headers are read from SdkConfig, which is set up
        // just above.
        CachedHttp.init(app, new NetworkConfigBuilder().setBaseUrl(server.getBaseUrl()).setHeaders(SdkConfig.getHeaders()).build());
    }

    @After
    public void stop() {
        server.stop();
    }

    @Test
    public void signingInKeepsTheSessionInTheRequestCacheUntilItIsCleared() throws Exception {
        server.addUser("dev@example.com", "secret");
        // Logs in with an empty captcha; only keep is passed as a callback, and it records the
        // answer.
        AuthApi.login("dev@example.com", "secret", "", null, keep, null);

        Tracker.await(() -> answer.get() != null);
        String token = answer.get().getObject("data").getString("access_token");
        // The token returned is one the server counts as signed in, and the cached session holds
        // the same token until clearSession is called.
        assertTrue(server.isSignedIn(token));
        assertEquals(token, AuthApi.getCachedSession().getObject("data").getString("access_token"));
        AuthApi.clearSession();
        assertNull(AuthApi.getCachedSession());
    }

    @Test
    public void initPostsTheCollectorsEnvironmentAndKeepsTheAnswerForTheNextStart() throws Exception {
        // An issue collector is set before init, and the server is expected to record a device
        // section in the init request.
        LocationTracker.getInstance().setIssueCollector(new IssueInfo(RuntimeEnvironment.getApplication()));
        InitApi.load(keep, null);

        Tracker.await(() -> answer.get() != null);
        assertTrue(server.lastInit().has("device"));
        // The data parts are compared as strings because the cached answer is a different object
        // from the one delivered.
        assertEquals(answer.get().getObject("data").toString(), InitApi.getCachedData().getObject("data").toString());
    }

    @Test
    public void aMultipartUploadCarriesItsTextAndFileParts() throws Exception {
        File shot = new File(RuntimeEnvironment.getApplication().getCacheDir(), "shot.png");
        Files.write(shot.toPath(), new byte[] {1, 2, 3});
        // A POST to /files/upload with one text part and one file part.
        MultipartRequest request = new MultipartRequest(new RequestSpecBuilder().setPath("/files/upload")
                .setMethod(Request.Method.POST).build(), keep, null);
        request.addTextPart("type", "snapshot");
        request.addFilePart("file", shot);
        CachedHttp.addRequest(request);

        Tracker.await(() -> answer.get() != null);
        String key = answer.get().getObject("data").getString("key");
        // The returned key starts with the value of the type text part, and the server holds the
        // three bytes that were written.
        assertTrue(key, key.startsWith("snapshot/"));
        assertArrayEquals(new byte[] {1, 2, 3}, server.file(key));
    }
}
