/*
 * Resends issues stored as files in one directory, on the background executor. resendAll submits
 * every readable file. resendFailed submits only those whose upload status is 2, the mark
 * IssueManager sets when no network was available. Both reset the status to 0 and drop references
 * to screenshots that no longer exist before submitting. Both also delete an issue whose file
 * fails to load.
 */
package com.bugtags.library.obfuscated;

import com.bugtags.library.issue.IssueData;

import android.text.TextUtils;

import java.io.File;

public class IssueStorage {

    private String issueDir;
    private JobSubmitter issueSender;

    /**
     * Creates the directory if needed. When it still does not exist, issueDir becomes null and
     * both resend methods just warn and return.
     */
    public IssueStorage(String path) {
        this.issueDir = path;
        File file = new File(issueDir);
        file.mkdirs();

        if (!file.exists()) {
            Logger.error("Prepare issue storage failed");
            issueDir = null;
        }
    }

    public void setIssueSender(JobSubmitter sender) {
        this.issueSender = sender;
    }

    public void resendAll() {
        if (issueDir == null) {
            Logger.warn("Issue storage resendAll failed, dir == null");
            return;
        }

        Logger.info("resendAll:");

        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                File file = new File(issueDir);
                if (file.exists() && file.isDirectory()) {
                    // listFiles gives null when the directory cannot be read, so null and empty
                    // both mean there is nothing to send.
                    File[] files = file.listFiles();
                    if (files != null && files.length > 0) {
                        for (File subFile : files) {
                            Issue issue = new Issue();

                            try {
                                issue.loadFromFile(subFile);
                                issue.setUploadStatus(0);
                                Logger.info("send legacy:", issue);

                                removeMissingImage(issue);
                                if (issueSender != null) {
                                    issueSender.submit(issue);
                                }
                            } catch (Exception ex) {
                                ex.printStackTrace();
                                Logger.warn("error detected, delete issue in file:", subFile);
                                issue.deleteFiles();
                            }
                        }
                    }

                } else {
                    Logger.warn("issue dir not exist!");
                }
            }
        });
    }

    /**
     * Clears the image only when a non-empty path points to a missing file; a null image or an
     * empty path is left as it is.
     */
    private void removeMissingImage(Issue issue) {
        IssueData image = issue.getImage();

        if (image != null) {
            String path = image.getImagePath();

            if (!TextUtils.isEmpty(path)) {
                File file = new File(path);
                if (!file.exists()) {
                    Logger.debug("remove image from issue");
                    issue.setImage(null);
                }
            }
        }
    }

    /**
     * Walks the directory the same way as resendAll, but files whose status is not 2 are loaded
     * and then left untouched.
     */
    public void resendFailed() {
        if (issueDir == null) {
            Logger.warn("Issue storage resendAll failed, dir == null");
            return;
        }

        Logger.info("try resend:");

        BackgroundExecutor.execute(new Runnable() {
            @Override
            public void run() {
                File file = new File(issueDir);
                if (file.exists() && file.isDirectory()) {
                    File[] files = file.listFiles();
                    if (files != null && files.length > 0) {
                        for (File subFile : files) {
                            Issue issue = new Issue();

                            try {
                                issue.loadFromFile(subFile);
                                Logger.info("status:", issue.getUploadStatus());
                                // Status 2 marks an issue that trySend could not send for lack of
                                // a network.
                                if (issue.getUploadStatus() == 2) {
                                    issue.setUploadStatus(0);

                                    removeMissingImage(issue);
                                    Logger.info("send legacy error:", issue);
                                    if (issueSender != null) {
                                        issueSender.submit(issue);
                                    }
                                }

                            } catch (Exception ex) {
                                ex.printStackTrace();
                                Logger.warn("error detected, delete issue in file:", subFile);
                                issue.deleteFiles();
                            }
                        }
                    }

                } else {
                    Logger.warn("issue dir not exist!");
                }
            }
        });
    }
}
