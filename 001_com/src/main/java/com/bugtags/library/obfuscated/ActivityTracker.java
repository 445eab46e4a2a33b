/*
 * Keeps a weak reference to the last activity seen resuming so that attachAppendix can hand it to
 * ScreenshotCapture. attach stores the configuration and, on API 14 and above, registers lifecycle
 * callbacks on its application that feed trackResume and trackPause. On older releases
 * lifecycleCallbacks stays null, and the public onActivityResumed and onActivityPaused methods do
 * that forwarding instead.
 */
package com.bugtags.library.obfuscated;

import android.app.Activity;
import android.os.Build;

import java.lang.ref.WeakReference;

public class ActivityTracker implements AppendixHandler {
    private PlatformConfiguration platformConfiguration;
    private ActivityLifecycleAdapter lifecycleCallbacks;
    /**
     * Weak so that the tracker does not keep a finished activity alive. It is replaced on every
     * resume with a non-null activity and is never cleared on pause.
     */
    private WeakReference<Activity> activityRef;

    public void attach(PlatformConfiguration configuration) {
        this.platformConfiguration = configuration;
        registerLifecycleCallbacks();
    }

    private void registerLifecycleCallbacks() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            this.lifecycleCallbacks = new ActivityLifecycleAdapter() {
                @Override
                public void onActivityResumed(Activity activity) {
                    trackResume(activity);
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    trackPause(activity);
                }
            };
            // Reads platformConfiguration, which is why attach assigns it before calling this
            // method; a configuration without an application would fail here.
            platformConfiguration.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
        }
    }

    @Override
    public void attachAppendix(final ScreenshotCapture.ScreenshotCallback callback) {

        // The reference may be unset because nothing has resumed yet, or the activity may already
        // have been collected; in both cases the callback still gets exactly one onCaptured(null).
        final Activity activity = activityRef == null ? null : activityRef.get();
        if (activity == null) {
            if (callback != null) {
                callback.onCaptured(null);
            }
            return;
        }
        ScreenshotCapture.capture(activity, callback);

    }

    // Only tracks directly when no lifecycle callbacks could be registered
    public void onActivityPaused(Activity activity) {
        Logger.debug(activity, lifecycleCallbacks);
        if (lifecycleCallbacks == null) {
            trackPause(activity);
        }
    }

    public void onActivityResumed(Activity activity) {
        Logger.debug(activity, lifecycleCallbacks);
        if (lifecycleCallbacks == null) {
            trackResume(activity);
        }
    }

    /**
     * Only logs: the paused activity stays referenced, so a capture taken after a pause still
     * targets it.
     */
    private void trackPause(Activity activity) {
        Logger.debug(activity, lifecycleCallbacks);
    }

    private void trackResume(Activity activity) {
        Logger.debug(activity, lifecycleCallbacks);
        if (activity != null) {
            this.activityRef = new WeakReference<>(activity);
        }
    }
}
