/*
 * Installs one shared default uncaught-exception handler. It notifies the registered
 * CrashListeners, then passes the crash on to the handler that was installed before it. register()
 * reuses an installed instance, so later calls add listeners instead of stacking handlers.
 * unregister() puts the earlier handler back once no listeners remain. Listeners are weak keys, so
 * each caller must keep its own reference alive.
 */
package com.bugtags.library.obfuscated;

import android.os.Looper;

import java.util.WeakHashMap;

public class CrashHandler implements Thread.UncaughtExceptionHandler 
{
    
    private WeakHashMap<CrashListener, Boolean> listeners = new WeakHashMap<CrashListener, Boolean>();
    
    private Thread.UncaughtExceptionHandler defaultHandler;
    
    public static void register(CrashListener listener)
    {
        CrashHandler handler = null;
        Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        if (defaultHandler instanceof CrashHandler)
        {
            handler = (CrashHandler) defaultHandler;
        }
        else
        {
            handler = new CrashHandler(defaultHandler);
            Thread.setDefaultUncaughtExceptionHandler(handler);
        }
        // Registering the same listener again only overwrites its entry, so it is still notified
        // once.
        handler.listeners.put(listener, true);
    }
    
    public static void unregister(CrashListener c)
    {
        Thread.UncaughtExceptionHandler defaultHandler = Thread.getDefaultUncaughtExceptionHandler();
        if (defaultHandler instanceof CrashHandler)
        {
            CrashHandler handler = (CrashHandler) defaultHandler;
            handler.listeners.remove(c);
            if (handler.listeners.size() == 0)
            {
                Thread.setDefaultUncaughtExceptionHandler(handler.defaultHandler);
            }
            
        }
    }
    
    private CrashHandler(Thread.UncaughtExceptionHandler defaultHandler)
    {
        this.defaultHandler = defaultHandler;
    }
    
    @Override
    public void uncaughtException(Thread t, Throwable e)
    {
        // Listeners run first, on the crashing thread, before the earlier handler gets the crash.
        for (CrashListener listener : listeners.keySet())
        {
            listener.onCrash(t,e);
        }
        if (defaultHandler != null)
        {
            defaultHandler.uncaughtException(t, e);
        }
        else
        {
            System.err.printf("Exception in thread \"%s\" \n", t.getName());
            e.printStackTrace(System.err);
        }
        // When the earlier handler is not the platform's RuntimeInit handler and it returns, a
        // crash on the main thread ends the process here with exit status 10. Without a main
        // looper the id stays 0, which no thread has, because Java thread ids are positive.
        if (defaultHandler != null && !defaultHandler.getClass().getName().equals("com.android.internal.os.RuntimeInit$UncaughtHandler"))
        {
            long mainThreadId = 0;
            if (Looper.getMainLooper() != null)
            {
                mainThreadId = Looper.getMainLooper().getThread().getId();
            }
            if (t.getId() == mainThreadId)
            {
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(10);
            }
        }
    }
}
