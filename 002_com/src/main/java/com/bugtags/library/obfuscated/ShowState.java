/*
 * The button is shown on every resume without asking host.shouldShow, and hidden on pause and
 * stop. Reset, lock and unlock go straight to the host, and nextState keeps this state.
 */
package com.bugtags.library.obfuscated;

import android.app.Service;

public class ShowState extends FabState {


    public ShowState(FloatingMenuController host, Service service) {
        super(host, service);
    }

    @Override
    public void onEnter(FabState prev) {
        this.host.initialize();
    }

    @Override
    public void onStop() {
        host.hide();
    }

    @Override
    public void onResume() {
        host.onResumeUi();
        host.show();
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
        return this;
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
