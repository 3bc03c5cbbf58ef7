/*
 * Stand-in for the watch SDK's CloudDataValues: one record of cloud data: its fields by name.
 */
package com.solvodor.iwds.cloud;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class CloudDataValues implements Parcelable {
    private final Bundle fields = new Bundle();

    public void put(String key, String value) {
        fields.putString(key, value);
    }

    public String getAsString(String key) {
        return fields.getString(key);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeBundle(fields);
    }

    public static final Parcelable.Creator<CloudDataValues> CREATOR = new Parcelable.Creator<CloudDataValues>() {
        @Override
        public CloudDataValues createFromParcel(Parcel source) {
            CloudDataValues result = new CloudDataValues();
            result.fields.putAll(source.readBundle(CloudDataValues.class.getClassLoader()));
            return result;
        }

        @Override
        public CloudDataValues[] newArray(int size) {
            return new CloudDataValues[size];
        }
    };
}
