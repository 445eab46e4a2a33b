/*
 * Tests the library's on-screen entry points and delivery paths: the floating button and its menu,
 * shake detection, report screen launch, GL frame capture, log clearing, offline issue sending and
 * system screenshot detection. start() runs a fresh tracker server whose init data has anon set to
 * 1, and points the library at it. install() starts the library with an invocation event number,
 * waits until the SDK version is known and the server has seen an init request, resumes a plain
 * activity and runs the pending service commands. The resulting ServiceController is kept in a
 * field that window() and fabButton() read, so those helpers work only after install(). Agent
 * settings changed later take effect on screen only after runServiceCommands() runs again.
 */
package com.bugtags.library.obfuscated;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.bugtags.library.BugtagsActivity;
import com.bugtags.library.BugtagsOptions;
import com.bugtags.library.BugtagsService;
import com.bugtags.library.Tracker;
import com.bugtags.library.fab.FloatingActionMenu;
import com.bugtags.stub.TrackerServer;

import io.bugtags.ui.R;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Proxy;
import java.nio.IntBuffer;
import java.time.Duration;

import javax.microedition.khronos.opengles.GL10;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowSensor;

@RunWith(RobolectricTestRunner.class)
public class FabTest {
    private TrackerServer server;
    private Application app;
    private ServiceController<BugtagsService> service;

    @Before
    public void start() throws Exception {
        server = Tracker.start();
        // Changed before any install, so the init answer each test receives already carries it.
        server.initData().getJSONObject("settings").put("anon", 1);
        BugtagsCore.serverConfig = new ApiHost(server.getHost(), "local");
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void stop() {
        server.stop();
    }

    /** Starts the library, then resumes an activity of the host app. */
    private Activity install(int event, BugtagsOptions options) throws Exception {
        BugtagsCore.install(app, "app-key", event, options);
        // Both conditions are needed: the activity is built only once init has reached the server
        // and the SDK version is set.
        Tracker.await(() -> GlobalConfig.getSdkVersion() != null && server.requestCount("/api/stat/init") > 0);
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // Stores the controller for window() and fabButton().
        runServiceCommands();
        return activity;
    }

    private void runServiceCommands() {
        // Hands the current controller back in, and keeps whatever Tracker returns as the one to
        // use from now on.
        service = Tracker.runServiceCommands(app, service);
    }

    private View window(Class<?> type) {
        return Tracker.window(service, type);
    }

    private View fabButton() {
        return Tracker.fabButton(service);
    }

    @Test
    public void bubbleModeShowsTheButtonAndNoneHidesIt() throws Exception {
        install(2, new BugtagsOptions.Builder().build());
        // Event 2 shows the button's container, laid out as an application overlay window.
        assertEquals(View.VISIBLE, ((View) fabButton().getParent()).getVisibility());
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY,
                ((WindowManager.LayoutParams) ((View) fabButton().getParent()).getLayoutParams()).type);

        // Mode 0 hides the container only after the service commands run again.
        CoreService.getAgent().setInvocationEventMode(0);
        runServiceCommands();
        assertEquals(View.GONE, ((View) fabButton().getParent()).getVisibility());

        // Destroying the service removes the menu window entirely, not just its visibility.
        service.destroy();
        assertNull(window(FloatingActionMenu.class));
    }

