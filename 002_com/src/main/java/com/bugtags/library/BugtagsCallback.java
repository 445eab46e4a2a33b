package com.bugtags.library;

/**
 * Callback with no arguments or result; the options hold one to run when start finishes.
 */
public interface BugtagsCallback {
    void run();
}
