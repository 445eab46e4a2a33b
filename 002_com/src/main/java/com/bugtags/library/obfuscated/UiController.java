/*
 * Connects the host app's activity lifecycle and its own broadcasts to the floating-button
 * service. start registers a receiver for three configured actions and, from API 14, lifecycle
 * callbacks that remember the resumed activity and send service command 1 on resume and 2 on
 * pause. Every screen and dialog is opened from that remembered activity, and each handler returns
 * silently once it is gone. Dialogs send command 4 when shown and 5 then 1 when cancelled, and job
 * callbacks switch the progress indicator with 6 and 7.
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
import android.text.TextUtils;
import android.view.ContextThemeWrapper;

import com.bugtags.library.BugtagsActivity;
import com.bugtags.library.BugtagsService;

import io.bugtags.ui.R;

import java.lang.ref.WeakReference;

public class UiController implements AppendixHandler, Job.JobListener, Job.JobAssignListener {

    /**
     * Weak, so the remembered activity can still be collected; it is set only in handleResumed and
     * not cleared on pause, so it can refer to a paused activity.
     */
    private WeakReference<Activity> activityRef;
    /**
     * Set by start; the dialogs, logout and sendServiceCommand read it, so start must run before
     * any of them.
     */
    private PlatformConfiguration agentConfiguration;
    private BroadcastReceiver broadcastReceiver;
    private ActivityLifecycleAdapter lifecycleCallbacks;


    @Override
    public void attachAppendix(ScreenshotCapture.ScreenshotCallback callback) {
        // Without a live activity no capture runs and the callback is never called, so callers
        // cannot rely on getting a path.
        if(activityRef!=null && activityRef.get() != null){
            ScreenshotCapture.capture(activityRef.get(), callback);
        }else{
            return;
        }
    }

    public void start(PlatformConfiguration agentConfiguration) {
        this.agentConfiguration = agentConfiguration;
        broadcastReceiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (intent != null) {
                    String action = intent.getAction();
                    // equals is called on the configured action, so an intent without an action
                    // matches none of the branches.
                    if (GlobalConfig.getReportAction().equals(action)) {
                        openScreenshotEditor();
                    }else if(GlobalConfig.getPortalAction().equals(action)){
                        // The portal action leads to the account dialog, or to the type 300
                        // activity when no access token is stored.
                        showLogoutDialog();
                    }else if(GlobalConfig.getRestartLogAction().equals(action)){
                        showRestartDialog();
                    }
                }
            }
        };
        IntentFilter filter = new IntentFilter();
        filter.addAction(GlobalConfig.getReportAction());
        filter.addAction(GlobalConfig.getPortalAction());
        filter.addAction(GlobalConfig.getRestartLogAction());
        // From API 33 the receiver is registered as not exported, so only the app's own broadcasts
        // and the system's reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            agentConfiguration.getApplication().registerReceiver(broadcastReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            agentConfiguration.getApplication().registerReceiver(broadcastReceiver, filter);
        }

        // Lifecycle callbacks exist only from API 14, so on older releases activityRef stays null
        // and every handler here returns without acting.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
            lifecycleCallbacks = new ActivityLifecycleAdapter() {

                @Override
                public void onActivityResumed(Activity activity) {
                    // Resume events are what fill activityRef, which every screenshot and dialog
                    // here depends on.
                    handleResumed(activity);
                }

                @Override
                public void onActivityPaused(Activity activity) {
                    handlePaused(activity);
                }
            };
            agentConfiguration.getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);
        }
    }

    private void openScreenshotEditor() {
        if(activityRef != null && activityRef.get() != null){
            final Activity current = activityRef.get();
            // The editor opens only when the capture callback fires, which may be on a later GL
            // frame rather than during this call.
            ScreenshotCapture.capture(current, new ScreenshotCapture.ScreenshotCallback(){
                @Override
                public void onCaptured(String path) {
                    // Orientation and the intent context are the activity captured at the broadcast.
                    int ori = current.getResources().getConfiguration().orientation;
                    Intent intent = new Intent(current, BugtagsActivity.class);
                    // The activity gets type 100, the screenshot path, the captured activity's
                    // orientation and whether location tracking is on.
                    intent.putExtra("type", 100);
                    intent.putExtra("file_path", path);
                    intent.putExtra("ori", ori);
                    intent.putExtra("location_needed", agentConfiguration.isTrackingLocation());
                    current.startActivity(intent);
                }

            });
        }else{
            return;
        }
    }

    private void showRestartDialog(){

        if(activityRef!=null && activityRef.get() != null){
            final Activity current = activityRef.get();
            // The themed wrapper applies the library's dialog style to a dialog built on the host
            // activity.
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(current, R.style.BtgAlertDialog));
            builder.setMessage(R.string.btg_restart_log_title)
                    .setPositiveButton(R.string.btg_global_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // cancel rather than dismiss, so the cancel listener below also runs
                            // and unlocks and resumes the floating state.
                            dialog.cancel();
                            CoreService.getAgent().clearAllLogs();

                        }
                    })
                    .setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if(activityRef!=null && activityRef.get() != null){
                                Activity activity = activityRef.get();
                                // Unlock (5) and then resume (1) reverse the lock (4) sent when
                                // the dialog was shown.
                                AgentFacade.startServiceCommand(activity, 5);
                                AgentFacade.startServiceCommand(activity, 1);
                            }else{
                                return;
                            }
                        }
                    })
                    .setNegativeButton(R.string.btg_global_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();

                        }
                    })
                    .show().setCanceledOnTouchOutside(true);
            // Command 4 locks the current floating state while the dialog is open.
            AgentFacade.startServiceCommand(current, 4);
        }else{
            return;
        }
    }

    private void showLogoutDialog() {
        if(activityRef != null && activityRef.get() != null) {
            final Activity current = activityRef.get();
            // An empty or null token means no signed-in user, so the type 300 activity opens
            // instead of the account dialog.
            if(TextUtils.isEmpty(GlobalConfig.getAccessToken())) {
                Intent intent = new Intent(current, BugtagsActivity.class);
                intent.putExtra("type", 300);
                intent.putExtra("location_needed", agentConfiguration.isTrackingLocation());
                current.startActivity(intent);
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(current, R.style.BtgAlertDialog));
                builder.setMessage(R.string.btg_logout_title)
                        .setPositiveButton(R.string.btg_logout_my_issue, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        // With no cached user info the button only closes the dialog, whose cancel
                        // still unlocks and resumes.
                        if(UserCache.getInstance().getUserInfo() != null) {
                            String url = UserCache.getInstance().getUserInfo().optString("my");
                            if(activityRef != null && activityRef.get() != null) {
                                // The url comes from the user info's my field and is opened with a
                                // generic view intent.
                                activityRef.get().startActivity(new Intent(Intent.ACTION_VIEW,
                                        Uri.parse(url)));
                            }else {
                                return;
                            }
                        }

                    }
                }).setNeutralButton(R.string.btg_logout_do, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // This button neither calls cancel nor triggers the cancel listener, so no
                        // unlock is sent here; the confirmation dialog from logout sends its own
                        // lock and later its unlock.
                        logout();
                    }
                }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        if(activityRef != null && activityRef.get() != null){
                            Activity activity = activityRef.get();
                            AgentFacade.startServiceCommand(activity, 5);
                            AgentFacade.startServiceCommand(activity, 1);
                        }else{
                            return;
                        }
                    }
                                }).setNegativeButton(R.string.btg_global_cancel, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                }).show().setCanceledOnTouchOutside(true);
                // The lock is sent after show, in either the token branch or the dialog branch
                // only for the dialog.
                AgentFacade.startServiceCommand(current, 4);

            }
        } else {
            return;
        }
    }

    /**
     * Confirming logout clears the saved token, drops the passport and members entries that
     * ImageLoader caches, resets the agent's user state, fetches the default remote config and
     * finally tells the service to use an empty avatar url.
     */
    private void logout() {
        if(activityRef != null && activityRef.get() != null) {
            final Activity current = activityRef.get();
            AlertDialog.Builder builder = new AlertDialog.Builder(new ContextThemeWrapper(
                    current, R.style.BtgAlertDialog));
            builder.setMessage(R.string.btg_logout_confirm)
                    .setPositiveButton(R.string.btg_global_confirm, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                            if(agentConfiguration.getApplication()!=null) {
                                // Saving an empty token is what makes a later portal broadcast
                                // take the type 300 branch in showLogoutDialog.
                                GlobalConfig.saveAccessToken("", agentConfiguration.getApplication());
                            }

                            // Dropping these cached responses keeps the previous user's cached
                            // passport and members replies from being returned.
                            ImageLoader.removeCachedResponse(ApiEndpoint.PASSPORT.getKey());
                            ImageLoader.removeCachedResponse(ApiEndpoint.MEMBERS.getKey());

                            CoreService.getAgent().resetUserState();
                            CoreService.getAgent().fetchDefaultRemoteConfig();

                            if(activityRef != null && activityRef.get() != null) {
                                Activity activity = activityRef.get();
                                Intent intent = new Intent(activity, BugtagsService.class);
                                // Type 100 with an empty url hands an empty string to the menu
                                // controller's setAvatarUrl.
                                intent.putExtra("start_type", 100);
                                intent.putExtra("url", "");
                                activity.startService(intent);
                            }else{
                                return;
                            }
                        }
                    }).setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                            if(activityRef != null && activityRef.get()!= null){
                                Activity activity = activityRef.get();
                                AgentFacade.startServiceCommand(activity, 5);
                                AgentFacade.startServiceCommand(activity, 1);
                            }else{
                                return;
                            }
                        }
                    }).setNegativeButton(R.string.btg_global_cancel, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    }).show().setCanceledOnTouchOutside(true);
            AgentFacade.startServiceCommand(current, 4);
        }else{
            return;
        }
    }


    private void handlePaused(Activity activity) {
        Logger.trace(activity, lifecycleCallbacks);
        if (activity != null) {
            // Command 2 pauses the current floating state; activityRef keeps pointing at this
            // activity.
            AgentFacade.startServiceCommand(activity, 2);
        }
    }


    private void handleResumed(Activity activity) {
        Logger.trace(activity, lifecycleCallbacks);
        if (activity != null) {
            // Each resume replaces the reference, so the most recently resumed activity is the one
            // used.
            activityRef = new WeakReference<>(activity);
            AgentFacade.startServiceCommand(activity, 1);
        }
    }

    @Override
    public void onJobStarted(Job job) {
        Logger.trace(activityRef);
        // Command 6 shows the progress indicator when a job starts; done and failed both send 7 to
        // hide it.
        sendServiceCommand(6);
    }

    @Override
    public void onJobDone(Job job) {
        Logger.trace(activityRef);
        sendServiceCommand(7);
    }

    @Override
    public void onJobFailed(Job job) {
        Logger.trace(activityRef);
        sendServiceCommand(7);
    }

    private void sendServiceCommand(int commandId) {
        // Falls back to the application context when no activity is alive, so progress updates
        // still reach the service while the app is in the background.
        if(activityRef != null && activityRef.get() != null) {
            AgentFacade.startServiceCommand(activityRef.get(), commandId);
        } else if(agentConfiguration.getApplication() != null) {
            AgentFacade.startServiceCommand(agentConfiguration.getApplication(), commandId);
        }
    }

}
