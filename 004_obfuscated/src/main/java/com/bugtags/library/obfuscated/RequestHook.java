package com.bugtags.library.obfuscated;

/**
 * Called back with the object being worked on and what goes with it: the JSON writer while a
 * request body is written, or the issue once it is built.
 */
public interface RequestHook {
    /**
     * Target and params differ by call site, hence plain Objects.
     */
    void onRequest(Object target, Object... params);
}
