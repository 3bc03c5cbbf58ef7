/*
 * Each Robolectric.setupContentProvider call creates an instance with its own in-memory database.
 * table() maps a URI to one of the tables. query can rewrite a filter URI into an equality
 * selection and records each cursor. insert, update and delete each write and then notify
 * observers of the same URI.
 */
package com.solvodor.watchmanager.contact;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import java.util.ArrayList;
import java.util.List;

/**
 * The contacts, SMS and call-log providers for tests: tables in an in-memory database, named by
 * the URI (raw_contacts, contacts, data/phones, data/emails, sms, calls); inserts and updates
 * notify observers as the real providers do. It keeps the cursors it gave out.
 */
public class FakeProvider extends ContentProvider {
    private SQLiteDatabase db;
    /**
     * Cursors are appended and never removed, and the field is package-visible so tests can check
     * isClosed on each one.
     */
    final List<Cursor> cursors = new ArrayList<Cursor>();

    @Override
    public boolean onCreate() {
        // A null path gives an in-memory database owned by this provider instance.
        db = SQLiteDatabase.create(null);
        // New raw contacts default to deleted 0 and dirty 1 unless the insert sets them.
        db.execSQL("create table raw_contacts (_id integer primary key, version integer, deleted integer default 0, dirty integer default 1)");
        db.execSQL("create table contacts (_id integer primary key, name_raw_contact_id integer, display_name text, has_phone_number integer)");
        db.execSQL("create table phones (_id integer primary key, contact_id integer, data1 text, data2 integer, display_name text)");
        db.execSQL("create table emails (_id integer primary key, contact_id integer, data1 text, data2 integer)");
        db.execSQL("create table sms (_id integer primary key, type integer, address text, body text, date integer, thread_id integer, read integer, protocol integer)");
        db.execSQL("create table calls (_id integer primary key, duration integer, type integer, new integer, is_read integer, date integer, number text, name text)");
        return true;
    }

    private static String table(Uri uri) {
        List<String> path = uri.getPathSegments();
        return path.isEmpty() ? uri.getAuthority() : path.get(0).equals("data") ? path.get(1) : path.get(0);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String sortOrder) {
        List<String> path = uri.getPathSegments();
        // A URI such as .../data/phones/filter/123 queries the phones table with data1 = '123',
        // replacing any selection the caller passed; only an exact match is found.
        if (path.size() == 4 && path.get(2).equals("filter")) {
            selection = "data1 = ?";
            args = new String[] { path.get(3) };
        }
        Cursor cursor = db.query(table(uri), projection, selection, args, null, null, sortOrder);
        cursors.add(cursor);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // SQLiteDatabase.insert returns -1 when the row cannot be inserted, and the returned URI
        // then ends in -1.
        long id = db.insert(table(uri), null, values);
        getContext().getContentResolver().notifyChange(uri, null);
        return Uri.withAppendedPath(uri, String.valueOf(id));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        int count = db.update(table(uri), values, selection, args);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        int count = db.delete(table(uri), selection, args);
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    @Override
    public String getType(Uri uri) {
        return null;
    }
}
