/*
 * Gathers the settings the rest of the platform reads at run time: app key, invocation event, the
 * application, tracking and upload switches, callbacks and server-set flags. The four-argument
 * constructor copies the tracking options from a BugtagsConfig once. After that, the setters
 * change only this object and not the config it came from. The network, upload, anonymous,
 * verified and main-process flags start false and change only through their setters or
 * checkMainProcess.
 */
package com.bugtags.library.obfuscated;

import android.app.Application;
import android.content.Context;

import io.bugtags.platform.PlatformCallback;
import io.bugtags.platform.PlatformCallback2;

public class PlatformConfiguration {
    private boolean initialized = false;
    private String appKey;
    private int invocationEvent;
    private int logLevel;
    private Application application;
    /**
     * Starts false, so isNetworkEnabled logs a warning and reports false until
     * setNetworkEnabled(true) is called.
     */
    private boolean networkEnabled = false;
    private boolean trackingCrashLog;
    private boolean trackingConsoleLog;
    private boolean trackingUserSteps;
    private boolean trackingLocation;
    private boolean foregroundInit;
    private boolean trackingBackgroundCrash;
    private boolean trackingAnr;
    private boolean crashWithScreenshot;
    private boolean uploadDataOnlyViaWiFi;
    private PlatformCallback issueSentCallback;
    private PlatformCallback issueCreateCallback;
    private PlatformCallback2 remoteConfigCallback;
    private BugtagsConfig config;
    /**
     * Set only by checkMainProcess, which can turn it on but never back off.
     */
    private boolean mainProcess;
    private boolean uploadEnabled;
    private boolean anonymous;
    private boolean verified;
    private Class<?> activityClass;
    private Class<?> serviceClass;

    public boolean isForegroundInit() {
        return foregroundInit;
    }

    public void setForegroundInit(boolean foregroundInit) {
        this.foregroundInit = foregroundInit;
    }

    public boolean isTrackingBackgroundCrash() {
        return trackingBackgroundCrash;
    }

    public void setTrackingBackgroundCrash(boolean trackingBackgroundCrash) {
        this.trackingBackgroundCrash = trackingBackgroundCrash;
    }

    public boolean isTrackingAnr() {
        return trackingAnr;
    }

    public void setTrackingAnr(boolean trackingAnr) {
        this.trackingAnr = trackingAnr;
    }

    public int getLogLevel() {
        return logLevel;
    }

    public void setLogLevel(int logLevel) {
        this.logLevel = logLevel;
    }

    public String getAppKey() {
        return appKey;
    }

    public int getInvocationEvent() {
        return invocationEvent;
    }

    public void setInvocationEvent(int invocationEvent) {
        this.invocationEvent = invocationEvent;
    }

    public void setUploadEnabled(boolean flag) {
        this.uploadEnabled = flag;
    }

    public BugtagsConfig getConfig() {
        return config;
    }

    /**
     * Leaves every field at its default, so getApplication, getContext and getConfig return null
     * on such an instance.
     */
    public PlatformConfiguration() {}

    /**
     * config must be non-null because it is read straight away. Version name and code, channel,
     * the async flag and the start callback are not copied, so they stay reachable only through
     * getConfig. The remote config callback is assigned directly because it has no setter.
     */
    public PlatformConfiguration(Application application, String appKey, int invocationEvent, BugtagsConfig config) {
        this.application = application;
        this.appKey = appKey;
        this.invocationEvent = invocationEvent;
        this.config = config;

        setTrackingConsoleLog(config.isTrackingConsoleLog());
        setTrackingCrashLog(config.isTrackingCrashLog());
        setTrackingUserSteps(config.isTrackingUserSteps());
        setTrackingLocation(config.isTrackingLocation());
        setCrashWithScreenshot(config.isCrashWithScreenshot());
        setUploadDataOnlyViaWiFi(config.isUploadDataOnlyViaWiFi());
        this.remoteConfigCallback = config.getRemoteConfigCallback();
        setForegroundInit(config.isForegroundInit());
        setTrackingBackgroundCrash(config.isTrackingBackgroundCrash());
        setTrackingAnr(config.isTrackingAnr());
    }

