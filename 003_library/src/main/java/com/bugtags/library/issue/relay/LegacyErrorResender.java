/*
 * Scans the issue directory and resubmits only issues whose upload status reads 2, after resetting
 * it to 0 in memory. If a file fails to load or submit, it is logged and deleteFiles is called on
 * its issue. Other files stay untouched.
 */
package com.bugtags.library.issue.relay;

import com.bugtags.library.issue.Issue;
import com.bugtags.library.obfuscated.Logger;

import java.io.File;

final class LegacyErrorResender implements Runnable {
    @Override
    public void run() {
        File dir = new File(IssueStore.issueDir);
        if (dir.exists() && dir.isDirectory()) {
            File[] files = dir.listFiles();
            // listFiles returns null on an I/O error, so a null or empty listing does nothing.
            if (files != null && files.length > 0) {
                for (File f : files) {
                    Issue issue = new Issue();
                    try {
                        issue.loadFromFile(f);
                        if (issue.getUploadStatus() == 2) {
                            issue.setUploadStatus(0);
                            Logger.debug(this, "send legacy error:" + issue);
                            IssueReporter.getInstance().submitIssue(issue);
                        }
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
