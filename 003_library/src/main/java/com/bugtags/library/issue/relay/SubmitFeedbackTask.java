/*
 * Builds a type 1 issue with an attachment holding the given image path and tags, then persists
 * and queues it through enqueueIssue.
 */
package com.bugtags.library.issue.relay;

import com.bugtags.library.issue.Issue;
import com.bugtags.library.issue.IssueData;

import java.util.ArrayList;

class SubmitFeedbackTask implements Runnable {
    final IssueReporter reporter;
    final ArrayList tags;
    final String imagePath;

    SubmitFeedbackTask(IssueReporter reporter, ArrayList tags, String imagePath) {
        this.reporter = reporter;
        this.tags = tags;
        this.imagePath = imagePath;
    }

    @Override
    public void run() {
        // Builds the issue on the executor thread, away from the caller, because createIssue
        // collects device data.
        Issue issue = reporter.createIssue(1);
        // The tags and image path are stored exactly as given, including null.
        IssueData attachment = new IssueData();
        attachment.setTags(tags);
        attachment.setImagePath(imagePath);
        issue.setImage(attachment);
        reporter.enqueueIssue(issue);
    }
}
