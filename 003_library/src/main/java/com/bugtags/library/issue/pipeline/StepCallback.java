/*
 * Receives each step's outcome, and IssueQueue implements it to advance its tasks.
 */
package com.bugtags.library.issue.pipeline;

/**
 * <p/>
 * Step 回调
 */
public interface StepCallback {

    public void onSuccess(PipelineStep step);

    public void onFailure(PipelineStep step);
}
