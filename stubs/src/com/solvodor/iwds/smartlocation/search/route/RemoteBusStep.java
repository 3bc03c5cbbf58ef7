/*
 * Stand-in for the watch SDK's RemoteBusStep: one leg of a bus path, from an entrance by a line to an exit.
 */
package com.solvodor.iwds.smartlocation.search.route;

import android.os.Parcel;
import android.os.Parcelable;

import com.solvodor.iwds.smartlocation.search.busline.RemoteBusLineItem;

public class RemoteBusStep implements Parcelable {
    private RemoteDoorway entrance;
    private RemoteBusLineItem busLine;
    private RemoteDoorway exit;

    public RemoteDoorway getExit() {
        return exit;
    }

    public void setExit(RemoteDoorway exit) {
        this.exit = exit;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        if (entrance != null) {
            dest.writeInt(1);
            dest.writeParcelable(entrance, flags);
        } else {
            dest.writeInt(0);
        }
        if (busLine != null) {
            dest.writeInt(1);
            dest.writeParcelable(busLine, flags);
        } else {
            dest.writeInt(0);
        }
        if (exit != null) {
            dest.writeInt(1);
            dest.writeParcelable(exit, flags);
        } else {
            dest.writeInt(0);
        }
    }

    public static final Parcelable.Creator<RemoteBusStep> CREATOR = new Parcelable.Creator<RemoteBusStep>() {
        @Override
        public RemoteBusStep createFromParcel(Parcel source) {
            RemoteBusStep result = new RemoteBusStep();
            if (source.readInt() != 0) {
                result.entrance = source.readParcelable(RemoteDoorway.class.getClassLoader());
            }
            if (source.readInt() != 0) {
                result.busLine = source.readParcelable(RemoteBusLineItem.class.getClassLoader());
            }
            if (source.readInt() != 0) {
                result.exit = source.readParcelable(RemoteDoorway.class.getClassLoader());
            }
            return result;
        }

        @Override
        public RemoteBusStep[] newArray(int size) {
            return new RemoteBusStep[size];
        }
    };
}
