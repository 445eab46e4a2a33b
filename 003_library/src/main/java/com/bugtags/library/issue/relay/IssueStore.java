/*
 * Manages the shared issue directory and file naming. prepareStorage sets issueDir, or clears it
 * if the directory cannot be made. While issueDir is null, resendAll, resend and writeToFile only
 * log. The two resend methods scan that directory on BackgroundExecutor.
 */
package com.bugtags.library.issue.relay;

import com.bugtags.library.obfuscated.IoUtils;
import com.bugtags.library.obfuscated.Logger;
import com.bugtags.library.obfuscated.BackgroundExecutor;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.Writer;
import java.util.UUID;

public class IssueStore {
    static String TAG = "IssueStore";
    /**
     * Read by the resenders in this package, and null until prepareStorage succeeds.
     */
    static String issueDir;

    public static String generateIssueId() {
        // The result is "android_" followed by a 36-character random UUID string.
        return String.format("%s_%s", "android", UUID.randomUUID().toString());
    }

    public static void prepareStorage(String fileDir) {
        issueDir = fileDir;
        File dir = new File(issueDir);
        // mkdirs returns false when the directory already exists, so existence is checked
        // afterwards instead of using its return value.
        dir.mkdirs();
        if (!dir.exists()) {
            Logger.warn(TAG, "Prepare issue storage failed");

            issueDir = null;
        }
    }

    public static void resendAll() {
        if (issueDir == null) {
            Logger.warn(TAG, "Issue storage resendAll failed, dir == null");
            return;
        }
        Logger.warn(TAG, "resendAll:");
        BackgroundExecutor.execute(new LegacyIssueResender());
    }

    public static void resend() {
        if (issueDir == null) {
            Logger.warn(TAG, "Issue storage resendAll failed, dir == null");
            return;
        }
        Logger.warn(TAG, "resend:");
        BackgroundExecutor.execute(new LegacyErrorResender());
    }

    public static String newFilePath() {
        // The name is the current time in milliseconds and a random UUID, so two calls within one
        // millisecond give distinct paths. With no directory the path starts with "null".
        return String.format("%s/%d_%s", issueDir, System.currentTimeMillis(), UUID.randomUUID());
    }

    public static void writeToFile(String json, String filePath) {
        // The path is passed in separately, yet nothing is written while issueDir is null.
        if (issueDir == null) {
            Logger.warn(TAG, "Issue storage write failed, dir == null");
            return;
        }
        Writer writer = null;
        try {
            File file = new File(filePath);
            file.getParentFile().mkdirs();
            Logger.debug(TAG, file.getAbsolutePath());
            // FileWriter replaces any existing content. An IOException is printed and swallowed,
            // so callers get no failure signal.
            writer = new FileWriter(file);
            writer.write(json);
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            IoUtils.closeQuietly(writer);
        }
    }

}
