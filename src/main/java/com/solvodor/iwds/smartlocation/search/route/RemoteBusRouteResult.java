/*
 * Extends the generic route result with a taxi cost, the bus query that produced it and the list
 * of bus path options, and sends them over Binder as a Parcelable. The RemoteRouteResult part is
 * written and read first, then taxiCost, then the optional query and paths. Each optional value
 * sits behind an int presence flag.
 */
package com.solvodor.iwds.smartlocation.search.route;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class RemoteBusRouteResult extends RemoteRouteResult
		implements Parcelable {
	public static final Parcelable.Creator<RemoteBusRouteResult> CREATOR = new Parcelable.Creator() {

		public final Object createFromParcel(Parcel source) {
			// The base CREATOR consumes the inherited fields first, so the next value read is
			// taxiCost.
			RemoteRouteResult result = RemoteRouteResult.CREATOR.createFromParcel(source);
			RemoteBusRouteResult busResult = new RemoteBusRouteResult(result);
			busResult.taxiCost = source.readFloat();
			if (source.readInt() != 0) {
				busResult.busQuery = source.readParcelable(RemoteBusRouteQuery.class.getClassLoader());

			}

			// With a 0 flag, paths keeps its empty initial list instead of becoming null.
			if (source.readInt() != 0) {
				// Each element is rebuilt through RemoteBusPath's CREATOR, which in turn restores
				// its own steps.
				busResult.paths = source.readArrayList(RemoteBusPath.class.getClassLoader());
			}
			return busResult;
		}

		public final Object[] newArray(int size) {
			return new RemoteBusRouteResult[size];
		}
	};
	private RemoteBusRouteQuery busQuery;
	private float taxiCost;
	private List<RemoteBusPath> paths = new ArrayList<RemoteBusPath>();

	public RemoteBusRouteResult() {
	}

	public RemoteBusRouteResult(RemoteRouteResult result) {
		super(result);
	}

	public float getTaxiCost() {
		return this.taxiCost;
	}

	public void setTaxiCost(float taxiCost) {
		this.taxiCost = taxiCost;
	}

	public List<RemoteBusPath> getPaths() {
		return this.paths;
	}

	public void setPaths(List<RemoteBusPath> paths) {
		this.paths = paths;
	}

	public RemoteBusRouteQuery getBusQuery() {
		return this.busQuery;
	}

	/**
	 * Sets the value that getBusQuery returns.
	 */
	public void setBusRouteQuery(RemoteBusRouteQuery busQuery) {
		this.busQuery = busQuery;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeFloat(this.taxiCost);
		if (this.busQuery != null) {
			dest.writeInt(1);
			// writeParcelable stores the class name ahead of the contents, and readParcelable uses
			// that name with the given class loader.
			dest.writeParcelable(this.busQuery, flags);
		} else {
			dest.writeInt(0);
		}

		if (this.paths != null) {
			dest.writeInt(1);
			dest.writeList(this.paths);
		} else {
			dest.writeInt(0);
		}
	}
}
