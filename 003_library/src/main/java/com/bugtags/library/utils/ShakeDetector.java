/*
 * Turns accelerometer events into shake callbacks by marking each reading strong or weak and
 * feeding it, with its timestamp, into a ShakeWindow. When the window reports a shake it is
 * emptied and the callback fires. register subscribes at the fastest rate and stop unsubscribes.
 */
package com.bugtags.library.utils;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Detects shake gestures from accelerometer readings and notifies a {@link ShakeCallback}.
 */
public class ShakeDetector implements SensorEventListener {

    private final ShakeWindow shakeWindow = new ShakeWindow();
    private final ShakeCallback callback;
    private Sensor accelerometer;
    private SensorManager sensorManager;

    public ShakeDetector(ShakeCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onSensorChanged(SensorEvent event) {
        // called when accelerometer value changes.
        long eventTimestamp = event.timestamp;
        // Weak readings are added too, so the window's positive share reflects every event.
        shakeWindow.add(eventTimestamp, isShakeEvent(event));
        // ok. an acceptable shake, pass it.
        if (shakeWindow.isShake()) {
            // Emptied before notifying, so the same samples cannot trigger a second callback.
            shakeWindow.clear();
            callback.hearShake();
        }
    }

    /**
     * @return <tt>true</tt> if the squared acceleration magnitude exceeds 13^2, <tt>false</tt> otherwise.
     */
    private boolean isShakeEvent(SensorEvent event) {
        float accX = event.values[0];
        float accY = event.values[1];
        float accZ = event.values[2];
        // Gravity alone, about 9.81 squared or 96, stays below 169. A reading of (10,5,9) gives
        // 100+25+81=206 and counts as strong.
        return (accX * accX) + (accY * accY) + (accZ * accZ) > 169.0;
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int i) {
    }

    public void stop() {
        if (sensorManager != null) {
            sensorManager.unregisterListener(this);
            // Clearing accelerometer lets a later register subscribe again.
            accelerometer = null;
        }
    }

    /**
     * Returns true at once if already registered. Returns false without storing the manager when
     * the device has no accelerometer.
     */
    public boolean register(SensorManager sensorManager) {
        if (accelerometer != null) {
            return true;
        }
        accelerometer = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer != null) {
            this.sensorManager = sensorManager;
            sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_FASTEST);
        }
        return accelerometer != null;
    }
}