    @Test
    public void shakeModeShowsTheMenuOnAShake() throws Exception {
        // The accelerometer must exist before install, so the listener check below has a sensor to
        // bind to.
        SensorManager sensors = (SensorManager) app.getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        install(1, new BugtagsOptions.Builder().build());
        assertTrue(shadowOf(sensors).getListeners().size() > 0);

        // Five readings of 20 on every axis; timestamps are in nanoseconds, so i * 100000000
        // spaces them 100 ms apart (0, 100, 200, 300, 400 ms).
        for (int i = 0; i < 5; i++) {
            shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[]{20, 20, 20}).setTimestamp(i * 100000000L).build());
        }
        // The menu is shown by posted work, which runs only when the main looper is idled.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.VISIBLE, ((View) fabButton().getParent()).getVisibility());
        assertEquals(View.VISIBLE, window(FloatingActionMenu.class).getVisibility());
    }

    @Test
    public void theReportItemCapturesTheCurrentActivityAndOpensTheReportScreen() throws Exception {
        Activity activity = install(2, new BugtagsOptions.Builder().build());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the button settles at its edge
        ((FloatingActionMenu) window(FloatingActionMenu.class)).getMenuItem(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        Intent report = shadowOf(activity).getNextStartedActivity();
        assertEquals(BugtagsActivity.class.getName(), report.getComponent().getClassName());
        // Expected extras: type 100 and the path of a non-empty screenshot file.
        assertEquals(100, report.getIntExtra("type", 0));
        assertTrue(new File(report.getStringExtra("file_path")).length() > 0);

        // Opened again before the submit menu swaps in, the menu still gets it.
        Tracker.tapFab(service);
        // 400 ms of looper time, enough for the menu to reopen but checked before the submit menu
        // would swap in.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        ImageView first = (ImageView) ((FloatingActionMenu) window(FloatingActionMenu.class)).getMenuItem(0);
        // The first item now shows the tick drawable.
        assertEquals(R.drawable.btg_btn_tick, shadowOf(first.getDrawable()).getCreatedFromResId());
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void invokeOpensTheReportWithTheNextGlFrame() throws Exception {
        // Event 0 shows no button, so the report is reached only through invoke().
        Activity activity = install(0, new BugtagsOptions.Builder().build());
        // Fills the IntBuffer passed to glReadPixels, its seventh argument, with one repeated
        // pixel value; every other GL call does nothing.
        GL10 gl = (GL10) Proxy.newProxyInstance(GL10.class.getClassLoader(), new Class[]{GL10.class}, (proxy, method, args) -> {
            if (method.getName().equals("glReadPixels")) {
                IntBuffer pixels = (IntBuffer) args[6];
                while (pixels.hasRemaining()) {
                    pixels.put(0xff0000ff);
                }
            }
            return null;
        });
        // A frame drawn before invoke() must not produce a report; the capture waits for the next
        // frame.
        CoreService.getAgent().onDrawFrame(gl);
        CoreService.getAgent().invoke();
        runServiceCommands();
        assertNull(shadowOf(activity).peekNextStartedActivity());

        // The frame after invoke() supplies the pixels; idling runs the posted launch, and the
        // decoded first pixel must be strongly red and barely blue.
        CoreService.getAgent().onDrawFrame(gl);
        shadowOf(Looper.getMainLooper()).idle();
        Intent report = shadowOf(activity).getNextStartedActivity();
        int pixel = BitmapFactory.decodeFile(report.getStringExtra("file_path")).getPixel(0, 0);
        assertTrue(Color.red(pixel) > 200 && Color.blue(pixel) < 50);

        // Once the GL surface stops drawing, a capture is taken from the views.
        Thread.sleep(1100);
        final String[] captured = new String[1];
        // The assertion right after relies on the callback having run before capture() returns.
        ScreenshotCapture.capture(activity, path -> captured[0] = path);
        assertNotNull(captured[0]);
    }

    @Test
    public void aLongPressThenConfirmClearsTheLogs() throws Exception {
        // logcat has printed nothing yet when the log is restarted.
        File logcat = new File(System.getenv("LOGCAT_FILE"));
        // Reads the path from the LOGCAT_FILE environment variable, which must be set: a null
        // value makes new File throw before the test starts.
        IoUtils.write("", logcat.getPath());
        try {
            install(2, new BugtagsOptions.Builder().build());
            // A library log line written before the clear; the empty btg_log checked later shows
            // it was dropped.
            CoreService.getAgent().log("an old line");
            ((FloatingActionMenu) window(FloatingActionMenu.class)).getMenuItem(0).performLongClick();
            // The long press opens a confirmation dialog; its positive button performs the clear
            // once the looper is idled.
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();

            // Two logcat lines written after the clear; console_log must hold them from "first"
            // through "second".
            IoUtils.write("12-13 10:00:00.000 I/host(  1): first\n12-13 10:00:00.001 I/host(  1): second\n", logcat.getPath());
            CoreService.getAgent().sendFeedback("after restart", null);
            Tracker.await(() -> server.issues().size() == 1);
            JSONObject log = server.issues().get(0).getJSONObject("log");
            assertEquals("", log.getString("btg_log"));
            assertTrue(log.getString("console_log").contains("first\n12-13 10:00:00.001 I/host(  1): second"));
        } finally {
            // Removes the file even when an assertion fails.
            logcat.delete();
        }
    }

    @Test
    public void aConnectivityBroadcastSendsTheIssuesKeptOffline() throws Exception {
        install(0, new BugtagsOptions.Builder().build());
        ConnectivityManager connectivity = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        android.net.NetworkInfo online = connectivity.getActiveNetworkInfo();
        // With no active network the feedback is kept, and after 300 ms the server must still have
        // nothing.
        shadowOf(connectivity).setActiveNetworkInfo(null);
        CoreService.getAgent().sendFeedback("kept offline", null);
        Thread.sleep(300);
        assertEquals(0, server.issues().size());

        // Restoring the network alone is not enough; the connectivity broadcast is what makes the
        // kept issue send.
        shadowOf(connectivity).setActiveNetworkInfo(online);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        Tracker.await(() -> server.issues().size() == 1);
        assertEquals("kept offline", server.issues().get(0).getString("des"));
    }

    @Test
    public void aNewSystemScreenshotOpensTheReportWithCapturePlus() throws Exception {
        // A three-byte file stands in for the screenshot, so its length can be matched in the
        // report.
        final File screenshot = new File(Environment.getExternalStorageDirectory(), "Screenshot_20261212.png");
        FileOutputStream out = new FileOutputStream(screenshot);
        out.write(new byte[]{9, 8, 7});
        out.close();
        // The fake provider is registered under the media authority and given its path before
        // install, so the library's media query finds it.
        Robolectric.setupContentProvider(FakeMediaStore.class, MediaStore.AUTHORITY);
        FakeMediaStore.latest = screenshot.getAbsolutePath();
        Activity activity = install(2, new BugtagsOptions.Builder().enableCapturePlus(true).build());

        // Announces a change to external images; idling and running the service commands let the
        // observer react.
        app.getContentResolver().notifyChange(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, null);
        shadowOf(Looper.getMainLooper()).idle();
        runServiceCommands();
        Tracker.await(() -> shadowOf(activity).peekNextStartedActivity() != null);
        Intent report = shadowOf(activity).getNextStartedActivity();
        // The reported file has the same three bytes as the screenshot.
        assertEquals(3, new File(report.getStringExtra("file_path")).length());
    }

    /**
     * Answers every query with one row: the latest path and the current time in seconds.
     * MatrixCursor.addRow throws unless the projection has exactly two columns. The other
     * operations change nothing.
     */
    public static class FakeMediaStore extends ContentProvider {
        /**
         * Static because Robolectric creates the provider instance; it must be set before a query
         * arrives.
         */
        static String latest;

        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            MatrixCursor cursor = new MatrixCursor(projection);
            cursor.addRow(new Object[]{latest, System.currentTimeMillis() / 1000});
            return cursor;
        }

        @Override
        public String getType(Uri uri) {
            return null;
        }

        @Override
        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        @Override
        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
