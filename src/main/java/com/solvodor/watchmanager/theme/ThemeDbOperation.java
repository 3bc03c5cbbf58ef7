/*
 * Reads and writes the theme_constant SQLite table, where each row describes one theme for one
 * locale and is identified by the pair id and locale. Download status is stored as a
 * DOWNLOAD_STATUS ordinal, and the static dic map turns stored numbers back into constants.
 * Insert, update and delete calls lock on the shared database object. Every query reuses the
 * single cursor field and closes it before returning; the list queries return null when no row
 * matches.
 */
package com.solvodor.watchmanager.theme;

import android.annotation.SuppressLint;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.solvodor.watchmanager.util.Utils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

@SuppressLint("UseSparseArrays")
public class ThemeDbOperation {
	/**
	 * Ordinals are what the "download" column stores, so reordering or inserting constants changes
	 * the meaning of rows already saved; for example, TO_WATCH is 6.
	 */
	public static enum DOWNLOAD_STATUS {
		NO_DOWNLOAD, NO_DOWNLOAD_GET_ADDR, NO_DOWNLOAD_GET_ADDR_FAILSE, DOWNLOADING, PAUSE, NETWORK_ERROR, TO_WATCH
	};

	/**
	 * Filled once in the static block below, mapping each ordinal to its constant; for example,
	 * dic.get(3) is DOWNLOADING.
	 */
	public static Map<Integer, DOWNLOAD_STATUS> dic = new HashMap<Integer, DOWNLOAD_STATUS>();
	
	static {
		for(ThemeDbOperation.DOWNLOAD_STATUS  status : ThemeDbOperation.DOWNLOAD_STATUS.values() ){
			
			dic.put(status.ordinal(), status);
			
		}
	}
	
	private ThemeSQLiteOpenHelper openHelper;
	private SQLiteDatabase database;
	/**
	 * Reassigned by every query method, each of which closes it before returning.
	 */
	private Cursor cursor;
	
	public ThemeDbOperation(Context ctx) {
		openHelper = ThemeSQLiteOpenHelper.getInstance(ctx);
		// Opened once per instance; every method uses this handle.
		database = openHelper.getWritableDatabase();
	}
	
	/**
	 * Does nothing if a row for the same id and locale exists. A new row always starts as
	 * NO_DOWNLOAD with downloadsize 0, whatever status the object holds.
	 */
	public void insertThemeConstant(ThemePreViewInfo themePreViewInfo) {
		if (exists(themePreViewInfo)) {
		    return;
		}

		ContentValues values = new ContentValues();
		
		values.put("id", themePreViewInfo.getId());
		values.put("addtime", themePreViewInfo.getAddtime());
		values.put("size", themePreViewInfo.getSize());
		values.put("download", DOWNLOAD_STATUS.NO_DOWNLOAD.ordinal());
		values.put("downloadsize", 0);
		values.put("theme_download_persent", themePreViewInfo.getProgress());
		values.put("md5", themePreViewInfo.getMd5file());
		
		values.put("images", themePreViewInfo.getImagesStr());
		
		values.put("locale", themePreViewInfo.getLocale());
		
		values.put("author", themePreViewInfo.getDev());
		values.put("description", themePreViewInfo.getDescription());
		values.put("icon", themePreViewInfo.getIcon());
		values.put("name", themePreViewInfo.getName());
		
		synchronized (database) {
			database.insert("theme_constant", null, values);
		}
	}
	
	/**
	 * Removes only the row for this object's locale; the overload below removes every locale's row
	 * for the id.
	 */
	public void deleteThemeConstantRecord(ThemePreViewInfo themePreViewInfo) {
		synchronized (database) {
			database.delete("theme_constant", "id = ? and locale = ? ",
					new String[] { "" + themePreViewInfo.getId(), ""+ themePreViewInfo.getLocale() });
		}
	}
	
	public void deleteThemeConstantRecord(long id) {
		synchronized (database) {
			database.delete("theme_constant", "id = ?",
					new String[] { "" + id });
		}
	}
	
