/*
 * Starts the platform and relays events into it. onStart copies the service class, app key and
 * package name into static fields, creates and attaches an ActivityEventController, starts the
 * service, and, when capture plus is enabled, starts a CapturePlusObserver. After that,
 * screenshot, job and activity events go to the controller. Commands reach the service as start
 * intents carrying a numeric "start_type". The static members depend on onStart having run,
 * because serviceClass and packageName are null before it.
 */
package com.bugtags.library.obfuscated;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import java.io.IOException;

public class PlatformServiceLauncher implements AppendixHandler, Job.JobListener, Job.JobAssignListener, CapturePlusObserver.CapturePlusListener {
    /**
     * These statics are written by onStart and read without an instance. A second onStart
     * overwrites them.
     */
    private static Class serviceClass;
    private static SecureStorage diskCache;
    private static String appKey;
    private static String packageName;
    private ActivityEventController activityController;
    private CapturePlusObserver capturePlusObserver;
    private PlatformConfiguration platformConfiguration;
    private FeatureConfig featureConfig;

    public PlatformServiceLauncher(FeatureConfig featureConfig) {
        this.featureConfig = featureConfig;
    }

    public void onStart(PlatformConfiguration platformConfiguration) {
        Logger.d(platformConfiguration);
        this.platformConfiguration = platformConfiguration;
        serviceClass = this.platformConfiguration.getServiceClass();
        appKey = this.platformConfiguration.getAppKey();
        packageName = this.platformConfiguration.getApplication().getPackageName();
        this.activityController = new ActivityEventController();
        this.activityController.attach(this.platformConfiguration);
        Intent serviceIntent = new Intent(platformConfiguration.getApplication(), serviceClass);
        platformConfiguration.getApplication().startService(serviceIntent);
        if (this.featureConfig.isEnableCapturePlus()) {
            capturePlusObserver = new CapturePlusObserver();
            capturePlusObserver.setListener(this);
            capturePlusObserver.setContentResolver(platformConfiguration.getApplication().getContentResolver());
            capturePlusObserver.onStart();
        }
    }

    /**
     * Opens the store lazily with the package name and 1. If opening fails, the error is logged
     * and null is returned, and the next call tries again.
     */
    public static SecureStorage getDiskCache() {
        if (diskCache == null) {
            try {
                diskCache = SecureStorage.open(packageName, 1);
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return diskCache;
    }

    public static String getAppKey() {
        return appKey;
    }

    public static Class getServiceClass() {
        return serviceClass;
    }

    /**
     * Start type 100 carries a new avatar URL. Logout reuses it with an empty string.
     */
    public void sendAvatarUrl(String url) {
        Application application = platformConfiguration.getApplication();
        if (application != null) {
            Intent service = new Intent(application, serviceClass);
            service.putExtra("start_type", 100);
            service.putExtra("url", url);
            platformConfiguration.getApplication().startService(service);
        }
    }

    /**
     * Sends start type 9 with the invoke type and whether the call came from start. Without an
     * application it logs an error and sends nothing.
     */
    public void sendInvokeEvent(int invokeType, boolean fromStart) {
        Context context = platformConfiguration.getApplication();
        if (context != null) {
            Intent intent = new Intent(context, serviceClass);
            intent.putExtra("start_type", 9);
            intent.putExtra("invocation_event_type", invokeType);
            intent.putExtra("invocation_event_start_type", fromStart);
            context.startService(intent);
        } else {
            Logger.e(String.format("BUGTAGS: Bugtags.%s invoke failed, please invoke Bugtags.start before it", "setInvokeEvent"));
        }
    }

    /**
     * Accepts an activity or the application as context. serviceClass must already be set by
     * onStart.
     */
    public static void startServiceWithType(Context context, int type) {
        Intent service = new Intent(context, serviceClass);
        service.putExtra("start_type", type);
        context.startService(service);
    }

    @Override
    public void attachAppendix(ScreenshotCapture.ScreenshotCallback callback) {
        activityController.attachAppendix(callback);
    }

    @Override
    public void onJobDone(Job task) {
        activityController.onJobDone(task);
    }

    @Override
    public void onJobFailed(Job task) {
        activityController.onJobFailed(task);
    }

    @Override
    public void onJobStarted(Job task) {
        activityController.onJobStarted(task);
    }

    /**
     * Forwards the file as start type 8 only when all hold: API 14 or later, the app is in the
     * foreground, and the invocation event is 2. In every other case the file is dropped without
     * notice.
     */
    @Override
    public void sendCapturePlusFile(String filePath) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            Logger.d("is foreground:", ForegroundDetector.getInstance().isForeground(), filePath);
            if (ForegroundDetector.getInstance().isForeground()) {
                if (platformConfiguration.getInvocationEvent() == 2) {
                    Context context = platformConfiguration.getApplication();
                    if (context != null) {
                        Logger.d("send command");
                        Intent intent = new Intent(context, serviceClass);
                        intent.putExtra("start_type", 8);
                        intent.putExtra("capture_plus_file_path", filePath);
                        context.startService(intent);
                    }
                }
            }
        }
    }

    /**
     * Requires onStart first. Unlike getCurrentActivity, this does not check for a missing
     * controller.
     */
    public void onActivityResumed(Activity activity) {
        this.activityController.onActivityResumed(activity);
    }

    public Activity getCurrentActivity() {
        if (activityController != null) {
            return this.activityController.getCurrentActivity();
        }
        return null;
    }

    public void onActivityPaused(Activity activity) {
        this.activityController.onActivityPaused(activity);
    }
}
