/*
 * Tracks the most recently resumed activity through a weak reference and turns the SDK's own
 * broadcasts into actions on that activity: a report request opens the issue screen with a
 * screenshot, a portal request opens login or the account dialog, and a restart-log request asks
 * before clearing logs. attach must run first, since most paths read platformConfiguration. attach
 * registers the broadcast receiver and, from API 14, lifecycle callbacks. Below API 14 the host
 * has to call the public onActivityResumed and onActivityPaused itself. Each resume or pause
 * starts the platform service with a numbered start type, job events do the same when task-state
 * notification is enabled, and each dialog sends its own start types when shown and when
 * cancelled.
 */
package com.bugtags.library.obfuscated;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;

import io.bugtags.ui.R;

import java.io.File;
import java.io.IOException;
import java.lang.ref.WeakReference;

/**
 * Serves as the screenshot source and job listener for PlatformServiceLauncher, which forwards
 * those calls here.
 */
public class ActivityEventController implements AppendixHandler, Job.JobListener, Job.JobAssignListener {
    /**
     * Weak, so a finished activity can still be collected. Every reader re-checks get() for null.
     * It is replaced on each resume and not cleared on pause.
     */
    private WeakReference<Activity> activityRef;
    private PlatformConfiguration platformConfiguration;
    private BroadcastReceiver broadcastReceiver;
    /**
     * Stays null below API 14. That null is what makes the public pause and resume methods forward
     * events themselves.
     */
    private ActivityLifecycleAdapter lifecycleCallbacks;

    /**
     * Takes a screenshot of the current activity. With no live activity the callback gets a null
     * path instead, and a null callback is skipped.
     */
    @Override
    public void attachAppendix(ScreenshotCapture.ScreenshotCallback callback) {
        if (activityRef != null && activityRef.get() != null) {
            ScreenshotCapture.capture(activityRef.get(), callback);
        } else {
            if (callback != null) {
                callback.onCaptured(null);
            }
        }
    }

    public Activity getCurrentActivity() {
        return activityRef != null ? activityRef.get() : null;
    }