    /**
     * Sets the flag when BuildUtils reports a process name equal to the package name. For example,
     * a process "app:remote" does not match package "app", so the flag keeps its value. Nothing
     * happens when application is null.
     */
    public void checkMainProcess() {
        if (application != null) {
            String packageName = application.getPackageName();
            if (packageName.equals(BuildUtils.getProcessName())) {
                mainProcess = true;
            }
        }
    }

    public void setNetworkEnabled(boolean networkEnabled) {
        this.networkEnabled = networkEnabled;
    }

    public boolean isNetworkEnabled() {
        // Every call while the flag is disabled logs the warning again, so frequent callers log
        // once per call.
        if (!networkEnabled) {
            Logger.warn("Acme SDK network is disabled, may be you are using debug sdk!");
        }
        return networkEnabled;
    }

    public void setTrackingCrashLog(boolean enable) {
        this.trackingCrashLog = enable;
    }

    public boolean isTrackingCrashLog() {
        return trackingCrashLog;
    }

    public void setTrackingConsoleLog(boolean enable) {
        this.trackingConsoleLog = enable;
    }

    public boolean isTrackingConsoleLog() {
        return trackingConsoleLog;
    }

    public void setTrackingUserSteps(boolean enable) {
        this.trackingUserSteps = enable;
    }

    public boolean isTrackingUserSteps() {
        return trackingUserSteps;
    }

    public boolean isTrackingLocation() {
        return trackingLocation;
    }

    /**
     * Location and screenshot setters are private, so after construction these two values can only
     * come from the config.
     */
    private void setTrackingLocation(boolean trackingLocation) {
        this.trackingLocation = trackingLocation;
    }

    public boolean isCrashWithScreenshot() {
        return crashWithScreenshot;
    }

    private void setCrashWithScreenshot(boolean crashWithScreenshot) {
        this.crashWithScreenshot = crashWithScreenshot;
    }

    public void setUploadDataOnlyViaWiFi(boolean onlyViaWiFi) {
        this.uploadDataOnlyViaWiFi = onlyViaWiFi;
    }

    public boolean isUploadDataOnlyViaWiFi() {
        return uploadDataOnlyViaWiFi;
    }

    /**
     * Sets the callback run when an issue has been sent.
     */
    public void setIssueSentCallback(PlatformCallback callback) {
        this.issueSentCallback = callback;
    }

    public PlatformCallback getIssueSentCallback() {
        return issueSentCallback;
    }

    /**
     * Sets the callback run when an issue is created, before it is sent.
     */
    public void setIssueCreateCallback(PlatformCallback callback) {
        this.issueCreateCallback = callback;
    }

    public PlatformCallback getIssueCreateCallback() {
        return issueCreateCallback;
    }

    public PlatformCallback2 getRemoteConfigCallback() {
        return remoteConfigCallback;
    }

    public void setInitialized(boolean initialized) {
        this.initialized = initialized;
    }

    public Application getApplication() {
        return application;
    }

    /**
     * Returns the same Application object as getApplication, typed as a Context.
     */
    public Context getContext() {
        return application;
    }

    public void setAnonymous(boolean anonymous) {
        this.anonymous = anonymous;
    }

    /**
     * True when the server allows reporting without signing in.
     */
    public boolean isAnonymous() {
        return anonymous;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public void setActivityClass(Class<?> activityClass) {
        this.activityClass = activityClass;
    }

    public Class<?> getActivityClass() {
        return activityClass;
    }

    public void setServiceClass(Class<?> serviceClass) {
        this.serviceClass = serviceClass;
    }

    public Class<?> getServiceClass() {
        return serviceClass;
    }

    /**
     * Upload task states always reach the floating button.
     */
    public boolean isTaskStateNotificationEnabled() {
        return true;
    }

    public boolean isMainProcess() {
        return mainProcess;
    }
}
