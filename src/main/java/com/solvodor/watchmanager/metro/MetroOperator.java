/*
 * Persists tile layout through the Operator base, passing it "_metro", with one row per tile id
 * holding column, row and type code. Reads create no tiles: fromCursor finds the tile in
 * MetroInfoParser's supported list and overwrites its position and type, so initSupportInfos must
 * have run first.
 */
package com.solvodor.watchmanager.metro;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.solvodor.watchmanager.db.Operator;

public class MetroOperator extends Operator<MetroInfo> {
	private static MetroOperator instance;

	private MetroOperator(Context context) {
		super(context, "_metro");
	}

	public static MetroOperator getInstance(Context context) {
		// The first caller's context is kept; contexts passed on later calls are ignored.
		if (instance == null)
			instance = new MetroOperator(context);

		return instance;
	}

	@Override
	protected ContentValues toValues(MetroInfo info) {
		ContentValues values = new ContentValues();
		values.put("_id", info.getId());
		values.put("_column", info.getColumn());
		values.put("_row", info.getRow());
		values.put("_type", info.getType());

		return values;
	}

	@Override
	protected MetroInfo fromCursor(Cursor cursor) {
		MetroInfo info;
		int metroId = cursor.getInt(cursor.getColumnIndex("_id"));
		info = MetroInfoParser.getInfo(metroId);

		if (info == null) // Can not find info by metroId, then contain nothing.
			return null;

		info.column = cursor.getInt(cursor.getColumnIndex("_column"));
		info.row = cursor.getInt(cursor.getColumnIndex("_row"));
		info.setType(cursor.getInt(cursor.getColumnIndex("_type")));

		return info;
	}

	@Override
	public int delete(MetroInfo info) {
		return delete("_id = ? ", new String[] { String.valueOf(info.getId()) });
	}

	@Override
	public int update(MetroInfo info) {
		return update(info, "_id = ? ",
				new String[] { String.valueOf(info.getId()) });
	}

	/**
	 * True when a query on this tile's id yields a tile.
	 */
	@Override
	public boolean hasData(MetroInfo info) {
		MetroInfo _info = query(null, "_id = ? ",
				new String[] { String.valueOf(info.getId()) }, null, null, null);

		return (_info != null);
	}
}
