package com.bugtags.library.utils;

/**
 * A linked node of ShakeWindow. Nodes are reused through SamplePool, so every field is overwritten
 * on reuse.
 */
class Sample {
    /**
     * The time in nanoseconds at which the event happened
     */
    long timestamp;

    /**
     * Do we have a positive test
     */
    boolean flag;

    /**
     * When chained in ShakeWindow, pointer to the next sample in the window
     */
    Sample next;
}
