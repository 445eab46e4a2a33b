/*
 * Builds bug reports, fills them with environment data and logs, stores each under issueDir and
 * passes it to the sender. Most entry points hand their work to BackgroundExecutor, but onCrash
 * runs on the calling thread. The type numbers used here are 3 for crashes and caught exceptions
 * and 4 for feedback. trySend persists each issue it handles. With a network it also submits the
 * issue; without one it marks upload status 2, the status that IssueStorage.resendFailed later
 * picks up.
 */
package com.bugtags.library.obfuscated;

import com.bugtags.library.issue.IssueData;
import com.bugtags.library.issue.IssueInfo;

import java.io.File;
import java.util.Locale;
import java.util.UUID;

public class IssueManager implements CrashListener {

    public interface IssueCreateListener {
        void onIssueCreate();
    }

    private String issueDir;
    private PlatformConfiguration agentConfiguration;
    private JobSubmitter issueSender;
    private ReportFiller extraLogsProvider;
    private IssueCreateListener issueCreateListener;
    private IssueInfo environment;
    private AppendixHandler appendixHandler;

    public void setExtraLogsProvider(ReportFiller provider) {
        this.extraLogsProvider = provider;
    }

    public void setIssueCreateListener(IssueCreateListener listener) {
        this.issueCreateListener = listener;
    }

    public void setAppendixHandler(AppendixHandler handler) {
        this.appendixHandler = handler;
    }

    public void setIssueSender(JobSubmitter sender) {
        this.issueSender = sender;
    }

    private String generateIssuePath() {
        // Each issue file is named by the current millisecond and a random UUID, so two issues in
        // the same millisecond get distinct paths.
        return String.format(Locale.getDefault(), "%s/%d_%s", issueDir, System.currentTimeMillis(), UUID.randomUUID());
    }

    public IssueManager(PlatformConfiguration agentConfiguration, IssueInfo appEnv, String issuePath) {
        this.agentConfiguration = agentConfiguration;
        this.environment = appEnv;
        this.issueDir = issuePath;
    }

    /**
     * Sends an already built issue on the background executor, under the same rules as trySend.
     */
    public void submitIssue(final Issue issue) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                trySend(issue);
            }
        });
    }

    /**
     * Builds an issue of the given type without sending it and hands it to the hook, which runs on
     * the background thread. With a null hook the issue is built and then dropped.
     */
    public void createIssueAsync(final int type, final RequestHook handler) {
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Issue issue = buildIssue(type);
                Logger.debug("build issue async succeed:", issue);
                if (handler != null) {
                    handler.onRequest(IssueManager.this, issue);
                }
            }
        });
    }

    /**
     * Null content is rejected before any work is queued. Otherwise the feedback becomes an issue
     * of type 4 whose description is the text.
     */
    public void sendFeedback(final String content) {
        if (content == null) {
            Logger.warn("Feedback content should not be null!");
            return;
        }
        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                Issue issue = buildIssue(4);
                issue.setDescription(content);
                trySend(issue);
            }
        });
    }

    /**
     * Records a caught exception as an issue of type 3 with sub type 1. setCrashLog runs after
     * buildIssue, so the exception replaces whatever crash record the collected logs already
     * carry.
     */
    public void reportException(final Throwable exception) {
        if (exception == null) {
            Logger.warn("Exception content should not be null!");
            return;
        }

        BackgroundExecutor.execute(new Runnable() {

            @Override
            public void run() {
                try {
                    Issue issue = buildIssue(3);
                    issue.setSubType(1);

                    ExceptionInfo exceptionInfo = new ExceptionInfo(exception);
                    IssueLogs logs = issue.getLog();
                    logs.setCrashLog(exceptionInfo);

                    trySend(issue);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }
        });
    }

    /**
     * Runs synchronously on the crashing thread. With screenshots enabled and a handler present,
     * the report finishes in the callback. If the screenshot file exists, it is attached and the
     * issue is only persisted, not sent now; otherwise the issue goes through trySend. Any
     * exception while reporting is printed and swallowed.
     */
    @Override
    public void onCrash(final Thread thread, final Throwable throwable) {
        try {
            final Issue issue = buildIssue(3);

            Logger.debug("mExceptionAppendixHandler:", appendixHandler);

            if (agentConfiguration.isCrashWithScreenshot() && appendixHandler != null) {


                appendixHandler.attachAppendix(new ScreenshotCapture.ScreenshotCallback() {
                    @Override
                    public void onCaptured(String filePath) {
                        Logger.info("filePath:", filePath);
                        boolean sync = false;
                        if (filePath != null && new File(filePath).exists()) {
                            IssueData image = new IssueData();
                            image.setImagePath(filePath);
                            issue.setImage(image);
                            sync = true;
                        }

                        ExceptionInfo exceptionInfo = new ExceptionInfo(throwable);
                        IssueLogs logs = issue.getLog();
                        logs.setCrashLog(exceptionInfo);
                        if (sync) {
                            issue.persist();
                        } else {
                            trySend(issue);
                        }

                    }
                });
            } else {
                ExceptionInfo exceptionInfo = new ExceptionInfo(throwable);
                IssueLogs logs = issue.getLog();
                logs.setCrashLog(exceptionInfo);

                trySend(issue);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The listener is told first, and its failures are swallowed so they never stop the issue from
     * being built. Logs come from extraLogsProvider when one is set; otherwise the issue carries
     * an empty IssueLogs.
     */
    private Issue buildIssue(int type) {

        try {
            Logger.debug("pid:" + Thread.currentThread(), issueCreateListener);
            if (issueCreateListener != null) {
                issueCreateListener.onIssueCreate();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Issue issue = new Issue();
        issue.setUuid(generateIssueId());
        issue.setType(type);
        issue.setSdkVersion(GlobalConfig.getSdkVersion());

        // Refreshes the shared environment object, which every issue then references.
        environment.collect();
        issue.setEnv(environment);

        IssueLogs logs = new IssueLogs();
        if (extraLogsProvider != null) {
            extraLogsProvider.collectLogs(logs);
        }
        issue.setLog(logs);

        issue.setStoreFile(generateIssuePath());

        return issue;
    }

    /**
     * Produces ids made of "android_" followed by a random UUID.
     */
    private String generateIssueId() {
        return String.format("%s_%s", "android", UUID.randomUUID().toString());
    }

    /**
     * Persists before submitting, so the stored file is in place when the sender takes the issue.
     * If anything here throws, including submit, the issue's files are deleted and the issue is
     * dropped.
     */
    private void trySend(Issue issue) {
        try {
            if (CoreService.getAgent().isNetworkAvailable()) {
                issue.persist();
                if (issueSender != null) {
                    issueSender.submit(issue);
                }
            } else {
                Logger.info("Bugtags", " reachability not qualified to send!");

                issue.setUploadStatus(2);
                issue.persist();
            }

        } catch (Exception ex) {
            issue.deleteFiles();
            ex.printStackTrace();
        }
    }
}
