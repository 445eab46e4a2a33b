/*
 * A PlatformApi that does nothing: every void method returns at once, and the queries return fixed
 * answers. isStarted reports true; isNetworkAvailable, registerPlugin and both sign-in checks
 * report false; currentInvocationEvent reports 0. The only state kept is a remote config that is
 * created on first request, so code holding this object can call any method and get no effect.
 */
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

class NullPlatform implements PlatformApi {
    /**
     * Created by the first getRemoteConfig call and reused afterwards, so every later call returns
     * the same instance.
     */
    private BugtagsRemoteConfig remoteConfig;

    @Override
    public boolean isStarted() {
        // Reports started even though nothing here has a start step.
        return true;
    }

    @Override
    public void invoke() {
    }

    @Override
    public void sendFeedback(String description, InputStream in) {
    }

    @Override
    public void sendException(Throwable throwable) {
    }

    @Override
    public void log(String message) {
    }

    @Override
    public void addUserStep(String description) {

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
    public void setTrackingConsoleLog(boolean tracking) {
    }


    @Override
    public void setTrackingCrashes(boolean tracking) {
    }

    @Override
    public void setTrackingUserSteps(boolean tracking) {

    }

    @Override
    public void setInvocationEventMode(int invocationEvent) {
    }

    @Override
    public int currentInvocationEvent() {
        // Fixed at 0 whatever was passed to setInvocationEventMode, because that setter stores
        // nothing.
        return 0;
    }

    @Override
    public void setIssueCreateCallback(PlatformCallback callback) {
    }

    @Override
    public void setIssueSentCallback(PlatformCallback callback) {
    }

    @Override
    public void setUploadDataOnlyViaWiFi(boolean onlyViaWiFi) {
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

    @Override
    public void onDrawFrame(GL10 gl) {
    }

    @Override
    public boolean isNetworkAvailable() {
        // Always false, so nothing is sent before the core has started.
        return false;
    }

    @Override
    public void flushUploads() {

    }

    @Override
    public void refreshLocation() {
    }

    @Override
    public boolean registerPlugin(IPlugin plugin) {
        // The plugin is not kept, and callers are told it was not registered.
        return false;
    }

    @Override
    public void unregisterPlugin(IPlugin plugin) {
    }

    @Override
    public BugtagsRemoteConfig getRemoteConfig() {
        // Backs the config with a new RemoteConfigStore on first use only.
        if (remoteConfig == null) {
            remoteConfig = new BugtagsRemoteConfig(new RemoteConfigStore());
        }
        return remoteConfig;
    }

    @Override
    public void sync(boolean forceClear) {
    }

    @Override
    public boolean isSignInRequired() {
        return false;
    }

    @Override
    public boolean isEnableUserSignIn() {
        return false;
    }

    @Override
    public void recordViewTap(View view) {
    }

    /**
     * The issue is dropped without being stored or sent.
     */
    @Override
    public void submitIssue(Issue issue) {
    }

    @Override
    public void createReportIssue(RequestHook hook) {
    }

    @Override
    public void clearAllLogs() {
    }

    /**
     * Neither listener is ever invoked, so a caller waiting on one of them gets no result.
     */
    @Override
    public void fetchRemoteConfig(NetworkResponse.ResultCallback<JsonWrapper> successListener, NetworkResponse.ErrorCallback errorListener) {
    }

    @Override
    public void fetchDefaultRemoteConfig() {
    }

    @Override
    public void fetchMembers() {
    }

    @Override
    public void resetUserState() {
    }
}
