/*
 * Keeps the SDK's own messages in a BoundedList built with 1000 and, when a listener is set,
 * forwards each new one as a timestamped line. get joins all stored messages into one text.
 */
package com.bugtags.library.obfuscated;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class BugtagsLog implements LogSource {
    private final SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
    private BoundedList<String> entries = new BoundedList<>(1000);
    private LogListener logDispatcher;

    public BugtagsLog() {
    }

    public void setLogDispatcher(LogListener logDispatcher) {
        this.logDispatcher = logDispatcher;
    }

    /**
     * Null messages are dropped without being stored or dispatched.
     */
    public synchronized void append(String message) {
        if (message != null) {
            entries.add(message);

            if (logDispatcher != null) {
                logDispatcher.onLog(this, formatLine(message));
            }
        }
    }

    @Override
    public int type() {
        return 4;
    }

    public synchronized void clear() {
        entries.clear();
    }

    /**
     * Lines are separated by "\n" with none after the last, so two messages give "t: a\nt: b".
     */
    public synchronized String get() {
        final StringBuilder contentBuilder = new StringBuilder();
        final int total = entries.size();

        int index = 0;
        for (String message : entries) {
            contentBuilder.append(formatLine(message));
            if (index < total - 1) {
                contentBuilder.append("\n");
            }
            index++;
        }

        return contentBuilder.toString();
    }

    /**
     * Stamps each message with the time of this call, so get reformats every message with the time
     * it is read. The shared formatter is only reached from synchronized methods.
     */
    private String formatLine(String message) {
        return timeFormat.format(new Date()) + ": " + message;
    }

}
