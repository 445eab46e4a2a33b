/*
 * Runs logcat as a child process to dump its current buffer, and returns at most the last maxLines
 * lines joined with newlines.
 */
package com.bugtags.library.issue.log;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;

public class LogcatReader {

    public static int maxLines = 500;

    public static String readLogcat() {
        try {
            // -d makes logcat dump and exit, so the readLine loop ends; -v time adds timestamps.
            // The process id is appended as a further argument.
            Process process = Runtime.getRuntime()
                    .exec("logcat -v time -d " + android.os.Process.myPid());
            BufferedReader bufferedReader = new BufferedReader(
                    new InputStreamReader(process.getInputStream()));

            StringBuilder logContent = new StringBuilder();
            String currentLine;

            ArrayList<String> lines = new ArrayList<String>();
            while ((currentLine = bufferedReader.readLine()) != null) {
                lines.add(currentLine);
            }
            bufferedReader.close();
            process.destroy();
            lines.trimToSize();

            // keep only the last maxLines lines
            int startLine = 0;
            if (lines.size() > maxLines) {
                startLine = lines.size() - maxLines;
            }
            for (int i = startLine; i < lines.size(); i++) {
                logContent.append(lines.get(i));
                logContent.append("\n");
            }
            lines.clear();

            return logContent.toString();
        } catch (IOException e) {
            e.printStackTrace();
            // On IOException a fixed message is returned in place of the log, so callers always
            // get a string.
            return "Can't read log file";
        }
    }
}
