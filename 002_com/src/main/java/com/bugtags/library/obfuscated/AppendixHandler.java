/*
 * Lets a crash report ask for a screenshot, delivered to the given callback.
 */
package com.bugtags.library.obfuscated;

public interface AppendixHandler {
    void attachAppendix(ScreenshotCapture.ScreenshotCallback callback);
}
