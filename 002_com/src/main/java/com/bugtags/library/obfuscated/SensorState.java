/*
 * Shows the floating button on a shake. A ShakeDetector is registered with the sensor manager on
 * resume and stopped on pause and stop, so shakes are only heard in between. Each shake calls
 * host.showWithExpand(true). On resume the button also appears when host.shouldShow allows, and on
 * pause it is hidden.
 */
package com.bugtags.library.obfuscated;

import com.bugtags.library.utils.ShakeDetector;

import com.bugtags.library.utils.ShakeCallback;

import android.app.Service;
import android.content.Context;
import android.hardware.SensorManager;

public class SensorState extends FabState implements ShakeCallback {
    private ShakeDetector sensorListener;
    private SensorManager sensorManager;


    /**
     * The detector is built once and reused for every register and stop cycle.
     */
    public SensorState(FloatingMenuController host, Service service) {
        super(host, service);
        sensorManager = (SensorManager) service.getSystemService(Context.SENSOR_SERVICE);
        sensorListener = new ShakeDetector(this);
    }

    @Override
    public void onEnter(FabState prev) {
        this.host.initialize();
    }

    @Override
    public void onStop() {
        sensorListener.stop();
    }

    @Override
    public void onResume() {
        host.onResumeUi();
        sensorListener.register(sensorManager);
        if (host.shouldShow()) {
            host.show();
        }
    }

    @Override
    public void onPause() {
        sensorListener.stop();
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

    /**
     * Called by the ShakeDetector for each detected shake while it is registered.
     */
    @Override
    public void hearShake() {
        host.showWithExpand(true);
    }
}
