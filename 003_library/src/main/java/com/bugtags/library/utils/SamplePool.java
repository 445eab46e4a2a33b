/*
 * Recycles Sample objects on a free list linked through next: obtain pops the head or allocates,
 * and release pushes back.
 */
package com.bugtags.library.utils;

class SamplePool {
    private Sample head;

    Sample obtain() {
        Sample result = head;
        if (result == null) {
            result = new Sample();
        } else {
            head = result.next;
        }
        return result;
    }

    void release(Sample sample) {
        sample.next = head;
        head = sample;
    }
}
