package com.bugtags.library.obfuscated;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;

import io.bugtags.platform.BugtagsRemoteConfig;
import io.bugtags.platform.IPlugin;
import io.bugtags.platform.PlatformCallback;

import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

/**
 * Reached through CoreService.getAgent(); NULL_AGENT answers instead until an agent is set and
 * started.
 */
public interface PlatformApi {

    /**
     * CoreService.getAgent() checks this and returns NULL_AGENT while it is false.
     */
    boolean isStarted();

    void invoke();

    void sendFeedback(String text, InputStream screenshot);

    void sendException(Throwable exception);

    void log(String text);

    void addUserStep(String text);

    void setUserData(String key, String value);

    void removeUserData(String key);

    void removeAllUserData();

    void setTrackingConsoleLog(boolean enabled);

    void setTrackingCrashes(boolean enabled);

    void setTrackingUserSteps(boolean enabled);

    void setInvocationEvent(int event);

    int currentInvocationEvent();

    void registerCallback(PlatformCallback callback);

    void unregisterCallback(PlatformCallback callback);

    void setUploadDataOnlyViaWiFi(boolean enabled);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onResume(Fragment fragment);

    void onPause(Fragment fragment);

    void onDispatchTouchEvent(Activity activity, MotionEvent event);

    void onDispatchKeyEvent(Activity activity, KeyEvent event);

    void onDrawFrame(GL10 gl);

    boolean isUploadAllowed();

    void flushUploads();

    void releaseResources();

    boolean registerPlugin(IPlugin plugin);

    void unregisterPlugin(IPlugin plugin);

    BugtagsRemoteConfig getRemoteConfig();

    void sync(boolean doAuthorize);
}
