/*
 * Describes one bus route option. It adds bus and walking distances, cost, a night bus flag and a
 * list of steps to the fields inherited from RemotePath. Parceling writes the RemotePath part
 * first and then its own fields, and CREATOR reads them back in the same order, so writeToParcel
 * and createFromParcel must change together.
 */
package com.solvodor.iwds.smartlocation.search.route;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public class RemoteBusPath extends RemotePath
		implements Parcelable {
	public static final Parcelable.Creator<RemoteBusPath> CREATOR = new Parcelable.Creator() {

		public final Object createFromParcel(Parcel source) {
			// The parent CREATOR consumes the RemotePath fields first, leaving the parcel
			// positioned at busDistance.
			RemotePath path = RemotePath.CREATOR.createFromParcel(source);
			RemoteBusPath busPath = new RemoteBusPath(path);
			busPath.busDistance = source.readFloat();
			busPath.cost = source.readFloat();
			busPath.walkDistance = source.readFloat();
			// Only a byte of exactly 1 gives true, matching the 1 or 0 that writeToParcel stores.
			if (source.readByte() == 1) {
				busPath.nightBus = true;
			} else {
				busPath.nightBus = false;
			}

			// When the flag is 0, steps keeps the empty list from its initializer, so a null list
			// written out comes back as an empty list.
			if (source.readInt() != 0) {
				// Elements are rebuilt with RemoteBusStep's class loader so that readArrayList can
				// resolve their Parcelable class.
				busPath.steps = source.readArrayList(RemoteBusStep.class.getClassLoader());
			}
			return busPath;
		}

		public final Object[] newArray(int size) {
			return new RemoteBusPath[size];
		}
	};
	private float busDistance;
	private float cost;
	private boolean nightBus;
	private float walkDistance;
	private List<RemoteBusStep> steps = new ArrayList<RemoteBusStep>();

	public RemoteBusPath() {
	}

	public RemoteBusPath(RemotePath path) {
		super(path);
	}

	public float getCost() {
		return this.cost;
	}

	public void setCost(float cost) {
		this.cost = cost;
	}

	public boolean isNightBus() {
		return this.nightBus;
	}

	public void setNightBus(boolean nightBus) {
		this.nightBus = nightBus;
	}

	/**
	 * Sums both legs; for example, busDistance 4200 plus walkDistance 800 returns 5000. Cost and
	 * steps play no part.
	 */
	public float getDistance() {
		return this.busDistance + this.walkDistance;
	}

	public float getWalkDistance() {
		return this.walkDistance;
	}

	public void setWalkDistance(float walkDistance) {
		this.walkDistance = walkDistance;
	}

	public float getBusDistance() {
		return this.busDistance;
	}

	public void setBusDistance(float busDistance) {
		this.busDistance = busDistance;
	}

	public List<RemoteBusStep> getSteps() {
		return this.steps;
	}

	public void setSteps(List<RemoteBusStep> steps) {
		this.steps = steps;
	}

	public int describeContents() {
		return 0;
	}

	public void writeToParcel(Parcel dest, int flags) {
		super.writeToParcel(dest, flags);
		dest.writeFloat(this.busDistance);
		dest.writeFloat(this.cost);
		dest.writeFloat(this.walkDistance);
		dest.writeByte((byte)(this.nightBus ? 1 : 0));

		// Writes a presence flag before the list so the reader knows whether list data follows.
		if (this.steps != null) {
			dest.writeInt(1);
			dest.writeList(this.steps);
		} else {
			dest.writeInt(0);
		}
	}
}
