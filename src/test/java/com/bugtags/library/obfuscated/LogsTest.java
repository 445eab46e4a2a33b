/*
 * Tests the library's logs: user steps from activity callbacks and taps, the stamped app log with
 * its line limit, capture of OkHttp 2 and 3 calls into the transaction queue, time stamps in the
 * older log classes, the queue under concurrent use, and plugin refusal by the registry. The
 * transaction queue is a singleton, so its tests start it with their own configuration, and one
 * clears it, before use. Each other test builds its own logger, tracker or registry.
 */
package com.bugtags.library.obfuscated;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.Button;

import com.bugtags.library.issue.log.TextLog;
import com.bugtags.library.issue.log.UserActionEvent;
import com.bugtags.library.issue.log.UserStepTracker;

import io.bugtags.agent.AgentConfiguration;
import io.bugtags.agent.instrumentation.TransactionState;
import io.bugtags.agent.instrumentation.okhttp2.OkHttp2TransactionStateUtil;
import io.bugtags.agent.instrumentation.okhttp3.OkHttp3TransactionStateUtil;
import io.bugtags.agent.network.Transaction;
import io.bugtags.agent.network.TransactionQueue;
import io.bugtags.platform.IPlugin;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import okhttp3.OkHttpClient;
import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class LogsTest {

    @Test
    public void stepsComeFromResumePauseAndTaps() {
        // The content view is set after create and before start, resume and visible, so the button
        // is laid out once the looper idles.
        ActivityController<Activity> controller = Robolectric.buildActivity(Activity.class).create();
        Activity activity = controller.get();
        Button button = new Button(activity);
        activity.setContentView(button);
        controller.start().resume().visible();
        shadowOf(Looper.getMainLooper()).idle();
        int[] at = new int[2];
        button.getLocationInWindow(at);
        // The tap goes to the button's centre in window coordinates.
        float x = at[0] + button.getWidth() / 2f;
        float y = at[1] + button.getHeight() / 2f;
        BreadcrumbLog steps = new BreadcrumbLog(10);
        TouchDetector touches = new TouchDetector();
        // Taps found by the detector are written to the same log as the activity callbacks.
        touches.setTouchListener(steps);

        steps.onActivityResumed(activity);
        long now = SystemClock.uptimeMillis();
        // DOWN and UP at the same point and time make one click; with resume and pause that gives
        // three lines. The button has no id, so its resource ID is -1.
        touches.onDispatchTouchEvent(activity, MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        touches.onDispatchTouchEvent(activity, MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, x, y, 0));
        steps.onActivityPaused(activity);

        String[] lines = steps.get().split("\n");
        assertEquals(3, lines.length);
        assertTrue(lines[0].endsWith("android.app.Activity: onResumed"));
        assertTrue(steps.get(), lines[1].endsWith("android.app.Activity: Event:(click) ViewId:(resource ID=-1) Type:(android.widget.Button)"));
        assertTrue(lines[2].endsWith("android.app.Activity: onPaused"));
    }

    @Test
    public void theAppLogKeepsItsNewestLinesStampedWhenAppended() throws Exception {
        TextLogger log = new TextLogger(2);
        log.append("first");
        // Reading twice 5 ms apart gives the same text, so the stamp is set when a line is
        // appended, not when it is read.
        String stamped = log.get();
        Thread.sleep(5);
        assertEquals(stamped, log.get());
        log.append("second");
        // With a limit of 2, the third line pushes out "first", leaving "second" then "third".
        log.append("third");
        String[] lines = log.get().split("\n");
        assertEquals(2, lines.length);
        assertTrue(lines[0].endsWith(": second"));
        assertTrue(lines[1].endsWith(": third"));
        log.clear();
        assertEquals("", log.get());
    }

    @Test
    public void okHttpCallsLandInTheTransactionQueueWhenTheFilterAllows() throws Exception {
        MockWebServer web = new MockWebServer();
        // Served in order: the first kept call gets JSON, the dropped call gets "dropped", and the
        // OkHttp 2 call gets plain text.
        web.enqueue(new MockResponse().setHeader("Content-Type", "application/json").setBody("{\"ok\":1}"));
        web.enqueue(new MockResponse().setBody("dropped"));
        web.enqueue(new MockResponse().setHeader("Content-Type", "text/plain").setBody("two"));
        web.start();
        AgentConfiguration configuration = new AgentConfiguration();
        // Only URLs matching this regex are kept.
        configuration.setTrackingNetworkURLFilter(".*/keep/.*");
        configuration.setTransactionLimit(5);
        TransactionQueue queue = TransactionQueue.getInstance();
        queue.start(configuration);
        // The singleton may hold calls from earlier tests.
        queue.clear();

        OkHttpClient client3 = new OkHttpClient();
        okhttp3.Request kept = new okhttp3.Request.Builder().url(web.url("/keep/3")).build();
        TransactionState state = new TransactionState();
        OkHttp3TransactionStateUtil.inspectAndInstrument(state, kept);
        OkHttp3TransactionStateUtil.inspectAndInstrumentResponse(state, client3.newCall(kept).execute()).body().string();

        okhttp3.Request dropped = new okhttp3.Request.Builder().url(web.url("/drop/3")).build();
        state = new TransactionState();
        OkHttp3TransactionStateUtil.inspectAndInstrument(state, dropped);
        OkHttp3TransactionStateUtil.inspectAndInstrumentResponse(state, client3.newCall(dropped).execute());

        // OkHttp 2 takes the URL as a string.
        com.squareup.okhttp.OkHttpClient client2 = new com.squareup.okhttp.OkHttpClient();
        com.squareup.okhttp.Request kept2 = new com.squareup.okhttp.Request.Builder().url(web.url("/keep/2").toString()).build();
        state = new TransactionState();
        OkHttp2TransactionStateUtil.inspectAndInstrument(state, kept2);
        OkHttp2TransactionStateUtil.inspectAndInstrumentResponse(state, client2.newCall(kept2).execute());
        web.shutdown();

        // The queue returns a JSON array of JSON strings: the dropped call is missing, and the
        // OkHttp 3 call comes first.
        JsonWrapper transactions = JsonWrapper.parse(queue.get());
        assertEquals(2, transactions.length());
        JsonWrapper first = JsonWrapper.parse(transactions.optString(0));
        assertTrue(first.optString("url").endsWith("/keep/3"));
        assertEquals(200, first.optInt("response_statuscode"));
        // Header names are read back in lower case.
        assertEquals("application/json", first.child("response_header").optString("content-type"));
        assertTrue(JsonWrapper.parse(transactions.optString(1)).optString("url").endsWith("/keep/2"));
    }

    @Test
    public void library003LogsStampTheTimeOfDayAndAPauseBeforeAnyResumeRecordsNothing() throws Exception {
        // A pause with no earlier resume must not throw.
        UserStepTracker.getInstance().onPause(Robolectric.buildActivity(Activity.class).get());

        Calendar time = Calendar.getInstance();
        // Local time, matching the local format the step is expected to start with.
        time.set(2020, Calendar.JANUARY, 2, 3, 45, 6);
        StringBuilder step = new StringBuilder();
        new UserActionEvent().setType("resume").setActivity("A").setTime(time.getTimeInMillis()).appendTo(step);
        assertTrue(step.toString(), step.toString().startsWith("2020-01-02 03:45:06"));

        long before = System.currentTimeMillis();
        TextLog.log("stamped");
        long after = System.currentTimeMillis();
        String text = TextLog.getText();
        int end = text.lastIndexOf(": stamped");
        // The stamp is the text between the previous newline and ": stamped"; if there is no
        // newline, lastIndexOf gives -1 and the stamp starts at 0.
        String stamp = text.substring(text.lastIndexOf('\n', end) + 1, end);
        // Parsed with millisecond precision, so it must fall between the clock readings taken
        // around the call.
        long at = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault()).parse(stamp).getTime();
        assertTrue(stamp, at >= before && at <= after);
    }

    @Test
    public void theTransactionQueueTakesCallsFromSeveralThreadsWhileItIsRead() throws Exception {
        AgentConfiguration configuration = new AgentConfiguration();
        configuration.setTransactionLimit(5);
        final TransactionQueue queue = TransactionQueue.getInstance();
        queue.start(configuration);
        final List<Throwable> failures = java.util.Collections.synchronizedList(new ArrayList<Throwable>());
        Thread[] callers = new Thread[4];
        // Four threads each enqueue 20000 calls under a limit of 5, while this thread reads 2000
        // times and clears on every 50th read, 40 clears in all.
        for (int i = 0; i < callers.length; i++) {
            callers[i] = new Thread(() -> {
                try {
                    for (int j = 0; j < 20000; j++) {
                        queue.enqueue(new Transaction("http://host/" + j, "GET", 200, 0, 0, null, null, null, 0, null, null,
                                new HashMap<String, String>(), new HashMap<String, String>(), new HashMap<String, String>()));
                    }
                } catch (Throwable t) {
                    // Failures from any thread are collected, because exceptions thrown on those
                    // threads would not fail the test.
                    failures.add(t);
                }
            });
            callers[i].start();
        }
        try {
            for (int j = 0; j < 2000; j++) {
                queue.get();
                if (j % 50 == 0) {
                    queue.clear();
                }
            }
        } catch (Throwable t) {
            failures.add(t);
        }
        // All callers finish before the check, so none of their failures are missed.
        for (Thread caller : callers) {
            caller.join();
        }
        assertTrue(failures.toString(), failures.isEmpty());
    }

    @Test
    public void pluginsOnTheDisabledListOrFailingVerificationAreRefused() {
        PlatformConfiguration configuration = new PlatformConfiguration(RuntimeEnvironment.getApplication(), "key", 0,
                new com.bugtags.library.BugtagsOptions.Builder().build());
        PluginRegistry registry = new PluginRegistry();
        // The registry is started before plugins are registered.
        registry.onStart(configuration);
        RecordingPlugin disabled = new RecordingPlugin("disabled.plugin");
        RecordingPlugin other = new RecordingPlugin("other.plugin");
        // The disabled list is set before registration, so it applies to the first attempt.
        registry.updateDisabledPlugins(JsonWrapper.parse("[\"disabled.plugin\"]"));

        // Both plugins are refused, the listed one and the unlisted one, and the log line reaches
        // neither.
        assertFalse(registry.registerPlugin(disabled));
        assertFalse(registry.registerPlugin(other));
        registry.onLog(new TextLogger(1), "a line");
        assertTrue(disabled.events.isEmpty());
        assertTrue(other.events.isEmpty());
        // Unregistering a refused plugin still calls its onStop, which is recorded first.
        registry.unregisterPlugin(other);
        assertEquals("stop", other.events.get(0));
    }

    /**
     * Records "start", "stop" and each message received, in order of arrival.
     */
    private static class RecordingPlugin implements IPlugin {
        final String id;
        final List<String> events = new ArrayList<String>();

        RecordingPlugin(String id) {
            this.id = id;
        }

        @Override
        public String pluginIdentifier() {
            return id;
        }

        @Override
        public void onStart(Context context, Map<String, ?> params) {
            events.add("start");
        }

        @Override
        public void onStop() {
            events.add("stop");
        }

        @Override
        public void onReceiveBugtagsMessage(int type, String message) {
            events.add(message);
        }
    }
}
