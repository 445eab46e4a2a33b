/*
 * Static log front end: every level method funnels into write, which drops messages below the
 * shared logLevel, joins the parts with spaces and prints them under one tag. The short and long
 * method names map to the same levels.
 */
package com.bugtags.library.obfuscated;

import android.util.Log;

/**
 * The library's one log: joins its arguments and writes them through android.util.Log when the
 * message's level is at or above the level set from the options (android.util.Log levels, default DEBUG).
 */
public class Logger {
    private static final String TAG = "Bugtags";

    /**
     * Holds an android.util.Log level, from VERBOSE 2 to ERROR 6; messages with a lower level are
     * dropped.
     */
    private static int logLevel = Log.DEBUG;

    public static void setLogLevel(int level) {
        logLevel = level;
    }

    public static void trace(Object... parts) {
        write(Log.VERBOSE, parts);
    }

    public static void d(Object... parts) {
        write(Log.DEBUG, parts);
    }

    public static void debug(Object... parts) {
        write(Log.DEBUG, parts);
    }

    public static void log(Object... parts) {
        write(Log.DEBUG, parts);
    }

    public static void i(Object... parts) {
        write(Log.INFO, parts);
    }

    public static void info(Object... parts) {
        write(Log.INFO, parts);
    }

    public static void warn(Object... parts) {
        write(Log.WARN, parts);
    }

    public static void e(Object... parts) {
        write(Log.ERROR, parts);
    }

    public static void error(Object... parts) {
        write(Log.ERROR, parts);
    }

    private static void write(int level, Object... parts) {
        // Example: with the level set to WARN (5), debug calls at DEBUG (3) return here, while
        // warn and error still print.
        if (level < logLevel) {
            return;
        }
        StringBuilder sb = new StringBuilder();
        for (Object part : parts) {
            if (sb.length() > 0) {
                sb.append(' ');
            }
            // A Throwable becomes its full stack trace; every other part, null included, goes
            // through String.valueOf.
            sb.append(part instanceof Throwable ? Log.getStackTraceString((Throwable) part) : String.valueOf(part));
        }
        Log.println(level, TAG, sb.toString());
    }
}
