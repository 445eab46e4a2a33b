/*
 * Drives the library's bug-report screens end to end under Robolectric, against a tracker server
 * started on this machine. Before each test, setup starts the server, points the core at it,
 * installs the core, waits for its first init request and marks the guide as already shown; after
 * each test, teardown stops the server. Helpers open the report activity with a type and an
 * optional screenshot path, advance the paused main looper in 20 ms frames, send presses and
 * clicks, find views on the top fragment, and draw a screen to check that it shows content. Each
 * test then checks what reached the server, the preferences or the screen.
 */
package com.bugtags.library;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.bugtags.library.obfuscated.ApiHost;
import com.bugtags.library.obfuscated.BugtagsCore;
import com.bugtags.library.obfuscated.CoreService;
import com.bugtags.library.obfuscated.GlobalConfig;
import com.bugtags.library.obfuscated.UserCache;
import com.bugtags.library.fab.FloatingActionMenu;
import com.bugtags.library.utils.PreferenceUtils;
import com.bugtags.stub.TrackerServer;

import io.bugtags.ui.R;
import io.bugtags.ui.view.HorizontalListView;
import io.bugtags.ui.view.tag.TagCloudView;

import java.io.File;
import java.time.Duration;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * Native graphics mode makes View.draw produce real pixels, which assertShows depends on.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreensTest {
    /**
     * A new server is created for each test by start and stopped by stop; tests read the requests
     * and issues it recorded.
     */
    private TrackerServer server;
    private Application app;

    @Before
    public void start() throws Exception {
        // Tracker.start also points ApiServer at this server, so the screens' own requests reach
        // it too.
        server = Tracker.start();
        server.addUser("dev@example.com", "secret");
        app = RuntimeEnvironment.getApplication();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The tags' ripples animate forever: frames run only when the clock moves.
        ShadowChoreographer.setPaused(true);
        // This is set before install so that the requests the core makes during install already go
        // to this server.
        BugtagsCore.serverConfig = new ApiHost(server.getHost(), "local");
        BugtagsCore.install(app, "app-key", 0, new BugtagsOptions.Builder().build());
        // Waiting for the init request means no test starts while the core is still starting up.
        Tracker.await(() -> server.requestCount("/api/stat/init") > 0);
        // With the guide flag set, screens open without the guide; the guide test writes false
        // again so the guide appears.
        PreferenceUtils.getUserInfoEditor(app).putBoolean("x-com.bugtags.library-guide_shown", true).commit();
    }

    @After
    public void stop() {
        server.stop();
    }

    /**
     * Takes the activity through its full lifecycle with the given type (the tests use 100 for the
     * screenshot screen and 300 for sign-in), then runs one frame so posted work is done before
     * the caller looks at views.
     */
    private BugtagsActivity open(int type, File screenshot) {
        Intent intent = new Intent(app, BugtagsActivity.class).putExtra("type", type);
        // Sign-in screens pass null, and then no file_path extra is sent.
        if (screenshot != null) {
            intent.putExtra("file_path", screenshot.getAbsolutePath());
        }
        ActivityController<BugtagsActivity> controller = Robolectric.buildActivity(BugtagsActivity.class, intent).setup();
        frame();
        return controller.get();
    }

    /**
     * The choreographer is paused, so frames and delayed posts run only when the looper clock
     * moves; this moves it by 20 ms and runs whatever came due.
     */
    private static void frame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
    }

    /** Signs in through the sign-in screen. */
    private BugtagsActivity signIn(String password) throws Exception {
        // Callers wait on isFinishing, because the screen finishes only after the server's answer
        // has been handled.
        BugtagsActivity activity = open(300, null);
        ((EditText) activity.findViewById(R.id.usernameText)).setText("dev@example.com");
        ((EditText) activity.findViewById(R.id.passwordText)).setText(password);
        click(activity, R.id.finishButton);
        return activity;
    }

    /**
     * Writes a 40 by 60 single-colour PNG to the cache directory; the guide test later checks that
     * discarding the report deletes this file.
     */
    private File screenshot() throws Exception {
        File file = new File(app.getCacheDir(), "shot.png");
        FileOutputStream out = new FileOutputStream(file);
        Bitmap bitmap = Bitmap.createBitmap(40, 60, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(0xff3366cc);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
        return file;
    }

    /**
     * Keeps the touch down for millis of looper time before the up event, whose event time is now
     * plus millis; the tests use 50 ms for a tap and 1400 ms for a long press.
     */
    private static void press(View view, int x, int y, long millis) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + millis, MotionEvent.ACTION_UP, x, y, 0));
        frame();
    }

    /**
     * performClick skips the touch path; the frame afterwards lets the work posted by the click
     * run.
     */
    private static void click(BugtagsActivity activity, int id) {
        activity.findViewById(id).performClick();
        frame();
    }

    /** The view with the id on the screen's top fragment: hidden fragments' views are gone. */
    private static View shown(BugtagsActivity activity, int id) {
        // The search starts at the activity's decor view, so views in dialog windows are never
        // found here.
        return find(activity.getWindow().getDecorView(), id);
    }

    /**
     * A depth-first search that skips each GONE subtree whole, so a view that is only INVISIBLE
     * can still be found. It returns null when no view outside a GONE subtree has the id.
     */
    private static View find(View view, int id) {
        if (view.getVisibility() == View.GONE) {
            return null;
        }
        if (view.getId() == id) {
            return view;
        }
        if (view instanceof android.view.ViewGroup) {
            android.view.ViewGroup group = (android.view.ViewGroup) view;
            // Children are walked last to first, so when fragments are stacked in one container,
            // the one added last wins.
            for (int i = group.getChildCount() - 1; i >= 0; i--) {
                View found = find(group.getChildAt(i), id);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Draws the screen (native graphics) to see that it shows something. */
    private static void assertShows(BugtagsActivity activity) {
        // The decor view must already be laid out; a zero width or height makes createBitmap
        // throw.
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        java.util.HashSet<Integer> colours = new java.util.HashSet<Integer>();
        // Sampling every fourth pixel in each direction keeps the check cheap; if every sample has
        // the same colour, nothing was drawn over the background.
        for (int y = 0; y < bitmap.getHeight(); y += 4) {
            for (int x = 0; x < bitmap.getWidth(); x += 4) {
                colours.add(bitmap.getPixel(x, y));
            }
        }
        assertTrue(colours.size() > 1);
    }

    @Test
    public void aTapAddsATagThatTheEditorFillsALongPressEditsItAndTheButtonsTickSendsItWithTheIssue() throws Exception {
        // Signs in first, then clears the members cache so the wait further down sees the screen
        // fetch the members again.
        Tracker.await(signIn("secret")::isFinishing);
        UserCache.getInstance().setMembersInfo(null);
        // Invocation event 2 is set before the host screen and the service start; under it the
        // test expects the floating menu window to appear.
        CoreService.getAgent().setInvocationEventMode(2);
        // A plain host activity showing some text gives the capture a screen with content; the
        // report screen is the next activity this host starts.
        android.app.Activity host = Robolectric.buildActivity(android.app.Activity.class).setup().get();
        TextView screen = new TextView(host);
        screen.setText("Total: 12");
        host.setContentView(screen);
        frame();
        // Passing null builds the service from the first queued intent and then delivers every
        // queued command to it.
        ServiceController<BugtagsService> service = Tracker.runServiceCommands(app, null);
        ((FloatingActionMenu) Tracker.window(service, FloatingActionMenu.class)).getMenuItem(0).performClick();
        frame();
        // The report screen is built from the intent that the menu item started, so it gets the
        // extras the menu put there.
        BugtagsActivity activity = Robolectric.buildActivity(BugtagsActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        assertNotNull(((ImageView) shown(activity, R.id.capturedImage)).getDrawable());
        // The test waits until the captured image reaches full alpha, so drawing does not happen
        // halfway through its fade.
        Tracker.await(() -> shown(activity, R.id.capturedImage).getAlpha() == 1f);
        Tracker.await(() -> UserCache.getInstance().getMembersInfo() != null);
        TagCloudView cloud = (TagCloudView) shown(activity, R.id.tagCloudView);
        assertShows(activity);
        // A 50 ms press at (120, 200) adds a tag there and opens the editor that the following
        // lines fill in.
        press(cloud, 120, 200, 50);
        assertShows(activity);

        ((EditText) shown(activity, R.id.desText)).setText("wrong total");
        shown(activity, R.id.typeView).performClick();
        shown(activity, R.id.priorityView).performClick();
        ((android.view.ViewGroup) shown(activity, R.id.pickerLayout)).getChildAt(3).performClick();
        shown(activity, R.id.assigneeView).performClick();
        HorizontalListView assignees = (HorizontalListView) shown(activity, R.id.assigneeListView);
        // Picks the first member in the list; the tag sent later carries assignee "1".
        assignees.performItemClick(null, 0, 0);
        shown(activity, R.id.finishButton).performClick();
        frame();
        // Finishing the editor leaves exactly one tag in the cloud.
        assertEquals(1, cloud.getTagViews().size());

        View added = cloud.getTagViews().get(0);
        // The new tag must be laid out before a point inside it can be pressed.
        Tracker.await(() -> added.getWidth() > 0);
        // A 1400 ms press 2 px inside the tag's top-left corner long-presses it and shows a
        // dialog; its positive button reopens the editor.
        press(cloud, added.getLeft() + 2, added.getTop() + 2, 1400);
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Tracker.await(() -> shown(activity, R.id.desText) != null);
        ((EditText) shown(activity, R.id.desText)).setText("wrong total again");
        shown(activity, R.id.finishButton).performClick();
        frame();

        // The tag's dialog hides the button while it shows; closing it brings the button back.
        press(cloud, added.getLeft() + 2, added.getTop() + 2, 1400);
        // This time the negative button closes the dialog without editing.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        frame();
        // Passes the service intents queued while the dialog was open and closed to the same
        // service instance.
        Tracker.runServiceCommands(app, service);
        assertEquals(View.VISIBLE, ((View) Tracker.fabButton(service).getParent()).getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the button settles at its edge
        // Tapping the button opens the floating menu window that is checked next.
        Tracker.tapFab(service);
        frame();
        assertEquals(View.VISIBLE, Tracker.window(service, FloatingActionMenu.class).getVisibility());
        ((FloatingActionMenu) Tracker.window(service, FloatingActionMenu.class)).getMenuItem(0).performClick();
        // The menu item now sends the issue; the description stored with the tag comes from the
        // second edit.
        Tracker.await(() -> server.issues().size() == 1);
        // Reads the first tag from the issue's image part, as the server stored it.
        JSONObject tag = server.issues().get(0).getJSONObject("image").getJSONArray("tags").getJSONObject(0);
        assertEquals("wrong total again", tag.getString("des"));
        assertEquals(2, tag.getInt("type"));
        assertEquals(3, tag.getInt("priority"));
        assertEquals("1", tag.getString("assignee"));
        // Sending the issue also finishes the report screen.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void theGuideShowsOnceAndBackAsksBeforeDiscardingTheScreenshot() throws Exception {
        // Setting the guide flag back to false makes this screen show the guide, which its OK
        // button dismisses.
        PreferenceUtils.getUserInfoEditor(app).putBoolean("x-com.bugtags.library-guide_shown", false).commit();
        File shot = screenshot();
        // Type 100 opens the screenshot screen on the file written above.
        BugtagsActivity activity = open(100, shot);
        assertShows(activity);
        shown(activity, R.id.okButton).performClick();
        frame();
        // Once OK is pressed, the button is gone or inside a GONE subtree, so shown returns null.
        assertEquals(null, shown(activity, R.id.okButton));

        // Pressing Back asks for confirmation first; answering with the negative button keeps the
        // screen open.
        activity.onBackPressed();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        frame();
        assertFalse(activity.isFinishing());

        // Answering with the positive button finishes the screen, deletes the screenshot file and
        // sends nothing to the server.
        activity.onBackPressed();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        frame();
        assertTrue(activity.isFinishing());
        assertFalse(shot.exists());
        assertEquals(0, server.issues().size());
    }

    @Test
    public void signInRefusesEmptyFieldsShowsFailuresAsksForACaptchaAndKeepsTheTokenAndMembers() throws Exception {
        BugtagsActivity activity = open(300, null);
        assertShows(activity);
        // Empty fields are refused on the device with a toast, and no login request is sent.
        click(activity, R.id.finishButton);
        assertEquals(app.getString(R.string.btg_login_username_empty), ShadowToast.getTextOfLatestToast());
        assertEquals(0, server.requestCount("/api/passport/login"));

        ((EditText) activity.findViewById(R.id.usernameText)).setText("dev@example.com");
        ((EditText) activity.findViewById(R.id.passwordText)).setText("wrong");
        // A wrong password does reach the server, and the server's error text is shown as a toast.
        click(activity, R.id.finishButton);
        Tracker.await(() -> "wrong email or password".equals(ShadowToast.getTextOfLatestToast()));

        // While a captcha is required, the next attempt brings up the captcha view, and submitting
        // with the captcha left empty is refused on the device.
        server.setCaptchaRequired(true);
        click(activity, R.id.finishButton);
        Tracker.await(() -> activity.findViewById(R.id.captchaView).getVisibility() == View.VISIBLE);
        click(activity, R.id.finishButton);
        assertEquals(app.getString(R.string.btg_login_captcha_needed), ShadowToast.getTextOfLatestToast());
        // The requirement is lifted before the last attempt, so the server accepts the filled-in
        // captcha together with the right password.
        server.setCaptchaRequired(false);
        ((EditText) activity.findViewById(R.id.captchaText)).setText("1234");

        ((EditText) activity.findViewById(R.id.passwordText)).setText("secret");
        click(activity, R.id.finishButton);
        // A successful sign-in keeps the access token and loads the members list into the cache.
        Tracker.await(activity::isFinishing);
        assertFalse(GlobalConfig.getAccessToken().isEmpty());
        assertEquals("Alice", UserCache.getInstance().getMembersInfo().childAt(0).optString("nickname"));
    }

    @Test
    public void logoutClearsTheUser() throws Exception {
        Tracker.await(signIn("secret")::isFinishing);

        // An activity is started before the portal broadcast, which the test expects to bring up a
        // dialog.
        Robolectric.buildActivity(android.app.Activity.class).setup();
        app.sendBroadcast(new Intent(GlobalConfig.getPortalAction()));
        frame();
        // The first dialog's neutral button leads to a second dialog, whose positive button signs
        // the user out.
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        frame();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        frame();

        // Signing out empties both the token and the cached user info.
        assertTrue(GlobalConfig.getAccessToken().isEmpty());
        assertEquals(0, UserCache.getInstance().getUserInfo().length());
    }

    @Test
    public void theQuickSignInScreenListsKnownUsers() throws Exception {
        Tracker.await(signIn("secret")::isFinishing);

        // After a sign-in, a new sign-in screen offers quick sign-in, and choosing it fills in the
        // known username.
        BugtagsActivity again = open(300, null);
        assertEquals(View.VISIBLE, again.findViewById(R.id.quickSignIn).getVisibility());
        click(again, R.id.quickSignIn);
        TextView name = (TextView) shown(again, R.id.usernameText);
        assertEquals("dev@example.com", name.getText().toString());
        assertShows(again);
    }
}
