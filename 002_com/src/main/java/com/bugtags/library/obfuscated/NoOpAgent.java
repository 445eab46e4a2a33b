/*
 * Implements PlatformApi with methods that do nothing, so any API call on this agent has no
 * effect. Queries return fixed answers: isStarted and isEnableUserSignIn report true, while
 * sign-in required, network availability and plugin registration report false, and the invocation
 * event is 0. The only state is a remote config that is built on first request and then reused.
 */
package com.bugtags.library.obfuscated;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import io.bugtags.platform.BugtagsRemoteConfig;
import io.bugtags.platform.IPlugin;
import io.bugtags.platform.PlatformCallback;

import java.io.InputStream;

import javax.microedition.khronos.opengles.GL10;

/**
 * @exclude
 */
class NoOpAgent implements PlatformApi {
    /**
     * Stays null until getRemoteConfig first runs, then holds the one instance that every later
     * call returns.
     */
    private BugtagsRemoteConfig remoteConfig;

    @Override
    public boolean isStarted() {
        return true;
    }

    @Override
    public void invoke() {

    }

    @Override
    public void sendFeedback(String text, InputStream screenshot) {

    }

    @Override
    public void sendException(Throwable exception) {

    }

    @Override
    public void log(String log) {

    }

    @Override
    public void addUserStep(String text) {

    }

    @Override
    public void setUserData(String key, String value) {

    }

    @Override
    public void removeUserData(String key) {

    }

    @Override
    public void removeAllUserData() {

    }

    @Override
    public void setTrackingConsoleLog(boolean flag) {

    }

    @Override
    public void setTrackingCrashes(boolean flag) {

    }

    @Override
    public void setTrackingUserSteps(boolean flag) {

    }

    @Override
    public void setInvocationEventMode(int event) {

    }

    @Override
    public int currentInvocationEvent() {
        // A fixed value: setInvocationEventMode stores nothing, so a mode set earlier is never
        // reflected here.
        return 0;
    }

    @Override
    public void setIssueCreateCallback(PlatformCallback callback) {

    }

    @Override
    public void setIssueSentCallback(PlatformCallback callback) {

    }

    @Override
    public void setUploadDataOnlyViaWiFi(boolean flag) {

    }

    @Override
    public void onResume(Activity activity) {

    }

    @Override
    public void onPause(Activity activity) {

    }

    @Override
    public void onResume(Fragment fragment) {

    }

    @Override
    public void onPause(Fragment fragment) {

    }

    @Override
    public void onDispatchTouchEvent(Activity activity, MotionEvent event) {

    }

    @Override
    public void onDispatchKeyEvent(Activity activity, KeyEvent event) {

    }

    /**
     * GL frame callbacks are ignored, like every other lifecycle and input hook in this agent.
     */
    @Override
    public void onDrawFrame(GL10 gl) {

    }

    @Override
    public boolean isSignInRequired() {
        // Nothing is ever reported from this agent.
        return false;
    }

    @Override
    public boolean isEnableUserSignIn() {
        return true;
    }

    @Override
    public boolean isNetworkAvailable() {
        // Nothing is uploaded, so callers never try to send through this agent.
        return false;
    }

    @Override
    public void flushUploads() {

    }

    @Override
    public void recordViewTap(View shakeView) {

    }

    @Override
    public void submitIssue(Issue issue) {

    }

    @Override
    public void createReportIssue(RequestHook eventHandler) {

    }

    @Override
    public void clearAllLogs() {

    }

    @Override
    public void refreshLocation() {

    }

    @Override
    public void fetchRemoteConfig(NetworkResponse.ResultCallback<JsonWrapper> listener, NetworkResponse.ErrorCallback errorListener) {

    }

    @Override
    public void fetchDefaultRemoteConfig() {

    }

    @Override
    public void fetchMembers() {

    }

    @Override
    public boolean registerPlugin(IPlugin plugin) {
        // Reports that the plugin was not registered, and unregisterPlugin likewise ignores its
        // argument.
        return false;
    }

    @Override
    public void unregisterPlugin(IPlugin plugin) {

    }

    @Override
    public BugtagsRemoteConfig getRemoteConfig() {
        if (remoteConfig == null) {
            // Created with a fresh RemoteConfigStore on the first call only; later calls return
            // this same object.
            remoteConfig = new BugtagsRemoteConfig(new RemoteConfigStore());
        }
        return remoteConfig;
    }

    @Override
    public void sync(boolean clean) {

    }

    @Override
    public void resetUserState() {

    }
}
