/*
 * Gives subclasses a generic SQLite content provider. A subclass supplies the open helper, created
 * once in onCreate, and maps each URI to QueryParams through buildQuery; every operation then runs
 * against the table or join that comes back. Writes go through the writable database and then call
 * notifyChange, which skips the resolver notification only when the URI's QUERY_NOTIFY parameter
 * is exactly "false". Queries register their cursor for notifications on the URI they were given.
 */
package net.obrarix.provider.base;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;

/**
 * Runs query, insert, bulkInsert, update and delete on the table that buildQuery names for a URI,
 * and notifies observers of the URI unless it carries notify=false (see buildUri).
 */
public abstract class BaseContentProvider extends ContentProvider {

    /**
     * The query parameter name read by notifyChange; a missing value, or any value other than
     * "false", still notifies.
     */
    public static final String QUERY_NOTIFY = "QUERY_NOTIFY";

    /**
     * Null until onCreate has run.
     */
    protected SQLiteOpenHelper mSqLiteOpenHelper;

    protected abstract SQLiteOpenHelper createOpenHelper();

    /**
     * The caller's selection goes in, and the returned selection is the one handed to SQLite, so
     * whatever buildQuery puts there is what filters update, delete and query.
     */
    protected abstract QueryParams buildQuery(Uri uri, String selection);

    /**
     * The table, id column, FROM clause, default order and final selection for one URI.
     */
    public static class QueryParams {
        public String table;
        public String idColumn;
        public String tablesWithJoins;
        public String orderBy;
        public String selection;
    }

    /**
     * With notify false, writes through the returned URI send no change notification, so a caller
     * can write many rows and notify once.
     */
    public static Uri buildUri(Uri uri, boolean notify) {
        return uri.buildUpon().appendQueryParameter(QUERY_NOTIFY, String.valueOf(notify)).build();
    }

    @Override
    public boolean onCreate() {
        mSqLiteOpenHelper = createOpenHelper();
        return true;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        String table = buildQuery(uri, null).table;
        long rowId = mSqLiteOpenHelper.getWritableDatabase().insertOrThrow(table, null, values);
        if (rowId == -1) return null;
        notifyChange(uri);
        return ContentUris.withAppendedId(uri.buildUpon().clearQuery().build(), rowId);
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        String table = buildQuery(uri, null).table;
        SQLiteDatabase db = mSqLiteOpenHelper.getWritableDatabase();
        int res = 0;
        // All rows commit together; if insertOrThrow throws, setTransactionSuccessful is skipped
        // and endTransaction rolls back the whole batch.
        db.beginTransaction();
        try {
            for (ContentValues v : values) {
                if (db.insertOrThrow(table, null, v) != -1) res++;
            }
            db.setTransactionSuccessful();
        } finally {
            db.endTransaction();
        }
        // One notification for the whole batch, and none when nothing was inserted.
        if (res != 0) notifyChange(uri);
        return res;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        QueryParams queryParams = buildQuery(uri, selection);
        int res = mSqLiteOpenHelper.getWritableDatabase().update(queryParams.table, values, queryParams.selection, selectionArgs);
        if (res != 0) notifyChange(uri);
        return res;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        QueryParams queryParams = buildQuery(uri, selection);
        int res = mSqLiteOpenHelper.getWritableDatabase().delete(queryParams.table, queryParams.selection, selectionArgs);
        if (res != 0) notifyChange(uri);
        return res;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        QueryParams queryParams = buildQuery(uri, selection);
        // Reads from tablesWithJoins rather than table; the QueryParams orderBy applies only when
        // the caller passes no sort order.
        Cursor res = mSqLiteOpenHelper.getReadableDatabase().query(queryParams.tablesWithJoins, projection, queryParams.selection, selectionArgs,
                null, null, sortOrder == null ? queryParams.orderBy : sortOrder);
        // Observers of this cursor are told whenever notifyChange fires for this URI.
        res.setNotificationUri(getContext().getContentResolver(), uri);
        return res;
    }

    private void notifyChange(Uri uri) {
        if (!"false".equals(uri.getQueryParameter(QUERY_NOTIFY))) {
            getContext().getContentResolver().notifyChange(uri, null);
        }
    }
}
