/*
 * Stand-in for the watch SDK's RemoteGeocodeQuery: a place name to find in a city.
 */
package com.solvodor.iwds.smartlocation.search.geocoder;

import android.os.Parcel;
import android.os.Parcelable;

public class RemoteGeocodeQuery implements Parcelable {
    private String locationName;
    private String city;

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(locationName);
        dest.writeString(city);
    }

    public static final Parcelable.Creator<RemoteGeocodeQuery> CREATOR = new Parcelable.Creator<RemoteGeocodeQuery>() {
        @Override
        public RemoteGeocodeQuery createFromParcel(Parcel source) {
            RemoteGeocodeQuery result = new RemoteGeocodeQuery();
            result.locationName = source.readString();
            result.city = source.readString();
            return result;
        }

        @Override
        public RemoteGeocodeQuery[] newArray(int size) {
            return new RemoteGeocodeQuery[size];
        }
    };
}
