/*
 * Holds the name and position of one entrance or exit of a drive route segment, and carries both
 * across an Android Parcel. writeToParcel writes the name, then an int flag, then the point only
 * when it is present. CREATOR reads them back in the same order, so a null point comes back as
 * null.
 */
package com.solvodor.iwds.smartlocation.search.route;

import android.os.Parcel;
import android.os.Parcelable;

import com.solvodor.iwds.smartlocation.search.core.RemoteLatLonPoint;

/**
 * 驾车路线规划每一段路线的出入口类 <strong>[文档]</strong>
 * 
 */
public class RemoteDoorway implements Parcelable {

	/**
	 * 出入口位置
	 */
	private RemoteLatLonPoint latLonPoint;

	/**
	 * 出入口名称
	 */
	private String name;

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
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
		dest.writeString(name);
		// The 1/0 marker tells the reader whether a point follows. Without it, a null point could
		// not be told apart from whatever value comes next in the Parcel.
		if (latLonPoint != null) {
			dest.writeInt(1);
			dest.writeParcelable(latLonPoint, flags);
		} else {
			dest.writeInt(0);
		}
	}

	public static final Parcelable.Creator<RemoteDoorway> CREATOR = new Parcelable.Creator<RemoteDoorway>() {

		@Override
		public RemoteDoorway createFromParcel(final Parcel source) {
			RemoteDoorway doorway = new RemoteDoorway();
			doorway.name = source.readString();
			int flag = source.readInt();
			if (flag != 0) {
				doorway.latLonPoint = source.readParcelable(RemoteLatLonPoint.class.getClassLoader());
			}
			return doorway;
		}

		@Override
		public RemoteDoorway[] newArray(final int size) {
			return new RemoteDoorway[size];
		}
	};

}
