package com.bugtags.library.obfuscated;

import android.os.Handler;
import android.os.Looper;

import io.bugtags.platform.AnrError;

/**
 * Pings the main looper every TIMEOUT_MS. A ping the looper has not answered by the next round
 * is reported once as an ANR, with the main thread's stack; reporting resumes once it answers.
 */
public class WatchDog extends Thread {
    public interface Listener {
        void onAnr(AnrError error);
    }

    static final long TIMEOUT_MS = 5000;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile Listener listener;
    /**
     * Only the main thread increments this, through the ticker. Volatile makes each increment
     * visible to the watchdog thread.
     */
    private volatile int ticks;

    private final Runnable ticker = new Runnable() {
        @Override
        public void run() {
            ticks++;
        }
    };

    public WatchDog() {
        setName("bugtags-watchdog");
        // Daemon, so the watchdog never keeps the process alive on its own.
        setDaemon(true);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        boolean reported = false;
        while (!isInterrupted()) {
            // Read before posting, so a tick that runs at any point during the sleep counts as an
            // answer.
            int before = ticks;
            mainHandler.post(ticker);
            try {
                Thread.sleep(TIMEOUT_MS);
            } catch (InterruptedException e) {
                // Sleep clears the interrupt flag when it throws, so the loop test alone would not
                // see it. Returning here ends the thread.
                return;
            }
            // An unchanged count means the main looper ran no posted ticker within the 5000 ms.
            if (ticks != before) {
                reported = false;
            } else if (!reported && listener != null) {
                // Set before calling the listener, so one block is reported once rather than every
                // 5000 ms round.
                reported = true;
                listener.onAnr(new AnrError("Main thread blocked for " + TIMEOUT_MS + " ms",
                        Looper.getMainLooper().getThread().getStackTrace()));
            }
        }
    }
}
