/*
 * Stand-in for the watch SDK's Sensor: a sensor of the watch (its type and name) as it crosses
 * Binder.
 */
package com.solvodor.iwds.smartsense;

import android.os.Parcel;
import android.os.Parcelable;

public class Sensor implements Parcelable {
    private final int type;
    private final String name;

    public Sensor(int type, String name) {
        this.type = type;
        this.name = name;
    }

    public int getType() {
        return type;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(type);
        dest.writeString(name);
    }

    public static final Parcelable.Creator<Sensor> CREATOR = new Parcelable.Creator<Sensor>() {
        @Override
        public Sensor createFromParcel(Parcel source) {
            return new Sensor(source.readInt(), source.readString());
        }

        @Override
        public Sensor[] newArray(int size) {
            return new Sensor[size];
        }
    };
}
