/*
 * Drive route search result that holds a taxi cost, the list of RemoteDrivePath plans and the
 * RemoteDriveRouteQuery that produced it, on top of the RemoteRouteResult fields. writeToParcel
 * writes the base part, the taxi cost, then a flagged path list and a flagged query. CREATOR
 * rebuilds the base through RemoteRouteResult.CREATOR and the copy constructor before reading the
 * rest in that same order.
 */
package com.solvodor.iwds.smartlocation.search.route;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

/**
 * 驾车模式路线规划结果对象类。包含{@link RemoteDrivePath}的列表。
 * 同时包含打车费用信息{@link #getTaxiCost()}
 * 
 * 
 * @see RemoteDrivePath
 */
public class RemoteDriveRouteResult extends RemoteRouteResult implements Parcelable {

	/**
	 * 默认构造方法
	 */
	public RemoteDriveRouteResult() {
	}

	/**
	 * 构造方法
	 * 
	 * @param otherResult
	 */
	public RemoteDriveRouteResult(final RemoteRouteResult otherResult) {
		// CREATOR calls this with the base object that RemoteRouteResult.CREATOR has just read.
		// This class's own fields start at their defaults: an empty path list, a null query and a
		// zero taxi cost.
		super(otherResult);
	}

	/**
	 * 出租车费用
	 */
	private float taxiCost;

	/**
	 * 路线结果列表
	 */
	private List<RemoteDrivePath> paths = new ArrayList<RemoteDrivePath>();

	/**
	 * 原始的查询参数
	 */
	private RemoteDriveRouteQuery driveQuery;

	/**
	 * 获取打车费用
	 * 
	 * @return
	 */
	public float getTaxiCost() {
		return taxiCost;
	}

	/**
	 * 设置打车费用
	 * 
	 * @param taxiCost
	 */
	public void setTaxiCost(final float taxiCost) {
		this.taxiCost = taxiCost;
	}

	/**
	 * 提供驾车路线规划结果
	 * 
	 * @return 路线规划方案的集合
	 */
	public List<RemoteDrivePath> getPaths() {
		return paths;
	}

	/**
	 * 设置驾车路线规划结果
	 * 
	 * @param paths
	 */
	public void setPaths(final List<RemoteDrivePath> paths) {
		this.paths = paths;
	}

	/**
	 * 原始的查询参数
	 * 
	 * @return
	 */
	public RemoteDriveRouteQuery getDriveQuery() {
		return driveQuery;
	}

	/**
	 * 设置原始的查询参数
	 * 
	 * @param driveQuery
	 */
	public void setDriveQuery(final RemoteDriveRouteQuery driveQuery) {
		this.driveQuery = driveQuery;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		super.writeToParcel(dest, flags);
		dest.writeFloat(taxiCost);
		// Each nullable field is preceded by a 1/0 flag so the reader knows whether a value
		// follows. The flags and values must stay in this order to match CREATOR.
		if (paths == null) {
			dest.writeInt(0);
		} else {
			dest.writeInt(1);
			dest.writeList(paths);
		}
		if (driveQuery == null) {
			dest.writeInt(0);
		} else {
			dest.writeInt(1);
			dest.writeParcelable(driveQuery, flags);
		}
	}

	public static final Parcelable.Creator<RemoteDriveRouteResult> CREATOR = new Parcelable.Creator<RemoteDriveRouteResult>() {

		@Override
		public RemoteDriveRouteResult createFromParcel(final Parcel source) {
			RemoteDriveRouteResult otherResult = new RemoteDriveRouteResult(
					RemoteRouteResult.CREATOR.createFromParcel(source));
			otherResult.taxiCost = source.readFloat();
			// A 0 flag leaves paths as the initial empty ArrayList, so a null list comes back
			// empty, while a null query stays null.
			if (source.readInt() != 0) {
				otherResult.paths = source.readArrayList(RemoteDrivePath.class
						.getClassLoader());
			}
			if (source.readInt() != 0) {
				otherResult.driveQuery = source
						.readParcelable(RemoteDriveRouteQuery.class
								.getClassLoader());
			}
			return otherResult;
		}

		@Override
		public RemoteDriveRouteResult[] newArray(final int size) {
			return new RemoteDriveRouteResult[size];
		}
	};
}
