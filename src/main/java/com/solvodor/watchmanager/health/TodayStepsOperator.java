/*
 * Maps TodayStepsInfo records to and from rows of the "todaysteps" table for the Operator base
 * class. Rows are keyed by the pair of date and hour: update, delete and hasData all match on both
 * columns, so one hour of one date is one record.
 */
package com.solvodor.watchmanager.health;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.solvodor.watchmanager.db.Operator;

import java.util.List;

public class TodayStepsOperator extends Operator<TodayStepsInfo> {

	public TodayStepsOperator(Context cxt) {
		super(cxt, "todaysteps");
	}

	@Override
	protected ContentValues toValues(TodayStepsInfo t) {
		// The id column is not written here, although fromCursor reads it back.
		ContentValues values = new ContentValues();
		values.put("hour", t.hour);
		values.put("steps", t.steps);
		values.put("date", t.date);
		return values;
	}

	@Override
	public int update(TodayStepsInfo info) {
		ContentValues values = new ContentValues();
		values.put("hour", info.hour);
		values.put("steps", info.steps);
		values.put("date", info.date);
		String where = "date = ? and hour = ? ";
		// Both keys become strings for the ? placeholders in where-clause order, date first and
		// then hour; for example, hour 9 is passed as "9".
		String[] whereArgs = { info.date + "", info.hour + "" };
		return super.update(values, where, whereArgs);
	}

	@Override
	protected TodayStepsInfo fromCursor(Cursor c) {
		TodayStepsInfo info = new TodayStepsInfo();

		int index = -1;

		index = c.getColumnIndex("id");
		info.id = c.getInt(index);
		index = c.getColumnIndex("hour");
		info.hour = c.getInt(index);

		index = c.getColumnIndex("steps");
		info.steps = c.getInt(index);

		index = c.getColumnIndex("date");
		info.date = c.getString(index);
		return info;
	}

	@Override
	public int delete(TodayStepsInfo info) {
		String where = "date = ? and hour = ? ";
		String[] whereArgs = { info.date + "", info.hour + "" };
		return super.delete(where, whereArgs);
	}

	@Override
	public boolean hasData(TodayStepsInfo info) {
		String selection = "date = ? and hour = ? ";
		String[] selectionArgs = { info.date + "", info.hour + "" };
		TodayStepsInfo recordInfo = super.query(null, selection, selectionArgs,
				null, null, null);
		// Only whether the query returned a record matters; the record's fields are not used.
		return recordInfo != null;
	}

	@Override
	public List<TodayStepsInfo> queryAll() {
		return super.queryAll(null);
	}
}
