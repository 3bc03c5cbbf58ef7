/*
 * Stand-in for the watch SDK's RemoteRouteSearchCity: a city a drive step passes, with its districts.
 */
package com.solvodor.iwds.smartlocation.search.route;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class RemoteRouteSearchCity implements Parcelable {
    private String searchCityName;
    private String searchCityCode;
    private String searchCityAdCode;
    private final List<RemoteDistrict> districts = new ArrayList<RemoteDistrict>();

    public String getSearchCityName() {
        return searchCityName;
    }

    public void setSearchCityName(String searchCityName) {
        this.searchCityName = searchCityName;
    }

    public String getSearchCityCode() {
        return searchCityCode;
    }

    public void setSearchCityCode(String searchCityCode) {
        this.searchCityCode = searchCityCode;
    }

    public String getSearchCityAdCode() {
        return searchCityAdCode;
    }

    public void setSearchCityAdCode(String searchCityAdCode) {
        this.searchCityAdCode = searchCityAdCode;
    }

    public List<RemoteDistrict> getDistricts() {
        return districts;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(searchCityName);
        dest.writeString(searchCityCode);
        dest.writeString(searchCityAdCode);
        dest.writeList(districts);
    }

    public static final Parcelable.Creator<RemoteRouteSearchCity> CREATOR = new Parcelable.Creator<RemoteRouteSearchCity>() {
        @Override
        public RemoteRouteSearchCity createFromParcel(Parcel source) {
            RemoteRouteSearchCity result = new RemoteRouteSearchCity();
            result.searchCityName = source.readString();
            result.searchCityCode = source.readString();
            result.searchCityAdCode = source.readString();
            source.readList(result.districts, RemoteDistrict.class.getClassLoader());
            return result;
        }

        @Override
        public RemoteRouteSearchCity[] newArray(int size) {
            return new RemoteRouteSearchCity[size];
        }
    };
}