	/**
	 * True when at least one row with this id and locale exists; "select 1" avoids reading the
	 * columns.
	 */
	public boolean exists(ThemePreViewInfo themePreViewInfo) {
		boolean exist = false;

		synchronized (database) {
			cursor = database.rawQuery("select 1 from theme_constant where id = ? and locale = ? ",
                    new String[] { "" + themePreViewInfo.getId(), ""+ themePreViewInfo.getLocale() });
		}

		exist = cursor.moveToFirst();
		cursor.close();

		return exist;
	}
	
	/**
	 * Writes only status, downloaded size and percentage; if no row matches id and locale, nothing
	 * changes.
	 */
	public void updateThemeDownloadStatus(ThemePreViewInfo themePreViewInfo) {

		ContentValues values = new ContentValues();
		values.put("download", themePreViewInfo.getDownloadStatus());
		values.put("downloadsize", themePreViewInfo.getDownloadSize());
		values.put("theme_download_persent", themePreViewInfo.getProgress());
		
		synchronized (database) {
			database.update("theme_constant", values, "id  = ? and locale = ? ", 
					new String[] { "" + themePreViewInfo.getId(), ""+ themePreViewInfo.getLocale() });
		}
	}

	/**
	 * A partial update: only positive numbers, non-null strings and a non-blank md5 are written,
	 * so size 0 keeps the stored size. Android's update rejects an empty ContentValues, so at
	 * least one field must qualify.
	 */
	public void updateThemeConstantRecord(ThemePreViewInfo themePreViewInfo) {

		ContentValues values = new ContentValues();
		
		if(themePreViewInfo.getAddtime() > 0) {
			values.put("addtime", themePreViewInfo.getAddtime());
		}
		
		if(themePreViewInfo.getSize() > 0) {
			values.put("size", themePreViewInfo.getSize());
		}
		
		if(themePreViewInfo.getMd5file() != null && !themePreViewInfo.getMd5file().trim().equals("")) {
			values.put("md5", themePreViewInfo.getMd5file());
		}
		
		
		if(themePreViewInfo.getImages() != null) {
			values.put("images", themePreViewInfo.getImagesStr());
		}
		
		
		if(themePreViewInfo.getDev() != null) {
			values.put("author", themePreViewInfo.getDev());
		}
		
		if(themePreViewInfo.getDescription() != null) {
			values.put("description", themePreViewInfo.getDescription());
		}
		
		if(themePreViewInfo.getName() != null) {
			values.put("name", themePreViewInfo.getName());
		}
		
		if(themePreViewInfo.getIcon() != null) {
			values.put("icon", themePreViewInfo.getIcon());
		}
		
		synchronized (database) {
			database.update("theme_constant", values, "id  = ? and locale = ? ", 
					new String[] { "" + themePreViewInfo.getId(), ""+ themePreViewInfo.getLocale() });
		}
	}
	
	

	
	/**
	 * Reads the row the cursor currently points at. The images column is split on commas, trimmed
	 * and stripped of blanks, so "a.png, ,b.png" gives [a.png, b.png]; a null column leaves images
	 * unset.
	 */
	private static ThemePreViewInfo buildThemeInfo(Cursor cursor) {
		ThemePreViewInfo themePreViewInfo = new ThemePreViewInfo();
		themePreViewInfo.setId(cursor.getLong(cursor.getColumnIndex("id")));
		themePreViewInfo.setAddtime(cursor.getLong(cursor.getColumnIndex("addtime")));
		themePreViewInfo.setSize(cursor.getLong(cursor.getColumnIndex("size")));
		themePreViewInfo.setDownloadStatus(cursor.getInt(cursor.getColumnIndex("download")));
		themePreViewInfo.setDownloadSize(cursor.getLong(cursor.getColumnIndex("downloadsize")));
		themePreViewInfo.setMd5file(cursor.getString(cursor.getColumnIndex("md5")));
		
		String images = cursor.getString(cursor.getColumnIndex("images"));
		
		if(images!=null){
			String[] ims = images.split(",");
			List<String> imList = new ArrayList<String>();
			for(int i=0;i<ims.length ;i++){
				if(ims[i] == null || ims[i].trim().equals(""))
					continue;
				imList.add(ims[i].trim());
			}
			
			themePreViewInfo.setImages(imList);
		}
		
		themePreViewInfo.setLocale(cursor.getInt(cursor.getColumnIndex("locale")));
		
		themePreViewInfo.setDev(cursor.getString(cursor.getColumnIndex("author")));
		themePreViewInfo.setDescription(cursor.getString(cursor.getColumnIndex("description")));
		themePreViewInfo.setIcon(cursor.getString(cursor.getColumnIndex("icon")));
		themePreViewInfo.setName(cursor.getString(cursor.getColumnIndex("name")));
		
		return themePreViewInfo;
	}
	
