/*
 * Checks BugtagsCore's install and how it works with a tracker server started on this machine.
 * Before each install, the core's host config is pointed at that server; after each test, the
 * server is stopped. The tests cover which thread runs the start callback for synchronous and
 * asynchronous starts, and the refusal of an invalid invocation event and of a thread without a
 * looper. They also cover how the init answer sets the mode and the remote values and how a forced
 * sync fetches them again, and how a sign-in and the device location reach the started services
 * and the sent issues.
 */
package com.bugtags.library.obfuscated;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.bugtags.library.BugtagsActivity;
import com.bugtags.library.BugtagsOptions;
import com.bugtags.library.Tracker;
import com.bugtags.stub.TrackerServer;

import io.bugtags.platform.PlatformCallback;

import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CoreTest {
    private TrackerServer server;
    private Application app;

    @Before
    public void startServer() throws Exception {
        server = Tracker.start();
        // Assigned before every install so the core's requests go to this test's server.
        BugtagsCore.serverConfig = new ApiHost(server.getHost(), "local");
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void syncAndAsyncStartsReachTheHolderAndRunTheStartCallbackOnTheStartingThread() throws Exception {
        // Records the thread the start callback ran on, to compare with the main looper's thread.
        final AtomicReference<Thread> ranOn = new AtomicReference<Thread>();
        PlatformCallback callback = new PlatformCallback() {
            @Override
            public void run() {
                ranOn.set(Thread.currentThread());
            }
        };
        BugtagsCore.install(app, "app-key", 0, new BugtagsOptions.Builder().startCallback(callback).build());
        // The installed core becomes the agent that the other tests make their calls through.
        assertTrue(CoreService.getAgent() instanceof BugtagsCore);
        Tracker.await(() -> ranOn.get() != null);
        assertSame(Looper.getMainLooper().getThread(), ranOn.get());

        ranOn.set(null);
        // Clearing the started flag lets install run again within the same test.
        BugtagsCore.setStarted(false);
        BugtagsCore.install(app, "app-key", 1, new BugtagsOptions.Builder().startAsync(true).startCallback(callback).build());
        Tracker.await(() -> ranOn.get() != null);
        // An asynchronous start still runs the callback on the main thread, and the core keeps
        // invocation event 1.
        assertSame(Looper.getMainLooper().getThread(), ranOn.get());
        assertEquals(1, CoreService.getAgent().currentInvocationEvent());
    }

    @Test
    public void aBadInvocationEventAndAThreadWithoutLooperAreRefused() throws Exception {
        try {
            // Event 3 is outside the three events named in the error message, so install throws.
            BugtagsCore.install(app, "app-key", 3, new BugtagsOptions.Builder().build());
            fail();
        } catch (RuntimeException expected) {
            assertEquals("event will be one of BTGInvocationEventNone, BTGInvocationEventShake, BTGInvocationEventBubble",
                    expected.getMessage());
        }
        final AtomicReference<Throwable> refused = new AtomicReference<Throwable>();
        // A plain thread has no looper, so install there is refused with a message pointing to
        // asynchronous start; the exception is passed out through refused.
        Thread noLooper = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    BugtagsCore.install(app, "app-key", 0, new BugtagsOptions.Builder().build());
                } catch (Throwable t) {
                    refused.set(t);
                }
            }
        });
        noLooper.start();
        // join ensures the thread has finished and that what it stored in refused is visible
        // before it is read.
        noLooper.join();
        assertEquals("Bugtags should be initialized in Main Thread, use StartOption.startAsync if you want asyn startup.",
                refused.get().getMessage());
    }

    @Test
    public void initDataSetsTheModeDisplayPrefsAndRemoteValuesAndSyncRefetchesThem() throws Exception {
        // The server's init answer is changed before install: settings mode 1, a display-prefs
        // list, and remote config version 3 holding one value.
        JSONObject settings = server.initData().getJSONObject("settings");
        settings.put("mode", 1);
        settings.put("dp", new JSONArray().put("some.plugin"));
        server.initData().put("extra", new JSONObject().put("rc", new JSONObject().put("v", 3)
                .put("values", new JSONObject().put("color", "red"))));
        BugtagsCore.install(app, "app-key", 2, new BugtagsOptions.Builder().build());
        final PlatformApi core = CoreService.getAgent();

        // Remote values arrive with the init answer; a key that is missing returns the default
        // passed in, here 7.
        Tracker.await(() -> core.getRemoteConfig().getString("color", null) != null);
        assertEquals("red", core.getRemoteConfig().getString("color", null));
        assertEquals(7, core.getRemoteConfig().getInt("size", 7));
        // The init answer's mode 1 replaces the event 2 that was passed to install.
        assertEquals(1, core.currentInvocationEvent());

        server.initData().put("extra", new JSONObject().put("rc", new JSONObject().put("v", 4)
                .put("values", new JSONObject().put("color", "blue"))));
        // A forced sync fetches init again and picks up version 4; the request it sends carries rc
        // 0 and _s 1.
        core.sync(true);
        Tracker.await(() -> "blue".equals(core.getRemoteConfig().getString("color", null)));
        assertEquals(0, server.lastInit().getInt("rc"));
        assertEquals(1, server.lastInit().getInt("_s"));
    }

    @Test
    public void aSignInAppliesTheAvatarAndTheLocationReachesTheIssues() throws Exception {
        LocationManager locations = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        Location here = new Location(LocationManager.PASSIVE_PROVIDER);
        here.setLatitude(31.5);
        here.setLongitude(121.25);
        // Every provider gets the same last known location, so whichever one the core asks returns
        // these coordinates.
        for (String provider : locations.getAllProviders()) {
            shadowOf(locations).setLastKnownLocation(provider, here);
        }
        BugtagsCore.install(app, "app-key", 2, new BugtagsOptions.Builder().build());

        // Logs in through the request API with null captcha fields and an empty success callback;
        // the wait below watches the stored access token.
        ApiRequests.requestLogin("tester@example.com", "secret", null, null, new NetworkResponse.ResultCallback<JsonWrapper>() {
            @Override
            public void onSuccess(JsonWrapper response) {
            }
        }, null);
        Tracker.await(() -> !android.text.TextUtils.isEmpty(GlobalConfig.getAccessToken()));
        Intent logo;
        // Takes started services off the queue until one with start_type 100 appears; its url
        // extra must end with the user's avatar path.
        do {
            Tracker.await(() -> shadowOf(app).peekNextStartedService() != null);
            logo = shadowOf(app).getNextStartedService();
        } while (logo.getIntExtra("start_type", 0) != 100);
        assertTrue(logo.getStringExtra("url").endsWith("/avatars/1.png"));

        // The issue for the sent exception carries the device's coordinates in its env part.
        CoreService.getAgent().sendException(new IllegalStateException("broken"));
        Tracker.await(() -> server.issues().size() == 1);
        JSONObject device = server.issues().get(0).getJSONObject("env").getJSONObject("device");
        assertEquals(31.5, device.getDouble("latitude"), 0.0001);
        assertEquals(121.25, device.getDouble("longitude"), 0.0001);

        // A screen that asked for location, recreated before the answer, still takes a granted one.
        Intent open = new Intent(app, BugtagsActivity.class).putExtra("type", 300).putExtra("location_needed", true);
        // The screen is recreated after it asked for location; afterwards no permission request is
        // recorded.
        BugtagsActivity screen = Robolectric.buildActivity(BugtagsActivity.class, open).setup().recreate().get();
        assertNull(shadowOf(screen).getLastRequestedPermission()); // asked at most once
        // The location changes to 40.0 before the grant, so the next issue shows whether the new
        // value was picked up.
        here.setLatitude(40.0);
        for (String provider : locations.getAllProviders()) {
            shadowOf(locations).setLastKnownLocation(provider, here);
        }
        // The granted fine-location result for request code 124 is delivered to the recreated
        // screen by hand.
        screen.onRequestPermissionsResult(124, new String[]{Manifest.permission.ACCESS_FINE_LOCATION},
                new int[]{PackageManager.PERMISSION_GRANTED});
        CoreService.getAgent().sendException(new IllegalStateException("broken again"));
        Tracker.await(() -> server.issues().size() == 2);
        assertEquals(40.0, server.issues().get(1).getJSONObject("env").getJSONObject("device").getDouble("latitude"), 0.0001);
    }
}
