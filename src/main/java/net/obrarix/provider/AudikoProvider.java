/*
 * Exposes the database tables as content URIs. A static UriMatcher turns each path into a numeric
 * code; getType maps that code to a MIME type, and buildQuery maps it to the table, id column,
 * ordering and selection that the base class relies on. Collection paths such as chart address a
 * whole table, and item paths such as chart/5 add a filter on _id. The open helper is the shared
 * AudikoDatabaseHelper instance, so this provider and other callers of getInstance work through
 * the same helper.
 */
package net.obrarix.provider;

import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteOpenHelper;
import android.net.Uri;
import android.provider.BaseColumns;

import net.obrarix.provider.base.BaseContentProvider;

/**
 * Maps content URIs under the authority "net.obrarix.provider" to the tables in
 * AudikoDatabaseHelper. Each table has a collection URI and a "/#" item URI, and the base class
 * runs the operations.
 */
public class AudikoProvider extends BaseContentProvider {

	private static final String TAG = AudikoProvider.class.getSimpleName();

	/**
	 * Built once in the static block. UriMatcher.match returns NO_MATCH (-1) for any URI not
	 * registered there, and that value reaches the default branches below.
	 */
	private static final UriMatcher uriMatcher;
	/**
	 * Codes come in pairs: each even value is a table's collection URI and the next odd value is
	 * its item URI. The switches only need the codes to be distinct.
	 */
	private static final int URI_TYPE_CHART = 0;
	private static final int URI_TYPE_CHART_ID = 1;
	private static final int URI_TYPE_COLLECTION = 2;
	private static final int URI_TYPE_COLLECTION_ID = 3;
	private static final int URI_TYPE_GENRE = 4;
	private static final int URI_TYPE_GENRE_ID = 5;
	private static final int URI_TYPE_LOCAL_ARTIST = 6;
	private static final int URI_TYPE_LOCAL_ARTIST_ID = 7;
	private static final int URI_TYPE_LOCAL_TRACK = 8;
	private static final int URI_TYPE_LOCAL_TRACK_ID = 9;
	private static final int URI_TYPE_PRODUCT = 10;
	private static final int URI_TYPE_PRODUCT_ID = 11;
	private static final int URI_TYPE_RECENT_SEARCH = 12;
	private static final int URI_TYPE_RECENT_SEARCH_ID = 13;
	private static final int URI_TYPE_RINGTONE = 14;
	private static final int URI_TYPE_RINGTONE_ID = 15;
	private static final int URI_TYPE_SEARCH_RESULTS = 16;
	private static final int URI_TYPE_SEARCH_RESULTS_ID = 17;
	private static final int URI_TYPE_SOCIAL_EVENT = 18;
	private static final int URI_TYPE_SOCIAL_EVENT_ID = 19;
	private static final int URI_TYPE_WALLPAPER = 20;
	private static final int URI_TYPE_WALLPAPER_ID = 21;
	private static final int URI_TYPE_WALLPAPER_COLLECTION = 22;
	private static final int URI_TYPE_WALLPAPER_COLLECTION_ID = 23;

