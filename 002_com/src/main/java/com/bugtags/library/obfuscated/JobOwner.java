/*
 * Supplies its jobs one at a time and records each job's outcome.
 */
package com.bugtags.library.obfuscated;

public interface JobOwner {

    Job nextJob();
    void bindJob(Job job);
    void markSucceeded(Job job);
    void markFailed(Job job);

}
