/*
 * Stand-in for the watch SDK's CloudQuery: which cloud records a call is about: the fields they must equal.
 */
package com.solvodor.iwds.cloud;

import android.os.Bundle;
import android.os.Parcel;
import android.os.Parcelable;

public class CloudQuery implements Parcelable {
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

    public static final Parcelable.Creator<CloudQuery> CREATOR = new Parcelable.Creator<CloudQuery>() {
        @Override
        public CloudQuery createFromParcel(Parcel source) {
            CloudQuery result = new CloudQuery();
            result.fields.putAll(source.readBundle(CloudQuery.class.getClassLoader()));
            return result;
        }

        @Override
        public CloudQuery[] newArray(int size) {
            return new CloudQuery[size];
        }
    };
}
