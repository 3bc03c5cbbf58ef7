/*
 * Stand-in for the watch SDK's SensorEvent: one reading of a watch sensor (its values, accuracy
 * and time) as it crosses Binder.
 */
package com.solvodor.iwds.smartsense;

import android.os.Parcel;
import android.os.Parcelable;

public class SensorEvent implements Parcelable {
    public final Sensor sensor;
    public final int accuracy;
    public final long timestamp;
    public final float[] values;

    public SensorEvent(Sensor sensor, int accuracy, long timestamp, float[] values) {
        this.sensor = sensor;
        this.accuracy = accuracy;
        this.timestamp = timestamp;
        this.values = values;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        sensor.writeToParcel(dest, flags);
        dest.writeInt(accuracy);
        dest.writeLong(timestamp);
        dest.writeFloatArray(values);
    }

    public static final Parcelable.Creator<SensorEvent> CREATOR = new Parcelable.Creator<SensorEvent>() {
        @Override
        public SensorEvent createFromParcel(Parcel source) {
            return new SensorEvent(Sensor.CREATOR.createFromParcel(source), source.readInt(),
                    source.readLong(), source.createFloatArray());
        }

        @Override
        public SensorEvent[] newArray(int size) {
            return new SensorEvent[size];
        }
    };
}
