/*
 * Holds the parameters of a bus route search: the endpoints, a mode, a night flag and a city. A
 * query can cross process boundaries as a Parcelable, be compared by value and be copied with
 * clone. equals and hashCode look at the same four fields, so equal queries hash alike and can
 * serve as map keys.
 */
package com.solvodor.iwds.smartlocation.search.route;

import android.os.Parcel;
import android.os.Parcelable;

public class RemoteBusRouteQuery
		implements Parcelable, Cloneable {
	public static final Parcelable.Creator<RemoteBusRouteQuery> CREATOR = new Parcelable.Creator() {

		public final Object createFromParcel(Parcel source) {
			RemoteBusRouteQuery query = new RemoteBusRouteQuery();
			// Fields are read in the order writeToParcel stores them: mode, nightFlag, city, then
			// an optional fromAndTo.
			query.mode = source.readInt();
			query.nightFlag = source.readInt();
			query.city = source.readString();
			// When the flag is 0, fromAndTo stays null.
			if (source.readInt() != 0) {
				query.fromAndTo = source.readParcelable(RemoteFromAndTo.class.getClassLoader());
			}
			return query;
		}

		public final Object[] newArray(int size) {
			return new RemoteBusRouteQuery[size];
		}
	};
	private RemoteFromAndTo fromAndTo;
	private int mode;
	private int nightFlag;
	private String city;

	public RemoteBusRouteQuery() {
	}

	public RemoteBusRouteQuery(RemoteFromAndTo fromAndTo, int mode, String city, int nightFlag) {
		this.fromAndTo = fromAndTo;
		this.mode = mode;
		this.city = city;
		this.nightFlag = nightFlag;
	}

	public RemoteFromAndTo getFromAndTo() {
		return this.fromAndTo;
	}

	public void setFromAndTo(RemoteFromAndTo fromAndTo) {
		this.fromAndTo = fromAndTo;
	}

	public int getMode() {
		return this.mode;
	}

	public void setMode(int mode) {
		this.mode = mode;
	}

	public String getCity() {
		return this.city;
	}

	public void setCity(String city) {
		this.city = city;
	}

	public int getNightFlag() {
		return this.nightFlag;
	}

	public void setNightFlag(int nightFlag) {
		this.nightFlag = nightFlag;
	}

	/**
	 * The object from super.clone is discarded; the copy is built by the constructor, so it shares
	 * this query's fromAndTo and city references.
	 */
	protected Object clone() {
		try {
			super.clone();
		} catch (CloneNotSupportedException e) {
			e.printStackTrace();
		}
		return new RemoteBusRouteQuery(this.fromAndTo, this.mode, this.city, this.nightFlag);
	}

	public int describeContents() {
		return 0;
	}

	public boolean equals(Object obj) {
		if (this == obj)
			return true;
		if (obj == null) {
			return false;
		}
		if (!(obj instanceof RemoteBusRouteQuery)) {
			return false;
		}
		RemoteBusRouteQuery busQuery = (RemoteBusRouteQuery)obj;
		if (this.mode != busQuery.mode) {
			return false;
		}
		if (this.nightFlag != busQuery.nightFlag) {
			return false;
		}
		// Null-safe comparison: two null cities count as equal, while null against a non-null city
		// does not.
		if (this.city == null) {
			if (busQuery.city != null) {
				return false;
			}
		} else if (!this.city.equals(busQuery.city)) {
			return false;
		}
		if (this.fromAndTo == null) {
			if (busQuery.fromAndTo != null)
				return false;
		} else if (!this.fromAndTo.equals(busQuery.fromAndTo)) {
			return false;
		}
		return true;
	}

	public int hashCode() {
		// Worked example: with city and fromAndTo null, mode 2 and nightFlag 1, result goes 1, 31,
		// 961, 29793, then 923584; larger values wrap silently in int arithmetic.
		int result = 1;
		result = 31 * result + (this.city == null ? 0 : this.city.hashCode());

		result = 31 * result + (this.fromAndTo == null ? 0 : this.fromAndTo.hashCode());

		result = 31 * result + this.mode;
		result = 31 * result + this.nightFlag;
		return result;
	}

	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(this.mode);
		dest.writeInt(this.nightFlag);
		// writeString accepts null, and readString on the other side returns null for it.
		dest.writeString(this.city);
		if (this.fromAndTo != null) {
			dest.writeInt(1);
			dest.writeParcelable(this.fromAndTo, flags);
		} else {
			dest.writeInt(0);
		}
	}
}
