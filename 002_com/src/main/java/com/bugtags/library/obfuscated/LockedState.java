/*
 * Layered over another state: onEnter initializes the host, turns report mode on and remembers the
 * state it replaced, which nextState hands back. While locked, pause and stop hide the button, and
 * resume shows it only when host.shouldShow allows.
 */
package com.bugtags.library.obfuscated;

import android.app.Service;

public class LockedState extends FabState {


    private FabState savedState;


    public LockedState(FloatingMenuController host, Service service) {
        super(host, service);
    }

    @Override
    public void onEnter(FabState prev) {
        this.host.initialize();
        this.host.setReportMode(true);
        // nextState returns exactly this value, null included.
        savedState = prev;
    }

    @Override
    public void onStop() {
        host.hide();
    }

    @Override
    public void onResume() {
        host.onResumeUi();
        if (host.shouldShow()) {
            host.show();
        }
    }

    @Override
    public void onPause() {
        host.hide();
    }

    @Override
    public void onReset() {
        host.reset();
    }

    @Override
    public FabState nextState() {
        return savedState;
    }

    @Override
    public void onLock() {
        host.lock();
    }

    @Override
    public void onUnlock() {
        host.unlock();
    }
}
