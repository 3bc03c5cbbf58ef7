/*
 * Stand-in for the watch SDK's RemotePoiQuery: POI keywords, category and city, and the page wanted.
 */
package com.solvodor.iwds.smartlocation.search.poisearch;

import android.os.Parcel;
import android.os.Parcelable;

public class RemotePoiQuery implements Parcelable {
    private String queryString;
    private String category;
    private String city;
    private int pageNum;

    public String getQueryString() {
        return queryString;
    }

    public void setQueryString(String queryString) {
        this.queryString = queryString;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public int getPageNum() {
        return pageNum;
    }

    public void setPageNum(int pageNum) {
        this.pageNum = pageNum;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(queryString);
        dest.writeString(category);
        dest.writeString(city);
        dest.writeInt(pageNum);
    }

    public static final Parcelable.Creator<RemotePoiQuery> CREATOR = new Parcelable.Creator<RemotePoiQuery>() {
        @Override
        public RemotePoiQuery createFromParcel(Parcel source) {
            RemotePoiQuery result = new RemotePoiQuery();
            result.queryString = source.readString();
            result.category = source.readString();
            result.city = source.readString();
            result.pageNum = source.readInt();
            return result;
        }

        @Override
        public RemotePoiQuery[] newArray(int size) {
            return new RemotePoiQuery[size];
        }
    };
}
