/*
 * Stand-in for the watch SDK's RemoteBusStationQuery: a bus stop name to find in a city.
 */
package com.solvodor.iwds.smartlocation.search.busline;

import android.os.Parcel;
import android.os.Parcelable;

public class RemoteBusStationQuery implements Parcelable {
    private String queryString;
    private String city;

    public String getQueryString() {
        return queryString;
    }

    public void setQueryString(String queryString) {
        this.queryString = queryString;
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
        dest.writeString(queryString);
        dest.writeString(city);
    }

    public static final Parcelable.Creator<RemoteBusStationQuery> CREATOR = new Parcelable.Creator<RemoteBusStationQuery>() {
        @Override
        public RemoteBusStationQuery createFromParcel(Parcel source) {
            RemoteBusStationQuery result = new RemoteBusStationQuery();
            result.queryString = source.readString();
            result.city = source.readString();
            return result;
        }

        @Override
        public RemoteBusStationQuery[] newArray(int size) {
            return new RemoteBusStationQuery[size];
        }
    };
}
