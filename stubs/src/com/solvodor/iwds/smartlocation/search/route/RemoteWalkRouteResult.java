/*
 * Stand-in for the watch SDK's RemoteWalkRouteResult: the walk found for a query, as its steps,
 * after the base result fields.
 */
package com.solvodor.iwds.smartlocation.search.route;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class RemoteWalkRouteResult extends RemoteRouteResult implements Parcelable {
    private RemoteWalkRouteQuery walkQuery;
    private final List<RemoteWalkStep> steps = new ArrayList<RemoteWalkStep>();

    public RemoteWalkRouteResult() {
    }

    public RemoteWalkRouteResult(RemoteRouteResult result) {
        super(result);
    }

    public void setWalkQuery(RemoteWalkRouteQuery walkQuery) {
        this.walkQuery = walkQuery;
    }

    public List<RemoteWalkStep> getSteps() {
        return steps;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeParcelable(walkQuery, flags);
        dest.writeList(steps);
    }

    public static final Parcelable.Creator<RemoteWalkRouteResult> CREATOR = new Parcelable.Creator<RemoteWalkRouteResult>() {
        @Override
        public RemoteWalkRouteResult createFromParcel(Parcel source) {
            RemoteWalkRouteResult result = new RemoteWalkRouteResult(RemoteRouteResult.CREATOR.createFromParcel(source));
            result.walkQuery = source.readParcelable(RemoteWalkRouteQuery.class.getClassLoader());
            source.readList(result.steps, RemoteWalkStep.class.getClassLoader());
            return result;
        }

        @Override
        public RemoteWalkRouteResult[] newArray(int size) {
            return new RemoteWalkRouteResult[size];
        }
    };
}
