package com.bugtags.library.obfuscated;

import com.bugtags.library.issue.log.LogcatReader;

/**
 * The app's console (logcat) output, read when it is asked for: the last lineCapacity lines
 * written since the last clear, cut to the last lengthCapacity characters.
 */
public class ConsoleLog {
    private final int lineCapacity;
    private final int lengthCapacity;
    /**
     * The last line read at the last clear; only what follows it is reported. A clear that read
     * nothing marks nothing.
     */
    private String clearedAt;

    public ConsoleLog(Integer lineCapacity, Integer lengthCapacity) {
        this.lineCapacity = lineCapacity;
        this.lengthCapacity = lengthCapacity;
    }

    public synchronized String get() {
        String log = read();
        if (clearedAt != null) {
            int at = log.lastIndexOf(clearedAt);
            if (at >= 0) {
                log = log.substring(at + clearedAt.length());
            }
        }
        return log.length() > lengthCapacity ? log.substring(log.length() - lengthCapacity) : log;
    }

    public synchronized void clear() {
        String log = read();
        int lastLine = log.lastIndexOf('\n', log.length() - 2);
        clearedAt = log.isEmpty() ? null : log.substring(lastLine + 1);
    }

    private String read() {
        LogcatReader.maxLines = lineCapacity;
        return LogcatReader.readLogcat();
    }
}