	/**
	 * Returns the rows in any locale whose status is TO_WATCH.
	 */
	public List<ThemePreViewInfo> queryThemeConstantId() {

		List<ThemePreViewInfo> themePreViewInfos = null;

		cursor = database.rawQuery("select * from theme_constant where download = " + DOWNLOAD_STATUS.TO_WATCH.ordinal(), null);

		if (cursor.moveToFirst()) {
			themePreViewInfos = new ArrayList<ThemePreViewInfo>();
			while (!cursor.isAfterLast()) {
				themePreViewInfos.add(buildThemeInfo(cursor));
				cursor.moveToNext();
			}
		}
		cursor.close();

		return themePreViewInfos;
	}
	
	/**
	 * Returns the rows in any locale whose status is anything but NO_DOWNLOAD; the fragment's
	 * status refresh relies on this filter.
	 */
	public List<ThemePreViewInfo> queryThemeStatus() {

		List<ThemePreViewInfo> themePreViewInfos = null;

		cursor = database.rawQuery("select * from theme_constant where download <> " + DOWNLOAD_STATUS.NO_DOWNLOAD.ordinal(), null);
		
		if (cursor.moveToFirst()) {
			themePreViewInfos = new ArrayList<ThemePreViewInfo>();
			while (!cursor.isAfterLast()) {
				
				themePreViewInfos.add(buildThemeInfo(cursor));
				cursor.moveToNext();
			}
		}
		cursor.close();
			
		return themePreViewInfos;
	}
	
	/**
	 * Falls back in three steps: the default locale, then English, then any locale with this id;
	 * the first row of the first query that matches is returned, or null.
	 */
	public ThemePreViewInfo queryThemeConstantPreView(String id) {
		
		ThemePreViewInfo themePreViewInfo = null;
		
		cursor = database.rawQuery("select * from theme_constant where id = ? and locale = ?",
				new String[] { String.valueOf(id), "" + Utils.getLocaleCode(Locale.getDefault()) });
		
		if(!cursor.moveToFirst()) {
			// The earlier cursor is closed before it is replaced.
			cursor.close();
			cursor = database.rawQuery("select * from theme_constant where id = ? and locale = ?",
					new String[] { String.valueOf(id), "" + Utils.getLocaleCode(Locale.ENGLISH) });
		}
		
		// After a hit, moveToFirst returns true again, so the earlier result is kept and no
		// further query runs.
		if(!cursor.moveToFirst()) {
			cursor.close();
			cursor = database.rawQuery("select * from theme_constant where id = ?",
					new String[] { String.valueOf(id) });
		}
		
		if (cursor.moveToFirst()) {
			
			themePreViewInfo = buildThemeInfo(cursor);
			
		}
		cursor.close();
		
		return themePreViewInfo;
	}
	
	/**
	 * Matches id and locale exactly, with both numbers written into the SQL text; returns null
	 * when there is no such row.
	 */
	public ThemePreViewInfo queryThemeConstantPreView(long id, int locale) {
		
		ThemePreViewInfo themePreViewInfo = null;
		
		cursor = database.rawQuery("select * from theme_constant where id = " + id + " and locale = " + locale, null);
		
		if (cursor.moveToFirst()) {
			themePreViewInfo = buildThemeInfo(cursor);
		}
		cursor.close();
		
		return themePreViewInfo;
	}
	
}