	static {
		// NO_MATCH as the root code means a URI with an unregistered path, including the bare
		// authority, matches nothing.
		uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
		uriMatcher.addURI("net.obrarix.provider", "chart", URI_TYPE_CHART);
		// The # wildcard matches a single segment of digits, so chart/abc or chart/5/x do not
		// match and fall to the default branches.
		uriMatcher.addURI("net.obrarix.provider", "chart/#", URI_TYPE_CHART_ID);
		uriMatcher.addURI("net.obrarix.provider", "collection", URI_TYPE_COLLECTION);
		uriMatcher.addURI("net.obrarix.provider", "collection/#", URI_TYPE_COLLECTION_ID);
		uriMatcher.addURI("net.obrarix.provider", "genre", URI_TYPE_GENRE);
		uriMatcher.addURI("net.obrarix.provider", "genre/#", URI_TYPE_GENRE_ID);
		uriMatcher.addURI("net.obrarix.provider", "local_artist", URI_TYPE_LOCAL_ARTIST);
		uriMatcher.addURI("net.obrarix.provider", "local_artist/#", URI_TYPE_LOCAL_ARTIST_ID);
		uriMatcher.addURI("net.obrarix.provider", "local_track", URI_TYPE_LOCAL_TRACK);
		uriMatcher.addURI("net.obrarix.provider", "local_track/#", URI_TYPE_LOCAL_TRACK_ID);
		uriMatcher.addURI("net.obrarix.provider", "product", URI_TYPE_PRODUCT);
		uriMatcher.addURI("net.obrarix.provider", "product/#", URI_TYPE_PRODUCT_ID);
		uriMatcher.addURI("net.obrarix.provider", "recent_search", URI_TYPE_RECENT_SEARCH);
		uriMatcher.addURI("net.obrarix.provider", "recent_search/#", URI_TYPE_RECENT_SEARCH_ID);
		uriMatcher.addURI("net.obrarix.provider", "ringtone", URI_TYPE_RINGTONE);
		uriMatcher.addURI("net.obrarix.provider", "ringtone/#", URI_TYPE_RINGTONE_ID);
		uriMatcher.addURI("net.obrarix.provider", "search_results", URI_TYPE_SEARCH_RESULTS);
		uriMatcher.addURI("net.obrarix.provider", "search_results/#", URI_TYPE_SEARCH_RESULTS_ID);
		uriMatcher.addURI("net.obrarix.provider", "social_event", URI_TYPE_SOCIAL_EVENT);
		uriMatcher.addURI("net.obrarix.provider", "social_event/#", URI_TYPE_SOCIAL_EVENT_ID);
		uriMatcher.addURI("net.obrarix.provider", "wallpaper", URI_TYPE_WALLPAPER);
		uriMatcher.addURI("net.obrarix.provider", "wallpaper/#", URI_TYPE_WALLPAPER_ID);
		// The authority string is repeated on every line and must equal the authority of incoming
		// URIs, or no URI will match.
		uriMatcher.addURI("net.obrarix.provider", "wallpaper_collection", URI_TYPE_WALLPAPER_COLLECTION);
		uriMatcher.addURI("net.obrarix.provider", "wallpaper_collection/#", URI_TYPE_WALLPAPER_COLLECTION_ID);
	}

	@Override
	protected final SQLiteOpenHelper createOpenHelper() {
		return AudikoDatabaseHelper.getInstance(getContext());
	}

