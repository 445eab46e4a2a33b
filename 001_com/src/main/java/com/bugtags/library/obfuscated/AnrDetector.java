/*
 * Detects ANRs and reports each one through the AnrListener's onAnrDetected. start() creates a
 * Handler on the main looper, then takes one of two paths. One watches /data/anr/ directly for
 * files that finish being written. The other first checks for 2 seconds whether any file event
 * from that directory reaches the app at all. If an event arrived, it switches to the write
 * watcher; if not, it starts a WatchDog whose ANR callback goes to the same listener.
 * setUseFileObserver is read by start() and again by the probe's callback, so set it before
 * start().
 */
package com.bugtags.library.obfuscated;

import android.os.FileObserver;
import android.os.Handler;
import android.os.Looper;

import io.bugtags.platform.AnrError;

public class AnrDetector
{
    /**
     * Held in a field so the observer stays reachable, because a FileObserver that is garbage
     * collected stops delivering events.
     */
    private FileObserver fileObserver;
    private Handler mHandler;
    private WatchDog watchDog;
    /**
     * Written on the probe observer's callback thread and read by the delayed check on the main
     * thread.
     */
    private boolean observerWorking = false;
    public void setUseFileObserver(boolean useFileObserver) {
        this.useFileObserver = useFileObserver;
    }

    /**
     * When false, the probe never records an event, so start() always ends up with the WatchDog.
     */
    private boolean useFileObserver = true;
    /**
     * ANR监听器
     */
    public interface AnrListener {
        void onAnrDetected();
    }
    
    /**
     * Read each time an ANR is detected, so replacing it later still takes effect.
     */
    private AnrListener listener;
    
    public void setListener(AnrListener l)
    {
        this.listener = l;
    }
    

    private void startFileObserver() {
        fileObserver = new FileObserver("/data/anr/", FileObserver.CLOSE_WRITE) {
            @Override
            public void onEvent(int event, String path) {
                Logger.debug(event,path);
                if (path == null) {
                    return;
                }
                // The directory prefix holds no "trace", so this matches on the file name alone: a
                // finished write to traces.txt notifies the listener, while a write to any other
                // file is only logged.
                if (!("/data/anr/"+path).contains("trace")) {
                    Logger.info("not anr file changed!");
                    return;
                }
                if (listener != null) {
                    listener.onAnrDetected();
                }
            }
        };
        fileObserver.startWatching();
    }

    
    public void start()
    {
        mHandler = new Handler(Looper.getMainLooper());
        // Below Lollipop the directory is watched without the probe; on newer versions, or when
        // file observing is turned off, the probe decides.
        if(useFileObserver && android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP)
        {
            startFileObserver();
        }
        else
        {
            // 先检测FileObserver能否收到/data/anr/的事件，2秒后收不到则改用WatchDog
            FileObserver anrObserver = new FileObserver("/data/anr/", FileObserver.ALL_EVENTS) {
                @Override
                public void onEvent(int event, String path) {
                    if(useFileObserver)
                    {
                        observerWorking = true;
                    }
                }
            };
            anrObserver.startWatching();
            try {
                // Listing the directory touches it, so the probe has an event to see; a failure is
                // only logged, and the check then goes by whatever events arrived anyway.
                Runtime.getRuntime().exec("ls /data/anr/");
            } catch (Exception e) {
                Logger.warn(e);
            }
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Logger.info("is file observer working?",observerWorking);
                    // Runs on the main thread 2000 ms after start(); the probe observer is stopped
                    // on both branches before the real detector starts.
                    if (observerWorking )
                    {
                        
                        anrObserver.stopWatching();
                        Logger.info("file observer");
                        startFileObserver();
                    }
                    else
                    {
                        Logger.info("using watch dog");
                        anrObserver.stopWatching();
                        watchDog = new WatchDog();
                        watchDog.start();
                        watchDog.setListener(new WatchDog.Listener() {
                            @Override
                            public void onAnr(AnrError error) {
                                Logger.info(error);   
                                if (listener != null) {
                                    listener.onAnrDetected();
                                }
                            }
                        });
                    }
                }
            }, 2 * 1000);
        }

    }
    

    

    
}
