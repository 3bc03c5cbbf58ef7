/*
 * Maps heart-rate readings to and from rows of the "heartrates" table through the Operator base
 * class. toValues and fromCursor convert between an item and a row. update, delete and hasData all
 * pick rows by the reading's time, not by its id, so two readings with the same time match the
 * same rows.
 */
package com.solvodor.watchmanager.health;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.solvodor.watchmanager.db.Operator;

public class HeartRateOperator extends Operator<HeartRateInfo> {

	public HeartRateOperator(Context context) {
		super(context, "heartrates");
	}

	@Override
	protected ContentValues toValues(HeartRateInfo item) {
		// The id is left out, so an inserted row gets its id from the table and an update never
		// changes it.
		ContentValues values = new ContentValues();
		values.put("rate", item.rate);
		values.put("time", item.time);
		return values;
	}

	@Override
	public int update(HeartRateInfo item) {
		ContentValues values = toValues(item);
		String selection = "time = ? ";
		// The time is turned into its decimal text to fill the single placeholder.
		String[] selectionArgs = {item.time + ""};
		return update(values, selection, selectionArgs);
	}

	@Override
	protected HeartRateInfo fromCursor(Cursor c) {
		HeartRateInfo item = new HeartRateInfo();
		item.id = c.getLong(c.getColumnIndex("_id"));
		item.rate = c.getInt(c.getColumnIndex("rate"));
		item.time = c.getLong(c.getColumnIndex("time"));
		return item;
	}

	@Override
	public int delete(HeartRateInfo item) {
		String selection = "time = ? ";
		String[] selectionArgs = {item.time + ""};
		return delete(selection, selectionArgs);
	}


	@Override
	public boolean hasData(HeartRateInfo item) {
		String selection = "time = ? ";
		String[] selectionArgs = {item.time + ""};
		// Returns true whenever query gives back any non-null result; the number of matching rows
		// is never looked at.
		return query(null, selection, selectionArgs, null, null, null) != null;
	}
}
