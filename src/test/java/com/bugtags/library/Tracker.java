package com.bugtags.library;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bugtags.library.obfuscated.ApiHost;
import com.bugtags.library.obfuscated.ApiServer;
import com.bugtags.stub.TrackerServer;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

/**
 * Test helpers: the stand-in tracker on this machine, and waiting for work that ends on the main
 * looper.
 */
public final class Tracker {

    public static TrackerServer start() throws Exception {
        TrackerServer server = new TrackerServer(System.getProperty("tracker.keystore"), "changeit");
        server.start();
        ApiServer.setHost(new ApiHost(server.getHost(), "local"), RuntimeEnvironment.getApplication());
        return server;
    }

    /**
     * Runs the main looper, a frame at a time, until the condition holds, for at most ten seconds.
     */
    public static void await(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }
}
