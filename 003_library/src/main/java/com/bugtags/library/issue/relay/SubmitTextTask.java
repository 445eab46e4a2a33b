/*
 * Builds a type 4 issue whose description is the given text, then persists and queues it through
 * enqueueIssue, all on the executor thread.
 */
package com.bugtags.library.issue.relay;

import com.bugtags.library.issue.Issue;

class SubmitTextTask implements Runnable {
    final IssueReporter reporter;
    final String text;

    SubmitTextTask(IssueReporter reporter, String text) {
        this.reporter = reporter;
        this.text = text;
    }

    @Override
    public void run() {
        Issue issue = reporter.createIssue(4);
        issue.setDescription(text);
        reporter.enqueueIssue(issue);

    }

}
