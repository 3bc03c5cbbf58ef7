/*
 * Stand-in for the watch SDK's RemoteBusStationResult: the bus stops found for a query.
 */
package com.solvodor.iwds.smartlocation.search.busline;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class RemoteBusStationResult implements Parcelable {
    private RemoteBusStationQuery query;
    private final List<RemoteBusStationItem> busStations = new ArrayList<RemoteBusStationItem>();

    public RemoteBusStationQuery getQuery() {
        return query;
    }

    public void setQuery(RemoteBusStationQuery query) {
        this.query = query;
    }

    public List<RemoteBusStationItem> getBusStations() {
        return busStations;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (query != null) {
            dest.writeInt(1);
            dest.writeParcelable(query, flags);
        } else {
            dest.writeInt(0);
        }
        dest.writeList(busStations);
    }

    public static final Parcelable.Creator<RemoteBusStationResult> CREATOR = new Parcelable.Creator<RemoteBusStationResult>() {
        @Override
        public RemoteBusStationResult createFromParcel(Parcel source) {
            RemoteBusStationResult result = new RemoteBusStationResult();
            if (source.readInt() != 0) {
                result.query = source.readParcelable(RemoteBusStationQuery.class.getClassLoader());
            }
            source.readList(result.busStations, RemoteBusStationItem.class.getClassLoader());
            return result;
        }

        @Override
        public RemoteBusStationResult[] newArray(int size) {
            return new RemoteBusStationResult[size];
        }
    };
}
