package io.bugtags.platform;

/**
 * An application-not-responding report, carrying the blocked main thread's stack.
 */
public class AnrError extends Error {
    public AnrError(String message, StackTraceElement[] mainThreadStack) {
        super(message);
        // This replaces the creating thread's own stack, which would not show where the main
        // thread is blocked.
        setStackTrace(mainThreadStack);
    }
}
