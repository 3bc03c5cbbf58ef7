/*
 * Stand-in for the watch SDK's RemoteBusLineQuery: a bus line name or id to find in a city.
 */
package com.solvodor.iwds.smartlocation.search.busline;

import android.os.Parcel;
import android.os.Parcelable;

public class RemoteBusLineQuery implements Parcelable {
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

    public static final Parcelable.Creator<RemoteBusLineQuery> CREATOR = new Parcelable.Creator<RemoteBusLineQuery>() {
        @Override
        public RemoteBusLineQuery createFromParcel(Parcel source) {
            RemoteBusLineQuery result = new RemoteBusLineQuery();
            result.queryString = source.readString();
            result.city = source.readString();
            return result;
        }

        @Override
        public RemoteBusLineQuery[] newArray(int size) {
            return new RemoteBusLineQuery[size];
        }
    };
}
