/*
 * Stand-in for the watch SDK's RemoteFromAndTo: the two ends of a route, with their POI ids.
 */
package com.solvodor.iwds.smartlocation.search.route;

import android.os.Parcel;
import android.os.Parcelable;

import com.solvodor.iwds.smartlocation.search.core.RemoteLatLonPoint;

import java.util.Arrays;

public class RemoteFromAndTo implements Parcelable {
    private RemoteLatLonPoint from;
    private RemoteLatLonPoint to;
    private String startPoiId;
    private String destinationPoiId;

    public RemoteLatLonPoint getFrom() {
        return from;
    }

    public void setFrom(RemoteLatLonPoint from) {
        this.from = from;
    }

    public RemoteLatLonPoint getTo() {
        return to;
    }

    public void setTo(RemoteLatLonPoint to) {
        this.to = to;
    }

    public String getStartPoiId() {
        return startPoiId;
    }

    public void setStartPoiId(String startPoiId) {
        this.startPoiId = startPoiId;
    }

    public String getDestinationPoiId() {
        return destinationPoiId;
    }

    public void setDestinationPoiId(String destinationPoiId) {
        this.destinationPoiId = destinationPoiId;
    }

    /** Equal when both ends and both POI ids are equal (a bus route query compares by it). */
    @Override
    public boolean equals(Object obj) {
        if (!(obj instanceof RemoteFromAndTo)) {
            return false;
        }
        RemoteFromAndTo other = (RemoteFromAndTo) obj;
        return same(from, other.from) && same(to, other.to)
                && same(startPoiId, other.startPoiId) && same(destinationPoiId, other.destinationPoiId);
    }

    private static boolean same(Object a, Object b) {
        return a == null ? b == null : a.equals(b);
    }

    @Override
    public int hashCode() {
        return Arrays.hashCode(new Object[] {from, to, startPoiId, destinationPoiId});
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (from != null) {
            dest.writeInt(1);
            dest.writeParcelable(from, flags);
        } else {
            dest.writeInt(0);
        }
        if (to != null) {
            dest.writeInt(1);
            dest.writeParcelable(to, flags);
        } else {
            dest.writeInt(0);
        }
        dest.writeString(startPoiId);
        dest.writeString(destinationPoiId);
    }

    public static final Parcelable.Creator<RemoteFromAndTo> CREATOR = new Parcelable.Creator<RemoteFromAndTo>() {
        @Override
        public RemoteFromAndTo createFromParcel(Parcel source) {
            RemoteFromAndTo result = new RemoteFromAndTo();
            if (source.readInt() != 0) {
                result.from = source.readParcelable(RemoteLatLonPoint.class.getClassLoader());
            }
            if (source.readInt() != 0) {
                result.to = source.readParcelable(RemoteLatLonPoint.class.getClassLoader());
            }
            result.startPoiId = source.readString();
            result.destinationPoiId = source.readString();
            return result;
        }

        @Override
        public RemoteFromAndTo[] newArray(int size) {
            return new RemoteFromAndTo[size];
        }
    };
}
