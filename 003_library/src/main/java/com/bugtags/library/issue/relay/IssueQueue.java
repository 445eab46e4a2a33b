/*
 * Runs queued tasks one at a time, step by step. enqueue appends a task and starts it only when
 * the queue is idle. Each step reports back here: a finished upload step runs the same task's next
 * step, while a finished create step or any failure moves on to the next task.
 */
package com.bugtags.library.issue.relay;

import com.bugtags.library.issue.pipeline.FileUploadStep;
import com.bugtags.library.issue.pipeline.IssueCreateStep;
import com.bugtags.library.issue.pipeline.PipelineStep;
import com.bugtags.library.issue.pipeline.PipelineTask;
import com.bugtags.library.issue.pipeline.StepCallback;

import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;

/**
 * <p/>
 * 维护一个 Issue Publish Pipeline 队列，保证上传过程为串行化操作
 */

public class IssueQueue implements StepCallback {

    public static IssueQueue getInstance() {
        return IssueQueueHolder.instance;
    }

    private BlockingDeque queue = new LinkedBlockingDeque();
    private boolean running;

    public synchronized void enqueue(PipelineTask task) {
        try {
            queue.putLast(task);
            // The head starts at once only while no task is running.
            if (!running) {
                processNext();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onSuccess(PipelineStep step) {
        if (step instanceof FileUploadStep) {
            PipelineTask task = step.getTask();
            task.finishStep(step);
            runTask(task);
        } else if (step instanceof IssueCreateStep) {
            step.getTask().finishStep(step);
            processNext();
        }
    }

    @Override
    public void onFailure(PipelineStep step) {
        // Steps of other types skip abortStep but still advance the queue.
        if (step instanceof FileUploadStep || step instanceof IssueCreateStep) {
            step.getTask().abortStep(step);
        }
        processNext();
    }

    private synchronized void processNext() {
        // The flag is set before removal, so with one task waiting it becomes true and stays true
        // while that task runs; only a call that finds the queue empty clears it. Example: task A
        // on an idle queue sets it true, task B enqueued meanwhile just waits, A's end starts B,
        // and B's end finds nothing and sets it false.
        running = queue.size() > 0;
        if (queue.size() > 0) {
            PipelineTask task = (PipelineTask) queue.removeFirst();
            runTask(task);
        }
    }

    private void runTask(PipelineTask task) {
        // A task with no steps left is dropped without any callback, and the next one starts.
        PipelineStep step = task.nextStep();
        if (step != null) {
            task.startStep(step);
            step.execute(this);
        } else {
            processNext();
        }
    }
}
