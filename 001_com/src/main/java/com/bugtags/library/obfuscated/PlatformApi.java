package com.bugtags.library.obfuscated;

import android.view.View;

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

    void setInvocationEventMode(int event);

    int currentInvocationEvent();

    /**
     * Sets the callback run when an issue is created.
     */
    void setIssueCreateCallback(PlatformCallback callback);

    /**
     * Sets the callback run when an issue has been sent.
     */
    void setIssueSentCallback(PlatformCallback callback);

    void setUploadDataOnlyViaWiFi(boolean enabled);

    void onResume(Activity activity);

    void onPause(Activity activity);

    void onResume(Fragment fragment);

    void onPause(Fragment fragment);

    void onDispatchTouchEvent(Activity activity, MotionEvent event);

    void onDispatchKeyEvent(Activity activity, KeyEvent event);

    void onDrawFrame(GL10 gl);

    boolean isNetworkAvailable();

    void flushUploads();

    void refreshLocation();

    boolean registerPlugin(IPlugin plugin);

    void unregisterPlugin(IPlugin plugin);

    BugtagsRemoteConfig getRemoteConfig();

    void sync(boolean clean);

    /**
     * True when the user must sign in before reporting.
     */
    boolean isSignInRequired();

    boolean isEnableUserSignIn();

    void recordViewTap(View view);

    void submitIssue(Issue issue);

    /**
     * Builds a report issue and hands it to the hook.
     */
    void createReportIssue(RequestHook hook);

    void clearAllLogs();

    void fetchRemoteConfig(NetworkResponse.ResultCallback<JsonWrapper> successListener, NetworkResponse.ErrorCallback errorListener);

    void fetchDefaultRemoteConfig();

    /**
     * Fetches the project members again.
     */
    void fetchMembers();

    /**
     * Forgets the signed-in user.
     */
    void resetUserState();
}
