package io.bugtags.platform;

/**
 * A callback the host app hands to the library; it runs at the point it is registered for.
 */
public interface PlatformCallback {
    /**
     * Takes no arguments and returns nothing, so any state must be captured by the callback.
     */
    void run();
}
