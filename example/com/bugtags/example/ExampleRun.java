/*
 * Before the test, starts the local tracker server with init data whose "extra" carries remote
 * config version 1 and a greeting value. The server's host is published in the tracker.host
 * property that ExampleApp reads. The test then waits for the greeting to reach the library's
 * remote config. Next it drives an ExampleActivity with a tap, a log line and a feedback, and
 * waits until the tracker holds one issue.
 */
package com.bugtags.example;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import com.bugtags.library.obfuscated.CoreService;
import com.bugtags.library.obfuscated.PlatformApi;
import com.bugtags.stub.TrackerServer;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.json.JSONObject;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;

/**
 * Runs the example host app under Robolectric, the Android host here, against the stand-in tracker
 * on this machine, and prints what the library did.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ExampleApp.class)
@ConscryptMode(ConscryptMode.Mode.OFF)
public class ExampleRun {
    private static TrackerServer tracker;

    @BeforeClass
    public static void startTracker() throws Exception {
        tracker = new TrackerServer(System.getProperty("tracker.keystore"), "changeit");
        tracker.start();
        tracker.initData().put("extra", new JSONObject().put("rc", new JSONObject().put("v", 1)
                .put("values", new JSONObject().put("greeting", "hello from the tracker"))));
        // Set during class setup because Robolectric creates the application, and so runs
        // ExampleApp.onCreate, afresh for each test after this method has finished.
        System.setProperty("tracker.host", tracker.getHost());
    }

    @AfterClass
    public static void stopTracker() {
        tracker.stop();
    }

    @Test
    public void run() throws Exception {
        PlatformApi library = CoreService.getAgent();
        System.out.println("example: library started: " + library.getClass().getName());
        // Seeing the greeting means the init response was fetched and its remote config applied,
        // so the later calls run with the tracker's settings.
        waitFor(() -> library.getRemoteConfig().getString("greeting", null) != null);
        System.out.println("example: init data applied: invocation event " + library.currentInvocationEvent()
                + ", remote value greeting = " + library.getRemoteConfig().getString("greeting", null));

        ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class).setup().get();
        long now = SystemClock.uptimeMillis();
        // A down and an up at the same point and time make one tap, which ExampleActivity forwards
        // to the library before normal dispatch.
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        activity.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 10, 10, 0));
        library.log("the example app logs a line");
        library.sendFeedback("feedback from the example app", null);
        // Exactly one issue is expected: the feedback sent just above.
        waitFor(() -> tracker.issues().size() == 1);
        JSONObject issue = tracker.issues().get(0);
        System.out.println("example: issue sent and received by the tracker: \"" + issue.getString("des")
                + "\", with log " + issue.getJSONObject("log").getString("btg_log").trim()
                + " and user steps:\n" + issue.getJSONObject("log").getString("user_step").trim());
    }

    /**
     * Polls every 20 ms for up to 10 seconds. Each round advances the main looper so posted work
     * runs, then sleeps so work on other threads can progress.
     */
    private static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("the library did not get there in time");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }
}
