/*
 * Drive route plan that adds a strategy, a toll cost, a toll distance and an ordered list of
 * RemoteDriveStep segments to the base distance and duration. Parceling is layered: the base
 * fields go first, then strategy, toll distance and tolls, then a presence flag followed by the
 * step list. CREATOR reads the base part with RemotePath.CREATOR, wraps it with the copy
 * constructor, then reads the rest in the same order.
 */
package com.solvodor.iwds.smartlocation.search.route;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 驾车结果路线
 * <p/>
 * 根据起点与终点的不同，会有多种方案的路线结果。
 * 一个驾车路线方案分为若干{@link RemoteDriveStep}段路。
 * 以及整体路线中过路费用{@link #getTolls()} 和过路收费路程 {@link #getTollDistance()}信息。
 * 每一段路包含有道路{@link RemoteDriveStep#getRoad()}方向{@link RemoteDriveStep#getOrientantion()},导航动作 {@link RemoteDriveStep#getAction()}，
 * 以及下一段道路导航动作{@link RemoteDriveStep#getAssistantAction()},和此段路包含的坐标点 {@link RemoteDriveStep#getPolyline()}
 * 
 * @see RemoteDriveStep
 */
public class RemoteDrivePath extends RemotePath implements Parcelable {
	private String strategy;
	/**
	 * 驾车路线包含的过路费用
	 */
	private float tolls;
	/**
	 * 驾车路线包含的收费路的路程
	 */
	private float tollDistance;

	/**
	 * 驾车路线的每一段路段，包含有详细导航信息。
	 */
	private List<RemoteDriveStep> steps = new ArrayList<RemoteDriveStep>();

	public RemoteDrivePath() {
	}

	/**
	 * CREATOR uses this to take distance and duration from a freshly read RemotePath. The
	 * drive-specific fields keep their defaults until CREATOR assigns them.
	 */
	public RemoteDrivePath(final RemotePath otherPath) {
		super(otherPath);
	}

	/**
	 * 获取驾车策略
	 * 
	 * @return
	 */
	public String getStrategy() {
		return strategy;
	}

	/**
	 * 设置驾车策略
	 * 
	 * @param strategy
	 */
	public void setStrategy(final String strategy) {
		this.strategy = strategy;
	}

	/**
	 * 获取驾车路线包含的过路费用
	 * 
	 * @return
	 */
	public float getTolls() {
		return tolls;
	}

	/**
	 * 设置驾车路线包含的过路费用
	 * 
	 * @param tolls
	 */
	public void setTolls(final float tolls) {
		this.tolls = tolls;
	}

	/**
	 * 获取驾车路线包含的收费路的路程
	 * 
	 * @return
	 */
	public float getTollDistance() {
		return tollDistance;
	}

	/**
	 * 设置驾车路线包含的收费路的路程
	 * 
	 * @param tollDistance
	 */
	public void setTollDistance(final float tollDistance) {
		this.tollDistance = tollDistance;
	}

	/**
	 * 获取驾车路线的每一段路段，包含有详细导航信息。
	 * 
	 * @return
	 */
	public List<RemoteDriveStep> getSteps() {
		return steps;
	}

	/**
	 * 设置驾车路线的每一段路段，包含有详细导航信息。
	 * 
	 * @param steps
	 */
	public void setSteps(final List<RemoteDriveStep> steps) {
		this.steps = steps;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		super.writeToParcel(dest, flags);
		dest.writeString(strategy);
		// Toll distance is written before tolls, and the reader must keep that order. Both are
		// plain floats, so swapping them would silently exchange the values rather than fail.
		dest.writeFloat(tollDistance);
		dest.writeFloat(tolls);
		if (steps == null) {
			dest.writeInt(0);
		} else {
			dest.writeInt(1);
			dest.writeList(steps);
		}
	}

	public static final Parcelable.Creator<RemoteDrivePath> CREATOR = new Parcelable.Creator<RemoteDrivePath>() {

		@Override
		public RemoteDrivePath createFromParcel(final Parcel source) {
			// The base fields must be read first, because writeToParcel calls super.writeToParcel
			// before anything else.
			RemoteDrivePath drivePath = new RemoteDrivePath(RemotePath.CREATOR.createFromParcel(source));

			drivePath.strategy = source.readString();
			drivePath.tollDistance = source.readFloat();
			drivePath.tolls = source.readFloat();
			// When the flag is 0 the field keeps its initial empty ArrayList, so a path written
			// with null steps reads back with an empty list rather than null.
			if (source.readInt() != 0) {
				drivePath.steps = source.readArrayList(RemoteDriveStep.class
						.getClassLoader());
			}
			return drivePath;
		}

		@Override
		public RemoteDrivePath[] newArray(final int size) {
			return new RemoteDrivePath[size];
		}
	};
}
