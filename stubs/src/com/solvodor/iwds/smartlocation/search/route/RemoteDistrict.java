/*
 * Stand-in for the watch SDK's RemoteDistrict: a district a drive step passes.
 */
package com.solvodor.iwds.smartlocation.search.route;

import android.os.Parcel;
import android.os.Parcelable;

public class RemoteDistrict implements Parcelable {
    private String districtName;
    private String districtAdCode;

    public String getDistrictName() {
        return districtName;
    }

    public void setDistrictName(String districtName) {
        this.districtName = districtName;
    }

    public String getDistrictAdCode() {
        return districtAdCode;
    }

    public void setDistrictAdCode(String districtAdCode) {
        this.districtAdCode = districtAdCode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(districtName);
        dest.writeString(districtAdCode);
    }

    public static final Parcelable.Creator<RemoteDistrict> CREATOR = new Parcelable.Creator<RemoteDistrict>() {
        @Override
        public RemoteDistrict createFromParcel(Parcel source) {
            RemoteDistrict result = new RemoteDistrict();
            result.districtName = source.readString();
            result.districtAdCode = source.readString();
            return result;
        }

        @Override
        public RemoteDistrict[] newArray(int size) {
            return new RemoteDistrict[size];
        }
    };
}
