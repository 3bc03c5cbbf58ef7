/*
 * Stand-in for the watch SDK's RemoteRegeocodeQuery: a point to name, within a radius in metres.
 */
package com.solvodor.iwds.smartlocation.search.geocoder;

import android.os.Parcel;
import android.os.Parcelable;

import com.solvodor.iwds.smartlocation.search.core.RemoteLatLonPoint;

public class RemoteRegeocodeQuery implements Parcelable {
    private RemoteLatLonPoint point;
    private float radius;

    public RemoteLatLonPoint getPoint() {
        return point;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (point != null) {
            dest.writeInt(1);
            dest.writeParcelable(point, flags);
        } else {
            dest.writeInt(0);
        }
        dest.writeFloat(radius);
    }

    public static final Parcelable.Creator<RemoteRegeocodeQuery> CREATOR = new Parcelable.Creator<RemoteRegeocodeQuery>() {
        @Override
        public RemoteRegeocodeQuery createFromParcel(Parcel source) {
            RemoteRegeocodeQuery result = new RemoteRegeocodeQuery();
            if (source.readInt() != 0) {
                result.point = source.readParcelable(RemoteLatLonPoint.class.getClassLoader());
            }
            result.radius = source.readFloat();
            return result;
        }

        @Override
        public RemoteRegeocodeQuery[] newArray(int size) {
            return new RemoteRegeocodeQuery[size];
        }
    };
}
