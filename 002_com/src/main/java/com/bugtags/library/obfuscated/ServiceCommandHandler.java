/*
 * Handles start intents sent to the service and drives the floating button's state objects. Each
 * intent's start_type picks an action: 9 switches the state for an invocation type, 100 sets the
 * avatar url, and 1 to 8 resume, pause, reset, lock or unlock the current state, show or hide
 * progress, or start a report from a file. States are made lazily per mode and cached, so
 * switching back reuses the same object. Only the type 9 switch runs before the menu controller is
 * initialized.
 */
package com.bugtags.library.obfuscated;

import android.app.Service;
import android.content.Intent;
import android.content.res.Configuration;
import android.util.SparseArray;

import com.bugtags.library.BugtagsService;

public class ServiceCommandHandler {

    private FloatingMenuController manager;
    private Service service;

    /**
     * Starts at 0, so a first switch to mode 0 returns early and currentModule stays null until a
     * switch to another mode.
     */
    private int currentType;
    private FabState currentModule;

    private final SparseArray<FabState> modules = new SparseArray<>();

    public ServiceCommandHandler(Service service) {
        this.service = service;
        manager = new FloatingMenuController(service);
    }

    public void onCreate() {
    }

    /**
     * Takes the floating button's windows away with the service.
     */
    public void onDestroy() {
        manager.onStopUi();
    }

    public void onConfigurationChanged(Configuration newConfig) {
        // Screen sizes are recomputed before the UI is resumed, so the resumed UI uses the new
        // dimensions.
        ScreenUtils.calculate(this.service);

        if (manager.isInitialized()) {
            manager.onResumeUi();
        }

        // Propagate the new locale
        if(newConfig.locale != null){
            GlobalConfig.setLocale(newConfig.locale.toString());
        }

    }

    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            int type = intent.getIntExtra("start_type",0);
            Logger.d("onStartCommand type is: " + type);

            // Handled ahead of the initialization check, so a mode can be chosen before the menu
            // exists.
            if (type == 9 && intent.hasExtra("invocation_event_type")) {
                switchType(intent.getIntExtra("invocation_event_type", -1), intent.getBooleanExtra("invocation_event_start_type", false));
            }

            // Until the menu controller is initialized, every command other than the type 9 switch
            // is ignored.
            if (!manager.isInitialized()) {
                return Service.START_NOT_STICKY;
            }

            // logout sends type 100 with an empty url, which reaches setAvatarUrl as an empty
            // string.
            if (type == 100 && null != intent.getStringExtra("url")) {
                manager.setAvatarUrl(intent.getStringExtra("url"));
            }

            switch (type) {
                case 1:
                    // Commands 1, 2, 4 and 5 call the current state, so a type 9 switch to a
                    // nonzero mode must have happened first.
                    currentModule.onResume();
                    break;
                case 2:
                    currentModule.onPause();
                    break;
                case 3:
                    onReset();
                    break;
                case 4:
                    currentModule.onLock();
                    break;
                case 5:
                    currentModule.onUnlock();
                    break;
                case 6:
                    manager.setProgressVisible(true);
                    break;
                case 7:
                    manager.setProgressVisible(false);
                    break;
                case 8:
                    // The path is read from the capture_plus_file_path extra and is null when that
                    // extra is absent.
                    manager.startReportWithFile(intent.getStringExtra("capture_plus_file_path"));
                    break;
                default:
                    break;
            }
        }
        return Service.START_NOT_STICKY;
    }

    private void switchType(int invocationType, boolean compact) {
        // Repeating the current mode is a no-op, so a repeated event does not restart the state.
        if (invocationType == currentType) {
            return;
        }

        // The old state is fetched, and created if needed, before currentType changes; on the
        // first switch this is the mode 0 idle state.
        FabState old = getModule(currentType, manager, service);

        currentType = invocationType;
        currentModule = getModule(currentType, manager, service);

        if (old != null) {
            // The old state stops before the new one enters, and the new one receives the old
            // state.
            old.onStop();
        }
        currentModule.onEnter(old);
        if (!compact) {
            currentModule.onResume();
        }
    }

    private void onReset() {
        currentModule.onReset();
        FabState next = currentModule.nextState();
        // Only a state that names a different successor causes a switch, with compact false so the
        // successor resumes at once.
        if (next != currentModule) {
            switchType(next.getMode(), false);
        }
    }

    private FabState getModule(int mode, FloatingMenuController manager, Service service) {
        // Cached per mode, so each mode's state object is created once and reused.
        FabState module = modules.get(mode);
        if (module == null) {
            switch (mode) {
                case 0:
                    module = new IdleState(manager, service);
                    break;
                case 1:
                    module = new SensorState(manager, service);
                    break;
                case 2:
                    module = new ShowState(manager, service);
                    break;
                case 99:
                    module = new LockedState(manager, service);
                    break;
                default:
                    module = null;
            }
            if (module != null) {
                // Each state records its mode so that onReset can map nextState back to a type for
                // switchType.
                module.setMode(mode);
                modules.put(mode, module);
            }
        }
        return module;
    }
}
