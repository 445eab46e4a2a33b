package com.bugtags.library.obfuscated;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;

import com.bugtags.library.BugtagsCallback;

import io.bugtags.platform.IPlugin;

import javax.microedition.khronos.opengles.GL10;

/**
 * @exclude
 */
class NoOpAgent implements Agent {

    /**
     * Stands in for a real agent: reports started and enabled, sends nothing, and ignores every
     * call.
     */
    @Override
    public boolean isStarted() {
        // Returns true so callers treat this agent as ready and do not try to start it again.
        return true;
    }

    @Override
    public void invoke() {

    }

    @Override
    public void sendFeedback(String text) {

    }

    @Override
    public void sendException(Throwable exception) {

    }

    @Override
    public void log(String log) {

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
    public void setLogLevel(int level) {

    }

    @Override
    public int currentInvocationEvent() {
        // Zero here means no invocation event is configured.
        return 0;
    }

    @Override
    public void setBeforeSendingCallback(BugtagsCallback callback) {

    }

    @Override
    public void setAfterSendingCallback(BugtagsCallback callback) {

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
    public void onDrawFrame(GL10 gl) {

    }

    @Override
    public boolean isSending() {
        // Never sending, so callers never wait on an upload from this agent.
        return false;
    }

    @Override
    public boolean isEnableUserSignIn() {
        // Sign-in is reported as enabled even though no session logic runs.
        return true;
    }

    @Override
    public boolean isDisabled() {
        // Reported as not disabled, so callers still route calls here, where they are dropped.
        return false;
    }

    @Override
    public void flush() {

    }

    @Override
    public void attachView(View shakeView) {

    }

    @Override
    public void setSessionListener(Issue issue) {

    }

    @Override
    public void setEventListener(EventHandler eventHandler) {

    }

    @Override
    public void startSession() {

    }

    @Override
    public void stopSession() {

    }

    @Override
    public void fetchSettings(NetworkResponse.ResultCallback<JsonWrapper> listener, NetworkResponse.ErrorCallback errorListener) {

    }

    @Override
    public void cancelPending() {

    }

    @Override
    public void clearCache() {

    }

    @Override
    public boolean registerPlugin(IPlugin plugin) {
        // Plugins are always refused; nothing is stored, so unregisterPlugin has nothing to undo.
        return false;
    }

    @Override
    public void unregisterPlugin(IPlugin plugin) {

    }
}
