/*
 * Installs one process-wide uncaught-exception handler. It forwards each crash to the registered
 * IssueReporter listeners, then to the handler that was installed before it. register reuses an
 * existing CrashHandler, so repeated calls add listeners instead of wrapping handlers. unregister
 * puts the previous handler back once no listeners remain.
 */
package com.bugtags.library.issue.log;

import com.bugtags.library.issue.relay.IssueReporter;

import java.lang.Thread.UncaughtExceptionHandler;
import java.util.WeakHashMap;

public class CrashHandler implements UncaughtExceptionHandler {
    
    public static void register(IssueReporter listener) {
        UncaughtExceptionHandler exceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        CrashHandler crashHandler;
        if (exceptionHandler instanceof CrashHandler) {
            crashHandler = (CrashHandler)exceptionHandler;
        }
        else {
            crashHandler = new CrashHandler(exceptionHandler);
            Thread.setDefaultUncaughtExceptionHandler(crashHandler);
        }
        
        // Registering the same listener twice only overwrites its map entry, so it is still called
        // once per crash.
        crashHandler.listeners.put(listener, true);
    }
    
    public static void unregister(IssueReporter listener) {
        UncaughtExceptionHandler exceptionHandler = Thread.getDefaultUncaughtExceptionHandler();
        if (exceptionHandler instanceof CrashHandler) {
            CrashHandler crashHandler = (CrashHandler)exceptionHandler;
            crashHandler.listeners.remove(listener);
            // The restore happens only here; a map emptied by garbage-collected listeners keeps
            // this handler installed until some unregister call.
            if (crashHandler.listeners.size() == 0) {
                Thread.setDefaultUncaughtExceptionHandler(crashHandler.previousHandler);
            }
        }
    }
    
    /**
     * Weak keys let a listener that is no longer referenced elsewhere drop out without unregister.
     */
    WeakHashMap<IssueReporter, Boolean> listeners = new WeakHashMap<IssueReporter, Boolean>();
    private UncaughtExceptionHandler previousHandler;
    
    public CrashHandler(UncaughtExceptionHandler previousHandler) {
        this.previousHandler = previousHandler;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable crash) {
        System.err.printf("Exception in thread \"%s\" ", thread.getName());
        crash.printStackTrace(System.err);
        for (IssueReporter listener : listeners.keySet()) {
            listener.reportCrash(thread, crash);
        }
        // Listeners run first, then the earlier handler, so the default crash behaviour still
        // follows the report.
        if (previousHandler != null) {
            previousHandler.uncaughtException(thread, crash);
        }
    }
}
