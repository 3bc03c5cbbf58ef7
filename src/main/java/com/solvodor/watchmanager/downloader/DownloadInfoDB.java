/*
 * Stores download breakpoints in SQLite, one row per slice of a file, so an interrupted download
 * can resume from the bytes already written. saveBreakPointInfo replaces a file's rows inside one
 * transaction, getBreakPointInfo rebuilds SliceInfo objects from them, and removeBreakPointInfo
 * deletes them. Each of these three locks the shared helper, opens the database and closes it
 * before releasing the lock, so they never overlap.
 */
package com.solvodor.watchmanager.downloader;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class DownloadInfoDB {
	private static class DownloadDbHelper extends SQLiteOpenHelper {
		private static DownloadDbHelper instance;

		private DownloadDbHelper(final Context context) {
			// Any change of this version number runs onUpgrade, which drops the saved slices.
			super(context, "download.db", null, 13);
		}

		/**
		 * One helper per process, built from the first context passed in; the double check skips
		 * locking once it exists.
		 */
		public static DownloadDbHelper getInstance(final Context context) {
			if (instance == null) {
				synchronized (DownloadDbHelper.class) {
					if (instance == null) {
						instance = new DownloadDbHelper(context);
					}
				}
			}
			return instance;
		}

		@Override
		public void onCreate(final SQLiteDatabase db) {
			db.execSQL(" create table if not exists slice ("
					+ "    id integer primary key autoincrement,"
					+ "    fileId integer not null,"
					+ "    start integer not null," + "    end integer not null,"
					+ "    block integer not null,"
					+ "    complete integer not null" + " )");
		}

		@Override
		public void onUpgrade(final SQLiteDatabase db, final int oldVersion,
				final int newVersion) {
			// Drops an older download table and the slice table, then recreates only slice, so all
			// breakpoints are lost on upgrade.
			db.execSQL(" DROP TABLE IF EXISTS download");
			db.execSQL(" DROP TABLE IF EXISTS slice");
			onCreate(db);
		}
	}

	private final DownloadDbHelper dbHelper;

	public DownloadInfoDB(final Context context) {
		dbHelper = DownloadDbHelper.getInstance(context);
	}

	/**
	 * Uses the caller's database and transaction; returns the new row id, or -1 if the insert
	 * fails.
	 */
	public long insertSlice(final SQLiteDatabase db, final SliceInfo sliceInfo) {
		ContentValues values = new ContentValues();
		values.put("fileId", Long.valueOf(sliceInfo.fileId));
		values.put("block", Integer.valueOf(sliceInfo.block));
		values.put("start", Integer.valueOf(sliceInfo.start));
		values.put("end", Integer.valueOf(sliceInfo.end));
		values.put("complete", Integer.valueOf(sliceInfo.completeSize));

		return db.insert("slice", null, values);
	}

	public boolean saveBreakPointInfo(long fileId, List<SliceInfo> sliceList) {
		if (sliceList == null) {
			return false;
		}

		synchronized (dbHelper) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			db.beginTransaction();
			try {
				// 删除以往的断点数据
				deleteSlice(db, fileId);

				// 添加新的断点数据
				for (SliceInfo item : sliceList) {
					insertSlice(db, item);
				}

				// If an insert throws, this is skipped and endTransaction rolls back, so the old
				// rows survive along with the false result.
				db.setTransactionSuccessful();
			} catch (Exception e) {
				return false;
			} finally {
				db.endTransaction();
				db.close();
			}
		}
		return true;
	}

	public List<SliceInfo> getBreakPointInfo(long fileId, String url,
			String path) {
		synchronized (dbHelper) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			Cursor c = null;
			List<SliceInfo> breakPointList = null;

			try {
				c = db.query("slice", null, "fileId=?",
						new String[] { String.valueOf(fileId) }, null, null,
						null);

				breakPointList = new ArrayList<SliceInfo>();
				while (c.moveToNext()) {
					int start = c.getInt(c.getColumnIndex("start"));
					int end = c.getInt(c.getColumnIndex("end"));
					int block = c.getInt(c.getColumnIndex("block"));
					int complete = c.getInt(c.getColumnIndex("complete"));
					// URL and path are not stored, so they come from the caller; each rebuilt
					// slice starts unpaused.
					breakPointList.add(new SliceInfo(fileId, url, path, start,
							end, block, complete, false));
				}

				// No rows and a query failure both give null, so callers see one nothing-to-resume
				// case.
				if (breakPointList.size() == 0) {
					breakPointList = null;
				}
			} catch (Exception e) {
				return null;
			} finally {
				if (c != null) {
					c.close();
				}
				db.close();
			}

			return breakPointList;
		}
	}

	public boolean removeBreakPointInfo(long fileId) {
		synchronized (dbHelper) {
			SQLiteDatabase db = dbHelper.getWritableDatabase();
			db.beginTransaction();
			try {
				deleteSlice(db, fileId);

				db.setTransactionSuccessful();
			} catch (Exception e) {
				return false;
			} finally {
				db.endTransaction();
				db.close();
			}

			return true;
		}
	}

	public void deleteSlice(SQLiteDatabase db, long fileId) {
		db.delete("slice", "fileId=?", new String[] { String.valueOf(fileId) });
	}
	
	/**
	 * Locks this object, not the helper; a missing file is left alone and the delete result is
	 * ignored.
	 */
	public synchronized void removeFile(String path){
		File file = new File(path);
		if(file.exists()){
			file.delete();
		}
	}

}
