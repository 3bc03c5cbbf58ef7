/*
 * Plain city record that City2Operator stores and that can be passed between Android components as
 * a Parcelable.
 */
package com.solvodor.watchmanager.weather;

import android.os.Parcel;
import android.os.Parcelable;

public class City2Show implements Parcelable {
	public String name;
	public long update_time;
	public boolean isDefault;
	public boolean isLocated;
	public String tempUnit;
	public String woeid;
	public String timezone;
	public String lang;

	public City2Show(String name) {
		super();
		this.name = name;
	}

	/**
	 * Used by CREATOR, which fills every field from the parcel.
	 */
	public City2Show() {
		super();
	}

	@Override
	public int describeContents() {
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// createFromParcel reads fields in exactly this order, so any field added or moved here
		// must change there too.
		dest.writeString(name);
		dest.writeLong(update_time);
		// Each boolean is written as one byte, 1 or 0. It is read back as true for any nonzero
		// byte.
		dest.writeByte((byte) (isDefault ? 1 : 0));
		dest.writeByte((byte) (isLocated ? 1 : 0));
		dest.writeString(tempUnit);
		dest.writeString(woeid);
		dest.writeString(timezone);
		dest.writeString(lang);

	}

	public static final Parcelable.Creator<City2Show> CREATOR = new Parcelable.Creator<City2Show>() {
		@Override
		public City2Show createFromParcel(Parcel in) {
			City2Show show = new City2Show();
			show.name = in.readString();
			show.update_time = in.readLong();
			show.isDefault = in.readByte() != 0;
			show.isLocated = in.readByte() != 0;
			show.tempUnit = in.readString();
			show.woeid = in.readString();
			show.timezone = in.readString();
			show.lang = in.readString();
			return show;
		}

		@Override
		public City2Show[] newArray(int size) {
			return new City2Show[size];
		}
	};
	
	@Override
	public String toString() {
		// Shows only the name and the woeid.
		return "name:  "+name +"--"+"woeid:  "+woeid;
	}
}
