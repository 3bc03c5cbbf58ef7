/*
 * Stand-in for the watch SDK's RemoteDistrictItem: a district with its centre and sub-districts.
 */
package com.solvodor.iwds.smartlocation.search.district;

import android.os.Parcel;
import android.os.Parcelable;

import com.solvodor.iwds.smartlocation.search.core.RemoteLatLonPoint;

import java.util.ArrayList;
import java.util.List;

public class RemoteDistrictItem implements Parcelable {
    private String adCode;
    private RemoteLatLonPoint center;
    private String cityCode;
    private String level;
    private String name;
    private final List<RemoteDistrictItem> subDistrict = new ArrayList<RemoteDistrictItem>();

    public String getAdCode() {
        return adCode;
    }

    public void setAdCode(String adCode) {
        this.adCode = adCode;
    }

    public RemoteLatLonPoint getCenter() {
        return center;
    }

    public void setCenter(RemoteLatLonPoint center) {
        this.center = center;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public String getLevel() {
        return level;
    }

    public void setLevel(String level) {
        this.level = level;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public List<RemoteDistrictItem> getSubDistrict() {
        return subDistrict;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(adCode);
        if (center != null) {
            dest.writeInt(1);
            dest.writeParcelable(center, flags);
        } else {
            dest.writeInt(0);
        }
        dest.writeString(cityCode);
        dest.writeString(level);
        dest.writeString(name);
        dest.writeList(subDistrict);
    }

    public static final Parcelable.Creator<RemoteDistrictItem> CREATOR = new Parcelable.Creator<RemoteDistrictItem>() {
        @Override
        public RemoteDistrictItem createFromParcel(Parcel source) {
            RemoteDistrictItem result = new RemoteDistrictItem();
            result.adCode = source.readString();
            if (source.readInt() != 0) {
                result.center = source.readParcelable(RemoteLatLonPoint.class.getClassLoader());
            }
            result.cityCode = source.readString();
            result.level = source.readString();
            result.name = source.readString();
            source.readList(result.subDistrict, RemoteDistrictItem.class.getClassLoader());
            return result;
        }

        @Override
        public RemoteDistrictItem[] newArray(int size) {
            return new RemoteDistrictItem[size];
        }
    };
}
