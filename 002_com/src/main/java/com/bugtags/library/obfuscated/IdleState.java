/*
 * Every callback is empty, so lifecycle, reset and lock events leave the host untouched. nextState
 * returns this, so only an outside switch leaves the idle state.
 */
package com.bugtags.library.obfuscated;

import android.app.Service;

/**
 * State in which the floating button does nothing.
 */
public class IdleState extends FabState {


    public IdleState(FloatingMenuController host, Service service) {
        super(host, service);
    }

    @Override
    public void onEnter(FabState prev) {}

    @Override
    public void onStop() {}

    @Override
    public void onResume() {}

    @Override
    public void onPause() {}

    @Override
    public void onReset() {}

    @Override
    public FabState nextState() {
        return this;
    }

    @Override
    public void onLock() {}

    @Override
    public void onUnlock() {}
}
