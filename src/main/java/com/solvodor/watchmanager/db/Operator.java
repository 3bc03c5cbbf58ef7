package com.solvodor.watchmanager.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import java.util.ArrayList;
import java.util.List;

/**
 * Base for table-backed data access. Every operation locks the shared helper and closes the
 * database before returning, so calls from different threads run one after another.
 */
public abstract class Operator<T> {
    private final SQLiteHelper helper;
    private final String tableName;

    public Operator(Context context, String tableName) {
        this.helper = SQLiteHelper.getInstance(context);
        this.tableName = tableName;
    }

    /**
     * Insert data into database
     */
    public long insert(T object) {
        // Subclasses decide the column mapping through toValues.
        return insert(toValues(object));
    }

    protected long insert(ContentValues cv) {
        synchronized (this.helper) {
            final SQLiteDatabase db = this.helper.getWritableDatabase();
            // Returns the new row id, or -1 if the insert failed.
            final long result = db.insert(this.tableName, null, cv);
            db.close();
            return result;
        }
    }

    /**
     * Update the data by an object
     */
    public int update(T object, String whereClause, String[] whereArgs) {
        return update(toValues(object), whereClause, whereArgs);
    }

    protected int update(ContentValues values, String whereClause, String[] whereArgs) {
        synchronized (this.helper) {
            final SQLiteDatabase db = this.helper.getWritableDatabase();
            // A null whereClause updates every row in the table.
            final int result = db.update(this.tableName, values, whereClause, whereArgs);
            db.close();
            return result;
        }
    }

    /**
     * Get a object of the database
     *
     * @return {@code null} if no data
     */
    public T query(String[] columns, String selection, String[] selectionArgs, String groupBy,
            String having, String orderBy) {
        // Only the first matching row is converted; any further rows are ignored.
        synchronized (this.helper) {
            final SQLiteDatabase db = this.helper.getReadableDatabase();
            final Cursor c = db.query(this.tableName, columns, selection, selectionArgs, groupBy,
                    having, orderBy);
            final T result;
            // Both a null cursor and an empty result give null, so callers cannot tell them apart.
            if (c != null) {
                if (c.moveToFirst()) {
                    result = fromCursor(c);
                } else {
                    result = null;
                }
                c.close();
            } else {
                result = null;
            }
            db.close();

            return result;
        }
    }

    /**
     * Retrieve all records from the database
     *
     * @return A list of all records, or {@code null} if no data
     */
    public List<T> queryAll() {
        // Same as queryAll(String) with no ordering, so all rows come back in database order.
        return queryAll(null);
    }

    public List<T> queryAll(String selection, String[] selectionArgs, String orderBy) {
        synchronized (this.helper) {
            final SQLiteDatabase db = this.helper.getReadableDatabase();
            final Cursor c = db.query(this.tableName, null, selection, selectionArgs, null, null,
                    orderBy);
            final List<T> resultSet;
            if (c != null) {
                // An empty table gives null rather than an empty list, so callers must check for
                // null before iterating.
                if (c.moveToFirst()) {
                    resultSet = new ArrayList<T>();

                    do {
                        T e = fromCursor(c);
                        // Rows for which fromCursor returns null are skipped, so the list can be
                        // shorter than the row count.
                        if (e != null) {
                            resultSet.add(e);
                        }
                    } while (c.moveToNext());
                } else {
                    resultSet = null;
                }
                c.close();
            } else {
                resultSet = null;
            }
            db.close();

            return resultSet;
        }
    }

    public List<T> queryAll(String orderBy) {
        synchronized (this.helper) {
            final SQLiteDatabase db = this.helper.getReadableDatabase();
            final Cursor c = db.query(this.tableName, null, null, null, null, null, orderBy);
            final List<T> resultSet;
            if (c != null) {
                if (c.moveToFirst()) {
                    resultSet = new ArrayList<T>();

                    do {
                        T e = fromCursor(c);
                        if (e != null) {
                            resultSet.add(e);
                        }
                    } while (c.moveToNext());
                } else {
                    resultSet = null;
                }
                c.close();
            } else {
                resultSet = null;
            }
            db.close();

            return resultSet;
        }
    }

    /**
     * Delete records by selection string and it's arguments.
     *
     * @param selectionClause selection string
     * @param selectionArgs arguments of selection string
     * @return The row affected
     */
    public int delete(String selectionClause, String[] selectionArgs) {
        synchronized (this.helper) {
            final SQLiteDatabase db = this.helper.getWritableDatabase();
            // Null selection arguments delete all rows.
            final int result = db.delete(this.tableName, selectionClause, selectionArgs);
            db.close();
            return result;
        }
    }

    /**
     * Delete all records from database
     *
     * @return The row affected
     */
    public int deleteAll() {
        return delete(null, null);
    }

    /**
     * Check the data is existed
     *
     * @return true if the object is in the database, otherwise false
     */
    public abstract boolean hasData(T object);

    /**
     * Create a instance from a one line of database
     *
     * @param c cursor that set the current line
     */
    protected abstract T fromCursor(Cursor c);

    /**
     * Create a content values from the given object
     *
     * @param object which given object
     */
    protected abstract ContentValues toValues(T object);

    /**
     * Update the data which given <br>
     * CAUTION: the object should have a unique key for update the correct data
     *
     * @return row affected
     */
    public abstract int update(T object);

    /**
     * Delete the data which given <br>
     * CAUTION: the object should have a unique key for delet the correct data
     *
     * @return row affected
     */
    public abstract int delete(T object);

    /**
     * Replace but not insert into if the object has in the database which equals old one
     */
    public void save(T object) {
        // Chooses update or insert based on hasData. The check and the write take the lock
        // separately, so a concurrent save of the same object can insert it twice.
        if (hasData(object)) {
            update(object);
        } else {
            insert(object);
        }
    }

    protected SQLiteHelper getSQLiteHelper() {
        return this.helper;
    }
}
