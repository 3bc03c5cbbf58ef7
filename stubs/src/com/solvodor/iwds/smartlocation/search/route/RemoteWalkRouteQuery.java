/*
 * Stand-in for the watch SDK's RemoteWalkRouteQuery: the ends of a walk and its mode.
 */
package com.solvodor.iwds.smartlocation.search.route;

import android.os.Parcel;
import android.os.Parcelable;

public class RemoteWalkRouteQuery implements Parcelable {
    private RemoteFromAndTo fromAndTo;
    private int mode;

    public RemoteFromAndTo getFromAndTo() {
        return fromAndTo;
    }

    public void setFromAndTo(RemoteFromAndTo fromAndTo) {
        this.fromAndTo = fromAndTo;
    }

    public int getMode() {
        return mode;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (fromAndTo != null) {
            dest.writeInt(1);
            dest.writeParcelable(fromAndTo, flags);
        } else {
            dest.writeInt(0);
        }
        dest.writeInt(mode);
    }

    public static final Parcelable.Creator<RemoteWalkRouteQuery> CREATOR = new Parcelable.Creator<RemoteWalkRouteQuery>() {
        @Override
        public RemoteWalkRouteQuery createFromParcel(Parcel source) {
            RemoteWalkRouteQuery result = new RemoteWalkRouteQuery();
            if (source.readInt() != 0) {
                result.fromAndTo = source.readParcelable(RemoteFromAndTo.class.getClassLoader());
            }
            result.mode = source.readInt();
            return result;
        }

        @Override
        public RemoteWalkRouteQuery[] newArray(int size) {
            return new RemoteWalkRouteQuery[size];
        }
    };
}