    /**
     * Each call registers one more receiver and one more set of lifecycle callbacks. A second call
     * would therefore deliver every event twice.
     */
    public void attach(PlatformConfiguration platformConfiguration) {
        this.platformConfiguration = platformConfiguration;
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (null != intent) {
                    String action = intent.getAction();
                    // The constant is on the left, so a null action matches no branch and is
                    // ignored.
                    if (GlobalConfig.getReportAction().equals(action)) {
                        String filePath = intent
                                .getStringExtra("file_path");
                        handleCapturedFile(filePath);
                    }
                    else if (GlobalConfig.getPortalAction().equals(action)) {
                        showPortal();
                    }
                    else if (GlobalConfig.getRestartLogAction().equals(action)) {
                        showRestartDialog();
                    }
                }
            }
        };
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(GlobalConfig.getReportAction());
        intentFilter.addAction(GlobalConfig.getPortalAction());
        intentFilter.addAction(GlobalConfig.getRestartLogAction());
        // From Android 13 a runtime-registered receiver must state whether it is exported.
        // RECEIVER_NOT_EXPORTED limits it to broadcasts from this app and the system.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            platformConfiguration.getApplication().registerReceiver(broadcastReceiver, intentFilter,
                    Context.RECEIVER_NOT_EXPORTED);
        } else {
            platformConfiguration.getApplication().registerReceiver(broadcastReceiver, intentFilter);
        }
        registerLifecycleCallbacks();
    }

    private void registerLifecycleCallbacks() {
        // Application.registerActivityLifecycleCallbacks exists only from API 14.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            lifecycleCallbacks = new ActivityLifecycleAdapter() {
                @Override
                public void onActivityResumed(Activity activity) {
                    notifyActivityResumed(activity);
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    notifyActivityPaused(activity);
                }
            };
            platformConfiguration.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
        }
    }

    /**
     * Does nothing when no activity is alive. A null path takes a fresh screenshot. Otherwise the
     * given file is copied into a new screenshot file in the background, and nothing happens if
     * either file is missing, creation fails or the given file is not on shared storage.
     */
    private void handleCapturedFile(String filePath) {
        if (activityRef != null && activityRef.get() != null) {
            final Activity activity = activityRef.get();
            // The orientation is read now, before any asynchronous step, so the issue screen gets
            // the orientation the user had when asking.
            final int ori = activity.getResources().getConfiguration().orientation;
            if (filePath == null) {
                ScreenshotCapture.capture(activity, new ScreenshotCapture.ScreenshotCallback() {
                    @Override
                    public void onCaptured(String screenshotPath) {
                        startIssueActivity(activity, ori, screenshotPath);
                    }
                });
            } else {
                String outputFilePath = null;
                try {
                    // If creating the file fails, the error is logged and outputFilePath stays
                    // null, so the request ends silently.
                    outputFilePath = ScreenshotCapture.createScreenshotFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
                if (outputFilePath != null) {
                    final File srcPath = new File(filePath);
                    final File tarPath = new File(outputFilePath);
                    if (srcPath.exists() && tarPath.exists() && isOnSharedStorage(srcPath)) {
                        BackgroundExecutor.execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    try {
                                        // The copy starts 400 ms after the task runs. An interrupt
                                        // only shortens the wait, and the copy still goes ahead.
                                        Thread.sleep(400);
                                    } catch (InterruptedException e) {
                                        e.printStackTrace();
                                    }
                                    IoUtils.copy(srcPath, tarPath);
                                    // This is called from the BackgroundExecutor thread, not the main
                                    // thread.
                                    startIssueActivity(activity, ori, tarPath.getAbsolutePath());
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        });
                    }
                }
            }
            return;
        }
    }

    /**
     * Shared storage is where the system saves its screenshots; the app's own files stay out.
     */
    private static boolean isOnSharedStorage(File file) {
        // Canonical paths resolve links and ".." before the prefix test. The added separator stops
        // a sibling folder from matching: with storage at /storage/emulated/0, a file under
        // /storage/emulated/0/Pictures passes but one under /storage/emulated/00 fails. An
        // IOException counts as not shared.
        try {
            return file.getCanonicalPath().startsWith(
                    Environment.getExternalStorageDirectory().getCanonicalPath() + File.separator);
        } catch (IOException e) {
            return false;
        }
    }

    /**
     * Opens the configured activity class with type 100, the screenshot path, the orientation from
     * request time and the location flag from the configuration.
     */
    private void startIssueActivity(Activity activity, int ori, String screenshotPath) {
        Intent intent = new Intent(activity, platformConfiguration.getActivityClass());
        intent.putExtra("type", 100);
        intent.putExtra("file_path", screenshotPath);
        intent.putExtra("ori", ori);
        intent.putExtra("location_needed", platformConfiguration.isTrackingLocation());
        activity.startActivity(intent);
    }

    /**
     * Dialog.cancel() runs the cancel listener, so confirm, cancel and a touch outside all end in
     * start types 5 and 1. Only confirm also clears all logs.
     */
    private void showRestartDialog() {
        if (activityRef != null && activityRef.get() != null) {
            final Activity activity = activityRef.get();
            // The wrapper applies the BtgAlertDialog style to the dialog alone, leaving the
            // activity's theme unchanged.
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(
                    activity,
                    R.style.BtgAlertDialog));
            builder.setMessage(R.string.btg_restart_log_title)
                    .setPositiveButton(R.string.btg_global_confirm, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                            CoreService.getAgent().clearAllLogs();
                        }
                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    // The reference is read again when cancelled, because another activity may
                    // have resumed while the dialog was open.
                    if (activityRef != null && activityRef.get() != null) {
                        Activity activity = activityRef.get();
                        PlatformServiceLauncher.startServiceWithType(activity, 5);
                        PlatformServiceLauncher.startServiceWithType(activity,
                                1);
                    }
                }
            }).setNegativeButton(R.string.btg_global_cancel,
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    })
                    .show().setCanceledOnTouchOutside(true);
            // Start type 4 is sent as soon as the dialog is shown, before any button is pressed.
            PlatformServiceLauncher.startServiceWithType(activity, 4);
        }
    }

    /**
     * Without a live activity the request is dropped.
     */
    private void showPortal() {
        if (activityRef == null || activityRef.get() == null) {
            return;
        }
        final Activity activity = activityRef.get();
        // An empty token opens the host with type 300, the login screen. A stored token shows the
        // logged-in dialog.
        if (TextUtils.isEmpty(GlobalConfig.getAccessToken())) {
            Intent intent = new Intent(activity, platformConfiguration.getActivityClass());
            intent.putExtra("type", 300);
            intent.putExtra("location_needed", platformConfiguration.isTrackingLocation());
            activity.startActivity(intent);
        } else {
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.BtgAlertDialog));
            // The neutral button does not call cancel, and AlertDialog only dismisses after a
            // button click. The cancel listener's start types 5 and 1 are therefore left to the
            // logout dialog it opens.
            builder.setMessage(R.string.btg_logout_title).setPositiveButton(R.string.btg_logout_my_issue, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    if (UserCache.getInstance().getUserInfo() != null) {
                        // optString returns an empty string when the cached user info has no "my"
                        // key.
                        String my = UserCache.getInstance().getUserInfo().optString("my");
                        // The activity is read again at click time, since the one that showed the
                        // dialog may be gone.
                        if (activityRef == null || activityRef.get() == null) {
                            return;
                        }
                        Activity activity = activityRef.get();
                        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(my)));
                    }
                }
            }).setNeutralButton(R.string.btg_logout_do, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    logout();
                }
            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (activityRef != null && activityRef.get() != null) {
                        Activity activity = activityRef.get();
                        PlatformServiceLauncher.startServiceWithType(activity, 5);
                        PlatformServiceLauncher.startServiceWithType(activity, 1);
                    }
                }
            }).setNegativeButton(R.string.btg_global_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            }).show().setCanceledOnTouchOutside(true);
            PlatformServiceLauncher.startServiceWithType(activity, 4);
        }
    }

    /**
     * Confirming logs the user out. It stores an empty access token, drops the cached passport and
     * members responses, resets user state and fetches the default remote config. It then sends
     * the service the same start-type-100 intent that sendAvatarUrl builds, with an empty URL.
     */
    private void logout() {
        if (activityRef != null && activityRef.get() != null) {
            final Activity activity = activityRef.get();
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(activity, R.style.BtgAlertDialog));
            builder.setMessage(R.string.btg_logout_confirm).setPositiveButton(R.string.btg_global_confirm, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                    // Without an application the stored token is left as it is, but the remaining
                    // logout steps still run.
                    if (platformConfiguration.getApplication() != null) {
                        GlobalConfig.saveAccessToken("", platformConfiguration.getApplication());
                    }
                    ImageLoader.removeCachedResponse(ApiEndpoint.PASSPORT.getKey());
                    ImageLoader.removeCachedResponse(ApiEndpoint.MEMBERS.getKey());
                    CoreService.getAgent().resetUserState();
                    CoreService.getAgent().fetchDefaultRemoteConfig();
                    // If no activity is alive at this point, user state is already reset but the
                    // service message is not sent.
                    if (activityRef == null || activityRef.get() == null) {
                        return;
                    }
                    Activity activity = activityRef.get();
                    Intent i = new Intent(activity, platformConfiguration.getServiceClass());
                    i.putExtra("start_type", 100);
                    i.putExtra("url", "");
                    activity.startService(i);
                }
            }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    if (activityRef != null && activityRef.get() != null) {
                        Activity activity = activityRef.get();
                        PlatformServiceLauncher.startServiceWithType(activity, 5);
                        PlatformServiceLauncher.startServiceWithType(activity, 1);
                    }
                }
            }).setNegativeButton(R.string.btg_global_cancel, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int id) {
                    dialog.cancel();
                }
            }).show().setCanceledOnTouchOutside(true);
            PlatformServiceLauncher.startServiceWithType(activity, 4);
        }
    }

    /**
     * Forwards only when no lifecycle callbacks were registered. Otherwise the callbacks already
     * deliver the same event, and forwarding here too would count it twice.
     */
    public void onActivityPaused(Activity activity) {
        Logger.trace(activity, lifecycleCallbacks);
        if (lifecycleCallbacks == null) {
            notifyActivityPaused(activity);
        }
    }

    public void onActivityResumed(Activity activity) {
        Logger.trace(activity, lifecycleCallbacks);
        if (lifecycleCallbacks == null) {
            notifyActivityResumed(activity);
        }
    }

    /**
     * Pause leaves activityRef alone, so getCurrentActivity can return a paused activity until
     * another one resumes.
     */
    private void notifyActivityPaused(Activity activity) {
        Logger.trace(activity, lifecycleCallbacks);
        if (activity != null) {
            PlatformServiceLauncher.startServiceWithType(activity, 2);
        }
    }

    private void notifyActivityResumed(Activity activity) {
        Logger.trace(activity, lifecycleCallbacks);
        if (activity != null) {
            // Each resume replaces the previous reference, which makes this activity the target
            // for screenshots and dialogs.
            activityRef = new WeakReference<Activity>(activity);
            PlatformServiceLauncher.startServiceWithType(activity, 1);
        }
    }

    @Override
    public void onJobStarted(Job task) {
        Logger.trace(activityRef);
        // A started job sends state type 6. Done and failed both send 7.
        notifyStateChanged(6);
    }

    @Override
    public void onJobDone(Job task) {
        Logger.trace(activityRef);
        notifyStateChanged(7);
    }

    @Override
    public void onJobFailed(Job task) {
        Logger.trace(activityRef);
        notifyStateChanged(7);
    }

    /**
     * Does nothing when task-state notification is off. Otherwise it uses the live activity as the
     * context and falls back to the application. With neither, nothing is sent.
     */
    private void notifyStateChanged(int type) {
        if (!platformConfiguration.isTaskStateNotificationEnabled()) {
            return;
        }
        if (activityRef != null && activityRef.get() != null) {
            PlatformServiceLauncher.startServiceWithType(activityRef.get(), type);
        } else {
            if (platformConfiguration.getApplication() != null) {
                PlatformServiceLauncher.startServiceWithType(platformConfiguration.getApplication(), type);
            }
        }
    }
}
