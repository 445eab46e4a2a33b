package com.bugtags.library.utils;

/**
 * Receives a notification when a shake gesture is detected.
 */
public interface ShakeCallback {

    /**
     * Called from onSensorChanged after the window has been cleared.
     */
    void hearShake();
}
