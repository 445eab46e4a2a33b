/*
 * init creates the single instance and registers it for every activity's lifecycle; getInstance
 * returns null until init runs. A count of started activities drives the listeners. Going from
 * zero to one fires onBecameForeground, and going from one to zero fires onBecameBackground.
 */
package com.bugtags.library.obfuscated;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Tells when the app comes to the foreground or goes to the background: it is in the foreground
 * while one of its activities is started.
 */
public class ForegroundDetector extends ActivityLifecycleAdapter {
    public interface ForegroundListener {
        void onBecameForeground();

        void onBecameBackground();
    }

    private static ForegroundDetector instance;

    /**
     * Copy-on-write, so a listener can be added while a notification loop is running without
     * disturbing that loop.
     */
    private final List<ForegroundListener> listeners = new CopyOnWriteArrayList<ForegroundListener>();
    private int startedActivities;

    public static void init(Context context) {
        instance = new ForegroundDetector();
        ((Application) context.getApplicationContext()).registerActivityLifecycleCallbacks(instance);
    }

    public static ForegroundDetector getInstance() {
        return instance;
    }

    public void addListener(ForegroundListener listener) {
        listeners.add(listener);
    }

    public boolean isForeground() {
        return startedActivities > 0;
    }

    @Override
    public void onActivityStarted(Activity activity) {
        if (startedActivities++ == 0) {
            for (ForegroundListener listener : listeners) {
                listener.onBecameForeground();
            }
        }
    }

    @Override
    public void onActivityStopped(Activity activity) {
        // The positive check keeps the count from going below zero when a stop arrives without a
        // matching start, for example from an activity started before init registered this
        // detector.
        if (startedActivities > 0 && --startedActivities == 0) {
            for (ForegroundListener listener : listeners) {
                listener.onBecameBackground();
            }
        }
    }
}
