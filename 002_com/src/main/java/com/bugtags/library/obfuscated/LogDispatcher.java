package com.bugtags.library.obfuscated;

/**
 * Receives each new log line, tagged with the source that produced it.
 */
public interface LogDispatcher {
    void dispatch(LogSource source, String logLine);
}
