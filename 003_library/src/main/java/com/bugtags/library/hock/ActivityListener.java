package com.bugtags.library.hock;

import android.app.Activity;

/**
 * Receives create, pause, resume and destroy callbacks for one activity.
 */
public interface ActivityListener {
    /**
     * Only these four steps are reported; start and stop have no callback here.
     */
    void onCreate(Activity activity);

    void onPause(Activity activity);

    void onResume(Activity activity);

    void onDestroy(Activity activity);
}
