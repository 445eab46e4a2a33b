/*
 * Base for one unit of network work owned by a JobOwner; subclasses implement execute and report
 * through a JobListener.
 */
package com.bugtags.library.obfuscated;

public abstract class Job {

    private JobOwner owner;
    private boolean cancelled;

    public void setCancelled(boolean cancelled) {
        this.cancelled = cancelled;
    }

    /**
     * Of the subclasses shown, only ImageUploadJob checks this, at the start of execute.
     */
    boolean isCancelled() {
        return cancelled;
    }

    Job(JobOwner owner) {
        this.owner = owner;
    }

    public JobOwner getOwner() {
        return owner;
    }

    public interface JobListener {
        void onJobDone(Job job);
        void onJobFailed(Job job);
    }

    public interface JobAssignListener {
        void onJobStarted(Job job);
    }

    public abstract void execute(JobListener listener);

}
