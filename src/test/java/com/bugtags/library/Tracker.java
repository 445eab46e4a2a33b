package com.bugtags.library;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;

import com.bugtags.library.obfuscated.ApiHost;
import com.bugtags.library.obfuscated.ApiServer;
import com.bugtags.stub.TrackerServer;

import java.time.Duration;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

/**
 * Test helpers: the stand-in tracker on this machine, waiting for work that ends on the main
 * looper, and the floating button's service.
 */
public final class Tracker {

    /**
     * The keystore path comes from a system property. Points ApiServer at this tracker before
     * returning it.
     */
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
        // The limit is 10000 ms of wall time; each round adds 20 ms of looper time and a 20 ms
        // sleep, about 250 rounds at most.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            // Checked before each step, so a condition that never holds fails the test instead of
            // looping.
            assertTrue("timed out", System.currentTimeMillis() < end);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
    }

    /** Hands the started-service intents to the service, as the system does; returns the service. */
    public static ServiceController<BugtagsService> runServiceCommands(Application app, ServiceController<BugtagsService> service) {
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            // The first intent creates the service; later intents reuse that instance, as a
            // running service gets each new start command.
            if (service == null) {
                service = Robolectric.buildService(BugtagsService.class, intent).create();
            }
            // Passes 0 as the flags and 0 as the start id to startCommand.
            service.withIntent(intent).startCommand(0, 0);
        }
        // Runs the work the commands posted before the caller looks at the windows.
        shadowOf(Looper.getMainLooper()).idle();
        return service;
    }

    /** The service's window of the given type, or null. */
    public static View window(ServiceController<BugtagsService> service, Class<?> type) {
        // Robolectric's window manager shadow lists every view the service added as a window.
        ShadowWindowManagerImpl windows = Shadow.extract(service.get().getSystemService(Context.WINDOW_SERVICE));
        for (View view : windows.getViews()) {
            if (type.isInstance(view)) {
                return view;
            }
        }
        return null;
    }

    /** The floating button in the service's windows, or null. */
    public static View fabButton(ServiceController<BugtagsService> service) {
        // The button's window is taken to be the first RelativeLayout among the service's windows.
        View button = window(service, android.widget.RelativeLayout.class);
        return button == null ? null : button.findViewById(io.bugtags.ui.R.id.fabButton);
    }

    /** Taps the floating button the way a finger does; its window takes taps as touches. */
    public static void tapFab(ServiceController<BugtagsService> service) {
        // Touches go to the button's parent window, at (1, 1), down and up at the same moment.
        View button = (View) fabButton(service).getParent();
        long now = SystemClock.uptimeMillis();
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 1, 1, 0));
        button.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_UP, 1, 1, 0));
    }
}
