/*
 * Static helpers that read and write an activity's decor-view system UI visibility flags. Each
 * helper does nothing, or returns a fallback, for a null activity or an SDK level below 19.
 */
package com.bugtags.library.obfuscated;

import android.app.Activity;
import android.os.Build;
import android.view.View;

public class DisplayHelper {

    public static void setFullscreen(Activity activity) {
        if (activity == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 19) {
            // Combines layout flags that let content draw under the system bars with flags that
            // hide the status and navigation bars in sticky immersive mode.
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
                    | View.SYSTEM_UI_FLAG_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
        }
    }

    public static void setSystemUiFlags(Activity activity, int flags) {
        if (activity == null) {
            return;
        }
        if (Build.VERSION.SDK_INT >= 19) {
            activity.getWindow().getDecorView().setSystemUiVisibility(flags);
        }
    }

    public static int getSystemUiFlags(Activity activity) {
        // Returns -1 for a null activity, for an SDK level below 19, or when reading the flags
        // throws.
        int flags = -1;
        if (activity == null) {
            return flags;
        }
        if (Build.VERSION.SDK_INT >= 19) {
            try {
                flags = activity.getWindow().getDecorView().getSystemUiVisibility();
            } catch (Exception e) {
            }
        }
        return flags;
    }
}
