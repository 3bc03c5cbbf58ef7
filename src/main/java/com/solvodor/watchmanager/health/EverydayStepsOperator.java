/*
 * Maps EverydayStepsInfo to and from rows of table everydaysteps through the Operator base,
 * matching update, delete and existence checks on the date column only.
 */
package com.solvodor.watchmanager.health;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.solvodor.watchmanager.db.Operator;

/**
 * Rows are keyed by date: one total per day.
 */
public class EverydayStepsOperator extends Operator<EverydayStepsInfo> {

	public EverydayStepsOperator(Context context) {
		super(context, "everydaysteps");
	}

	@Override
	protected ContentValues toValues(EverydayStepsInfo info) {
		ContentValues values = new ContentValues();
		values.put("date", info.date);
		values.put("steps", info.steps);
		return values;
	}

	@Override
	public int update(EverydayStepsInfo info) {
		return update(info, "date = ? ", new String[] { info.date });
	}

	@Override
	protected EverydayStepsInfo fromCursor(Cursor c) {
		EverydayStepsInfo info = new EverydayStepsInfo();
		// getColumnIndex returns -1 for a column missing from the projection, so both columns must
		// be queried.
		info.date = c.getString(c.getColumnIndex("date"));
		info.steps = c.getInt(c.getColumnIndex("steps"));
		return info;
	}

	@Override
	public int delete(EverydayStepsInfo info) {
		return delete("date = ? ", new String[] { info.date });
	}

	@Override
	public boolean hasData(EverydayStepsInfo info) {
		// Existence is tested as a non-null query result, so this relies on query returning null,
		// not an empty result, when no row matches.
		return query(null, "date = ? ", new String[] { info.date }, null, null, null) != null;
	}
}
