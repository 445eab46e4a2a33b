package com.bugtags.library.obfuscated;

import android.graphics.Point;
import android.view.View;

/**
 * How screenshots treat the window: the size to capture, and the focused view to leave out.
 */
public class WindowHook {
    public interface Callback {
        Point adjustWindowSize(Point defaultSize);

        boolean shouldIgnore(View currentFocus);
    }

    /**
     * One callback for the whole process, null until set; setting again replaces it.
     */
    private static Callback callback;

    public static void setCallback(Callback hook) {
        callback = hook;
    }

    static Callback getCallback() {
        return callback;
    }
}
