/*
 * Collects timestamped text entries in one in-memory buffer for the whole process; log appends an
 * entry, and getText returns everything collected so far.
 */
package com.bugtags.library.issue.log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class TextLog {
    private StringBuilder buffer = new StringBuilder();
    /**
     * Date and time of day, down to milliseconds.
     */
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());    
    private static TextLog instance;

    private TextLog() {}

    private synchronized static TextLog getInstance() {
        if (instance == null) {
            instance = new TextLog();
        }
        return instance;
    }

    public static void log(String logText) {
        getInstance().append(logText);
    }

    public static String getText() {
        return getInstance().buffer.toString();
    }

    /**
     * Synchronized, so concurrent log() calls do not interleave within one entry.
     */
    private synchronized void append(String logText) {
        // Each entry reads as "yyyy-MM-dd HH:mm:ss.SSS: text" plus a newline. The shared formatter
        // is used only inside this synchronized method.
        buffer.append(timeFormat.format(new Date()));
        buffer.append(": ");
        buffer.append(logText);
        buffer.append("\n");
    }
}
