/*
 * Runs submitted owners one at a time in FIFO order. submit appends an owner and dispatches only
 * when idle. Dispatching polls the head owner and asks it for jobs one by one, executing each with
 * the queue as listener. A finished image upload asks the same owner for its next job, whereas a
 * finished issue creation or any failure moves on to the next owner.
 */
package com.bugtags.library.obfuscated;

import java.util.concurrent.BlockingDeque;
import java.util.concurrent.LinkedBlockingDeque;

public class JobQueue implements Job.JobListener, JobSubmitter {

    private PlatformConfiguration agentConfiguration;
    private BlockingDeque<JobOwner> pendingJobs;
    private Job.JobListener jobListener;
    private Job.JobAssignListener assignListener;
    /**
     * Set on each dispatch and cleared only when dispatchNext finds the deque empty; submit
     * dispatches only while it is false.
     */
    private boolean busy;
    private IssueSentListener issueListener;

    public void setIssueSentListener(IssueSentListener issueListener) {
        this.issueListener = issueListener;
    }

    public interface IssueSentListener {
        void onIssueSent();
    }

    public void setJobListener(Job.JobListener jobListener) {
        this.jobListener = jobListener;
    }

    public void setAssignListener(Job.JobAssignListener assignListener) {
        this.assignListener = assignListener;
    }

    public JobQueue(PlatformConfiguration agentConfiguration) {
        pendingJobs = new LinkedBlockingDeque<>();
        this.agentConfiguration = agentConfiguration;
    }


    @Override
    public synchronized void submit(JobOwner owner) {
        // With networking disabled the owner is dropped, not queued.
        if(!agentConfiguration.isNetworkEnabled()) {
            Logger.e("Network not enable in build.gradle!");
            return;
        }
        Logger.d("In send: ", owner);
        try {
            pendingJobs.putLast(owner);
            // A submit starts the head at once only while no owner is running.
            if (!busy) {
                dispatchNext();
            }
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onJobDone(Job job) {
        Logger.d("In onJobDone: ", job);
        if (job instanceof ImageUploadJob) {
            JobOwner owner = job.getOwner();
            owner.markSucceeded(job);
            if (jobListener != null) jobListener.onJobDone(job);
            // Stays on the same owner, which supplies its next job or null to end its turn.
            startJob(owner);
        }
        else if (job instanceof IssueCreateJob) {
            job.getOwner().markSucceeded(job);
            if (issueListener != null) issueListener.onIssueSent();
            if (jobListener != null) jobListener.onJobDone(job);
            // A successful issue creation ends this owner's turn even if it has further jobs.
            dispatchNext();
        }
    }

    @Override
    public void onJobFailed(Job job) {
        // Other Job subclasses are not marked on their owner but still advance the queue.
        if (job instanceof ImageUploadJob || job instanceof IssueCreateJob) {
            job.getOwner().markFailed(job);
        }
        if (jobListener != null) jobListener.onJobFailed(job);
        // A failure abandons the owner's remaining jobs and moves to the next owner.
        dispatchNext();

    }

    private synchronized void dispatchNext() {
        Logger.d("In nextAssigner");
        JobOwner owner;

        // pollFirst returns null on an empty deque instead of blocking.
        owner = pendingJobs.pollFirst();
        busy = owner != null;
        if (owner != null) {
            startJob(owner);
        }
    }

    private void startJob(JobOwner owner){
        Job job = owner.nextJob();
        Logger.trace("In nextJob: ", job);
        // A null job means the owner has no work left, so the next pending owner is dispatched.
        if (job != null) {
            owner.bindJob(job);
            if (assignListener != null) assignListener.onJobStarted(job);
            // The job's callbacks re-enter onJobDone or onJobFailed, which continue the chain.
            job.execute(this);
        } else {
            dispatchNext();
        }

    }
}
