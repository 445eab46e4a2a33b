/*
 * The queue advances only when execute ends in onSuccess or onFailure, so a step that calls
 * neither stalls it.
 */
package com.bugtags.library.issue.pipeline;

/**
 * <p/>
 * Pipeline Step
 */
public abstract class PipelineStep {

    private PipelineTask task;

    public PipelineStep(PipelineTask task) {
        this.task = task;
    }

    public PipelineTask getTask() {
        return task;
    }

    public abstract void execute(StepCallback callback);
}
