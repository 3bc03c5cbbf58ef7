/*
 * Provides one process-wide SQLite helper for the file theme.db at version 1. Creating that file
 * makes the theme_constant table, and every caller shares the instance that getInstance returns.
 */
package com.solvodor.watchmanager.theme;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The theme database: table theme_constant, one row per theme and locale.
 */
public class ThemeSQLiteOpenHelper extends SQLiteOpenHelper {

	private static ThemeSQLiteOpenHelper instance;

	private ThemeSQLiteOpenHelper(Context context) {
		// There is no cursor factory, so the default is used. Version 1 means onCreate runs only
		// when the file does not exist yet.
		super(context, "theme.db", null, 1);
	}

	public static synchronized ThemeSQLiteOpenHelper getInstance(Context context) {
		if (instance == null) {
			// The helper keeps the application context, so the singleton never holds on to an
			// Activity passed in by a caller.
			instance = new ThemeSQLiteOpenHelper(context.getApplicationContext());
		}
		return instance;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("create table theme_constant (id integer, addtime integer, size integer,"
				+ " download integer, downloadsize integer, theme_download_persent integer,"
				+ " md5 text, images text, locale integer, author text, description text,"
				+ " icon text, name text)");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
