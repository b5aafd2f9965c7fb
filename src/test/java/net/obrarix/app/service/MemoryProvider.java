/*
 * Stands in for a content provider with one in-memory SQLite table whose columns cover both media
 * and contact fields. Every uri under the authority reaches the same table; when the uri's last
 * segment is all digits, where() and args() narrow each query, update and delete to that row's
 * _id, ahead of any caller selection.
 */
package net.obrarix.app.service;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The device's media store or contacts, as the tests register them: one in-memory table of rows,
 * a row addressed by the id at the end of its uri.
 */
public class MemoryProvider extends ContentProvider {

    /**
     * Opened in onCreate and held only in memory, so each provider instance starts with an empty
     * table.
     */
    private SQLiteDatabase db;

    @Override
    public boolean onCreate() {
        db = SQLiteDatabase.create(null);
        db.execSQL("CREATE TABLE rows (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, title TEXT, mime_type TEXT,"
                + " artist TEXT, is_ringtone INTEGER, is_notification INTEGER, is_alarm INTEGER,"
                + " is_music INTEGER, display_name TEXT, custom_ringtone TEXT)");
        return true;
    }

    /**
     * Returns the last segment only when it is all digits, so a collection uri such as the
     * contacts content uri yields null and reaches every row.
     */
    private static String id(Uri uri) {
        String id = uri.getLastPathSegment();
        return id == null || !TextUtils.isDigitsOnly(id) ? null : id;
    }

    private static String where(Uri uri, String selection) {
        // The id condition comes first and the caller's selection is parenthesised, so for a row
        // uri ending in 5 with selection a OR b the clause becomes _id=? AND (a OR b) and cannot
        // match rows other than 5.
        return id(uri) == null ? selection : "_id=?" + (selection == null ? "" : " AND (" + selection + ")");
    }

    /** The selection's arguments, led by the uri's id when it names a row. */
    private static String[] args(Uri uri, String[] args) {
        if (id(uri) == null) {
            return args;
        }
        // The id goes first because its placeholder leads the clause that where() builds.
        List<String> all = new ArrayList<>(Collections.singletonList(id(uri)));
        if (args != null) {
            Collections.addAll(all, args);
        }
        return all.toArray(new String[0]);
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
        return db.query("rows", projection, where(uri, selection), args(uri, args), null, null, order);
    }

    @Override
    public String getType(Uri uri) {
        return "audio/mpeg";
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // A failed SQLite insert returns -1, which is then appended to the uri as the row id.
        return ContentUris.withAppendedId(uri, db.insert("rows", null, values));
    }

    @Override
    public int delete(Uri uri, String selection, String[] args) {
        return db.delete("rows", where(uri, selection), args(uri, args));
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] args) {
        return db.update("rows", values, where(uri, selection), args(uri, args));
    }
}
