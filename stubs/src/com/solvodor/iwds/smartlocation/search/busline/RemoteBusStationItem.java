/*
 * Stand-in for the watch SDK's RemoteBusStationItem: a bus stop and the lines that call at it.
 */
package com.solvodor.iwds.smartlocation.search.busline;

import android.os.Parcel;
import android.os.Parcelable;

import com.solvodor.iwds.smartlocation.search.core.RemoteLatLonPoint;

import java.util.ArrayList;
import java.util.List;

public class RemoteBusStationItem implements Parcelable {
    private String adCode;
    private final List<RemoteBusLineItem> busLineItems = new ArrayList<RemoteBusLineItem>();
    private String busStationId;
    private String busStationName;
    private String cityCode;
    private RemoteLatLonPoint latLonPoint;

    public String getAdCode() {
        return adCode;
    }

    public void setAdCode(String adCode) {
        this.adCode = adCode;
    }

    public List<RemoteBusLineItem> getBusLineItems() {
        return busLineItems;
    }

    public String getBusStationId() {
        return busStationId;
    }

    public void setBusStationId(String busStationId) {
        this.busStationId = busStationId;
    }

    public String getBusStationName() {
        return busStationName;
    }

    public void setBusStationName(String busStationName) {
        this.busStationName = busStationName;
    }

    public String getCityCode() {
        return cityCode;
    }

    public void setCityCode(String cityCode) {
        this.cityCode = cityCode;
    }

    public RemoteLatLonPoint getLatLonPoint() {
        return latLonPoint;
    }

    public void setLatLonPoint(RemoteLatLonPoint latLonPoint) {
        this.latLonPoint = latLonPoint;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(adCode);
        dest.writeList(busLineItems);
        dest.writeString(busStationId);
        dest.writeString(busStationName);
        dest.writeString(cityCode);
        if (latLonPoint != null) {
            dest.writeInt(1);
            dest.writeParcelable(latLonPoint, flags);
        } else {
            dest.writeInt(0);
        }
    }

    public static final Parcelable.Creator<RemoteBusStationItem> CREATOR = new Parcelable.Creator<RemoteBusStationItem>() {
        @Override
        public RemoteBusStationItem createFromParcel(Parcel source) {
            RemoteBusStationItem result = new RemoteBusStationItem();
            result.adCode = source.readString();
            source.readList(result.busLineItems, RemoteBusLineItem.class.getClassLoader());
            result.busStationId = source.readString();
            result.busStationName = source.readString();
            result.cityCode = source.readString();
            if (source.readInt() != 0) {
                result.latLonPoint = source.readParcelable(RemoteLatLonPoint.class.getClassLoader());
            }
            return result;
        }

        @Override
        public RemoteBusStationItem[] newArray(int size) {
            return new RemoteBusStationItem[size];
        }
    };
}
