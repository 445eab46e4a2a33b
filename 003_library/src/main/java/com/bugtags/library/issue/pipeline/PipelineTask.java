/*
 * nextStep returns null when no steps are left. IssueQueue calls startStep before execute, then
 * finishStep or abortStep.
 */
package com.bugtags.library.issue.pipeline;

/**
 * <p/>
 * Pipeline Task 接口
 */
public interface PipelineTask {

    public PipelineStep nextStep();

    public void startStep(PipelineStep step);

    public void finishStep(PipelineStep step);

    public void abortStep(PipelineStep step);
}
