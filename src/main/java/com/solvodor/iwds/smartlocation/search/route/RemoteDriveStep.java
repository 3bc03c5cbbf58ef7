/*
 * One segment of a drive route, holding the instruction, orientation, road, distance in meters,
 * duration in seconds, toll cost, toll distance and toll road. It also holds the action within
 * this segment, the action for the next road, the polyline of coordinates and the cities passed.
 * All state is plain fields set through setters, and the only logic is Parcel serialization.
 * writeToParcel emits the scalar fields in a fixed order that differs from declaration order,
 * followed by two flagged lists, and CREATOR reads them back in exactly that order.
 */
package com.solvodor.iwds.smartlocation.search.route;

import android.os.Parcel;
import android.os.Parcelable;

import com.solvodor.iwds.smartlocation.search.core.RemoteLatLonPoint;

import java.util.ArrayList;
import java.util.List;

/**
 * 表示驾车结果路线中每一段路。包含行驶方向、道路、此段路程导航信息、此段路点串坐标集合等信息
 * 
 * @see RemoteLatLonPoint
 * @see RemoteDrivePath
 */
public class RemoteDriveStep implements Parcelable {

	/**
	 * 驾车动作指令
	 */
	private String instruction;

	/**
	 * 行驶方向
	 */
	private String orientation;

	/**
	 * 道路信息
	 */
	private String road;

	/**
	 * 两点间距离 ，单位：米
	 */
	private float distance;

	/**
	 * 此段路费用 ，单位：元
	 */
	private float tolls;

	/**
	 * 收费路段路程，单位：米
	 */
	private float tollDistance;

	/**
	 * 收费道路
	 */
	private String tollRoad;

	/**
	 * 此段路所需时间，单位：秒
	 */
	private float duration;

	/**
	 * 此段路途中导航动作
	 */
	private String action;

	/**
	 * 下一段道路导航动作
	 */
	private String assistantAction;

	/**
	 * 坐标点串
	 */
	private List<RemoteLatLonPoint> polyline = new ArrayList<RemoteLatLonPoint>();

	/**
	 * 此段路途中所经过的城市信息的集合
	 */
	private List<RemoteRouteSearchCity> routeSearchCityList = new ArrayList<RemoteRouteSearchCity>();

	/**
	 * 获取驾车动作指令
	 * 
	 * @return
	 */
	public String getInstruction() {
		return instruction;
	}

	/**
	 * 设置驾车动作指令
	 * 
	 * @param instruction
	 */
	public void setInstruction(final String instruction) {
		this.instruction = instruction;
	}

	/**
	 * 获取行驶方向
	 * 
	 * @return
	 */
	public String getOrientantion() {
		return orientation;
	}

	/**
	 * 设置行驶方向
	 * 
	 * @param orientation
	 */
	public void setOrientantion(final String orientation) {
		this.orientation = orientation;
	}

	/**
	 * 获取道路信息
	 * 
	 * @return
	 */
	public String getRoad() {
		return road;
	}

	/**
	 * 设置道路信息
	 * 
	 * @param road
	 */
	public void setRoad(final String road) {
		this.road = road;
	}

	/**
	 * 获取两点间距离 ，单位：米
	 * 
	 * @return
	 */
	public float getDistance() {
		return distance;
	}

	/**
	 * 设置两点间距离 ，单位：米
	 * 
	 * @param distance
	 */
	public void setDistance(final float distance) {
		this.distance = distance;
	}

	/**
	 * 获取此段路预估费用 ，单位：元
	 * 
	 * @return
	 */
	public float getTolls() {
		return tolls;
	}

	/**
	 * 设置此段路预估费用 ，单位：元
	 * 
	 * @param tolls
	 */
	public void setTolls(final float tolls) {
		this.tolls = tolls;
	}

	/**
	 * 收费路段路程，单位：米
	 * 
	 * @return
	 */
	public float getTollDistance() {
		return tollDistance;
	}

	/**
	 * 设置收费路段路程，单位：米
	 * 
	 * @param tollDistance
	 */
	public void setTollDistance(final float tollDistance) {
		this.tollDistance = tollDistance;
	}

	/**
	 * 获取收费路段道路名称
	 * 
	 * @return
	 */
	public String getTollRoad() {
		return tollRoad;
	}

	/**
	 * 设置收费路段道路名称
	 * 
	 * @param tollRoad
	 */
	public void setTollRoad(final String tollRoad) {
		this.tollRoad = tollRoad;
	}

	/**
	 * 获取此段路所需时间，单位：秒
	 * 
	 * @return
	 */
	public float getDuration() {
		return duration;
	}

