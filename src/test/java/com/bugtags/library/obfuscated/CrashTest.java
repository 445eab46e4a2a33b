/*
 * Tests crash and ANR reporting by running the library against a local tracker server. Before each
 * test a fresh server is started, the static server setting is pointed at it, and the default
 * uncaught exception handler is saved so it can be put back afterwards. The crash test installs
 * its own handler before the library and then checks that crashes reach both the server and that
 * handler. The ANR tests let a blocked or an answering main looper decide whether the watchdog
 * reports.
 */
package com.bugtags.library.obfuscated;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.bugtags.library.BugtagsOptions;
import com.bugtags.library.Tracker;
import com.bugtags.stub.TrackerServer;

import io.bugtags.platform.AnrError;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CrashTest {
    private TrackerServer server;
    /**
     * Saved before each test and restored after it, so that handlers set by a test or by install
     * do not carry over to later tests in the same JVM.
     */
    private Thread.UncaughtExceptionHandler before;

    @Before
    public void start() throws Exception {
        server = Tracker.start();
        // A static field, so the host setting outlives this test.
        BugtagsCore.serverConfig = new ApiHost(server.getHost(), "local");
        before = Thread.getDefaultUncaughtExceptionHandler();
    }

    @After
    public void stop() {
        Thread.setDefaultUncaughtExceptionHandler(before);
        server.stop();
    }

    @Test
    public void aCrashIsReportedAndPassedOnUntilCrashTrackingIsTurnedOff() throws Exception {
        // Collects every throwable that reaches the handler that was in place before install; both
        // crashes must end up here, reported or not, hence the expected size of 2.
        final List<Throwable> previous = new ArrayList<Throwable>();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                previous.add(e);
            }
        });
        BugtagsCore.install(RuntimeEnvironment.getApplication(), "app-key", 0,
                new BugtagsOptions.Builder().trackingCrashLog(true).trackingBackgroundCrash(true).build());

        crashOnAThread(new IllegalStateException("first"));
        Tracker.await(() -> server.issues().size() == 1);
        // The first issue must carry type 3, and its crash_log reason must be the exception
        // message.
        assertEquals(3, server.issues().get(0).getInt("type"));
        assertEquals("first", server.issues().get(0).getJSONObject("log").getJSONObject("crash_log").getString("reason"));

        // With tracking off, no issue may arrive; absence can't be awaited, so a fixed 500 ms wait
        // comes before the count check.
        CoreService.getAgent().setTrackingCrashes(false);
        crashOnAThread(new IllegalStateException("second"));
        Thread.sleep(500);
        assertEquals(1, server.issues().size());
        assertEquals(2, previous.size());
    }

    /**
     * The thread has no handler of its own, so the exception reaches the default uncaught handler
     * on that thread before the thread ends, and join returns only after that.
     */
    private static void crashOnAThread(final RuntimeException e) throws InterruptedException {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                throw e;
            }
        });
        thread.start();
        thread.join();
    }

    @Test
    public void aBlockedMainThreadBecomesAnAnrIssue() throws Exception {
        // The device's ANR folder, which the detector watches before it falls back to the watchdog.
        new java.io.File("/data/anr").mkdirs();
        BugtagsCore.install(RuntimeEnvironment.getApplication(), "app-key", 0,
                new BugtagsOptions.Builder().trackingAnr(true).build());
        // The detector picks the watchdog two seconds after start, on the main looper's clock.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3));
        // The main looper is not idled during this real-time sleep, so whatever the watchdog posts
        // to it goes unanswered for twice the timeout.
        Thread.sleep(WatchDog.TIMEOUT_MS * 2);
        // Issues left by earlier tests in this JVM can reach this server through the shared host
        // setting, so the ANR is looked for among all it received.
        Tracker.await(() -> server.issues().stream().anyMatch(issue -> issue.optInt("sub_type") == 2));
    }

    @Test
    public void theWatchDogStaysQuietWhileTheMainLooperAnswers() throws Exception {
        // Stays null unless the watchdog reports.
        final AtomicReference<AnrError> anr = new AtomicReference<AnrError>();
        WatchDog watchDog = new WatchDog();
        watchDog.setListener(new WatchDog.Listener() {
            @Override
            public void onAnr(AnrError error) {
                anr.set(error);
            }
        });
        watchDog.start();
        // Runs one and a half seconds past the timeout, idling the main looper every 20 ms so each
        // post the watchdog makes is answered.
        long end = System.currentTimeMillis() + WatchDog.TIMEOUT_MS + 1500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        // Stops the watchdog thread before the check, so it cannot report after the assertion.
        watchDog.interrupt();
        assertNull(anr.get());
    }
}
