/*
 * Base route plan holding a distance in meters (a float) and a duration in seconds (a long), which
 * are parceled in that order. Subclasses call super.writeToParcel first and read these two fields
 * back through CREATOR, then copy them in with the copy constructor.
 */
package com.solvodor.iwds.smartlocation.search.route;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 表示路径规划方案的基类。
 * 
 *
 */
public class RemotePath implements Parcelable {

	public RemotePath() {
	}

	/**
	 * Copies only distance and duration. Passing null throws NullPointerException.
	 */
	public RemotePath(RemotePath otherPath) {
		this.distance = otherPath.distance;
		this.duration = otherPath.duration;
	}

	/**
	 * 路线包含的距离 ，单位：米
	 */
	private float distance;
	/**
	 * 路线需要的时间，单位：秒
	 */
	private long duration;

	/**
	 * 获取路线包含的距离 ，单位：米
	 * 
	 * @return
	 */
	public float getDistance() {
		return distance;
	}

	/**
	 * 设置路线包含的距离 ，单位：米
	 * 
	 * @param distance
	 */
	public void setDistance(float distance) {
		this.distance = distance;
	}

	/**
	 * 获取路线需要的时间，单位：秒
	 * 
	 * @return
	 */
	public long getDuration() {
		return duration;
	}

	/**
	 * 设置路线需要的时间，单位：秒
	 * 
	 * @param duration
	 */
	public void setDuration(long duration) {
		this.duration = duration;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeFloat(distance);
		dest.writeLong(duration);
	}

	public static final Parcelable.Creator<RemotePath> CREATOR = new Parcelable.Creator<RemotePath>() {
		@Override
		public RemotePath createFromParcel(Parcel source) {
			// Reads in the same order writeToParcel wrote them: the float distance, then the long
			// duration.
			RemotePath path = new RemotePath();
			path.distance = source.readFloat();
			path.duration = source.readLong();
			return path;
		}

		@Override
		public RemotePath[] newArray(int size) {
			return new RemotePath[size];
		}
	};
}
