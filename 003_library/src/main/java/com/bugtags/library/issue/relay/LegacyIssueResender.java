/*
 * Scans the issue directory and resubmits every issue in it, with no status filter, resetting each
 * one's upload status to 0 in memory first. If a file fails to load or submit, it is logged and
 * deleteFiles is called on its issue.
 */
package com.bugtags.library.issue.relay;

import com.bugtags.library.issue.Issue;
import com.bugtags.library.obfuscated.Logger;

import java.io.File;

final class LegacyIssueResender implements Runnable {
    @Override
    public void run() {
        File dir = new File(IssueStore.issueDir);
        if (dir.exists() && dir.isDirectory()) {
            File[] files = dir.listFiles();
            // listFiles can return null on an I/O error, and both null and empty listings skip the
            // loop.
            if (files != null && files.length > 0) {
                for (File f : files) {
                    Issue issue = new Issue();
                    try {
                        issue.loadFromFile(f);
                        issue.setUploadStatus(0);
                        Logger.debug(this, "send legacy:" + issue);
                        IssueReporter.getInstance().submitIssue(issue);
                    } catch (Exception e) {
                        e.printStackTrace();
                        Logger.debug(this, "error detected, delete issue in file:" + f);
                        issue.deleteFiles();
                    }

                }
            }
        } else {
            Logger.warn(IssueStore.TAG, "issue dir not exist!");
        }
    }

}
