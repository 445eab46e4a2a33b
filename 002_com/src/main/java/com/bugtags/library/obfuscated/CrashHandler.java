package com.bugtags.library.obfuscated;

import java.util.WeakHashMap;

/**
 * Process-wide handler chained before the one that was installed; listeners are held weakly and
 * vanish once collected.
 */
public class CrashHandler implements Thread.UncaughtExceptionHandler {
    private Thread.UncaughtExceptionHandler defaultHandler;
    private WeakHashMap<CrashListener, Boolean> listeners = new WeakHashMap<>();

    public static void register(CrashListener listener) {
        Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        CrashHandler handler;
        // Reuses an installed instance so repeated registration never stacks handlers.
        if (defaultHandler instanceof CrashHandler) {
            handler = (CrashHandler) defaultHandler;
        } else {
            handler = new CrashHandler(defaultHandler);
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }

        handler.listeners.put(listener, true);
    }

    public static void unregister(CrashListener listener) {
        Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        if (defaultHandler instanceof CrashHandler) {
            CrashHandler handler = (CrashHandler) defaultHandler;
            handler.listeners.remove(listener);
            // Once no listener remains, the earlier handler is restored.
            if (handler.listeners.size() == 0) {
                Thread.setDefaultUncaughtExceptionHandler(handler.defaultHandler);
            }

        }
    }

    private CrashHandler(Thread.UncaughtExceptionHandler handler) {
        defaultHandler = handler;
    }

    @Override
    public void uncaughtException(Thread thread, Throwable throwable) {
        // Listeners run on the crashing thread before the earlier handler, which may end the
        // process.
        for (CrashListener listener : listeners.keySet()) {
            listener.onCrash(thread, throwable);
        }

        if (defaultHandler != null)
            defaultHandler.uncaughtException(thread, throwable);
        else {
            System.err.printf("Exception in thread \"%s\" \n", thread.getName());
            throwable.printStackTrace(System.err);
        }

        // Ensures the process ends even if the earlier handler returned.
        android.os.Process.killProcess(android.os.Process.myPid());
        System.exit(10);
    }
}
