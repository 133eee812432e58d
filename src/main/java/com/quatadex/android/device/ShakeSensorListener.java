/*
 * Detects shakes from three-axis sensor samples and notifies the SessionManager's shake listeners.
 * All timing and last-sample state lives in the shared SessionManager. Samples closer than 150 ms
 * to the last accepted one are ignored, and a fast change in the axis sum counts as a shake.
 * Notifications are at least one second apart.
 */
package com.quatadex.android.device;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

class ShakeSensorListener implements SensorEventListener {
    ShakeSensorListener(SessionManager aTracker) {
        super();
        tracker = aTracker;
    }

    final SessionManager tracker;

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    @Override
    public void onSensorChanged(SensorEvent aSE) {
        float x = aSE.values[0];
        float y = aSE.values[1];
        float z = aSE.values[2];

        long now = System.currentTimeMillis();

        // After 500 ms without a fast sample, the shake count is reset.
        if (now - tracker.firstShakeTime > 500L) {
            tracker.shakeCount = 0;
        }

        long msFromLastSample = now - tracker.lastSensorTime;
        if (msFromLastSample > 150L) {
            float delta = x + y + z - tracker.lastX - tracker.lastY - tracker.lastZ;
            // Speed is the change in x+y+z per millisecond, scaled by 10000. A delta of 15 over
            // 160 ms gives 937.5, which is above the 800 threshold.
            float speed = Math.abs(delta) / msFromLastSample * 10000;

            if (speed > 800) {
                // Within a second of the last notification, a fast sample only moves
                // firstShakeTime, so continuous shaking notifies once per second.
                if (now - tracker.lastShakeTime > 1000L) {
                    tracker.lastShakeTime = now;
                    tracker.shakeCount = 0;
                    notifyListeners();
                }

                tracker.firstShakeTime = now;
            }

            // Only accepted samples update the stored values, so each delta spans at least 150 ms.
            tracker.lastSensorTime = now;
            tracker.lastX = x;
            tracker.lastY = y;
            tracker.lastZ = z;
        }
    }

    private void notifyListeners() {
        // Locks on the SessionManager class while iterating, so listener changes guarded by the
        // same lock cannot interleave; onShake runs under that lock.
        synchronized (SessionManager.class) {
            for (SessionManager.ShakeListener listener: tracker.listeners) {
                listener.onShake();
            }
        }
    }
}
