/*
 * Builds issues of several kinds, persists them and hands them to IssueQueue. Feedback, text and
 * resubmission run on BackgroundExecutor, while crash reports run on the calling thread.
 * createIssue fills in the id, type, environment, diagnostics and storage path, and enqueueIssue
 * then persists the issue before queuing it.
 */
package com.bugtags.library.issue.relay;

import com.bugtags.library.biz.LocationTracker;
import com.bugtags.library.issue.Issue;
import com.bugtags.library.issue.IssueInfo;
import com.bugtags.library.issue.IssueDiagnostics;
import com.bugtags.library.issue.log.CrashLog;
import com.bugtags.library.obfuscated.Logger;
import com.bugtags.library.obfuscated.BackgroundExecutor;

import java.util.ArrayList;

public class IssueReporter {

    public static IssueReporter getInstance() {
        return IssueReporterHolder.reporter;
    }

    public void submitFeedback(String imagePath, ArrayList tags) {
        BackgroundExecutor.execute(new SubmitFeedbackTask(this, tags, imagePath));
    }

    public void submitText(String text) {
        // Only a null text is rejected, so an empty string is still sent.
        if (text == null) {
            Logger.debug(this, "Feedback content should not be null!");
            return;
        }
        BackgroundExecutor.execute(new SubmitTextTask(this, text));
    }

    public void reportCrash(Thread thread, Throwable ex) {
        try {

            Issue issue = createIssue(3);
            CrashLog log = new CrashLog(ex);
            issue.getLog().setCrashLog(log);

            // Runs on the crashing thread, not through the executor, so the issue is persisted
            // before the process dies.
            enqueueIssue(issue);
        } catch (Exception e) {
            // Any exception while building or storing the crash issue is printed and swallowed, so
            // the crash path raises nothing new.
            e.printStackTrace();
        }
    }

    Issue createIssue(int type) {
        final Issue issue = new Issue();

        issue.setUuid(IssueStore.generateIssueId());
        issue.setType(type);

        // Environment data comes from LocationTracker's shared collector, which collect()
        // refreshes for each new issue.
        IssueInfo collector = LocationTracker.getInstance().getIssueCollector();
        collector.collect();
        issue.setEnv(collector);

        IssueDiagnostics diag = new IssueDiagnostics();
        diag.collect();
        issue.setLog(diag);

        issue.setStoreFile(IssueStore.newFilePath());

        return issue;
    }

    public void submitIssue(Issue issue) {
        BackgroundExecutor.execute(new SendIssueTask(this, issue));
    }

    final void enqueueIssue(final Issue issue) {
        try {
            // Persisting comes first, so a queued issue already has its file on disk. If
            // persisting or queuing throws, the issue's files are deleted.
            issue.persist();
            IssueQueue.getInstance().enqueue(issue);
        } catch (Exception e) {
            issue.deleteFiles();

            e.printStackTrace();
        }
    }
}
