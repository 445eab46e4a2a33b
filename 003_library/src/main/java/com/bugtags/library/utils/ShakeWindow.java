package com.bugtags.library.utils;

/**
 * Keeps a time window of samples. Timestamps are in nanoseconds.
 */
class ShakeWindow {

    private final SamplePool pool = new SamplePool();
    private Sample first;
    private Sample last;
    private int count;
    private int positiveCount;

    /**
     * Add a new sample to the window, trim out old samples
     */
    void add(long timestamp, boolean positive) {
        // keep samples of the last 0.5s
        trim(timestamp - 500000000L);
        Sample sample = pool.obtain();
        sample.timestamp = timestamp;
        sample.flag = positive;
        sample.next = null;
        // Appends at the tail; first stays on the oldest sample.
        if (last != null) {
            last.next = sample;
        }
        last = sample;
        if (first == null) {
            first = sample;
        }
        ++count;
        if (positive) {
            ++positiveCount;
        }
    }

    /**
     * Clear all values
     */
    void clear() {
        while (first != null) {
            Sample oldFirst = first;
            first = first.next;
            // Samples go back to the pool rather than being discarded.
            pool.release(oldFirst);
        }
        last = null;
        count = 0;
        positiveCount = 0;
    }

    /**
     * Trim values before the given timestamp, keeping at least four samples
     */
    void trim(long trimBeforeTime) {
        // Stops once three samples remain, so after add's append the window holds at least four.
        // The subtraction compares nanosecond timestamps.
        while (count >= 4
                && first != null && trimBeforeTime - first.timestamp > 0) {
            Sample trimmed = first;
            if (trimmed.flag) {
                --positiveCount;
            }
            --count;
            first = trimmed.next;
            if (first == null) {
                last = null;
            }
            pool.release(trimmed);
        }
    }

    /**
     * The window must span at least 0.25s and at least three quarters of its samples must be
     * positive.
     */
    boolean isShake() {
        // Needs about 75% positives: 10 samples need 5 + 2 = 7, and 4 samples need 2 + 1 = 3. The
        // window must also span at least 0.25 s.
        return last != null
                && first != null
                && last.timestamp - first.timestamp >= 250000000L
                && positiveCount >= ((count >> 1) + (count >> 2));
    }
}
