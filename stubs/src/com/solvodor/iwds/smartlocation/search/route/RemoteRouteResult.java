/*
 * Stand-in for the watch SDK's RemoteRouteResult: the base of the route results, holding the start
 * and target points. Subclasses write these first and read them back through CREATOR.
 */
package com.solvodor.iwds.smartlocation.search.route;

import android.os.Parcel;
import android.os.Parcelable;

import com.solvodor.iwds.smartlocation.search.core.RemoteLatLonPoint;

public class RemoteRouteResult implements Parcelable {
    private RemoteLatLonPoint startPos;
    private RemoteLatLonPoint targetPos;

    public RemoteRouteResult() {
    }

    public RemoteRouteResult(RemoteRouteResult other) {
        this.startPos = other.startPos;
        this.targetPos = other.targetPos;
    }

    public RemoteLatLonPoint getStartPos() {
        return startPos;
    }

    public void setStartPos(RemoteLatLonPoint startPos) {
        this.startPos = startPos;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeParcelable(startPos, flags);
        dest.writeParcelable(targetPos, flags);
    }

    public static final Parcelable.Creator<RemoteRouteResult> CREATOR = new Parcelable.Creator<RemoteRouteResult>() {
        @Override
        public RemoteRouteResult createFromParcel(Parcel source) {
            RemoteRouteResult result = new RemoteRouteResult();
            result.startPos = source.readParcelable(RemoteLatLonPoint.class.getClassLoader());
            result.targetPos = source.readParcelable(RemoteLatLonPoint.class.getClassLoader());
            return result;
        }

        @Override
        public RemoteRouteResult[] newArray(int size) {
            return new RemoteRouteResult[size];
        }
    };
}
