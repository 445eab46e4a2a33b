/*
 * Queues an already built issue on the executor thread without persisting it. If queuing throws,
 * the issue's files are deleted.
 */
package com.bugtags.library.issue.relay;

import com.bugtags.library.issue.Issue;

class SendIssueTask implements Runnable {
    final IssueReporter reporter;
    final Issue issue;

    SendIssueTask(IssueReporter reporter, Issue issue) {
        this.reporter = reporter;
        this.issue = issue;
    }

    @Override
    public void run() {
        try {
            IssueQueue.getInstance().enqueue(issue);
        } catch (Exception e) {
            issue.deleteFiles();
            e.printStackTrace();
        }
    }
}
