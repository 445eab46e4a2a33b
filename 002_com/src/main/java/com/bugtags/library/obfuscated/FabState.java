/*
 * Base of the states that decide what the floating button does on enter, lifecycle, reset and lock
 * events; each subclass forwards these to the shared FloatingMenuController. nextState gives the
 * state that should follow, and mode is a plain int stored for callers.
 */
package com.bugtags.library.obfuscated;

import android.app.Service;

public abstract class FabState {
    protected FloatingMenuController host;
    protected Service service;
    protected int mode;

    /**
     * @param service This is a service, not an activity
     */
    public FabState(FloatingMenuController host, Service service) {
        this.host = host;
        this.service = service;
    }

    abstract public void onEnter(FabState prev);

    abstract public void onStop();

    abstract public void onResume();
    
    abstract public void onPause();

    abstract public void onReset();

    abstract public FabState nextState();

    abstract public void onLock();
    
    abstract public void onUnlock();

    public void setMode(int mode) {
        this.mode = mode;
    }

    public int getMode() {
        return mode;
    }
}
