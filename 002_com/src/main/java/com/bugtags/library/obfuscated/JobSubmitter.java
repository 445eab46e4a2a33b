/*
 * Accepts an owner whose jobs should be run; JobQueue implements it.
 */
package com.bugtags.library.obfuscated;

public interface JobSubmitter {
    void submit(JobOwner owner);
}
