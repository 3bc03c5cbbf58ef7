/*
 * Stand-in for the watch SDK's DeviceDescriptor (the real SDK can't be had): the watch's address,
 * model and maker, handed around in Intents as a Parcelable.
 */
package com.solvodor.iwds;

import android.os.Parcel;
import android.os.Parcelable;

public class DeviceDescriptor implements Parcelable {

    public String devAddress;
    public String model;
    public String manufacture;

    public DeviceDescriptor(String devAddress, String model, String manufacture) {
        this.devAddress = devAddress;
        this.model = model;
        this.manufacture = manufacture;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(devAddress);
        dest.writeString(model);
        dest.writeString(manufacture);
    }

    public static final Creator<DeviceDescriptor> CREATOR = new Creator<DeviceDescriptor>() {
        @Override
        public DeviceDescriptor createFromParcel(Parcel source) {
            return new DeviceDescriptor(source.readString(), source.readString(), source.readString());
        }

        @Override
        public DeviceDescriptor[] newArray(int size) {
            return new DeviceDescriptor[size];
        }
    };
}
