/*
 * Stand-in for the Baidu location SDK's internal accelerometer listener of the StepDetector (not
 * served by any registry): each accelerometer sample goes through the detector's gravity filter,
 * the result is kept as its latest sample and counted.
 */
package com.baidu.location;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

final class AccelerometerListener implements SensorEventListener {
    final StepDetector detector;

    AccelerometerListener(StepDetector outer) {
        detector = outer;
    }

    @Override
    public final void onSensorChanged(SensorEvent event) {
        if (event.sensor != null && event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            detector.acceleration = StepDetector.removeGravity(detector, event.values[0], event.values[1],
                    event.values[2]);
            detector.sampleCount++;
        }
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
