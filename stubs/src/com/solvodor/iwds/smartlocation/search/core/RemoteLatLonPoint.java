/*
 * Stand-in for the watch SDK's RemoteLatLonPoint: a latitude/longitude pair that crosses Binder.
 */
package com.solvodor.iwds.smartlocation.search.core;

import android.os.Parcel;
import android.os.Parcelable;

public class RemoteLatLonPoint implements Parcelable {
    private double latitude;
    private double longitude;

    public RemoteLatLonPoint(double latitude, double longitude) {
        this.latitude = latitude;
        this.longitude = longitude;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof RemoteLatLonPoint)) {
            return false;
        }
        RemoteLatLonPoint other = (RemoteLatLonPoint) obj;
        return latitude == other.latitude && longitude == other.longitude;
    }

    @Override
    public int hashCode() {
        return 31 * Double.valueOf(latitude).hashCode() + Double.valueOf(longitude).hashCode();
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
    }

    public static final Parcelable.Creator<RemoteLatLonPoint> CREATOR = new Parcelable.Creator<RemoteLatLonPoint>() {
        @Override
        public RemoteLatLonPoint createFromParcel(Parcel source) {
            return new RemoteLatLonPoint(source.readDouble(), source.readDouble());
        }

        @Override
        public RemoteLatLonPoint[] newArray(int size) {
            return new RemoteLatLonPoint[size];
        }
    };
}
