/*
 * Maps City2Show objects to and from rows of the "city" table through the Operator base class,
 * which supplies the generic update, delete, query and queryAll calls used here. A row is matched
 * by woeid together with the temperature unit, so one city can have a row for each unit. The
 * located city is matched by its located flag instead of its woeid. queryCity and queryCitys take
 * the unit from the "weather" shared preferences, with "c" when none is set.
 */
package com.solvodor.watchmanager.weather;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.solvodor.watchmanager.db.Operator;

import java.util.List;

public class City2Operator extends Operator<City2Show> {

	/**
	 * Kept only so queryCity and queryCitys can read the current temperature unit from shared
	 * preferences.
	 */
	private Context context;

	public City2Operator(Context context) {
		super(context, "city");
		this.context = context;

	}

	@Override
	protected ContentValues toValues(City2Show entity) {
		// Writes every field; booleans go in as 1 or 0, and fromCursor turns them back by
		// comparing with 1.
		ContentValues values = new ContentValues();
		values.put("name", entity.name);
		values.put("update_time", entity.update_time);
		values.put("located", entity.isLocated ? 1 : 0);
		values.put("isdefault", entity.isDefault ? 1 : 0);
		values.put("unit", entity.tempUnit);
		values.put("woeid", entity.woeid);
		values.put("timezone", entity.timezone);
		values.put("lang", entity.lang);
		return values;
	}

	/**
	 * Rewrites only update_time on the row that matches both woeid and unit, and returns the
	 * number of rows the base update reports.
	 */
	public int updateTime(City2Show city) {
		ContentValues values = new ContentValues();
		values.put("update_time", city.update_time);
		return update(values, "woeid = ? and unit=?", new String[] { city.woeid,city.tempUnit});
	}

	@Override
	public int update(City2Show city) {
		ContentValues values = new ContentValues();
		values.put("woeid", city.woeid);
		values.put("name", city.name);
		values.put("lang", city.lang);
		values.put("timezone", city.timezone);
		// The unit, flags and update time are left as stored; only identity and locale fields are
		// rewritten. A located city replaces the located row, the one hasData found.
		if (city.isLocated) {
			return update(values, "located = ? and unit=?", new String[] { "1", city.tempUnit });
		}
		return update(values, "woeid = ? and unit=?", new String[] { city.woeid,city.tempUnit});
	}

	/**
	 * Clears isdefault on every row, then writes flag to each row with that woeid in any unit. For
	 * woied "X" and flag 1, rows of X in both "c" and "f" get 1, and their count is returned. A
	 * null woied only clears and returns 0.
	 */
	public int setDefaultCity(String woied, int flag) {
		int updateNum = 0;
		ContentValues values0 = new ContentValues();
		values0.put("isdefault", 0);
		// The count from the clearing step is discarded; only the second update sets the return
		// value.
		update(values0, "isdefault = ? ", new String[] { "1" });
		if (woied != null) {
			ContentValues values = new ContentValues();
			values.put("isdefault", flag);
			updateNum = update(values, "woeid = ? ", new String[] { woied });
		}
		return updateNum;
	}

	@Override
	protected City2Show fromCursor(Cursor cursor) {
		// Columns are read by name, so their order in the table does not matter. Any isdefault or
		// located value other than 1 reads as false.
		String name = cursor.getString(cursor.getColumnIndex("name"));
		long update_time = cursor.getLong(cursor.getColumnIndex("update_time"));
		int located = cursor.getInt(cursor.getColumnIndex("located"));
		int isdefault = cursor.getInt(cursor.getColumnIndex("isdefault"));
		String unit = cursor.getString(cursor.getColumnIndex("unit"));
		String woeid = cursor.getString(cursor.getColumnIndex("woeid"));
		String timezone = cursor.getString(cursor.getColumnIndex("timezone"));
		String lang = cursor.getString(cursor.getColumnIndex("lang"));
		City2Show city = new City2Show(name);
		city.update_time = update_time;
		city.isDefault = isdefault == 1;
		city.isLocated = located == 1;
		city.tempUnit = unit;
		city.woeid = woeid;
		city.timezone = timezone;
		city.lang = lang;
		return city;
	}

	@Override
	public int delete(City2Show city) {
		// Matches on woeid alone, so the rows for every unit of that city are removed.
		return delete("woeid = ? ", new String[] { city.woeid });
	}

	@Override
	public boolean hasData(City2Show city) {
		// A located city is checked against the located row of its unit, whatever its woeid is.
		if (city.isLocated) {
			return query(null, "located = ? and unit= ?",
					new String[] { String.valueOf(1), city.tempUnit }, null,
					null, null) != null;
		}
		return query(null, "woeid = ? and unit= ?",
				new String[] { city.woeid, city.tempUnit }, null, null, null) != null;
	}

	public City2Show queryCity(String woeid) {

		String unit = context.getSharedPreferences(
				"weather",
				Context.MODE_PRIVATE).getString("temp_unit", "c");
		return query(null, "woeid=? and unit=?", new String[] { woeid ,unit}, null, null, null);
	}

	public List<City2Show> queryCitys() {
		String unit = context.getSharedPreferences(
				"weather",
				Context.MODE_PRIVATE).getString("temp_unit", "c");
		// Returns only cities that are not located and are in the current unit, so the located
		// city is left out.
		return queryAll("located=? and unit=?", new String[] { String.valueOf(0) ,unit}, null);
	}

	@Override
	public List<City2Show> queryAll() {
		return queryAll(null);
	}
}
