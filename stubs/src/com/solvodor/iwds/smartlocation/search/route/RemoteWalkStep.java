/*
 * Stand-in for the watch SDK's RemoteWalkStep: one step of a walking route.
 */
package com.solvodor.iwds.smartlocation.search.route;

import android.os.Parcel;
import android.os.Parcelable;

import com.solvodor.iwds.smartlocation.search.core.RemoteLatLonPoint;

import java.util.ArrayList;
import java.util.List;

public class RemoteWalkStep implements Parcelable {
    private String action;
    private String assistantAction;
    private float distance;
    private float duration;
    private String instruction;
    private String orientation;
    private String road;
    private final List<RemoteLatLonPoint> polyline = new ArrayList<RemoteLatLonPoint>();

    public String getAction() {
        return action;
    }

    public void setAction(String action) {
        this.action = action;
    }

    public String getAssistantAction() {
        return assistantAction;
    }

    public void setAssistantAction(String assistantAction) {
        this.assistantAction = assistantAction;
    }

    public float getDistance() {
        return distance;
    }

    public void setDiatance(float distance) {
        this.distance = distance;
    }

    public float getDuration() {
        return duration;
    }

    public void setDuration(float duration) {
        this.duration = duration;
    }

    public String getInstruction() {
        return instruction;
    }

    public void setInstruction(String instruction) {
        this.instruction = instruction;
    }

    public String getOrientation() {
        return orientation;
    }

    public void setOrientation(String orientation) {
        this.orientation = orientation;
    }

    public String getRoad() {
        return road;
    }

    public void setRoad(String road) {
        this.road = road;
    }

    public List<RemoteLatLonPoint> getPolyline() {
        return polyline;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(action);
        dest.writeString(assistantAction);
        dest.writeFloat(distance);
        dest.writeFloat(duration);
        dest.writeString(instruction);
        dest.writeString(orientation);
        dest.writeString(road);
        dest.writeList(polyline);
    }

    public static final Parcelable.Creator<RemoteWalkStep> CREATOR = new Parcelable.Creator<RemoteWalkStep>() {
        @Override
        public RemoteWalkStep createFromParcel(Parcel source) {
            RemoteWalkStep result = new RemoteWalkStep();
            result.action = source.readString();
            result.assistantAction = source.readString();
            result.distance = source.readFloat();
            result.duration = source.readFloat();
            result.instruction = source.readString();
            result.orientation = source.readString();
            result.road = source.readString();
            source.readList(result.polyline, RemoteLatLonPoint.class.getClassLoader());
            return result;
        }

        @Override
        public RemoteWalkStep[] newArray(int size) {
            return new RemoteWalkStep[size];
        }
    };
}
