/*
 * Stand-in for the watch SDK's RemoteDistrictQuery: district keywords and the page wanted.
 */
package com.solvodor.iwds.smartlocation.search.district;

import android.os.Parcel;
import android.os.Parcelable;

public class RemoteDistrictQuery implements Parcelable {
    private String keywords;
    private int pageNum;

    public void setKeywords(String keywords) {
        this.keywords = keywords;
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
        dest.writeString(keywords);
        dest.writeInt(pageNum);
    }

    public static final Parcelable.Creator<RemoteDistrictQuery> CREATOR = new Parcelable.Creator<RemoteDistrictQuery>() {
        @Override
        public RemoteDistrictQuery createFromParcel(Parcel source) {
            RemoteDistrictQuery result = new RemoteDistrictQuery();
            result.keywords = source.readString();
            result.pageNum = source.readInt();
            return result;
        }

        @Override
        public RemoteDistrictQuery[] newArray(int size) {
            return new RemoteDistrictQuery[size];
        }
    };
}
