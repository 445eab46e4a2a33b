/*
 * Turns feedback, caught exceptions, ANRs and uncaught crashes into Issue objects, then stores or
 * submits them. Each path builds its issue through createIssue. createIssue notifies the
 * IssueCreateListener, stamps a random id, the type and the SDK version, refreshes and attaches
 * the environment data, lets the ReportFiller add logs, and picks a fresh store file. Finished
 * issues mostly go through send. send persists them and hands them to the JobSubmitter when the
 * network is available, and otherwise stores them with upload status 2. sendFeedback, reportAnr,
 * reportException, submitIssue and reportEvent work on BackgroundExecutor, while onCrash starts
 * its work on the crashing thread. The setters are read when an issue is built.
 */
package com.bugtags.library.obfuscated;

import com.bugtags.library.issue.IssueInfo;

import com.bugtags.library.issue.IssueData;

import android.app.ActivityManager;
import android.os.Looper;

import io.bugtags.platform.AnrError;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Locale;
import java.util.UUID;

public class CrashReporter implements CrashListener
{
    /**
     * Issue创建时通知
     */
    public interface IssueCreateListener
    {
        void onIssueCreate();
    }
    /**
     * When present and crash screenshots are enabled, onCrash builds the crash log inside this
     * handler's callback instead of right away.
     */
    private AppendixHandler appendixHandler;
    /**
     * 用户填充的Issue信息
     */
    private ReportFiller issueFiller;

    private String reportDir;

    /**
     * Receives each issue after it is persisted; when null, issues are only stored.
     */
    private JobSubmitter reporter;

    /**
     * Shared environment collector: createIssue calls collect() on it for every issue before
     * attaching it.
     */
    private IssueInfo dataFactory;

    private PlatformConfiguration platformConfiguration;

    private IssueCreateListener issueListener;

    public void setIssueFiller(ReportFiller issueFiller)
    {
        this.issueFiller = issueFiller;
    }


    public void setIssueListener(IssueCreateListener l)
    {
        this.issueListener = l;
    }
    
    public void setAppendixHandler(AppendixHandler h)
    {
        this.appendixHandler = h;
    }

    public void setReporter(JobSubmitter reporter)
    {
        this.reporter = reporter;
    }


    /**
     * File name is the current time in milliseconds plus a random UUID, so issues created in the
     * same millisecond get distinct paths.
     */
    private String generateFileName()
    {
        //文件路径，包含了目录
        return String.format(
                Locale.getDefault(),
                "%s/%d_%s",
                this.reportDir, System.currentTimeMillis(), UUID.randomUUID()
        );
    }

    public CrashReporter(PlatformConfiguration platformConfiguration, IssueInfo dataFactory, String reportDir)
    {
        this.platformConfiguration = platformConfiguration;
        this.dataFactory = dataFactory;
        this.reportDir = reportDir;
    }
    
    public void sendFeedback(final String content, final InputStream imageStream)
    {
        // A null description is rejected before any work starts; a null image stream only means no
        // screenshot is attached.
        if (content == null)
        {
            Logger.error("Feedback content should not be null!");
            return;
        }
        BackgroundExecutor.execute(new Runnable()
        {

            @Override
            public void run()
            {
                // Feedback issues use type 4.
                Issue issue = createIssue(4);
                issue.setDescription(content);

                if (imageStream != null)
                {
                    // 传入了截图，则保存它
                    String screenshotPath = null;
                    try
                    {
                        screenshotPath = ScreenshotCapture.createScreenshotFile();
                    }
                    catch (IOException e)
                    {
                        e.printStackTrace();
                    }
                    if (screenshotPath != null)
                    {
                        FileOutputStream os = null;
                        try
                        {
                            os = new FileOutputStream(screenshotPath);
                            IoUtils.copy(imageStream, os);
                        }
                        catch (IOException e)
                        {
                            e.printStackTrace();
                            // A failed copy clears the path so the partial file is not attached to
                            // the issue.
                            screenshotPath = null;
                        }
                        finally
                        {
                            IoUtils.closeQuietly(imageStream);
                            IoUtils.closeQuietly(os);
                        }
                    }
                    if(screenshotPath != null)
                    {
                        IssueData image = new IssueData();
                        image.setImagePath(screenshotPath);
                        issue.setImage(image);
                    }
                }
                send(issue);
            }
        });
    }

