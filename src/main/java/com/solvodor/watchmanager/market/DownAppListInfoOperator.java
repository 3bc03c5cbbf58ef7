/*
 * Maps DownAppListInfo records to rows of the "downlist" table through the Operator base class.
 * toValues supplies all columns when a record is written, and fromCursor rebuilds a record from a
 * row. The record id keys update, delete and hasData, and two queries filter rows by their finish
 * code.
 */
package com.solvodor.watchmanager.market;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.solvodor.watchmanager.db.Operator;

import java.util.List;

public class DownAppListInfoOperator extends Operator<DownAppListInfo> {

	public DownAppListInfoOperator(Context context) {
		super(context, "downlist");
	}

	@Override
	protected android.content.ContentValues toValues(DownAppListInfo obj) {
		ContentValues values = new ContentValues();

		values.put("id", obj.id);
		values.put("progress", obj.progress);
		values.put("name", obj.name);
		// The icon URL is stored in column "icon", and fromCursor reads it back from the same
		// column.
		values.put("icon", obj.iconUrl);
		values.put("pkName", obj.pkName);
		values.put("description", obj.description);
		values.put("url", obj.url);
		values.put("path", obj.path);
		values.put("finish", obj.finish);

		return values;
	}

	@Override
	public int update(DownAppListInfo obj) {
		// Only these columns are rewritten; id, icon and pkName keep their stored values.
		ContentValues values = new ContentValues();
		values.put("progress", obj.progress);
		values.put("name", obj.name);
		values.put("description", obj.description);
		values.put("url", obj.url);
		values.put("path", obj.path);
		values.put("finish", obj.finish);
		String whereClause = "id = ? ";
		// The long id is turned into a string because selection arguments are strings.
		String whereArgs[] = { obj.id + "" };
		return update(values, whereClause, whereArgs);
	}

	@Override
	protected DownAppListInfo fromCursor(Cursor cursor) {
		long id = cursor.getLong(cursor.getColumnIndex("id"));
		int progress = cursor.getInt(cursor.getColumnIndex("progress"));
		String name = cursor.getString(cursor.getColumnIndex("name"));
		String description = cursor.getString(cursor.getColumnIndex("description"));
		String iconUrl = cursor.getString(cursor.getColumnIndex("icon"));
		String pkName = cursor.getString(cursor.getColumnIndex("pkName"));
		String url = cursor.getString(cursor.getColumnIndex("url"));
		String path = cursor.getString(cursor.getColumnIndex("path"));
		String finish = cursor.getString(cursor.getColumnIndex("finish"));
		return new DownAppListInfo(id, progress, name,
				                                  description, url, path,
				                                  finish, iconUrl, pkName);
	}

	@Override
	public int delete(DownAppListInfo info) {
		String whereClause = "id = ? ";
		String whereArgs[] = { info.id + "" };
		return delete(whereClause, whereArgs);
	}

	@Override
	public boolean hasData(DownAppListInfo info) {
		String sql = "id = ? ";
		String[] where = { info.id + "" };
		// The query yields one record or null, so a non-null result means a row with this id
		// exists.
		DownAppListInfo has = query(null, sql, where, null, null, null);
		return null != has;
	}

	@Override
	public List<DownAppListInfo> queryAll() {
		return queryAll(null);
	}

	public List<DownAppListInfo> queryDownloadingAll() {
		String sql = "finish = ? ";
		// Only rows still downloading ("N") match; paused, waiting and failed rows do not.
		String[] where = { DownAppListInfo.STATUS_DOWNLOADING };
		return queryAll(sql, where, null);
	}

	public List<DownAppListInfo> queryDownloadedAll() {
		String sql = "finish = ? ";
		String[] where = { DownAppListInfo.STATUS_COMPLETE };
		// Only "Y" rows match, so downloads marked installed ("I") are left out.
		return queryAll(sql, where, null);
	}

	/**
	 * A null list is ignored; otherwise each record goes through the base save one at a time.
	 */
	public void saveList(List<DownAppListInfo> apps) {
		if (null != apps) {
			for (DownAppListInfo info : apps) {
				save(info);
			}
		}
	}
}
