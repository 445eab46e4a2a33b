package com.bugtags.library.obfuscated;

/**
 * Told of an uncaught exception before the process is ended.
 */
public interface CrashListener {
    void onCrash(Thread thread, Throwable throwable);
}
