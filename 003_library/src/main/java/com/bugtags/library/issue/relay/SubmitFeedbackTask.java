package com.bugtags.library.issue.relay;

import com.bugtags.library.issue.Issue;
import com.bugtags.library.issue.IssueData;

import java.util.ArrayList;

class SubmitFeedbackTask implements Runnable {
    final IssueReporter reporter;
    final ArrayList feedbackList;
    final String content;

    SubmitFeedbackTask(IssueReporter reporter, ArrayList feedbackList, String content) {
        this.reporter = reporter;
        this.feedbackList = feedbackList;
        this.content = content;
    }

    @Override
    public void run() {
        // Builds the issue on the TaskRunner thread, away from the caller, because createIssue
        // collects device data.
        Issue issue = reporter.createIssue(1);
        IssueData attachment = new IssueData();
        // The list is stored as passed, with no copy.
        attachment.setTags(feedbackList);
        attachment.setImagePath(content);
        issue.setImage(attachment);
        reporter.enqueueIssue(issue);
    }
}
