/*
 * Tests the library's HTTP layer against a local tracker server started before and stopped after
 * each test. Requests are MembersRequest objects added to a queue, which calls either a result
 * callback with the parsed JSON answer or an error callback with an ApiException. The retry test
 * runs the policy's timeout arithmetic alone, and the last test checks that ImageLoader hands a
 * cached answer to listeners registered later, without a second request.
 */
package com.bugtags.library.obfuscated;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.fail;

import android.os.Handler;
import android.os.Looper;

import com.bugtags.library.Tracker;
import com.bugtags.stub.TrackerServer;

import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HttpStackTest {
    private TrackerServer server;

    @Before
    public void startServer() throws Exception {
        server = Tracker.start();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void aFormRequestReachesTheServerAndItsParsedAnswerIsDelivered() throws Exception {
        final AtomicReference<JsonWrapper> answer = new AtomicReference<JsonWrapper>();
        // Only a result callback is given; the error callback is null.
        MembersRequest request = new MembersRequest(ApiEndpoint.ISSUES.getMethod(), ApiEndpoint.ISSUES.getFullUrl(),
                new NetworkResponse.ResultCallback<JsonWrapper>() {
                    @Override
                    public void onSuccess(JsonWrapper response) {
                        answer.set(response);
                    }
                }, null);
        // The value holds an ampersand and quotes; the server must read back the same text, so the
        // form body has to escape them.
        request.addParam("issue", "{\"des\":\"it broke & stayed broken\"}");
        QueueFactory.newRequestQueue().add(request);

        Tracker.await(() -> answer.get() != null);
        // The answer is parsed to JSON: ret is 0 and data.id is 1.
        assertEquals(0, answer.get().optInt("ret"));
        assertEquals(1, answer.get().child("data").optInt("id"));
        assertEquals("it broke & stayed broken", server.issues().get(0).optString("des"));
    }

    @Test
    public void httpAndConnectionFailuresReachTheErrorCallback() throws Exception {
        final AtomicReference<ApiException> notFound = new AtomicReference<ApiException>();
        final AtomicReference<ApiException> refused = new AtomicReference<ApiException>();
        RequestQueue queue = QueueFactory.newRequestQueue();
        // Method 0 to a path the server doesn't serve gives an ApiException that keeps the
        // response with status 404.
        queue.add(new MembersRequest(0, server.getBaseUrl() + "/nothing", null, new NetworkResponse.ErrorCallback() {
            @Override
            public void onError(ApiException error) {
                notFound.set(error);
            }
        }));
        // Nothing listens on port 1, so the connection is refused; that error carries a cause
        // instead of a response.
        queue.add(new MembersRequest(0, "https://localhost:1/api/stat/init", null, new NetworkResponse.ErrorCallback() {
            @Override
            public void onError(ApiException error) {
                refused.set(error);
            }
        }));

        // Both requests share one queue, and the wait ends only after both errors arrive.
        Tracker.await(() -> notFound.get() != null && refused.get() != null);
        assertEquals(404, notFound.get().response.statusCode);
        assertNotNull(refused.get().getCause());
    }

    @Test
    public void retryPolicyGrowsTheTimeoutAndGivesUpAfterItsRetries() throws Exception {
        // Starting at 1000 ms with 2 retries and multiplier 2, each retry adds timeout × 2: 1000 +
        // 2000 = 3000, then 3000 + 6000 = 9000; the third retry exceeds the limit and rethrows the
        // same exception.
        RetryPolicy policy = new RetryPolicy(1000, 2, 2f);
        ApiException timeout = new ApiException("timeout");
        policy.retry(timeout);
        assertEquals(3000, policy.getCurrentTimeout());
        policy.retry(timeout);
        assertEquals(9000, policy.getCurrentTimeout());
        try {
            policy.retry(timeout);
            fail();
        } catch (ApiException expected) {
            assertEquals(timeout, expected);
        }
    }

    @Test
    public void anAnswerIsCachedUnderItsKeyAndHandedToLaterListeners() throws Exception {
        // Must run before enqueueRequest, with a handler on the main looper.
        ImageLoader.init(RuntimeEnvironment.getApplication(), new Handler(Looper.getMainLooper()));
        final AtomicReference<JsonWrapper> live = new AtomicReference<JsonWrapper>();
        MembersRequest init = new MembersRequest(ApiEndpoint.INIT.getMethod(), ApiEndpoint.INIT.getFullUrl(),
                new NetworkResponse.ResultCallback<JsonWrapper>() {
                    @Override
                    public void onSuccess(JsonWrapper response) {
                        live.set(response);
                    }
                }, null);
        init.addParam("data", "e30=");
        // The request goes through ImageLoader, which stores its answer under the INIT key.
        ImageLoader.enqueueRequest(init);
        Tracker.await(() -> live.get() != null);

        // Starts empty, so length() > 0 stays false until a listener call replaces it.
        final AtomicReference<JsonWrapper> cached = new AtomicReference<JsonWrapper>(JsonWrapper.empty());
        Tracker.await(() -> {
            // Registers again on each poll until a cached answer is delivered.
            ImageLoader.register(ApiEndpoint.INIT.getKey(), new ImageLoader.ResponseListener() {
                @Override
                public void onResponse(JsonWrapper json) {
                    cached.set(json);
                }
            });
            return cached.get().length() > 0;
        });
        // The cached answer has settings.mode 2, and the server saw only one init request, so the
        // cache answered without a new request.
        assertEquals(2, cached.get().child("data").child("settings").optInt("mode"));
        assertEquals(1, server.requestCount("/api/stat/init"));
    }
}