    public void reportAnr(ActivityManager.ProcessErrorStateInfo s,final AnrError e)
    {
        if (e == null)
        {
            Logger.error("Exception content should not be null!");
            return;
        }
        // Without a main looper the id stays 0, and ThreadInfoList then finds no thread to record.
        long mainThreadId = 0;
        if (Looper.getMainLooper() != null)
        {
            mainThreadId = Looper.getMainLooper().getThread().getId();
        }
        final long mainThreadIdFinal = mainThreadId;
        BackgroundExecutor.execute(new Runnable() {

            @Override
            public void run()
            {
                try
                {
                    Issue issue = createIssue(3);
                    issue.setSubType(2);
                    // Both thread ids are the main thread's. ThreadInfoList therefore records one
                    // entry, with the main thread's live stack at collection time.
                    ExceptionInfo exceptionInfo = new ExceptionInfo(e, mainThreadIdFinal, mainThreadIdFinal);
                    // Uses longMsg from the process error state, or an empty string when no state
                    // was passed.
                    exceptionInfo.setAnrMessage(s != null ? s.longMsg : "");
                    issue.getLog().setCrashLog(exceptionInfo);
                    issue.getLog().setThreadLog(new ThreadInfoList().collect(mainThreadIdFinal, mainThreadIdFinal, e));
                    send(issue);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });

    }
    
    public void reportException(final Throwable t)
    {
        if (t == null)
        {
            Logger.error("Exception content should not be null!");
            return;
        }
        // Read on the caller's thread before the hop to the executor, where currentThread would
        // return the worker thread.
        final long currentThreadId = Thread.currentThread().getId();
        long mainThreadId = 0;
        if (Looper.getMainLooper() != null)
        {
            mainThreadId = Looper.getMainLooper().getThread().getId();
        }
        final long mainThreadIdFinal = mainThreadId;
        BackgroundExecutor.execute(new Runnable() {
            
            @Override
            public void run()
            {
                try
                {
                    Issue issue = createIssue(3);
                    // Caught exceptions use type 3 with sub-type 1; reportAnr uses the same type
                    // with sub-type 2.
                    issue.setSubType(1);
                    issue.getLog().setCrashLog(new ExceptionInfo(t, currentThreadId, mainThreadIdFinal));
                    issue.getLog().setThreadLog(new ThreadInfoList().collect(currentThreadId, mainThreadIdFinal, t));
                    send(issue);
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        });
    }

    /**
     * 异常监听
     * @param t 异常线程
     * @param ex 异常
     */
    @Override
    public void onCrash(Thread t, final Throwable ex) {
        // Outside the main process, a crash is recorded only when background-crash tracking is
        // turned on.
        if (platformConfiguration != null && (!platformConfiguration.isMainProcess() && !platformConfiguration.isTrackingBackgroundCrash())) {
            return;
        }
        try {
            // CrashHandler calls onCrash on the thread that threw, so this is the crashing
            // thread's id.
            final long crashThreadId = Thread.currentThread().getId();
            long mainThreadId = 0;
            if (Looper.getMainLooper() != null) {
                mainThreadId = Looper.getMainLooper().getThread().getId();
            }


            // No executor is used here: the issue is built on the crashing thread before
            // CrashHandler passes the crash on to the earlier handler.
            final Issue issue = createIssue(3);
            Logger.warn("mExceptionAppendixHandler:", this.appendixHandler);
            if (platformConfiguration.isCrashWithScreenshot() && this.appendixHandler != null) {
                final long mainThreadIdFinal = mainThreadId;
                this.appendixHandler.attachAppendix(new ScreenshotCapture.ScreenshotCallback() {
                    @Override
                    public void onCaptured(String imagePath) {
                        Logger.info("filePath:", imagePath);
                        boolean handled = false;
                        if (imagePath != null) {
                            File file = new File(imagePath);
                            if (file.exists()) {
                                IssueData image = new IssueData();
                                image.setImagePath(imagePath);
                                issue.setImage(image);
                                handled = true;
                            }
                        }
                        issue.getLog().setCrashLog(new ExceptionInfo(ex, crashThreadId, mainThreadIdFinal));
                        issue.getLog().setThreadLog(new ThreadInfoList().collect(crashThreadId, mainThreadIdFinal, ex));
                        // With an existing screenshot file, the issue is only persisted, not sent.
                        // Without one it goes through send, as on the branch below.
                        if (handled) {
                            issue.persist();
                        } else {
                            send(issue);
                        }
                    }
                });
            } else {
                issue.getLog().setCrashLog(new ExceptionInfo(ex, crashThreadId, mainThreadId));
                issue.getLog().setThreadLog(new ThreadInfoList().collect(crashThreadId, mainThreadId, ex));
                send(issue);
            }
        }catch (Exception e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Sends an issue built elsewhere, such as on the report screen.
     */
    public void submitIssue(final Issue issue)
    {
        BackgroundExecutor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                send(issue);
            }
        });
    }

    /**
     * Builds an issue of the type off the caller's thread and hands it to the hook, as
     * onRequest(this reporter, issue).
     */
    public void reportEvent(final int type, final RequestHook hook)
    {
        BackgroundExecutor.execute(new Runnable()
        {
            @Override
            public void run()
            {
                Issue issue = createIssue(type);
                if (hook != null)
                {
                    hook.onRequest(CrashReporter.this, issue);
                }
            }
        });
    }

    private Issue createIssue(int type)
    {
        //不管进程是不是主进程，都走这里
        try
        {
            Logger.warn("pid:"+Thread.currentThread(), this.issueListener);
            // The listener runs first and its exceptions are swallowed, so a failing listener
            // never stops the issue from being built.
            if (this.issueListener != null)
            {
                this.issueListener.onIssueCreate();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        Issue issue = new Issue();
        issue.setUuid(this.getUuid());
        issue.setType(type);
        issue.setSdkVersion(GlobalConfig.getSdkVersion());
        // collect() refreshes the shared collector, so it holds current environment data when it
        // is attached to this issue.
        dataFactory.collect();
        issue.setEnv(this.dataFactory);
        IssueLogs log = new IssueLogs();
        // Without a filler, the issue gets a new IssueLogs that no filler has touched.
        if (this.issueFiller != null)
        {
            this.issueFiller.collectLogs(log);
        }
        issue.setLog(log);
        // generateFileName gives each issue its own path under reportDir.
        issue.setStoreFile(generateFileName());
        return issue;
    }
    
    private String getUuid()
    {
        String type = "android";
        // Produces "android_" followed by a random 36-character UUID.
        return String.format("%s_%s", type, UUID.randomUUID().toString());
    }
    
    private void send(Issue issue)
    {
        try
        {
            if(CoreService.getAgent().isNetworkAvailable())
            {
                // Persisted before submission, so the stored file exists when the reporter takes
                // the issue.
                issue.persist();
                if (this.reporter != null)
                {
                    this.reporter.submit(issue);
                }
            }
            else
            {
                Logger.info("Bugtags",  " reachability not qualified to send!");
                // Without network, the issue is kept on disk with upload status 2 and is not
                // handed to the reporter.
                issue.setUploadStatus(2);
                issue.persist();
            }
        }
        catch (Exception e)
        {
            // Any failure while persisting or submitting deletes the issue's files, so that issue
            // is dropped.
            issue.deleteFiles();
            e.printStackTrace();
        }
    }
    
}
