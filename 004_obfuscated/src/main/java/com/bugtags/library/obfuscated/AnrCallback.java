/*
 * Turns an ANR detection into a report. onAnrDetected asks the ActivityManager for processes in an
 * error state and picks this process's not-responding entry. It then hands that entry, with the
 * main thread's current stack, to the CrashReporter.
 */
package com.bugtags.library.obfuscated;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Looper;
import android.os.Process;

import io.bugtags.platform.AnrError;

import java.util.List;

/**
 * Reports a detected ANR through the issue reporter, with the system's not-responding state for
 * this process when the system has one.
 */
public class AnrCallback implements AnrDetector.AnrListener {
    private final Context context;
    private final CrashReporter reporter;

    public AnrCallback(Context context, CrashReporter reporter) {
        this.context = context;
        this.reporter = reporter;
    }

    @Override
    public void onAnrDetected() {
        ActivityManager.ProcessErrorStateInfo state = null;
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.ProcessErrorStateInfo> errors = manager.getProcessesInErrorState();
        if (errors != null) {
            // The loop does not stop at a match, so the last matching entry wins; with no match,
            // or a null list, state stays null.
            for (ActivityManager.ProcessErrorStateInfo info : errors) {
                if (info.pid == Process.myPid() && info.condition == ActivityManager.ProcessErrorStateInfo.NOT_RESPONDING) {
                    state = info;
                }
            }
        }
        // The stack is taken at this moment from the main looper's thread. With no system state,
        // the message falls back to a fixed text.
        reporter.reportAnr(state, new AnrError(state != null ? state.shortMsg : "Application Not Responding",
                Looper.getMainLooper().getThread().getStackTrace()));
    }
}