	/**
	 * 设置此段路所需时间，单位：秒
	 * 
	 * @param duration
	 */
	public void setDuration(final float duration) {
		this.duration = duration;
	}

	/**
	 * 获取坐标点串
	 * 
	 * @return
	 */
	public List<RemoteLatLonPoint> getPolyline() {
		// Returns the field itself, not a copy, so callers that add points change this step
		// directly.
		return polyline;
	}

	/**
	 * 设置坐标点串
	 * 
	 * @param polyline
	 */
	public void setPolyline(final List<RemoteLatLonPoint> polyline) {
		// Accepts null. writeToParcel then writes a 0 flag, and the list reads back as an empty
		// list.
		this.polyline = polyline;
	}

	/**
	 * 获取此段路途中导航动作
	 * 
	 * @return
	 */
	public String getAction() {
		return action;
	}

	/**
	 * 设置此段路途中导航动作
	 * 
	 * @param action
	 */
	public void setAction(final String action) {
		this.action = action;
	}

	/**
	 * 获取下一段道路导航动作
	 * 
	 * @return
	 */
	public String getAssistantAction() {
		return assistantAction;
	}

	/**
	 * 设置下一段道路导航动作
	 * 
	 * @param assistantAction
	 */
	public void setAssitantAction(final String assistantAction) {
		this.assistantAction = assistantAction;
	}

	/**
	 * 此段路途中所经过的城市信息的集合
	 * 
	 * @return
	 */
	public List<RemoteRouteSearchCity> getRouteSearchCityList() {
		return routeSearchCityList;
	}

	/**
	 * 设置此段路途中所经过的城市信息的集合
	 * 
	 * @param routeSearchCityList
	 */
	public void setRouteSearchCityList(final List<RemoteRouteSearchCity> routeSearchCityList) {
		this.routeSearchCityList = routeSearchCityList;
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(final Parcel dest, final int flags) {
		// Fields are written in alphabetical order by name rather than declaration order, and
		// CREATOR must mirror this exactly. Neighbouring fields share types: distance and duration
		// are both floats, and instruction, orientation and road are all Strings. A mismatch would
		// therefore silently swap values instead of failing.
		dest.writeString(action);
		dest.writeString(assistantAction);
		dest.writeFloat(distance);
		dest.writeFloat(duration);
		dest.writeString(instruction);
		dest.writeString(orientation);
		dest.writeString(road);
		dest.writeFloat(tollDistance);
		dest.writeString(tollRoad);
		dest.writeFloat(tolls);

		// Each list is preceded by a 1/0 flag so a null list can be told apart from an empty one.
		// writeList stores each element together with its class, so readArrayList can rebuild it
		// with the class loader it is given.
		if (polyline == null) {
			dest.writeInt(0);
		} else {
			dest.writeInt(1);
			dest.writeList(polyline);
		}
		if (routeSearchCityList == null) {
			dest.writeInt(0);
		} else {
			dest.writeInt(1);
			dest.writeList(routeSearchCityList);
		}
	}

	/**
	 * Android looks up this public static CREATOR field to rebuild a RemoteDriveStep, including
	 * when steps are read from RemoteDrivePath's step list.
	 */
	public static final Parcelable.Creator<RemoteDriveStep> CREATOR = new Parcelable.Creator<RemoteDriveStep>() {

		@Override
		public RemoteDriveStep createFromParcel(final Parcel source) {
			RemoteDriveStep drivePath = new RemoteDriveStep();

			// Every read here mirrors writeToParcel, field for field and type for type.
			drivePath.action = source.readString();
			drivePath.assistantAction = source.readString();
			drivePath.distance = source.readFloat();
			drivePath.duration = source.readFloat();
			drivePath.instruction = source.readString();
			drivePath.orientation = source.readString();
			drivePath.road = source.readString();
			drivePath.tollDistance = source.readFloat();
			drivePath.tollRoad = source.readString();
			drivePath.tolls = source.readFloat();

			// With a 0 flag the field keeps its initial empty ArrayList, so a step written with a
			// null polyline or null city list reads back with an empty one.
			if (source.readInt() != 0) {
				// readArrayList uses RemoteLatLonPoint's class loader to instantiate the elements
				// that writeList stored.
				drivePath.polyline = source.readArrayList(RemoteLatLonPoint.class
						.getClassLoader());
			}
			if (source.readInt() != 0) {
				drivePath.routeSearchCityList = source
						.readArrayList(RemoteRouteSearchCity.class.getClassLoader());
			}
			return drivePath;
		}

		@Override
		public RemoteDriveStep[] newArray(final int size) {
			return new RemoteDriveStep[size];
		}
	};

}
