/*
 * Stand-in for the Baidu location SDK's internal accelerometer listener of the pedometer aj (not
 * served by any registry): each accelerometer sample goes through aj's gravity filter, the result
 * is kept as aj's latest sample and counted.
 */
package com.baidu.location;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

final class j implements SensorEventListener {
    final aj a;

    j(aj outer) {
        a = outer;
    }

    @Override
    public final void onSensorChanged(SensorEvent event) {
        if (event.sensor != null && event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
            a.k = aj.access$2100(a, event.values[0], event.values[1], event.values[2]);
            a.o++;
        }
    }

    @Override
    public final void onAccuracyChanged(Sensor sensor, int accuracy) {
    }
}
