/*
 * Stores per-app forwarding settings in the "notifications" table through the Operator base, keyed
 * by package name, with the count kept in the "time" column. One instance is shared by both
 * services and the fragment, and getInstance keeps the context of its first caller. save(String)
 * raises the count for each forwarded notification.
 */
package com.solvodor.watchmanager.notification;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;

import com.solvodor.watchmanager.db.Operator;

import java.util.List;

public class NotificationOperator extends Operator<NoticeAppItem> {
	private static NotificationOperator instance = null;

	private NotificationOperator(Context context) {
		super(context, "notifications");
	}

	public static synchronized NotificationOperator getInstance(Context context) {
		if (instance == null) instance = new NotificationOperator(context);
		return instance;
	}

	@Override
	protected ContentValues toValues(NoticeAppItem data) {
		ContentValues values = new ContentValues();
		values.put("package_name", data.packageName);
		// The boolean is read back in fromCursor, where only 1 counts as true.
		values.put("enabled", data.enabled);
		values.put("time", data.count);
		return values;
	}

	@Override
	public int update(NoticeAppItem data) {
		return update(data, "package_name = ? ", new String[] { data.packageName });
	}

	@Override
	protected NoticeAppItem fromCursor(Cursor cur) {
		NoticeAppItem item = null;

		// A row with a null package name gives a null item.
		String packageName = cur.getString(cur.getColumnIndex("package_name"));
		if (packageName != null) {
			item = new NoticeAppItem(packageName);
			// Any stored value other than 1 reads as disabled.
			item.enabled = cur.getInt(cur.getColumnIndex("enabled")) == 1 ? true : false;
			item.count = cur.getInt(cur.getColumnIndex("time"));
		}

		return item;
	}

	@Override
	public int delete(NoticeAppItem data) {
		return delete("package_name = ? ", new String[] { data.packageName });
	}

	@Override
	public boolean hasData(NoticeAppItem data) {
		// True when query finds a row for this package name.
		data = query(null, "package_name = ? ", new String[] { data.packageName }, null, null, null);
		return data != null;
	}

	@Override
	public List<NoticeAppItem> queryAll() {
		// Ordered by the "time" column, which holds count, so the most-forwarded apps come first.
		return queryAll("time DESC");
	}

	public NoticeAppItem queryNotification(String packageName) {
		return query(null, "package_name = ? ", new String[] { packageName }, null, null, null);
	}

	public void save(String packageName) {
		NoticeAppItem item = queryNotification(packageName);
		// A new app is stored as enabled with its count going from 0 to 1; a stored app with count
		// 4 becomes 5.
		if (item == null) {
			item = new NoticeAppItem(packageName);
			item.enabled = true;
		}
		item.count++;
		save(item);
	}
}