	@Override
	public String getType(Uri uri) {
		String contentType;
		switch (uriMatcher.match(uri)) {
			case URI_TYPE_CHART: {
				contentType = "vnd.android.cursor.dir/chart";
				break;
			}
			case URI_TYPE_CHART_ID: {
				contentType = "vnd.android.cursor.item/chart";
				break;
			}
			case URI_TYPE_COLLECTION: {
				contentType = "vnd.android.cursor.dir/collection";
				break;
			}
			case URI_TYPE_COLLECTION_ID: {
				contentType = "vnd.android.cursor.item/collection";
				break;
			}
			case URI_TYPE_GENRE: {
				contentType = "vnd.android.cursor.dir/genre";
				break;
			}
			case URI_TYPE_GENRE_ID: {
				contentType = "vnd.android.cursor.item/genre";
				break;
			}
			case URI_TYPE_LOCAL_ARTIST: {
				contentType = "vnd.android.cursor.dir/local_artist";
				break;
			}
			case URI_TYPE_LOCAL_ARTIST_ID: {
				contentType = "vnd.android.cursor.item/local_artist";
				break;
			}
			case URI_TYPE_LOCAL_TRACK: {
				contentType = "vnd.android.cursor.dir/local_track";
				break;
			}
			case URI_TYPE_LOCAL_TRACK_ID: {
				contentType = "vnd.android.cursor.item/local_track";
				break;
			}
			case URI_TYPE_PRODUCT: {
				contentType = "vnd.android.cursor.dir/product";
				break;
			}
			case URI_TYPE_PRODUCT_ID: {
				contentType = "vnd.android.cursor.item/product";
				break;
			}
			case URI_TYPE_RECENT_SEARCH: {
				contentType = "vnd.android.cursor.dir/recent_search";
				break;
			}
			case URI_TYPE_RECENT_SEARCH_ID: {
				contentType = "vnd.android.cursor.item/recent_search";
				break;
			}
			case URI_TYPE_RINGTONE: {
				contentType = "vnd.android.cursor.dir/ringtone";
				break;
			}
			case URI_TYPE_RINGTONE_ID: {
				contentType = "vnd.android.cursor.item/ringtone";
				break;
			}
			case URI_TYPE_SEARCH_RESULTS: {
				contentType = "vnd.android.cursor.dir/search_results";
				break;
			}
			case URI_TYPE_SEARCH_RESULTS_ID: {
				contentType = "vnd.android.cursor.item/search_results";
				break;
			}
			case URI_TYPE_SOCIAL_EVENT: {
				contentType = "vnd.android.cursor.dir/social_event";
				break;
			}
			case URI_TYPE_SOCIAL_EVENT_ID: {
				contentType = "vnd.android.cursor.item/social_event";
				break;
			}
			case URI_TYPE_WALLPAPER: {
				contentType = "vnd.android.cursor.dir/wallpaper";
				break;
			}
			case URI_TYPE_WALLPAPER_ID: {
				contentType = "vnd.android.cursor.item/wallpaper";
				break;
			}
			case URI_TYPE_WALLPAPER_COLLECTION: {
				contentType = "vnd.android.cursor.dir/wallpaper_collection";
				break;
			}
			case URI_TYPE_WALLPAPER_COLLECTION_ID: {
				contentType = "vnd.android.cursor.item/wallpaper_collection";
				break;
			}
			// A null return tells the caller the URI has no known type.
			default: {
				contentType = null;
				break;
			}
		}
		return contentType;
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		return super.insert(uri, values);
	}

	@Override
	public int bulkInsert(Uri uri, ContentValues[] values) {
		return super.bulkInsert(uri, values);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		return super.update(uri, values, selection, selectionArgs);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		return super.delete(uri, selection, selectionArgs);
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		return super.query(uri, projection, selection, selectionArgs, sortOrder);
	}

