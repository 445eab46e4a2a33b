/*
 * Starts the reporting agent from a platform configuration, then turns later requests into start
 * intents for the library's service, each tagged with a numeric start_type. onStart has to run
 * first: it keeps the configuration, opens the shared storage, records the app key, starts the UI
 * controller and then the service. Job and screenshot callbacks pass straight through to that UI
 * controller.
 */
package com.bugtags.library.obfuscated;

import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.bugtags.library.BugtagsService;

import java.io.IOException;

public class AgentFacade implements AppendixHandler, Job.JobListener, Job.JobAssignListener {

    private PlatformConfiguration agentConfiguration;
    private UiController uiController;

    /**
     * Static, so each onStart replaces the storage and key that every caller of the static getters
     * sees.
     */
    private static SecureStorage store;
    private static String appKey;

    public void onStart(PlatformConfiguration configuration) {
        Logger.d(configuration);
        this.agentConfiguration = configuration;
        try {
            // If opening throws IOException the store stays null, so callers of getStore must
            // handle null.
            store = SecureStorage.open(agentConfiguration.getApplication().getPackageName(), 1);
        } catch (IOException e) {
            store = null;
        }
        appKey = agentConfiguration.getAppKey();
        uiController = new UiController();
        uiController.start(agentConfiguration);

        // No start_type extra is set, so the service handler reads type 0, which matches none of
        // its commands.
        Intent intent = new Intent(configuration.getApplication(), BugtagsService.class);
        configuration.getApplication().startService(intent);
    }

    public static SecureStorage getStore() {
        return store;
    }

    public static String getAppKey() {
        return appKey;
    }

    public void openUrl(String url) {
        Application app = agentConfiguration.getApplication();
        if (null != app) {
            Intent intent = new Intent(app, BugtagsService.class);
            // Type 100 makes the service handler pass this url to the floating menu as the avatar
            // url, once the menu is initialized.
            intent.putExtra("start_type",100);
            intent.putExtra("url", url);
            agentConfiguration.getApplication().startService(intent);
        }
    }

    public void invokeEvent(int type, boolean compact) {
        Context context = agentConfiguration.getApplication();
        if (null != context) {
            Intent intent = new Intent(context, BugtagsService.class);
            // Type 9 switches the service's floating-button state to the given type; compact true
            // skips resuming the new state.
            intent.putExtra("start_type",9);
            intent.putExtra("invocation_event_type", type);
            intent.putExtra("invocation_event_start_type", compact);
            context.startService(intent);
        } else {
            Logger.e(String.format("BUGTAGS: Bugtags.%s invoke failed, please invoke Bugtags.start before it", "setInvokeEvent"));
        }
    }

    public static void startServiceCommand(Context context, int type) {
        Intent intent = new Intent(context, BugtagsService.class);
        intent.putExtra("start_type", type);
        context.startService(intent);
    }

    /**
     * uiController is only set in onStart, so these pass-throughs need onStart to have run.
     */
    @Override
    public void attachAppendix(ScreenshotCapture.ScreenshotCallback callback) {
        uiController.attachAppendix(callback);
    }

    @Override
    public void onJobDone(Job job) {
        uiController.onJobDone(job);
    }

    @Override
    public void onJobFailed(Job job) {
        uiController.onJobFailed(job);
    }

    @Override
    public void onJobStarted(Job job) {
        uiController.onJobStarted(job);
    }
}
