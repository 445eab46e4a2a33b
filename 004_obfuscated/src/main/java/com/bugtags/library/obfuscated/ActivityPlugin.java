package com.bugtags.library.obfuscated;

import android.app.Activity;
import android.content.Context;

import io.bugtags.platform.IPlugin;

import java.lang.ref.WeakReference;
import java.util.Map;

/**
 * The plugin the core registers for the current activity when the server enables all plugins. It
 * starts only when its identifier passes the plugin verification.
 */
public class ActivityPlugin implements IPlugin {
    /**
     * Weak, so the plugin never keeps a finished activity alive; get() can return null once it is
     * gone.
     */
    private final WeakReference<Activity> activityRef;

    public ActivityPlugin(Activity activity) {
        this.activityRef = new WeakReference<Activity>(activity);
    }

    @Override
    public String pluginIdentifier() {
        return "com.bugtags.plugin.activity";
    }

    @Override
    public void onStart(Context context, Map<String, ?> params) {
        Logger.info("activity plugin started for", activityRef.get());
    }

    @Override
    public void onStop() {
        // Drops the activity at once; later log calls see null.
        activityRef.clear();
    }

    @Override
    public void onReceiveBugtagsMessage(int type, String message) {
        Logger.trace("activity plugin", type, message);
    }
}