	@Override
	protected final QueryParams buildQuery(Uri uri, String selection) {
		final QueryParams params = new QueryParams();
		// Stays null for collection URIs; only the item cases fill it from the last path segment.
		String id = null;
		// The match code is kept in a variable because the second switch needs it again after the
		// table is chosen.
		final int match = uriMatcher.match(uri);
		switch (match) {
			case URI_TYPE_CHART: {
				params.table = AudikoDatabaseHelper.Tables.CHART;
				params.idColumn = BaseColumns._ID;
				params.tablesWithJoins = AudikoDatabaseHelper.Tables.CHART;
				// Qualifying _id with the table name keeps the ORDER BY unambiguous should
				// tablesWithJoins name more than one table.
				params.orderBy = AudikoDatabaseHelper.Tables.CHART + '.' + BaseColumns._ID;
				break;
			}
			case URI_TYPE_CHART_ID: {
				// The matcher accepts only digits in this segment, so id is a numeric string such
				// as 5.
				id = uri.getLastPathSegment();
				params.table = AudikoDatabaseHelper.Tables.CHART;
				params.idColumn = BaseColumns._ID;
				params.tablesWithJoins = AudikoDatabaseHelper.Tables.CHART;
				params.orderBy = AudikoDatabaseHelper.Tables.CHART + '.' + BaseColumns._ID;
				break;
			}
			case URI_TYPE_COLLECTION: {
				params.table = AudikoDatabaseHelper.Tables.COLLECTION;
				params.idColumn = BaseColumns._ID;
				params.tablesWithJoins = AudikoDatabaseHelper.Tables.COLLECTION;
				params.orderBy = AudikoDatabaseHelper.Tables.COLLECTION + '.' + BaseColumns._ID;
				break;
			}
			case URI_TYPE_COLLECTION_ID: {
				id = uri.getLastPathSegment();
				params.table = AudikoDatabaseHelper.Tables.COLLECTION;
				params.idColumn = BaseColumns._ID;
				params.tablesWithJoins = AudikoDatabaseHelper.Tables.COLLECTION;
				params.orderBy = AudikoDatabaseHelper.Tables.COLLECTION + '.' + BaseColumns._ID;
				break;
			}
			case URI_TYPE_GENRE: {
				params.table = AudikoDatabaseHelper.Tables.GENRE;
				params.idColumn = BaseColumns._ID;
				params.tablesWithJoins = AudikoDatabaseHelper.Tables.GENRE;
				params.orderBy = AudikoDatabaseHelper.Tables.GENRE + '.' + BaseColumns._ID;
				break;
			}
			case URI_TYPE_GENRE_ID: {
				id = uri.getLastPathSegment();
				params.table = AudikoDatabaseHelper.Tables.GENRE;
				params.idColumn = BaseColumns._ID;
				params.tablesWithJoins = AudikoDatabaseHelper.Tables.GENRE;
				params.orderBy = AudikoDatabaseHelper.Tables.GENRE + '.' + BaseColumns._ID;
				break;
			}
			case URI_TYPE_LOCAL_ARTIST: {
				params.table = AudikoDatabaseHelper.Tables.LOCAL_ARTIST;
				params.idColumn = BaseColumns._ID;
				params.tablesWithJoins = AudikoDatabaseHelper.Tables.LOCAL_ARTIST;
				params.orderBy = AudikoDatabaseHelper.Tables.LOCAL_ARTIST + '.' + BaseColumns._ID;
				break;
			}
			case URI_TYPE_LOCAL_ARTIST_ID: {
				id = uri.getLastPathSegment();
				params.table = AudikoDatabaseHelper.Tables.LOCAL_ARTIST;
				params.idColumn = BaseColumns._ID;
				params.tablesWithJoins = AudikoDatabaseHelper.Tables.LOCAL_ARTIST;
				params.orderBy = AudikoDatabaseHelper.Tables.LOCAL_ARTIST + '.' + BaseColumns._ID;
				break;
			}
			case URI_TYPE_LOCAL_TRACK: {
				params.table = AudikoDatabaseHelper.Tables.LOCAL_TRACK;
				params.idColumn = BaseColumns._ID;
				params.tablesWithJoins = AudikoDatabaseHelper.Tables.LOCAL_TRACK;
				params.orderBy = AudikoDatabaseHelper.Tables.LOCAL_TRACK + '.' + BaseColumns._ID;
				break;
			}
			case URI_TYPE_LOCAL_TRACK_ID: {
				id = uri.getLastPathSegment();
				params.table = AudikoDatabaseHelper.Tables.LOCAL_TRACK;
				params.idColumn = BaseColumns._ID;
				params.tablesWithJoins = AudikoDatabaseHelper.Tables.LOCAL_TRACK;
				params.orderBy = AudikoDatabaseHelper.Tables.LOCAL_TRACK + '.' + BaseColumns._ID;
				break;
			}
			case URI_TYPE_PRODUCT: {
				params.table = AudikoDatabaseHelper.Tables.PRODUCT;
				params.idColumn = BaseColumns._ID;
				params.tablesWithJoins = AudikoDatabaseHelper.Tables.PRODUCT;
				params.orderBy = AudikoDatabaseHelper.Tables.PRODUCT + '.' + BaseColumns._ID;
				break;
			}
			case URI_TYPE_PRODUCT_ID: {
				id = uri.getLastPathSegment();
				params.table = AudikoDatabaseHelper.Tables.PRODUCT;
				params.idColumn = BaseColumns._ID;
				params.tablesWithJoins = AudikoDatabaseHelper.Tables.PRODUCT;
				params.orderBy = AudikoDatabaseHelper.Tables.PRODUCT + '.' + BaseColumns._ID;
				break;
			}
			case URI_TYPE_RECENT_SEARCH: {
				params.table = AudikoDatabaseHelper.Tables.RECENT_SEARCH;
				params.idColumn = BaseColumns._ID;
				params.tablesWithJoins = AudikoDatabaseHelper.Tables.RECENT_SEARCH;
				params.orderBy = AudikoDatabaseHelper.Tables.RECENT_SEARCH + '.' + BaseColumns._ID;
				break;
			}
			case URI_TYPE_RECENT_SEARCH_ID: {
				id = uri.getLastPathSegment();
				params.table = AudikoDatabaseHelper.Tables.RECENT_SEARCH;
				params.idColumn = BaseColumns._ID;
				params.tablesWithJoins = AudikoDatabaseHelper.Tables.RECENT_SEARCH;
				params.orderBy = AudikoDatabaseHelper.Tables.RECENT_SEARCH + '.' + BaseColumns._ID;
				break;
			}
			case URI_TYPE_RINGTONE: {
				params.table = AudikoDatabaseHelper.Tables.RINGTONE;
				params.idColumn = BaseColumns._ID;
				params.tablesWithJoins = AudikoDatabaseHelper.Tables.RINGTONE;
				params.orderBy = AudikoDatabaseHelper.Tables.RINGTONE + '.' + BaseColumns._ID;
				break;
			}
			case URI_TYPE_RINGTONE_ID: {
				id = uri.getLastPathSegment();
				params.table = AudikoDatabaseHelper.Tables.RINGTONE;
				params.idColumn = BaseColumns._ID;
				params.tablesWithJoins = AudikoDatabaseHelper.Tables.RINGTONE;
				params.orderBy = AudikoDatabaseHelper.Tables.RINGTONE + '.' + BaseColumns._ID;
				break;
			}
			case URI_TYPE_SEARCH_RESULTS: {
				params.table = AudikoDatabaseHelper.Tables.SEARCH_RESULTS;
				params.idColumn = BaseColumns._ID;
				params.tablesWithJoins = AudikoDatabaseHelper.Tables.SEARCH_RESULTS;
				params.orderBy = AudikoDatabaseHelper.Tables.SEARCH_RESULTS + '.' + BaseColumns._ID;
				break;
			}
			case URI_TYPE_SEARCH_RESULTS_ID: {
				id = uri.getLastPathSegment();
				params.table = AudikoDatabaseHelper.Tables.SEARCH_RESULTS;
				params.idColumn = BaseColumns._ID;
				params.tablesWithJoins = AudikoDatabaseHelper.Tables.SEARCH_RESULTS;
				params.orderBy = AudikoDatabaseHelper.Tables.SEARCH_RESULTS + '.' + BaseColumns._ID;
				break;
			}
			case URI_TYPE_SOCIAL_EVENT: {
				params.table = AudikoDatabaseHelper.Tables.SOCIAL_EVENT;
				params.idColumn = BaseColumns._ID;
				params.tablesWithJoins = AudikoDatabaseHelper.Tables.SOCIAL_EVENT;
				params.orderBy = AudikoDatabaseHelper.Tables.SOCIAL_EVENT + '.' + BaseColumns._ID;
				break;
			}
			case URI_TYPE_SOCIAL_EVENT_ID: {
				id = uri.getLastPathSegment();
				params.table = AudikoDatabaseHelper.Tables.SOCIAL_EVENT;
				params.idColumn = BaseColumns._ID;
				params.tablesWithJoins = AudikoDatabaseHelper.Tables.SOCIAL_EVENT;
				params.orderBy = AudikoDatabaseHelper.Tables.SOCIAL_EVENT + '.' + BaseColumns._ID;
				break;
			}
			case URI_TYPE_WALLPAPER: {
				params.table = AudikoDatabaseHelper.Tables.WALLPAPER;
				params.idColumn = BaseColumns._ID;
				params.tablesWithJoins = AudikoDatabaseHelper.Tables.WALLPAPER;
				params.orderBy = AudikoDatabaseHelper.Tables.WALLPAPER + '.' + BaseColumns._ID;
				break;
			}
			case URI_TYPE_WALLPAPER_ID: {
				id = uri.getLastPathSegment();
				params.table = AudikoDatabaseHelper.Tables.WALLPAPER;
				params.idColumn = BaseColumns._ID;
				params.tablesWithJoins = AudikoDatabaseHelper.Tables.WALLPAPER;
				params.orderBy = AudikoDatabaseHelper.Tables.WALLPAPER + '.' + BaseColumns._ID;
				break;
			}
			case URI_TYPE_WALLPAPER_COLLECTION: {
				params.table = AudikoDatabaseHelper.Tables.WALLPAPER_COLLECTION;
				params.idColumn = BaseColumns._ID;
				params.tablesWithJoins = AudikoDatabaseHelper.Tables.WALLPAPER_COLLECTION;
				params.orderBy = AudikoDatabaseHelper.Tables.WALLPAPER_COLLECTION + '.' + BaseColumns._ID;
				break;
			}
			case URI_TYPE_WALLPAPER_COLLECTION_ID: {
				id = uri.getLastPathSegment();
				params.table = AudikoDatabaseHelper.Tables.WALLPAPER_COLLECTION;
				params.idColumn = BaseColumns._ID;
				params.tablesWithJoins = AudikoDatabaseHelper.Tables.WALLPAPER_COLLECTION;
				params.orderBy = AudikoDatabaseHelper.Tables.WALLPAPER_COLLECTION + '.' + BaseColumns._ID;
				break;
			}
			default: {
				// Unlike getType, an unknown URI throws here, so any call that needs query
				// parameters for an unregistered URI fails with IllegalArgumentException.
				throw new IllegalArgumentException("The uri '" + uri + "' is not supported by this ContentProvider");
			}
		}

		// A second switch keeps the selection logic in one place for all twelve item codes instead
		// of repeating it in each case above.
		switch (match) {
			case URI_TYPE_CHART_ID:
			case URI_TYPE_COLLECTION_ID:
			case URI_TYPE_GENRE_ID:
			case URI_TYPE_LOCAL_ARTIST_ID:
			case URI_TYPE_LOCAL_TRACK_ID:
			case URI_TYPE_PRODUCT_ID:
			case URI_TYPE_RECENT_SEARCH_ID:
			case URI_TYPE_RINGTONE_ID:
			case URI_TYPE_SEARCH_RESULTS_ID:
			case URI_TYPE_SOCIAL_EVENT_ID:
			case URI_TYPE_WALLPAPER_ID:
			case URI_TYPE_WALLPAPER_COLLECTION_ID: {
				// Builds table.idColumn=id and, when the caller gave a selection, ANDs it in
				// parentheses so an OR inside it cannot widen the id filter. For example, id 7
				// with selection "name=?" on chart gives chart._id=7 and (name=?). The id goes in
				// as a literal, not a ? placeholder, so the caller's selectionArgs still line up
				// with the caller's own placeholders.
				params.selection = id != null ? params.table + '.' + params.idColumn + '=' + id + (selection != null ? " and (" + selection + ')' : "") : selection;
				break;
			}
			default: {
				// Collection URIs pass the caller's selection through unchanged. A null selection
				// puts no WHERE filter on the table, so it reaches every row.
				params.selection = selection;
				break;
			}
		}

		return params;
	}
}
