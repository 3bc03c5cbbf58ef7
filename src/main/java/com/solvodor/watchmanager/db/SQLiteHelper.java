/*
 * Owns the single SQLite database watch_manager.db and creates its ten tables on first open.
 * Operator subclasses obtain it through getInstance and synchronize on that shared instance, so
 * all their reads and writes are serialized through one helper. Table and column names here must
 * match the strings in WatchManagerContracts.
 */
package com.solvodor.watchmanager.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLiteHelper extends SQLiteOpenHelper {

    /**
     * Raising this number makes onUpgrade run on existing installs, which drops every table along
     * with its rows.
     */
    private static final int DATABASE_VERSION = 1;
    private static final String DATABASE_NAME = "watch_manager.db";
    private static SQLiteHelper instance;

    private SQLiteHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    /**
     * Synchronized so that concurrent first calls still create only one helper; the context from
     * the first call is the one kept, and later contexts are ignored.
     */
    public static synchronized SQLiteHelper getInstance(Context context) {
        if (instance == null) {
            instance = new SQLiteHelper(context);
        }

        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        // Keyed tables use different key names: _metro, _black, weather, city and heartrates use
        // _id, while downlist, todaysteps and everydaysteps use id; _city and notifications
        // declare no key column.
        db.execSQL("CREATE TABLE _metro ("
                + "_id INTEGER PRIMARY KEY, _column INTEGER, _row INTEGER, _type INTEGER);");

        db.execSQL("CREATE TABLE _black (_id INTEGER PRIMARY KEY);");

        // Every column except update_time and current_temp is NOT NULL, so an insert that lacks
        // any other field fails.
        db.execSQL("CREATE TABLE weather (" + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "_city TEXT NOT NULL, " + "woeid TEXT NOT NULL, " + "_date TEXT NOT NULL, "
                + "day_of_week_int INTEGER NOT NULL, " + "day_of_week TEXT NOT NULL, "
                + "update_time TEXT, " + "weather_code INTEGER NOT NULL, "
                + "weather TEXT NOT NULL, " + "temp_unit TEXT NOT NULL, "
                + "current_temp INTEGER, " + "minimum_temp INTEGER NOT NULL, "
                + "maximum_temp INTEGER NOT NULL" + ");");

        db.execSQL("CREATE TABLE _city (_woeid TEXT, _name TEXT, _time INTEGER);");

        db.execSQL("CREATE TABLE notifications ("
                + "package_name TEXT, enabled INTEGER, time INTEGER);");

        db.execSQL("CREATE TABLE city ("
                + "_id INTEGER PRIMARY KEY," + "name TEXT," + "woeid TEXT,"
                + "update_time INTEGER," + "located BOOLEAN," + "isdefault BOOLEAN,"
                + "timezone TEXT," + "lang TEXT," + "unit TEXT" + ");");

        db.execSQL(("CREATE TABLE downlist (")
                + ("id INTEGER PRIMARY KEY, ") + ("progress INTEGER, ") + ("name TEXT, ")
                + ("icon TEXT, ") + ("pkName TEXT, ") + ("description TEXT, ")
                + ("url TEXT, ") + ("path TEXT, ") + ("finish TEXT")
                + ");");

        db.execSQL("CREATE TABLE todaysteps ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "date TEXT  NOT NULL ,"
                + "hour INTEGER  NOT NULL ,"
                + "steps INTEGER"
                + ");");

        db.execSQL("CREATE TABLE everydaysteps ("
                + "id INTEGER PRIMARY KEY AUTOINCREMENT,"
                + "date TEXT  NOT NULL ,"
                + "steps INTEGER"
                + ");");

        db.execSQL("CREATE TABLE heartrates ("
                + "_id INTEGER PRIMARY KEY AUTOINCREMENT, "
                + "rate INTEGER, time INTEGER" + ");");
    }

    /**
     * No migration is attempted: whatever the old and new versions are, all ten tables are dropped
     * and then recreated empty by onCreate.
     */
    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        db.execSQL("DROP TABLE IF EXISTS _metro");
        db.execSQL("DROP TABLE IF EXISTS _black");
        db.execSQL("DROP TABLE IF EXISTS weather");
        db.execSQL("DROP TABLE IF EXISTS _city");
        db.execSQL("DROP TABLE IF EXISTS notifications");
        db.execSQL("DROP TABLE IF EXISTS city");
        db.execSQL("DROP TABLE IF EXISTS downlist");
        db.execSQL("DROP TABLE IF EXISTS todaysteps");
        db.execSQL("DROP TABLE IF EXISTS everydaysteps");
        db.execSQL("DROP TABLE IF EXISTS heartrates");

        onCreate(db);
    }
}
