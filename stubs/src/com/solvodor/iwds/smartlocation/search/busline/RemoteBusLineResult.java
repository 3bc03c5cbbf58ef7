/*
 * Stand-in for the watch SDK's RemoteBusLineResult: the bus lines found for a query.
 */
package com.solvodor.iwds.smartlocation.search.busline;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class RemoteBusLineResult implements Parcelable {
    private RemoteBusLineQuery query;
    private final List<RemoteBusLineItem> busLines = new ArrayList<RemoteBusLineItem>();

    public RemoteBusLineQuery getQuery() {
        return query;
    }

    public void setQuery(RemoteBusLineQuery query) {
        this.query = query;
    }

    public List<RemoteBusLineItem> getBusLines() {
        return busLines;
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
        dest.writeList(busLines);
    }

    public static final Parcelable.Creator<RemoteBusLineResult> CREATOR = new Parcelable.Creator<RemoteBusLineResult>() {
        @Override
        public RemoteBusLineResult createFromParcel(Parcel source) {
            RemoteBusLineResult result = new RemoteBusLineResult();
            if (source.readInt() != 0) {
                result.query = source.readParcelable(RemoteBusLineQuery.class.getClassLoader());
            }
            source.readList(result.busLines, RemoteBusLineItem.class.getClassLoader());
            return result;
        }

        @Override
        public RemoteBusLineResult[] newArray(int size) {
            return new RemoteBusLineResult[size];
        }
    };
}
