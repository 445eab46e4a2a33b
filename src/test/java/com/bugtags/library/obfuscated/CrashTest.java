package com.bugtags.library.obfuscated;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import io.bugtags.platform.AnrError;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CrashTest {

    @Test
    public void anUncaughtExceptionReachesTheListenerAndThePreviousHandlerUntilUnregistered() throws Exception {
        final List<Throwable> previous = new ArrayList<Throwable>();
        final List<Throwable> reported = new ArrayList<Throwable>();
        Thread.UncaughtExceptionHandler before = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            @Override
            public void uncaughtException(Thread t, Throwable e) {
                previous.add(e);
            }
        });
        CrashListener listener = new CrashListener() {
            @Override
            public void onCrash(Thread thread, Throwable e) {
                reported.add(e);
            }
        };
        try {
            CrashHandler.register(listener);
            crashOnAThread(new IllegalStateException("first"));
            CrashHandler.unregister(listener);
            crashOnAThread(new IllegalStateException("second"));
        } finally {
            Thread.setDefaultUncaughtExceptionHandler(before);
        }
        assertEquals(1, reported.size());
        assertEquals("first", reported.get(0).getMessage());
        assertEquals(2, previous.size());
    }

    private static void crashOnAThread(final RuntimeException e) throws InterruptedException {
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                throw e;
            }
        });
        thread.start();
        thread.join();
    }

    @Test
    public void theWatchDogReportsABlockedMainLooperOnceAndStaysQuietWhileItAnswers() throws Exception {
        final AtomicReference<AnrError> anr = new AtomicReference<AnrError>();
        WatchDog watchDog = new WatchDog();
        watchDog.setListener(new WatchDog.Listener() {
            @Override
            public void onAnr(AnrError error) {
                anr.set(error);
            }
        });
        watchDog.start();
        long end = System.currentTimeMillis() + WatchDog.TIMEOUT_MS + 1500;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(20);
        }
        assertNull(anr.get());

        Thread.sleep(WatchDog.TIMEOUT_MS * 2);
        watchDog.interrupt();
        assertEquals("Main thread blocked for 5000 ms", anr.get().getMessage());
    }
}
