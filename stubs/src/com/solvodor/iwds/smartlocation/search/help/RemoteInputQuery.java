/*
 * Stand-in for the watch SDK's RemoteInputQuery: a typed keyword to complete within a city.
 */
package com.solvodor.iwds.smartlocation.search.help;

import android.os.Parcel;
import android.os.Parcelable;

public class RemoteInputQuery implements Parcelable {
    private String keyword;
    private String city;

    public void setKeyword(String keyword) {
        this.keyword = keyword;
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
        dest.writeString(keyword);
        dest.writeString(city);
    }

    public static final Parcelable.Creator<RemoteInputQuery> CREATOR = new Parcelable.Creator<RemoteInputQuery>() {
        @Override
        public RemoteInputQuery createFromParcel(Parcel source) {
            RemoteInputQuery result = new RemoteInputQuery();
            result.keyword = source.readString();
            result.city = source.readString();
            return result;
        }

        @Override
        public RemoteInputQuery[] newArray(int size) {
            return new RemoteInputQuery[size];
        }
    };
}
